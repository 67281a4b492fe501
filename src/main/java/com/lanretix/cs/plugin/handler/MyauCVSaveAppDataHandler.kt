/*
 * Saves app data through CVSaveAppDataHandler and supplies a progress callback that acts only on
 * MyauCordovaActivity. On every update the callback reads the stored loading state. It forwards
 * the value to the activity's Cordova-launch progress step only when that state equals FINISHED.
 * Updates for other activities or other states are dropped.
 */
package com.lanretix.cs.plugin.handler

import app.sela.status.AppConstants
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.util.log as debugLog
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.handler.CVSaveAppDataHandler
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler as PluginHandler
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * CVSaveAppDataHandler にプログレス表示処理を渡すハンドラ
 */
class MyauCVSaveAppDataHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : PluginHandler {

    /**
     * @see CVSaveAppDataHandler.saveAppData
     */
    override fun handle(data: JSONObject, callbackContext: CallbackContext) {

        // The delegate receives the original request and callback context through saveAppData, and
        // its third constructor argument is passed as null.
        CVSaveAppDataHandler(
            pluginCallback = pluginCallback,
            updateProgressImpl = { activity, value ->
                if (activity is MyauCordovaActivity) {
                    //コルドバアクティビティの場合は、コルドバ起動に伴うプログレスを表示
                    //ローディング状態を取得。完了状態以外では外部からのプログレス表示を行わない
                    val loadingState = AppPrefs.getLoadingState()
                    // Logs both the stored state and the incoming value, so a dropped update can
                    // be traced.
                    debugLog("updateProgress loadingState=$loadingState value=$value")
                    // The stored value must match LoadingState.FINISHED.value exactly. While
                    // startup loading is still running, the incoming value is discarded and never
                    // reaches updateProgress.
                    if(loadingState == AppConstants.LoadingState.FINISHED.value) {
                        //プログレス表示
                        activity.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_LAUNCH_CORDOBA, value)
                    }
                }
            },
            null


        ).saveAppData(data, callbackContext)
    }
}
