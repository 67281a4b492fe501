/*
 * Drives the developer menu through DevActivity under Robolectric. It swaps
 * SettingManager.envSetting for a delegate that changes only the build type and flavor. openMenu
 * builds the activity and drains the main looper, and items finds the DevDialogFragment's entry
 * container. tap reopens the dialog if an earlier tap dismissed it, then clicks the child at the
 * entry's index in DevFunction.getDevFuncConstList, so the list order and the view order must
 * match. dialog picks the most recently shown AlertDialog that satisfies a predicate. Each test
 * then checks a side effect in prefs, data providers, system services or fragments.
 */
package com.lanretix.auuqcommon.devfunction

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.ListView
import android.widget.TextView
import app.prefs.AppPrefs
import app.responselog.ResponseLogFragment
import app.responselog.ResponseLogListFragment
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.const_.AppConst.BuildConfigType
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.devfunction.displayData.DisplayDataDetailFragment
import com.lanretix.auuqcommon.devfunction.displayData.DisplayDataFragment
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.setting.SettingManager
import com.lanretix.auuqcommon.setting.protocol.EnvSetting
import com.lanretix.cs.devfunction.DevFunction
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * DevActivity opens the app's developer menu (com.lanretix.cs.devfunction.DevFunction, as MyAuApplication
 * registers it through MyauSetting) only where the build type lets it; a tapped entry acts through the app's code.
 */
@RunWith(RobolectricTestRunner::class)
class DevMenuTest {

    /** The setting MyAuApplication registered (a release build: BuildConfig.BUILD_TYPE). */
    private val registered = SettingManager.envSetting!!

    @After
    fun restore() {
        // envSetting is process-wide; without this reset a DEBUG override from one test would leak
        // into the tests that run after it.
        SettingManager.envSetting = registered
    }

    /** The registered setting with another build type / flavor; everything else (getDevFunction) as registered. */
    private fun openMenu(type: BuildConfigType? = BuildConfigType.DEBUG, flavor: String? = null): DevActivity {
        // With type null the registered setting stays in place, which is the release configuration
        // under which the menu does not open.
        if (type != null) SettingManager.envSetting = object : EnvSetting by registered {
            override fun buildConfig() = type
            override fun flavor() = flavor ?: registered.flavor()
        }
        // Idling after setup runs the work the activity queued on the main looper, so items() can
        // find the dialog fragment.
        return Robolectric.buildActivity(DevActivity::class.java).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns null when no dialog fragment with that tag exists, which is how the tests see that a
     * tap closed the menu or that it never opened.
     */
    private fun items(activity: DevActivity): ViewGroup? =
        (activity.supportFragmentManager.findFragmentByTag("DevDialogFragment") as DevDialogFragment?)
            ?.requireView()?.findViewById(R.id.debug_contents)

    /** Opens the menu again if a tap closed it and taps the entry. */
    private fun tap(activity: DevActivity, item: DevFunctionConst) {
        if (items(activity) == null) DevDialogFragment.showFragment(activity).also { idle() }
        // Needs one child view per entry, in getDevFuncConstList order. For an entry not in the
        // list, indexOf gives -1, getChildAt returns null and the click throws.
        items(activity)!!.getChildAt(DevFunction.getDevFuncConstList().indexOf(item)).performClick()
        idle()
    }

    /** The last dialog shown that matches (launch work of other tests may show its own dialogs meanwhile). */
    private fun dialog(match: (ShadowAlertDialog) -> Boolean) =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { match(shadowOf(it)) }

    @Test
    fun menuListsTheAppsEntriesAndATappedEntryActs() {
        val activity = openMenu()
        val items = items(activity)!!
        // A DEBUG build lists all 40 entries.
        assertEquals(40, items.childCount)
        assertEquals("url一覧確認", items.getChildAt(0).findViewById<TextView>(com.lanretix.cs.app001.R.id.debug_page_text)!!.text)

        tap(activity, DevFunctionConst.URL_SETTING)
        // A URL_SETTING tap dismisses the menu; the URL choice appears in a separate list dialog.
        assertNull(items(activity))
        // entries sorted by key: URL_GET_ZIP_RESOURCE, ..._DX, ..._DX_CHUNK_0, ..._DX_CHUNK_1, URL_VERSION_CHECK
        shadowOf(dialog { it.items != null }).clickOnItem(4)
        // Choosing index 4 stores that entry's URL as the selection for URL_VERSION_CHECK in
        // DevDataProvider.
        assertEquals("https://files.example/file/csapl/myauapp3/resources/myauversion.json", DevDataProvider.getUrlSelected("URL_VERSION_CHECK"))

        IFDataProvider.saveIFData("IF_TEST", "{\"a\":1}")
        tap(activity, DevFunctionConst.RESET_IF_CACHE)
        // After RESET_IF_CACHE a cleared key reads back as an empty string, not null.
        assertEquals("", IFDataProvider.getIFData("IF_TEST"))
    }

    @Test
    fun menuOpensOnlyWhereTheBuildTypeLetsIt() {
        val release = openMenu(type = null)
        // Under the release setting the activity finishes itself without adding the menu fragment.
        assertTrue(release.isFinishing)
        assertNull(items(release))

        // RELEASE with this flavor opens a reduced menu of 9 entries, while ADHOC gets the full
        // 40.
        assertEquals(9, items(openMenu(BuildConfigType.RELEASE, flavor = "devtoolViewOnlyGoogle"))!!.childCount)
        assertEquals(40, items(openMenu(BuildConfigType.ADHOC))!!.childCount)
    }

    @Test
    fun entriesActThroughTheAppsCode() {
        val activity = openMenu()
        tap(activity, DevFunctionConst.VIRTUAL_AU_ID)
        val vauid = dialog { it.view is android.widget.EditText }
        (shadowOf(vauid).view as android.widget.EditText).setText(" vau123 ")
        vauid.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The entered text is trimmed before it is stored: " vau123 " becomes "vau123".
        assertEquals("vau123", DevFunctions.getVauid())

        tap(activity, DevFunctionConst.PUSH_TEST)
        val notifications = activity.getSystemService(NotificationManager::class.java)
        // the local push and the OPO dummies (their ids come from the clock: dummies posted in the same ms replace one another)
        val texts = shadowOf(notifications).allNotifications.joinToString { "${it.extras.get("android.title")}" }
        // The joined titles are the failure message, so a missing notification shows what was
        // posted instead.
        assertTrue(texts, "ローカルPUSHのテスト" in texts && "OPOテスト" in texts)

        // the virtual auto update resets the start time that the auto-update job reads (as a Long)
        AppPrefs.accessor.setAutoUpdateStartTime(1L)
        tap(activity, DevFunctionConst.INVOKE_AUTO_UPDATE)
        assertEquals(0L, AppPrefs.accessor.getAutoUpdateStartTime())

        tap(activity, DevFunctionConst.RUNNING_JOBS)
        // The dialog is found by its title, which is the entry's rawValue, and its message must
        // mention AUTO_UPDATE.
        assertTrue(shadowOf(dialog { it.title == DevFunctionConst.RUNNING_JOBS.rawValue }).message.contains("AUTO_UPDATE"))

        CookieManager.getInstance().setCookie("https://localhost/", "SID=1")
        tap(activity, DevFunctionConst.CLEAR_COOKIE)
        // The cookie set just before the tap reads back as null once CLEAR_COOKIE has run.
        assertNull(CookieManager.getInstance().getCookie("https://localhost/"))

        tap(activity, DevFunctionConst.DELETE_LOLA_DATA)
        // LOLaCore loads the LOLa native libraries, which are not in this build: it cannot initialise, so nothing is deleted
        assertEquals("LOLa情報を削除できませんでした。", ShadowToast.getTextOfLatestToast())

        tap(activity, DevFunctionConst.SHOW_WEBVIEW_UPDATE)
        assertEquals(NewUIMyauActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Besides starting NewUIMyauActivity, the entry stores this intent scheme in
        // CommonDataProvider and finishes the dev activity.
        assertEquals("myauaplcall://?p=MAV004005_5", CommonDataProvider.getIntentScheme())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun displayDataShowsTheStoredValue() {
        val activity = openMenu()
        // The payload is set before the tap so that it is already stored when the detail screen
        // builds its rows.
        DevDataProvider.pushReceivedPayload = "{\"title\":\"test push\"}"
        tap(activity, DevFunctionConst.DISPLAY_DATA)

        val categories = activity.supportFragmentManager.findFragmentByTag(DisplayDataFragment::class.java.name)!!
            .requireView().findViewById<ListView>(R.id.listView)!!
        // the app's categories: CDX, KLOP2, OPO, LIVE_ENGAGE, PUSH, ...
        shadowOf(categories).performItemClick(4)
        idle()

        val detail = activity.supportFragmentManager.findFragmentByTag(DisplayDataDetailFragment::class.java.name)!!
        // Category index 4 is PUSH. Its detail screen lists the stored payload as the value of its
        // first row.
        assertEquals("PUSH", (detail as BaseDevFragment).getHeaderTitle())
        val row = detail.requireView().findViewById<ListView>(R.id.listView)!!.adapter.getItem(0) as Map<*, *>
        assertEquals("Push受信時のペイロード", row["key"])
        assertEquals("{\"title\":\"test push\"}", row["value"])
    }

    @Test
    fun responseLogListsStoredResponsesAndCopiesOne() {
        val activity = openMenu()
        // Only the action's name and DATA state are needed. getStore throws, so the test fails if
        // saving the response ever reaches for a store.
        DevDataProvider.saveIfResponse(object : BaseAction(ActionType.IFAction, ActionName.CHAT_SETTING, "", null) {
            override fun getStore() = throw UnsupportedOperationException()
        }.apply { setState(StateKey.DATA, "{\"chat\":\"on\"}") })
        tap(activity, DevFunctionConst.CHECK_RESPONSE_DATA)

        val list = activity.supportFragmentManager.findFragmentByTag(ResponseLogListFragment::class.java.name)!!
            .requireView().findViewById<ListView>(R.id.listView)!!
        // The log list is keyed by action name, here CHAT_SETTING.
        assertEquals("CHAT_SETTING", (list.adapter.getItem(0) as Map<*, *>)["key"])
        shadowOf(list).performItemClick(0)
        idle()

        val rows = activity.supportFragmentManager.findFragmentByTag(ResponseLogFragment::class.java.name)!!
            .requireView().findViewById<ListView>(R.id.listView)!!
        // Clicking a row in the log detail copies that row's value to the clipboard as plain text.
        shadowOf(rows).performItemClick(0)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("{\"chat\":\"on\"}", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
