/*
 * Feeds FCM messages straight into the app's messaging service and watches what follows.
 * Notifications are read from the notification-manager shadow, and outgoing reports and fetches
 * are recorded by a local MockWebServer whose URLs setUp loads into RemoteConfig. push idles the
 * main looper after each message. waitForRequests polls the server's request count while idling
 * the looper. SignedKpp replaces the push-verification client, so its signed flag decides whether
 * a push passes validation; setUp resets it to true before each test.
 */
package com.lanretix.cs.main

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.util.Base64
import app.config.RemoteConfig
import app.prefs.AppPrefs
import app.sela.status.AppConstants
import com.google.firebase.messaging.RemoteMessage
import com.lanretix.android.kpp2lib.Kpp2LibClient
import com.lanretix.auuqcommon.const_.PreferenceConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.dao.Preference
import com.lanretix.cs.common.logic.logics.ChatLogic
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.TimeUnit

/** Each kind of FCM push ends in its notification or report; the token update resets the SFMC flags. */
@RunWith(RobolectricTestRunner::class)
// the KPP library (a stand-in that knows no keys) is shadowed so that a test can say a push is signed
@Config(shadows = [PushTest.SignedKpp::class], instrumentedPackages = ["com.lanretix.android.kpp2lib"])
class PushTest {

    @Implements(Kpp2LibClient::class)
    class SignedKpp {
        /**
         * Shared by all shadow instances, so one assignment changes the answer for every client.
         */
        companion object { var signed = true }
        /**
         * A push validates only when signed is on and the message has an extras entry; the
         * marketing, chat and point pushes here have none.
         */
        @Implementation fun validatePush(data: Map<String, String>): Boolean = signed && data.containsKey("extras")
        @Implementation fun isProvisioned(): Boolean = signed
    }

    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The service is created with the test instance, before setUp loads the URLs.
     */
    private val service = Robolectric.buildService(MyAuFirebaseService::class.java).create().get()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        SignedKpp.signed = true
        server.start()
        // Reports and the push-manage fetch go to the local server; pointPushServer loads a second
        // set of URLs over these.
        RemoteConfig.load(JSONObject()
            .put("URL_IF_API_OPO_PUSH_RESULT_REPORTING", server.url("/opo/result").toString())
            .put("URL_IF_PUSH_MANAGE", server.url("/push/manage").toString()))
    }

    @After
    fun tearDown() = server.shutdown()

    private fun push(vararg data: Pair<String, String>) {
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitForRequests(count: Int) {
        // Waits at most 150 rounds of 20 ms, about 3 s, for the count to be reached. Ten further
        // rounds, another 200 ms, then let late requests or notifications arrive. A count of 0
        // skips straight to those 200 ms.
        for (i in 0 until 150) {
            if (server.requestCount >= count) break
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    /** What a tap on the notification starts: an activity, never a broadcast. */
    private fun tapOf(notification: Notification) =
        shadowOf(notification.contentIntent).also { assertTrue(it.isActivityIntent) }.savedIntent

    @Test
    fun opoPushIsReportedAndShownOnceForItsSerialAndOnlyWhenSigned() {
        // In the extras JSON, a is the push id, b the title, c the body, d the deep link, and
        // KPPSerialID the serial.
        val opo = "extras" to """{"a":"opo1","b":"OPO title","c":"OPO body","d":"myauaplcall://?p=MAV007001","KPPSerialID":"serial1"}"""
        // One response is queued for the single report expected.
        server.enqueue(MockResponse().setBody("{}"))
        push(opo)
        waitForRequests(1)
        val report = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("POST", report.method)
        // The report carries its info as Base64 JSON in a query parameter, whose push_result list
        // names the push id.
        val info = String(Base64.decode(report.requestUrl!!.queryParameter("info"), Base64.DEFAULT))
        assertEquals("opo1", JSONObject(info).getJSONArray("push_result").getJSONObject(0).getString("push_ID"))
        val shown = notifications.allNotifications.single()
        assertEquals("OPO title", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(TerminalActivity::class.java.name, tapOf(shown).component!!.className)
        // The push id is appended to the deep link as the myauaplParam_opoId parameter.
        assertEquals("myauaplcall://?p=MAV007001&myauaplParam_opoId=opo1", tapOf(shown).dataString)

        // the same serial again: dropped; an unsigned push: not handled
        push(opo)
        SignedKpp.signed = false
        push("extras" to """{"a":"opo2","KPPSerialID":"serial2"}""")
        // Waits for a second request that must not come; a count still at 1 shows that neither
        // push was reported.
        waitForRequests(2)
        assertEquals(1, server.requestCount)
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun marketingPushIsShownOnlyWhenAllowed() {
        // The _sid value routes the push to the marketing path; _od is the link that a tap opens.
        val sfmc = arrayOf("_sid" to "SFMC", "_m" to "m1", "title" to "Sale", "alert" to "Now on", "_od" to "https://localhost/campaign")
        // With the flag at OPEN_ID the push is held back, even with news reception on.
        AppPrefs.setDscrrslFlag(AppConstants.DscrrslState.OPEN_ID)
        IFDataProvider.saveNewsReceiveFlg("1")
        push(*sfmc)
        assertTrue(notifications.allNotifications.isEmpty())

        // CLOSE_ID lets the same push through to a notification on the MyAu channel.
        AppPrefs.setDscrrslFlag(AppConstants.DscrrslState.CLOSE_ID)
        push(*sfmc)
        val shown = notifications.allNotifications.single()
        assertEquals("MyAu", shown.channelId)
        assertEquals("Now on", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("https://localhost/campaign", tapOf(shown).dataString)
        assertTrue(tapOf(shown).getBooleanExtra("EXTRA_IS_SFMC_PUSH", false))
    }

    @Test
    fun chatPushShowsTheChatNotificationAndBadge() {
        // backendService "ams" routes the push to the chat path.
        push("backendService" to "ams", "message" to "Hello from support", "agentPid" to "Agent", "id" to "msg1")
        // The chat notification uses the fixed ChatLogic.NOTIFICATION_ID, so a later chat message
        // posted under that id replaces it.
        val shown = notifications.getNotification(ChatLogic.NOTIFICATION_ID)!!
        assertEquals("Hello from support", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(TerminalActivity::class.java.name, tapOf(shown).component!!.className)
        assertTrue(tapOf(shown).dataString!!.contains("p=MAV005001"))
        // Each chat push raises the stored unread count, here from 0 to 1.
        assertEquals(1, CommonDataProvider.getChatUnreadMessage())
    }

    /**
     * The point push fetches the push-manage master, then the customer info; a Ponta total at the
     * saved target point is notified.
     */
    @Test
    fun reproPushRunsThePointPushOnceAndOnlyWhenSignedIn() {
        val paths = pointPushServer()
        push("repro" to "r0", "type" to "1", "url" to "myauaplcall://?p=MAV004001")
        // Signed out, nothing is fetched; a count of 0 only idles the looper for 200 ms.
        waitForRequests(0)
        assertTrue(paths.isEmpty())

        CommonDataProvider.saveAuIdLogin(true)
        // The saved target of 100 is under the server's total of 500, so the point push notifies.
        Preference.save(PreferenceConst.KEY_POINT_GET_RECOMMEND_SAVE_DATA, """{"targetPoint":"100"}""")
        val repro = arrayOf("repro" to "r1", "type" to "1", "url" to "myauaplcall://?p=MAV004001")
        push(*repro)
        waitForRequests(2)
        // The same id r1 again: the wait allows a third request, but the paths show it never came.
        push(*repro)
        waitForRequests(3)
        assertEquals(listOf("/push/manage", "/if/0826"), paths)
        val shown = notifications.allNotifications.single()
        // The text names the saved target, 100P, not the server's 500 total.
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT)!!.contains("100P"))
    }

    /** Two Repro pushes over the target: each fetches the master and the customer info once and shows one notification. */
    @Test
    fun eachReproPushShowsOnePointNotification() {
        val paths = pointPushServer()
        CommonDataProvider.saveAuIdLogin(true)
        Preference.save(PreferenceConst.KEY_POINT_GET_RECOMMEND_SAVE_DATA, """{"targetPoint":"100"}""")
        push("repro" to "r1", "type" to "1", "url" to "myauaplcall://?p=MAV004001")
        waitForRequests(2)
        assertEquals(1, notifications.allNotifications.size)
        // A different id, r2, runs the whole point push again.
        push("repro" to "r2", "type" to "1", "url" to "myauaplcall://?p=MAV004001")
        waitForRequests(4)
        assertEquals(listOf("/push/manage", "/if/0826", "/push/manage", "/if/0826"), paths)
        assertEquals(2, notifications.allNotifications.size)
    }

    /** The point push's URLs on the local server, which answers the customer info with a Ponta total of 500; the paths asked. */
    private fun pointPushServer(): List<String> {
        RemoteConfig.load(JSONObject().put("URL_IF_PUSH_MANAGE", server.url("/push/manage").toString())
            .put("URL_OIFWBWII0826", server.url("/if/0826").toString())
            .put("URL_AUID_COCOA_LOGIN_URLS", server.url("/login").toString()))
        // Synchronized, since the dispatcher runs on the server's threads while the test reads the
        // list.
        val paths = java.util.Collections.synchronizedList(ArrayList<String>())
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths.add(request.requestUrl!!.encodedPath)
                // Only /if/0826 answers with a total; the master and the login answer an empty
                // object.
                val body = if (request.requestUrl!!.encodedPath == "/if/0826") {
                    """{"useStaGetDemdResEntity":{"ptTotlInf":{"pontaPtTotlVl":"500"}}}"""
                } else "{}"
                return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
            }
        }
        return paths
    }

    @Test
    fun newTokenResetsTheSfmcFlagsOnlyWhenItChanged() {
        // The stored token is the same one the service is told about first.
        AppPrefs.setPushToken("token1")
        AppPrefs.setSmcLinked(true)
        AppPrefs.setLemonadeRequested(true)
        // An unchanged token keeps the linked flag and leaves deviceToken unset.
        service.onNewToken("token1")
        assertTrue(AppPrefs.isSmcLinked())
        assertEquals("", AppPrefs.deviceToken)

        // A different token clears both flags.
        service.onNewToken("token2")
        assertFalse(AppPrefs.isSmcLinked())
        assertFalse(AppPrefs.isLemonadeRequested())
        // the provisioned KPP client gets the new token on its next provisioning
        assertEquals("token2", AppPrefs.deviceToken)
        // isProvisioned answers true here, and the token change marks deprovisioning as needed.
        assertTrue(AppPrefs.isNeedKppDeprovisioning)
    }
}
