/*
 * Handles an incoming broadcast: it marks RemoteConfig as receiving, gates the message on
 * PushMessageHelper.registerSerialId and forwards accepted messages to OpoReceiveController.
 * Accepted extras are repacked as one JSON string under the key "extras".
 */
package com.lanretix.cs.models

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.auth2.LogWriter
import app.bridge.PushMessageHelper
import app.config.RemoteConfig
import app.navigation.OpoReceiveController
import app.web.AppLog
import app.web.AppResources
import app.web.JsonUtil

class OpoNewAstReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        AppLog.log("start")
        LogWriter.write("OpoNewAstReceiver.onReceive(): start")
        // A null intent or one without extras skips both the flag and the dispatch, so only the
        // start and end logs are written.
        intent?.extras?.let { extras ->
            // 受信中フラグを立てる
            RemoteConfig.receiving = true

            // メッセージ受信処理へ
            dispatchExtras(extras)
        }
        AppLog.log("end")
        LogWriter.write("OpoNewAstReceiver.onReceive(): end")
    }

    /**
     * Extras受信処理
     */
    private fun dispatchExtras(extras: Bundle) {
        // A missing KPPSerialID becomes an empty string, which is still passed to
        // registerSerialId.
        val serialTag = extras.getString("KPPSerialID").orEmpty()
        if (PushMessageHelper.registerSerialId(serialTag)) {
            val extrasBundle = buildPayload(extras)
            AppLog.log("Message data payload: $extrasBundle")
            extrasBundle?.let {
                OpoReceiveController.onReceived(it, AppResources.getContext())
            }
        } else {
            AppLog.log("重複チェックに引っかかったため、処理終了")
        }
    }

    /**
     * Always returns a non-null Bundle, so the let in dispatchExtras always forwards.
     */
    private fun buildPayload(extras: Bundle): Bundle? {
        val extrasBundle = Bundle()
        extrasBundle.putString(
            "extras",
            JsonUtil.toJsonString(HashMap<String, String>().apply {
                // Absent keys become empty strings, so the JSON always holds these seven keys.
                put("a", extras.getString("a").orEmpty())
                put("b", extras.getString("b").orEmpty())
                put("c", extras.getString("c").orEmpty())
                put("d", extras.getString("d").orEmpty())
                put("e", extras.getString("e").orEmpty())
                put("g", extras.getString("g").orEmpty())
                put("KPPSerialID", extras.getString("KPPSerialID").orEmpty())
            })
        )
        return extrasBundle
    }
}
