/*
 * Keeps location providers and a GNSS status callback running in a started service, and forwards
 * every fix or satellite status it receives through InterCheckerCommunication. Each start intent
 * carries an optional boolean extra per source; onStartCommand turns each into a nullable Boolean,
 * where null means leave that source alone, and hands all four to requestOrRemoveLocationUpdates,
 * which registers or removes listeners. Every started source arms a delayed stop message on a
 * main-looper Handler, so it turns itself off unless started again before its timeout. Passive and
 * GNSS on/off states are saved in SharedPreferences so a sticky restart can restore them, and the
 * service stops itself once no source is active.
 */
package com.lanretix.android.cheis.v1.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.lanretix.android.cheis.compat.ContextCompatUtils;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.v1.interwork.InterCheckerCommunication;

public class LocationService extends Service {

    private static final String LOG_TAG = "LocationService";

    /**
     * Boolean extras read in onStartCommand: true starts the source, false stops it, and absence
     * leaves GPS and network unchanged while passive and GNSS fall back to the saved state.
     */
    public static final String INTENT_EXTRA_REQUEST_GPS_LOCATION = "com.lanretix.android.cheis.extra.REQUEST_GPS_LOCATION";
    public static final String INTENT_EXTRA_REQUEST_NETWORK_LOCATION = "com.lanretix.android.cheis.extra.REQUEST_NETWORK_LOCATION";
    public static final String INTENT_EXTRA_REQUEST_PASSIVE_LOCATION = "com.lanretix.android.cheis.extra.REQUEST_PASSIVE_LOCATION";
    public static final String INTENT_EXTRA_REQUEST_GNSS = "com.lanretix.android.cheis.extra.REQUEST_GNSS";

    /**
     * Timeouts after which the Handler stops a source on its own; 1000000 ms is about 16.7
     * minutes, while passive and GNSS may run up to 90000000 ms.
     */
    private static final long FORCE_STOP_GPS_LOCATION_TIME_MILLIS = 1000000;
    private static final long FORCE_STOP_NETWORK_LOCATION_TIME_MILLIS = 1000000;
    private static final long FORCE_STOP_PASSIVE_LOCATION_TIME_MILLIS = 90000000; // 25 hours
    private static final long FORCE_STOP_GNSS_TIME_MILLIS = 90000000; // 25 hours

    /**
     * Message codes for the self-stop timeouts; in mHandler each maps to a call that passes false
     * for exactly one source and null for the other three.
     */
    private static final int MESSAGE_STOP_GPS_LOCATION = 1;
    private static final int MESSAGE_STOP_NETWORK_LOCATION = 2;
    private static final int MESSAGE_STOP_PASSIVE_LOCATION = 3;
    private static final int MESSAGE_STOP_GNSS = 4;

    /**
     * Non-null while the matching source is registered; null serves as the "not running" test both
     * when starting and in the final stop-self check.
     */
    @Nullable
    private CommonLocationListener mGpsLocationListener;
    @Nullable
    private CommonLocationListener mNetworkLocationListener;
    @Nullable
    private CommonLocationListener mPassiveLocationListener;
    @Nullable
    private GnssStatusCallback mGnssStatusCallback;

    /**
     * Runs on the main looper, like the service lifecycle methods, so every caller of
     * requestOrRemoveLocationUpdates runs on the main thread and the listener fields need no
     * locking.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), message -> {
        Log.d(LOG_TAG, "handleMessage(): " + message.what);
        switch (message.what) {
            case MESSAGE_STOP_GPS_LOCATION:
                requestOrRemoveLocationUpdates(false, null, null, null);
                break;
            case MESSAGE_STOP_NETWORK_LOCATION:
                requestOrRemoveLocationUpdates(null, false, null, null);
                break;
            case MESSAGE_STOP_PASSIVE_LOCATION:
                requestOrRemoveLocationUpdates(null, null, false, null);
                break;
            case MESSAGE_STOP_GNSS:
                requestOrRemoveLocationUpdates(null, null, null, false);
                break;
        }
        // Returning true marks the message as handled, so Handler.handleMessage is not called as
        // well.
        return true;
    });

    /**
     * Applies one decision per source: null skips it, true starts it if not already running and
     * re-arms its timeout, false removes it. After all four, the service stops itself if nothing
     * is running, so a start that fails, for example for lack of ACCESS_FINE_LOCATION, also ends
     * the service when no other source is active.
     */
    private void requestOrRemoveLocationUpdates(@Nullable Boolean requestGpsLocation, @Nullable Boolean requestNetworkLocation, @Nullable Boolean requestPassiveLocation, @Nullable Boolean requestGnssStatus) {
        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): " + requestGpsLocation + ", " + requestNetworkLocation + ", " + requestPassiveLocation + ", " + requestGnssStatus);
        // A null LocationManager turns the whole call into a no-op, including the final stop-self
        // check.
        final LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (requestGpsLocation != null) {
                // Any pending timeout is dropped first, so a repeated start pushes the deadline
                // back by the full timeout and a stop cancels it.
                mHandler.removeMessages(MESSAGE_STOP_GPS_LOCATION);
                if (requestGpsLocation) {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to start GPS location");
                    // An existing listener is kept, so a second start only refreshes the timer
                    // instead of registering twice.
                    if (mGpsLocationListener == null && ContextCompatUtils.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Start GPS location.");
                        // The field is set before registering so the same instance can later be
                        // handed to removeUpdates; it is cleared again if registration throws.
                        mGpsLocationListener = new CommonLocationListener(LocationManager.GPS_PROVIDER);
                        try {
                            // Zero minimum time and distance ask for every update the provider
                            // produces, delivered through the calling thread's looper.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0F, mGpsLocationListener);
                            DebugIntent.sendStartLocationRequestBroadcast(this, 1);
                        } catch (Exception exception) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", exception);
                            mGpsLocationListener = null;
                        }
                    }
                    // No timer is armed when permission was missing or registration failed, since
                    // there is nothing to stop.
                    if (mGpsLocationListener != null) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_STOP_GPS_LOCATION, FORCE_STOP_GPS_LOCATION_TIME_MILLIS);
                    }
                } else {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to stop GPS location");
                    // Stopping a source that is not running does nothing beyond the debug
                    // broadcast, and for passive and GNSS, writing false to the saved flag.
                    if (mGpsLocationListener != null) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Stop GPS location.");
                        try {
                            locationManager.removeUpdates(mGpsLocationListener);
                            DebugIntent.sendStopLocationRequestBroadcast(this, 1);
                        } catch (Exception exception) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", exception);
                        }
                        // Cleared even if removeUpdates threw, so the source counts as stopped and
                        // a later start registers a fresh listener.
                        mGpsLocationListener = null;
                    }
                }
            }
            if (requestNetworkLocation != null) {
                mHandler.removeMessages(MESSAGE_STOP_NETWORK_LOCATION);
                if (requestNetworkLocation) {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to start network location");
                    // The network source is gated on ACCESS_FINE_LOCATION, the same permission as
                    // GPS.
                    if (mNetworkLocationListener == null && ContextCompatUtils.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Start network location.");
                        mNetworkLocationListener = new CommonLocationListener(LocationManager.NETWORK_PROVIDER);
                        try {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0F, mNetworkLocationListener);
                            DebugIntent.sendStartLocationRequestBroadcast(this, 2);
                        } catch (Exception exception) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", exception);
                            mNetworkLocationListener = null;
                        }
                    }
                    if (mNetworkLocationListener != null) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_STOP_NETWORK_LOCATION, FORCE_STOP_NETWORK_LOCATION_TIME_MILLIS);
                    }
                } else {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to stop network location");
                    if (mNetworkLocationListener != null) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Stop network location.");
                        try {
                            locationManager.removeUpdates(mNetworkLocationListener);
                            DebugIntent.sendStopLocationRequestBroadcast(this, 2);
                        } catch (Exception exception) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", exception);
                        }
                        mNetworkLocationListener = null;
                    }
                }
            }
            if (requestPassiveLocation != null) {
                mHandler.removeMessages(MESSAGE_STOP_PASSIVE_LOCATION);
                // The requested state is saved before the permission check, so the preference
                // records what was asked for even when registration does not happen;
                // onStartCommand reads it back after a restart.
                SharedPreferencesUtils.setIsRunningPassiveLocation(this, requestPassiveLocation);
                if (requestPassiveLocation) {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to start passive location");
                    if (mPassiveLocationListener == null && ContextCompatUtils.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Start passive location.");
                        mPassiveLocationListener = new CommonLocationListener(LocationManager.PASSIVE_PROVIDER);
                        try {
                            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0F, mPassiveLocationListener);
                            DebugIntent.sendStartLocationRequestBroadcast(this, 3);
                        } catch (Exception exception) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", exception);
                            mPassiveLocationListener = null;
                        }
                    }
                    if (mPassiveLocationListener != null) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_STOP_PASSIVE_LOCATION, FORCE_STOP_PASSIVE_LOCATION_TIME_MILLIS);
                    }
                } else {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to stop passive location");
                    if (mPassiveLocationListener != null) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Stop passive location.");
                        try {
                            locationManager.removeUpdates(mPassiveLocationListener);
                            DebugIntent.sendStopLocationRequestBroadcast(this, 3);
                        } catch (Exception exception) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", exception);
                        }
                        mPassiveLocationListener = null;
                    }
                }
            }

            if (requestGnssStatus != null) {
                mHandler.removeMessages(MESSAGE_STOP_GNSS);
                // Saved the same way as the passive flag, so GNSS status can be restored after a
                // restart.
                SharedPreferencesUtils.setIsRunningGnssStatus(this, requestGnssStatus);
                if (requestGnssStatus) {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to start GNSS status");
                    if (mGnssStatusCallback == null && ContextCompatUtils.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Start GNSS status.");
                        mGnssStatusCallback = new GnssStatusCallback();
                        try {
                            // Passing mHandler delivers satellite status callbacks on the main
                            // looper.
                            locationManager.registerGnssStatusCallback(mGnssStatusCallback, mHandler);
                            DebugIntent.sendStartLocationRequestBroadcast(this, 4);
                        } catch (Exception exception) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", exception);
                            mGnssStatusCallback = null;
                        }
                    }
                    if (mGnssStatusCallback != null) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_STOP_GNSS, FORCE_STOP_GNSS_TIME_MILLIS);
                    }
                } else {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to stop GNSS status");
                    if (mGnssStatusCallback != null) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Stop GNSS status.");
                        try {
                            locationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
                            DebugIntent.sendStopLocationRequestBroadcast(this, 4);
                        } catch (Exception exception) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", exception);
                        }
                        mGnssStatusCallback = null;
                    }
                }
            }

            // Checked after every call, including timeout stops, so the last source to end also
            // ends the service.
            if (mGpsLocationListener == null && mNetworkLocationListener == null && mPassiveLocationListener == null && mGnssStatusCallback == null) {
                Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Stop self because all locations stpoped.");
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        // Pending timeouts are cleared, then every source is removed; the false for passive and
        // GNSS also resets their saved flags, so a later start without extras does not bring them
        // back.
        mHandler.removeMessages(MESSAGE_STOP_GPS_LOCATION);
        mHandler.removeMessages(MESSAGE_STOP_NETWORK_LOCATION);
        mHandler.removeMessages(MESSAGE_STOP_PASSIVE_LOCATION);
        mHandler.removeMessages(MESSAGE_STOP_GNSS);
        requestOrRemoveLocationUpdates(false, false, false, false);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Log.init(this);
        Log.d(LOG_TAG, "onStartCommand(): " + intent + ", " + flags + ", " + startId);
        if (CommonUtils.isLocationServiceAvailable(this)) {
            // without an explicit extra, passive location and GNSS status follow the state saved in SharedPreferences
            final Boolean requestGpsLocation = intent != null && intent.hasExtra(INTENT_EXTRA_REQUEST_GPS_LOCATION) ? intent.getBooleanExtra(INTENT_EXTRA_REQUEST_GPS_LOCATION, false) : null;
            // GPS and network have no saved state: without an extra, or with a null intent, they
            // pass null and stay as they are.
            final Boolean requestNetworkLocation = intent != null && intent.hasExtra(INTENT_EXTRA_REQUEST_NETWORK_LOCATION) ? intent.getBooleanExtra(INTENT_EXTRA_REQUEST_NETWORK_LOCATION, false) : null;
            // Passive: an explicit extra wins; otherwise start if the flag is saved true but no
            // listener exists (for example after a sticky restart with a null intent), stop if a
            // listener runs but the flag is false, and pass null when the two already agree.
            final Boolean requestPassiveLocation = intent != null && intent.hasExtra(INTENT_EXTRA_REQUEST_PASSIVE_LOCATION) ?
                    Boolean.valueOf(intent.getBooleanExtra(INTENT_EXTRA_REQUEST_PASSIVE_LOCATION, false)) : mPassiveLocationListener == null && SharedPreferencesUtils.getIsRunningPassiveLocation(this) ?
                    Boolean.TRUE : mPassiveLocationListener != null && !SharedPreferencesUtils.getIsRunningPassiveLocation(this) ?
                    Boolean.FALSE : null;
            // Same rule as for passive location, using the GNSS callback and its saved flag.
            final Boolean requestGnssStatus = intent != null && intent.hasExtra(INTENT_EXTRA_REQUEST_GNSS) ? Boolean.valueOf(intent.getBooleanExtra(INTENT_EXTRA_REQUEST_GNSS, false)) :
                    mGnssStatusCallback == null && SharedPreferencesUtils.getIsRunningGnssStatus(this) ? Boolean.TRUE :
                            mGnssStatusCallback != null && !SharedPreferencesUtils.getIsRunningGnssStatus(this) ? Boolean.FALSE : null;
            // All four decisions go through one call so the final stop-self check sees their
            // combined result.
            requestOrRemoveLocationUpdates(requestGpsLocation, requestNetworkLocation, requestPassiveLocation, requestGnssStatus);
        } else {
            Log.d(LOG_TAG, "onStartCommand(): LocationService is unavailable.");
            // Both saved flags are cleared so a later restart does not try to restore passive
            // location or GNSS status.
            SharedPreferencesUtils.setIsRunningPassiveLocation(this, false);
            SharedPreferencesUtils.setIsRunningGnssStatus(this, false);
            stopSelf();
        }
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which the restore logic above handles.
        return START_STICKY;
    }

    /**
     * Returning null refuses binding, so the service is driven only through start intents.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * One instance per provider; the stored provider name tags each forwarded location.
     */
    private class CommonLocationListener implements LocationListener {

        private String mProvider;

        @Override
        public void onLocationChanged(@Nullable Location location) {
            Log.d(LOG_TAG, "onLocationChanged(): " + mProvider + ", " + location);
            if (location != null) {
                // Only non-null fixes are forwarded, together with the provider this listener was
                // created for.
                InterCheckerCommunication.sendLocationIntent(LocationService.this, mProvider, location);
            }
        }

        /**
         * Provider enable, disable and status events are only logged; the listener stays
         * registered either way.
         */
        @Override
        public void onProviderDisabled(String s) {
            Log.d(LOG_TAG, "onProviderDisabled(): " + s);
        }

        @Override
        public void onProviderEnabled(String s) {
            Log.d(LOG_TAG, "onProviderEnabled(): " + s);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Log.d(LOG_TAG, "onStatusChanged(): " + s + ", " + i);
        }

        private CommonLocationListener(String provider) {
            mProvider = provider;
        }
    }

    /**
     * Forwards satellite status snapshots through the same InterCheckerCommunication route as
     * locations, using its other overload.
     */
    private class GnssStatusCallback extends GnssStatus.Callback {
        @Override
        public void onSatelliteStatusChanged(@Nullable GnssStatus status) {
            Log.d(LOG_TAG, "onSatelliteStatusChanged(): " + status);
            if (status != null) {
                InterCheckerCommunication.sendLocationIntent(LocationService.this, status);
            }
        }
    }
}
