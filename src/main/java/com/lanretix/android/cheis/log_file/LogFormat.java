/*
 * Describes one log column: its name, boolean flags marking which kinds of log include it, and how
 * its value is converted, chosen from the three CONVERT_TYPE codes.
 */
package com.lanretix.android.cheis.log_file;

public class LogFormat {


	public static final int CONVERT_TYPE_NONE = 0;
	public static final int CONVERT_TYPE_NUMERIC = 1;
	public static final int CONVERT_TYPE_STRING = 2;
	public String mColumnName;
	public boolean mPhone;
	public boolean mAutoLog;
	public boolean mSharedLog;
	public boolean mOutOfServiceLog;
	public boolean mTPLog;
	public boolean mWiFiQuality;
	public boolean mWiFiConnect;
	public boolean mWiFiDisConnect;
	/**
	 * The constructor always overwrites this NUMERIC default with its dbtype argument. That
	 * argument is stored unchecked, so values outside 0 to 2 are kept as given.
	 */
	public int mConvertType = CONVERT_TYPE_NUMERIC;

	public LogFormat(String columnName, boolean phone, boolean autoLog, boolean sharedLog, boolean outOfServiceLog, boolean tpLog, boolean wiFiQuality, boolean wiFiConnect, boolean wiFiDisConnect, int dbtype) {
		mColumnName = columnName;
		mPhone = phone;
		mAutoLog = autoLog;
		mSharedLog = sharedLog;
		mOutOfServiceLog = outOfServiceLog;
		mTPLog = tpLog;
		mWiFiQuality = wiFiQuality;
		mWiFiConnect = wiFiConnect;
		mWiFiDisConnect = wiFiDisConnect;
		mConvertType = dbtype;
	}

}
