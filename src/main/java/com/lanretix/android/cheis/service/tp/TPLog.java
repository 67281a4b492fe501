/*
 * Measures device-wide throughput from TrafficStats byte counters in two phases on a main-looper
 * Handler. startMonitoring samples the counters every monitoring span; each mTPMonitoring tick
 * passes the byte deltas to isStartLog, which checks device, catalog and service conditions and
 * picks DL, UL or both to measure. When a tick passes, startLog notifies MgrService and schedules
 * mTPCollection every collection span plus a one-shot mTPCollectionTimeout. Whichever ends
 * collection first calls MgrService.stopTPLog once. resultTPLog then turns the collected per-span
 * deltas into a TPData and returns the state to NOT_START.
 */
package com.lanretix.android.cheis.service.tp;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class TPLog {

	private static final String TAG = TPLog.class.getSimpleName();

	/**
	 * Serialises a monitoring tick against clear() removing that tick.
	 */
	private static final Object TP_MONITORING_LOCK_OBJECT = new Object();
	/**
	 * Guards mIsTpLogStopped so that collection, timeout and clear() together end a measurement at
	 * most once.
	 */
	private static final Object STOP_TP_LOG_LOCK_OBJECT = new Object();

	/**
	 * mStartStatus values. The three MEASURING states decide which thresholds end collection and
	 * which sides resultTPLog reports.
	 */
	private static final int NOT_START = 0;
	private static final int MONITORING = 1;
	private static final int MEASURING_DL_ONLY = 2;
	private static final int MEASURING_UL_ONLY = 3;
	private static final int MEASURING_DL_AND_UL = 4;

	private final Context mContext;
	private final MgrService mMgrService;
	private final CatalogParameter mCatalogParameter;

	/**
	 * One byte delta per collection tick, appended in tick order; resultTPLog may drop the last
	 * entry.
	 */
	private final List<Long> mULList = new ArrayList<>();
	private final List<Long> mDLList = new ArrayList<>();

	/**
	 * Counter baselines: the Monitor pair is updated by each monitoring tick, and the Collection
	 * pair by each collection tick.
	 */
	private long mPrevTotalRxBytesMonitor;
	private long mPrevTotalTxBytesMonitor;
	private long mPrevTotalRxBytesCollection;
	private long mPrevTotalTxBytesCollection;
	private int mStartStatus = NOT_START;
	/**
	 * Once true, pending collection and timeout runnables do nothing when they run.
	 */
	private boolean mIsTpLogStopped;

	/**
	 * Every runnable runs on the main thread through this Handler.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mTPMonitoring = new Runnable() {
		@Override
		public void run() {
			synchronized (TP_MONITORING_LOCK_OBJECT) {
				long nowRxBytes = TrafficStats.getTotalRxBytes();
				long nowTxBytes = TrafficStats.getTotalTxBytes();
				long deltaRxBytes = nowRxBytes - mPrevTotalRxBytesMonitor;
				long deltaTxBytes = nowTxBytes - mPrevTotalTxBytesMonitor;
				mPrevTotalRxBytesMonitor = nowRxBytes;
				mPrevTotalTxBytesMonitor = nowTxBytes;
				// After a successful check the tick is not reposted, so monitoring ends when
				// collection begins.
				if (isStartLog(deltaRxBytes, deltaTxBytes)) {
					startLog();
				} else {
					mHandler.postDelayed(mTPMonitoring, mCatalogParameter.paramTPMonitoringSpan * 1000L);
				}
			}
		}
	};

	private final Runnable mTPCollection = new Runnable() {
		@Override
		public void run() {
			synchronized (STOP_TP_LOG_LOCK_OBJECT) {
				if (!mIsTpLogStopped) {
					long nowRxBytes = TrafficStats.getTotalRxBytes();
					long nowTxBytes = TrafficStats.getTotalTxBytes();
					long deltaRxBytes = nowRxBytes - mPrevTotalRxBytesCollection;
					long deltaTxBytes = nowTxBytes - mPrevTotalTxBytesCollection;
					mDLList.add(deltaRxBytes);
					mULList.add(deltaTxBytes);
					mPrevTotalRxBytesCollection = nowRxBytes;
					mPrevTotalTxBytesCollection = nowTxBytes;

					// Bytes per collection span divided by 1024 gives KB per span, not per second;
					// e.g. 51200 bytes gives 50.0, compared directly with the end threshold.
					double dataSpeedDL = (double)deltaRxBytes / 1024;
					double dataSpeedUL = (double)deltaTxBytes / 1024;
					// In DL_AND_UL mode collection ends as soon as either side drops below its end
					// threshold.
					if ((mStartStatus == MEASURING_DL_ONLY && dataSpeedDL < mCatalogParameter.paramTPEndThresholdDL)
								|| (mStartStatus == MEASURING_UL_ONLY && dataSpeedUL < mCatalogParameter.paramTPEndThresholdUL)
								|| (mStartStatus == MEASURING_DL_AND_UL &&
										(dataSpeedDL < mCatalogParameter.paramTPEndThresholdDL || dataSpeedUL < mCatalogParameter.paramTPEndThresholdUL))) {
						mIsTpLogStopped = true;
						// hasCallbacks needs API 29. On older releases the timeout stays posted,
						// but the flag set above makes it return without acting.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							if (mHandler.hasCallbacks(mTPCollectionTimeout)) {
								mHandler.removeCallbacks(mTPCollectionTimeout);
							}
						}
						mMgrService.stopTPLog();
					} else {
						// Speed is still above the end threshold, so the next tick is scheduled.
						mHandler.postDelayed(mTPCollection, mCatalogParameter.paramTPCollectionSpan * 1000L);
					}
				}
			}
		}
	};

	/**
	 * Ends collection after paramTPCollectionTimeout seconds even if throughput stays high.
	 */
	private final Runnable mTPCollectionTimeout = new Runnable() {
		@Override
		public void run() {
			synchronized (STOP_TP_LOG_LOCK_OBJECT) {
				if (!mIsTpLogStopped) {
					mIsTpLogStopped = true;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						if (mHandler.hasCallbacks(mTPCollection)) {
							mHandler.removeCallbacks(mTPCollection);
						}
					}
					mMgrService.stopTPLog();
				}
			}
		}
	};

	public TPLog(Context context, MgrService mgrService, CatalogParameter catalogParameter) {
		mContext = context;
		mMgrService = mgrService;
		mCatalogParameter = catalogParameter;
	}

	/**
	 * 終了処理
	 */
	public void clear() {
		// Stops a pending monitoring tick under the same lock that the tick holds while it runs.
		synchronized (TP_MONITORING_LOCK_OBJECT) {
			mHandler.removeCallbacks(mTPMonitoring);
		}
		synchronized (STOP_TP_LOG_LOCK_OBJECT) {
			// Setting the flag first makes any collection or timeout runnable that is still posted
			// do nothing.
			mIsTpLogStopped = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if (mHandler.hasCallbacks(mTPCollection)) {
					mHandler.removeCallbacks(mTPCollection);
				}
				if (mHandler.hasCallbacks(mTPCollectionTimeout)) {
					mHandler.removeCallbacks(mTPCollectionTimeout);
				}
			}
		}
	}

	/**
	 * Check the condition to start TPLog.
	 *
	 * @param deltaRxBytes measuring bytes of DL per {@link CatalogParameter#paramTPMonitoringSpan} seconds
	 * @param deltaTxBytes measuring bytes of UL per {@link CatalogParameter#paramTPMonitoringSpan} seconds
	 * @return true if start to log
	 */
	public boolean isStartLog(long deltaRxBytes, long deltaTxBytes) {
		// Each gate returns false, and the monitoring tick then reschedules itself.
		if (!CommonUtils.isCheckerLogAvailable(mContext)) {
			Log.d(TAG, "isStartLog(): Checker log is unavailable.");
			return false;
		}
		long timeMills = System.currentTimeMillis();
		int roamingState = SystemServices.isNetworkRoaming(mContext);
		// State 0 records the current time. State 2 is allowed only within one hour (3600000 ms)
		// after that recorded time and not before it. State 1 is refused.
		if (roamingState == 0) {
			SharedPreferencesUtils.setJudgedJpLastDate(mContext, timeMills);
		} else if (roamingState == 2) {
			long judgedJpDateMs = SharedPreferencesUtils.getJudgedJpLastDate(mContext);
			if (judgedJpDateMs >= timeMills || judgedJpDateMs + 3600000L < timeMills) {
				Log.d(TAG, "isStartLog(): One hour has passed since the last judge of jp or a time before the last judge of jp");
				return false;
			}
		} else if (roamingState == 1) {
			Log.d(TAG, "isStartLog(): Roaming");
			return false;
		}
		if (CheckJpUserUtils.getJpUserState(mContext) == 2) {
			Log.d(TAG, "isStartLog(): Not jp user");
			return false;
		}
		if (!mCatalogParameter.paramEnableLogChecker) {
			Log.d(TAG, "isStartLog(): Catalog Checker Log OFF");
			return false;
		}
		if (!mCatalogParameter.paramEnableLogTPLog) {
			Log.d(TAG, "isStartLog(): Catalog TP Log OFF");
			return false;
		}
		if (SystemServices.checkAirPlaneModeOn(mContext)) {
			Log.d(TAG, "isStartLog(): Airplane mode ON");
			return false;
		}
		if (mMgrService.getRunning()) {
			Log.d(TAG, "isStartLog(): Collecting log");
			return false;
		}
		if (mMgrService.getSendLogStart()) {
			Log.d(TAG, "isStartLog(): Sending Log");
			return false;
		}
		if (SystemServices.isAppStandby(mContext)) {
			Log.d(TAG, "isStartLog(): AppStandby state");
			return false;
		}
		if (SystemServices.isRestrictBackgroundStatus(mContext)) {
			// Besides refusing, data saver mode also triggers MgrService.stopServiceDataSaver.
			MgrService.stopServiceDataSaver(mContext);
			Log.d(TAG, "isStartLog(): Data saver ON");
			return false;
		}

		// Deltas are in KB per monitoring span. For example, DL 200 KB against a threshold of 100
		// and UL 10 KB against a threshold of 50 selects MEASURING_DL_ONLY.
		double deltaRxSpeed = (double)deltaRxBytes / 1024;
		double deltaTxSpeed = (double)deltaTxBytes / 1024;
		if (deltaRxSpeed < mCatalogParameter.paramTPStartThresholdDL
				&& deltaTxSpeed < mCatalogParameter.paramTPStartThresholdUL) {
			return false;
		}
		if (deltaRxSpeed > mCatalogParameter.paramTPStartThresholdDL && deltaTxSpeed > mCatalogParameter.paramTPStartThresholdUL) {
			changeTPState(MEASURING_DL_AND_UL);
		} else if (deltaRxSpeed > mCatalogParameter.paramTPStartThresholdDL) {
			changeTPState(MEASURING_DL_ONLY);
		} else {
			changeTPState(MEASURING_UL_ONLY);
		}
		Log.d(TAG, "isStartLog(): OK");
		return true;
	}

	/**
	 * Checks the state of monitoring, whether monitoring is allowed or not.
	 *
	 * @return if monitoring is allowed, returns {@link MgrService.StartLogResult#OK},
	 *         else returns the value indicating the reason why monitoring is refused
	 */
	public MgrService.StartLogResult isStartMonitoring() {
		Log.d(TAG, "isStartMonitoring()");

		if (!mCatalogParameter.paramEnableLogChecker) {
			Log.d(TAG, "isStartMonitoring(): Catalog Checker Log OFF");
			return MgrService.StartLogResult.NG_CHECKER_LOG_OFF;
		}
		if (!mCatalogParameter.paramEnableLogTPLog) {
			Log.d(TAG, "isStartMonitoring(): Catalog TP Log OFF");
			return MgrService.StartLogResult.NG_LOG_ENABLE_OFF;
		}
		if (LogFileUtil.isTPLogCountReachedMax(mContext, mCatalogParameter)) {
			Log.d(TAG, "isStartMonitoring(): tp log count is reached max.");
			return MgrService.StartLogResult.NG_REACHED_MAX;
		}
		// resultTPLog resets the state to NOT_START, which allows a new start here.
		if (mStartStatus != NOT_START) {
			Log.d(TAG, "isStartMonitoring(): TPLog is already monitoring.");
			return MgrService.StartLogResult.NG_ALREADY_MONITORING;
		}

		return MgrService.StartLogResult.OK;
	}

	/**
	 * Judge the result of TPLog.
	 * The last collected data is dropped in the following case：
	 * 1 ： Only DL threshold is reached, and the last collected data is less than paramTPInvalidValueDL.
	 * 2 ： Only UL threshold is reached, and the last collected data is less than paramTPInvalidValueUL.
	 * 3 ： Both DL and UL threshold is reached, and the last collected data of a side is less than the invalid value of that side.
	 *
	 * @return measured result
	 */
	public TPData resultTPLog() {
		// The state left by isStartLog decides which sides are reported; any other state reports
		// neither.
		boolean isOutputUL, isOutputDL;
		if (mStartStatus == MEASURING_DL_AND_UL) {
			isOutputUL = true;
			isOutputDL = true;
		} else if (mStartStatus == MEASURING_UL_ONLY) {
			isOutputUL = true;
			isOutputDL = false;
		} else if (mStartStatus == MEASURING_DL_ONLY) {
			isOutputUL = false;
			isOutputDL = true;
		} else {
			isOutputUL = false;
			isOutputDL = false;
		}

		Log.d(TAG, "resultTPLog(): isOutputUL = " + isOutputUL + ", isOutputDL = " + isOutputDL);

		// -1 marks a side that was not measured or had no samples.
		long totalDataSizeULKB = -1;
		long totalDataSizeDLKB = -1;
		double totalTimeULSec = -1.0;
		double totalTimeDLSec = -1.0;

		double tpAveULKbps = -1.0;
		double tpAveDLKbps = -1.0;

		long sumBytesUL = 0;
		long sumBytesDL = 0;

		if (mULList.size() > 0 && 0 < mCatalogParameter.paramTPCollectionSpan && isOutputUL) {
			double ulData = (double) mULList.get(mULList.size() - 1) / 1024;
			// Converts the last sample to kbps as KB times 8 divided by the span. For example,
			// 10240 bytes over a 2 s span is 40 kbps; with an invalid value of 50 that sample is
			// dropped.
			if (ulData * 8 / mCatalogParameter.paramTPCollectionSpan < mCatalogParameter.paramTPInvalidValueUL) {
				mULList.remove(mULList.size() - 1);
			}
			if (mULList.size() > 0) {
				for (long dataByte : mULList) {
					sumBytesUL += dataByte;
				}
				// Bytes are converted to whole KB, truncating the fraction.
				totalDataSizeULKB = (long) (sumBytesUL / 1024.0);
			}
		}

		if (mDLList.size() > 0 && 0 < mCatalogParameter.paramTPCollectionSpan && isOutputDL) {
			double dlData = (double)mDLList.get(mDLList.size() - 1) / 1024;
			if (dlData * 8 / mCatalogParameter.paramTPCollectionSpan < mCatalogParameter.paramTPInvalidValueDL) {
				mDLList.remove(mDLList.size() - 1);
			}
			if (mDLList.size() > 0) {
				for (long dataByte : mDLList) {
					sumBytesDL += dataByte;
				}
				totalDataSizeDLKB = (long) (sumBytesDL / 1024.0);
			}
		}

		if (mULList.size() > 0 && isOutputUL) {
			// Time is the sample count after any drop times the span; 5 samples of 2 s give 10 s.
			totalTimeULSec = mULList.size() * mCatalogParameter.paramTPCollectionSpan;
		}

		if (mDLList.size() > 0 && isOutputDL) {
			totalTimeDLSec = mDLList.size() * mCatalogParameter.paramTPCollectionSpan;
		}

		if (totalTimeULSec > 0) {
			// For example, 1000 KB over 10 s gives 800 kbps.
			tpAveULKbps = totalDataSizeULKB * 8.0 / totalTimeULSec;
		}

		if (totalTimeDLSec > 0) {
			tpAveDLKbps = totalDataSizeDLKB * 8.0 / totalTimeDLSec;
		}

		Log.d(TAG, "resultTPLog(): totalDataSizeULKB =" + totalDataSizeULKB
				+ ", totalDataSizeDLKB = " + totalDataSizeDLKB
				+ ", totalTimeULSec = " + totalTimeULSec
				+ ", totalTimeDLSec = " + totalTimeDLSec
				+ ", tpAveULKbps = " + tpAveULKbps
				+ ", tpAveDLKbps = " + tpAveDLKbps);
		// Resetting to NOT_START lets isStartMonitoring return OK again.
		changeTPState(NOT_START);
		return new TPData(totalDataSizeULKB, totalDataSizeDLKB, totalTimeULSec, totalTimeDLSec, tpAveULKbps, tpAveDLKbps);
	}

	/**
	 * Start TPLog. (Does not check the condition of start of logging.)
	 */
	public void startLog() {
		Log.d(TAG, "startLog()");
		mMgrService.startTPLog();

		// Clears any earlier measurement's runnables and samples before starting a new one.
		mHandler.removeCallbacks(mTPCollection);
		mHandler.removeCallbacks(mTPCollectionTimeout);
		mDLList.clear();
		mULList.clear();
		mIsTpLogStopped = false;
		// The monitoring tick has just set these baselines to the current totals, so the first
		// delta covers traffic since the triggering sample.
		mPrevTotalRxBytesCollection = mPrevTotalRxBytesMonitor;
		mPrevTotalTxBytesCollection = mPrevTotalTxBytesMonitor;
		mHandler.postDelayed(mTPCollection, mCatalogParameter.paramTPCollectionSpan * 1000L);
		// The timeout is counted from the start of collection, independently of the collection
		// ticks.
		mHandler.postDelayed(mTPCollectionTimeout, mCatalogParameter.paramTPCollectionTimeout * 1000L);
	}

	/**
	 * Start monitoring the periodic TP.
	 */
	public void startMonitoring() {
		Log.d(TAG, "startMonitoring()");
		changeTPState(MONITORING);
		// Baseline for the first monitoring delta, taken one monitoring span before the first
		// check.
		mPrevTotalRxBytesMonitor = TrafficStats.getTotalRxBytes();
		mPrevTotalTxBytesMonitor = TrafficStats.getTotalTxBytes();
		mHandler.postDelayed(mTPMonitoring, mCatalogParameter.paramTPMonitoringSpan * 1000L);
	}

	/**
	 * Only mStartStatus changes; no runnable is scheduled or removed here.
	 */
	private void changeTPState(int status) {
		Log.d(TAG, "changeTPState(): " + mStartStatus + " -> " + status);
		mStartStatus = status;
	}
}
