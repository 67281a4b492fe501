/*
 * Keeps a start timestamp per tag in the shared AppLog.tagMap. START stores the current Date,
 * HALFWAY reads it back alongside the current time, and END does the same and then deletes the
 * entry. trace and traceError accept values but do nothing.
 */
package app.notify

import app.web.AppLog
import app.web.LogLevel2
import java.util.Date

abstract class TimingLogger {

    companion object {
        @JvmStatic
        fun recordTiming(category: String, tag: String, measure: LogLevel2, addMessage: String) {
            when (measure) {
                LogLevel2.START -> {
                    // A second START for the same tag overwrites the earlier timestamp.
                    AppLog.tagMap[tag] = Date()
                }
                LogLevel2.HALFWAY -> {
                    AppLog.tagMap[tag].let { obj ->
                        if (obj is Date) {
                            val time = Date().time
                            val time2 = obj.time
                        }
                    }
                }
                LogLevel2.END -> {
                    AppLog.tagMap[tag].let { obj ->
                        if (obj is Date) {
                            val time = Date().time
                            val time2 = obj.time
                            AppLog.tagMap.remove(tag)
                        }
                    }
                }
            }
        }

        // Intentionally does nothing.
        @JvmStatic
        fun trace(obj: Any?, tag: String) {
        }

        // Intentionally does nothing.
        @JvmStatic
        fun traceError(obj: Any?, tag: String, error: Throwable) {
        }
    }
}
