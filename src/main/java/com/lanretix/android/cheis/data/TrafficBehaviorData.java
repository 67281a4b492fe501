package com.lanretix.android.cheis.data;

import com.lanretix.android.cheis.log.CMLog;

import java.util.ArrayList;

/**
 * Class of traffic control data
 */
public class TrafficBehaviorData {
    // Traffic control data
    public TrafficBehaviorCtrlData mCtrl = null;
    // Traffic  data
    public ArrayList<TrafficBehaviorTrdatData> mTrdat = null;
    // Percentile data
    public ArrayList<TrafficBehaviorPercentileData> mPercentile = null;

    /**
     * Neither constructor sets this field; it stays null until a caller assigns it.
     */
    public CMLog.CMLogTrafficStudyParam mCMLogTrafficStudyParam = null;

    /**
     * Class constructor
     *
     * @param uid Uid
     * @param commsys Communication method
     */
    public TrafficBehaviorData(int uid, int commsys) {
        // Both lists start empty rather than null, so the add methods work until clear() is
        // called.
        this.mCtrl = new TrafficBehaviorCtrlData(uid, commsys);
        this.mTrdat = new ArrayList<TrafficBehaviorTrdatData>();
        this.mPercentile = new ArrayList<TrafficBehaviorPercentileData>();
    }

    /**
     * Class constructor
     *
     * @param uid Uid
     * @param commsys Communication method
     */
    public TrafficBehaviorData(int uid, int commsys,
                               String table_name, int store_cnt, int traffic_amount_kind) {
        // The extra values go to mCtrl; the two lists still start empty.
        this.mCtrl = new TrafficBehaviorCtrlData(uid, commsys,
                table_name, store_cnt, traffic_amount_kind);
        this.mTrdat = new ArrayList<TrafficBehaviorTrdatData>();
        this.mPercentile = new ArrayList<TrafficBehaviorPercentileData>();
    }

    /**
     * Add Percentile data
     *
     * @param timewindow Timewindow
     * @param rx Rx traffic
     * @param tx Tx traffic
     */
    public void addPercentileData(int timewindow, double rx, double tx) {
        // This throws NullPointerException after clear(), because clear() sets the list to null.
        this.mPercentile.add(new TrafficBehaviorPercentileData(timewindow, rx, tx));
    }

    /**
     * Add trdata data
     *
     * @param timewindow Timewindow
     * @param rx Rx traffic
     * @param tx Tx traffic
     */
    public void addTrdatData(int timewindow, int storeCnt, long rx, long tx) {
        // storeCnt is stored on each entry, separately from mCtrl.mStoreCnt.
        this.mTrdat.add(new TrafficBehaviorTrdatData(timewindow, storeCnt, rx, tx));
    }

    /**
     * Clear
     */
    public void clear() {
        // Each list is emptied and then dropped, so this object cannot take more data afterwards.
        // The null checks make a second call harmless. mCtrl and mCMLogTrafficStudyParam are left
        // as they are.
        if (this.mTrdat != null) {
            this.mTrdat.clear();
            this.mTrdat = null;
        }

        if (this.mPercentile != null) {
            this.mPercentile.clear();
            this.mPercentile = null;
        }
    }
}
