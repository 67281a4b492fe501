/*
 * Drives RemoteSupportTerminalActivity with a csaplcallsms link carrying uid U123 and checks its
 * three outcomes. A 2.x remote-support app is started with the uid. Without the app, a
 * not-supported report is POSTed. An older app gets the report and is then started without the
 * uid. setUp installs the WebView package, starts a MockWebServer, writes a URL master that points
 * the report at that server and reloads resources. Each test installs the app (or not) before
 * open() builds the activity, because the activity decides during setup; waitForReport polls
 * because the report arrives asynchronously.
 */
package com.lanretix.cs.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.res
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

/** A csaplcallsms:// link opens the remote-support app with the uid, or reports that it cannot. */
@RunWith(RobolectricTestRunner::class)
class RemoteSupportTerminalActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, started in setUp
     * and shut down in tearDown.
     */
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        install("com.google.android.webview", null)
        server.start()
        // the not-supported report's address, from the URL master (the code's own host is never called)
        File(res().localWebPath(), "setting/a_master.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"urlData":{"URL_SMS_SUPPORT_NOT_SUPPORT":"${server.url("/client/sms_support/not_support")}"}}""")
        // Runs after the file is written, so the loaded URL master holds the mock server's
        // address.
        ResourceManager.loadResource(true)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Registers a package with one exported activity of that class name; versionName is what
     * separates the 2.1.0 case from the 1.9 case, and the WebView package gets none.
     */
    private fun install(name: String, version: String?) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = name
        versionName = version
        applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
        activities = arrayOf(ActivityInfo().apply {
            packageName = name; this.name = "jp.co.optim.oru.activity.MainControllerActivity"; exported = true
        })
    })

    /**
     * setup() runs create through resume, so the launch-or-report decision is made before the test
     * inspects the activity.
     */
    private fun open() = Robolectric.buildActivity(RemoteSupportTerminalActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("csaplcallsms://?uid=U123"))).setup().get()

    /**
     * Bounded poll of up to 150 rounds of 20 ms (about 3 s): each round drains the main looper,
     * and the loop stops once the server has seen a request.
     */
    private fun waitForReport() {
        for (i in 0 until 150) {
            shadowOf(Looper.getMainLooper()).idle()
            if (server.requestCount > 0) break
            Thread.sleep(20)
        }
    }

    @Test
    fun installedAppIsOpenedWithTheUid() {
        install("jp.co.optim.oru", "2.1.0")
        val activity = open()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("jp.co.optim.oru.activity.MainControllerActivity", started.component!!.className)
        assertEquals("U123", started.getStringExtra("SMSSupportUID"))
        assertTrue(activity.isFinishing)
        // No request reached the server, so a current app is opened without any report.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun withoutTheAppTheNotSupportedReportIsPosted() {
        // A 200 answer lets the report call complete.
        server.enqueue(MockResponse().setResponseCode(200))
        val activity = open()
        waitForReport()
        val report = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("POST", report.method)
        assertEquals("U123", report.getHeader("X-Optimal-Remote-Sms-Support-Uid"))
        // Null here means no activity was started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** An app older than 2.x is reported, then opened without the uid. */
    @Test
    fun olderAppIsReportedThenOpenedWithoutTheUid() {
        server.enqueue(MockResponse().setResponseCode(200))
        install("jp.co.optim.oru", "1.9")
        val activity = open()
        waitForReport()
        assertEquals("U123", server.takeRequest(1, TimeUnit.SECONDS)!!.getHeader("X-Optimal-Remote-Sms-Support-Uid"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("jp.co.optim.oru.activity.MainControllerActivity", started.component!!.className)
        // The uid extra is absent for the older app.
        assertNull(started.getStringExtra("SMSSupportUID"))
    }
}
