package com.lanretix.android.cheis.data;

/**
 * Class of Percentile data
 */
public class TrafficBehaviorPercentileData {

    // Timewindow
    public int mTimewindow;
    // Rx traffic
    public double mRx;
    // Tx traffic
    public double mTx;

    /**
     * Class constructor
     *
     * @param timewindow Timewindow
     * @param rx Rx traffic
     * @param tx Tx traffic
     */
    TrafficBehaviorPercentileData(int timewindow, double rx, double tx) {
        // Package-private; instances come from TrafficBehaviorData.addPercentileData. Rx and tx
        // are doubles here, not longs as in the traffic entries.
        this.mTimewindow = timewindow;
        this.mRx = rx;
        this.mTx = tx;
    }
}
