/*
 * Hands out the two log strings of one PermissionType, read straight from that enum constant.
 */
package app.sela.status

/** What is logged for a permission dialog of [type]: its page title and, for the answer, its event name. */
class PermissionLogInfo(private val type: PermissionType) {
    fun getActionName(): String = type.actionName
    fun getEventName(): String = type.eventName
}
