package com.lanretix.android.klop2.common.areaqualityinfo.data;

/**
 * Stand-in for the KLoP2 library's AreaQualityInfo (not in the tree, not served): one snapshot of
 * radio state and positions, filled by the AQIGetter stand-in from the platform's own services.
 */
public class AreaQualityInfo {
    public long time;
    /** android.telephony.ServiceState state; -1 when unknown. */
    public int serviceState = -1;
    public CellularData4G cellularData4G;
    public CellularData5G cellularData5G;
    public ConnectedWifiInfo connectedWifiInfo;
    public LocationData gpsLocation;
    public LocationData networkLocation;
    public LocationData lastGpsLocation;
    public LocationData lastNetworkLocation;
    public LocationData gmsLocationHigh;
    public LocationData gmsLocationBalance;
    public LocationData gmsLastLocation;

    public AreaQualityInfo() {
    }

    public AreaQualityInfo(AreaQualityInfo other) {
        time = other.time;
        serviceState = other.serviceState;
        cellularData4G = other.cellularData4G;
        cellularData5G = other.cellularData5G;
        connectedWifiInfo = other.connectedWifiInfo;
        gpsLocation = other.gpsLocation;
        networkLocation = other.networkLocation;
        lastGpsLocation = other.lastGpsLocation;
        lastNetworkLocation = other.lastNetworkLocation;
        gmsLocationHigh = other.gmsLocationHigh;
        gmsLocationBalance = other.gmsLocationBalance;
        gmsLastLocation = other.gmsLastLocation;
    }
}
