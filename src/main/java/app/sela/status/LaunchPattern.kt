package app.sela.status

/**
 * How the app was started, sent as the "app_launch_pattern" trace attribute. A pattern with a
 * higher priority replaces one already stored (TriggerCondition.PatternTrigger.matches): a push or
 * scheme start found later wins over the plain start recorded by the application.
 */
enum class LaunchPattern(val label: String, val priority: Int) {
    appLaunch("アプリ起動", 0),
    push("プッシュ起動", 1),
    schema("スキーム起動", 2)
}
