/*
 * Runs real launches against a MockWebServer named in the URL master file and checks what they
 * store: the version-check status and version data, the migration of stored values after an
 * update, and the downloaded web app. The dispatcher waits on the held latch before answering, so
 * a test can inspect the launch while the check is still out. answer is read when each request is
 * served, so changing it between launches changes what the next launch gets.
 */
package app.launch

import android.os.Looper
import android.webkit.WebView
import app.auth2.AppVersionUtils
import app.prefs.AppPrefs
import app.sela.status.AppConstants.VersionCheckStatus
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.VersionDataProvider
import com.lanretix.auuqcommon.setting.res
import com.lanretix.cs.main.AppLaunchController
import com.lanretix.cs.main.SubAppLaunchController
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.CordovaScreens
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The launch's version check (URL master URL_VERSION_CHECK, a local server) and the version-up migration. */
@RunWith(RobolectricTestRunner::class)
class AppLaunchBranchesTest {
    private val server = MockWebServer()
    private var answer = MockResponse()
    /**
     * Once counted down, the latch stays open for the rest of the test, so later requests are
     * answered at once.
     */
    private val held = CountDownLatch(1)

    @Before
    fun setUp() {
        AppLaunchController.instance.clearActions()
        SubAppLaunchController.instance.clearActions()
        server.dispatcher = object : Dispatcher() {
            // Holds each request for at most 10 s if the test never releases the latch.
            override fun dispatch(request: RecordedRequest): MockResponse { held.await(10, TimeUnit.SECONDS); return answer }
        }
        // The server starts before the master file is written, because the file embeds the
        // server's URL; the launch reads that file for its version-check address.
        server.start()
        // the URL master the launch reads (ResourceManager.loadResource: <localWebPath>/setting/a_master.json)
        File(res().localWebPath(), "setting/a_master.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"urlData":{"URL_VERSION_CHECK":"${server.url("/myauversion.json")}"}}""")
    }

    @After
    fun tearDown() { held.countDown(); server.shutdown(); CordovaScreens.endAll() }

    private fun versionFile(latest: String) = MockResponse().setBody("""{"app_version":{"csapldefault":"$latest"}}""")

    private fun launchUntil(done: () -> Boolean) {
        CordovaScreens.build().setup()
        waitFor(done)
    }

    /**
     * Returns on timeout without failing; the assertions that follow report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }

    @Test
    fun forcedUpdateAndStopAreStoredAfterTheSettingUpdate() {
        answer = versionFile("99.0.0")
        launchUntil { server.requestCount > 0 }
        // while the check is out the launch marks it scheduled (the web's tab launch action waits)
        assertEquals(VersionCheckStatus.SCHEDULED, AppPrefs.getVersionCheckStatus())
        held.countDown()
        waitFor { AppPrefs.getVersionCheckStatus() == VersionCheckStatus.FORCE_UPDATE }
        assertEquals("/myauversion.json", server.takeRequest().path)
        assertEquals(VersionCheckStatus.FORCE_UPDATE, AppPrefs.getVersionCheckStatus())
        // The stored version data is exactly the app_version object the server sent.
        assertEquals(mapOf("csapldefault" to "99.0.0"), VersionDataProvider.getMyauVersion()["app_version"])

        answer = versionFile("0.0.0")
        // The latch is already open and answer now names 0.0.0, so the second launch's check is
        // answered at once and gives FORCE_STOP; the request count of 2 shows it fetched again.
        launchUntil { AppPrefs.getVersionCheckStatus() == VersionCheckStatus.FORCE_STOP }
        assertEquals(2, server.requestCount)
        assertEquals(VersionCheckStatus.FORCE_STOP, AppPrefs.getVersionCheckStatus())
    }

    @Test
    fun theNewestApplyingVersionCountsAndALaunchResumeChecksAgainOnceTheIntervalPassed() {
        // of the versions that apply to this device, 10.0.0 is newer than this app (9.5.0) and 9.0.0 is older
        answer = MockResponse().setBody("""{"app_version":{"csapldefault":"9.0.0","os(3)":"10.0.0"}}""")
        held.countDown()
        val screen = CordovaScreens.build().setup()
        waitFor { AppPrefs.getVersionCheckStatus() == VersionCheckStatus.FORCE_UPDATE }
        // Only the newest applying version is compared, so the older default does not cancel the
        // update.
        assertEquals(VersionCheckStatus.FORCE_UPDATE, AppPrefs.getVersionCheckStatus())
        assertEquals(1, server.requestCount)

        // back from the background after the check interval, with the launch flow due
        CommonDataProvider.saveIntervalValue("VERSION_CHECK_INTERVAL", "2000/01/01 00:00:00")
        AppPrefs.setNewUiExecAppLaunchFlag(true)
        // The saved interval time lies far in the past and the launch flag is set, so the resume
        // runs a second check, seen as the second request.
        screen.pause().resume()
        waitFor { server.requestCount == 2 }
        assertEquals(2, server.requestCount)
    }

    @Test
    fun aFailedCheckLeavesNoStatusFromAnEarlierLaunch() {
        AppPrefs.setVersionCheckStatus(VersionCheckStatus.FORCE_STOP)
        // A 500 answer turns the FORCE_STOP left from before into NONE and stores no app_version.
        answer = MockResponse().setResponseCode(500)
        held.countDown()
        launchUntil { AppPrefs.getVersionCheckStatus() == VersionCheckStatus.NONE }
        assertEquals(1, server.requestCount)
        assertEquals(VersionCheckStatus.NONE, AppPrefs.getVersionCheckStatus())
        assertNull(VersionDataProvider.getMyauVersion()["app_version"])
    }

    @Test
    fun migratesOnlyFromAnOlderStoredVersion() {
        // An installed version older than this build makes create run the migration. The stored
        // version becomes this build's version with code, and each step whose threshold is above
        // the old version runs.
        VersionDataProvider.saveInstalledAppVersion("7.7.0.100")
        AppPrefs.setSmcLinked(true)
        CordovaScreens.build().create()
        assertEquals(AppVersionUtils.getVersionWithCode(), VersionDataProvider.getInstalledAppVersion())
        assertTrue(AppPrefs.isOpoPermissionRequired())                                // below 7.7.3
        assertEquals("7.7.0.100", VersionDataProvider.getInstalledAppVersionAfterResourceDownload()) // below 8.0.2
        assertFalse(AppPrefs.isSmcLinked())                                            // below 9.1.0

        // The second create finds the current version already stored, so no step runs and the
        // flags set just before stay as they are.
        AppPrefs.setSmcLinked(true)
        AppPrefs.setOpoPermissionRequired(false)
        CordovaScreens.build().create()
        assertTrue(AppPrefs.isSmcLinked())
        assertFalse(AppPrefs.isOpoPermissionRequired())
    }

    /** The launch's web-app zip (URL master URL_GET_ZIP_RESOURCE_DX) is swapped in and the next launch starts from it */
    @Test
    fun theNextLaunchLoadsItsStartPageFromTheDownloadedWebApp() {
        // Builds a zip in memory holding index.html with the text downloaded; use closes the
        // stream, which finishes the archive.
        val zip = Buffer().also { ZipOutputStream(it.outputStream()).use { z -> z.putNextEntry(ZipEntry("index.html")); z.write("downloaded".toByteArray()) } }
        // This dispatcher replaces the latch-holding one, so nothing waits. Every path other than
        // the zip gets a version file naming www file version 2.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/www.zip") MockResponse().setBody(zip) else MockResponse().setBody("""{"file_detail_version":{"www":"2"}}""")
        }
        // Overwrites the master file from setUp to add the zip URL next to the version-check URL.
        File(res().localWebPath(), "setting/a_master.json").writeText(
            """{"urlData":{"URL_VERSION_CHECK":"${server.url("/myauversion.json")}","URL_GET_ZIP_RESOURCE_DX":"${server.url("/www.zip")}"}}""")
        launchUntil { AppPrefs.isCdxWwwUpdate() }
        // A second screen starts after the swap and loads index.html from the downloaded web app's
        // directory.
        val web = CordovaScreens.build().setup().get().getAppView().view as WebView
        waitFor { shadowOf(web).lastLoadedUrl != null }
        assertEquals("${res().webScreenUrlToMyDirectory()}/index.html", shadowOf(web).lastLoadedUrl)
        assertEquals("downloaded", File(res().localCdxWebPath(), "index.html").readText())
    }
}
