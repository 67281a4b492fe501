/*
 * Registers a CheisReceiver for the PROBE action in setup and drives it with ordered broadcasts
 * whose starting result extras describe a rival candidate. A final result receiver captures the
 * extras once the receiver chain has run, so each assertion reads whoever holds package_name at
 * the end. NOTIFY is tested by calling onReceive directly, and the cheiser status is read back
 * through SharedPreferencesUtils.
 */
package com.lanretix.android.cheis.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ordered PROBE broadcast elects one cheiser (higher CHEIS version, then later catalog,
 * then lower priority number, then package name) and NOTIFY sets this app's cheiser status.
 */
@RunWith(RobolectricTestRunner.class)
public class CheiserElectionTest {

    private Application app;
    /**
     * A one-element array lets the anonymous result receiver store its bundle, since an inner
     * class cannot assign a local variable.
     */
    private final Bundle[] result = new Bundle[1];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new CheisReceiver(), new IntentFilter(InterCheisCommunication.INTENT_ACTION_PROBE_CHEISER_CANDIDATE));
    }

    /**
     * The bundle becomes the ordered broadcast's initial result extras, so a receiver can replace
     * package_name when this app outranks the rival described by the other keys.
     */
    private Bundle probe(String pkg, int version, long lastModified, int priority) {
        Bundle bundle = new Bundle();
        bundle.putString("package_name", pkg);
        bundle.putInt("cheis_major_version", version);
        bundle.putLong("catalog_last_modified", lastModified);
        bundle.putInt("cheis_priority", priority);
        app.sendOrderedBroadcast(new Intent(InterCheisCommunication.INTENT_ACTION_PROBE_CHEISER_CANDIDATE), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Passing true makes getResultExtras create an empty bundle rather than
                        // return null when no extras are set.
                        result[0] = getResultExtras(true);
                    }
                }, null, Activity.RESULT_OK, null, bundle);
        // Robolectric queues ordered broadcast delivery on the main looper, so without idling
        // result[0] would still hold the previous probe's bundle.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /**
     * The test sets both flags before expecting this app to win; with neither set, the probe comes
     * back unchanged.
     */
    private void becomeCandidate() {
        SharedPreferencesUtils.setUserAgreementStatus(app, true);
        SharedPreferencesUtils.setForegroundServiceStatus(app, true);
    }

    @Test
    public void candidateWinsOnlyWhenItRanksHigher() {
        // No agreement: the bundle is left as it came.
        assertEquals("a.other", probe("a.other", 1, 0L, 5).getString("package_name"));

        becomeCandidate();
        // This app's CHEIS major version is 55 (no checker app, not LQC).
        assertEquals(app.getPackageName(), probe("a.other", 1, 0L, 5).getString("package_name"));
        // Version 56 beats this app's 55, so the rival stays.
        assertEquals("a.other", probe("a.other", 56, 0L, 5).getString("package_name"));
        // Same version, no catalog here (-1) loses to any catalog time.
        assertEquals("a.other", probe("a.other", 55, 0L, 5).getString("package_name"));
        // Same version and time: priority 1000 (default) loses to 5, beats 2000.
        assertEquals("a.other", probe("a.other", 55, -1L, 5).getString("package_name"));
        // With version and time tied, priority 2000 loses to this app's default of 1000 because
        // the lower number wins.
        assertEquals(app.getPackageName(), probe("z.other", 55, -1L, 2000).getString("package_name"));
        // Same everything: package name order decides.
        assertEquals("a.other", probe("a.other", 55, -1L, 1000).getString("package_name"));
        // With everything tied, "a.other" keeps the result and "zzz.other" loses it, so the name
        // that sorts first wins.
        assertEquals(app.getPackageName(), probe("zzz.other", 55, -1L, 1000).getString("package_name"));
    }

    @Test
    public void anAppWithoutThePermissionCannotReplaceTheProbeResult() throws Exception {
        becomeCandidate();
        PackageInfo other = new PackageInfo();
        other.packageName = "a.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        IntentFilter filter = new IntentFilter(InterCheisCommunication.INTENT_ACTION_PROBE_CHEISER_CANDIDATE);
        // Priority -1000 makes this receiver run after CheisReceiver, which uses the default of 0,
        // so it gets the last chance to rewrite the result.
        filter.setPriority(-1000);
        app.createPackageContext("a.other", 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putString("package_name", "a.other");
            }
        }, filter);

        InterCheisCommunication.sendProbeCheiserCandidateBroadcast(app, true, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // Status 1 shows that a.other's rewrite did not take the cheiser role from this app.
        assertEquals(1, SharedPreferencesUtils.getCheisStatus(app));
    }

    @Test
    public void notifySetsTheCheiserStatus() {
        Intent notify = new Intent(InterCheisCommunication.INTENT_ACTION_NOTIFY_CHEISER);
        notify.putExtra(InterCheisCommunication.INTENT_EXTRA_KEY_PACKAGE_NAME, app.getPackageName());
        // Calling onReceive directly needs no broadcast and no looper idling before the status is
        // read.
        new CheisReceiver().onReceive(app, notify);
        assertEquals(1, SharedPreferencesUtils.getCheisStatus(app));

        // putExtra replaces the earlier package name under the same key, so the second NOTIFY
        // names a different app and the status drops to 0.
        notify.putExtra(InterCheisCommunication.INTENT_EXTRA_KEY_PACKAGE_NAME, "other.app");
        new CheisReceiver().onReceive(app, notify);
        assertEquals(0, SharedPreferencesUtils.getCheisStatus(app));
    }
}
