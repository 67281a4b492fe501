/*
 * Checks what NewUIMyauActivity does on resume with state left by a deep link. A saved intent
 * scheme is opened through the launch queue and then cleared, and a pending launch flag schedules
 * the version check. Both launch controllers are emptied before each test because their queues are
 * singletons. The first test polls because queued actions run on background threads and post back
 * to the main looper.
 */
package com.lanretix.cs.main

import android.os.Looper
import app.prefs.AppPrefs
import app.sela.status.AppConstants
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.cs.app001.R
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.views.general.GeneralFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The new-UI host opens on resume the screen that a deep link saved, through the launch queue. */
@RunWith(RobolectricTestRunner::class)
// a sandbox of its own (own class loader), so that it has its own launch queues: the process-wide controllers of other tests' launches keep running on their threads
@Config(instrumentedPackages = ["com.lanretix.cs.main"])
class ScreensTestLaunch {

    @Before
    fun emptyLaunchQueues() {
        AppLaunchController.instance.clearActions()
        SubAppLaunchController.instance.clearActions()
    }

    @Test
    fun hostOpensTheSavedSchemeOnResume() {
        // Signed in, with a saved scheme whose a=1 later shows up as the opened screen's argument.
        CommonDataProvider.saveAuIdLogin(true)
        CommonDataProvider.saveIntentScheme("myauaplcall://?p=MAV013015&a=1")
        val host = Robolectric.buildActivity(NewUIMyauActivity::class.java).setup().get()
        // the launch queue runs on AsyncTask threads and posts back to the main looper
        for (i in 0 until 100) {
            // Up to 100 rounds of 20 ms, stopping once any fragment occupies the container.
            if (host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper) != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val screen = host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper) as GeneralFragment
        assertEquals("1", screen.arguments!!.getString("a"))
        // The scheme is emptied once it is opened, so a later resume does not reopen it.
        assertEquals("", CommonDataProvider.getIntentScheme())
    }

    @Test
    fun pendingLaunchQueuesTheVersionCheckOnResume() {
        // Only created, so the flag can be set between creation and resume.
        val controller = Robolectric.buildActivity(NewUIMyauActivity::class.java).create()
        // TerminalActivity marks a launch while the host is open; the check interval has not started yet
        AppPrefs.setNewUiExecAppLaunchFlag(true)
        controller.start().postCreate(null).resume()
        assertEquals(AppConstants.VersionCheckStatus.SCHEDULED, AppPrefs.getVersionCheckStatus())
        // Resume consumes the flag.
        assertEquals(false, AppPrefs.isNewUiExecAppLaunch())
    }
}
