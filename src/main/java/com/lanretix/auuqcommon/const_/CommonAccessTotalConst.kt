/*
 * Groups the raw Firebase analytics event and parameter names as enums, so callers pass rawValue
 * strings instead of literals.
 */
package com.lanretix.auuqcommon.const_

/**
 * アクセス解析（Firebase）で使うイベント名・パラメータ名。
 */
class CommonAccessTotalConst {
    /**
     * rawValue is the exact event name sent; screen_view, select_content and login match
     * Firebase's predefined event names.
     */
    enum class FirebaseEvent(val rawValue: String) {
        SCREEN_VIEW("screen_view"),
        SELECT_CONTENT("select_content"),
        LOGIN("login"),
        CUSTOM("custom"),
    }

    /**
     * rawValue is the parameter key attached to an event.
     */
    enum class FirebaseParameter(val rawValue: String) {
        EVENT_NAME("event_name"),
        EVENT_CATEGORY("event_category"),
        EVENT_ACTION("event_action"),
        EVENT_LABEL("event_label"),
        ID("id"),
        SCREEN_NAME("screen_name"),
    }
}
