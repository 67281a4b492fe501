/*
 * Exercises TerminalActivity's deep-link entry and NewUIMyauActivity's screen routing. open()
 * builds the terminal activity with a VIEW intent, expects it to finish, and returns the scheme it
 * hands to MyauCordovaActivity in launch_no_process_scheme_url. AppPrefs keeps both the raw scheme
 * and the id or URL the new UI should show, and the RemoteConfig conversion list and the
 * a_master.json URLs decide that value. The host tests call startFragmentByScheme and idle the
 * main looper so the fragment transaction commits before the navigation_wrapper container is read.
 */
package com.lanretix.cs.main

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import app.config.RemoteConfig
import app.prefs.AppPrefs
import app.sela.status.LaunchPattern
import com.lanretix.auuqcommon.setting.res
import java.io.File
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.views.dialog.ModalDialogFragment
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.views.general.GeneralFragment
import com.lanretix.cs.views.home.StartCdxFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Deep-link entries and the new-UI host: a scheme names a screen, the host opens it. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Before
    fun systemWebView() {
        // the device has the system WebView that TerminalActivity checks for
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.webview"; enabled = true }
        })
    }

    /** Opens [uri] the way the system does and answers the scheme TerminalActivity hands to the Cordova screen. */
    private fun open(uri: String): String? {
        // setup() brings the activity to resumed; by then it has made its choice, finished, and
        // queued the next activity.
        val activity = Robolectric.buildActivity(TerminalActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get()
        assertTrue(activity.isFinishing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MyauCordovaActivity::class.java.name, next.component!!.className)
        return next.getStringExtra("launch_no_process_scheme_url")
    }

    @Test
    fun deepLinkSavesTheSchemeAndOpensTheCordovaScreen() {
        assertEquals("myauaplcall://?p=MAV013015", open("myauaplcall://?p=MAV013015"))
        assertEquals("myauaplcall://?p=MAV013015", AppPrefs.getIntentScheme())
        // an id of the old app with no conversion entry opens the new UI's default screen
        assertEquals("MAV100001", AppPrefs.getNewUiAppScheme())
    }

    @Test
    fun entrySchemesMapToScreens() {
        // An entry in from:to form; with it, MAV013015 is saved as MAV101001 instead of the
        // MAV100001 default.
        RemoteConfig.load(JSONObject("""{"SCREEN_ID_CONVERT_LIST_FROM_APP2_TO_APP3":"MAV013015:MAV101001"}"""))
        open("myauaplcall://?p=MAV013015")
        assertEquals("MAV101001", AppPrefs.getNewUiAppScheme())
        // a native screen keeps its id
        open("myauaplcall://?p=MAV005001")
        assertEquals("MAV005001", AppPrefs.getNewUiAppScheme())
        // Schemes other than myauaplcall are rewritten to a myauaplcall link, and a myauaplcall
        // link without p falls back to p=MAV004001.
        assertEquals("myauaplcall://?p=MAV013015", open("csaplcallcontactfaq://"))
        assertEquals("myauaplcall://?p=MAV004001", open("csaplcallhome://"))
        assertEquals("myauaplcall://?p=MAV004001", open("myauaplcall://?x=1"))
        // a URL opens in the in-app browser: no screen id
        open("myauaplcall://?url=https://localhost/a")
        assertEquals("https://localhost/a", AppPrefs.getNewUiAppScheme())
    }

    @Test
    fun widgetAndPushExtrasAreKept() {
        // The extras ride on an ordinary deep link.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("myauaplcall://?p=MAV004001"))
            .putExtra("EXTRA_WIDGET_TRAFFIC_TEL_NO", "090-1234-5678").putExtra("EXTRA_SHOULD_SET_MONITORING_ATTRIBUTE", true)
        Robolectric.buildActivity(TerminalActivity::class.java, intent).setup()
        // Hyphens are stripped before the number is stored: 090-1234-5678 becomes 09012345678.
        assertEquals("09012345678", AppPrefs.getString("selectedTelNo"))
        // The monitoring-attribute extra sets the launch attribute to the push pattern's label.
        assertEquals(LaunchPattern.push.label, AppPrefs.getLaunchAttribute())
    }

    @Test
    fun permissionUsageOpensThePeriodPageForLocationElseHome() {
        File(res().localWebPath(), "setting").apply { mkdirs() }.resolve("a_master.json")
            .writeText("""{"urlData":{"URL_PERMISSION_USAGE_FOR_PERIOD":"https://localhost/perm"}}""")
        // Fires the system's VIEW_PERMISSION_USAGE intent for one permission group and returns the
        // scheme the activity passes on.
        fun usage(group: String): String? {
            val intent = Intent(Intent.ACTION_VIEW_PERMISSION_USAGE).putExtra(Intent.EXTRA_PERMISSION_GROUP_NAME, group)
            val activity = Robolectric.buildActivity(PermissionUsageTerminalActivity::class.java, intent).setup().get()
            return shadowOf(activity).nextStartedActivity.getStringExtra("launch_no_process_scheme_url")
        }
        // The location group gets the configured period page wrapped as a url= link, and the bare
        // URL is what the new UI saves.
        assertEquals("myauaplcall://?url=https://localhost/perm", usage("android.permission-group.LOCATION"))
        assertEquals("https://localhost/perm", AppPrefs.getNewUiAppScheme())
        // Any other group falls back to the home link.
        assertEquals("myauaplcall://?p=MAV004001", usage("android.permission-group.CAMERA"))
    }

    private fun host() = Robolectric.buildActivity(NewUIMyauActivity::class.java).setup().get()

    /**
     * idle() lets the posted fragment transaction run, so screen() sees the new fragment.
     */
    private fun NewUIMyauActivity.show(scheme: String) = startFragmentByScheme(scheme).also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The fragment currently in the navigation container, or null.
     */
    private fun NewUIMyauActivity.screen() = supportFragmentManager.findFragmentById(R.id.navigation_wrapper)

    @Test
    fun hostOpensTheScreenTheSchemeNames() {
        val host = host()
        // Query parameters other than p become fragment arguments, as a=1 shows.
        host.show("myauaplcall://?p=MAV013015&a=1")
        val f = host.screen()
        assertTrue(f is GeneralFragment && f.view != null)
        assertEquals("1", f!!.arguments!!.getString("a"))
        host.show("myauaplcall://?p=MAV004001")
        assertTrue(host.screen() is StartCdxFragment)
        // A screen opened this way gets transType root.
        assertEquals("root", host.screen()!!.arguments!!.getString("transType"))
    }

    @Test
    fun unknownScreenFallsBackToTheGeneralScreenAndModalOpensInADialog() {
        val host = host()
        host.show("myauaplcall://?p=MAV999999")
        assertTrue(host.screen() is GeneralFragment)
        // The fallback GeneralFragment gets no arguments at all.
        assertEquals(null, host.screen()!!.arguments)
        // With modal=true, the screen goes into a ModalDialogFragment instead of the container;
        // its child manager holds exactly one fragment, which keeps modal as an argument.
        host.show("myauaplcall://?p=MAV999999&modal=true")
        val modal = host.supportFragmentManager.findFragmentByTag("ModalDialogFragment") as ModalDialogFragment
        val inner = modal.childFragmentManager.fragments.single()
        assertTrue(inner is GeneralFragment)
        assertEquals("true", inner.arguments!!.getString("modal"))
    }
}
