package com.lanretix.android.klop2.common.areaqualityinfo.data;

/**
 * Stand-in for the KLoP2 library's CellularData5G (not in the tree, not served): NR signal values.
 */
public class CellularData5G {
    public int ssRsrp = Integer.MAX_VALUE;
    public int ssRsrq = Integer.MAX_VALUE;
    public int level;
}
