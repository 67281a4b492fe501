/*
 * Names each LOLa login step's analytics event as a fixed category, action and label.
 * ActionEventInfo wraps one event, copying its three strings out at construction so that callers
 * read plain properties.
 */
package model

/**
 * The analytics event a LOLa login step is sent under (category, action, label). The strings sent by the
 * original are not in the tree; these name the step.
 */
enum class LolaEvent(val category: String, val action: String, val label: String) {
    LOLA_REQUEST_AUTHENTICATION("LOLa", "LOLa認証要求", "LOLa認証要求"),
    LOLA_GET_AUTH_TOKEN("LOLa", "LOLaトークン取得", "LOLaトークン取得"),
    LOLA_SURVEY("LOLa", "LOLaアンケート", "LOLaアンケート"),
}

/** One event of [LolaEvent] as its callers send it. */
class ActionEventInfo(event: LolaEvent) {
    val category = event.category
    val action = event.action
    val label = event.label
}
