/*
 * Runs MgrService under Robolectric with a catalog file written straight into the catalog dir.
 * setUp grants permissions, sets agreement, foreground and cheiser status, and saves a base
 * catalog that a test may overwrite before starting the service. Each test builds the service with
 * a ServiceController and drives it with startCommand and main-looper idling. It then checks
 * alarms, preferences, broadcasts, files, or the requests seen by a MockWebServer. The auto-log
 * test sends its alarm intents through the same controller, so they reach the one running service
 * instance.
 */
package com.lanretix.android.cheis.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.time.Duration;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * MgrService starts, loads the catalog and arms the send-log alarm; its auto-log alarm downloads
 * from the catalog's address (a local server); the upload-failure limit deletes the saved logs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.lanretix.android.cheis.crypt"})
public class MgrServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtils.setUserAgreementStatus(app, true);
        SharedPreferencesUtils.setForegroundServiceStatus(app, true);
        SharedPreferencesUtils.setCheisStatus(app, 1);
        // Base catalog: checker log on, 4 sends per day, keep 10 logs, and a send-failure limit of
        // 1, which the upload-failure test relies on.
        saveCatalog("<param type=\"enable_log_checker\" value=\"1\"/>"
                + "<param type=\"log_send_num_per_day\" value=\"4\"/>"
                + "<param type=\"log_keep_count\" value=\"10\"/>"
                + "<param type=\"log_send_fail_count\" value=\"1\"/>");
    }

    /** Saves this app's catalog file with the given params, as the catalog download would. */
    private void saveCatalog(String params) throws Exception {
        // The params are nested under an element named by this app's package name, inside the root
        // config element with version 7.
        String xml = "<checker_android_cfg version=\"7\"><" + app.getPackageName() + ">" + params
                + "</" + app.getPackageName() + "></checker_android_cfg>";
        // Written to the path the service loads from: the local catalog dir joined with the
        // catalog name from CatalogUtils.
        CatalogUtils.saveCatalogFile(app, FileUtils.getLocalCatalogDir(app) + "/" + CatalogUtils.getCatalogName(), xml);
    }

    @Test
    public void startsWithCatalogAndArmsSendAlarm() {
        ServiceController<MgrService> controller = Robolectric.buildService(MgrService.class, new Intent(app, MgrService.class));
        // create then startCommand with start id 1; idling the main looper lets the queued start
        // work finish before the checks.
        controller.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        // State 1 marks the alarm as set, and the stored trigger time lies in the future.
        assertEquals(1, SharedPreferencesUtils.getSendLogAlarmState(app));
        assertTrue(SharedPreferencesUtils.getSendLogAlarmTime(app) > System.currentTimeMillis());
        boolean loaded = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Catalog loading is reported as a broadcast whose "event" extra is cfg_loaded, so all
            // sent broadcasts are scanned for it.
            loaded |= "cfg_loaded".equals(sent.getStringExtra("event"));
        }
        assertTrue("catalog loaded", loaded);
        controller.destroy();
    }

    /** Runs one AUTO_LOG_TIME alarm and waits for its download request and its end-judge time. */
    private void autoLogAlarm(ServiceController<MgrService> controller, MockWebServer server, int requests) throws Exception {
        // withIntent makes the already-created service receive the alarm action; the start id
        // requests + 1 keeps each call distinct from the first start's id 1.
        controller.withIntent(new Intent("com.lanretix.android.checker_android.AUTO_LOG_TIME")).startCommand(0, requests + 1);
        // The download does not finish on the main looper, so this polls: at most 250 rounds of
        // idle plus a 20 ms sleep, about 5 s, until the server count reaches the target.
        for (int i = 0; i < 250 && server.getRequestCount() < requests; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The server's request count is cumulative, so the second alarm expects 2, not 1.
        assertEquals(requests, server.getRequestCount());
        // takeRequest hands out recorded requests in order, one per call, so each call reads the
        // request its own alarm made.
        assertEquals("/autolog.bin", server.takeRequest().getPath());
        // Advances the main looper clock by 5 s so delayed tasks posted there, such as the end
        // judgement, run before the next alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void autoLogAlarmDownloadsFromTheCatalogsAddressAndEnds() throws Exception {
        MockWebServer server = new MockWebServer();
        // Two 64 KiB bodies, one for each auto-log alarm; MockWebServer serves queued responses in
        // order.
        server.enqueue(new MockResponse().setBody("x".repeat(64 * 1024)));
        server.enqueue(new MockResponse().setBody("x".repeat(64 * 1024)));
        server.start();
        // HTTPS auto log (protocol 1) downloads from the catalog's auto_log_address.
        saveCatalog("<param type=\"enable_log_checker\" value=\"1\"/>"
                + "<param type=\"enable_log_checker_autolog\" value=\"1\"/>"
                + "<param type=\"auto_log_protocol\" value=\"1\"/>"
                + "<param type=\"auto_log_restrict\" value=\"0\"/>"
                + "<param type=\"auto_log_periodic_keep_day_count\" value=\"5\"/>"
                + "<param type=\"auto_log_end_judge_time\" value=\"2\"/>"
                + "<param type=\"auto_log_address\" value=\"" + server.url("/autolog.bin") + "\"/>");
        // Supplies a network operator and a current network location fix so the auto-log path has
        // both when the alarm runs.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("44050");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        ServiceController<MgrService> controller = Robolectric.buildService(MgrService.class, new Intent(app, MgrService.class));
        controller.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // First alarm: one request in total on the server.
        autoLogAlarm(controller, server, 1);
        // The save fails here (the native stand-in hands back no key), but the log ends and the next
        // alarm measures again.
        autoLogAlarm(controller, server, 2);
        controller.destroy();
        server.shutdown();
    }

    private void sendLogNg() {
        // Imitates a send failure: event sendlog_ng for a send task of request type 0; setPackage
        // limits delivery to this app's receivers.
        Intent ng = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
        ng.setPackage(app.getPackageName());
        ng.putExtra("event", "sendlog_ng");
        ng.putExtra("isSendTask", true);
        ng.putExtra("sendRequestType", 0);
        app.sendBroadcast(ng);
        // Idling delivers the broadcast to the running service's receiver before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadFailuresBeyondTheCatalogLimitDeleteTheSavedLogs() throws Exception {
        ServiceController<MgrService> controller = Robolectric.buildService(MgrService.class, new Intent(app, MgrService.class));
        controller.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        File log = new File(FileUtils.getLocalDir(app), "commList-data_0_1.csv");
        assertTrue(log.createNewFile());
        // Records a kept-log count using a default CatalogParameter, so existsKeepLogCount is true
        // until the wipe clears it.
        new LogFileUtil(app, 9, new CatalogParameter()).setLogCount();

        sendLogNg();
        assertTrue("first failure keeps the logs", log.exists());
        // One failure does not exceed the limit of 1, so the count is 1 and the file stays.
        assertEquals(1, SharedPreferencesUtils.getSendLogFailureCount(app));

        sendLogNg();
        // The second failure makes the count 2, above the limit of 1; the logs, the kept count and
        // the failure count are all reset.
        assertFalse("second failure exceeds log_send_fail_count = 1", log.exists());
        assertFalse(LogFileUtil.existsKeepLogCount(app));
        assertEquals(0, SharedPreferencesUtils.getSendLogFailureCount(app));
        controller.destroy();
    }
}
