/*
 * Top-level logging functions that forward to SettingManager.envSetting once it is registered, and
 * otherwise fall back to android.util.Log. The fallback uses the auuqcommon tag when no tag is
 * given. measureTarget is a process-wide map from tag to start time, open to any caller.
 */
package com.lanretix.auuqcommon.util

import android.util.Log
import com.lanretix.auuqcommon.setting.SettingManager
import java.util.Date

/**
 * 処理時間計測の区切り（開始・途中・終了）。
 */
enum class Measure {
    START,
    HALFWAY,
    END,
}

/**
 * 処理時間計測中のタグと開始時刻。
 */
val measureTarget: HashMap<String, Date> = HashMap()

private const val DEFAULT_TAG = "auuqcommon"

/**
 * ログ出力。登録済みの EnvSetting に委ねる（未登録の間は logcat へ）。
 */
fun log(msg: Any? = "Any?", tag: String = "") {
    val env = SettingManager.envSetting
    // envSetting is read on every call, so output switches to it as soon as it is registered. The
    // fallback logs at debug level using msg.toString(), which prints "null" for a null msg.
    if (env != null) env.log(msg, tag) else Log.d(tag.ifEmpty { DEFAULT_TAG }, msg.toString())
}

/**
 * 例外付きログ出力。
 */
fun log(msg: String? = null, tag: String = "", throwable: Throwable) {
    val env = SettingManager.envSetting
    if (env != null) env.log(msg, tag, throwable) else Log.e(tag.ifEmpty { DEFAULT_TAG }, msg, throwable)
}

/**
 * 処理時間計測付きログ出力。
 */
fun log(category: String, tag: String, measure: Measure, addMessage: String = "", trackSpeed: Boolean = false) {
    val env = SettingManager.envSetting
    // The fallback prints only category, measure name and addMessage; trackSpeed has no effect
    // there.
    if (env != null) env.log(category, tag, measure, addMessage, trackSpeed)
    else Log.d(tag.ifEmpty { DEFAULT_TAG }, "$category $measure $addMessage")
}
