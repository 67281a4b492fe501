/*
 * Answers whether any installed activity can handle a VIEW intent for the given url.
 */
package com.lanretix.auuqcommon.plugin.handler

import android.content.Intent
import android.net.Uri
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.util.ContextUtil
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * url（スキーム）を開けるアプリが端末にあるか（"1" / "0"）を返すハンドラ
 */
class CVCanOpenHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        // Falls back to the application context when the plugin has no Activity, since only the
        // package manager is needed.
        val context = pluginCallback.activity ?: ContextUtil.getApplicationContext()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("url")))
        // An empty result list, e.g. for a scheme no installed app declares, answers "0".
        val canOpen = context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
        CVCommonSendAppDataPluginLogic.returnCallBackOk(if (canOpen) "1" else "0", callbackContext)
    }
}
