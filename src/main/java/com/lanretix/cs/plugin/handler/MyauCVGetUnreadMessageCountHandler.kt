/*
 * Asks LivePerson for the unread chat message count, stores it through CommonDataProvider and
 * returns it. The reply is sent later from the SDK callback, not within handle.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.util.ContextUtil
import com.liveperson.infra.ICallback
import com.liveperson.messaging.sdk.api.LivePerson
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * チャット（LivePerson）の未読メッセージ数を取得して保存し、{"count": 件数} で返すハンドラ
 */
class MyauCVGetUnreadMessageCountHandler : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        LivePerson.getUnreadMessagesCount(ContextUtil.getApplicationContext().packageName, object : ICallback<Int, Exception> {
            override fun onSuccess(value: Int) {
                // The count is saved before replying, so it is stored by the time the Web app
                // receives it.
                CommonDataProvider.saveChatUnreadMessage(value)
                CVCommonSendAppDataPluginLogic.returnCallBackOk(mapOf("count" to value), callbackContext)
            }

            override fun onError(exception: Exception) {
                // A null exception message is sent as an empty string.
                CVCommonSendAppDataPluginLogic.returnCallBack(
                    CVCommonSendAppDataPluginLogic.CommandStatus.ERROR, exception.message ?: "", callbackContext
                )
            }
        })
    }
}
