/*
 * Gives app code and Java callers one place to write logs, all through AppConfig.snet. Messages go
 * to log, timed steps to logEvent and failures to logError. The aliases differ only in which of
 * these they call and which defaults they fill in.
 */
package app.web

import app.config.AppConfig

/**
 * Every call only forwards to AppConfig.snet; this object adds no filtering, formatting or
 * buffering of its own. Callers name the same jobs in several ways (log, debug, print, f, info,
 * ...: a message; logEvent, trace, perf, logTiming, ...: a timed step; logError, error, e, warn:
 * a failure); each name forwards to one of the three.
 */
object AppLog {

    private val tagSet = HashSet<String>()
    val loggedTags = HashSet<String>()
    val tagMap = HashMap<String, Any?>()

    @JvmStatic @JvmOverloads
    fun logObject(data: Any? = "Any?", tag: String = ""){
        AppConfig.snet.log(data, tag)
    }

    /**
     * A null addMessage becomes "" before forwarding, so snet.logEvent always receives a non-null
     * message; immediate defaults to false.
     */
    @JvmStatic @JvmOverloads
    fun logEvent(category: String, tag: String, measure: LogLevel2, addMessage: String? ="", immediate: Boolean = false){
        AppConfig.snet.logEvent(category, tag, measure, addMessage ?: "", immediate)
    }

    /**
     * throwable has no default, so the Java overloads keep it and drop title and tag, for example
     * logError(e).
     */
    @JvmStatic @JvmOverloads
    fun logError(title: String? = null, tag: String = "", throwable: Throwable){
       AppConfig.snet.logError(title, tag, throwable)
    }

    // a message
    @JvmStatic @JvmOverloads fun log(msg: Any? = "") = logObject(msg)
    @JvmStatic @JvmOverloads fun debug(msg: Any? = "") = logObject(msg)
    @JvmStatic fun logMessage(msg: Any?) = logObject(msg)
    @JvmStatic fun print(msg: Any?) = logObject(msg)
    @JvmStatic fun f(msg: Any?) = logObject(msg)
    @JvmStatic fun logInfo(msg: Any?) = logObject(msg)
    @JvmStatic fun info(msg: Any?) = logObject(msg)
    @JvmStatic fun logWarning(msg: Any?) = logObject(msg)
    @JvmStatic fun logTagged(msg: Any?, tag: String) = logObject(msg, tag)
    /**
     * Prefixes "start " or "end "; a null method name is logged as "start null" or "end null".
     */
    @JvmStatic fun enter(method: String?) = logObject("start $method")
    @JvmStatic fun exit(method: String?) = logObject("end $method")
    @JvmStatic fun methodStart(method: String?) = enter(method)
    @JvmStatic fun methodEnd(method: String?) = exit(method)
    @JvmStatic fun traceEnter(method: String?) = enter(method)
    @JvmStatic fun traceExit(method: String?) = exit(method)

    // a timed step
    @JvmStatic @JvmOverloads
    fun trace(category: String, tag: String, measure: LogLevel2, addMessage: String? = "", isEnd: Boolean = false) =
        logEvent(category, tag, measure, addMessage, isEnd)
    @JvmStatic @JvmOverloads
    fun perf(category: String, tag: String, measure: LogLevel2, addMessage: String? = "") = logEvent(category, tag, measure, addMessage)
    @JvmStatic @JvmOverloads
    fun logTiming(category: String, tag: String, measure: LogLevel2, addMessage: String? = "", immediate: Boolean = false) =
        logEvent(category, tag, measure, addMessage, immediate)
    @JvmStatic @JvmOverloads
    fun logEventResult(category: String, tag: String, measure: LogLevel2, addMessage: String? = "", immediate: Boolean = false) =
        logEvent(category, tag, measure, addMessage, immediate)
    @JvmStatic @JvmOverloads
    fun logEventEnd(category: String, tag: String, measure: LogLevel2, addMessage: String? = "", immediate: Boolean = false) =
        logEvent(category, tag, measure, addMessage, immediate)
    @JvmStatic @JvmOverloads
    fun logUser(category: String, tag: String, measure: LogLevel2, addMessage: String? = "", immediate: Boolean = false) =
        logEvent(category, tag, measure, addMessage, immediate)

    // a failure
    @JvmStatic @JvmOverloads
    fun error(msg: String?, tag: String? = null, throwable: Throwable? = null) {
        if (throwable != null) logError(msg, tag ?: "", throwable) else logObject(msg, tag ?: "")
    }
    @JvmStatic fun e(msg: String?, throwable: Throwable) = logError(msg, "", throwable)
    @JvmStatic fun warn(msg: String?, throwable: Throwable) = logError(msg, "", throwable)
    /**
     * The throwable's message becomes the title and may be null.
     */
    @JvmStatic fun exception(e: Throwable) = logError(e.message, "", e)
}
