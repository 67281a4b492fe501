package app.web

import app.config.AppConfig

/**
 * Every call only forwards to AppConfig.snet; this object adds no filtering, formatting or
 * buffering of its own.
 */
object AppLog {

    private val tagSet = HashSet<String>()
    val loggedTags = HashSet<String>()
    val tagMap = HashMap<String, String? >()

    fun logObject(data: Any? = "Any?", tag: String = ""){
        AppConfig.snet.log(data, tag)
    }

    fun logEvent(category: String, tag: String, measure: LogLevel2, addMessage: String ="", immediate: Boolean = false){
        AppConfig.snet.logEvent(category, tag, measure, addMessage, immediate)
    }

    fun logError(title: String? = null, tag: String = "", e: Throwable){
       AppConfig.snet.logError(title, tag, e)
    }

}
