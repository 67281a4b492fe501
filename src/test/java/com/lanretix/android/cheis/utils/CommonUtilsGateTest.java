/*
 * Tests the CommonUtils gate checks by turning stored flags on one at a time and reading each gate
 * after every step. The order in the first test shows the chain. Agreement and foreground status
 * make this app available as cheiser and allow CheisService. Cheis status 1 is also needed for
 * MgrService and the log gates, and withdrawing agreement closes them again. tearDown clears the
 * last connected APN, the one in-memory value the APN test sets.
 */
package com.lanretix.android.cheis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lanretix.android.cheis.catalog.CatalogParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The availability gates every CHEIS job checks before it runs. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsGateTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Nulls the static APN so a later test starts with no known APN.
        VolatilePreferences.setLastConnectedApn(null);
    }

    @Test
    public void servicesNeedAgreementForegroundAndCheiser() {
        assertFalse(CommonUtils.isCheiserAvailable(context));
        assertFalse(CommonUtils.isMgrServiceAvailable(context));

        SharedPreferencesUtils.setUserAgreementStatus(context, true);
        assertFalse("no foreground service", CommonUtils.isCheiserAvailable(context));

        SharedPreferencesUtils.setForegroundServiceStatus(context, true);
        assertTrue(CommonUtils.isCheiserAvailable(context));
        assertTrue(CommonUtils.isCheisServiceAvailable(context));
        assertFalse("not elected", CommonUtils.isMgrServiceAvailable(context));

        SharedPreferencesUtils.setCheisStatus(context, 1);
        assertTrue(CommonUtils.isMgrServiceAvailable(context));
        assertTrue(CommonUtils.isCheckerLogAvailable(context));
        assertTrue(CommonUtils.isWifiLogAvailable(context));
        // The location gate also needs the checker app installed, which this environment lacks, so
        // it stays false while the other gates open.
        assertFalse("checker app not installed", CommonUtils.isLocationServiceAvailable(context));

        SharedPreferencesUtils.setUserAgreementStatus(context, false);
        assertFalse(CommonUtils.isMgrServiceAvailable(context));
        assertFalse(CommonUtils.isWifiLogAvailable(context));
    }

    @Test
    public void catalogCheckerOffStopsCheckerLogsButNotWifiLogs() {
        SharedPreferencesUtils.setUserAgreementStatus(context, true);
        SharedPreferencesUtils.setForegroundServiceStatus(context, true);
        SharedPreferencesUtils.setCheisStatus(context, 1);
        // Checker enable false closes only the checker-log gate; the wifi-log gate ignores it.
        SharedPreferencesUtils.setCheckerEnable(context, false);

        assertFalse(CommonUtils.isCheckerLogAvailable(context));
        assertTrue(CommonUtils.isWifiLogAvailable(context));
    }

    @Test
    public void mvnoIsAnApnOutsideTheWhitelist() {
        CatalogParameter catalog = new CatalogParameter();
        // A single whitelist entry; an APN counts as MVNO only when it is known and not in this
        // list.
        catalog.paramApnWhitelist = new String[] {"au.example"};

        // With no last connected APN the check returns false rather than treating the unknown APN
        // as MVNO.
        assertFalse("unknown APN", CommonUtils.isMvnoApn(context, catalog));
        VolatilePreferences.setLastConnectedApn("au.example");
        assertFalse(CommonUtils.isMvnoApn(context, catalog));
        VolatilePreferences.setLastConnectedApn("mvno.example");
        assertTrue(CommonUtils.isMvnoApn(context, catalog));
    }

    @Test
    public void randomBoundsAndVoiceCallNames() {
        // A bound of 0 gives -1 rather than throwing; the loop checks that the two-argument form
        // stays within -2..2 inclusive and the one-argument form stays below 3.
        assertEquals(-1, CommonUtils.nextRandomInt(0));
        for (int i = 0; i < 50; i++) {
            int v = CommonUtils.nextRandomInt(-2, 2);
            assertTrue(v >= -2 && v <= 2);
            assertTrue(CommonUtils.nextRandomInt(3) < 3);
        }
        // The first two labels count as voice-call log types; the third does not.
        assertTrue(CommonUtils.isCollectLogTypeVoiceCall("音声着信"));
        assertTrue(CommonUtils.isCollectLogTypeVoiceCall("音声発信"));
        assertFalse(CommonUtils.isCollectLogTypeVoiceCall("自動通信"));
    }
}
