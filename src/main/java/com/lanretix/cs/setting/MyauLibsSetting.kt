package com.lanretix.cs.setting

import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.PerformanceMonitoringConst
import com.lanretix.auuqcommon.setting.protocol.LibsSetting
import com.lanretix.cs.common.apputil.PerformanceMonitoringUtil

/**
 * Forwards each library call unchanged to this app's AccessTotalUtil or PerformanceMonitoringUtil.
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
     * @see com.lanretix.cs.common.apputil.PerformanceMonitoringUtil.stopTrace
     */
    override fun stopTrace(traceNames: Array<out PerformanceMonitoringConst.TraceName>) =
        PerformanceMonitoringUtil.stopTrace(traceNames)

    /**
     * @see com.lanretix.cs.common.apputil.PerformanceMonitoringUtil.setCustomValue
     */
    override fun setCustomValue(attribute: PerformanceMonitoringConst.Attribute) =
        PerformanceMonitoringUtil.setCustomValue(attribute)

    /**
     * @see com.lanretix.cs.common.apputil.PerformanceMonitoringUtil.remove
     */
    override fun remove(traceName: PerformanceMonitoringConst.TraceName) =
        PerformanceMonitoringUtil.remove(traceName)
}
