/*
 * Drives CheisModuleInterface as the KLoP2 engine would, either through its ModuleIFBase methods
 * or from the app through KlopLauncher. It then checks what the manifest receivers store and which
 * CHEIS services they start or stop. Notices travel as broadcasts, so each step calls deliver()
 * before reading preferences or the shadow's started, stopped and broadcast queues. A cheis status
 * of 1 is what lets MgrService start alongside CheisService.
 */
package com.lanretix.android.cheis.interfaces;

import app.auth2.KlopLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.module.ModuleIFBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The module-interface notices reach the manifest receivers, which store the flags and
 * start or stop the CHEIS services as the agreement, foreground and cheiser gates decide. The
 * tests call the module the way the KLoP2 engine would, or start from the app through the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class CheisModuleInterfaceTest {

    private Application app;
    private ShadowApplication shadowApp;
    /**
     * Typed as ModuleIFBase, so the tests call the module only through that interface.
     */
    private ModuleIFBase module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        module = new CheisModuleInterface();
    }

    private void deliver() {
        // Runs everything queued on the paused main looper, including broadcast deliveries to the
        // receivers and the tasks they post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last broadcast of the action (a service's thread may add to the list meanwhile). */
    private Intent lastSent(String action) {
        List<Intent> sent = shadowApp.getBroadcastIntents();
        // Walks from the end so the newest match wins, and returns null when no broadcast carries
        // the action.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    /**
     * As the app joins it: MyAuApplication's KLoP start hands the engine the module, which reports
     * its foreground service running; the app's agreement and token notices reach CHEIS, and for
     * a device elected before the receivers start both the election and the log service.
     */
    @Test
    public void theAppsStartAndNoticesRunCheisThroughTheEngine() {
        assertFalse(SharedPreferencesUtils.getUserAgreementStatus(app));
        // Marks this device elected before the notices arrive, so the receivers start MgrService
        // too.
        SharedPreferencesUtils.setCheisStatus(app, 1);
        // Sent from the app side through KlopLauncher; the module made in setUp is not used here.
        KlopLauncher.LauncherCompanion.setUserAgreement(true);
        KlopLauncher.LauncherCompanion.setAuIdToken("token-1");
        deliver();

        assertTrue(SharedPreferencesUtils.getUserAgreementStatus(app));
        assertTrue(SharedPreferencesUtils.getForegroundServiceStatus(app));
        assertEquals("token-1", SharedPreferencesUtils.getUserId(app));
        boolean cheisStarted = false;
        boolean mgrStarted = false;
        Intent started;
        // Drains the whole started-service queue, so the checks hold whatever order the two starts
        // came in.
        while ((started = shadowApp.getNextStartedService()) != null) {
            cheisStarted |= CheisService.class.getName().equals(started.getComponent().getClassName());
            mgrStarted |= MgrService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(cheisStarted);
        assertTrue(mgrStarted);
    }

    /** The platform's Wi-Fi connect reaches the running MgrService through the engine: after its 3 s wait it starts a Wi-Fi connect log. */
    @Test
    @Config(instrumentedPackages = {"com.lanretix.android.cheis.crypt"})
    public void aWifiConnectBroadcastReachesMgrService() throws Exception {
        SharedPreferencesUtils.setCheisStatus(app, 1);
        // Debug intents are on and the catalog enables the log checker and Wi-Fi logging, the
        // setup under which the debug Wi-Fi log broadcasts are read below.
        SharedPreferencesUtils.setEnableDebugIntent(app, true);
        CatalogUtils.saveCatalogFile(app, FileUtils.getLocalCatalogDir(app) + "/" + CatalogUtils.getCatalogName(),
                "<checker_android_cfg version=\"7\"><" + app.getPackageName() + "><param type=\"enable_log_checker\" value=\"1\"/>"
                        + "<param type=\"enable_log_wifi\" value=\"1\"/></" + app.getPackageName() + "></checker_android_cfg>");
        KlopLauncher.LauncherCompanion.setUserAgreement(true);
        deliver();
        ServiceController<MgrService> mgr = Robolectric.buildService(MgrService.class, new Intent(app, MgrService.class));
        // Creates the service and gives it one start command with flags 0 and start id 1, as the
        // system would after startService.
        mgr.create().startCommand(0, 1);
        deliver();

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("au_Wi-Fi");
        shadowOf(info).setBSSID("11:22:33:44:55:66");
        // Puts the SSID and BSSID into the shadow WifiManager's connection info; the broadcast
        // below carries only the NetworkInfo, so the BSSID checked later comes from here.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // A NetworkInfo in CONNECTED state for TYPE_WIFI, as the platform attaches to
        // NETWORK_STATE_CHANGED_ACTION.
        connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(connected);
        deliver();
        // The platform broadcast comes back out as this package's WIFI_CONNECT broadcast, with the
        // BSSID as an extra.
        assertEquals("11:22:33:44:55:66",
                lastSent("com.lanretix.android.checker_android.WIFI_CONNECT").getStringExtra("wifi_connect_bssid"));

        // Advances the paused main-looper clock by 3 seconds, so the delayed log start runs
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent logStart = lastSent("com.lanretix.android.cheis.action.DEBUG_WIFI_LOG_START");
        assertEquals("Wi-Fi connect log", 5, logStart.getIntExtra("com.lanretix.android.cheis.extra.LOG_TYPE", 0));
        assertEquals("started", 0, logStart.getIntExtra("com.lanretix.android.cheis.extra.RESULT", -1));
        // The log runs on its own thread; it ends before the service does.
        for (int i = 0; i < 250 && lastSent("com.lanretix.android.cheis.action.DEBUG_WIFI_LOG_STOP") == null; i++) {
            Thread.sleep(20);
        }
        mgr.destroy();
    }

    @Test
    public void noticesBeforeInitAreRefused() {
        // Before init, every notice returns 3 and nothing is stored, so the agreement still reads
        // false.
        assertEquals(3, module.setUserAgreement(true));
        assertEquals(3, module.noticeWifiConnected("s", "b", "1"));
        assertFalse(module.getUserAgreement());
    }

    @Test
    public void agreementAndForegroundStartTheServicesOnlyForTheCheiser() {
        module.init(app, true, null);
        // After init, the notices return 0.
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
        // Sending the foreground status again, now that the device is elected, makes the receivers
        // decide again and start MgrService.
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
        // getNextStoppedService reads stopService calls, which are queued apart from the starts.
        assertEquals(MgrService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void wifiNoticesGoToTheLogServiceReceiverInThisPackage() {
        module.init(app, false, null);
        assertEquals(0, module.noticeWifiConnected("au_Wi-Fi", "11:22:33:44:55:66", "10.1"));
        // Read without deliver(), since the shadow records a broadcast as soon as it is sent.
        Intent sent = shadowApp.getBroadcastIntents().get(shadowApp.getBroadcastIntents().size() - 1);
        assertEquals("com.lanretix.android.checker_android.WIFI_CONNECT", sent.getAction());
        // A set package with no component makes an implicit broadcast limited to receivers in this
        // app's package.
        assertEquals(app.getPackageName(), sent.getPackage());
        assertEquals("11:22:33:44:55:66", sent.getStringExtra("wifi_connect_bssid"));
        assertNull(sent.getComponent());
    }
}
