/*
 * App-implemented mode lookup; returning null for a mode makes the plugin report the request as
 * not handled.
 */
package com.lanretix.auuqcommon.plugin

import app.sela.status.PluginMode
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler

/**
 * モードに対応するハンドラを返す（アプリが実装し CVCommonSendAppDataPluginLogic.dispatcher に登録する）。
 */
interface SendAppDataDispatcher {
    fun dispatch(mode: PluginMode, pluginCallback: CVCommonSendAppDataPluginCallback): CVSendAppDataPluginHandler?
}
