/*
 * Runs IFAction against a MockWebServer whose addresses are put into RemoteConfig, and reads the
 * outcome from the action the store receives. A stored action with no errorInfo is a success;
 * otherwise errorInfo carries the reason, reason id, function id and URL. Each test enqueues its
 * responses before running, since the server answers requests in queue order.
 */
package app.ifaction

import android.os.Looper
import app.config.AppConfig
import app.config.RemoteConfig
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.util.ErrorReason
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The IF action's request / response / error path against a local server. */
@RunWith(RobolectricTestRunner::class)
class IFActionRequestTest {

    private val server = MockWebServer()
    /**
     * Holds every action the store's mainStore gets, in order; run expects exactly one, so tests
     * clear the list between runs.
     */
    private val stored = ArrayList<BaseAction>()

    private inner class TestIFAction(name: ActionName) :
        IFAction(ActionType.IFAction, name, "IFActionRequestTest", RuntimeEnvironment.getApplication()) {
        // getStore hands back a store whose mainStore appends to stored, which is how a test sees
        // the result.
        override fun getStore(): BaseStore = object : BaseStore() {
            override fun mainStore(action: BaseAction) { stored.add(action) }
        }
        override fun requestScaleoutNewUi() {}
        override fun requestAppPermission() {}
        override fun requestChat() {}
        override fun requestNewsFeeds() {}
    }

    @Before
    fun setUp() {
        AppConfig.setApplicationContext(RuntimeEnvironment.getApplication())
        server.start()
        // Each key points at the local server. IMPORTANT_NEWS is sent to the URL_IMPORTANT_NEWS
        // address, and the general action named IF_TEST goes to the URL_IF_TEST address, as the
        // asserted paths show. URL_AUID_COCOA_LOGIN_URLS names the path taken as the login page.
        RemoteConfig.load(JSONObject()
            .put("URL_IMPORTANT_NEWS", server.url("/news").toString())
            .put("URL_IF_TEST", server.url("/if/test").toString())
            .put("URL_AUID_COCOA_LOGIN_URLS", server.url("/login").toString()))
    }

    @After
    fun tearDown() = server.shutdown()

    private fun run(action: IFAction): BaseAction {
        // The result arrives asynchronously, so run idles the main looper and sleeps in 10 ms
        // steps for up to 5 s. If nothing is stored by then, the size check fails with 0 instead
        // of hanging.
        action.action()
        val end = System.currentTimeMillis() + 5000
        while (stored.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(1, stored.size)
        return stored[0]
    }

    @Test
    fun fixedActionStoresTheBodyOfA2xxJsonAnswer() {
        server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody("{\"news\":[1]}"))
        val done = run(TestIFAction(ActionName.IMPORTANT_NEWS))
        assertNull(done.errorInfo)
        // A 2xx JSON answer is stored under DATA as its raw body text.
        assertEquals("{\"news\":[1]}", done.getState(StateKey.DATA))
        assertEquals("/news", server.takeRequest(1, TimeUnit.SECONDS)!!.path)
    }

    @Test
    fun generalActionSendsItsParamsAndHeadersToTheIfUrl() {
        server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody("{}"))
        val action = TestIFAction(ActionName.GENERAL_ACTION)
        action.args["actionName"] = "IF_TEST"
        action.args["method"] = "GET"
        action.args["header"] = hashMapOf("X-Test" to "1")
        action.args["param"] = hashMapOf("q" to "a b")
        assertNull(run(action).errorInfo)
        val request = server.takeRequest(1, TimeUnit.SECONDS)!!
        // For GET the params become the query string, with the space form-encoded as +, and the
        // header map is sent as given.
        assertEquals("/if/test?q=a+b", request.path)
        assertEquals("1", request.getHeader("X-Test"))
    }

    @Test
    fun answersOf2xxThatAreErrors() {
        // redirected to the login page: the session ticket is no longer valid
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", "/login"))
        // The redirect is followed, and the HTML answer from the configured login path is reported
        // as an invalid ticket, not as a success.
        server.enqueue(MockResponse().setHeader("Content-Type", "text/html").setBody("<html/>"))
        val vtkt = run(TestIFAction(ActionName.IMPORTANT_NEWS)).errorInfo!!
        assertEquals(ReasonId.REPEAT_INVALID_VTKT, vtkt.reasonId)
        assertEquals(ErrorReason.FACE_INVALID_VTKT_ERROR, vtkt.errorReason)

        // a JSON body carrying a Face system exception
        stored.clear()
        // Even a 200 JSON body counts as an error when it has a systemExceptionDetail field.
        server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody("{\"systemExceptionDetail\":\"E\"}"))
        val face = run(TestIFAction(ActionName.IMPORTANT_NEWS)).errorInfo!!
        assertEquals(ReasonId.GENERAL_ERROR_CHECK, face.reasonId)
        assertEquals(ErrorReason.FACE_SYSTEM_ERROR, face.errorReason)
    }

    @Test
    fun errorPaths() {
        // HTTP error: the reason and request reach the store with the action's function id
        server.enqueue(MockResponse().setResponseCode(503))
        val failed = run(TestIFAction(ActionName.IMPORTANT_NEWS)).errorInfo!!
        assertEquals(ErrorReason.STATUS_503, failed.errorReason)
        assertEquals(FuncId.IMPORTANT_INFO, failed.functionId)
        // requestUrl is the full configured address, not just the path.
        assertEquals(server.url("/news").toString(), failed.requestUrl)

        // a malformed header map fails before any request
        stored.clear()
        val action = TestIFAction(ActionName.GENERAL_ACTION)
        action.args["actionName"] = "IF_TEST"
        // A header that is not a map is reported as a URL error under the connection reason.
        action.args["header"] = "not a map"
        val bad = run(action).errorInfo!!
        assertEquals(ReasonId.CONNECTION, bad.reasonId)
        assertEquals(ErrorReason.INVALID_URL_ERROR, bad.errorReason)

        // no URL configured: a URL error, nothing sent
        stored.clear()
        RemoteConfig.load(JSONObject())
        assertEquals(ErrorReason.INVALID_URL_ERROR, run(TestIFAction(ActionName.IMPORTANT_NEWS)).errorInfo!!.errorReason)
        // Only the 503 request reached the server, so neither the bad header nor the missing URL
        // sent anything.
        assertTrue(server.requestCount == 1)
    }
}
