package com.lanretix.auuqcommon.devfunction

import android.app.AlertDialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.const_.AppConst.BuildConfigType
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.devfunction.displayData.DisplayDataDetailFragment
import com.lanretix.auuqcommon.devfunction.displayData.DisplayDataFragment
import com.lanretix.auuqcommon.setting.SettingManager
import com.lanretix.auuqcommon.setting.protocol.AppProjectSetting
import com.lanretix.auuqcommon.setting.protocol.EnvSetting
import android.content.ClipboardManager
import android.content.Context
import app.responselog.ResponseLogFragment
import app.responselog.ResponseLogListFragment
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.StateKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.lang.reflect.Proxy

/**
 * The developer menu: DevActivity opens the menu only where the build type lets it, the menu lists
 * the app's entries and hands a tap to the app, and the shared items (URL setting, IF cache reset,
 * display data, response log) act on the stored values.
 */
@RunWith(RobolectricTestRunner::class)
class DevMenuTest {

    private val tapped = ArrayList<DevFunctionConst>()

    /** Stands in for the app's DevFunctionProtocol (com.lanretix.cs.devfunction.DevFunction is not in the build yet). */
    private val devFunction = proxy(DevFunctionProtocol::class.java) { name, args ->
        when (name) {
            "getDevFuncConstList" -> listOf(DevFunctionConst.URL_SETTING, DevFunctionConst.RESET_IF_CACHE, DevFunctionConst.DISPLAY_DATA)
            "didTapped" -> tapped.add(args!![1] as DevFunctionConst)
            "getSelectUrlList" -> hashMapOf("URL_VERSION_CHECK" to "/myauversion.json", "URL_GET_ZIP_RESOURCE" to "/app2_a_screeninfo.zip")
            "getResourceUrlBase" -> "https://files.example/resources/"
            "getDisplayDataCategory" -> arrayListOf(DisplayDataCategoryConst.CDX, DisplayDataCategoryConst.PUSH)
            "addDisplayData" -> args!![1]
            else -> null
        }
    }

    @After
    fun unregister() {
        SettingManager.envSetting = null
        SettingManager.appProjectSetting = null
    }

    private fun openMenu(buildType: BuildConfigType, flavor: String = "shoyoGoogle"): DevActivity {
        app.config.AppConfig.setApplicationContext(RuntimeEnvironment.getApplication())
        SettingManager.register(
            env = proxy(EnvSetting::class.java) { name, _ ->
                when (name) { "buildConfig" -> buildType; "flavor" -> flavor; "getDevFunction" -> devFunction; "getGoogleAnalyticsAppKey" -> ""; else -> null }
            },
            app = proxy(AppProjectSetting::class.java) { name, _ ->
                if (name == "applicationContext") RuntimeEnvironment.getApplication() else null
            },
        )
        val activity = Robolectric.buildActivity(DevActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun menu(activity: DevActivity): DevDialogFragment? =
        activity.supportFragmentManager.findFragmentByTag("DevDialogFragment") as DevDialogFragment?

    @Test
    fun menuOpensListsItsItemsAndHandsATapToTheApp() {
        val activity = openMenu(BuildConfigType.DEBUG)
        val items = menu(activity)!!.requireView().findViewById<ViewGroup>(R.id.debug_contents)!!
        assertEquals(3, items.childCount)
        assertEquals("url一覧確認", items.getChildAt(0).findViewById<TextView>(com.lanretix.cs.app001.R.id.debug_page_text)!!.text)

        items.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(DevFunctionConst.RESET_IF_CACHE), tapped)
        assertNull(menu(activity))
    }

    @Test
    fun menuOpensOnlyWhereTheBuildTypeLetsIt() {
        val release = openMenu(BuildConfigType.RELEASE)
        assertTrue(release.isFinishing)
        assertNull(menu(release))

        assertNotNull(menu(openMenu(BuildConfigType.RELEASE, flavor = "devtoolViewOnlyGoogle")))
        assertNotNull(menu(openMenu(BuildConfigType.ADHOC)))
    }

    @Test
    fun itemsStoreTheirSettingsAndClearCaches() {
        val activity = openMenu(BuildConfigType.DEBUG)
        DevFunctionUtil.doUrlSetting(activity, devFunction)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // entries are sorted by key: URL_GET_ZIP_RESOURCE, URL_VERSION_CHECK
        shadowOf(dialog).clickOnItem(1)
        assertEquals("https://files.example/resources/myauversion.json", DevDataProvider.getUrlSelected("URL_VERSION_CHECK"))
        assertEquals("", DevDataProvider.getUrlSelected("URL_GET_ZIP_RESOURCE"))

        DevFunctionUtil.doVirtualAuId(activity, devFunction)
        val vauid = ShadowAlertDialog.getLatestDialog() as AlertDialog
        shadowOf(vauid).view.let { it as android.widget.EditText }.setText(" vau123 ")
        vauid.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("vau123", DevFunctions.getVauid())

        IFDataProvider.saveIFData("IF_TEST", "{\"a\":1}")
        DevFunctionUtil.doResetIfCache(activity)
        assertEquals("", IFDataProvider.getIFData("IF_TEST"))
    }

    @Test
    fun displayDataShowsTheStoredValue() {
        val activity = openMenu(BuildConfigType.DEBUG)
        DevDataProvider.pushReceivedPayload = "{\"title\":\"test push\"}"
        DevFunctionUtil.doDisplayData(activity, devFunction)
        shadowOf(Looper.getMainLooper()).idle()

        val categories = activity.supportFragmentManager.findFragmentByTag(DisplayDataFragment::class.java.name)!!
            .requireView().findViewById<ListView>(R.id.listView)!!
        shadowOf(categories).performItemClick(1)
        shadowOf(Looper.getMainLooper()).idle()

        val detail = activity.supportFragmentManager.findFragmentByTag(DisplayDataDetailFragment::class.java.name)!!
        assertEquals("PUSH", detail.getHeaderTitleOf())
        val rows = detail.requireView().findViewById<ListView>(R.id.listView)!!.adapter
        val row = rows.getItem(0) as Map<*, *>
        assertEquals("Push受信時のペイロード", row["key"])
        assertEquals("{\"title\":\"test push\"}", row["value"])
    }

    @Test
    fun responseLogListsStoredResponsesAndCopiesOne() {
        val activity = openMenu(BuildConfigType.DEBUG)
        DevDataProvider.saveIfResponse(object : BaseAction(ActionType.IFAction, ActionName.CHAT_SETTING, "", null) {
            override fun getStore() = throw UnsupportedOperationException()
        }.apply { setState(StateKey.DATA, "{\"chat\":\"on\"}") })
        DevFunctionUtil.doCheckResponseData(activity, devFunction, "各IFのレスポンス情報")
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.supportFragmentManager.findFragmentByTag(ResponseLogListFragment::class.java.name)!!
            .requireView().findViewById<ListView>(R.id.listView)!!
        assertEquals(1, list.adapter.count)
        assertEquals("CHAT_SETTING", (list.adapter.getItem(0) as Map<*, *>)["key"])
        shadowOf(list).performItemClick(0)
        shadowOf(Looper.getMainLooper()).idle()

        val rows = activity.supportFragmentManager.findFragmentByTag(ResponseLogFragment::class.java.name)!!
            .requireView().findViewById<ListView>(R.id.listView)!!
        shadowOf(rows).performItemClick(0)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("{\"chat\":\"on\"}", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    private fun androidx.fragment.app.Fragment.getHeaderTitleOf() = (this as BaseDevFragment).getHeaderTitle()

    /** An interface whose methods answer by name (false / 0 for primitive results left unanswered). */
    private fun <T> proxy(type: Class<T>, answer: (String, Array<out Any?>?) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            answer(method.name, args) ?: when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                else -> null
            }
        })
}
