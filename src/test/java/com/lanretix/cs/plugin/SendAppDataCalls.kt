/*
 * Drives the send-app-data plugin the way Cordova would and collects every PluginResult it sends
 * back; call runs one request, and ok asserts that the request produced exactly one OK answer and
 * returns its payload.
 */
package com.lanretix.cs.plugin

import com.lanretix.cs.newui.activty.MyauCordovaActivity
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/** Calls CVSendAppDataPlugin as Cordova does, through the activity's plugin manager, and keeps its answers. */
class SendAppDataCalls(private val activity: MyauCordovaActivity) {
    private val plugin: CordovaPlugin = activity.getAppView().pluginManager.getPlugin("CVSendAppDataPlugin")
    val results = ArrayList<PluginResult>()

    fun call(request: String): Boolean {
        // Callback IDs come from the current result count, for example cb0 while the list is
        // empty.
        val callback = object : CallbackContext("cb${results.size}", activity.getAppView()) {
            override fun sendPluginResult(pluginResult: PluginResult) {
                results += pluginResult
            }
        }
        // The argument becomes a one-element JSON array, so request must itself be JSON text;
        // idling the main looper lets answers posted to the main thread reach results before this
        // returns.
        return plugin.execute("sendAppData", "[$request]", callback).also { ShadowLooper.idleMainLooper() }
    }

    /** The single OK answer of one call. */
    fun ok(request: String): String {
        results.clear()
        assertTrue(call(request))
        return results.single().let {
            assertEquals(PluginResult.Status.OK.ordinal, it.status)
            if (it.messageType == PluginResult.MESSAGE_TYPE_STRING) it.strMessage else it.message
        }
    }
}
