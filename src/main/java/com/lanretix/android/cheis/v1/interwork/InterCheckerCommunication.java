package com.lanretix.android.cheis.v1.interwork;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.utils.Log;

public abstract class InterCheckerCommunication {

    private static final String LOG_TAG = "InterCheckerCommunication";

    private static final String INTENT_ACTION_LOCATION_CHANGED = "com.lanretix.android.cheis.action.ACTION_1";
    private static final String INTENT_EXTRA_LOCATION_DATA = "com.lanretix.android.cheis.extra.EXTRA_1";
    private static final String INTENT_EXTRA_GNSS_DATA = "com.lanretix.android.cheis.extra.EXTRA_2";
    public static final String INTENT_ACTION_REQUEST_LOCATION
            = "com.lanretix.android.cheis.action.REQUEST_LOCATION";
    public static final String INTENT_EXTRA_REQUEST_GPS_LOCATION
            = "com.lanretix.android.cheis.extra.REQUEST_GPS_LOCATION";
    public static final String INTENT_EXTRA_REQUEST_NETWORK_LOCATION
            = "com.lanretix.android.cheis.extra.REQUEST_NETWORK_LOCATION";
    public static final String INTENT_EXTRA_REQUEST_PASSIVE_LOCATION
            = "com.lanretix.android.cheis.extra.REQUEST_PASSIVE_LOCATION";
    public static final String INTENT_EXTRA_REQUEST_GNSS
            = "com.lanretix.android.cheis.extra.REQUEST_GNSS";

    private static final String PACKAGE_NAME_CHECKER = "com.lanretix.android.checker_android";

    public static void sendLocationIntent(@NonNull Context context,
            String provider, @NonNull Location location) {
        Log.d(LOG_TAG, "sendLocationIntent(): " + provider + ", " + location);
        String locationJsonString = LocationJson.generateLocationJsonString(context, provider, location);
        // The substitution runs before encryption, so the receiving side has to decrypt first and
        // then reverse the character table.
        locationJsonString = CryptUtils.obfuscate(locationJsonString);
        byte[] locationJsonEncrypted = CryptUtils.encrypt(locationJsonString);
        // The JSON is never empty, since it is at least "{}", so a null here means encryption
        // failed, and then nothing is broadcast.
        if (locationJsonEncrypted != null && locationJsonEncrypted.length > 0) {
            Intent locationIntent = new Intent(INTENT_ACTION_LOCATION_CHANGED);
            // Setting the package limits delivery to receivers in the checker app.
            locationIntent.setPackage(PACKAGE_NAME_CHECKER);
            locationIntent.putExtra(INTENT_EXTRA_LOCATION_DATA, locationJsonEncrypted);
            context.sendBroadcast(locationIntent);
        } else {
            Log.d(LOG_TAG, "sendLocationIntent(): location data is invalid.");
        }
    }

    public static void sendLocationIntent(@NonNull Context context, @NonNull GnssStatus status) {
        Log.d(LOG_TAG, "sendLocationIntent(): " + status);
        String locationJsonString = LocationJson.generateLocationJsonString(status);
        // Same sequence as the Location variant, but the payload is the satellite signal JSON and
        // goes under the GNSS extra key.
        locationJsonString = CryptUtils.obfuscate(locationJsonString);
        byte[] locationJsonEncrypted = CryptUtils.encrypt(locationJsonString);
        if (locationJsonEncrypted != null && locationJsonEncrypted.length > 0) {
            Intent locationIntent = new Intent(INTENT_ACTION_LOCATION_CHANGED);
            locationIntent.setPackage(PACKAGE_NAME_CHECKER);
            locationIntent.putExtra(INTENT_EXTRA_GNSS_DATA, locationJsonEncrypted);
            context.sendBroadcast(locationIntent);
        } else {
            Log.d(LOG_TAG, "sendLocationIntent(): Gnss status is invalid.");
        }
    }
}
