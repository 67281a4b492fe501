package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.auuqcommon.const_.PerformanceMonitoringConst
import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.setting.libs
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * Web 側で計測を終えたトレース（traceNames: トレース名の配列）を止めるハンドラ。知らない名前は無視する。
 */
class CVPerformanceMonitoringHandler : CVSendAppDataPluginHandler {

    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        val names = jsonArrayToArrayList(data.getJSONArray("traceNames"))
        val traces = PerformanceMonitoringConst.TraceName.values().filter { it.rawValue in names }
        libs().stopTrace(traces.toTypedArray())
        CVCommonSendAppDataPluginLogic.returnCallBackOk("トレースを停止", callbackContext)
    }
}
