/*
 * Declares performance-trace operations: setting a custom attribute, removing one trace, stopping
 * several traces at once, and tracking a page with event action, label, type and optional custom
 * dimensions keyed by integer.
 */
package com.lanretix.auuqcommon.setting.protocol

import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.PerformanceMonitoringConst

interface LibsSetting {

    fun setCustomValue(attribute: PerformanceMonitoringConst.Attribute)

    fun remove(traceName: PerformanceMonitoringConst.TraceName)

    fun stopTrace(traceNames: Array<out PerformanceMonitoringConst.TraceName>)

    fun trackPage(
        title: String,
        eventAction: String,
        eventLabel: String,
        type: AppConst.AccessTotalType,
        customDimensionParams: HashMap<Int, String>?,
    )
}
