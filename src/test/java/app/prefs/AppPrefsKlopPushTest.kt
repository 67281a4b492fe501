/*
 * Checks how AppPrefs stores the KLoP agreement state, the update-dialog counter and the received
 * OPO KPP serial ids with their receive times. Robolectric gives each test fresh storage, so each
 * test first sees the defaults.
 */
package app.prefs

import app.config.AppConfig
import app.sela.status.AgreementState
import com.lanretix.auuqcommon.const_.PreferenceConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stored values the KLoP agreement gate and the OPO push de-duplication read. */
@RunWith(RobolectricTestRunner::class)
class AppPrefsKlopPushTest {

    @Before
    fun setUp() {
        // Runs before each test so AppConfig holds the Robolectric application before AppPrefs is
        // first read or written.
        AppConfig.setApplicationContext(RuntimeEnvironment.getApplication())
    }

    @Test
    fun klopAgreementIsNoneUntilChosenAndUnknownValuesReadAsNone() {
        assertEquals(AgreementState.NONE, AppPrefs.klopAgreeFlag)
        AppPrefs.klopAgreeFlag = AgreementState.DISAGREED
        // Written through AppPrefs and read through its accessor, so both routes share one stored
        // value.
        assertEquals(AgreementState.DISAGREED, AppPrefs.accessor.klopAgreeFlag)
        AppPrefs.klopAgreeFlag = AgreementState.AGREED
        assertEquals(AgreementState.AGREED, AppPrefs.klopAgreeFlag)
        // A raw string that matches no AgreementState is written under the same key, and reading
        // it back gives NONE rather than failing.
        AppPrefs.saveString(PreferenceConst.PREF_KLOP_AGREE_FLAG, "2")
        assertEquals(AgreementState.NONE, AppPrefs.klopAgreeFlag)

        assertEquals(0, AppPrefs.showKlopUpdateDialogCount)
        // The counter cycles through 1 to 30: from 0 this stores 0 % 30 + 1 = 1, and from 30 it
        // would store 1 again.
        AppPrefs.showKlopUpdateDialogCount = AppPrefs.showKlopUpdateDialogCount % 30 + 1
        assertEquals(1, AppPrefs.showKlopUpdateDialogCount)
    }

    @Test
    fun receivedSerialIdsKeepTheirTimes() {
        assertTrue(AppPrefs.getReceivedOpoKppSerialIdList().isEmpty())
        val now = 1_765_700_000_123L
        AppPrefs.saveReceivedOpoKppSerialIdList(hashMapOf("KPP-1" to now, "KPP-2" to now - 86_400_000L))

        val stored = AppPrefs.getReceivedOpoKppSerialIdList()
        assertEquals(setOf("KPP-1", "KPP-2"), stored.keys)
        // Read through Number, so the check holds whatever numeric type the stored map hands back,
        // compared as exact longs.
        assertEquals(now, (stored["KPP-1"] as Number).toLong())
        assertEquals(now - 86_400_000L, (stored["KPP-2"] as Number).toLong())
    }
}
