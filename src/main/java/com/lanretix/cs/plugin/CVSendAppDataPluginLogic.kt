/*
 * Sets up the app's side of the send-app-data plugin: constructing it publishes the instance and
 * installs the app's dispatcher into the common logic. Commands it does not handle are declined.
 * Permission results from the hosting screen go first to the common runtime-permission handler,
 * then to the login handler.
 */
package com.lanretix.cs.plugin

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.plugin.handler.CVDisplayRuntimePermissionHandler
import com.lanretix.cs.plugin.handler.MyauCVCallLoginActionHandler
import org.apache.cordova.CallbackContext
import org.json.JSONArray

/**
 * CVSendAppDataPlugin のアプリ側処理。共通処理（CVCommonSendAppDataPluginLogic）が扱わなかった要求を受ける。
 * 最後に作られたものを instance として他の画面・処理から参照する。
 */
class CVSendAppDataPluginLogic(activitySupplier: () -> Activity?) {

    /** プラグインの画面を参照する窓口 */
    class PluginCallback(private val activitySupplier: () -> Activity?) : CVCommonSendAppDataPluginCallback {
        /**
         * The activity is read through the supplier on every access, so it follows the current
         * screen and may be null.
         */
        override val activity: Activity?
            get() = activitySupplier()
    }

    /** JS が権限を指す名前 */
    enum class PermissionName(val rawValue: String) {
        READ_PHONE_STATE("READ_PHONE_STATE"),
        ACCESS_FINE_LOCATION("ACCESS_FINE_LOCATION"),
        ACCESS_BACKGROUND_LOCATION("ACCESS_BACKGROUND_LOCATION"),
    }

    val mPlugin = PluginCallback(activitySupplier)

    init {
        // Every construction replaces both the published instance and the dispatcher, so the last
        // one built wins.
        instance = this
        CVCommonSendAppDataPluginLogic.dispatcher = MyauCVSendAppDataPluginDispatcher
    }

    /**
     * 共通処理が扱わなかった要求（読めない要求・ハンドラのないモード）。false を返し、
     * Cordova が INVALID_ACTION で応答する。
     */
    @Suppress("UNUSED_PARAMETER")
    fun execute(args: JSONArray, callbackContext: CallbackContext): Boolean = false

    /**
     * 画面の requestPermissions の結果。プラグインが出した許可ダイアログなら待っている要求に応答する。
     */
    fun onRequestPermissionsResult(activity: AppCompatActivity?, requestCode: Int, grantResults: IntArray) {
        CVDisplayRuntimePermissionHandler.onRequestPermissionsResult(requestCode)
        MyauCVCallLoginActionHandler.instance?.onRequestPermissionsResult(activity, requestCode, grantResults)
    }

    companion object {
        /**
         * Renames the property's JVM getter to currentInstance so that it does not clash with the
         * explicit getInstance() below.
         */
        @get:JvmName("currentInstance")
        var instance: CVSendAppDataPluginLogic? = null
            private set

        @JvmStatic
        fun getInstance(): CVSendAppDataPluginLogic? = instance
    }
}
