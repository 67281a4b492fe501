/*
 * Checks what the application registers at start, and how its activity tracker turns activity
 * starts and stops into foreground and background states. freshProcess clears both launch
 * controllers. It also resets the tracker's static started count and launch flag by reflection,
 * since those fields have no reset of their own. Each state change is checked through AppState,
 * AppPrefs and the analytics hits read back from the log under the GAv4 tag.
 */
package com.lanretix.cs.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import app.bridge.PushMessageHelper
import app.prefs.AppPrefs
import app.sela.status.LaunchAttribute
import com.lanretix.auuqcommon.manager.FactoryManager
import com.lanretix.auuqcommon.setting.app
import com.lanretix.auuqcommon.setting.env
import com.lanretix.auuqcommon.setting.libs
import com.lanretix.auuqcommon.setting.res
import com.lanretix.auuqcommon.setting.transition
import com.lanretix.cs.factory.MyauAccessTotalFactory
import com.lanretix.cs.factory.MyauLOLaLoginFactory
import com.lanretix.cs.factory.MyauSELaFactory
import com.lanretix.cs.main.MyAuApplication.AppState
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.CordovaScreens
import com.lanretix.cs.setting.MyauAppProjectSetting
import com.lanretix.cs.setting.MyauLibsSetting
import com.lanretix.cs.setting.MyauResourceSetting
import com.lanretix.cs.setting.MyauSetting
import com.lanretix.cs.setting.MyauTransitionSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The application start fills the library's registries and tracks foreground / background. */
@RunWith(RobolectricTestRunner::class)
class MyAuApplicationTest {

    private val app get() = RuntimeEnvironment.getApplication() as MyAuApplication

    /** Launch queues and ActivityTracker's count / flag are process-wide; other tests leave activities started. */
    @After
    fun endScreens() = CordovaScreens.endAll()

    @Before
    fun freshProcess() {
        AppLaunchController.instance.clearActions()
        SubAppLaunchController.instance.clearActions()
        val tracker = MyAuApplication.ActivityTracker::class.java
        // A count of 0 makes the next start the first, which is what gives RETURNED_TO_FOREGROUND.
        tracker.getDeclaredField("startedCount").apply { isAccessible = true }.setInt(null, 0)
        tracker.getDeclaredField("launchFlag").apply { isAccessible = true }.setBoolean(null, false)
    }

    @Test
    fun startRegistersTheAppsSettingsAndFactories() {
        assertSame(app, MyAuApplication.sharedInstance)
        assertTrue(env() is MyauSetting && libs() is MyauLibsSetting && res() is MyauResourceSetting)
        assertTrue(app() is MyauAppProjectSetting && transition() is MyauTransitionSetting)
        assertTrue(FactoryManager.selaFactory is MyauSELaFactory)
        assertTrue(FactoryManager.lolaLoginFactory is MyauLOLaLoginFactory)
        assertTrue(FactoryManager.getAccessTotalFactory() is MyauAccessTotalFactory)
    }

    /** First start: foreground, launch sent through AccessTotalUtil; last stop: background, leave sent. */
    @Test
    fun activityTrackerFollowsForegroundAndBackground() {
        // setup runs create, start and resume, so the count goes from 0 to 1.
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(AppState.RETURNED_TO_FOREGROUND, app.state)
        assertFalse(AppPrefs.isInBackground())
        assertEquals(LaunchAttribute.WITH_PROCESS.label, AppPrefs.getLaunchAttribute())
        // The launch hit carries the app-start category and the with-process label.
        assertTrue(hits().any { "&ec=アプリ起動" in it && "&el=プロセスあり起動" in it })

        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // A second started activity keeps the state at FOREGROUND rather than counting as a
        // return.
        assertEquals(AppState.FOREGROUND, app.state)

        // A last push URL is set so the move to background can be seen to clear it.
        PushMessageHelper.setLastUrl("https://localhost/push")
        second.pause().stop()
        // One activity is still started, so the state does not change.
        assertEquals(AppState.FOREGROUND, app.state)
        first.pause().stop()
        // Stopping the last activity brings the count to 0.
        assertEquals(AppState.BACKGROUND, app.state)
        assertTrue(AppPrefs.isInBackground())
        assertNull(PushMessageHelper.getLastUrl())
        // The background hit carries its own category and label.
        assertTrue(hits().any { "&ec=バックグラウンド" in it && "&el=アプリ外" in it })
    }

    /** The process's first start leaves the exec-launch flag off; a later return to the foreground sets it. */
    @Test
    fun onlyALaterStartInTheProcessSetsTheExecLaunchFlag() {
        // on a device the library's provider starts ProcessLifecycleOwner; Robolectric starts no provider
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        assertFalse(AppPrefs.isNewUiExecAppLaunch())
        first.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the owner sends ON_STOP 700 ms later
        // With the owner stopped, this start is a later one in the same process.
        val again = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(AppPrefs.isNewUiExecAppLaunch())
        again.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // leave the owner stopped
    }

    /** The main screen created with nothing started is a start without process, kept through its start. */
    @Test
    fun mainScreenCreatedFirstIsAStartWithoutProcess() {
        // The main screen is built and started with no other activity started before it.
        CordovaScreens.build().setup()
        assertEquals(LaunchAttribute.WITHOUT_PROCESS.label, AppPrefs.getLaunchAttribute())
        assertTrue(hits().any { "&el=プロセスなし起動" in it })
    }

    /** TerminalActivity counts as a start without process only before any activity has stopped. */
    @Test
    fun terminalAfterBackgroundIsAStartWithProcess() {
        val terminal = Intent(app, TerminalActivity::class.java)
        // Only created, not started, the terminal activity already sets the launch attribute.
        Robolectric.buildActivity(TerminalActivity::class.java, terminal).create()
        assertEquals(LaunchAttribute.WITHOUT_PROCESS.label, AppPrefs.getLaunchAttribute())

        // A full start and stop of another activity leaves the app in the background, with a stop
        // on record.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        assertEquals(AppState.BACKGROUND, app.state)
        Robolectric.buildActivity(TerminalActivity::class.java, terminal).setup()
        assertEquals(LaunchAttribute.WITH_PROCESS.label, AppPrefs.getLaunchAttribute())
    }

    /**
     * Each GAv4 log message is one hit's text; the tests search it for the category and label
     * parameters.
     */
    private fun hits() = ShadowLog.getLogsForTag("GAv4").map { it.msg }
}
