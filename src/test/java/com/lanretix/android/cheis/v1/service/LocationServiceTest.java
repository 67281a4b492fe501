/*
 * Checks that LocationService, asked for a GPS fix by an intent extra, stops itself when the
 * checker app is absent. Otherwise it sends the fix to that app as encoded bytes. The same request
 * intent starts the service twice. The first start has nothing set. The second comes after
 * installing the checker package, granting fine location, and setting agreement, foreground and
 * cheiser status. A simulated GPS location is then pushed through the location manager shadow and
 * the main looper idled so the listener's broadcast is recorded.
 */
package com.lanretix.android.cheis.v1.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A requested GPS fix goes to the checker app as an encrypted location broadcast. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void gpsFixIsBroadcastToTheCheckerAppOnlyWhenAvailable() {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = new Intent(app, LocationService.class)
                .putExtra("com.lanretix.android.cheis.extra.REQUEST_GPS_LOCATION", true);
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);

        // Checker app missing: the service stops itself and listens to nothing.
        LocationService refused = Robolectric.buildService(LocationService.class, request).create().startCommand(0, 1).get();
        assertTrue(shadowOf(refused).isStoppedBySelf());

        PackageInfo checker = new PackageInfo();
        checker.packageName = "com.lanretix.android.checker_android";
        shadowOf(app.getPackageManager()).installPackage(checker);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SharedPreferencesUtils.setUserAgreementStatus(app, true);
        SharedPreferencesUtils.setForegroundServiceStatus(app, true);
        SharedPreferencesUtils.setCheisStatus(app, 1);
        // A new instance with start id 2; its location listener is the one the simulated fix
        // reaches.
        Robolectric.buildService(LocationService.class, request).create().startCommand(0, 2);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6);
        fix.setLongitude(139.7);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = null;
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (Intent i : broadcasts) {
            // Keeps the last broadcast addressed to the checker package, skipping any sent to
            // other targets.
            if ("com.lanretix.android.checker_android".equals(i.getPackage())) {
                sent = i;
            }
        }
        assertEquals("com.lanretix.android.cheis.action.ACTION_1", sent.getAction());
        byte[] payload = sent.getByteArrayExtra("com.lanretix.android.cheis.extra.EXTRA_1");
        assertTrue(payload.length > 0);
        // The longitude 139.7 must not appear in the bytes read as text, showing the payload is
        // not the plain coordinates.
        assertTrue("not plain JSON", !new String(payload).contains("139.7"));
        // Only EXTRA_1 carries data for a GPS request; EXTRA_2 stays absent.
        assertNull(sent.getByteArrayExtra("com.lanretix.android.cheis.extra.EXTRA_2"));
    }
}
