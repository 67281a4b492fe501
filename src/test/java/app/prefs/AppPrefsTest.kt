/*
 * Checks AppPrefs' launch flags and stored schemes, and that AppPrefs and the common library's
 * CommonDataProvider, KlopUtil and AppVersionUtils share one store. Values are written through
 * AppPrefs or its accessor and read through the other, so both routes are shown to use the same
 * keys.
 */
package app.prefs

import org.robolectric.RuntimeEnvironment
import app.auth2.AppVersionUtils
import app.config.AppConfig
import app.sela.status.AgreementState
import com.lanretix.auuqcommon.apputil.KlopUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.PreferenceConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppPrefsTest {

    @Before
    fun setUp() {
        AppConfig.setApplicationContext(RuntimeEnvironment.getApplication())
    }

    @Test
    fun launchFlagsRoundTripAndStartUnset() {
        // A fresh store reads every flag as false and the intent scheme as an empty string, not
        // null.
        assertFalse(AppPrefs.isNewUiExecAppLaunch())
        assertFalse(AppPrefs.accessor.isNewUiButtonSchemeFlag())
        assertEquals("", AppPrefs.getIntentScheme())

        AppPrefs.setNewUiExecAppLaunchFlag(true)
        AppPrefs.accessor.setNewUiButtonSchemeFlag(true)
        AppPrefs.setOpoPermissionRequired(true)
        assertTrue(AppPrefs.isNewUiExecAppLaunch())
        assertTrue(AppPrefs.isNewUiButtonSchemeFlag())
        assertTrue(AppPrefs.isOpoPermissionRequired())

        // Clearing the button-scheme flag and writing false to the launch flag both read back as
        // false.
        AppPrefs.clearNewUiButtonSchemeFlag()
        AppPrefs.setNewUiExecAppLaunchFlag(false)
        assertFalse(AppPrefs.isNewUiButtonSchemeFlag())
        assertFalse(AppPrefs.isNewUiExecAppLaunch())
    }

    @Test
    fun schemesAreKeptUntilCleared() {
        AppPrefs.setIntentScheme("myauaplcall://?p=MAV004001")
        AppPrefs.accessor.setNewUiAppScheme("MAV005001")
        assertEquals("myauaplcall://?p=MAV004001", AppPrefs.accessor.getIntentScheme())
        assertEquals("MAV005001", AppPrefs.getNewUiAppScheme())

        // Clearing the new-UI scheme leaves the intent scheme untouched, so the two are kept under
        // separate keys.
        AppPrefs.clearNewUiAppScheme()
        assertEquals("", AppPrefs.getNewUiAppScheme())
        assertEquals("myauaplcall://?p=MAV004001", AppPrefs.getIntentScheme())
    }

    /** The two layers share one store: what the library writes or clears, the app layer reads. */
    @Test
    fun bothLayersReadOneStore() {
        AppPrefs.saveVtktToken("t1")
        // The token is saved by the app layer and cleared by the library, and the app layer then
        // reads an empty string.
        CommonDataProvider.clearVTKT()
        assertEquals("", AppPrefs.storedVtktToken())

        CommonDataProvider.saveDscrRsl(AppConst.DscrRslType.OPEN_ID)
        // The value the library saves as OPEN_ID is what AppVersionUtils reports as the OpenID
        // state.
        assertTrue(AppVersionUtils.isOpenIdState())

        // one key for what both layers keep: the KLoP agreement, and the contrast setting the web saves as app data
        AppPrefs.klopAgreeFlag = AgreementState.AGREED
        assertTrue(KlopUtil.isKlopAgreed())
        CommonDataProvider.saveCorrectAppData(PreferenceConst.CONTRAST_SETTING, PreferenceConst.PREF_CODE_TRUE)
        // The contrast setting is saved as app data with PREF_CODE_TRUE and read back as a boolean
        // true.
        assertTrue(CommonDataProvider.getContrastSetting())
    }
}
