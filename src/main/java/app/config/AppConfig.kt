package app.config

import android.content.Context
import app.prefs.AppPrefs
import app.web.AgentType
import app.web.LogLevel2
import com.lanretix.auuqcommon.util.log as sharedLog
import com.lanretix.cs.app001.BuildConfig

/**
 * The app's build and environment settings, and the application context. The user agent comes
 * from the builder the app's environment registers (agentBuilder); before one is registered the
 * stored default agent is sent. Logs go to the shared library's log (the registered environment,
 * or logcat before one is registered).
 */
object AppConfig {

    private var appContext: Context? = null

    @JvmStatic fun getInstance(): AppConfig = this
    @JvmStatic fun current(): AppConfig = this
    val instance: AppConfig
        @JvmName("instance") get() = this

    fun setApplicationContext(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun getContext(): Context = checkNotNull(appContext) { "application context is not set" }

    /** The object that hands out the application context (this one). */
    fun appContextProvider(): AppConfig = this

    fun isDebug(): Boolean = BuildConfig.DEBUG

    /** Settings from the developer menu apply only to debug builds. */
    fun isEnabled(): Boolean = isDebug()

    val buildType: String get() = BuildConfig.BUILD_TYPE

    val flavor: String get() = BuildConfig.FLAVOR

    fun getAgentType(agent: AgentType): String = snet.userAgent(agent)

    /** The environment: logs, user agent and the debuggable flag. */
    val snet = Environment

    object Environment {
        var agentBuilder: ((AgentType) -> String)? = null

        fun log(data: Any?, tag: String) = sharedLog(data, tag)

        fun logEvent(category: String, tag: String, measure: LogLevel2, addMessage: String, immediate: Boolean) =
            sharedLog(category, tag, measure, addMessage, immediate)

        fun logError(title: String?, tag: String, e: Throwable) = sharedLog(title, tag, e)

        fun isDebuggable(): Boolean = AppConfig.isDebug()

        fun userAgent(agent: AgentType): String = agentBuilder?.invoke(agent) ?: AppPrefs.userAgent
    }
}
