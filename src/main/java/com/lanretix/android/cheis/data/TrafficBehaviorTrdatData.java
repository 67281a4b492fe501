package com.lanretix.android.cheis.data;

/**
 * Class of traffic data
 */
public class TrafficBehaviorTrdatData {

    // Timewindow
    public int mTimewindow;
    // Save count of cache
    public int mStoreCnt;
    // Rx traffic
    public long mRx;
    // Tx traffic
    public long mTx;

    /**
     * Class constrator
     *
     * @param timewindow Timewindow
     * @param rx Rx traffic
     * @param tx Tx traffic
     */
    TrafficBehaviorTrdatData(int timewindow, int storeCnt, long rx, long tx) {
        // Package-private; instances come from TrafficBehaviorData.addTrdatData. Rx and tx are
        // long, so values above 2,147,483,647 fit.
        this.mTimewindow = timewindow;
        this.mStoreCnt = storeCnt;
        this.mRx = rx;
        this.mTx = tx;
    }
}
