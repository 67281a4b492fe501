package com.lanretix.cs.common.logic.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context

/**
 * ウィジェット処理の窓口。描画・設定保存は WidgetLogic が行います。
 */
object WidgetHelper {

    /** 指定したウィジェットを更新します。 */
    fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) =
        WidgetLogic.updateWidget(context, appWidgetManager, appWidgetIds)

    /** 指定したウィジェットを更新します。 */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) =
        WidgetLogic.updateWidget(context, appWidgetManager, appWidgetId)

    /** ウィジェットの表示回線を次の回線へ切り替えます。 */
    fun updateNextTelNo(appWidgetId: Int, telNumber: String?) = WidgetLogic.updateNextWidgetData(appWidgetId, telNumber)

    /** 配置されていないウィジェットの設定を消し、残りを更新します。 */
    fun reloadWidgets(context: Context?) = WidgetLogic.deleteWidgets(context)

    /** ウィジェット配置状況をユーザプロパティに登録します。 */
    fun updateActiveWidgetFlags(context: Context?) = WidgetLogic.updateWidgetsUserProperty(context)

    /** ログアウト時: 全ウィジェットを無効化して更新します。 */
    fun refreshAll(context: Context) = WidgetLogic.disableWidgets(context)

    /** 全ウィジェットを更新します。 */
    fun refreshActivity(activity: Activity) = WidgetLogic.updateWidgets(activity)

    /** 全ウィジェットを更新します。 */
    fun updateWidgetScreen(activity: Activity) = WidgetLogic.updateWidgets(activity)

    /** 配置済みの全ウィジェットID。 */
    fun getWidgetIds(): IntArray = WidgetLogic.getAllAppWidgetIds()
}
