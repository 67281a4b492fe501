/*
 * Checks that RemoteConfig reads typed values only from the JSON object last passed to load.
 */
package app.config

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    private fun load(text: String) = RemoteConfig.load(JSONObject(text))

    @Test
    fun keysReadTheLoadedMasterData() {
        // All values arrive as strings: "30" is read as the int 30, the comma list is split with
        // its spaces trimmed, and the nested object comes back as a map.
        load("""{"URL_IF_SC2":"https://if.example/sc2","SESSION_RESET_TIMEOUT":"30",
                 "URL_AUID_COCOA_LOGIN_URLS":"https://a.example, https://b.example",
                 "myauversion":{"file_version":"12"}}""")
        assertEquals("https://if.example/sc2", RemoteConfig.getUrl("URL_IF_SC2"))
        assertEquals(30, RemoteConfig.getInt("SESSION_RESET_TIMEOUT", 1))
        assertEquals(listOf("https://a.example", "https://b.example"), RemoteConfig.getList("URL_AUID_COCOA_LOGIN_URLS"))
        assertEquals("12", RemoteConfig.getConfigMap("myauversion")!!["file_version"])
    }

    @Test
    fun missingOrUnreadableKeysGiveDefaults() {
        // An unparsable number falls back to the given default, a missing string to the empty
        // string, and a missing map to null.
        load("""{"SESSION_RESET_TIMEOUT":"soon"}""")
        assertEquals("", RemoteConfig.getString("URL_IF_SC2"))
        assertEquals(1, RemoteConfig.getInt("SESSION_RESET_TIMEOUT", 1))
        assertNull(RemoteConfig.getConfigMap("myauversion"))
    }

    @Test
    fun loadReplacesEarlierData() {
        load("""{"URL_IF_SC2":"https://old.example"}""")
        // The second load drops the first object's keys rather than merging with them.
        load("""{"FACE_SYSTEM_ID":"X1"}""")
        assertEquals("", RemoteConfig.getString("URL_IF_SC2"))
        assertEquals("X1", RemoteConfig.getString("FACE_SYSTEM_ID"))
    }
}
