/*
 * Serves inbox-message requests by giving CVShinryuuInboxMessagesHandler two operations backed by
 * MobilePushManager: fetching the messages and marking one as read. Both answer the same
 * callbackContext from inside the push manager's completion callback, not when handle returns.
 */
package com.lanretix.cs.plugin.handler

import app.bridge.MobilePushManager
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.plugin.handler.CVShinryuuInboxMessagesHandler
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler as PluginHandler
import org.apache.cordova.CallbackContext
import com.lanretix.auuqcommon.util.JSONUtil
import org.json.JSONObject

class MyauCVShinryuuInboxMessagesHandler() : PluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {

        CVShinryuuInboxMessagesHandler(
            getMessages = {
                MobilePushManager.fetchInboxMessages { messages ->
                    DevDataProvider.saveDebugData("inboxMessages", JSONUtil.toString(messages))
                    // The fetched messages are first saved as a debug string under inboxMessages,
                    // then returned unchanged to the caller.
                    CVCommonSendAppDataPluginLogic.returnCallBackOk(messages, callbackContext)
                }
            },
            updateStatus = { id ->
                MobilePushManager.markMessageRead(id) {
                    // 開封完了後にコールバックを返す
                    CVCommonSendAppDataPluginLogic.returnCallBackOk("開封完了", callbackContext)
                }
            },
        ).handle(data, callbackContext)
    }
}
