/*
 * Opens the in-app browser and the mini-app browser in a new-UI host by URL and drives them
 * through their WebView shadows. The tests cover loading, the footer's reload, history and
 * function-menu buttons, the JS bridge's close, and links getting the app header. They also cover
 * hiding on error and showing on reload, the mini app's close prompt, and slide-in pages closing
 * back to the page below. Each test builds its own host, and master settings written to the local
 * web path decide which URLs count as mini apps or get the header.
 */
package com.lanretix.cs.views.webview

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.res
import com.lanretix.cs.app001.R
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.views.general.GeneralFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The in-app browser and the mini-app browser, opened by the new-UI host from a URL. */
@RunWith(RobolectricTestRunner::class)
class BrowserScreensTest {

    /**
     * Builds, creates, starts and resumes a new activity on each call.
     */
    private fun host() = Robolectric.buildActivity(NewUIMyauActivity::class.java).setup().get()

    private fun NewUIMyauActivity.show(scheme: String) = startFragmentByScheme(scheme).also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Searches the view tree depth-first and returns the first ListView it finds, or null when
     * there is none. It is used to reach the list inside a dialog's decor view.
     */
    private fun android.view.View.listView(): ListView? = this as? ListView
        ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).listView() } }

    /**
     * The shadow of the fragment's WebView records loaded URLs, extra headers and navigation
     * calls.
     */
    private fun web(f: BaseWebBrowserFragment) = shadowOf(f.requireView().findViewById<WebView>(R.id.webView))

    @Test
    fun browserLoadsItsUrlAndItsFooterAndBridgeAct() {
        val host = host()
        host.show("myauaplcall://?p=MAV013015")
        // a push opens it with the push marker, which the page does not get
        host.show("https://localhost/page?a=1&transType=push")
        val f = host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper) as App3BrowserViewFragment
        assertEquals("https://localhost/page?a=1", web(f).lastLoadedUrl)
        f.requireView().findViewById<android.view.View>(R.id.refreshButton)!!.performClick()
        assertEquals(1, web(f).reloadInvocations)
        // the page has loaded; the function menu's "open in the browser" hands it to the device's browser
        val view = f.requireView().findViewById<WebView>(R.id.webView)!!
        web(f).webViewClient.onPageFinished(view, "https://localhost/page?a=1")
        // the footer's buttons are laid out with a size, on the screen; back and forward walk the page's history
        val footer = listOf(R.id.rewindButton, R.id.forwardButton, R.id.refreshButton, R.id.openFunction)
            .map { f.requireView().findViewById<android.view.View>(it)!! }
        assertTrue(footer.all { it.width > 0 && it.height > 0 && it.getGlobalVisibleRect(android.graphics.Rect()) })
        // The shadow's history is filled by hand so that back and forward have entries to move
        // between.
        web(f).pushEntryToHistory("https://localhost/page?a=1")
        web(f).pushEntryToHistory("https://localhost/next")
        footer[0].performClick()
        assertEquals(1, web(f).goBackInvocations)
        footer[1].performClick()
        assertEquals(1, web(f).goForwardInvocations)
        assertTrue(f.requireView().findViewById<android.view.View>(R.id.openFunction)!!.isEnabled)
        f.requireView().findViewById<android.view.View>(R.id.openFunction)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = ShadowDialog.getLatestDialog().window!!.decorView.listView()!!
        // Item 0 of the function menu is the open-in-browser action.
        menu.performItemClick(menu, 0, 0)
        val browser = shadowOf(host.application).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, browser.action)
        assertEquals("https://localhost/page?a=1", browser.dataString)
        // the page closes itself through the JS bridge
        (web(f).getJavascriptInterface("csapp") as WebViewInterface).close()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(f.isAdded)
        // Closing removes the browser and leaves a GeneralFragment in the container.
        assertTrue(host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper) is GeneralFragment)
    }

    /**
     * A minimal main-frame GET request with a user gesture, which is enough for the client's
     * override and error callbacks.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun followedLinksCarryTheAppHeaderAndAFailedPageShowsAgainOnReload() {
        File(res().localWebPath(), "setting").apply { mkdirs() }.resolve("a_master.json")
            .writeText("""{"generalData":{"URL_USER_AGENT_CUSTOM_HEADER_TARGET_LIST":"https://localhost/"}}""")
        ResourceManager.loadResource(true)
        val host = host()
        host.show("myauaplcall://?p=MAV013015")
        host.show("https://localhost/page")
        val f = host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper) as App3BrowserViewFragment
        val page = f.requireView().findViewById<WebView>(R.id.webView)!!
        // A true result means the client handles the link itself, loading it into the same WebView
        // with the extra header.
        assertTrue(web(f).webViewClient.shouldOverrideUrlLoading(page, request("https://localhost/next")))
        assertEquals("https://localhost/next", web(f).lastLoadedUrl)
        assertTrue(web(f).lastAdditionalHttpHeaders.containsKey("appuserinfo"))
        // the page failed to load: it is hidden until the footer's reload
        web(f).webViewClient.onReceivedError(page, request("https://localhost/next"), object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        })
        assertEquals(View.GONE, page.visibility)
        f.requireView().findViewById<View>(R.id.refreshButton)!!.performClick()
        assertEquals(View.VISIBLE, page.visibility)
    }

    private fun listMiniApp() {
        File(res().localWebPath(), "setting").apply { mkdirs() }.resolve("a_master.json")
            .writeText("""{"generalData":{"MINI_APP_URL_LIST":"https://localhost/mini"}}""")
        ResourceManager.loadResource(true)
    }

    @Test
    fun miniAppLoadsItsUrlAndAsksBeforeClosing() {
        listMiniApp()
        val host = host()
        host.show("myauaplcall://?p=MAV013015")
        host.show("https://localhost/mini/top")
        val f = host.supportFragmentManager.findFragmentById(R.id.navigation_wrappers) as MiniAppViewFragment
        assertEquals("https://localhost/mini/top", web(f).lastLoadedUrl)
        // The close button sits in the host's header, not in the fragment's view, and it asks
        // before closing.
        host.findViewById<android.view.View>(R.id.header_close_mini_app)!!.performClick()
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        // Confirming with the positive button removes the mini app.
        alert.findViewById<Button>(R.id.positive_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(f.isAdded)
    }

    @Test
    fun otherBrowserPagesSlideInAndClose() {
        listMiniApp()
        val host = host()
        // the theme's attributes resolve with the anim and attr types swapped after linking
        val colorPrimary = android.util.TypedValue()
        // Resolving colorPrimary through the theme must give the orange color; a mix-up of
        // resource types would break this.
        assertTrue(host.theme.resolveAttribute(R.attr.colorPrimary, colorPrimary, true))
        assertEquals(host.getColor(R.color.color_au_orange), colorPrimary.data)
        host.show("myauaplcall://?p=MAV013015")
        host.show("https://localhost/page")
        val page = host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper) as App3BrowserViewFragment
        page.openOtherBrowser("https://localhost/other")
        shadowOf(Looper.getMainLooper()).idle()
        val other = host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper) as App3BrowserViewFragment
        // the slide-in (R.anim.fragment_slide_in_up) has started: it raises the page above the one below
        assertEquals(100f, other.requireView().translationZ, 0f)
        (web(other).getJavascriptInterface("csapp") as WebViewInterface).close()
        shadowOf(Looper.getMainLooper()).idle()
        // assertSame checks that closing returns to the very instance shown before, not to a
        // recreated one.
        assertSame(page, host.supportFragmentManager.findFragmentById(R.id.navigation_wrapper))
        // a mini-app link with ?newWindow opens the next page, which slides in and closes without asking
        host.show("https://localhost/mini/top")
        val top = host.supportFragmentManager.findFragmentById(R.id.navigation_wrappers) as MiniAppViewFragment
        top.openNewPage("https://localhost/mini/next?newWindow")
        shadowOf(Looper.getMainLooper()).idle()
        val next = host.supportFragmentManager.findFragmentById(R.id.navigation_wrappers) as MiniAppViewFragment
        assertEquals(100f, next.requireView().translationZ, 0f)
        // For a page opened with ?newWindow, the close shows no dialog and goes straight back to
        // top.
        host.findViewById<android.view.View>(R.id.header_close_mini_app)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(top, host.supportFragmentManager.findFragmentById(R.id.navigation_wrappers))
    }
}
