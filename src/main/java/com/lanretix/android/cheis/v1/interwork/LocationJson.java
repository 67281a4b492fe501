/*
 * Builds the JSON text sent to the checker app: one method serialises a Location fix together with
 * the sending app's package name and version, the other collects signal strengths of GPS
 * satellites from a GnssStatus. Both always return a string, because failures are logged and the
 * fields added so far are kept.
 */
package com.lanretix.android.cheis.v1.interwork;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LocationJson {

    private static final String LOG_TAG = "LocationJson";

    @NonNull
    public static String generateLocationJsonString(@NonNull Context context,
            String provider, @NonNull Location location) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package_name", context.getPackageName());
            jsonObject.put("version_code", CommonUtils.getAppVersionCode(context));
            jsonObject.put("requested_provider", provider);
            jsonObject.put("provider", location.getProvider());
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude", location.getLongitude());
            jsonObject.put("altitude", location.getAltitude());
            jsonObject.put("accuracy", location.getAccuracy());
            jsonObject.put("speed", location.getSpeed());
            // The bearing key is left out when the fix has none, rather than written as 0.
            if (location.hasBearing()) {
                jsonObject.put("bearing", location.getBearing());
            }
            jsonObject.put("time", location.getTime());
            jsonObject.put("is_from_mock_provider", location.isFromMockProvider());
            String locationType = "";
            BaseBundle extras = location.getExtras();
            // The "" default covers both missing extras and a missing key, so
            // network_location_type appears only when a non-empty value exists.
            if (extras != null) {
                locationType = extras.getString("networkLocationType", "");
            }
            if (!TextUtils.isEmpty(locationType)) {
                jsonObject.put("network_location_type", locationType);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "generateLocationJsonString()", e);
        }
        String locationJsonString = jsonObject.toString();
        Log.d(LOG_TAG, "generateLocationJsonString(): " + locationJsonString);
        return locationJsonString;
    }

    @NonNull
    public static String generateLocationJsonString(@NonNull GnssStatus status) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        int i = 0;
        int count = status.getSatelliteCount();
        // Only GPS-constellation entries are kept, in status order; 10 satellites of which 4 are
        // GPS give a 4-element array, and none gives "snr": [].
        for (; i < count; i++) {
            if (status.getConstellationType(i) == GnssStatus.CONSTELLATION_GPS) {
                // Each value has its own try so that one rejected reading, such as NaN, skips only
                // that satellite.
                try {
                    jsonArray.put(status.getCn0DbHz(i));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "generateLocationJsonString()", e);
                }
            }
        }
        try {
            jsonObject.put("snr", jsonArray);
        } catch (Exception e) {
            Log.e(LOG_TAG, "generateLocationJsonString()", e);
        }
        String locationJsonString = jsonObject.toString();
        Log.d(LOG_TAG, "generateLocationJsonString(): " + locationJsonString);
        return locationJsonString;
    }
}
