/*
 * Reads or writes one Firestore document for JS: the presence of a data object picks the write,
 * and both paths end in one completion listener that answers OK with the result or ERROR with the
 * exception message.
 */
package com.lanretix.auuqcommon.plugin.handler

import com.google.firebase.firestore.FirebaseFirestore
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.util.JSONUtil
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * Firestore のドキュメント（collection / document）を読むハンドラ。data があればその内容で書き込む。
 * 読み込みはフィールドの Map（ドキュメントがなければ空）、書き込みは完了メッセージを返す。
 */
class CVFirestoreHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
) : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        // The Activity only has to exist; when it is absent an ERROR reply has already been sent.
        CVCommonSendAppDataPluginLogic.activityOrError(pluginCallback, callbackContext) ?: return
        val document = FirebaseFirestore.getInstance().collection(data.getString("collection")).document(data.getString("document"))
        val fields = data.optJSONObject("data")
        val task = if (fields == null) {
            // A missing document yields a null data map, which is answered as an empty object.
            document.get().continueWith { it.result.data ?: emptyMap<String, Any>() }
        } else {
            // set() replaces the whole document with the given fields, dropping any not listed.
            document.set(JSONUtil.toJSONMapDirect(fields.toString()) ?: hashMapOf()).continueWith { "Firestoreに保存" }
        }
        task.addOnCompleteListener { result ->
            if (result.isSuccessful) {
                CVCommonSendAppDataPluginLogic.returnCallBackOk(result.result, callbackContext)
            } else {
                CVCommonSendAppDataPluginLogic.returnCallBack(
                    CVCommonSendAppDataPluginLogic.CommandStatus.ERROR, result.exception?.message ?: "", callbackContext
                )
            }
        }
    }
}
