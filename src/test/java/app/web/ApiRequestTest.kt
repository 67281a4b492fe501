/*
 * Checks how ApiRequest.build2 turns its fields into an OkHttp request, and how
 * HttpClient.request2 answers a MockWebServer reply through its success, failure and cancel
 * callbacks. Each test starts a local server and sets the stored user agent that build2 puts on
 * every request.
 */
package app.web

import org.robolectric.RuntimeEnvironment
import app.config.AppConfig
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.const_.PreferenceConst
import com.lanretix.auuqcommon.util.ErrorReason
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiRequestTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        AppConfig.setApplicationContext(RuntimeEnvironment.getApplication())
        AppPrefs.userAgent = "UA-test"
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun getEncodesQueryItemsAndSendsAgent() {
        // With no method set, build2 makes a GET and carries the query items in the URL.
        val request = ApiRequest().apply {
            url = "https://if.example/api"
            queryItems["a b"] = "x&y"
            authorization = "Bearer t"
        }.build2()
        assertEquals("GET", request.method)
        assertEquals("x&y", request.url.queryParameter("a b"))
        // The space in the key becomes "+" and the "&" in the value becomes "%26", so the value
        // cannot split into a second parameter.
        assertEquals("a+b=x%26y", request.url.encodedQuery)
        assertEquals("UA-test", request.header("User-Agent"))
        assertEquals("Bearer t", request.header("Authorization"))
    }

    @Test
    fun postSendsFormParamsOverStringBody() {
        val request = ApiRequest().apply {
            url = "https://if.example/api"
            method = HttpMethod.POST
            bodyType = BodyType.FORM
            // A string body is set as well, but for a FORM body the parameter map is what gets
            // sent and this JSON never appears.
            requestParamsStr = """{"ignored":1}"""
            requestParams = linkedMapOf("k1" to "v1", "k2" to "v2")
        }.build2()
        val body = Buffer().also { request.body!!.writeTo(it) }.readUtf8()
        // linkedMapOf keeps insertion order, so the form body lists k1 before k2 and the
        // comparison can be exact.
        assertEquals("k1=v1&k2=v2", body)
        assertEquals(BodyType.FORM.contentType(), request.header("Content-Type"))
    }

    @Test
    fun settingsHostGetsDeveloperIds() {
        AppPrefs.saveString(PreferenceConst.PREF_V_AU_ID, "vau1")
        AppPrefs.saveString(PreferenceConst.PREF_V_API_VERSION_ID, "v9")
        val request = ApiRequest().apply { url = "https://config-host.example/api?id=7" }.build2()
        // The two stored ids are added to this URL as the vauid and apiVersionId query parameters.
        assertEquals("vau1", request.url.queryParameter("vauid"))
        assertEquals("v9", request.url.queryParameter("apiVersionId"))
    }

    /**
     * Sends one GET to the local server and blocks until a callback fires, returning the reply
     * body as text on success, the ErrorReason on failure, or "cancelled".
     */
    private fun send(path: String): Any? {
        var result: Any? = null
        val done = CountDownLatch(1)
        val request = ApiRequest().apply { url = server.url(path).toString() }
        HttpClient.request2(request,
            { result = String(it.data!!); done.countDown() },
            { result = it.reason; done.countDown() },
            { result = "cancelled"; done.countDown() })
        // If no callback fires within 5 seconds, the result stays null and the caller's assertion
        // fails.
        done.await(5, TimeUnit.SECONDS)
        return result
    }

    @Test
    fun clientAnswersSuccessOrFailureByStatus() {
        server.enqueue(MockResponse().setBody("ok"))
        // MockWebServer serves queued replies in order, so the first request gets "ok" and the
        // second gets the 404.
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals("ok", send("/a"))
        assertEquals(ErrorReason.STATUS_404, send("/b"))
    }
}
