/*
 * Only the timing overload does anything; the two message overloads are empty. Timing uses the
 * shared measureTarget map keyed by tag. START records the current time, HALFWAY and END compute
 * the elapsed time and optionally report it, and only END removes the entry. A HALFWAY or END call
 * without an earlier START for that tag does nothing.
 */
package com.lanretix.cs.common.util

import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.util.Measure
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.auuqcommon.util.measureTarget
import java.util.Date

/**
 * わざとログ出力機能はなし。
 */
fun myauLog(
    msg: Any? = "",
    tag: String = "",
    e: Throwable
) {
    // わざと空実装
}

/**
 * わざとログ出力機能はなし。
 */
fun myauLog(
    msg: Any? = "Any?",
    tag: String = ""
) {
    // わざと空実装
}

/**
 * 処理時間計測を追加
 */
fun myauLog(category: String, tag: String, measure: Measure, addMessage: String = "", trackSpeed: Boolean = false) {
    when (measure) {
        Measure.START -> {
            measureTarget.put(tag, Date())
        }
        Measure.HALFWAY,
        Measure.END -> {
            measureTarget[tag]?.let {
                // Elapsed milliseconds since START; for example, START at 1000 ms and END at 1250
                // ms gives 250.
                val time = Date().time - it.time
                if (trackSpeed) {
                    AccessTotalUtil.trackSpeed(category, time, tag + StringUtil.addPrefixDelimiterIfNeeded(addMessage, "_"))
                }
                if (measure != Measure.HALFWAY) {
                    measureTarget.remove(tag)
                }
            }
        }
    }
}
