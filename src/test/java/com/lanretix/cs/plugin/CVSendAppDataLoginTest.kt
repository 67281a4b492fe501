package com.lanretix.cs.plugin

import android.Manifest
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.widget.TextView
import app.config.RemoteConfig
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.manager.FactoryManager
import com.lanretix.auuqcommon.manager.LOLaLoginFactory
import com.lanretix.auuqcommon.manager.protocol.LOLaFrameworkWrapper
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.views.dialog.AlertDialogFragment
import com.lanretix.cs.common.logic.widget.MyauAppWidget4x1Provider
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.CordovaScreens
import com.lanretix.cs.plugin.handler.MyauCVCallLoginActionHandler
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.apache.cordova.PluginResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The account modes: CALL_LOGIN_ACTION, LOGOUT, UPDATE_WIDGET_VIEW and the inbox, with the settings MyAuApplication registered. */
@RunWith(RobolectricTestRunner::class)
// a sandbox of its own (own AsyncTask executor): the LOLa login's 30 s timeout guard holds an AsyncTask thread, which would stall other tests' launch tasks
@Config(instrumentedPackages = ["com.lanretix.cs.plugin.handler"])
class CVSendAppDataLoginTest {

    private lateinit var activity: MyauCordovaActivity
    private lateinit var sendAppData: SendAppDataCalls

    @After
    fun endScreens() = CordovaScreens.endAll()

    @Before
    fun setUp() {
        activity = CordovaScreens.build().create().start().postCreate(null).get()
        sendAppData = SendAppDataCalls(activity)
        MyauCVCallLoginActionHandler.instance = null // process-wide: it would answer through an earlier test's screen
    }

    private fun loginState(answer: String) = JSONObject(answer).getJSONObject("data").getString("loginProcessState")

    /** Signed in: the login re-reads the customer info; its answer or error is the LOGIN / ERROR answer (ERROR also signs out). */
    @Test
    fun loginActionAnswersFromTheCustomerInfoCall() {
        val server = MockWebServer()
        RemoteConfig.load(JSONObject().put("URL_OIFWBWII0826", server.url("/if/0826").toString())
            .put("URL_AUID_COCOA_LOGIN_URLS", server.url("/login").toString()))
        CommonDataProvider.saveAuIdLogin(true)
        server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody("""{"useStaGetDemdResEntity":{}}"""))
        assertEquals("LOGIN", loginState(waitFor("""{"mode":"CALL_LOGIN_ACTION","actionName":"AST_LOGIN"}""")))
        assertEquals("/if/0826", server.takeRequest().path!!.substringBefore('?'))

        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals("ERROR", loginState(waitFor("""{"mode":"CALL_LOGIN_ACTION","actionName":"AST_LOGIN"}""")))
        assertFalse(CommonDataProvider.isAuIdLogin())
        server.shutdown()
    }

    /** The answer a call gets later, from another thread's result (bounded wait). */
    private fun waitFor(request: String): String {
        sendAppData.results.clear()
        assertTrue(sendAppData.call(request))
        for (i in 0 until 250) {
            if (sendAppData.results.isNotEmpty()) break
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        return sendAppData.results.single().strMessage ?: sendAppData.results.single().message
    }

    /** Signed out: the LOLa stand-in asks for the phone permissions first; a refusal answers ERROR. Other action names. */
    @Test
    fun loginActionBranches() {
        sendAppData.results.clear()
        assertTrue(sendAppData.call("""{"mode":"CALL_LOGIN_ACTION","actionName":"AST_LOGIN"}"""))
        assertEquals(AppConst.RequestCode.LOGIN_PERMISSION.rawValue, shadowOf(activity).lastRequestedPermission.requestCode)
        assertTrue(sendAppData.results.isEmpty())
        CVSendAppDataPluginLogic.getInstance()!!.onRequestPermissionsResult(activity, AppConst.RequestCode.LOGIN_PERMISSION.rawValue, intArrayOf(-1))
        assertEquals("ERROR", loginState(sendAppData.results.single().message))

        sendAppData.ok("""{"mode":"CALL_LOGIN_ACTION","actionName":"AST_KLOP"}""")
        assertEquals(app.sela.status.AgreementState.AGREED, AppPrefs.klopAgreeFlag)
        assertEquals("OPO許諾、リトライ処理実施", sendAppData.ok("""{"mode":"CALL_LOGIN_ACTION","actionName":"OPO_PERMISSION"}"""))
        sendAppData.results.clear()
        sendAppData.call("""{"mode":"CALL_LOGIN_ACTION","actionName":"NO_SUCH_ACTION"}""")
        assertEquals(PluginResult.Status.ERROR.ordinal, sendAppData.results.single().status)
    }

    /** Signed out, permissions granted: the LOLa stand-in fails the authentication; classed as a user cancel, the login signs out. */
    @Test
    fun cancelledLoginSignsOut() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        val lola = FactoryManager.lolaLoginFactory
        FactoryManager.lolaLoginFactory = object : LOLaLoginFactory by lola {
            override fun createLOLaWrapper() = object : LOLaFrameworkWrapper by lola.createLOLaWrapper() {
                override fun getErrorKind(errorCode: Int) = model.ErrorCategory.USER_CANCEL
            }
        }
        CommonDataProvider.saveIsCompleteAgreementProcess(true)
        sendAppData.results.clear()
        assertTrue(sendAppData.call("""{"mode":"CALL_LOGIN_ACTION","actionName":"AST_LOGIN"}"""))
        for (i in 0 until 100) if (CommonDataProvider.getIsCompleteAgreementProcess()) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertFalse(CommonDataProvider.getIsCompleteAgreementProcess())
        // without an invalid VTKT a cancel is not answered (the JS side keeps waiting for the next login)
        assertTrue(sendAppData.results.isEmpty())
    }

    /** Signed out, permissions granted: the LOLa stand-in fails the authentication; the error's message shows in an alert. */
    @Test
    fun failedLoginShowsTheErrorAlert() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        assertTrue(sendAppData.call("""{"mode":"CALL_LOGIN_ACTION","actionName":"AST_LOGIN"}"""))
        val tag = activity.getString(R.string.fr_tag_general_alert_dialog)
        for (i in 0 until 100) if (activity.supportFragmentManager.findFragmentByTag(tag) == null) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        val alert = activity.supportFragmentManager.findFragmentByTag(tag) as AlertDialogFragment
        assertEquals("LOLa authorization endpoint is not available", alert.dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // showAlert's default: the alert can be cancelled
        assertTrue(alert.isCancelable)
    }

    /** Both redraw the placed widgets: the update as the data stands, the logout after clearing the au ID data and disabling them. */
    @Test
    fun widgetUpdateAndLogout() {
        val manager = shadowOf(AppWidgetManager.getInstance(activity))
        manager.addBoundWidget(1, AppWidgetProviderInfo().apply {
            provider = ComponentName(activity, MyauAppWidget4x1Provider::class.java); initialLayout = R.layout.app_widget_4x1
        })
        val errorText = { manager.getViewFor(1).findViewById<TextView>(R.id.errorText)!!.text.toString() }
        assertEquals("ウィジェットの画面更新を実施成功", sendAppData.ok("""{"mode":"UPDATE_WIDGET_VIEW"}"""))
        val loggedOut = activity.getString(R.string.dlg_msg_widget_setting_please_login)
        assertEquals(loggedOut, errorText())

        CommonDataProvider.saveAuIdLogin(true)
        sendAppData.ok("""{"mode":"UPDATE_WIDGET_VIEW"}""")
        assertNotEquals(loggedOut, errorText())
        val notifications = activity.getSystemService(NotificationManager::class.java)!!
        notifications.notify(7, android.app.Notification())
        assertEquals("ログアウト", sendAppData.ok("""{"mode":"LOGOUT"}"""))
        assertFalse(CommonDataProvider.isAuIdLogin())
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        // the logout marks the placed widgets disabled: the signed-out text that says the au ID was released
        assertEquals(activity.getString(R.string.dlg_msg_widget_setting_au_id_clear), errorText())
    }

    /** The inbox answers from the push module later: the list (empty: the stand-in reaches no server), or a message marked read. */
    @Test
    fun inboxMessagesAnswerFromThePushModule() {
        assertEquals("[]", waitFor("""{"mode":"SHINRYUU_INBOX_MESSAGES"}"""))
        assertEquals("開封完了", waitFor("""{"mode":"SHINRYUU_INBOX_MESSAGES","messageId":"m1"}"""))
    }
}
