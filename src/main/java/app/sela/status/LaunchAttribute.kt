package app.sela.status

/**
 * Whether the app process already existed when the app was brought up, as the access-total start
 * type (AccessTotal.getAppStartType) names it.
 */
enum class LaunchAttribute(val label: String) {
    WITH_PROCESS("プロセスあり起動"),
    WITHOUT_PROCESS("プロセスなし起動")
}
