/*
 * Start event identifiers, keyed by their lowercase text values.
 */
package app.sela.status

enum class StartEvent(
    val value: String
) {
    APP_START_1("app_start_1"),
    APP_START_2("app_start_2"),
    CHAT_START_1("chat_start_1"),
    CHAT_START_2("chat_start_2"),
    CHAT_START_3("chat_start_3"),
    ESIM_DL_START_5("esimDL_start_5"),
    ESIM_DL_START_6("esimDL_start_6");
    companion object {
        fun fromValue(value: String): StartEvent? {
            // This matches the value, not the enum name: "app_start_1" finds APP_START_1, while
            // "APP_START_1" returns null.
            return StartEvent.entries.firstOrNull { it.value == value }
        }
    }
}
