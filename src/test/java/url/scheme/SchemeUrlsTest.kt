/*
 * Checks under Robolectric how SchemeUrls turns an app-scheme link into a web address: the ID
 * state stored through AppPrefs chooses between url_c and url_o, a mismatch gives the address
 * loaded into RemoteConfig, and a plain url parameter comes back without its repro marker.
 */
package url.scheme

import app.config.AppConfig
import app.config.RemoteConfig
import app.prefs.AppPrefs
import app.sela.status.AppConstants.DscrrslState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SchemeUrlsTest {

    @Before
    fun setUp() {
        AppConfig.setApplicationContext(RuntimeEnvironment.getApplication())
        // Loaded before each test, this fallback is the expected answer for every ID-state
        // mismatch below.
        RemoteConfig.load(JSONObject("""{"SCHEMA_FALLBACK_URL_NEW_UI":"https://fallback.example/"}"""))
    }

    @Test
    fun idStateChoosesBetweenCloseAndOpenUrls() {
        val scheme = "myauaplcall://open?url_c=https://c.example/&url_o=https://o.example/"
        AppPrefs.setDscrrslFlag(DscrrslState.CLOSE_ID)
        assertEquals("https://c.example/", SchemeUrls.getUrlForScheme(scheme))
        AppPrefs.setDscrrslFlag(DscrrslState.OPEN_ID)
        // url_c is present, so url_o is not looked at: the fallback is used
        assertEquals("https://fallback.example/", SchemeUrls.getUrlForScheme(scheme))
        assertEquals("https://o.example/", SchemeUrls.getUrlForScheme("myauaplcall://open?url_o=https://o.example/"))
        AppPrefs.setDscrrslFlag(DscrrslState.INVALID_ID)
        // An invalid state takes neither parameter.
        assertEquals("https://fallback.example/", SchemeUrls.getUrlForScheme("myauaplcall://open?url_o=https://o.example/"))
    }

    @Test
    fun plainUrlsIgnoreTheIdStateAndDropReproMarkers() {
        // The address keeps its own query x=1, but repro_push=true is dropped.
        assertEquals("https://a.example/?x=1", SchemeUrls.getUrlForScheme("myauaplcall://open?url=https://a.example/?x=1&repro_push=true"))
        assertEquals("", SchemeUrls.getUrlForScheme("myauaplcall://open?p=MAV001"))
        // With only p in the link, getUrlForScheme gives no address, yet getPrimaryUrl returns the
        // p value.
        assertEquals("MAV001", SchemeUrls.getPrimaryUrl("myauaplcall://open?p=MAV001"))
    }
}
