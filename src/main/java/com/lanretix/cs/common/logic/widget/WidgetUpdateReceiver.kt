/*
 * Switches which phone number a widget shows. A broadcast carries the widget id and the number;
 * the switch is logged and counted as a click in access tracking, then WidgetHelper stores the
 * number for that widget and redraws it. Without a context, extras or a number, nothing happens.
 */
package com.lanretix.cs.common.logic.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.auth2.LogWriter
import app.auth2.MessageProvider
import app.web.AppLog
import app.web.AppResources
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AppConst

/**
 * ウィジェットに表示する回線を切り替え、ウィジェットを更新します。
 */
class WidgetUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        if(context == null){
            return
        }
        val bundle = intent?.extras
        if(bundle == null){
            return
        }
        // getInt returns 0 when the key is absent, so a broadcast lacking an id acts on widget id
        // 0.
        val appWidgetId = bundle.getInt("appWidgetId")
        val telNo = bundle.getString("telNumber")

        if(telNo != null){
            AppLog.log("WidgetUpdateReceiver.onReceive telNumber:$telNo appWidgetId:$appWidgetId")
            // 代表回線切り替え アクションログの追加
            // Add Widget Switchover Action log
            LogWriter.write("WidgetUpdateReceiver.onReceive")
            // Both tracking labels are looked up through MessageProvider by key, with a bundled
            // string resource passed alongside each key.
            var areaName = MessageProvider.getMessage("Widget.AccessTotal.Message6", AppResources.getString2(R.string.widget_accesstotal_message6))
            var itemNm= MessageProvider.getMessage("Widget.AccessTotal.Message16", AppResources.getString2(R.string.widget_accesstotal_message16))
            AccessTotalUtil.trackPage(areaName, itemNm, type = AppConst.AccessTotalType.CLICK)

            // 代表回線切り替え ウィジェット更新
            WidgetHelper.updateNextTelNo(appWidgetId, telNo)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            WidgetHelper.updateWidget(context, appWidgetManager, appWidgetId)
        }
    }
}
