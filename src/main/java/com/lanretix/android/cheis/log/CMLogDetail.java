/*
 * Holds one detail entry: a date-time string plus received and transmitted sizes, each kept in an
 * unaltered and a second form. It also defines integer codes for communication systems.
 */
package com.lanretix.android.cheis.log;

import com.lanretix.android.cheis.utils.Log;

public class CMLogDetail implements Cloneable {
	private static final String TAG = "CMLogDetail";

	/**
	 * The codes are not contiguous: 6 is unused, 99 is UNKNOWN, 100 to 103 form a separate group
	 * and -1 is NO_COMM.
	 */
	public static final int CDMA1x = 0;
	public static final int CDMAEVDO = 1;
	public static final int WiFi = 2;
	public static final int WiMAX = 3;
	public static final int LTE = 4;
	public static final int NR = 5;
	public static final int LTE_NOT_AU = 7;
	public static final int NR_NOT_AU = 8;
	public static final int NR_SA = 9;
	public static final int NR_SA_NOT_AU = 10;
	public static final int OVERSEAS = 100;
	public static final int CDMA1x_OVERSEAS = 101;
	public static final int GSM         = 102;
	public static final int UMTS        = 103;
	public static final int UNKNOWN = 99;
	public static final int NO_COMM = -1;

	public String mDateTime;
	public long mUnalteredDataSize;
	public long mDataSize;
	public long mUnalteredTxDataSize;
	public long mTxDataSize;

	/**
	 * Builds a fresh instance and copies all five fields by hand instead of using super.clone().
	 * The String reference is shared, and Java strings are immutable.
	 */
	protected CMLogDetail clone() {
		Log.d(TAG, "clone()");

		CMLogDetail newInstance = new CMLogDetail();

		newInstance.mDateTime = mDateTime;
		newInstance.mUnalteredDataSize = mUnalteredDataSize;
		newInstance.mDataSize = mDataSize;
		newInstance.mUnalteredTxDataSize = mUnalteredTxDataSize;
		newInstance.mTxDataSize = mTxDataSize;

		return newInstance;
	}
}
