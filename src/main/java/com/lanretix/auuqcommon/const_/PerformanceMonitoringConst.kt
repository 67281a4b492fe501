/*
 * Names one performance trace and one attribute for it; each rawValue is the name given to the
 * monitoring library.
 */
package com.lanretix.auuqcommon.const_

/**
 * パフォーマンス計測（トレース名・属性）。
 */
class PerformanceMonitoringConst {
    /**
     * 計測するトレース。rawValue はトレース名。
     */
    enum class TraceName(val rawValue: String) {
        APP_LAUNCH("app_launch"),
    }

    /**
     * トレースに付ける属性。rawValue は属性名。
     */
    enum class Attribute(val rawValue: String) {
        LAUNCH_TYPE("launch_type"),
    }
}
