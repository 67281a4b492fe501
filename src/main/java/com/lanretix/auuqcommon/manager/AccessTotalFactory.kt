package com.lanretix.auuqcommon.manager

import com.lanretix.auuqcommon.manager.protocol.AccessTotal
import com.lanretix.auuqcommon.manager.protocol.FirebaseFrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.GoogleAnalyticsFrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.ReproFrameworkWrapper

/**
 * Each factory method may return null, so callers must cope with a missing analytics
 * implementation.
 */
interface AccessTotalFactory {

    fun createAccessTotal(): AccessTotal?

    fun createGoogleAnalyticsWrapper(): GoogleAnalyticsFrameworkWrapper?

    fun createFirebaseWrapper(): FirebaseFrameworkWrapper?

    fun createReproWrapper(): ReproFrameworkWrapper?
}
