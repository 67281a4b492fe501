/*
 * Launches the Agreement activity under Robolectric with and without the system WebView package
 * installed, and checks where it goes next. Both launch controllers are singletons whose queued
 * actions could carry over from earlier launches, so they are cleared before each test.
 */
package com.lanretix.cs.app001

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.lanretix.cs.main.AppLaunchController
import com.lanretix.cs.main.SubAppLaunchController
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The launcher moves on to the main screen, or stops at the WebView-disabled dialog. */
@RunWith(RobolectricTestRunner::class)
class AgreementTest {

    @Before
    fun emptyLaunchQueues() {
        AppLaunchController.instance.clearActions()
        SubAppLaunchController.instance.clearActions()
    }

    @Test
    fun withWebViewOpensTheMainScreenAndFinishes() {
        val app = RuntimeEnvironment.getApplication()
        // Installing an enabled package under the system WebView's package name is what lets
        // Agreement's WebView check pass.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.webview"; enabled = true }
        })
        val agreement = Robolectric.buildActivity(Agreement::class.java).setup().get()
        // On success Agreement starts MyauCordovaActivity, finishes itself and shows no dialog.
        assertEquals(MyauCordovaActivity::class.java.name, shadowOf(agreement).nextStartedActivity.component!!.className)
        assertTrue(agreement.isFinishing)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    /** No WebView: the dialog stands alone (nothing opened, screen kept) until its close button finishes the screen. */
    @Test
    fun withoutWebViewShowsTheDisabledDialogAndOpensNothing() {
        // No WebView package is installed in this test, so the check fails during setup.
        val agreement = Robolectric.buildActivity(Agreement::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(agreement.getString(R.string.msg_webView_invalid_dialog), shadowOf(dialog).message.toString())
        assertNull(shadowOf(agreement).nextStartedActivity)
        assertFalse(agreement.isFinishing)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Drains the main looper so that work queued by the click runs before the finish check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(agreement.isFinishing)
        assertNull(shadowOf(agreement).nextStartedActivity)
    }
}
