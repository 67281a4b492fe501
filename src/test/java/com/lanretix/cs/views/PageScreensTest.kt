/*
 * Opens screens in a new-UI host activity by their scheme strings and checks them end to end under
 * Robolectric. It covers the ID login page saving its login and notifying its caller, the PDF
 * screen for a local and a downloaded file, and the WebView-update notice's buttons. Before each
 * test a master settings file is written and loaded, so URL lookups use its localhost entries.
 * After each test every Cordova screen is ended, and each step waits on the main looper for
 * fragment transactions and posted work.
 */
package com.lanretix.cs.views

import android.content.Intent
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import com.lanretix.auuqcommon.const_.PreferenceConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.res
import com.lanretix.auuqcommon.setting.transition
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.views.dialog.ModalDialogFragment
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.CordovaScreens
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.views.appupdate.NorsaTraFragment
import com.lanretix.cs.views.ast.WebBrowserAuIdFragment
import com.lanretix.cs.views.webview.MiniAppViewFragment
import com.lanretix.cs.views.webview.PDFViewFragment
import app.bridge.DialogBridge
import app.ifaction.LolaLoginAction
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The ID login page (and the next launch keeping its login), the PDF screen and the WebView-update notice, each opened by the new-UI host. */
@RunWith(RobolectricTestRunner::class)
class PageScreensTest {

    /**
     * Ends any Cordova screen a test left behind, such as the one the login test launches.
     */
    @After
    fun endScreens() = CordovaScreens.endAll()

    @Before
    fun master() {
        // The master file under the local web path carries the mini-app prefix, the login done URL
        // and the update-help URL, and ResourceManager then loads it.
        File(res().localWebPath(), "setting").apply { mkdirs() }.resolve("a_master.json").writeText(
            """{"generalData":{"MINI_APP_URL_LIST":"https://localhost/mini"},
               "urlData":{"URL_AFTER_COCOA_LOGIN":"https://localhost/done","URL_WEB_VIEW_UPDATE_HELP":"https://localhost/help"}}""")
        ResourceManager.loadResource(true)
    }

    private val host = Robolectric.buildActivity(NewUIMyauActivity::class.java).setup().get()

    private fun show(scheme: String) = host.startFragmentByScheme(scheme).also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loginPageReachingTheDoneUrlSavesTheLoginAndFiresTheCallersAction() {
        show("https://localhost/mini/top")
        val miniApp = host.supportFragmentManager.findFragmentById(R.id.navigation_wrappers) as MiniAppViewFragment
        // the mini app's ID token ran out: its re-login flow
        DataMapper.saveData("loginControlInfo", hashMapOf("info" to LolaLoginAction.LoginControlInfo(true)))
        // The modal's URI carries the login URL and the caller's fragment tag, both URI-encoded.
        // The tag names the fragment that later gets the login-complete action, as the alert below
        // shows.
        DialogBridge.showModal(host, transition().createUri("LOGIN", hashMapOf(
            WebBrowserAuIdFragment.INTENT_KEY_EASY_LOGIN_URL to Uri.encode("https://localhost/login?a=1"),
            WebBrowserAuIdFragment.INTENT_KEY_CALLER_FRAGMENT_TAG to Uri.encode(miniApp.tag))), true)
        idle()
        val modal = host.supportFragmentManager.findFragmentByTag("ModalDialogFragment") as ModalDialogFragment
        val login = modal.childFragmentManager.fragments.single() as WebBrowserAuIdFragment
        val web = login.requireView().findViewById<WebView>(R.id.webView)!!
        // The done parameter is URL_AFTER_COCOA_LOGIN from the master, percent-encoded. It is
        // appended after the given query, followed by the two flag parameters.
        assertEquals("https://localhost/login?a=1&done=https%3A%2F%2Flocalhost%2Fdone&ccalg=true&permission=true",
            shadowOf(web).lastLoadedUrl)
        // Reporting the done URL as finished is what stands for the login page reaching the end of
        // its flow.
        shadowOf(web).webViewClient.onPageFinished(web, "https://localhost/done")
        idle()
        assertTrue(CommonDataProvider.isAuIdLogin())
        // the caller got the login-complete action: the mini app tells the token was renewed
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        assertEquals(host.getString(R.string.vtkt_alert_title), alert.findViewById<android.widget.TextView>(R.id.title)!!.text.toString())

        // the next launch keeps the login (no clearing of cookies, au ID and LOLa data)
        CookieManager.getInstance().setCookie("https://localhost", "s=1")
        CordovaScreens.build().setup()
        assertTrue(CommonDataProvider.isAuIdLogin())
        assertEquals("s=1", CookieManager.getInstance().getCookie("https://localhost"))
    }

    @Test
    fun pdfScreenOpensForAPdfUrlAndClosesFromItsButton() {
        show("myauaplcall://?p=MAV013015")
        show("file:///nowhere/terms.pdf")
        val pdf = host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper) as PDFViewFragment
        assertEquals("terms.pdf", pdf.pdfFileName)
        // a file that can't be read shows the error text
        assertEquals(View.VISIBLE, pdf.requireView().findViewById<View>(R.id.pdf_error_text)!!.visibility)
        pdf.requireView().findViewById<View>(R.id.pdf_close_button)!!.performClick()
        idle()
        assertTrue(!pdf.isAdded)
    }

    /**
     * Robolectric's PdfRenderer can't open a document (ParcelFileDescriptor.detachFd fails there and
     * pdfium isn't in its native runtime): this one keeps the file it was handed and has no pages.
     */
    @Implements(PdfRenderer::class)
    class HandedPdf {
        /**
         * handed is static so that the test can read it after the screen has built the renderer;
         * it keeps the file from the most recent construction.
         */
        companion object { var handed: File? = null }
        /**
         * /proc/self/fd/N is the procfs link to the descriptor's open file, so its canonical path
         * is the file that was opened.
         */
        @Implementation fun __constructor__(input: ParcelFileDescriptor) { handed = File("/proc/self/fd/${input.fd}").canonicalFile }
        /**
         * Reports zero pages, so the screen sees an empty document.
         */
        @Implementation fun getPageCount(): Int = 0
        @Implementation fun close() {}
    }

    @Test
    @Config(shadows = [HandedPdf::class])
    fun pdfScreenDownloadsAnHttpPdfIntoTheCacheAndShowsIt(): Unit = MockWebServer().use { server ->
        val held = CountDownLatch(1)
        // Each response is held until the latch opens, or for at most 5 seconds, so the progress
        // view can be checked while the download is still pending. dispatch runs on the server's
        // thread, not on the main looper.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(onePagePdf()))
                .also { held.await(5, TimeUnit.SECONDS) }
        }
        show("myauaplcall://?p=MAV013015")
        // as a web page's PDF link routes (BaseFragmentWebViewClient.openPdfViewer)
        show(server.url("/terms.pdf").newBuilder().addQueryParameter("myauaplParam_isPdfViewer", "true").toString())
        val pdf = host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper) as PDFViewFragment
        val progress = pdf.requireView().findViewById<View>(R.id.pdf_progress)!!
        assertEquals(View.VISIBLE, progress.visibility)
        held.countDown()
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds in all. Each round idles the
        // main looper so work posted by the download is handled, and polling stops once the
        // progress view is gone.
        for (i in 0 until 250) { idle(); if (progress.visibility == View.GONE) break; Thread.sleep(20) }
        assertEquals("/terms.pdf?myauaplParam_isPdfViewer=true", server.takeRequest().path)
        val cached = File(res().pdfCacheDirectoryPath(), "terms.pdf")
        assertArrayEquals(onePagePdf(), cached.readBytes())
        // The download time is stored under the prefix plus the file name, here
        // PREF_PDF_LAST_DOWNLOAD_TIME_PREFIX + terms.pdf, and must be a Long.
        assertTrue(CommonDataProvider.getValueForKey(PreferenceConst.PREF_PDF_LAST_DOWNLOAD_TIME_PREFIX + "terms.pdf") is Long)
        // the renderer was handed the downloaded file
        assertEquals(cached.canonicalFile, HandedPdf.handed)
        assertEquals("terms.pdf", pdf.pdfFileName)
        assertEquals(View.GONE, pdf.requireView().findViewById<View>(R.id.pdf_error_text)!!.visibility)
    }

    /** A one-page PDF (a blue band on a 200 x 100 page), written out by hand with its cross-reference table. */
    private fun onePagePdf(): ByteArray {
        // The stream's /Length is the length of this string, 26 characters.
        val content = "0 0 1 rg 20 20 160 60 re f"
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream")
        val out = StringBuilder("%PDF-1.4\n")
        // Each object's offset is the builder's length just before that object is appended. The
        // header %PDF-1.4 plus its newline is 9 characters, so object 1 starts at 9. Character
        // counts equal byte counts because all the text is ASCII.
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        // The table holds one more entry than there are objects, because entry 0 is the free head
        // with generation 65535. Four objects therefore give a count and a /Size of 5.
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        // Each entry is a ten-digit zero-padded offset, for example 0000000009 00000 n for object
        // 1, listed in object order.
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray()
    }

    @Test
    fun updateNoticeButtonsOpenTheHelpAndCloseTheApp() {
        show("myauaplcall://?p=MAV004005_5")
        val notice = host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper) as NorsaTraFragment
        // each button holds its label, which the notice fills in
        val detail = notice.requireView().findViewById<ViewGroup>(R.id.show_detail_button)!!
        val close = notice.requireView().findViewById<ViewGroup>(R.id.close_app_button)!!
        assertEquals(NorsaTraFragment.TEXT_SHOW_DETAIL_BUTTON_VIEW, detail.findViewById<TextView>(R.id.show_detail_button_text)!!.text.toString())
        assertEquals(NorsaTraFragment.TEXT_CLOSE_APP_BUTTON_VIEW, close.findViewById<TextView>(R.id.close_app_button_text)!!.text.toString())
        detail.performClick()
        // The detail button opens URL_WEB_VIEW_UPDATE_HELP from the master in an outside activity
        // and leaves the host running.
        val help = shadowOf(host.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, help.action)
        assertEquals("https://localhost/help", help.dataString)
        assertTrue(!host.isFinishing)
        close.performClick()
        assertTrue(host.isFinishing)
    }
}
