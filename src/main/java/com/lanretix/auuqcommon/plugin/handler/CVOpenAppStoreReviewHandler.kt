package com.lanretix.auuqcommon.plugin.handler

import android.content.Intent
import android.net.Uri
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.util.ContextUtil
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * ストアのアプリ詳細（レビュー）画面を開くハンドラ
 */
class CVOpenAppStoreReviewHandler : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val context = ContextUtil.getApplicationContext()
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        CVCommonSendAppDataPluginLogic.returnCallBackOk("ストアレビュー画面を表示", callbackContext)
    }
}
