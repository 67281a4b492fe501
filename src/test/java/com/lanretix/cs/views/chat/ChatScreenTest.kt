/*
 * Follows the chat screen from a push to an open conversation. A stub server answers the chat IF
 * with a JWT, and a received push posts the chat notification. Opening the chat route must then
 * fetch the token, show the conversation and clear both the notification and the unread count. The
 * queued actions of both launch controllers are cleared before any launch in this test.
 */
package com.lanretix.cs.views.chat

import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.webkit.CookieManager
import app.config.RemoteConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.RemoteMessage
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.res
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.logic.logics.ChatLogic
import com.lanretix.cs.main.AppLaunchController
import com.lanretix.cs.main.MyAuFirebaseService
import com.lanretix.cs.main.SubAppLaunchController
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.TimeUnit

/** The chat screen opens from the route table, gets its JWT from the chat IF and clears the chat push. */
@RunWith(RobolectricTestRunner::class)
// a sandbox of its own (own class loader), so that it has its own launch queues: the process-wide controllers of other tests' launches keep running on their threads
@Config(instrumentedPackages = ["com.lanretix.cs.views.chat"])
class ChatScreenTest {

    /**
     * A new server comes with each test instance; it is started inside the test and shut down
     * after it.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun chatScreenFetchesItsJwtShowsTheConversationAndClearsTheChatPush() {
        // Drops actions already queued on the shared controllers so they don't run during this
        // test's launch.
        AppLaunchController.instance.clearActions()
        SubAppLaunchController.instance.clearActions()
        val app = RuntimeEnvironment.getApplication()
        server.start()
        // Responses are served in the order they were queued: the first request gets the JWT and a
        // second one gets an empty JSON object. The assertion below checks that the first request
        // went to /if/chat.
        server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody("""{"jwt":"jwt-1"}"""))
        server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody("{}"))
        // The master points the chat IF and the after-login URL at the stub server, and
        // ResourceManager then loads it.
        File(res().localWebPath(), "setting/a_master.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"urlData":{"URL_IF_API_CHAT":"${server.url("/if/chat")}","URL_AFTER_COCOA_LOGIN":"${server.url("/top")}"}}""")
        ResourceManager.loadResource(true)
        // the au ID login page, which an IF answer must not have been redirected to
        RemoteConfig.load(JSONObject().put("URL_AUID_COCOA_LOGIN_URLS", server.url("/login").toString()))
        // signed in: the session cookie of the page after the au ID login
        CookieManager.getInstance().setCookie(server.url("/top").toString(), "VTKT=ticket")

        // a chat push waits in the notification bar
        Robolectric.buildService(MyAuFirebaseService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf("backendService" to "ams", "message" to "Hi")).build())
        // The shadow NotificationManager keeps posted notifications by ID, so the test can check
        // the notification under ChatLogic.NOTIFICATION_ID before and after.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertNotNull(notifications.getNotification(ChatLogic.NOTIFICATION_ID))

        // the chat asks FCM for its token. This build merges no library manifests and has no google-services
        // values: the Firebase component registrars are declared here as the merged manifest would, and a
        // test project stands in, whose key the installation check refuses before any network call
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = "com.google.firebase.components.ComponentDiscoveryService"
            metaData = Bundle().apply {
                listOf("messaging.FirebaseMessagingRegistrar", "installations.FirebaseInstallationsRegistrar",
                    "datatransport.TransportRegistrar").forEach {
                    // Each registrar is declared by a meta-data key made of the component prefix
                    // plus its class name, with ComponentRegistrar as the value. This is the form
                    // the discovery service's meta-data takes.
                    putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar")
                }
            }
        })
        // FirebaseApp is initialized only after the registrars are declared, so that its component
        // discovery finds them.
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1")
            .setProjectId("test").setApiKey("test").build())
        val activity = Robolectric.buildActivity(NewUIMyauActivity::class.java).setup().get()
        activity.startFragmentByScheme("myauaplcall://?p=MAV005001")
        // Polls up to 150 times with 20 ms sleeps, about 3 seconds in all, idling the main looper
        // each round. It stops once a ChatManageFragment has a child in contentRoot.
        for (i in 0 until 150) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.supportFragmentManager.fragments.filterIsInstance<ChatManageFragment>().firstOrNull()
                    ?.childFragmentManager?.findFragmentById(R.id.contentRoot) != null) break
            Thread.sleep(20)
        }
        val chat = activity.supportFragmentManager.fragments.filterIsInstance<ChatManageFragment>().single()
        // takeRequest waits at most one second and returns null on timeout, which the !! turns
        // into a test failure.
        assertEquals("/if/chat", server.takeRequest(1, TimeUnit.SECONDS)!!.path)
        assertNotNull(chat.childFragmentManager.findFragmentById(R.id.contentRoot))
        assertNull(notifications.getNotification(ChatLogic.NOTIFICATION_ID))
        assertEquals(0, CommonDataProvider.getChatUnreadMessage())
    }
}
