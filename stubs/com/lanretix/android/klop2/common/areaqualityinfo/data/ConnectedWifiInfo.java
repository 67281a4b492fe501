package com.lanretix.android.klop2.common.areaqualityinfo.data;

/**
 * Stand-in for the KLoP2 library's connected Wi-Fi data (not in the tree, not served): signal level only.
 */
public class ConnectedWifiInfo {
    public int signalLevel;
}
