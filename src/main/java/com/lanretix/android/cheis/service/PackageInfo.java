/*
 * Holds one package's traffic counters together with the network state at the time they were read,
 * as a `Serializable` record. `setData` first refreshes the network type, roaming state and SIM
 * MCC/MNC from `SystemServices` and `TelephonyUtils`. It then fills the four counters according to
 * a flag: all zero, device-wide totals, or mobile-only totals from `TrafficStats`.
 */
package com.lanretix.android.cheis.service;

import android.content.Context;
import android.net.TrafficStats;

import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.utils.Log;

import java.io.Serializable;

// パッケージ毎の各種情報を保持
public class PackageInfo implements Serializable {

	private static final String TAG = "PackageInfo";	// ログ用TAG

		// データ通信量取得種別
	public static final int DATA_TYPE_NONE		= 0;		// 0Byte
	/**
	 * With `DATA_TYPE_NONE` above, these select what `setData` stores; a flag outside 0 to 2
	 * leaves the four counters unchanged.
	 */
	public static final int DATA_TYPE_TOTAL		= 1;		// データ全体の値
	public static final int DATA_TYPE_MOBILE	= 2;		// モバイルのみの値

	public int mUID  = 0;		// UID
	public String mPackageName = null;					// パッケージ名
	public String mOutPutName  = null;					// 出力名

	/**
	 * Stays -1 until `setData` fills the counters.
	 */
	public long mRxBytes        = -1;	// 受信バイト数
	public long mTxbytes        = -1;	// 送信バイト数
	public long mRxPackets      = -1;	// 受信パケット数
	public long mTxPackets      = -1;	// 送信パケット数

	public int mBaseNetworkType   = -1;		// 測定時 3G/LTE
	public String mMCC            = null;	// 測定時 MCC MNC
	public String mMNC            = null;	// 測定時 MCC MNC
	public boolean mInstalled     = false;	// このパッケージが有効かの判定フラグ
	/**
	 * Copied from the first element of `getCommSystem` in `setData`.
	 */
	public int mNetworkRoaming    = 2;		// 0:ローミングなし 1:ローミングあり 2:取得不可

	public PackageInfo (String packageName, String outPutName) {
		Log.d (TAG, "PackageInfo(): Package name = " + packageName + ", Output name = " + outPutName);
		mPackageName = packageName;
		mOutPutName = outPutName;
	}

	// データ取得処理
	public void setData (Context context, int dataTypeFlg) {
		int commSystem [] = SystemServices.getCommSystem (context, "", 0, false);
		String mcc_mnc [] = TelephonyUtils.getSimOperator (context);

		// 共通情報取得
		mInstalled        = false;
		// Every `setData` call resets `mInstalled` to false and `mUID` to 0, so callers must set
		// them again afterwards. Element 1 of `commSystem` is the network type and element 0 the
		// roaming state.
		mUID              = 0;
		mBaseNetworkType  = commSystem [1];
		mNetworkRoaming   = commSystem [0];
		mMCC              = mcc_mnc[0];
		mMNC              = mcc_mnc[1];

		// `TrafficStats` totals cover the whole device, not this package's UID; for example,
		// `DATA_TYPE_MOBILE` stores the device's mobile bytes and packets since boot.
		if (dataTypeFlg == DATA_TYPE_NONE) {
			// 全ての値を0に設定
			mRxBytes   = 0L;
			mTxbytes   = 0L;
			mRxPackets = 0L;
			mTxPackets = 0L;

		} else if (dataTypeFlg == DATA_TYPE_TOTAL) {
			// Total 値
			mRxBytes   = TrafficStats.getTotalRxBytes   ();	// 受信バイト数
			mTxbytes   = TrafficStats.getTotalTxBytes   ();	// 送信バイト数
			mRxPackets = TrafficStats.getTotalRxPackets ();	// 受信パケット数
			mTxPackets = TrafficStats.getTotalTxPackets ();	// 送信パケット数

		} else if (dataTypeFlg == DATA_TYPE_MOBILE) {
			// Mobile 値
			mRxBytes   = TrafficStats.getMobileRxBytes   ();	// 受信バイト数
			mTxbytes   = TrafficStats.getMobileTxBytes   ();	// 送信バイト数
			mRxPackets = TrafficStats.getMobileRxPackets ();	// 受信パケット数
			mTxPackets = TrafficStats.getMobileTxPackets ();	// 送信パケット数
		}
	}

}
