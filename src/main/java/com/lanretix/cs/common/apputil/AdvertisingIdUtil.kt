/*
 * Wraps one blocking Google Play services lookup so that any exception becomes the caller's
 * default value, including the one thrown when it is called on the main thread.
 */
package com.lanretix.cs.common.apputil

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.lanretix.auuqcommon.util.log

/**
 * 広告ID（Google Play services）の取得。メインスレッド以外で呼ぶ。
 */
object AdvertisingIdUtil {

    /** 広告ID。取得できない、または広告のトラッキングを制限している場合は defaultValue */
    fun getAdvertisingId(context: Context, defaultValue: String?): String? =
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // Limited tracking returns the default even when an id is present; a null id also
            // falls back to the default.
            if (info.isLimitAdTrackingEnabled) defaultValue else info.id ?: defaultValue
        } catch (e: Exception) {
            log("広告IDの取得に失敗", throwable = e)
            defaultValue
        }
}
