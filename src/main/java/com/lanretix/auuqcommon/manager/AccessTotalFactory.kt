package com.lanretix.auuqcommon.manager

import com.lanretix.auuqcommon.manager.protocol.AccessTotal
import com.lanretix.auuqcommon.manager.protocol.FirebaseFrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.GoogleAnalyticsFrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.ReproFrameworkWrapper

/**
 * Each factory method returns the app's analytics implementation; AccessTotalUtil keeps the four
 * results for its whole life, so none may be null.
 */
interface AccessTotalFactory {

    fun createAccessTotal(): AccessTotal

    fun createGoogleAnalyticsWrapper(): GoogleAnalyticsFrameworkWrapper

    fun createFirebaseWrapper(): FirebaseFrameworkWrapper

    fun createReproWrapper(): ReproFrameworkWrapper
}
