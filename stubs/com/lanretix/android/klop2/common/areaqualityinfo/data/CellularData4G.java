package com.lanretix.android.klop2.common.areaqualityinfo.data;

/**
 * Stand-in for the KLoP2 library's LTE cell data (not in the tree, not served): signal level only.
 */
public class CellularData4G {
    public int level;
}
