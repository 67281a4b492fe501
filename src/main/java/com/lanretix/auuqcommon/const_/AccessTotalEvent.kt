package com.lanretix.auuqcommon.const_

/**
 * アクセス解析のイベント種別。
 */
enum class AccessTotalEventType {
    GENERAL_API_ERROR,
    LEAVE_APP_TO_EXTERNAL_BROWSER,
}

/**
 * イベント種別ごとの送信内容（画面名・アクション・ラベル）。
 */
class AccessTotalEventInfo(val type: AccessTotalEventType) {
    val title: String = when (type) {
        AccessTotalEventType.GENERAL_API_ERROR -> "API"
        AccessTotalEventType.LEAVE_APP_TO_EXTERNAL_BROWSER -> "外部ブラウザ"
    }

    val action: String = when (type) {
        AccessTotalEventType.GENERAL_API_ERROR -> "エラー"
        AccessTotalEventType.LEAVE_APP_TO_EXTERNAL_BROWSER -> "遷移"
    }

    val label: String = when (type) {
        AccessTotalEventType.GENERAL_API_ERROR -> "汎用API"
        AccessTotalEventType.LEAVE_APP_TO_EXTERNAL_BROWSER -> "アプリ外"
    }
}
