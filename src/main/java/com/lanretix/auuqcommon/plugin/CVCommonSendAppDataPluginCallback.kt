/*
 * Lets handlers reach the plugin's current Activity, which may be null.
 */
package com.lanretix.auuqcommon.plugin

import android.app.Activity

/**
 * プラグインハンドラがプラグインの画面（Cordova の Activity）を参照するための窓口
 */
interface CVCommonSendAppDataPluginCallback {
    val activity: Activity?
}
