package com.lanretix.cs.views

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.res
import com.lanretix.auuqcommon.setting.transition
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.views.dialog.ModalDialogFragment
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.views.appupdate.NorsaTraFragment
import com.lanretix.cs.views.ast.WebBrowserAuIdFragment
import com.lanretix.cs.views.webview.MiniAppViewFragment
import com.lanretix.cs.views.webview.PDFViewFragment
import app.bridge.DialogBridge
import app.ifaction.LolaLoginAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J10 ID login page (and the next launch keeping its login), J11 PDF screen, J12 WebView-update notice, each opened by the new-UI host. */
@RunWith(RobolectricTestRunner::class)
class PageScreensTest {

    @Before
    fun master() {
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
        DialogBridge.showModal(host, transition().createUri("LOGIN", hashMapOf(
            WebBrowserAuIdFragment.INTENT_KEY_EASY_LOGIN_URL to Uri.encode("https://localhost/login?a=1"),
            WebBrowserAuIdFragment.INTENT_KEY_CALLER_FRAGMENT_TAG to Uri.encode(miniApp.tag))), true)
        idle()
        val modal = host.supportFragmentManager.findFragmentByTag("ModalDialogFragment") as ModalDialogFragment
        val login = modal.childFragmentManager.fragments.single() as WebBrowserAuIdFragment
        val web = login.requireView().findViewById<WebView>(R.id.webView)!!
        assertEquals("https://localhost/login?a=1&done=https%3A%2F%2Flocalhost%2Fdone&ccalg=true&permission=true",
            shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.onPageFinished(web, "https://localhost/done")
        idle()
        assertTrue(CommonDataProvider.isAuIdLogin())
        // the caller got the login-complete action: the mini app tells the token was renewed
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        assertEquals(host.getString(R.string.vtkt_alert_title), alert.findViewById<android.widget.TextView>(R.id.title)!!.text.toString())

        // J3: the next launch keeps the login (no clearing of cookies, au ID and LOLa data)
        CookieManager.getInstance().setCookie("https://localhost", "s=1")
        Robolectric.buildActivity(MyauCordovaActivity::class.java).setup()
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

    @Test
    fun updateNoticeButtonsOpenTheHelpAndCloseTheApp() {
        show("myauaplcall://?p=MAV004005_5")
        val notice = host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper) as NorsaTraFragment
        notice.requireView().findViewById<View>(R.id.show_detail_button)!!.performClick()
        val help = shadowOf(host.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, help.action)
        assertEquals("https://localhost/help", help.dataString)
        assertTrue(!host.isFinishing)
        notice.requireView().findViewById<View>(R.id.close_app_button)!!.performClick()
        assertTrue(host.isFinishing)
    }
}
