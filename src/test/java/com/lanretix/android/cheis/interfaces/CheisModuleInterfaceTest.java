package com.lanretix.android.cheis.interfaces;

import app.auth2.KlopLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.module.ModuleIFBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * J18 / J21: the module-interface notices reach the manifest receivers, which store the flags and
 * start or stop the CHEIS services as the agreement, foreground and cheiser gates decide. The
 * test calls the module the way the KLoP2 engine would.
 */
@RunWith(RobolectricTestRunner.class)
public class CheisModuleInterfaceTest {

    private Application app;
    private ShadowApplication shadowApp;
    private ModuleIFBase module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        module = new CheisModuleInterface();
    }

    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the app joins it: MyAuApplication's KLoP start hands the engine the module, and the app's agreement notice reaches CHEIS. */
    @Test
    public void theAppsAgreementNoticeReachesCheisThroughTheEngine() {
        assertFalse(SharedPreferencesUtils.getUserAgreementStatus(app));
        KlopLauncher.LauncherCompanion.setUserAgreement(true);
        deliver();
        assertTrue(SharedPreferencesUtils.getUserAgreementStatus(app));
    }

    @Test
    public void noticesBeforeInitAreRefused() {
        assertEquals(3, module.setUserAgreement(true));
        assertEquals(3, module.noticeWifiConnected("s", "b", "1"));
        assertFalse(module.getUserAgreement());
    }

    @Test
    public void agreementAndForegroundStartTheServicesOnlyForTheCheiser() {
        module.init(app, true, null);
        assertEquals(0, module.setForegroundServiceStatus(true));
        assertEquals(0, module.setUserAgreement(true));
        deliver();

        assertTrue(module.getUserAgreement());
        assertTrue(SharedPreferencesUtils.getForegroundServiceStatus(app));
        Intent cheis = shadowApp.getNextStartedService();
        assertEquals(CheisService.class.getName(), cheis.getComponent().getClassName());
        assertTrue("a new candidate asks for an election",
                cheis.getBooleanExtra(CheisService.INTENT_EXTRA_REQUEST_PROBE_CHEISER_CANDIDATE, false));
        // Not elected yet: no log service.
        while ((cheis = shadowApp.getNextStartedService()) != null) {
            assertFalse(MgrService.class.getName().equals(cheis.getComponent().getClassName()));
        }

        SharedPreferencesUtils.setCheisStatus(app, 1);
        module.setUserId("user-1");
        module.setForegroundServiceStatus(true);
        deliver();
        assertEquals("user-1", SharedPreferencesUtils.getUserId(app));
        boolean mgrStarted = false;
        Intent started;
        while ((started = shadowApp.getNextStartedService()) != null) {
            mgrStarted |= MgrService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(mgrStarted);

        // Withdrawing the agreement stops the log service.
        module.setUserAgreement(false);
        deliver();
        assertEquals(MgrService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void wifiNoticesGoToTheLogServiceReceiverInThisPackage() {
        module.init(app, false, null);
        assertEquals(0, module.noticeWifiConnected("au_Wi-Fi", "11:22:33:44:55:66", "10.1"));
        Intent sent = shadowApp.getBroadcastIntents().get(shadowApp.getBroadcastIntents().size() - 1);
        assertEquals("com.lanretix.android.checker_android.WIFI_CONNECT", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        assertEquals("11:22:33:44:55:66", sent.getStringExtra("wifi_connect_bssid"));
        assertNull(sent.getComponent());
    }
}
