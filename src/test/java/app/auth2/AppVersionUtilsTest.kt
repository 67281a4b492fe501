/*
 * Tests the force-update check, query parsing and action-name helpers. Most server versions are
 * built from the running app's own version parts, so the expectations hold whatever version the
 * build carries.
 */
package app.auth2

import app.config.AppConfig
import app.sela.status.AppConstants.VersionCheckStatus
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppVersionUtilsTest {

    private lateinit var app: ArrayList<Int>

    @Before
    fun setUp() {
        AppConfig.setApplicationContext(RuntimeEnvironment.getApplication())
        // Sets the context first, then splits the app's version name into parts; the !! makes
        // setUp fail if the name does not parse.
        app = AppVersionUtils.parseVersionParts(AppVersionUtils.getVersionName())!!
    }

    private fun check(vararg entries: Pair<String, String>) =
        AppVersionUtils.checkForceUpdate(hashMapOf("app_version" to hashMapOf(*entries)))

    private fun ver(major: Int, minor: Int, patch: Int) = "$major.$minor.$patch"

    @Test
    fun forceUpdateOnlyWhenTheServerVersionIsHigher() {
        // One minor step higher is enough for a force update, and a suffix on a patch bump does
        // not stop it counting as newer. An equal version, or a lower major even with high minor
        // and patch, gives null, as does a map with no app_version.
        assertEquals(VersionCheckStatus.FORCE_UPDATE, check("csapldefault" to ver(app[0], app[1] + 1, 0)))
        assertEquals(VersionCheckStatus.FORCE_UPDATE, check("csapldefault" to ver(app[0], app[1], app[2] + 1) + "-rc"))
        assertNull(check("csapldefault" to ver(app[0], app[1], app[2])))
        assertNull(check("csapldefault" to ver(app[0] - 1, 99, 99)))
        assertNull(AppVersionUtils.checkForceUpdate(hashMapOf()))
    }

    @Test
    fun stopAndUnsupportedSentinelsWinOverNewerVersions() {
        val newer = ver(app[0] + 1, 0, 0)
        // An os(<SDK level>) entry for this device applies alongside csapldefault. As asserted, a
        // matching entry of 0.0.0 gives FORCE_STOP, and a default of 0.0.1 gives
        // UNSUPPORTED_VERSION, even when the other entry is newer.
        assertEquals(VersionCheckStatus.FORCE_STOP, check("csapldefault" to newer, "os(" + android.os.Build.VERSION.SDK_INT + ")" to "0.0.0"))
        assertEquals(VersionCheckStatus.UNSUPPORTED_VERSION, check("csapldefault" to "0.0.1", "os(" + android.os.Build.VERSION.SDK_INT + ")" to newer))
    }

    @Test
    fun entriesForOtherDevicesOrOsVersionsAreIgnored() {
        val newer = ver(app[0] + 1, 0, 0)
        // Keys for another model or another OS level are skipped, so nothing applies and the
        // result is null; a key equal to Build.MODEL applies like the default.
        assertNull(check("other-model" to newer, "os(1)" to newer))
        assertEquals(VersionCheckStatus.FORCE_UPDATE, check(android.os.Build.MODEL to newer))
    }

    @Test
    fun queryKeepsTheWholeNestedUrl() {
        // With decoding off, the url value runs from url= to the end, nested ? and & included,
        // while the & inside it still also yields a separate c entry.
        val q = AppVersionUtils.parseQuery("myau://open?a=1&url=https://x.example/p?b=2&c=3", shouldDecode = false)
        assertEquals(mapOf("a" to "1", "url" to "https://x.example/p?b=2&c=3", "c" to "3"), q)
    }

    @Test
    fun generalActionNameCarriesItsSuffixUntilStripped() {
        val action = object : BaseAction(ActionType.IFAction, ActionName.GENERAL_ACTION, "t", null) {
            override fun getStore() = BaseStore()
        }
        action.args["actionName"] = "IF_OIFWBMAA0013_x"
        action.args["suffix"] = "2"
        val name = AppVersionUtils.buildActionName(action)
        // buildActionName joins actionName and suffix with *, and stripWildcard cuts from the *
        // onward.
        assertEquals("IF_OIFWBMAA0013_x*2", name)
        assertEquals("IF_OIFWBMAA0013_x", AppVersionUtils.stripWildcard(name))
    }
}
