/*
 * Keeps every MyauCordovaActivity controller that build() makes in a shared list; endAll()
 * destroys those not yet destroyed and empties the list, and test classes call it after each test.
 */
package com.lanretix.cs.newui.activty

import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Builds the main Cordova screen for a test, and ends each one it built after the test: Cordova's
 * page-load timeout (20 s of real time; Robolectric's WebView never finishes a page) would
 * otherwise show its error dialog during a later test.
 */
object CordovaScreens {
    /**
     * Shared by all tests in the same class loader until endAll() clears it.
     */
    private val built = ArrayList<ActivityController<MyauCordovaActivity>>()

    fun build(intent: Intent? = null): ActivityController<MyauCordovaActivity> =
        Robolectric.buildActivity(MyauCordovaActivity::class.java, intent).also { built += it }

    fun endAll() {
        built.filterNot { it.get().isDestroyed }.forEach { it.destroy() }
        built.clear()
    }
}
