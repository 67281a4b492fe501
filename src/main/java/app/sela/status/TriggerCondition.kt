/*
 * Defines the closed set of conditions tied to start events, and each variant gives a fixed key, a
 * display label and the StartEvent list it applies to. Each variant is a data class over one
 * private value, so equality follows that value, while toString is overridden with a fixed prefix.
 * Only PatternTrigger inspects its subject; every other variant's matches returns true for any
 * subject.
 */
package app.sela.status

sealed class TriggerCondition {
    abstract val key: String
    abstract val label: String
    abstract val triggers: List<StartEvent>

    abstract fun matches(subject: TriggerCondition): Boolean

    data class PatternTrigger(private val pattern: LaunchPattern) : TriggerCondition() {
        override val triggers: List<StartEvent>
            get() = listOf(StartEvent.APP_START_1, StartEvent.APP_START_2)

        override val key: String
            get() = "app_launch_pattern"

        override val label: String
            get() = pattern.label

        override fun matches(subject: TriggerCondition): Boolean =
            subject is PatternTrigger && (this.pattern.priority < subject.pattern.priority)

        override fun toString(): String = "appLaunchPattern(pattern=$pattern)"
    }
    data class DownloadTrigger(private val download: Boolean) : TriggerCondition() {
        override val triggers: List<StartEvent>
            get() = listOf(StartEvent.APP_START_1, StartEvent.APP_START_2)

        override val key: String
            get() = "app_launch_download"

        override val label: String
            get() = if (this.download) "あり" else "なし"

        override fun matches(subject: TriggerCondition) = true

        override fun toString(): String = "appLaunchDownload(download=$download)"
    }
    data class BundleCopyTrigger(private val copy: Boolean) : TriggerCondition() {
        override val triggers: List<StartEvent>
            get() = listOf(StartEvent.APP_START_1)

        override val key: String
            get() = "app_launch_bundle_copy"

        override val label: String
            get() = if (this.copy) "あり" else "なし"

        override fun matches(subject: TriggerCondition) = true

        override fun toString(): String = "appLaunchBundleCopy(copy=$copy)"
    }
    data class LoggedInTrigger(private val loggedIn: Boolean) : TriggerCondition() {

        override val triggers: List<StartEvent>
            get() = listOf(StartEvent.APP_START_1, StartEvent.APP_START_2)

        override val key: String
            get() = "logge_in"

        override val label: String
            get() = if (this.loggedIn) "ログイン済" else "未ログイン"

        override fun matches(subject: TriggerCondition) = true

        override fun toString(): String = "loggeIn(loggeIn=$loggedIn)"
    }
    data class UserCancelTrigger(private val userCancel: Boolean) : TriggerCondition() {

        /**
         * Tied solely to CHAT_START_3.
         */
        override val triggers: List<StartEvent>
            get() = listOf(StartEvent.CHAT_START_3)

        override val key: String
            get() = "user_cancel"

        override val label: String
            get() = if (this.userCancel) "あり" else "なし"

        override fun matches(subject: TriggerCondition) = true

        override fun toString(): String = "userCancel(userCancel=$userCancel)"
    }
    data class StatusCodeTrigger(private val code: EsimDownloadStatus) : TriggerCondition() {

        /**
         * Tied solely to ESIM_DL_START_6. The label comes from the wrapped EsimDownloadStatus.
         */
        override val triggers: List<StartEvent>
            get() = listOf(StartEvent.ESIM_DL_START_6)

        override val key: String
            get() = "esim_download_status_code"

        override val label: String
            get() = this.code.label

        override fun matches(subject: TriggerCondition) = true

        override fun toString(): String = "esimDownloadStatusCode(code=$code)"
    }
}
