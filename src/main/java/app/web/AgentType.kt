/*
 * The enum carries no data of its own; each constant only selects a User-Agent string.
 */
package app.web

/** Which User-Agent a request or WebView sends (AppConfig.snet.userAgent builds the string). */
enum class AgentType {
    APP,
    WEBVIEW,
    DEFAULT,
    OPO,
    Nazs,
    Pazs,
}
