package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * 受信箱（インボックス）のメッセージ要求。messageId があればそのメッセージを開封済みに（updateStatus）、
 * なければメッセージ一覧を取得する（getMessages）。応答は渡した処理が返す。
 */
class CVShinryuuInboxMessagesHandler(
    private val getMessages: () -> Unit,
    private val updateStatus: (String) -> Unit,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val messageId = data.optString("messageId")
        if (messageId.isEmpty()) getMessages() else updateStatus(messageId)
    }
}
