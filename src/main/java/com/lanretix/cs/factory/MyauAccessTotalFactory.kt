/*
 * Supplies the app's implementations of the analytics abstractions that the common layer requests
 * from AccessTotalFactory: the access-total data source plus the Google Analytics, Firebase and
 * Repro wrappers. Each call builds a fresh instance; nothing is cached here.
 */
package com.lanretix.cs.factory

import com.lanretix.auuqcommon.manager.AccessTotalFactory
import com.lanretix.auuqcommon.manager.protocol.AccessTotal
import com.lanretix.auuqcommon.manager.protocol.FirebaseFrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.GoogleAnalyticsFrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.ReproFrameworkWrapper
import com.lanretix.cs.wrapper.MyauAccessTotal
import com.lanretix.cs.wrapper.MyauFirebase
import com.lanretix.cs.wrapper.MyauGoogleAnalytics
import com.lanretix.cs.wrapper.MyauRepro

class MyauAccessTotalFactory : AccessTotalFactory {
    override fun createAccessTotal(): AccessTotal = MyauAccessTotal()

    override fun createGoogleAnalyticsWrapper(): GoogleAnalyticsFrameworkWrapper = MyauGoogleAnalytics()

    override fun createFirebaseWrapper(): FirebaseFrameworkWrapper = MyauFirebase()

    override fun createReproWrapper(): ReproFrameworkWrapper = MyauRepro()
}
