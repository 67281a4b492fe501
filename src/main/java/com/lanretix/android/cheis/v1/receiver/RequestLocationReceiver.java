/*
 * Turns an incoming request broadcast into a start of LocationService. When CommonUtils reports
 * that the service can run, each of the four request flags (GPS, network, passive, GNSS) present
 * on the broadcast is copied onto the service intent. Absent flags stay absent rather than being
 * set to false, so the service intent carries only what the sender gave.
 */
package com.lanretix.android.cheis.v1.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.v1.interwork.InterCheckerCommunication;
import com.lanretix.android.cheis.v1.service.LocationService;

/**
 * Launch request to location service.
 *
 */
public class RequestLocationReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "RequestLocationReceiver";

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        Log.d(LOG_TAG, "onReceive(): " + intent);
        if (CommonUtils.isLocationServiceAvailable(context)) {
            Intent locationIntent = new Intent(context, LocationService.class);
            // The hasExtra check keeps absent flags off the service intent; the false default
            // applies only when the extra exists but is not a boolean, such as the string "true".
            if (intent.hasExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GPS_LOCATION)) {
                boolean requestGpsLocation = intent.getBooleanExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GPS_LOCATION, false);
                Log.d(LOG_TAG, "onReceive(): Request GPS location " + requestGpsLocation);
                locationIntent.putExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GPS_LOCATION,
                        requestGpsLocation);
            }
            if (intent.hasExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_NETWORK_LOCATION)) {
                boolean requestNetworkLocation = intent.getBooleanExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_NETWORK_LOCATION, false);
                Log.d(LOG_TAG, "onReceive(): Request Network location " + requestNetworkLocation);
                locationIntent.putExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_NETWORK_LOCATION,
                        requestNetworkLocation);
            }
            if (intent.hasExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_PASSIVE_LOCATION)) {
                boolean requestPassiveLocation = intent.getBooleanExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_PASSIVE_LOCATION, false);
                Log.d(LOG_TAG, "onReceive(): Request Passive location " + requestPassiveLocation);
                locationIntent.putExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_PASSIVE_LOCATION,
                        requestPassiveLocation);
            }
            if (intent.hasExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GNSS)) {
                boolean requestGnss = intent.getBooleanExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GNSS, false);
                Log.d(LOG_TAG, "onReceive(): Request GNSS " + requestGnss);
                locationIntent.putExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GNSS,
                        requestGnss);
            }
            // startService can throw, for example when background service starts are disallowed;
            // the error is logged and onReceive returns normally.
            try {
                context.startService(locationIntent);
            } catch (Exception e) {
                Log.w(LOG_TAG, "onReceive(): " + e);
            }
        } else {
            // When the service is unavailable, no intent is built and the request is dropped.
            Log.d(LOG_TAG, "onReceive(): LocationService is unavailable.");
        }
    }
}
