/*
 * Counts consecutive GPS positioning attempts in static state shared by the whole process, and
 * stores daily counts per log type through SharedPreferencesUtils. setGpsPositioning raises or
 * resets a single try count for the accepted log types. clearGpsCount then writes that count into
 * the one preference slot that matches the log type and writes zero into the other four. The
 * getters return stored values, not the in-memory count. Every method takes the same static lock;
 * the set calls inside clearGpsCount take it again, which Java monitors allow.
 */
package com.lanretix.android.cheis.location;

import android.content.Context;

import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public abstract class GpsCounter {

	private static final String LOG_TAG = "GpsCounter";

	private static final Object LOCK_OBJECT = new Object();

	/**
	 * There is one flag and one counter for all log types, not one of each per type.
	 */
	private static boolean sGpsPositioning;
	private static int     sGpsTryCount;

	public static void clearGpsCount(Context context, int logType) {
		synchronized (LOCK_OBJECT) {
			int autoLogGpsCount = 0;
			int nrBoostLogGpsCount = 0;
			int chargeBoostLogGpsCount = 0;
			int homeLogGpsCount = 0;
			int tpLogGpsCount = 0;

			// When not positioning, all five slots are written as 0, whatever logType is.
			if (sGpsPositioning) {
				// Types 9 and 12 share the auto slot, and 0 and 1 share the home slot; an unlisted
				// type writes 0 to every slot. Example: two setGpsPositioning(true, 17) calls
				// leave sGpsTryCount at 2, and clearGpsCount(context, 17) then stores 2 for NR
				// boost and 0 for the rest.
				switch (logType) {
				case 9:
				case 12:
					autoLogGpsCount = sGpsTryCount;
					break;
				case 17:
					nrBoostLogGpsCount = sGpsTryCount;
					break;
				case 18:
					chargeBoostLogGpsCount = sGpsTryCount;
					break;
				case 0:
				case 1:
					homeLogGpsCount = sGpsTryCount;
					break;
				case 19:
					tpLogGpsCount = sGpsTryCount;
					break;
				default: break;
				}
			}

			setAutoLogGpsCount(context, autoLogGpsCount);
			setNrBoostLogGpsCount(context, nrBoostLogGpsCount);
			setChargeBoostLogGpsCount(context, chargeBoostLogGpsCount);
			setHomeLogGpsCount(context, homeLogGpsCount);
			setTPLogGpsCount(context, tpLogGpsCount);

			Log.d(LOG_TAG,
				  "clearGpsCount(): logType = " + logType + ", "
				+ "autoLogGpsCount = " + autoLogGpsCount + ", "
				+ "nrBoostLogGpsCount = " + nrBoostLogGpsCount + ", "
				+ "chargeBoostLogGpsCount = " + chargeBoostLogGpsCount + ", "
				+ "homeLogGpsCount = " + homeLogGpsCount + ", "
				+ "tpLogCount = " + tpLogGpsCount);
		}
	}

	/**
	 * Each getter returns the stored daily value last written by clearGpsCount or the matching
	 * setter.
	 */
	public static int getAutoLogGpsCount(Context context) {
		synchronized (LOCK_OBJECT) {
			return SharedPreferencesUtils.getAutoLogGpsCount1Day(context);
		}
	}

	public static int getChargeBoostLogGpsCount(Context context) {
		synchronized (LOCK_OBJECT) {
			return SharedPreferencesUtils.getChargeBoostLogGpsCount1Day(context);
		}
	}

	public static int getHomeLogGpsCount(Context context) {
		synchronized (LOCK_OBJECT) {
			return SharedPreferencesUtils.getGpsCount1Day(context);
		}
	}

	public static int getNrBoostLogGpsCount(Context context) {
		synchronized (LOCK_OBJECT) {
			return SharedPreferencesUtils.getNrBoostLogGpsCount1Day(context);
		}
	}

	public static int getTPLogGpsCount(Context context) {
		synchronized (LOCK_OBJECT) {
			return SharedPreferencesUtils.getTPLogGpsCount1Day(context);
		}
	}

	public static void setAutoLogGpsCount(Context context, int autoLogTryCount) {
		synchronized (LOCK_OBJECT) {
			SharedPreferencesUtils.setAutoLogGpsCount1Day(context, autoLogTryCount);
		}
	}

	public static void setChargeBoostLogGpsCount(Context context, int chargeBoostLogCount) {
		synchronized (LOCK_OBJECT) {
			SharedPreferencesUtils.setChargeBoostLogGpsCount1Day(context, chargeBoostLogCount);
		}
	}

	public static void setGpsPositioning(boolean gpsPositioning, int logType) {
		synchronized (LOCK_OBJECT) {
			// Only these seven log types change the state; any other type leaves the flag and the
			// count as they are and only logs.
			switch (logType) {
			case 0:
			case 1:
			case 9:
			case 12:
			case 17:
			case 18:
			case 19:
				sGpsPositioning = gpsPositioning;
				// Each true call adds one, so repeated calls count attempts; a false call resets
				// the count to 0.
				if (sGpsPositioning) {
					sGpsTryCount++;
				} else {
					sGpsTryCount = 0;
				}
				break;
			default:
				break;
			}

			Log.d(LOG_TAG,
				  "setGpsPositioning(): logType = " + logType + ", " +
				  "sGpsPositioning = " + sGpsPositioning + ", sGpsTryCount = " + sGpsTryCount);
		}
	}

	public static void setHomeLogGpsCount(Context context, int homeLogGpsCount) {
		synchronized (LOCK_OBJECT) {
			SharedPreferencesUtils.setGpsCount1Day(context, homeLogGpsCount);
		}
	}

	public static void setNrBoostLogGpsCount(Context context, int nrBoostLogGpsCount) {
		synchronized (LOCK_OBJECT) {
			SharedPreferencesUtils.setNrBoostLogGpsCount1Day(context, nrBoostLogGpsCount);
		}
	}

	public static void setTPLogGpsCount(Context context, int lteBoostLogGpsCount) {
		synchronized (LOCK_OBJECT) {
			SharedPreferencesUtils.setTPLogGpsCount1Day(context, lteBoostLogGpsCount);
		}
	}
}
