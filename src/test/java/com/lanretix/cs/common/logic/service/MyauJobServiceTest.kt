/*
 * Runs job 102 of MyauJobService the way the scheduler would, then checks the HTTP requests made,
 * what the placed widget shows and what stays scheduled. setUp points the remote URLs at a
 * MockWebServer whose dispatcher answers by path: the mutable versionFile for the version check,
 * customer data for /0826 and an empty object otherwise. It also writes the master settings file
 * with the version-check URL and loads RemoteConfig with a stop hour one ahead of now. Login and
 * agreement are marked done and the network is reported online. Tests place a widget, run the job
 * until it finishes and an optional condition holds, and read the request paths in arrival order.
 */
package com.lanretix.cs.common.logic.service

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.PersistableBundle
import android.widget.TextView
import app.config.RemoteConfig
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.setting.res
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.logic.widget.MyauAppWidgetResizableProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The auto-update job (id 102) run by the system against a local server, its skip rules and its schedule. */
@RunWith(RobolectricTestRunner::class)
// a sandbox of its own (own class loader): other tests' launches leave the process-wide loading state set,
// and AutoUpdateController stops while it is set
@Config(instrumentedPackages = ["com.lanretix.cs.common.logic.service"])
class MyauJobServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * The dispatcher reads this on every request, so a test can change what the version check
     * returns before it runs the job.
     */
    private var versionFile = "{}"
    private val scheduler get() = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    /**
     * Read once per test instance. Locale.JAPAN sets calendar conventions, not the time zone, so
     * the hour follows the default time zone.
     */
    private val hour = Calendar.getInstance(Locale.JAPAN).get(Calendar.HOUR_OF_DAY)

    /** The customer's line with its remaining data, as 0826 answers and as the app stores it (0248). */
    private fun customerData(remaining: String) = """{"useStaGetDemdResEntity":{"conInfLst":[{"conClf":"01","stsCd":"",
        "conInfKey":"09011112222","auconid":"A1","feeplnInf":{"feeplnNm":"Plan","ulPln":"Y","apynOpcd":"P1","maxStepSu":"",
        "meriharidcObjPlnkb":""},"dtchrgOpEntInf":{"dtchrgopentum":"02"},"auInf":{"ntwClf":"L"},
        "whlmoLfeeRefInf":{"lteCmTlamrglThsdvlGbyteSu":"20"},"zanDataCapctyInf":{"zanDataCapcty":"$remaining"}}]}}"""

    @Before
    fun setUp() {
        // Cleared first so mapped data left by an earlier test does not reach this one.
        DataMapper.clearData()
        server.dispatcher = object : Dispatcher() {
            // Paths are compared without their query string, so requests that carry parameters
            // still match.
            override fun dispatch(request: RecordedRequest) = MockResponse().setHeader("Content-Type", "application/json")
                .setBody(when (request.path!!.substringBefore('?')) {
                    "/myauversion.json" -> versionFile
                    // the customer's lines with the remaining data the widget shows
                    "/0826" -> customerData("7")
                    else -> "{}"
                })
        }
        server.start()
        // The master file under the local web path supplies URL_VERSION_CHECK. Its parent
        // directories are created first so writeText does not fail.
        File(res().localWebPath(), "setting/a_master.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"urlData":{"URL_VERSION_CHECK":"${server.url("/myauversion.json")}"}}""")
        RemoteConfig.load(JSONObject()
            .put("URL_EMERGENCY_INFO", server.url("/emergency").toString())
            .put("URL_OIFWBWII0826", server.url("/0826").toString())
            .put("URL_AUID_COCOA_LOGIN_URLS", server.url("/login").toString())
            .put("AUTO_UPDATE_STOP_TIME", "${(hour + 1) % 24}")
            // no random spread, so the delay is the minimum interval alone
            .put("AUTO_UPDATE_DIVIDE_TIME", 0))
        CommonDataProvider.saveAuIdLogin(true)
        CommonDataProvider.saveIsCompleteAgreementProcess(true)
        // the device is online
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    @After
    fun tearDown() = server.shutdown()

    /** Places a 2x2 widget and lets the system send it its first update. */
    private fun placeWidget() {
        val provider = ComponentName(context, MyauAppWidgetResizableProvider::class.java)
        // Binds widget id 1 with the 2x2 layout, so the update broadcast has a widget to draw
        // into.
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(1, AppWidgetProviderInfo().apply {
            this.provider = provider; initialLayout = R.layout.app_widget_2x2
        })
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(1)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads a view's text from widget 1's current views. It throws if the widget or the view is
     * missing.
     */
    private fun shown(id: Int) =
        shadowOf(AppWidgetManager.getInstance(context)).getViewFor(1)!!.findViewById<TextView>(id)!!.text.toString()

    /** Starts job 102 the way JobScheduler does and waits for jobFinished. */
    private fun runJob(until: () -> Boolean = { false }) {
        val bool = Boolean::class.javaPrimitiveType!!
        // JobParameters is built by reflection with this constructor's parameter list. Only job id
        // 102 and empty bundles are set; the rest is null, zero or false. On a platform level with
        // another signature, getConstructor throws.
        val params = JobParameters::class.java.getConstructor(IBinder::class.java, String::class.java, Int::class.javaPrimitiveType,
            PersistableBundle::class.java, Bundle::class.java, ClipData::class.java, Int::class.javaPrimitiveType, bool, bool, bool,
            Array<Uri>::class.java, Array<String>::class.java, Network::class.java)
            .newInstance(null, null, 102, PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null)
        val service = Robolectric.buildService(MyauJobService::class.java).create().get()
        // Returning true means the work goes on after onStartJob returns and ends with
        // jobFinished.
        assertTrue(service.onStartJob(params))
        // Polls up to 250 times, about 5 seconds of sleep, idling the looper each round. It stops
        // early only once the job has finished and until() holds, so the default, always false,
        // waits the full budget.
        for (i in 0 until 250) {
            if (shadowOf(service).isJobFinished && until()) break
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        assertTrue(shadowOf(service).isJobFinished)
    }

    /**
     * Takes exactly requestCount recorded requests, in arrival order; asking takeRequest for more
     * would block.
     */
    private fun paths() = (0 until server.requestCount).map { server.takeRequest().path!!.substringBefore('?') }

    @Test
    fun jobRunsTheChainAndRedrawsTheWidgets() {
        // what the app stored when it last fetched the customer data
        IFDataProvider.saveIFData("OIFWBWOI0248", customerData("12.5"))
        IFDataProvider.saveIFData("OIFWBMAP0002", """{"result":{"zanDataCapctyInf":[{"auconid":"A1","zanDataCapcty":"12.5"}]}}""")
        placeWidget()
        // The stored 12.5 is shown with two decimals: 12.50.
        assertEquals("12.50", shown(R.id.zanDataText))
        // the first widget accepted schedules the job
        assertEquals(listOf(102), scheduler.allPendingJobs.map { it.id })
        assertEquals(MyauJobService::class.java.name, scheduler.allPendingJobs[0].service.className)
        // The job is scheduled with a minimum latency of 24 hours, since AUTO_UPDATE_DIVIDE_TIME
        // is 0.
        assertEquals(TimeUnit.HOURS.toMillis(24), scheduler.allPendingJobs[0].minLatencyMillis)
        // a run that started over 10 minutes ago and never ended does not block this one
        AppPrefs.accessor.setAutoUpdateProcessing(true)
        AppPrefs.accessor.setAutoUpdateStartTime(System.currentTimeMillis() - 11 * 60_000L)

        // Waits until the widget shows 7, the value /0826 returns, formatted as 7.00.
        runJob { shown(R.id.zanDataText) == "7.00" }
        // The chain runs in this order: version check, emergency info, then customer data.
        assertEquals(listOf("/myauversion.json", "/emergency", "/0826"), paths())
        assertEquals("7.00", shown(R.id.zanDataText))
        assertEquals("090-1111-2222", shown(R.id.mainText))
        // Job 102 is still the only pending job after the run.
        assertEquals(listOf(102), scheduler.allPendingJobs.map { it.id })

        // the last widget removed: the job is cancelled
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
            .setComponent(ComponentName(context, MyauAppWidgetResizableProvider::class.java)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Int>(), scheduler.allPendingJobs)
    }

    @Test
    fun versionNoLongerServedShowsItsTextOnTheWidgets() {
        placeWidget()
        versionFile = """{"app_version":{"csapldefault":"0.0.1"}}"""
        // With this version file the run stops after the version check, and the widget shows the
        // version-check error message.
        runJob { shown(R.id.errorText) == context.getString(R.string.widget_msg_is_version_check_error) }
        assertEquals(context.getString(R.string.widget_msg_is_version_check_error), shown(R.id.errorText))
        assertEquals(listOf("/myauversion.json"), paths())
    }

    @Test
    fun anAppOlderThanThePermitVersionIsNotUpdated() {
        versionFile = """{"auto_update_permit_version":"10.0.0"}"""
        // until { true } ends the wait as soon as the job finishes. With a permit version of
        // 10.0.0, only the version file is fetched.
        runJob { true }
        assertEquals(listOf("/myauversion.json"), paths())
    }

    @Test
    fun suppressedHourAndRunningJobSkipButReschedule() {
        // A stop hour equal to the current hour suppresses the run: no request is made, yet job
        // 102 is pending again.
        RemoteConfig.load(JSONObject().put("AUTO_UPDATE_STOP_TIME", "$hour"))
        runJob()
        assertEquals(0, server.requestCount)
        assertEquals(listOf(102), scheduler.allPendingJobs.map { it.id })

        // outside the suppressed hours, but a run started a minute ago is still going
        scheduler.cancelAll()
        RemoteConfig.load(JSONObject().put("AUTO_UPDATE_STOP_TIME", "${(hour + 1) % 24}"))
        AppPrefs.accessor.setAutoUpdateProcessing(true)
        // A start one minute ago is inside the 10-minute window, so the run counts as still going,
        // unlike the 11 minutes set in the first test.
        AppPrefs.accessor.setAutoUpdateStartTime(System.currentTimeMillis() - 60_000L)
        runJob()
        assertEquals(0, server.requestCount)
        assertEquals(listOf(102), scheduler.allPendingJobs.map { it.id })
    }
}
