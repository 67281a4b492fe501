package com.lanretix.android.cheis.data;

/**
 * Traffic Control Data
 */
public class TrafficBehaviorCtrlData {

    // UID
    public int mUid;
    // communication method
    public int mCommsys;
    // Cache table name
    public String mTableName = null;
    // Save count of cache
    public int mStoreCnt = -1;
    // Traffic kind
    public int mTrafficAmountKind = -1;


    /**
     * Class constructor
     *
     * @param uid Uid
     * @param commsys Communication method
     */
    TrafficBehaviorCtrlData(int uid, int commsys) {
        // The table name, store count and traffic kind keep their defaults of null, -1 and -1.
        this.mUid = uid;
        this.mCommsys = commsys;
    }

    /**
     * Class constructor
     *
     * @param uid Uid
     * @param commsys Communication method
     * @param table_name Cache table name
     * @param store_cnt Saved cache count
     * @param traffic_amount_kind Traffic kind
     */
    TrafficBehaviorCtrlData(int uid, int commsys,
                            String table_name, int store_cnt, int traffic_amount_kind) {
        // Both constructors are package-private, so instances are created only inside this
        // package, through TrafficBehaviorData.
        this.mUid = uid;
        this.mCommsys = commsys;
        this.mTableName = table_name;
        this.mStoreCnt = store_cnt;
        this.mTrafficAmountKind = traffic_amount_kind;
    }
}
