/*
 * Handles widget lifecycle broadcasts for the provider subclasses, dispatching the recognised
 * actions itself instead of leaving them to AppWidgetProvider. onReceive maps a custom toast
 * action and the enable, disable, delete and update actions to callbacks and then returns, so the
 * base receiver never dispatches those actions a second time. Any other action goes to
 * super.onReceive. Deletes and updates go through WidgetHelper and then recompute its
 * active-widget flags, while disabling clears the periodic auto-update schedule.
 */
package com.lanretix.cs.common.logic.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import app.auth2.ViewUtils
import app.web.AppLog
import com.lanretix.cs.common.logic.service.AutoUpdateJobs
import com.lanretix.cs.common.logic.service.PeriodicJobScheduler

/**
 * ウィジェットが削除された場合はウィジェットの情報を更新し、ウィジェットが残っていない場合はオートアップデイトの
 * ジョブを停止します。
 * ウィジェットの更新時には、ウィジェットの表示と利用中フラグを更新します。
 */
open class MyauAppWidgetProvider : AppWidgetProvider() {

    companion object {}

    /**
     * Refreshes the widget state after widgets are deleted.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray) {
        AppLog.log("start")
        val helper = WidgetHelper
        // The ids received are only handed to super; WidgetHelper reloads its widgets from the
        // context, and that reload runs before the flags are recomputed.
        helper.reloadWidgets(context)
        helper.updateActiveWidgetFlags(context)
        super.onDeleted(context, appWidgetIds)
    }

    /**
     * Called when the last widget is removed; this cancels the scheduled auto-update job.
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        context?.let {
            PeriodicJobScheduler.resetSchedule(it, AutoUpdateJobs.Dispatcher.JobType.AUTO_UPDATE)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        AppLog.log("onReceive action $action intent $intent")
        when(action)
        {
            // Show the message passed with the intent as a toast.
            // ウィジェットのメッセージをトースト表示する
            "ACTION_WIDGET_SHOW_TOAST" ->
            {
                context?.let {
                    val data = intent?.extras
                    // A missing extra or extras bundle yields an empty string, so showToast is
                    // still called, with an empty message.
                    val msg = data?.getString("EXTRA_WIDGET_TOAST_MSG")?: ""
                    ViewUtils.showToast(it,msg)
                }
                return
            }
            // The first widget has been enabled.
            AppWidgetManager.ACTION_APPWIDGET_ENABLED ->
            {
                val extras = intent?.extras
                // Bundle.getInt returns 0 for an absent key, so the id is null only when the
                // intent or its extras are null, and only then is onEnabled skipped.
                val mAppWidgetId = extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
                if (mAppWidgetId != null) {
                    onEnabled(context)
                }
                return
            }
            // The 'last' widget has been disabled.
            AppWidgetManager.ACTION_APPWIDGET_DISABLED -> {
                onDisabled(context)
                return
            }
            // Widget is deleted.
            AppWidgetManager.ACTION_APPWIDGET_DELETED -> {
                val extras = intent?.extras
                // Only a single id is read; with extras present but no id, getInt gives 0 and
                // onDeleted runs for id 0.
                extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)?.let{
                    onDeleted(context, intArrayOf(it))
                }
                return
            }

            AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
                val extras = intent?.extras
                val appWidgetIds = extras?.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                appWidgetIds?.let{
                    // A missing or empty id array skips onUpdate, so the active-widget flags are
                    // not refreshed for that broadcast.
                    if(it.isNotEmpty()) {
                        onUpdate(context, AppWidgetManager.getInstance(context),appWidgetIds)
                    }
                }
                return
            }

            else -> {
                super.onReceive(context, intent)
            }
        }
    }

    /**
     * Updates the given widgets and the active widget flags.
     */
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        AppLog.log("start")
        // Each null argument ends the update quietly, after super has already run.
        appWidgetIds ?: return
        context ?: return
        appWidgetManager?:return
        val helper = WidgetHelper
        helper.updateWidgets(context, appWidgetManager, appWidgetIds)
        helper.updateActiveWidgetFlags(context)
    }
}
