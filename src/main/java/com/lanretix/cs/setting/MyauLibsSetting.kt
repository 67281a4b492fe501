package com.lanretix.cs.setting

import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.PerformanceMonitoringConst
import com.lanretix.auuqcommon.setting.protocol.LibsSetting
import app.auth2.TraceManager

/**
 * Forwards each library call unchanged to this app's AccessTotalUtil or TraceManager.
 * How null, empty or unknown arguments are handled is decided there, not here.
 */
class MyauLibsSetting : LibsSetting {
    /**
     * customDimensionParams may be null and is passed through as is. The tracking type decides how
     * AccessTotalUtil records the page.
     */
    override fun trackPage(
        title: String,
        eventAction: String,
        eventLabel: String,
        type: AppConst.AccessTotalType,
        customDimensionParams: HashMap<Int, String>?,
    ) = AccessTotalUtil.trackPage(title, eventAction, eventLabel, type, customDimensionParams)

    /**
     * @see app.auth2.TraceManager.stopTraces
     */
    override fun stopTrace(traceNames: Array<out PerformanceMonitoringConst.TraceName>) =
        TraceManager.stopTraces(traceNames.map { it.rawValue })

    /**
     * TraceManager stores attributes with their value (TraceAttributeData); this member carries
     * none and nothing calls it, so there is nothing to forward.
     */
    override fun setCustomValue(attribute: PerformanceMonitoringConst.Attribute) {}

    /**
     * @see app.auth2.TraceManager.removeTraceByName
     */
    override fun remove(traceName: PerformanceMonitoringConst.TraceName) =
        TraceManager.removeTraceByName(traceName.rawValue)
}
