/*
 * Builds the main Cordova screen, waits for its first page load, and checks the start URL in two
 * cases. First, after the launch has copied the web app into the local web directory. Second,
 * after that directory is deleted and reloadApp runs, when the bundled asset page loads. It then
 * checks that updateProgress moves the cordova_progress bar and that fireEvent injects a
 * cordova.fireDocumentEvent call. Launch queues are emptied before each test, and every screen
 * built is ended after it.
 */
package com.lanretix.cs.newui.activty

import android.os.Looper
import android.webkit.WebView
import android.widget.ProgressBar
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.setting.res
import com.lanretix.cs.app001.R
import com.lanretix.cs.main.AppLaunchController
import com.lanretix.cs.main.SubAppLaunchController
import com.lanretix.cs.common.apputil.LoadingImageUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The main Cordova screen loads the start page from config.xml (from the web directory when it is there) behind the loading view. */
@RunWith(RobolectricTestRunner::class)
// a sandbox of its own (own class loader), so that it has its own launch queues: the process-wide controllers of other tests' launches keep running on their threads
@Config(instrumentedPackages = ["com.lanretix.cs.newui"])
class MyauCordovaActivityTest {

    /** The launch queues are process-wide: drop what an earlier test's launch left in them. */
    @After
    fun endScreens() = CordovaScreens.endAll()

    @Before
    fun emptyLaunchQueues() {
        AppLaunchController.instance.clearActions()
        SubAppLaunchController.instance.clearActions()
    }

    @Test
    fun loadsTheStartPageBehindTheLoadingView() {
        // setup() brings the screen to resumed, which starts the launch.
        val activity = CordovaScreens.build().setup().get()
        val webView = activity.getAppView().view as WebView
        // the launch queue runs on AsyncTask threads and posts back to the main looper
        for (i in 0 until 100) {
            // Up to 100 rounds of 20 ms, stopping at the first URL the WebView is asked to load.
            if (shadowOf(webView).lastLoadedUrl != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // the launch copied the bundled web app into the web directory (files/www) before the start page loads from there
        assertEquals("${res().webScreenUrlToMyDirectory()}/index.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(LoadingImageUtil.isShowingSkeletonView())
        // without the web directory the bundled page loads
        File(res().localCdxWebPath()).deleteRecursively()
        // Picks the start page again, now from the bundled assets.
        activity.reloadApp()
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).lastLoadedUrl)

        // The value 50 for this step reaches the progress bar unchanged.
        activity.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_LAUNCH_CORDOBA, 50)
        assertEquals(50, activity.findViewById<ProgressBar>(R.id.cordova_progress)!!.progress)

        activity.fireEvent("onReceiveMyPremierInfo")
        // The event name is embedded in a javascript: URL that is loaded into the WebView.
        assertEquals("javascript:cordova.fireDocumentEvent('onReceiveMyPremierInfo');", shadowOf(webView).lastLoadedUrl)
    }
}
