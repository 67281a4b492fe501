package com.lanretix.android.klop2.common.areaqualityinfo.data;

import android.location.Location;

/**
 * Stand-in for the KLoP2 library's LocationData (not in the tree, not served): one position fix
 * of an AreaQualityInfo, copied from an android.location.Location.
 */
public class LocationData {
    public double latitude;
    public double longitude;
    public double altitude;
    public boolean hasAccuracy;
    public float accuracy;
    public long time;
    public String provider;
    /** How the fix was chosen (e.g. "GPS_LAST", "GMS_High"); null for a current fix. */
    public String locationMode;

    public LocationData() {
    }

    public LocationData(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        hasAccuracy = location.hasAccuracy();
        accuracy = location.getAccuracy();
        time = location.getTime();
        provider = location.getProvider();
    }

    public LocationData(LocationData other) {
        latitude = other.latitude;
        longitude = other.longitude;
        altitude = other.altitude;
        hasAccuracy = other.hasAccuracy;
        accuracy = other.accuracy;
        time = other.time;
        provider = other.provider;
        locationMode = other.locationMode;
    }

    @Override
    public String toString() {
        return "LocationData{" + provider + ", " + latitude + ", " + longitude + ", acc=" + accuracy
                + ", time=" + time + ", mode=" + locationMode + "}";
    }
}
