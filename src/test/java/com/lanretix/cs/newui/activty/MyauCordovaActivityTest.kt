package com.lanretix.cs.newui.activty

import android.content.Context
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.RConst
import com.lanretix.auuqcommon.setting.SettingManager
import com.lanretix.auuqcommon.setting.protocol.AppProjectSetting
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.LoadingImageUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J3: the main Cordova screen loads the start page from config.xml behind the loading view. */
@RunWith(RobolectricTestRunner::class)
class MyauCordovaActivityTest {

    /** What MyAuApplication registers for the library's context lookup (MyauAppProjectSetting is not in the build yet). */
    @Before
    fun registerAppContext() {
        SettingManager.register(app = object : AppProjectSetting {
            override fun applicationContext(): Context = RuntimeEnvironment.getApplication()
            override fun isNewUIMyauActivity(activity: Context) = false
            override fun string(key: RConst) = 0
            override fun getSupportFragmentManager(activity: FragmentActivity) = null
        })
    }

    @Test
    fun loadsTheStartPageBehindTheLoadingView() {
        val activity = Robolectric.buildActivity(MyauCordovaActivity::class.java).setup().get()
        val webView = activity.getAppView().view as WebView
        assertEquals("https://localhost/index.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(LoadingImageUtil.isShowingSkeletonView())

        activity.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_LAUNCH_CORDOBA, 50)
        assertEquals(50, activity.findViewById<ProgressBar>(R.id.cordova_progress)!!.progress)

        activity.fireEvent("onReceiveMyPremierInfo")
        assertEquals("javascript:cordova.fireDocumentEvent('onReceiveMyPremierInfo');", shadowOf(webView).lastLoadedUrl)
    }
}
