/*
 * Collects the values of one measurement result: times, data sizes and throughput averages,
 * network and Wi-Fi state, timing and error codes, device state and link bandwidths. clone() is
 * the hand-off point. It copies every instance field into a new object, then calls the private
 * clear() to reset this one, leaving it ready to be filled again. Lists are copied into new
 * ArrayLists, while WifiInfo, BatteryInfo and strings are shared by reference. A new field must be
 * added by hand to clone() and, if it should reset, to clear().
 */
package com.lanretix.android.cheis.log;

import android.net.wifi.WifiInfo;

import com.lanretix.android.cheis.battery.BatteryInfo;
import com.lanretix.android.cheis.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class CMLogResult implements Cloneable {
	private static final String TAG = "CMLogResult";

	public int mNetworkDeterioration;
	public String mStartDateTime;
	public String mEndDateTime;
	public String enhanceStartDateTime;
	public String enhanceEndDateTime;
    public WifiInfo wifiInfo = null;
	public long mTotalDataSize;
	public double mTPave;
	public double enhanceTPave;
	public long mTxTotalDataSize;
	public double mTxTPave;
	public int mCommSystem;
	public int mStartCommSystem;
	public String mOutputName;

	public String mMCC;
	public String mMNC;
	public boolean mGPSEnable;
	public boolean mWiFiSetting;
	/**
	 * -1 is both the starting value and what clear() restores, whereas most other counters reset
	 * to 0.
	 */
	public int mAccessPointCount = -1;
	public int mWiFiDisconnectedCount;

	public int mDownloadFailureResult;
	public int enhanceDownloadFailureResult;
	public int mAntennaPict = Integer.MIN_VALUE;

	public int mConnectTime;
	public int mStatusCode;

	public int mDataActivity;
	public int mPhoneActivity;

	/**
	 * clear() restores both pressure fields to these same starting values, -1 and 90.
	 */
	public double mPressure = -1;
	public double mPressureTrend = 90;

	public String mAPN;

	/**
	 * The four access point lists start null. clear() empties them in place rather than nulling
	 * them, and clone() copies each non-null one.
	 */
	public List<String> mWiFiApBSSID;
	public List<String> mWiFiApSSID;
	public List<Integer> mWiFiApRSSI;

	public List<Integer> mWiFiApBAND;

	public String recentOccurrenceEvent;
	/**
	 * Boxed Double so it can be null; clear() sets it back to null.
	 */
	public Double occurrenceEventElapsedTime;
	public int serviceStateBeforeOutOfService;
	public int serviceStateAfterOutOfService;
	public int networkSystemBeforeOutOfService;
	public int networkSystemAfterOutOfService;

	/**
	 * These three times start at Long.MIN_VALUE and rttErrorCode at -1, and clear() restores
	 * exactly these values.
	 */
	public long tlsSessionEstablishmentTime = Long.MIN_VALUE;
	public long connectionEstablishmentTime = Long.MIN_VALUE;
	public long rtt = Long.MIN_VALUE;
	public long rttErrorCode = -1;

	public BatteryInfo batteryInfo;
	public int cpuUsage;
	public int memoryUsage;

	public int backlightState = -1;
	public int networkMode = -1;

	/**
	 * All six start at -1 and clear() sets them to -1 again.
	 */
	public int overrideNetworkTypeStart = -1;
	public int overrideNetworkTypeEnd = -1;
	public int linkDownstreamBandwidthKbpsStart = -1;
	public int linkDownstreamBandwidthKbpsEnd = -1;
	public int linkUpstreamBandwidthKbps = -1;
	public int nrModeSwitch = -1;

	public double sendUseTimeSec = -1;
	public double receiveUseTimeSec = -1;
	public int downloadTimeMsec = -1;
	public long downloadDataKb = -1;

	/**
	 * Boolean.FALSE auto-unboxes to false. clear() does not reset this flag, so its value carries
	 * over after a clone().
	 */
	public boolean isEnhanceThroughput = Boolean.FALSE;

	public CMLogResult() {

	}

	/**
	 * Called only from clone(), so every reset follows a copy. It sets most fields to zero, null
	 * or the starting values shown above. It leaves mOutputName and isEnhanceThroughput untouched.
	 */
	private void clear() {
		Log.d(TAG, "clear()");
		mNetworkDeterioration = 0;
		mStartDateTime = null;
		mEndDateTime = null;
		enhanceStartDateTime = null;
		enhanceEndDateTime = null;
		wifiInfo = null;
		mTotalDataSize = 0;
		mTPave = 0;
		enhanceTPave =0;
		mTxTotalDataSize = 0;
		mTxTPave = 0;
		mCommSystem = 0;
		mStartCommSystem = 0;
		mMCC = null;
		mMNC = null;
		mGPSEnable = Boolean.FALSE;
		mWiFiSetting = Boolean.FALSE;
		mAccessPointCount = -1;
		mWiFiDisconnectedCount = 0;
		mDownloadFailureResult = 0;
		enhanceDownloadFailureResult =0;
		mAntennaPict = Integer.MAX_VALUE;
		mConnectTime = 0;
		mStatusCode = 0;
		mDataActivity = 0;
		mPhoneActivity = 0;
		mPressure = -1;
		mPressureTrend = 90;
		mAPN = null;
		// Lists are emptied, not replaced, so the same list objects stay attached here. The clone
		// already owns separate copies, and a later clone copies these now-empty lists.
		if (mWiFiApBSSID != null) {
			mWiFiApBSSID.clear();
		}
		if (mWiFiApSSID != null) {
			mWiFiApSSID.clear();
		}
		if (mWiFiApRSSI != null) {
			mWiFiApRSSI.clear();
		}
		if (mWiFiApBAND != null) {
			mWiFiApBAND.clear();
		}

		recentOccurrenceEvent = null;
		occurrenceEventElapsedTime = null;
		serviceStateBeforeOutOfService = 0;
		serviceStateAfterOutOfService = 0;
		networkSystemBeforeOutOfService = 0;
		networkSystemAfterOutOfService = 0;

		tlsSessionEstablishmentTime = Long.MIN_VALUE;
		connectionEstablishmentTime = Long.MIN_VALUE;
		rtt = Long.MIN_VALUE;
		rttErrorCode = -1;

		batteryInfo = null;
		cpuUsage = -1;
		memoryUsage = -1;

		backlightState = -1;
		networkMode = -1;

		overrideNetworkTypeStart = -1;
		overrideNetworkTypeEnd = -1;
		linkDownstreamBandwidthKbpsStart = -1;
		linkDownstreamBandwidthKbpsEnd = -1;
		linkUpstreamBandwidthKbps = -1;
		nrModeSwitch = -1;

		sendUseTimeSec = -1;
		receiveUseTimeSec = -1;
		downloadTimeMsec = -1;
		downloadDataKb = -1;
	}

	/**
	 * Works as take-and-reset: it returns a filled snapshot and leaves this object cleared. A
	 * caller must not expect this instance to keep its data after the call.
	 */
	protected CMLogResult clone() {
        Log.d(TAG, "clone()");

        CMLogResult result = new CMLogResult();

        result.mNetworkDeterioration = this.mNetworkDeterioration;
        result.mStartDateTime = this.mStartDateTime;
        result.mEndDateTime = this.mEndDateTime;

        if (null != this.enhanceStartDateTime) {
            result.enhanceStartDateTime = this.enhanceStartDateTime;
        }

        if (null != this.enhanceEndDateTime) {
            result.enhanceEndDateTime = this.enhanceEndDateTime;
        }

        // Copied by reference. clear() later only nulls this object's field, so the clone keeps
        // the same WifiInfo object.
        result.wifiInfo = this.wifiInfo;
        result.mTotalDataSize = this.mTotalDataSize;
        result.mTPave = this.mTPave;
        result.enhanceTPave = this.enhanceTPave;
        result.mTxTotalDataSize = this.mTxTotalDataSize;
        result.mTxTPave = this.mTxTPave;
        result.mCommSystem = this.mCommSystem;
        result.mStartCommSystem = this.mStartCommSystem;
        result.mOutputName = this.mOutputName;
        result.mMCC = this.mMCC;
        result.mMNC = this.mMNC;
        result.mGPSEnable = this.mGPSEnable;
        result.mWiFiSetting = this.mWiFiSetting;
        result.mAccessPointCount = this.mAccessPointCount;
        result.mWiFiDisconnectedCount = this.mWiFiDisconnectedCount;
        result.mDownloadFailureResult = this.mDownloadFailureResult;
        result.enhanceDownloadFailureResult = this.enhanceDownloadFailureResult;
        result.mAntennaPict = this.mAntennaPict;
        result.mConnectTime = this.mConnectTime;
        result.mStatusCode = this.mStatusCode;
        result.mDataActivity = this.mDataActivity;
        result.mPhoneActivity = this.mPhoneActivity;
        result.mPressure = this.mPressure;
        result.mPressureTrend = this.mPressureTrend;
        result.mAPN = this.mAPN;

        // Each list gets a new ArrayList because clear() below empties the originals. For example,
        // if mWiFiApSSID holds ["a","b"], the clone keeps a two-element list and this object's
        // list ends at size 0. A null list stays null in the clone.
        if (null != this.mWiFiApBSSID) {
            result.mWiFiApBSSID = new ArrayList<>(this.mWiFiApBSSID);
        }

        if (null != this.mWiFiApSSID) {
            result.mWiFiApSSID = new ArrayList<>(this.mWiFiApSSID);
        }

        if (null != this.mWiFiApRSSI) {
            result.mWiFiApRSSI = new ArrayList<>(this.mWiFiApRSSI);
        }

        if (null != this.mWiFiApBAND) {
            result.mWiFiApBAND = new ArrayList<>(this.mWiFiApBAND);
        }

        result.recentOccurrenceEvent = this.recentOccurrenceEvent;
        result.occurrenceEventElapsedTime = this.occurrenceEventElapsedTime;
        result.serviceStateBeforeOutOfService = this.serviceStateBeforeOutOfService;
        result.serviceStateAfterOutOfService = this.serviceStateAfterOutOfService;
        result.networkSystemBeforeOutOfService = this.networkSystemBeforeOutOfService;
        result.networkSystemAfterOutOfService = this.networkSystemAfterOutOfService;
        result.tlsSessionEstablishmentTime = this.tlsSessionEstablishmentTime;
        result.connectionEstablishmentTime = this.connectionEstablishmentTime;
        result.rtt = this.rtt;
        result.rttErrorCode = this.rttErrorCode;
        // Shared by reference too; clear() only drops this object's pointer to it.
        result.batteryInfo = this.batteryInfo;
        result.cpuUsage = this.cpuUsage;
        result.memoryUsage = this.memoryUsage;
        result.backlightState = this.backlightState;
        result.networkMode = this.networkMode;
        result.overrideNetworkTypeStart = this.overrideNetworkTypeStart;
        result.overrideNetworkTypeEnd = this.overrideNetworkTypeEnd;
        result.linkDownstreamBandwidthKbpsStart = this.linkDownstreamBandwidthKbpsStart;
        result.linkDownstreamBandwidthKbpsEnd = this.linkDownstreamBandwidthKbpsEnd;
        result.linkUpstreamBandwidthKbps = this.linkUpstreamBandwidthKbps;
        result.nrModeSwitch = this.nrModeSwitch;
        result.sendUseTimeSec = this.sendUseTimeSec;
        result.receiveUseTimeSec = this.receiveUseTimeSec;
        result.downloadTimeMsec = this.downloadTimeMsec;
        result.downloadDataKb = this.downloadDataKb;
        result.isEnhanceThroughput = this.isEnhanceThroughput;

        // Must follow every copy above. If it ran earlier, the caller would receive reset values
        // and empty lists.
        this.clear();

        return result;
    }
}
