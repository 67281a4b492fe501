package com.lanretix.android.klop2.common.areaqualityinfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.CellularData4G;
import com.lanretix.android.klop2.common.areaqualityinfo.data.CellularData5G;
import com.lanretix.android.klop2.common.areaqualityinfo.data.ConnectedWifiInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;

/**
 * Stand-in for the KLoP2 library's area-quality API (AQIGetter; not in the tree, not served).
 * It builds an AreaQualityInfo from the platform's own services: last known GPS / network
 * positions (flag 4 / flag 8), service state, LTE/NR signal and the connected Wi-Fi level. The
 * answer is delivered on the main looper. The sharing listener is fed by the passive location
 * provider, i.e. by fixes other apps request.
 */
public class AQIGetter {

    /** Answer for an area-quality request. */
    public interface AQICallback {
        void callback(AreaQualityInfo areaQualityInfo);
    }

    public static final int FLAG_GPS = 4;
    public static final int FLAG_NETWORK = 8;

    private static int sRequestTimeoutSecond = 30;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationListener mSharingListener;

    public AQIGetter(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setRequestTimeoutSecond(int second) {
        sRequestTimeoutSecond = second;
    }

    public static int getRequestTimeoutSecond() {
        return sRequestTimeoutSecond;
    }

    public void requestAreaQualityInfo(final int flags, final AQICallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.callback(collect(flags, null));
            }
        });
    }

    /** @return 0 on success, -1 when no location permission or no passive provider. */
    public int registerSharingAreaQualityInfoListener(final AQICallback callback) {
        final LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !hasLocationPermission()
                || !lm.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER)) {
            return -1;
        }
        unregisterSharingAreaQualityInfoListener();
        mSharingListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.callback(collect(0, location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, mSharingListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            mSharingListener = null;
            return -1;
        }
        return 0;
    }

    public void unregisterSharingAreaQualityInfoListener() {
        if (mSharingListener != null) {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(mSharingListener);
            }
            mSharingListener = null;
        }
    }

    private boolean hasLocationPermission() {
        return mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private AreaQualityInfo collect(int flags, Location shared) {
        AreaQualityInfo info = new AreaQualityInfo();
        info.time = System.currentTimeMillis();
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && hasLocationPermission()) {
            try {
                Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (gps != null) {
                    info.lastGpsLocation = new LocationData(gps);
                    if ((flags & FLAG_GPS) != 0) {
                        info.gpsLocation = new LocationData(gps);
                    }
                }
                if (net != null) {
                    info.lastNetworkLocation = new LocationData(net);
                    if ((flags & FLAG_NETWORK) != 0) {
                        info.networkLocation = new LocationData(net);
                    }
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no position
            }
        }
        if (shared != null) {
            if (LocationManager.GPS_PROVIDER.equals(shared.getProvider())) {
                info.gpsLocation = new LocationData(shared);
            } else {
                info.networkLocation = new LocationData(shared);
            }
        }
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                ServiceState ss = tm.getServiceState();
                if (ss != null) {
                    info.serviceState = ss.getState();
                }
                SignalStrength strength = tm.getSignalStrength();
                if (strength != null) {
                    for (CellSignalStrength css : strength.getCellSignalStrengths()) {
                        if (css instanceof CellSignalStrengthNr) {
                            info.cellularData5G = new CellularData5G();
                            info.cellularData5G.ssRsrp = ((CellSignalStrengthNr) css).getSsRsrp();
                            info.cellularData5G.ssRsrq = ((CellSignalStrengthNr) css).getSsRsrq();
                            info.cellularData5G.level = css.getLevel();
                        } else if (css instanceof CellSignalStrengthLte) {
                            info.cellularData4G = new CellularData4G();
                            info.cellularData4G.level = css.getLevel();
                        }
                    }
                }
            } catch (SecurityException e) {
                // no radio data without READ_PHONE_STATE
            }
        }
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null && wi.getNetworkId() != -1) {
                info.connectedWifiInfo = new ConnectedWifiInfo();
                info.connectedWifiInfo.signalLevel = WifiManager.calculateSignalLevel(wi.getRssi(), 5);
            }
        }
        return info;
    }
}
