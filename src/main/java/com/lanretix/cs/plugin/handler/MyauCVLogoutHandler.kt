/*
 * Clears the logged-in data through MyauUtil.clearAuIdData on the UI thread, either for the Web
 * app's logout command or when called directly with a completion.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.common.apputil.MyauUtil
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * ログアウト（au ID のログイン情報・トークン・キャッシュなど MyauUtil.clearAuIdData が消すものを消す）ハンドラ。
 * ログイン処理のキャンセル・エラー時には MyauCVCallLoginActionHandler からも呼ばれる。
 */
class MyauCVLogoutHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        // Returns without replying itself when no activity is available.
        CVCommonSendAppDataPluginLogic.activityOrError(pluginCallback, callbackContext) ?: return
        logout(false) {
            CVCommonSendAppDataPluginLogic.returnCallBackOk("ログアウト", callbackContext)
        }
    }

    /**
     * @param isCancel ログイン処理のキャンセルによるログアウトか
     * @param completion ログアウト後に画面のスレッドで呼ぶ処理
     */
    fun logout(isCancel: Boolean, completion: (() -> Unit)? = null) {
        // When there is no activity here either, nothing is cleared and completion never runs.
        val activity = pluginCallback.activity ?: return
        // isCancel is only logged here; it does not change what is cleared.
        log("ログアウト isCancel=$isCancel")
        activity.runOnUiThread {
            MyauUtil.clearAuIdData(activity)
            // clearAuIdData finishes before completion runs, so a caller's reply follows the
            // clearing.
            completion?.invoke()
        }
    }
}
