/*
 * Each constant carries a fixed page title and event name, read through PermissionLogInfo, so a
 * new permission needs both strings.
 */
package app.sela.status

/** The runtime permissions whose dialogs the app logs, with the page title and event name sent for each. */
enum class PermissionType(val actionName: String, val eventName: String) {
    PERMISSION_POST_NOTIFICATION("通知の権限", "通知の許可"),
    PERMISSION_ACCESS_LOCATION("位置情報の権限", "位置情報の許可"),
    PERMISSION_READ_PHONE_STATE("電話の発信と管理の権限", "電話の発信と管理の許可"),
    PERMISSION_ACCESS_BACKGROUND_LOCATION("位置情報（常に許可）の権限", "位置情報（常に許可）の許可")
}
