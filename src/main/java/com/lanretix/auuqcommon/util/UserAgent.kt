package com.lanretix.auuqcommon.util

/**
 * UserAgentの種別
 */
enum class UserAgent {

    /**
     * アプリ
     */
    APP,

    /**
     * WebView
     */
    WEBVIEW,

    /**
     * デフォルト
     */
    DEFAULT,

    /**
     * OPO
     */
    OPO,

    /**
     * Nazs
     */
    Nazs
}
