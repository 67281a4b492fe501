/*
 * Immutable holder for one throughput measurement's result, filled by TPLog.resultTPLog. Upload
 * and download each get a total data size in KB, a measured time in seconds and an average rate in
 * kbps. Any side that was not measured, or that had no samples left, holds -1.
 */
package com.lanretix.android.cheis.service.tp;

public class TPData {
    private long mTotalDataSizeUL;
    private long mTotalDataSizeDL;
    private double mTotalTimeUL;
    private double mTotalTimeDL;
    private double mTPAveUL;
    private double mTPAveDL;

    public TPData(long mTotalDataSizeUL, long mTotalDataSizeDL, double mTotalTimeUL, double mTotalTimeDL, double mTPAveUL, double mTPAveDL) {
        this.mTotalDataSizeUL = mTotalDataSizeUL;
        this.mTotalDataSizeDL = mTotalDataSizeDL;
        this.mTotalTimeUL = mTotalTimeUL;
        this.mTotalTimeDL = mTotalTimeDL;
        this.mTPAveUL = mTPAveUL;
        this.mTPAveDL = mTPAveDL;
    }

    public double getTPAveDL() {
        return mTPAveDL;
    }

    public double getTPAveUL() {
        return mTPAveUL;
    }

    public long getTotalDataSizeDL() {
        return mTotalDataSizeDL;
    }

    public long getTotalDataSizeUL() {
        return mTotalDataSizeUL;
    }

    public double getTotalTimeDL() {
        return mTotalTimeDL;
    }

    public double getTotalTimeUL() {
        return mTotalTimeUL;
    }
}
