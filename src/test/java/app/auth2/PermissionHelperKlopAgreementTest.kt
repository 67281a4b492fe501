/*
 * Checks how PermissionHelper's completion callback moves the stored KLoP agreement for each
 * request code. The steps share AppPrefs state, so each assertion depends on the ones before it.
 */
package app.auth2

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import app.config.AppConfig
import app.prefs.AppPrefs
import app.sela.status.AgreementState
import app.sela.status.AppConstants.RequestCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The permission dialog's answer decides the KLoP agreement the engine is told about. */
@RunWith(RobolectricTestRunner::class)
class PermissionHelperKlopAgreementTest {

    private lateinit var activity: Activity
    // COARSE and READ_PHONE_NUMBERS are answered here: they are not sent to analytics.
    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_NUMBERS)

    @Before
    fun setUp() {
        AppConfig.setApplicationContext(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).get()
    }

    /**
     * Returns the value the helper passed to its completion callback, or null if the callback was
     * never called.
     */
    private fun answer(code: RequestCode, vararg results: Int): Boolean? {
        var finished: Boolean? = null
        // code.code passes the numeric request code; permissions and results are paired by index.
        PermissionHelper.onRequestPermissionsResult(activity, code.code, permissions, results) { finished = it }
        return finished
    }

    @Test
    fun denialRefusesAndFullGrantAfterStartupCheckRestoresAgreement() {
        AppPrefs.klopAgreeFlag = AgreementState.AGREED
        // One denied permission on the plain PERMISSION request reports false and turns AGREED
        // into DISAGREED.
        assertEquals(false, answer(RequestCode.PERMISSION, PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals(AgreementState.DISAGREED, AppPrefs.klopAgreeFlag)

        // a full grant restores AGREED only while the startup check left the flag restorable
        assertEquals(false, answer(RequestCode.PERMISSION_UPDATE, PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals(AgreementState.DISAGREED, AppPrefs.klopAgreeFlag)

        AppPrefs.isKlopAgreeFlagRestorable = true
        // With the restorable flag set, a full grant reports true, restores AGREED and clears the
        // flag, so a later restore needs the flag set again.
        assertEquals(true, answer(RequestCode.PERMISSION_UPDATE, PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals(AgreementState.AGREED, AppPrefs.klopAgreeFlag)
        assertFalse(AppPrefs.isKlopAgreeFlagRestorable)

        // the app-start request never changes the agreement
        assertEquals(false, answer(RequestCode.PERMISSION_APP_START, PERMISSION_DENIED, PERMISSION_DENIED))
        assertEquals(AgreementState.AGREED, AppPrefs.klopAgreeFlag)
    }
}
