package app.logmodel

import com.lanretix.auuqcommon.devfunction.DevFunctionInfo

/**
 * 応答ログの1件：一覧に出す見出し（key）と、開いたときに並べる項目。
 */
class LogEntry(val key: String, val items: ArrayList<DevFunctionInfo>)
