/*
 * Entry point for the Cordova send-app-data plugin: execute() reads the request object, resolves
 * its mode to a handler through the app-registered dispatcher and lets that handler answer JS. The
 * companion holds the shared reply helpers handlers call, plus a map of deferred callbacks so a
 * handler can reply later, e.g. after a permission dialog closes.
 */
package com.lanretix.auuqcommon.plugin

import android.app.Activity
import app.sela.status.PluginMode
import com.lanretix.auuqcommon.util.log
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * CVSendAppDataPlugin の共通処理。要求は args[0] の JSON オブジェクトで、"mode" に PluginMode の名前、
 * 他のキーはそのままハンドラへ渡すデータ（例: {"mode":"SEND_MASTER_DATA","masterData":["urlData"]}）。
 * 登録済みの dispatcher がハンドラを返したモードを処理する。
 */
class CVCommonSendAppDataPluginLogic(
    private val activitySupplier: () -> Activity?,
) : CVCommonSendAppDataPluginCallback {

    /**
     * Fetched on every access, so handlers see whichever Activity the supplier currently returns,
     * including null.
     */
    override val activity: Activity?
        get() = activitySupplier()

    enum class CommandStatus { OK, ERROR }

    /**
     * @return 処理した場合 true。要求が読めない・モードにハンドラがない場合 false
     */
    fun execute(args: JSONArray, callbackContext: CallbackContext): Boolean {
        val data = args.optJSONObject(0) ?: return false
        val mode = PluginMode.from(data.optString(KEY_MODE)) ?: return false
        // A missing dispatcher, an unknown mode or a non-object args[0] all return false here with
        // no reply sent.
        val handler = dispatcher?.dispatch(mode, this) ?: return false
        log("CVSendAppDataPlugin mode=$mode")
        handler.handle(data, callbackContext)
        return true
    }

    companion object {
        const val KEY_MODE = "mode"

        /** アプリが登録するモード → ハンドラの対応 */
        var dispatcher: SendAppDataDispatcher? = null

        /** 後から応答するため保持したコールバック（callbackId → 応答を作る処理） */
        private val keptCallbacks = HashMap<String, Pair<CallbackContext, () -> Any?>>()

        /**
         * 画面を閉じた後などに応答するコールバックを保持する。sendCallBackResult(callbackId) で応答する。
         */
        fun keepCallback(callbackContext: CallbackContext, result: () -> Any?) {
            // Keyed by callbackId; keeping a second callback with the same id replaces the first.
            keptCallbacks[callbackContext.callbackId] = callbackContext to result
        }

        /**
         * 保持したコールバック callbackId に OK で応答する
         */
        fun sendCallBackResult(callbackId: String) {
            // remove() makes each kept callback answer at most once, and an unknown or already
            // answered id does nothing; result() is evaluated now, not when it was kept.
            keptCallbacks.remove(callbackId)?.let { (context, result) -> returnCallBackOk(result(), context) }
        }

        /**
         * 画面があればそれを返す。なければ ERROR で応答して null を返す
         */
        fun activityOrError(pluginCallback: CVCommonSendAppDataPluginCallback, callbackContext: CallbackContext): Activity? =
            pluginCallback.activity ?: null.also { returnCallBack(CommandStatus.ERROR, "画面がない", callbackContext) }

        fun returnCallBackOk(value: Any?, callbackContext: CallbackContext) =
            returnCallBack(CommandStatus.OK, value, callbackContext)

        /**
         * value（文字列・Map・List・JSON）を JS へ返す
         */
        fun returnCallBack(status: CommandStatus, value: Any?, callbackContext: CallbackContext) {
            val resultStatus = if (status == CommandStatus.OK) PluginResult.Status.OK else PluginResult.Status.ERROR
            // Maps and collections are converted to JSON; any other type, e.g. a Double 1.5, is
            // sent as the string "1.5".
            val result = when (value) {
                null -> PluginResult(resultStatus)
                is String -> PluginResult(resultStatus, value)
                is JSONObject -> PluginResult(resultStatus, value)
                is JSONArray -> PluginResult(resultStatus, value)
                is Map<*, *> -> PluginResult(resultStatus, JSONObject(value))
                is Collection<*> -> PluginResult(resultStatus, JSONArray(value))
                is Boolean -> PluginResult(resultStatus, value)
                is Int -> PluginResult(resultStatus, value)
                else -> PluginResult(resultStatus, value.toString())
            }
            callbackContext.sendPluginResult(result)
        }
    }
}
