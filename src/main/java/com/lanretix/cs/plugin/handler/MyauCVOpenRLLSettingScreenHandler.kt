/*
 * Handles the request to open the RLL settings screen by delegating to
 * CVOpenRLLSettingScreenHandler, passing it a screen opener that launches Android's
 * application-details settings page for this app.
 */
package com.lanretix.cs.plugin.handler

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.bridge.ExternalBrowserLauncher
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.handler.CVOpenRLLSettingScreenHandler
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler as PluginHandler
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * RLL設定画面を開く処理を CVOpenRLLSettingScreenHandler に渡すハンドラ
 */
class MyauCVOpenRLLSettingScreenHandler(
    val pluginCallback: CVCommonSendAppDataPluginCallback
) : PluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {

        // A new delegate is built for each call, and openRllScreen receives its activity from that
        // delegate. The "package:" URI is built from that activity's package name, so it points at
        // this app's own details page.
        CVOpenRLLSettingScreenHandler(
            pluginCallback = pluginCallback,
            openRllScreen = { activity ->
                ExternalBrowserLauncher.startIntentSafely(activity, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
            }
        ).handle(data, callbackContext)
    }
}
