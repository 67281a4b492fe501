/*
 * Checks how the boot, package-replaced, SIM-state and exact-alarm receivers act on the stored
 * gate flags. setUp grants agreement, foreground status and the cheiser role. Each test then calls
 * a receiver's onReceive directly and inspects Robolectric's record of started and stopped
 * services, sent broadcasts and scheduled alarms. mgrStarted and stopped drain those queues as
 * they read them, so each check sees only what happened since the previous drain. That is why the
 * SIM test drains the stop queue before the step whose stop it checks.
 */
package com.lanretix.android.cheis.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

/** Boot, package-replaced, SIM and exact-alarm broadcasts start or stop the services by the gates. */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastReceiversTest {

    private Application app;
    private ShadowApplication shadowApp;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Shadow of the alarm service, read for the next scheduled alarm and its trigger time.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        SharedPreferencesUtils.setUserAgreementStatus(app, true);
        SharedPreferencesUtils.setForegroundServiceStatus(app, true);
        SharedPreferencesUtils.setCheisStatus(app, 1);
        // Resets the in-memory flag held by VolatilePreferences so each test starts with it false.
        VolatilePreferences.setIsSetForegroundServiceStatus(false);
    }

    private boolean mgrStarted() {
        Intent started;
        boolean mgr = false;
        // Keeps polling until the queue returns null, so every started service is consumed even
        // after MgrService is found; the next call starts from an empty queue.
        while ((started = shadowApp.getNextStartedService()) != null) {
            mgr |= MgrService.class.getName().equals(started.getComponent().getClassName());
        }
        return mgr;
    }

    private boolean stopped(Class<?> service) {
        Intent stopped;
        boolean found = false;
        // Same draining loop over stopped services, so calling it once just to clear earlier stops
        // is valid, as the SIM test does.
        while ((stopped = shadowApp.getNextStoppedService()) != null) {
            found |= service.getName().equals(stopped.getComponent().getClassName());
        }
        return found;
    }

    @Test
    public void simReadyStartsTheCheisersServicesOnlyWithPermissions() {
        // The "ss" extra carries the SIM state; READY is the value these tests use to make the
        // receiver act.
        Intent sim = new Intent(Intent.ACTION_SIM_STATE_CHANGED).putExtra("ss", "READY");

        new SimStateChangedReceiver().onReceive(app, sim);
        // Without location and phone permission MgrService is not started, yet the send-log alarm
        // state still becomes 1, so the alarm does not wait on those permissions.
        assertFalse("no location / phone permission", mgrStarted());
        assertEquals("only the send alarm is set", 1, SharedPreferencesUtils.getSendLogAlarmState(app));

        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        new SimStateChangedReceiver().onReceive(app, sim);
        assertTrue(mgrStarted());

        // Clears stop records left by the earlier calls, so the final assertion only sees the stop
        // caused by losing the cheiser role.
        stopped(MgrService.class);
        // Status 0 means this app is not the cheiser; the same READY broadcast then stops
        // MgrService instead of starting it.
        SharedPreferencesUtils.setCheisStatus(app, 0);
        new SimStateChangedReceiver().onReceive(app, sim);
        assertFalse("not the cheiser", mgrStarted());
        assertTrue(stopped(MgrService.class));
    }

    @Test
    public void dataSaverOnWipesTheLogsAndStopsInsteadOfStarting() throws Exception {
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Turns on background data restriction, which sends the SIM receiver down the
        // wipe-and-stop path even though both permissions are granted.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        // An empty file in the local log dir; its removal proves the wipe ran.
        File log = new File(FileUtils.getLocalDir(app), "wifi_0_1.csv");
        assertTrue(log.createNewFile());

        new SimStateChangedReceiver().onReceive(app, new Intent(Intent.ACTION_SIM_STATE_CHANGED).putExtra("ss", "READY"));

        assertFalse(log.exists());
        assertFalse(mgrStarted());
        boolean stopAsked = false;
        for (Intent sent : shadowApp.getBroadcastIntents()) {
            // The stop request is a broadcast with this action rather than a stopService call, so
            // every sent broadcast is scanned for it.
            stopAsked |= "com.lanretix.android.checker_android.MgrService.action_detected_null".equals(sent.getAction());
        }
        assertTrue(stopAsked);
    }

    @Test
    public void bootStopsForNotJpUserAndArmsRebootWhileCheckerIsOff() {
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Retry state 2 makes boot schedule nothing at all; the second call with state 0 takes the
        // normal path.
        SharedPreferencesUtils.setRetrySendLogState(app, 2);   // not a JP user
        SharedPreferencesUtils.setCheckerEnable(app, false);
        // With the checker disabled and a reboot day of 3, the normal boot path arms a checker
        // reboot alarm.
        SharedPreferencesUtils.setCheckerRebootDay(app, 3);
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms.getNextScheduledAlarm());

        SharedPreferencesUtils.setRetrySendLogState(app, 0);
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, SharedPreferencesUtils.getCheckerRebootAlarmState(app));
        long rebootAt = SharedPreferencesUtils.getCheckerRebootAlarmTime(app);
        // The long product is 172,800,000 ms, two days, so a reboot day of 3 must land beyond now
        // plus that span.
        assertTrue(rebootAt > System.currentTimeMillis() + 2L * 24 * 60 * 60 * 1000);
        // The stored reboot time is exactly the trigger time of the alarm the shadow reports.
        assertEquals(rebootAt, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void exactAlarmPermissionRestoresTheStoredAlarms() {
        long sendAt = System.currentTimeMillis() + 60 * 60 * 1000;
        // Only the stored state and time are set; no alarm exists yet, as the next assertion
        // confirms.
        SharedPreferencesUtils.setSendLogAlarmState(app, SharedPreferencesUtils.ALARM_STATE_ALREADY_SET);
        SharedPreferencesUtils.setSendLogAlarmTime(app, sendAt);
        assertNull(alarms.getNextScheduledAlarm());

        // On a permission change the receiver records the exact-alarm state and re-arms the stored
        // send-log alarm at its saved time.
        new ExactAlarmStateChangedReceiver().onReceive(app, new Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED));

        assertTrue(SharedPreferencesUtils.getExactAlarmState(app));
        assertEquals(sendAt, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void packageReplacedWipesLocalLogsAndWaitsForTheForegroundNotice() throws Exception {
        File log = new File(FileUtils.getLocalDir(app), "commList-data_0_1.csv");
        assertTrue(log.createNewFile());
        // Set false first so the assertion below shows the replace handler turns checker enable
        // back on.
        SharedPreferencesUtils.setCheckerEnable(app, false);

        new MyPackageReplacedReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertFalse(log.exists());
        assertTrue(SharedPreferencesUtils.getCheckerEnable(app));
        assertTrue(stopped(MgrService.class));
        // The foreground flag is reset until the app tells it again, so only the election
        // service runs, to hand the cheiser role over.
        assertFalse(SharedPreferencesUtils.getForegroundServiceStatus(app));
        // The first started service after the replace must be CheisService with the probe request
        // extra; mgrStarted then drains the rest and finds no MgrService.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(CheisService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(CheisService.INTENT_EXTRA_REQUEST_PROBE_CHEISER_CANDIDATE, false));
        assertFalse(mgrStarted());
    }
}
