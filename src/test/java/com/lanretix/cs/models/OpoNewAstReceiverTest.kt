/*
 * Sends the OPO delivery broadcast twice with the same KPPSerialID and checks that only one result
 * report reaches the MockWebServer set as URL_IF_API_OPO_PUSH_RESULT_REPORTING. The report's info
 * query parameter is Base64-encoded JSON, and its push_result array names the broadcast's push id.
 */
package com.lanretix.cs.models

import android.content.Intent
import android.os.Looper
import android.util.Base64
import app.config.RemoteConfig
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The OPO delivery broadcast reaches the manifest's receiver, which hands the push on to be reported. */
@RunWith(RobolectricTestRunner::class)
class OpoNewAstReceiverTest {

    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun deliveryBroadcastIsReportedOncePerSerial() {
        server.start()
        server.enqueue(MockResponse().setBody("{}"))
        RemoteConfig.load(JSONObject().put("URL_IF_API_OPO_PUSH_RESULT_REPORTING", server.url("/opo/result").toString()))
        val app = RuntimeEnvironment.getApplication()
        // setPackage limits the broadcast to this app, so it reaches the manifest-declared
        // receiver.
        val delivery = Intent("com.lanretix.cs.app001.OPO_NEW_AST").setPackage(app.packageName)
            .putExtra("a", "opo7").putExtra("b", "title").putExtra("d", "myauaplcall://?p=MAV007001")
            .putExtra("KPPSerialID", "serial7")
        app.sendBroadcast(delivery)
        // A second, identical delivery with the same serial.
        app.sendBroadcast(delivery)
        // Wait up to about 3 s for the first report.
        for (i in 0 until 150) {
            shadowOf(Looper.getMainLooper()).idle()
            if (server.requestCount > 0) break
            Thread.sleep(20)
        }
        // Keep draining briefly so that a second report, if one were sent, is counted before the
        // assertion.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        assertEquals(true, RemoteConfig.receiving)
        assertEquals(1, server.requestCount)
        // Decoded, the first push_result entry's push_ID equals the a extra, opo7.
        val info = server.takeRequest(1, TimeUnit.SECONDS)!!.requestUrl!!.queryParameter("info")
        assertEquals("opo7", JSONObject(String(Base64.decode(info, Base64.DEFAULT)))
            .getJSONArray("push_result").getJSONObject(0).getString("push_ID"))
    }
}
