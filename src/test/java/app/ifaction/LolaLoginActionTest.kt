/*
 * Drives the real launch and the LOLa login action under Robolectric and records every
 * LolaLoginAction the stores report. The tests then read the result option and error that action
 * carries, along with the cookies and preferences the launch or the login touched.
 */
package app.ifaction

import android.Manifest
import android.os.Looper
import android.webkit.CookieManager
import app.action.ActionKey
import app.action.ActionType
import app.action.ActionType2
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.const_.PreferenceConst
import com.lanretix.auuqcommon.dao.Preference
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.base.StoreDelegate
import com.lanretix.cs.main.AppLaunchController
import com.lanretix.cs.main.SubAppLaunchController
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.CordovaScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The LOLa login the launch queues, and the login action's interactive branch. */
@RunWith(RobolectricTestRunner::class)
class LolaLoginActionTest {
    private val done = ArrayList<BaseAction>()
    /**
     * The recorder is registered through a fresh BaseStore in setUp and removed through another in
     * tearDown; only LolaLoginAction results are kept.
     */
    private val recorder = object : StoreDelegate {
        override fun stored(action: BaseAction) { if (action is LolaLoginAction) done.add(action) }
    }
    private val url = "https://localhost/"

    @Before
    fun setUp() {
        // Both launch queues are emptied so that actions queued by an earlier test neither run nor
        // report here.
        AppLaunchController.instance.clearActions()
        SubAppLaunchController.instance.clearActions()
        BaseStore().addObserver(recorder)
        // A known session cookie lets each test see whether the launch cleared cookies.
        CookieManager.getInstance().setCookie(url, "SID=1")
    }

    @After
    fun tearDown() { BaseStore().removeObserver(recorder); CordovaScreens.endAll() }

    /** Launches the main screen and waits for the LOLa provisioning the launch queued to report. */
    private fun launch(): BaseAction {
        CordovaScreens.build().setup()
        // Polls up to 300 times at 20 ms, about 6 s, for the provisioning result; on timeout the
        // error lists the queued action names to show where the launch stopped.
        for (i in 0 until 300) {
            done.firstOrNull { it.actionName == ActionType.LOLA_KPP_PROVISIONING }?.let { return it }
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        throw AssertionError("the launch's LOLa provisioning never reported; queue: " + AppLaunchController.instance.getActionList().map { it.actionName })
    }

    private fun shiftToLola() =
        Preference.getCommonSharedPreference().getBoolean(PreferenceConst.PREF_EXEC_SHIFT_TO_LOLA, false)

    @Test
    fun signedOutLaunchClearsCookiesAndProvisionsWithoutAnIdToken() {
        val lola = launch()
        assertNull(CookieManager.getInstance().getCookie(url))
        assertTrue(shiftToLola())
        assertFalse(AppPrefs.isAuIdLoggedIn())
        // Signed out, the launch clears cookies and sets the shift-to-LOLa flag. It still reports
        // the provisioning, as NONE with a LOLa error for the missing ID token.
        assertEquals("NONE", lola.getState(ActionKey.RESULT_OPTION))
        assertEquals(ReasonId.LOLA, lola.errorInfo!!.reasonId)
        assertEquals("idToken取得失敗", lola.errorInfo!!.errorMessage)
    }

    @Test
    fun signedInLaunchKeepsCookiesAndStillProvisions() {
        // Setting the login status before the launch is what keeps the cookie and leaves the shift
        // flag unset.
        AppPrefs.setAuIdLoginStatus(true)
        val lola = launch()
        assertEquals("SID=1", CookieManager.getInstance().getCookie(url))
        assertFalse(shiftToLola())
        assertTrue(AppPrefs.isAuIdLoggedIn())
        assertEquals("NONE", lola.getState(ActionKey.RESULT_OPTION))
    }

    @Test
    fun loginAsksForPhonePermissionsFirstThenAFailedAuthenticationEndsInError() {
        val activity = CordovaScreens.build().create().get()
        // The activity is only created, and its queued launch actions are dropped, so the only
        // LolaLoginAction reported is the one this test starts.
        AppLaunchController.instance.clearActions()
        LolaLoginAction(ActionType2.LOLaLoginAction, ActionType.LOLA_LOGIN, "test", activity).action()
        // Without phone permissions, the action first asks for READ_PHONE_STATE and reports
        // nothing.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertTrue(done.isEmpty())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        AppPrefs.setSmcLinked(true)
        AppPrefs.setLemonadeRequested(true)
        LolaLoginAction(ActionType2.LOLaLoginAction, ActionType.LOLA_LOGIN, "test", activity).action()
        // no refresh token: a fresh authentication, which resets the SFMC and Lemonade flags first
        assertFalse(AppPrefs.isSmcLinked())
        assertFalse(AppPrefs.isLemonadeRequested())
        // single() also checks that exactly one result was stored, the failed authentication, as
        // ERROR with the LOLa reason.
        assertEquals("ERROR", done.single().getState(ActionKey.RESULT_OPTION))
        assertEquals(ReasonId.LOLA, done.single().errorInfo!!.reasonId)
    }
}
