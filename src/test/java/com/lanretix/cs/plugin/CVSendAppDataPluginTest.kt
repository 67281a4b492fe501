/*
 * Runs the CVSendAppData plugin's modes against a MyauCordovaActivity whose settings all come from
 * the test. SettingManager gets proxy-built EnvSetting, ResourceSetting and LibsSetting objects
 * plus a small AppProjectSetting. Analytics wrappers come from a factory of the same proxies, and
 * a temporary www folder holds the URL master and release notes that ResourceManager.loadResource
 * reads. double() builds these proxies, logs each call into calls as name(args), and returns the
 * given answer or false or null. Order in setUp matters: settings, factory and files come first,
 * then loadResource, then the screen, and calls is cleared last so only the test's own calls
 * remain.
 */
package com.lanretix.cs.plugin

import android.Manifest
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.Preference
import com.lanretix.auuqcommon.dao.VersionDataProvider
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import android.provider.Settings
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import app.config.AppConfig
import app.prefs.AppPrefs
import app.sela.status.PluginMode
import com.lanretix.android.klop2.KLoP2Manager
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.RConst
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.devfunction.DevActivity
import com.lanretix.auuqcommon.manager.AccessTotalFactory
import com.lanretix.auuqcommon.manager.FactoryManager
import com.lanretix.auuqcommon.manager.LOLaLoginFactory
import com.lanretix.auuqcommon.manager.protocol.LOLaFrameworkWrapper
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.SettingManager
import com.lanretix.auuqcommon.setting.protocol.AppProjectSetting
import com.lanretix.auuqcommon.setting.protocol.EnvSetting
import com.lanretix.auuqcommon.setting.protocol.LibsSetting
import com.lanretix.auuqcommon.setting.protocol.ResourceSetting
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.LoadingImageUtil
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.CordovaScreens
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowTelephonyManager
import java.io.File
import java.lang.reflect.Proxy

/** The Cordova plugin answers each mode on the callback, as Cordova calls it through the activity's plugin manager. */
@RunWith(RobolectricTestRunner::class)
// a sandbox of its own (own class loader), so that it has its own analytics wrappers: AccessTotalUtil takes them from the factory once per class loader
@Config(instrumentedPackages = ["com.lanretix.cs.plugin"])
class CVSendAppDataPluginTest {

    /**
     * A fresh directory for each test, deleted afterwards; it serves as the local web path.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var activity: MyauCordovaActivity
    private lateinit var sendAppData: SendAppDataCalls

    companion object {
        /** Calls reaching the app's analytics / performance wrappers (AccessTotalUtil keeps its wrappers for the process). */
        val calls = ArrayList<String>()

        /**
         * Reified T lets the proxy implement the interface directly. A null answer becomes false
         * for a primitive boolean return, because a proxy returning null there throws
         * NullPointerException, and stays null otherwise.
         */
        inline fun <reified T> double(crossinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                val arguments = args ?: arrayOf()
                // Array arguments are logged as lists, e.g. stopTrace([APP_LAUNCH]); a null args
                // array is logged as ().
                calls += method.name + arguments.joinToString(",", "(", ")") { if (it is Array<*>) it.toList().toString() else "$it" }
                answer(method.name, arguments) ?: if (method.returnType == Boolean::class.javaPrimitiveType) false else null
            } as T
    }

    @After
    fun endScreens() = CordovaScreens.endAll()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        val web = folder.newFolder("www")
        // The EnvSetting proxy answers each method with its own name except for the cases listed;
        // debugFlg and notConnectProdFace give null, which double turns into false for boolean
        // returns. Only localWebPath on ResourceSetting points at the temporary folder.
        SettingManager.register(
            env = double<EnvSetting> { name, _ ->
                when (name) {
                    "buildConfig" -> AppConst.BuildConfigType.RELEASE
                    "astServerType" -> AppConst.AstServerType.K1
                    "getGoogleAnalyticsAppKey" -> "UA-1"
                    "debugFlg", "notConnectProdFace" -> null
                    else -> name
                }
            },
            res = double<ResourceSetting> { name, _ -> if (name == "localWebPath") web.path else name },
            libs = double<LibsSetting>(),
            app = object : AppProjectSetting {
                override fun applicationContext(): Context = app
                override fun isNewUIMyauActivity(activity: Context) = false
                // Every key answers resource id 0.
                override fun string(key: RConst) = 0
                override fun getSupportFragmentManager(activity: FragmentActivity) = null
            },
        )
        AppConfig.setApplicationContext(app)
        // Set before the plugin first reaches AccessTotalUtil, which keeps the wrappers it is
        // given.
        FactoryManager.setAccessTotalFactory(object : AccessTotalFactory {
            override fun createAccessTotal() = double<com.lanretix.auuqcommon.manager.protocol.AccessTotal>()
            override fun createGoogleAnalyticsWrapper() = double<com.lanretix.auuqcommon.manager.protocol.GoogleAnalyticsFrameworkWrapper>()
            override fun createFirebaseWrapper() = double<com.lanretix.auuqcommon.manager.protocol.FirebaseFrameworkWrapper>()
            override fun createReproWrapper() = double<com.lanretix.auuqcommon.manager.protocol.ReproFrameworkWrapper>()
        })
        File(web, "setting").mkdirs()
        // Three URLs, of which SEND_MASTER_DATA answers only URL_HOME.
        File(web, "setting/masterJsonName.json").writeText(
            """{"urlData":{"URL_HOME":"https://h/","URL_IMAGE_TOP":"https://i/","URL_IF_API_X":"https://x/"},"generalData":{"G1":"v"}}"""
        )
        File(web, "setting/releaseNoteJsonName.json").writeText("""{"n1":{"version":"9.5.0","contents":"c","explanationText":"e"}}""")
        // Reads the files just written, before the screen is built.
        ResourceManager.loadResource(true)
        activity = CordovaScreens.build().create().start().postCreate(null).get()
        sendAppData = SendAppDataCalls(activity)
        // Drops calls made while building the screen.
        calls.clear()
    }

    @Test
    fun masterDataAnswersTheRequestedSectionsWithoutImageAndApiUrls() {
        val data = JSONObject(sendAppData.ok("""{"mode":"SEND_MASTER_DATA","masterData":["urlData","generalData","releaseNoteData"]}"""))
        val urls = data.getJSONArray("urlData")
        // URL_IMAGE_TOP and URL_IF_API_X are left out, so one entry remains.
        assertEquals(1, urls.length())
        assertEquals("URL_HOME", urls.getJSONObject(0).getString("key"))
        assertEquals("v", data.getJSONArray("generalData").getJSONObject(0).getString("value"))
        assertEquals("9.5.0", data.getJSONArray("releaseNoteData").getJSONObject(0).getString("version"))
        // Only the requested sections appear.
        assertFalse(data.has("modelData"))

        val env = JSONObject(sendAppData.ok("""{"mode":"SEND_BUILD_ENV"}"""))
        // Enum settings come back as strings: RELEASE as release and K1 as 1.
        assertEquals("release", env.getString("buildConfig"))
        assertEquals("1", env.getString("astServerType"))
    }

    @Test
    fun savedAppDataIsReadBackAndProgressReachesTheLoadingView() {
        // Loading is marked FINISHED, and the progress value of 60 in the same request is still
        // applied to cordova_progress.
        AppPrefs.setLoadingState(AppConst.LoadingState.FINISHED.rawValue)
        sendAppData.ok("""{"mode":"SAVE_APP_DATA","appData":[{"key":"fileVer","value":"12"},{"key":"telNumSort","value":["b","a"]}],"progress":60}""")
        assertEquals(60, activity.findViewById<ProgressBar>(R.id.cordova_progress)!!.progress)

        val data = org.json.JSONArray(sendAppData.ok("""{"mode":"GET_APP_DATA","appData":["fileVer","telNumSort","appVer"]}"""))
        val values = (0 until data.length()).associate { data.getJSONObject(it).getString("key") to data.getJSONObject(it).getString("value") }
        // Values come back as strings: the saved array as its JSON text, and the never-saved
        // appVer as empty.
        assertEquals(mapOf("fileVer" to "12", "telNumSort" to """["b","a"]""", "appVer" to ""), values)

        // The optional version is taken from the saved version map under csapldefault and stored
        // as pref_optional_version.
        VersionDataProvider.saveMyauVersion(hashMapOf("optional_app_version" to hashMapOf("csapldefault" to "9.6.0")))
        sendAppData.ok("""{"mode":"SAVE_OPTIONAL_VERSION"}""")
        assertEquals("9.6.0", Preference.find("pref_optional_version", ""))
    }

    @Test
    fun ifCacheIsReadUnderTheNewApiNameAndCleared() {
        // Saved under OIFWBWII0826 but read under OIFWBWOI0248: the two names share one cache
        // entry.
        IFDataProvider.saveIFData("OIFWBWII0826", """{"a":1}""")
        assertEquals("""{"a":1}""", sendAppData.ok("""{"mode":"GET_CACHE_IF_DATA","ifName":"OIFWBWOI0248"}"""))
        // A write under the new name is then visible under the old one.
        val saved = JSONObject(sendAppData.ok("""{"mode":"UPDATE_CACHE_IF_DATA","ifName":"OIFWBWOI0248","contentType":"json","saveData":"{\"b\":2}"}"""))
        assertEquals(saved.toString(), JSONObject(sendAppData.ok("""{"mode":"GET_CACHE_IF_DATA","ifName":"OIFWBWII0826"}""")).toString())
        sendAppData.ok("""{"mode":"CLEAR_IF_DATA"}""")
        // After CLEAR_IF_DATA, a missing entry answers an empty string.
        assertEquals("", sendAppData.ok("""{"mode":"GET_CACHE_IF_DATA","ifName":"OIFWBWII0826"}"""))
    }

    @Test
    fun screenModesOpenTheirScreens() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        sendAppData.ok("""{"mode":"OPEN_NOTIFICATION_SETTING"}""")
        // The notification settings screen is started from the activity, with this app's package
        // as the extra.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(activity.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        sendAppData.ok("""{"mode":"OPEN_DEVELOP_TOOL"}""")
        assertEquals(DevActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        sendAppData.ok("""{"mode":"OPEN_APP_STORE_REVIEW"}""")
        // The store review is started through the application, so it is read from the
        // application's shadow.
        assertEquals("market://details?id=${activity.packageName}", app.nextStartedActivity.dataString)

        sendAppData.ok("""{"mode":"OPEN_RLL_SETTING_SCREEN"}""")
        assertEquals("package:${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        // DO_ACTION with the MY_AU_TRANS event type saves the link as the intent scheme and starts
        // NewUIMyauActivity.
        sendAppData.ok("""{"mode":"DO_ACTION","eventType":"${AppConst.MyauActionType.MY_AU_TRANS.value}","action":"myauaplcall://?p=MAV004001"}""")
        assertEquals(NewUIMyauActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("myauaplcall://?p=MAV004001", CommonDataProvider.getIntentScheme())

        // Building the screen showed the loading view; DISMISS_LOADING_VIEW hides it.
        assertTrue(LoadingImageUtil.isShowingSkeletonView())
        sendAppData.ok("""{"mode":"DISMISS_LOADING_VIEW"}""")
        assertFalse(LoadingImageUtil.isShowingSkeletonView())
    }

    @Test
    fun deviceStatusModesAnswerFromTheDevice() {
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network the internet capability, which GET_NETWORK_STATUS answers as 1.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        assertEquals("1", JSONObject(sendAppData.ok("""{"mode":"GET_NETWORK_STATUS"}""")).getString("networkStatus"))
        // The answer is 0 while nothing resolves the URL, and 1 after a resolver is registered for
        // that exact intent.
        assertEquals("0", sendAppData.ok("""{"mode":"CAN_OPEN","url":"noapp://x"}"""))
        val pm = shadowOf(activity.packageManager)
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("someapp://x")), android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "some.app"; name = "Main" }
        })
        assertEquals("1", sendAppData.ok("""{"mode":"CAN_OPEN","url":"someapp://x"}"""))
        assertEquals("1", sendAppData.ok("""{"mode":"IS_PROVISIONING_TARGET"}"""))
        assertEquals("0", JSONObject(sendAppData.ok("""{"mode":"GET_ESIM_PROFILE"}""")).getString("isEsimEnabled"))
        assertEquals(0, JSONObject(sendAppData.ok("""{"mode":"GET_UNREAD_MESSAGE_COUNT"}""")).getInt("count"))

        // Granted before the display info is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setTelephonyDisplayInfo(
            ShadowTelephonyManager.createTelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA)
        )
        val network = JSONObject(sendAppData.ok("""{"mode":"IS_5G_NETWORK_AVAILABLE"}"""))
        // LTE with the NR NSA override: the mode answers the override type as a string, with
        // wifiFlg 0.
        assertEquals("${TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA}", network.getString("overrideNetworkType"))
        assertEquals("0", network.getString("wifiFlg"))
    }

    @Test
    fun checkPermissionAnswersAfterTheSystemDialog() {
        sendAppData.results.clear()
        // Not yet granted, so the call only requests the permission and answers later.
        assertTrue(sendAppData.call("""{"mode":"CHECK_PERMISSION","permission":"READ_PHONE_STATE"}"""))
        assertTrue(sendAppData.results.isEmpty())
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Delivered with the plugin's request code and 0 (PERMISSION_GRANTED), so the pending call
        // is answered 1.
        CVSendAppDataPluginLogic.getInstance()!!.onRequestPermissionsResult(
            activity, AppConst.RequestCode.PERMISSION_CORDOVA_FROM_PLUGIN.rawValue, intArrayOf(0)
        )
        assertEquals("1", sendAppData.results.single().strMessage)
        // Once granted, the mode answers at once.
        assertEquals("1", sendAppData.ok("""{"mode":"CHECK_PERMISSION","permission":"READ_PHONE_STATE"}"""))
    }

    @Test
    fun analyticsModesReachTheAppsWrappers() {
        sendAppData.ok("""{"mode":"ACCESS_TOTAL","title":"ホーム"}""")
        // Each mode is checked by the method name and arguments the recorded proxies logged.
        assertTrue(calls.any { it.startsWith("trackPage(ホーム,") })
        calls.clear()
        sendAppData.ok("""{"mode":"TRACKING_REQUEST","eventName":"tap_banner"}""")
        assertTrue(calls.any { it.startsWith("logEvent(CUSTOM,") && "tap_banner" in it })
        sendAppData.ok("""{"mode":"SET_REPRO_USER_PROFILE","userProfile":{"age":{"param":"30","dataType":"int"}}}""")
        assertTrue("setUserProfile(age,30)" in calls)
        // Unknown trace names are dropped, and app_launch maps to APP_LAUNCH.
        sendAppData.ok("""{"mode":"PERFORMANCE_MONITORING","traceNames":["app_launch","unknown"]}""")
        assertTrue("stopTrace([APP_LAUNCH])" in calls)
    }

    @Test
    fun accountModesReadAndClearTheirStores() {
        // The wrapper proxy answers token- plus its first argument, so the result shows that
        // idToken reaches it as ID_TOKEN.
        FactoryManager.lolaLoginFactory = double<LOLaLoginFactory> { name, _ ->
            if (name == "createLOLaWrapper") double<LOLaFrameworkWrapper> { _, args -> "token-${args[0]}" } else null
        }
        assertEquals("token-ID_TOKEN", JSONObject(sendAppData.ok("""{"mode":"GET_LOLA_AUTH_TOKEN","tokenType":"idToken"}""")).getString("token"))

        // The agreement is set so its deletion shows in the stored preference; the default of true
        // in getBoolean means a missing key would fail the check.
        KLoP2Manager.init(RuntimeEnvironment.getApplication(), false, null)
        KLoP2Manager.setUserAgreement(true)
        sendAppData.ok("""{"mode":"DELETE_KLOP_PERMISSION"}""")
        assertFalse(KLoP2Manager.prefs(activity).getBoolean(KLoP2Manager.KEY_USER_AGREEMENT, true))

        // A write with data, then a read of the same document.
        sendAppData.ok("""{"mode":"FIRESTORE","collection":"notice","document":"d1","data":{"read":true}}""")
        assertTrue(JSONObject(sendAppData.ok("""{"mode":"FIRESTORE","collection":"notice","document":"d1"}""")).getBoolean("read"))
    }

    /** false makes Cordova's plugin manager answer INVALID_ACTION; a handler's JSONException becomes its JSON_EXCEPTION answer. */
    @Test
    fun unknownModeOrMalformedRequestGetsCordovasErrorAnswer() {
        // false is returned for an unknown mode or a request that is not an object, and no result
        // is sent.
        assertFalse(sendAppData.call("""{"mode":"NO_SUCH_MODE"}"""))
        assertFalse(sendAppData.call(""""SEND_MASTER_DATA""""))
        assertTrue(sendAppData.results.isEmpty())
        // A missing masterData array or a non-array appData throws JSONException out of call
        // without sending a result.
        for (request in listOf("""{"mode":"SEND_MASTER_DATA"}""", """{"mode":"GET_APP_DATA","appData":"fileVer"}""")) {
            try {
                sendAppData.call(request)
                throw AssertionError("no JSONException for $request")
            } catch (e: JSONException) {
                assertTrue(sendAppData.results.isEmpty())
            }
        }
    }
}
