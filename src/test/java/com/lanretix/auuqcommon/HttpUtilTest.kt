/*
 * Checks HttpUtil.request end to end against a MockWebServer that is started before and shut down
 * after each test, so every test gets a fresh server and response queue. The send helper turns the
 * asynchronous callbacks into a return value: whichever callback fires stores its response and
 * releases a latch, and the caller reads the pair. Each test enqueues a canned response and sends
 * a RequestBuilder. It then checks both the reported result and the request the server recorded.
 */
package com.lanretix.auuqcommon

import app.web.ErrorResponse
import app.web.SuccessResponse
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.util.ContentType
import com.lanretix.auuqcommon.util.ErrorReason
import com.lanretix.auuqcommon.util.HttpMethod
import com.lanretix.auuqcommon.util.HttpUtil
import com.lanretix.auuqcommon.util.RequestBuilder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * HttpUtil sends a RequestBuilder over OkHttp and reports success or the error reason the response
 * maps to; a local MockWebServer answers.
 */
@RunWith(RobolectricTestRunner::class)
class HttpUtilTest {
    private val server = MockWebServer()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

    /**
     * Waits at most 10 seconds. If no callback fires in time, both halves of the pair stay null,
     * so the assertions that follow fail on a null instead of hanging. The second and third
     * callbacks both fill the error half, so these tests cannot tell them apart. FuncId defaults
     * to GET_API_OPO.
     */
    private fun send(builder: RequestBuilder, funcId: FuncId = FuncId.GET_API_OPO): Pair<SuccessResponse?, ErrorResponse?> {
        var ok: SuccessResponse? = null
        var ng: ErrorResponse? = null
        val latch = CountDownLatch(1)
        HttpUtil.request(builder, { ok = it; latch.countDown() }, { ng = it; latch.countDown() }, { ng = it; latch.countDown() }, funcId)
        latch.await(10, TimeUnit.SECONDS)
        return ok to ng
    }

    @Test
    fun postsJsonWithQueryAndReportsTheBody() {
        server.enqueue(MockResponse().setBody("""{"result":"ok"}"""))
        val (ok, ng) = send(RequestBuilder().apply {
            url = server.url("/nazs").toString()
            method = HttpMethod.POST
            contentType = ContentType.JSON
            queryItems["sdktype"] = "2"
            authorization = "Bearer t"
            requestParamsStr = """{"applitype":2}"""
        })
        assertNull(ng)
        assertEquals("""{"result":"ok"}""", ok!!.data!!.toString(Charsets.UTF_8))
        val recorded = server.takeRequest()
        // The query item set on the builder is appended to the path: queryItems["sdktype"] = "2"
        // on /nazs gives /nazs?sdktype=2.
        assertEquals("/nazs?sdktype=2", recorded.path)
        assertEquals("Bearer t", recorded.getHeader("Authorization"))
        assertEquals("""{"applitype":2}""", recorded.body.readUtf8())
        // ContentType.JSON is sent as the JSON media type with an explicit UTF-8 charset.
        assertEquals("application/json; charset=utf-8", recorded.getHeader("Content-Type"))
    }

    @Test
    fun mapsStatusAndFaceErrorsAndBadUrls() {
        server.enqueue(MockResponse().setResponseCode(503))
        // A non-2xx status with an empty body is reported through the error half with a reason of
        // its own: 503 maps to STATUS_503.
        assertEquals(ErrorReason.STATUS_503, send(RequestBuilder().apply { url = server.url("/a").toString() }).second!!.reason)
        // The general action also reads the Face error in a 200 body.
        server.enqueue(MockResponse().setBody("""{"errorInfo":{"errorCd":"FEW001"}}"""))
        val face = send(RequestBuilder().apply { url = server.url("/b").toString() }, FuncId.GENERAL_ACTION).second!!
        assertEquals(ErrorReason.FACE_SYSTEM_ERROR, face.reason)
        assertEquals("FEW001", face.faceId)
        // An unparseable URL reaches the error callback with INVALID_URL_ERROR rather than
        // throwing out of request.
        assertEquals(ErrorReason.INVALID_URL_ERROR, send(RequestBuilder().apply { url = "not a url" }).second!!.reason)
    }
}
