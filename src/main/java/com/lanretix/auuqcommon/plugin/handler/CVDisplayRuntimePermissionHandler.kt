/*
 * Checks one runtime permission for JS and asks the user when it is missing. The pending reply is
 * parked in the plugin's kept callbacks and the request's id in this companion; the host's
 * onRequestPermissionsResult must call the companion so the parked reply is sent.
 */
package com.lanretix.auuqcommon.plugin.handler

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * 権限（permission: "READ_PHONE_STATE" など android.permission の名前）が許可されているかを返すハンドラ。
 * 未許可なら OS の許可ダイアログを出し、その結果（onRequestPermissionsResult）の後で "1" / "0" を返す。
 */
class CVDisplayRuntimePermissionHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        // The short name is prefixed, e.g. "CAMERA" becomes "android.permission.CAMERA".
        val permission = "android.permission." + data.getString("permission")
        val activity = CVCommonSendAppDataPluginLogic.activityOrError(pluginCallback, callbackContext) ?: return
        // A lambda so the same check can run again after the dialog, when the kept callback is
        // answered.
        val isGranted = { ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED }
        if (isGranted()) {
            CVCommonSendAppDataPluginLogic.returnCallBackOk("1", callbackContext)
            return
        }
        CVCommonSendAppDataPluginLogic.keepCallback(callbackContext) { if (isGranted()) "1" else "0" }
        // Only one pending id is held at a time; a new request replaces it.
        pendingCallbackId = callbackContext.callbackId
        ActivityCompat.requestPermissions(activity, arrayOf(permission), AppConst.RequestCode.PERMISSION_CORDOVA_FROM_PLUGIN.rawValue)
    }

    companion object {
        /** 許可ダイアログの結果を待つ要求 */
        private var pendingCallbackId: String? = null

        /**
         * 許可ダイアログの結果が出たら、待っている要求に応答する
         */
        fun onRequestPermissionsResult(requestCode: Int) {
            if (requestCode != AppConst.RequestCode.PERMISSION_CORDOVA_FROM_PLUGIN.rawValue) return
            // Answers with a fresh permission check, so the reply reflects the state after the
            // dialog; the dialog's grant results are not read.
            pendingCallbackId?.let { CVCommonSendAppDataPluginLogic.sendCallBackResult(it) }
            pendingCallbackId = null
        }
    }
}
