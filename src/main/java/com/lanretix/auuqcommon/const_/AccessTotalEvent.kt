/*
 * Maps each analytics event type to the fixed title, action and label strings sent with it.
 * AccessTotalEventInfo computes all three once, at construction, from the given type, so the
 * strings never change over the object's life.
 */
package com.lanretix.auuqcommon.const_

/**
 * アクセス解析のイベント種別。
 */
enum class AccessTotalEventType {
    GENERAL_API_ERROR,
    LEAVE_APP_TO_EXTERNAL_BROWSER,
    LAUNCH_APP,
    LEAVE_APP_TO_BACKGROUND,
}

/**
 * イベント種別ごとの送信内容（画面名・アクション・ラベル）。
 */
class AccessTotalEventInfo(val type: AccessTotalEventType) {
    /**
     * Each when is exhaustive over the enum, so a new AccessTotalEventType fails to compile until
     * all three properties get a branch for it.
     */
    val title: String = when (type) {
        AccessTotalEventType.GENERAL_API_ERROR -> "API"
        AccessTotalEventType.LEAVE_APP_TO_EXTERNAL_BROWSER -> "外部ブラウザ"
        AccessTotalEventType.LAUNCH_APP -> "アプリ起動"
        AccessTotalEventType.LEAVE_APP_TO_BACKGROUND -> "バックグラウンド"
    }

    /**
     * LEAVE_APP_TO_EXTERNAL_BROWSER and LEAVE_APP_TO_BACKGROUND share the same action and label,
     * so only title tells those two events apart.
     */
    val action: String = when (type) {
        AccessTotalEventType.GENERAL_API_ERROR -> "エラー"
        AccessTotalEventType.LEAVE_APP_TO_EXTERNAL_BROWSER -> "遷移"
        AccessTotalEventType.LAUNCH_APP -> "起動"
        AccessTotalEventType.LEAVE_APP_TO_BACKGROUND -> "遷移"
    }

    val label: String = when (type) {
        AccessTotalEventType.GENERAL_API_ERROR -> "汎用API"
        AccessTotalEventType.LEAVE_APP_TO_EXTERNAL_BROWSER -> "アプリ外"
        AccessTotalEventType.LAUNCH_APP -> "アプリ"
        AccessTotalEventType.LEAVE_APP_TO_BACKGROUND -> "アプリ外"
    }
}
