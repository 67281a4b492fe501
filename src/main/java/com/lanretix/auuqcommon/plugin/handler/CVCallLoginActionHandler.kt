/*
 * Routes login-related plugin requests by their actionName to the four callbacks the app supplies;
 * only an unknown name is answered here, so replying for the known ones is left to those
 * callbacks.
 */
package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * ログイン系の要求（actionName: AppConst.App3LoginActionName の値）を、アプリが渡した処理へ振り分ける。
 * AST_LOGIN → ログイン、LOLA_REFRESH_TOKEN → VTKT 無効時の再ログイン、OPO_PERMISSION → OPO 許諾、AST_KLOP → KLoP 認証。
 */
class CVCallLoginActionHandler(
    private val login: (JSONObject) -> Unit,
    private val reLogin: (JSONObject) -> Unit,
    private val opoPermission: () -> Unit,
    private val klopPermission: () -> Unit,
) {

    fun callLoginAction(data: JSONObject, callbackContext: CallbackContext) {
        // getString throws JSONException when actionName is missing, so such a request never
        // reaches the error reply.
        when (data.getString("actionName")) {
            // login and reLogin get the whole request object; the two permission callbacks get
            // nothing.
            AppConst.App3LoginActionName.AST_LOGIN.rawValue -> login(data)
            AppConst.App3LoginActionName.LOLA_REFRESH_TOKEN.rawValue -> reLogin(data)
            AppConst.App3LoginActionName.OPO_PERMISSION.rawValue -> opoPermission()
            AppConst.App3LoginActionName.AST_KLOP.rawValue -> klopPermission()
            else -> CVCommonSendAppDataPluginLogic.returnCallBack(
                CVCommonSendAppDataPluginLogic.CommandStatus.ERROR, "不正なアクション名", callbackContext
            )
        }
    }
}
