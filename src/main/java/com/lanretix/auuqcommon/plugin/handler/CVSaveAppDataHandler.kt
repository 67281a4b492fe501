package com.lanretix.auuqcommon.plugin.handler

import android.app.Activity
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * Web のアプリデータ（appData: [{"key": キー, "value": 値}]、値が文字列でなければ JSON 文字列で保存）を保存する。
 * progress があれば updateProgressImpl で起動プログレスに反映する。
 * saveImpl が null なら CommonDataProvider.saveCorrectAppData に保存する。
 */
class CVSaveAppDataHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
    private val updateProgressImpl: (Activity, Int?) -> Unit,
    private val saveImpl: ((String, String) -> Unit)?,
) {

    fun saveAppData(data: JSONObject, callbackContext: CallbackContext) {
        val appData = data.getJSONArray("appData")
        val save = saveImpl ?: CommonDataProvider::saveCorrectAppData
        for (i in 0 until appData.length()) {
            val item = appData.getJSONObject(i)
            save(item.getString("key"), item.get("value").toString())
        }
        if (data.has("progress")) {
            val progress = data.getInt("progress")
            pluginCallback.activity?.let { activity -> activity.runOnUiThread { updateProgressImpl(activity, progress) } }
        }
        CVCommonSendAppDataPluginLogic.returnCallBackOk("アプリデータを保存", callbackContext)
    }
}
