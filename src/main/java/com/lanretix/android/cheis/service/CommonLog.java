package com.lanretix.android.cheis.service;

import android.content.Context;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.telephony.ServiceState;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.alarm.AlarmChargeBoostLog;
import com.lanretix.android.cheis.alarm.AlarmNrBoostLog;
import com.lanretix.android.cheis.battery.BatteryInfo;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadFileAutoLogHttp;
import com.lanretix.android.cheis.dl.DownloadFileAutoLogHttps;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.service.tp.TPData;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.telephony.nr.NrUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;
import com.lanretix.android.klop2.common.areaqualityinfo.AQIGetter;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;

/**
 * Methods which are in common for the log sequences.
 */
public class CommonLog
{
    /** Log Tag*/
    private static final String TAG;

    /** Flag of AQI request wait */
    private boolean isAQIRequestWaiting;

    /** Flag of other app wait under receiving */
    private boolean isAQIShareWaiting;

    /** User cm log data */
    private CMLogData mUserCmLogData;

    /** AreaQualityInfo wait time */
    private static final int AQI_WAIT_TIME =  30; // 30 seconds

    /**
     * This lock guards the three TP completion flags. It is static, so every CommonLog instance
     * shares it.
     */
    private static final Object SAVE_FOR_TP_LOG_LOCK_OBJECT;
    /**
     * This lock serializes the TP AQI callback, the TP timeout and clear(). Each checks and clears
     * isAQIRequestWaiting or removes the timeout under it, so only one of the callback and the
     * timeout goes on to setAreaQualityInfoForTPLog.
     */
    private static final Object AQI_FOR_TP_LOG_LOCK_OBJECT;

    /** Process in AreaQualityInfo wait timeout for auto log*/
    private final Runnable mAQIWaitTimeRunnableForAutoLog = new Runnable() {
        @Override
        public void run() {

            // This runs only if mAQICallbackForAutoLog did not remove it first. The log type check
            // makes a timeout that fires after the type has changed do nothing.
            Log.d(TAG, "mAQIWaitTimeRunnableForAutoLog.run(): AQI wait timeout");
            Log.d(TAG, "@@@ エリア情報取得タイムアウト(自動測定)");

            // Judging type of logging (9: auto, 17: NR boost, 18: charge boost)
            if (mMgrService.getActiveLogType() == 9 ||
                    mMgrService.getActiveLogType() == 17 ||
                    mMgrService.getActiveLogType() == 18) {

                // Process when Logging Start is failed
                if (mMgrService.getActiveLogType() == 9) {
                    // All three types report the same failure code. For the boost broadcast, the
                    // second argument gives the kind: 1 for NR (17) and 2 for charge (18).
                    DebugIntent.sendAutoLogStopFailureBroadcast(mMgrService, 33);

                } else if (mMgrService.getActiveLogType() == 17) {
                    DebugIntent.sendBoostLogStopFailureBroadcast(mMgrService, 1, 33);

                } else if (mMgrService.getActiveLogType() == 18) {
                    DebugIntent.sendBoostLogStopFailureBroadcast(mMgrService, 2, 33);
                }

                // The wait flag is cleared so that an AQI result arriving after the timeout is
                // ignored by the callback.
                isAQIRequestWaiting = false;
                mMgrService.clearInnerStatus();

                // Process the repeat of Auto Log
                mMgrService.restartDebugContinuousAutoLog(mMgrService.getActiveLogType());
            }
        }
    };

    /** Process in AreaQualityInfo wait timeout for home log*/
    private final Runnable mAQIWaitTimeRunnableForHomeLog = new Runnable() {
        @Override
        public void run() {

            // This runs only if mAQICallbackForHomeLog did not remove it first. It acts only while
            // a call (0) or SMS (1) log is active.
            Log.d(TAG, "mAQIWaitTimeRunnableForHomeLog.run(): AQI wait timeout");
            Log.d(TAG, "@@@ エリア情報取得タイムアウト(ユーザーログ)");

            // Judging logging type (0: call, 1: SMS)
            if (mMgrService.getActiveLogType() == 0
                    || mMgrService.getActiveLogType() == 1) {

                // Process when Logging Start is failed
                DebugIntent.sendPhoneCallLogEndBroadcast(mMgrService, 33, null);

                // The wait flag is cleared so that a late home log AQI result is ignored.
                isAQIRequestWaiting = false;

                // Process the termination of Traffic Study
                mMgrService.m_running = false;
                mMgrService.trafficBehaviorDataUpdate();
                mMgrService.m_log.clearTrafficStudyData();

                // Context gps location disabled
                mMgrService.disabledStartLogGPSLocation(false);

                // Process the GPS positioning flag
                final int logType = mMgrService.getActiveLogType();
                // logType was read before the type is reset to 1000 below, because
                // restartDebugContinuousCallLog needs the original call or SMS type.
                GpsCounter.setGpsPositioning(false, logType);

                // Return the current log type to Observation log
                mMgrService.setActiveLogType(1000);

                // Process when the ContinuousLog is enabled
                mMgrService.restartDebugContinuousCallLog(logType);
            }
        }
    };

    /**Process in AreaQualityInfo wait timeout for TP log*/
    private final Runnable mAQIWaitTimeRunnableForTPLog = new Runnable() {
        @Override
        public void run() {

            Log.d(TAG, "mAQIWaitTimeRunnableForTPLog.run(): AQI wait timeout");
            Log.d(TAG, "@@@ エリア情報取得タイムアウト(TP測定ログ)");


            // The lock is shared with mAQICallbackForTPLog. Together with the isAQIRequestWaiting
            // check, it ensures the timeout and a late callback cannot both save the TP area data.
            synchronized (AQI_FOR_TP_LOG_LOCK_OBJECT) {

                // Judging type of logging (19: TP)
                if (mMgrService.getActiveLogType() == 19 &&
                        isAQIRequestWaiting) {
                    // The flag is cleared inside the lock, so a callback arriving next sees false
                    // and returns. A null AreaQualityInfo is passed on, so the TP log is saved
                    // with no location data.
                    isAQIRequestWaiting = false;
                    // Process saving for TP Log with no Location data
                    setAreaQualityInfoForTPLog(null, SystemServices.getCommSystem(
                            mMgrService, "", 0, false)[1]);
                }
            }
        }
    };

    /** Catalog parameter */
    private final CatalogParameter mCatalogParam;

    /** MgrService*/
    private final MgrService mMgrService;

    /** OutOfService Log */
    private final OutOfServiceLog mOutOfServiceLog;

    /** AreaQualityInfo Getter*/
    private final AQIGetter mAQIGetter;

    /**
     * Constructor of CommonLog.
     *
     * @param mgrService MgrService
     * @param outOfServiceLog OutOfServiceLog
     * @param catalogParameter catalogParameter
     */
    public CommonLog(final MgrService mgrService,
            final OutOfServiceLog outOfServiceLog,
            @NonNull final CatalogParameter catalogParameter) {
        Log.d(TAG, "CommonLog()");

        mMgrService = mgrService;
        mOutOfServiceLog = outOfServiceLog;
        mCatalogParam = catalogParameter;

        // Create AreaQualityInfo Getter
        mAQIGetter = new AQIGetter(mgrService);
    }

    /**
     * Determine whether the next Charge Boost Log can be started.
     *
     * @param context A ApplicationContext instance
     * @param catalogParameter A CatalogParameter instance
     * @return true: Yes, it can. false: Otherwise
     */
    static boolean canBecomeChargeBoost(final Context context,
            final CatalogParameter catalogParameter) {
        boolean canBecomeBoost = false;

        if (catalogParameter.paramEnableLogCheckerChargeBoostLog
                && !LogFileUtil.isChargeBoostLogCountReachedMax(context,
                        catalogParameter)) {
            canBecomeBoost = true;
        }

        Log.d(TAG, "canBecomeChargeBoost(): " + canBecomeBoost);

        return canBecomeBoost;
    }

    /**
     * Determine whether the next NR Boost Log can be started.
     *
     * @param context A ApplicationContext instance
     * @param catalogParameter A CatalogParameter instance
     * @return true: Yes, it can. false: Otherwise.
     */
    static boolean canBecomeNrBoost(final Context context,
            final CatalogParameter catalogParameter) {
        boolean canBecomeBoost = false;

        if (catalogParameter.paramEnableLogCheckerNrBoostLog &&
                !LogFileUtil.isNrBoostLogCountReachedMax(context, catalogParameter)) {
            canBecomeBoost = true;
        }

        Log.d(TAG, "canBecomeNrBoost(): " + canBecomeBoost);

        return canBecomeBoost;
    }

    /**
     * Process for changing Logging Type.
     *@param areaQualityInfo AreaQualityInfo
     */
    private void changeLogType(AreaQualityInfo areaQualityInfo) {

        // Check the areaQualityInfo & ServiceState
        if (areaQualityInfo != null && areaQualityInfo.serviceState ==
                ServiceState.STATE_OUT_OF_SERVICE) {

            // Check the LQC Function ON/OFF
            if (!CommonUtils.isLqcAvailable()) {
                // LQC Function OFF: switch to out of service log (12)
                mMgrService.setActiveLogType(12);
            }
        }
    }

    /**
     * Check Charge Boost Log status and set charge boost status if possible.
     *
     * @param context A ApplicationContext instance
     * @param catalogParameter A CatalogParameter instance
     */
    static void checkChargeBoost(final Context context,
            final CatalogParameter catalogParameter) {
        // When charge boost is not allowed, nothing changes here, and an existing charge boost
        // state stays as it is.
        if (canBecomeChargeBoost(context, catalogParameter)) {
            BatteryInfo batteryInfo = BatteryInfo.getBatteryInfo(context);
            if (batteryInfo != null &&
                    (batteryInfo.getBatteryStatus() == BatteryManager.BATTERY_STATUS_FULL ||
                    batteryInfo.getBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING) &&
                    batteryInfo.getBatteryLevel() >=
                    catalogParameter.paramChargeBoostLogRemainingThreshold) {
                // The level must be at least the threshold. With a threshold of 80, a level of 80
                // while charging or full qualifies, and 79 does not.
                setChargeBoost(context, true, catalogParameter);
                Log.d(TAG, "checkChargeBoost(): Charge boost");

                // Terminate the NR Boost Log
                setNrBoost(context, false, null);

            } else {
                // A null catalog parameter is accepted here because the off branch of
                // setChargeBoost never reads it.
                setChargeBoost(context, false, null);
                Log.d(TAG, "checkChargeBoost(): Not charge boost");
            }
        }
    }

    /**
     * Check NR Boost Log status and set NR boost status if possible.
     *
     * @param context A ApplicationContext instance
     * @param areaQualityInfo A AreaQualityInfo instance
     * @param commSystem communication system
     * @param dataActivity Data activity
     * @param catalogParameter A CatalogParameter instance
     */
    static void checkNrBoost(final Context context,
            final AreaQualityInfo areaQualityInfo,
            final int commSystem,
            final int dataActivity,
            final CatalogParameter catalogParameter) {
        // 9 qualifies on its own. 4 qualifies only when NrUtils reports NR connected for this area
        // data and data activity. When boosting is not allowed, the current NR boost state is left
        // untouched.
        if (canBecomeNrBoost(context, catalogParameter)) {
            if (commSystem == 9 ||
                    (commSystem == 4 && NrUtils.isNrConnected(
                            areaQualityInfo, dataActivity))) {
                setNrBoost(context, true, catalogParameter);
                Log.d(TAG, "checkNrBoost(): Nr boost");
            } else {
                setNrBoost(context, false, null);
                Log.d(TAG, "checkNrBoost(): Not nr boost");
            }
        }
    }

    /**
     * Determining the Communication System with NR and Keitai System.
     *
     * @param commSystem Communication System
     * @param areaQualityInfo AreaQualityInfo
     *
     * @return Communication System
     */
    private int getCommSystem(final int commSystem,
            final AreaQualityInfo areaQualityInfo) {
        // For 4: isAuNetwork 0 gives 5 when NR is connected and 4 otherwise, 1 gives 8 or 7, and
        // any other value gives 99. For 9: 0 gives 9, 1 gives 10, and any other value gives 99.
        // Every other input is returned unchanged. For example, 4 with isAuNetwork 1 and NR
        // connected gives 8.
        int getCommSystem;

        // Communication system
        getCommSystem = commSystem;

        // Check the Communication system is LTE
        if (commSystem == 4) {
            // Check the Network Type is 1 when opening as au
            final int result = TelephonyUtils.isAuNetwork(mMgrService);
            if (result == 0) {
                if(NrUtils.isNrConnected(areaQualityInfo, mMgrService.mDataActivity)){
                    // at the time of attracting SA-NSA, tag is LTE standby
                    getCommSystem = 5;

                } else {
                    getCommSystem = 4;
                }

            } else if (result == 1) {
                if(NrUtils.isNrConnected(areaQualityInfo, mMgrService.mDataActivity)){
                    // at the time of attracting SA-NSA, tag is LTE standby
                    getCommSystem = 8;

                } else {
                    getCommSystem = 7;
                }

            } else {
                // Communication system can not be determined
                getCommSystem = 99;
            }

        } else if (commSystem == 9) {
            final int result = TelephonyUtils.isAuNetwork(mMgrService);
            if (result == 0) {
                getCommSystem = 9;

            } else if (result == 1) {
                getCommSystem = 10;
            } else {
                // Communication system can not be determined
                getCommSystem = 99;
            }
        }

        Log.d(TAG, "getCommSystem(): " + getCommSystem);

        return getCommSystem;
    }

    /**
     * Get AreaQualityInfo location data.
     *
     * @param areaQualityInfo AreaQualityInfo
     * @return locationData Location data or null
     */
    public static LocationData getLocationData(AreaQualityInfo areaQualityInfo) {
        // GPS is preferred over network. The result is the AreaQualityInfo's own object, with no
        // accuracy or time check. It is null when the info is null or both locations are null.
        LocationData locationData = null;

        if (areaQualityInfo != null) {
            if (areaQualityInfo.gpsLocation != null) {
                locationData = areaQualityInfo.gpsLocation;

            } else if (areaQualityInfo.networkLocation != null) {
                locationData = areaQualityInfo.networkLocation;

            }
        }

        // Debug output of location information
        Log.d(TAG, "getLocationData(): locationData = " + locationData);

        return locationData;
    }

    /**
     * Get AreaQualityInfo location data for shared log.
     *
     * @param context Context
     * @param areaQualityInfo AreaQualityInfo
     * @param sharedLogAccuracyH Accuracy threshold
     *
     * @return locationData Location data or null
     */
    public static LocationData getLocationDataForSharedLog(Context context,
            AreaQualityInfo areaQualityInfo, int sharedLogAccuracyH) {
        // The order is: current GPS, current network, last GPS, last network, GMS high, GMS
        // balance, then GMS last. Each candidate must pass the accuracy threshold. The three
        // "last" candidates are tried only when automatic time is on, and their time must be
        // within 5000 ms of areaQualityInfo.time. The result is null when nothing qualifies.
        LocationData locationData = null;

        final boolean isAutoTime = CommonUtils.isSettingsAutoTime(context);

        if (areaQualityInfo != null) {
            if (isValidLocationForSharedLog(areaQualityInfo.gpsLocation,
                    sharedLogAccuracyH, false, 0)) {
                locationData = new LocationData(areaQualityInfo.gpsLocation);

            } else if (isValidLocationForSharedLog(areaQualityInfo.networkLocation,
                    sharedLogAccuracyH, false, 0)) {
                locationData = new LocationData(areaQualityInfo.networkLocation);

            } else if (isAutoTime &&
                    isValidLocationForSharedLog(areaQualityInfo.lastGpsLocation,
                            sharedLogAccuracyH, true, areaQualityInfo.time)) {
                locationData = new LocationData(areaQualityInfo.lastGpsLocation);
                // locationMode is set on the new LocationData, not on the object held by the
                // AreaQualityInfo.
                locationData.locationMode = "GPS_LAST";

            } else if (isAutoTime &&
                    isValidLocationForSharedLog(areaQualityInfo.lastNetworkLocation,
                            sharedLogAccuracyH, true, areaQualityInfo.time)) {
                locationData = new LocationData(areaQualityInfo.lastNetworkLocation);
                locationData.locationMode = "Network_LAST";

            } else if (isValidLocationForSharedLog(areaQualityInfo.gmsLocationHigh,
                    sharedLogAccuracyH, false, 0)) {
                locationData = new LocationData(areaQualityInfo.gmsLocationHigh);
                locationData.locationMode = "GMS_High";

            } else if (isValidLocationForSharedLog(areaQualityInfo.gmsLocationBalance,
                    sharedLogAccuracyH, false, 0)) {
                locationData = new LocationData(areaQualityInfo.gmsLocationBalance);
                locationData.locationMode = "GMS_Balance";

            } else if (isAutoTime &&
                    isValidLocationForSharedLog(areaQualityInfo.gmsLastLocation,
                            sharedLogAccuracyH, true, areaQualityInfo.time)) {
                locationData = new LocationData(areaQualityInfo.gmsLastLocation);
                locationData.locationMode = "GMS_LAST";
            }
        }

        // Debug output of location information
        Log.d(TAG, "getLocationDataForSharedLog(): locationData = " + locationData);

        return locationData;
    }

    /**
     * Check the validity of location data for shared log.
     *
     * @param locationData Location data of AreaQualityInfo
     * @param sharedLogAccuracyH Accuracy threshold
     * @param isLastCheck true: check time diff false: otherwise
     * @param compareTime reference time
     *
     * @return true: validate data / false: invalidate data
     */
    public static boolean isValidLocationForSharedLog(LocationData locationData,
            int sharedLogAccuracyH, boolean isLastCheck, long compareTime) {

        // Accuracy must be present and not greater than the threshold, so an equal value passes.
        // For example, with a threshold of 50, an accuracy of 50 is valid and 50.1 is not.
        boolean isValid = false;

        // Checking the Location data
        if (locationData != null) {
            // Check the accuracy
            if (locationData.hasAccuracy
                    && !(locationData.accuracy > sharedLogAccuracyH)) {

                isValid = true;

                // When it is last location data, checking the time difference
                if(isLastCheck) {

                    // The window is inclusive on both sides. With compareTime 100000, a time from
                    // 95000 to 105000 is valid, and 94999 or 105001 is not.
                    final long minTime = compareTime - VALID_RANGE_OF_LOCATION_TIME;
                    final long maxTime = compareTime + VALID_RANGE_OF_LOCATION_TIME;
                    if ((minTime > locationData.time)
                            || (locationData.time > maxTime)) {

                        // Out of range
                        isValid = false;
                    }
                }
            }
        }

        Log.d(TAG, "isValidLocationForSharedLog(): " + isValid);

        return isValid;
    }

    /** Valid range of Location Time for last location */
    private static final long VALID_RANGE_OF_LOCATION_TIME = 5000L;

    /**
     * Process for setting AreaQualityInfo in Auto logs.
     *
     * @param areaQualityInfo Area Quality Information
     * @param commSystem Communication System
     */
    private void setAreaQualityInfoForAutoLog(final AreaQualityInfo areaQualityInfo,
            final int commSystem) {

        // This handles log types 9, 17, 18 and 11. Every failure path sends its broadcast and
        // calls clearInnerStatus before returning.
        Log.d(TAG, "setAreaQualityInfoForAutoLog(): " + areaQualityInfo);

        // Getting the application Context
        final Context context = mMgrService.getApplicationContext();

        // Checking the LOGCheker Log availability
        if (!CommonUtils.isCheckerLogAvailable(context)) {

            // Process when Logging Start is failed
            if (mMgrService.getActiveLogType() == 9) {
                // Auto logging start error
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 3);

            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 3);

            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 3);

            } else if (mMgrService.getActiveLogType() == 11) {
                // Shared Log error broadcast (Not LOGChecker)
                DebugIntent.sendSharedLogSaveFailureBroadcast(context,
                        SharedPreferencesUtils.getLogTimeSharedLog(context) +
                        (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        3);

            }

            mMgrService.clearInnerStatus();

            Log.d(TAG, "setAreaQualityInfoForAutoLog(): Not Checker Log Available.");
            return;
        }

        // Set the phone activity from the last phone connection state
        if (mMgrService.m_lastPhoneConnectionState == 0) {
            // Connection state 0 maps to activity 3, 2 to 0, and 1 to 1. Any other state leaves
            // the previous mPhoneActivity in place.
            mMgrService.mPhoneActivity = 3;

        } else if (mMgrService.m_lastPhoneConnectionState == 2) {
            mMgrService.mPhoneActivity = 0;

        } else if (mMgrService.m_lastPhoneConnectionState == 1) {
            mMgrService.mPhoneActivity = 1;
        }

        // Complete the preparation of the Logging
        mMgrService.m_logging = true;

        // Package info is at auto log start
        final PackageInfo pkg =
            new PackageInfo("自動通信", "自動通信");

        // Set SystemInfo/PackageInfo/MemoryInfo to PackageInfo
        pkg.setData(context, 1);

        // Start auto logging
        if (mMgrService.mCmlogAutoLog != null &&
                mMgrService.mCmlogAutoLog.startAutoLog(pkg) == 0) {

            // Check the log count limit for each log type
            if (mMgrService.getActiveLogType() == 9) {
                // If log count has reached maximum count, stop auto logging process
                if (LogFileUtil.isAutoLogCountReachedMax(mMgrService, 9, mCatalogParam)) {

                    // Auto logging stop error
                    DebugIntent.sendAutoLogStopFailureBroadcast(context, 29);

                    // Stop auto logging process
                    mMgrService.clearInnerStatus();

                    Log.d(TAG, "setAreaQualityInfoForAutoLog(): auto log count is reached max.");
                    return;
                }

            } else if (mMgrService.getActiveLogType() == 17) {
                // The quota is checked only after startAutoLog has succeeded. Shared logs (11)
                // have no count check here.
                if (LogFileUtil.isNrBoostLogCountReachedMax(mMgrService, mCatalogParam)) {

                    // Boost Log acquisition(NR) Logging Start failed due to quota over broadcast
                    DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 29);

                    // Stop NR Boost Log
                    mMgrService.clearInnerStatus();

                    Log.d(TAG, "setAreaQualityInfoForAutoLog(): nr boost log count is reached max.");
                    return;
                }

            } else if (mMgrService.getActiveLogType() == 18) {
                if (LogFileUtil.isChargeBoostLogCountReachedMax(mMgrService, mCatalogParam)) {

                    // Boost Log acquisition(charge) Logging Start failed due to quota over broadcast
                    DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 29);

                    // Stop Charge Boost Log
                    mMgrService.clearInnerStatus();

                    Log.d(TAG, "setAreaQualityInfoForAutoLog(): charge boost log count is reached max.");
                    return;
                }
            }

            // Start auto logging
            // Calculate the auto logging time
            int repeatTime = 0;
            // Spans are in seconds and the product is an int in milliseconds. For example, 600
            // becomes 600000. Any other log type leaves repeatTime at 0.
            if (mMgrService.getActiveLogType() == 9) {
                repeatTime = mCatalogParam.paramAutoLogRestrictSpan * 1000;

            } else if (mMgrService.getActiveLogType() == 17) {
                repeatTime = mCatalogParam.paramNrBoostLogRestrictSpan * 1000;

            } else if (mMgrService.getActiveLogType() == 18) {
                repeatTime = mCatalogParam.paramChargeBoostLogRestrictSpan * 1000;

            } else if (mMgrService.getActiveLogType() == 11) {
                repeatTime = mCatalogParam.mSharedLogRestrictSpan * 1000;
            }

            // Set ReTransmission of Auto Log request
            mMgrService.setAutoLogRepeatTimer(repeatTime);

            // CMLogData field Initialization
            mMgrService.mCmlogData = new CMLogData();
            mMgrService.mCmlogData.areaQualityInfo = areaQualityInfo;

            // Process the Communication system
            mMgrService.mCmlogData.commSystem =
                    getCommSystem(commSystem, areaQualityInfo);

            // The data activity is captured at start. stopAutoLog copies this snapshot into the
            // result rather than the value current at stop time.
            mMgrService.mAutoLogDataActivity = mMgrService.mDataActivity;

            // HTTP communication

            // Set the downloading flag
            mMgrService.mIsHttpDownloading.set(true);

            // Clear TCP/TLS Session Establishment Time
            mMgrService.mStartTcpTlsSessionEstablishmentTime = 0L;
            // These download timing fields are reset before execute(), so values from a previous
            // run cannot mix into this one.
            mMgrService.mEndTcpTlsSessionEstablishmentTime = Long.MIN_VALUE;

            // Clear Connection Establishment Time
            mMgrService.mEndHttpHeaderDownloadTime = 0L;

            // Clear Rtt / Error Code / ErrorStatus
            mMgrService.mRttErrorCode = -1L;

            // Clear Transmission Time / Data size
            mMgrService.mStartHttpBodyDownloadTime = 0L;
            mMgrService.mStartHttpBodyDownloadRxDataSize = 0L;

            // Clear total number of bytes received
            mMgrService.mDownloadSize = 0L;

            // Set the logic about HTTP download
            if (mCatalogParam.paramAutoLogProtocol == 0) {
                // HTTP
                mMgrService.mDownloadFileAutoLog = new DownloadFileAutoLogHttp(
                        mCatalogParam.paramAutoLogRequestTimeout * 1000,
                                mCatalogParam.paramAutoLogEndJudgeTime * 1000);

            } else {
                // HTTPS
                mMgrService.mDownloadFileAutoLog = new DownloadFileAutoLogHttps(
                                mCatalogParam.paramAutoLogAddress,
                                        mCatalogParam.paramAutoLogRequestTimeout *
                                        1000, (mCatalogParam.paramAutoLogEndJudgeTime * 1000));
            }

            // Repeat for Auto Log timeout
            mMgrService.mHandler.postDelayed(mMgrService.mAutoLogTimeoutRunnable,
                    (mCatalogParam.paramAutoLogRequestTimeout * 1000L));

            // Repeat for termination judgement
            mMgrService.mHandler.postDelayed(mMgrService.mAutoLogEndJudgeRunnable,
                    (mCatalogParam.paramAutoLogEndJudgeTime * 1000L));

            Log.d(TAG, "@@@ HTTP通信開始");

            // Implement communication
            mMgrService.mDownloadFileAutoLog.setResultListener(
                    mMgrService.createDownloadFileAutoLogListener());
            // The listener is attached before execute(). The timeout and end-judge timers were
            // posted above, in milliseconds converted from seconds; for example, 60 becomes 60000.
            mMgrService.mDownloadFileAutoLog.execute();

            // On success, the method returns here and skips the failure broadcasts below.
            return;
        }

        // Processing when Logging Start is failed

        if (mMgrService.getActiveLogType() == 9) {
            // Logging Start failed due to CMLog instance
            DebugIntent.sendAutoLogStopFailureBroadcast(context, 28);

        } else if (mMgrService.getActiveLogType() == 17) {
            DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 28);

        } else if (mMgrService.getActiveLogType() == 18) {
            DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 28);

        } else if (mMgrService.getActiveLogType() == 11) {
            // Shared Log error broadcast
            DebugIntent.sendSharedLogSaveFailureBroadcast(context,
                    SharedPreferencesUtils.getLogTimeSharedLog(context) +
                    (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                    28);

        }

        // This is reached when mCmlogAutoLog is null or startAutoLog returns nonzero.
        mMgrService.clearInnerStatus();

        Log.d(TAG, "setAreaQualityInfoForAutoLog(): CMLog is null or failed to start.");
    }

    /**
     * Set charge boost status.
     *
     * @param context A ApplicationContext instance
     * @param isChargeBoost true: charge boosting, false: not charge boosting
     * @param catalogParameter A CatalogParameter instance
     */
    static void setChargeBoost(final Context context,
            final boolean isChargeBoost,
            final CatalogParameter catalogParameter) {
        Log.d(TAG, "setChargeBoost(): " + isChargeBoost);

        // The on branch passes catalogParameter to the alarm, so callers passing true must give a
        // non-null parameter. Only the off branch is called with null.
        if (isChargeBoost) {
            VolatilePreferences.setIsChargeBoosted(true);

            AlarmChargeBoostLog.setAlarmChargeBoostLog(context, catalogParameter);
            DebugIntent.sendBoostLogAlarmSetBroadcast(context, 2,
                    AlarmChargeBoostLog.getNextAlarmTime());

        } else {
            // The previous state is read before it is cleared, so the end broadcast is sent only
            // on a real transition from boosted to not boosted. Repeated off calls send nothing.
            if (VolatilePreferences.getIsChargeBoosted()) {
                // Charge Boost end
                DebugIntent.sendBoostEndBroadcast(context, 2);
            }
            VolatilePreferences.setIsChargeBoosted(false);

            AlarmChargeBoostLog.cancelChargeBoostLogAlarm(context);
        }
    }

    /**
     * Set NR boost status.
     *
     * @param context A ApplicationContext instance
     * @param isNrBoost true: NR boosting, false: not NR boosting
     * @param catalogParameter A CatalogParameter instance
     */
    static void setNrBoost(final Context context,
            final boolean isNrBoost,
            final CatalogParameter catalogParameter) {
        Log.d(TAG, "setNrBoost(): " + isNrBoost);

        // The on branch uses catalogParameter for the alarm. The off path is the one called with
        // null.
        if (isNrBoost) {
            VolatilePreferences.setIsNrBoosted(true);

            AlarmNrBoostLog.setAlarmNrBoostLog(context, catalogParameter);
            DebugIntent.sendBoostLogAlarmSetBroadcast(context, 1,
                    AlarmNrBoostLog.getNextAlarmTime());

        } else {
            // The previous state is read before it is cleared, so the end broadcast is sent only
            // when NR boost was actually on.
            if (VolatilePreferences.getIsNrBoosted()) {
                // Boost end
                DebugIntent.sendBoostEndBroadcast(context, 1);
            }
            VolatilePreferences.setIsNrBoosted(false);

            AlarmNrBoostLog.cancelNrBoostLogAlarm(context);
        }
    }

    /**
     * Process for out of service logging stopping.
     *
     * @param areaQualityInfo Area Quality Information
     * @return Stop Log Result.
     */
    private MgrService.StopLogResult stopOutOfServiceLog(final AreaQualityInfo areaQualityInfo) {

        // The out-of-service log is recorded as a start immediately followed by a stop. Every NG
        // return clears mCmlogData and the inner status first.
        Log.d(TAG, "stopOutOfServiceLog()");
        Log.d(TAG, "@@@ 圏外ログ停止");

        if (mMgrService == null) {
            Log.d(TAG, "stopOutOfServiceLog(): MgrService null");
            return MgrService.StopLogResult.NG_MGR_SERVICE_IS_NULL;
        }

        // Getting the application Context
        final Context context = mMgrService.getApplicationContext();

        if (!CommonUtils.isCheckerLogAvailable(context)) {
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopOutOfServiceLog()" +
                    ": Checker log is unavailable.");
            return MgrService.StopLogResult.NG_NOT_CHEISER;
        }

        if (!mCatalogParam.paramEnableLogCheckerOutOfServiceLog) {
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopOutOfServiceLog()" +
                    ": Catalog parameter Out Of Service Log Enabled is off.");
            return MgrService.StopLogResult.NG_LOG_ENABLE_OFF;
        }

        // Checking the current Log
        if (LogFileUtil.isOutOfServiceLogCountReachedMax(
                context, mMgrService.getActiveLogType(), mCatalogParam)) {

            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopOutOfServiceLog()" +
                    ": Out of Service log Count reached max");
            return MgrService.StopLogResult.NG_REACHED_MAX;
        }

        // Checking the Out of service Log and User Log
        if (LogFileUtil.isUserLogCountReachedMax(context, mCatalogParam)) {

            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopOutOfServiceLog()" +
                    ": User log Count reached max");
            return MgrService.StopLogResult.NG_REACHED_MAX;
        }

        // Out of service Log Package info
        // Set SystemInfo/PackageInfo/MemoryInfo to PackageInfo
        final PackageInfo pkg =
                new PackageInfo("圏外検出", "圏外検出");
        pkg.setData(context, 1);

        // CMLogTrafficStudyParam
        final CMLog.CMLogTrafficStudyParam trafficStudy = new CMLog.CMLogTrafficStudyParam();
        // initialization
        trafficStudy.mStudyMaxCount = 0; //Maximum acquisition count
        // All traffic study limits are zero because this log only records one start/stop pair.
        trafficStudy.mPercent = 0; // Report rate
        trafficStudy.mTrafficStopTime = 0; // End time
        trafficStudy.mDegradationCount = 0; // Number of deteriorated processes
        trafficStudy.mBrowserDatasize = 0; // Data size of web browsers
        trafficStudy.mLogCollectTxThroughput = 0; // Minimum threshold for throughput
        trafficStudy.mLogCollectRxThroughput = 0; // Minimum threshold for throughput

        // Out of service Logging Start
        if (mMgrService.mCmlogAutoLog.startLog(pkg, 0,
                trafficStudy, mCatalogParam) != 0) {

            // A nonzero return from startLog counts as a start failure.
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopOutOfServiceLog()" +
                    ": CMLog start not success.");
            return MgrService.StopLogResult.NG_CM_START_ERROR;
        }

        // Logging Start success
        // Initialization of CMLogData
        mMgrService.mCmlogData = new CMLogData();

        // Replace AreaBasedQualityInfo information to CMLogData
        mMgrService.mCmlogData.areaQualityInfo = areaQualityInfo;

        // Process the Communication system
        final int commSystem = SystemServices.getCommSystem(mMgrService, "", 0, false)[1];
        mMgrService.mCmlogData.commSystem =
                getCommSystem(commSystem, areaQualityInfo);

        // Out of service Logging stop process
        final int resultStopLog = mMgrService.mCmlogAutoLog.stopLog(mMgrService.mCmlogData);
        // A nonzero return from stopLog ends the run with NG_CM_STOP_ERROR before any result is
        // built.
        if (resultStopLog != 0) {

            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopOutOfServiceLog()" +
                    ": resultStopLog is " + resultStopLog);
            return MgrService.StopLogResult.NG_CM_STOP_ERROR;
        }

        // Out of service Result Information
        mOutOfServiceLog.setRecentOccurrenceEventToTemp();
        // setRecentOccurrenceEventToTemp must run before these getters, which read the temp copy.
        // The elapsed time is stored only together with an event.
        final String recentOccurrenceEvent = mOutOfServiceLog.getRecentOccurrenceEventTemp();
        if (recentOccurrenceEvent != null) {
            mMgrService.mCmlogData.result.recentOccurrenceEvent = recentOccurrenceEvent;

            mMgrService.mCmlogData.result.
            occurrenceEventElapsedTime = mOutOfServiceLog.getOccurrenceEventTimeTemp();
        }

        mMgrService.mCmlogData.result.mGPSEnable = mMgrService.mGPSEnable;
        mMgrService.mCmlogData.result.mWiFiSetting = mMgrService.mWiFiSetting;

        // GPS Information Collect from CMLogData
        final LocationData locationData =
                getLocationData(mMgrService.mCmlogData.areaQualityInfo);

        // Generation of Out of Service Log Create All Entries
        final MgrService.StopLogResult result = mMgrService.createAllComList(locationData,
                mMgrService.mCmlogData,
                null,
                mMgrService.getActiveLogType());

        // Keep log type for restart
        final int logType = mMgrService.getActiveLogType();

        // logType was kept above, before the state is cleared, for the restart below.
        mMgrService.mCmlogData = null;
        mMgrService.clearInnerStatus();
        mOutOfServiceLog.clearOutOfService();

        // Process the ContinuousLog is enabled
        mOutOfServiceLog.restartDebugOutOfServiceLog(logType);

        Log.d(TAG, "stopOutOfServiceLog(): " + result);

        return result;
    }

    /**
     * clear data.
     */
    public void clear() {

        // Clearing the flag makes any callback still in flight return without acting.
        isAQIRequestWaiting = false;
        mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForAutoLog);
        mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForHomeLog);
        // The TP timeout is removed under the TP lock so it cannot interleave with a running TP
        // callback or timeout.
        synchronized (AQI_FOR_TP_LOG_LOCK_OBJECT){
            mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForTPLog);
        }
        // Unregistering also clears isAQIShareWaiting, even if nothing was registered.
        unregisterSharingAreaQualityInfoListener();
    }

    /** Callback of AreaQualityInfo for AutoLog */
    private final AQIGetter.AQICallback mAQICallbackForAutoLog = new AQIGetter.AQICallback() {

        @Override
        public void callback(AreaQualityInfo areaQualityInfo) {

            Log.d(TAG, "mAQICallbackForAutoLog.callback()");

            // The timeout is removed first so it cannot fire after a result has arrived.
            mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForAutoLog);

            // Process when AreaQualityInfo was received while waiting
            if (mMgrService.getActiveLogType() == 9 ||
                    mMgrService.getActiveLogType() == 17 ||
                    mMgrService.getActiveLogType() == 18) {
                // A false flag means the timeout or clear() already ended this request, so the
                // late result is dropped.
                if (isAQIRequestWaiting) {
                    isAQIRequestWaiting = false;

                    Log.d(TAG, "@@@ エリア情報取得完了(自動測定)");

                    final int commSystem = SystemServices.getCommSystem(
                            mMgrService, "", 0, false)[1];

                    // Keep NR/charge boost status
                    if (!VolatilePreferences.getIsChargeBoosted()) {
                        // NR boost is re-evaluated only while charge boost is off.
                        // checkChargeBoost turns NR boost off, so the two are never both turned on
                        // from here.
                        checkNrBoost(mMgrService, areaQualityInfo, commSystem,
                                mMgrService.mDataActivity, mCatalogParam);
                    }

                    // Only plain auto logs (9) may switch to the out-of-service log (12). Boost
                    // logs keep their type.
                    if (mMgrService.getActiveLogType() == 9) {
                        // Change Logging Type
                        changeLogType(areaQualityInfo);
                    }

                    // Check Logging Type (12: out of service log)
                    if (mMgrService.getActiveLogType() == 12) {

                        // Out of service Log stop process
                        final MgrService.StopLogResult result = stopOutOfServiceLog(areaQualityInfo);

                        // Result broadcast of Out of Service Logging stop
                        DebugIntent.sendOutOfServiceLogStopBroadcast(mMgrService,
                                DebugIntent.convertLogType(12),
                                DebugIntent.convertStopLogResult(result));

                    } else {

                        // Save areaQualityInfo
                        setAreaQualityInfoForAutoLog(areaQualityInfo, commSystem);
                    }
                }
            }
        }
    };

    /** Callback of AreaQualityInfo for HomeLog */
    private final AQIGetter.AQICallback mAQICallbackForHomeLog = new AQIGetter.AQICallback() {

        @Override
        public void callback(AreaQualityInfo areaQualityInfo) {

            Log.d(TAG, "mAQICallbackForHomeLog.callback()");

            mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForHomeLog);

            if (mMgrService.getActiveLogType() == 0 ||
                    mMgrService.getActiveLogType() == 1) {
                if (isAQIRequestWaiting) {
                    isAQIRequestWaiting = false;
                    Log.d(TAG, "@@@ エリア情報取得完了(ユーザーログ)");

                    // Save to areaQualityInfo
                    setAreaQualityInfoForHomeLog(areaQualityInfo);
                }
            }
        }
    };

    /**
     * Process for setting AreaQualityInfo in Home logs.
     *
     * @param areaQualityInfo Area Quality Information
     */
    public void setAreaQualityInfoForHomeLog(final AreaQualityInfo areaQualityInfo) {

        Log.d(TAG, "setAreaQualityInfoForHomeLog(): " + areaQualityInfo);

        // mUserCmLogData is set by getAreaQualityInfo. Without it, the traffic study is ended and
        // the type returns to 1000 with no save.
        if (mUserCmLogData == null) {
            // CMLogData deleted process
            DebugIntent.sendPhoneCallLogEndBroadcast(mMgrService, 32, null);

            // Traffic Study termination
            mMgrService.m_running = false;
            mMgrService.trafficBehaviorDataUpdate();

            // Process of Traffic Study data clear.
            mMgrService.m_log.clearTrafficStudyData();

            // Context gps location disabled
            mMgrService.disabledStartLogGPSLocation(false);

            // Process the GPS positioning flag
            GpsCounter.setGpsPositioning(false, mMgrService.getActiveLogType());

            // Return the current log type to Observation log
            mMgrService.setActiveLogType(1000);

            Log.d(TAG, "setAreaQualityInfoForHomeLog(): No CMLogData.");

            return;
        }

        // Under a background data restriction, the log is dropped and the service stop for data
        // saver is requested. The continuous call log is not restarted here.
        if (SystemServices.isRestrictBackgroundStatus(mMgrService.getApplicationContext())) {
            // Call phone activity notification
            DebugIntent.sendPhoneCallLogEndBroadcast(mMgrService, 5, null);

            // Traffic Study termination
            mMgrService.m_running = false;

            // Process of Traffic Study data clear.
            mMgrService.m_log.clearTrafficStudyData();

            // Tracking the GPS of flag clear
            GpsCounter.setGpsPositioning(false, mMgrService.getActiveLogType());

            // Data saver on broadcast
            MgrService.stopServiceDataSaver(mMgrService.getApplicationContext());

            mMgrService.setActiveLogType(1000);

            Log.d(TAG, "setAreaQualityInfoForHomeLog(): DataSaver on.");

            return;
        }

        // Update to areaQualityInfo
        mUserCmLogData.areaQualityInfo = areaQualityInfo;

        // Process the Communication system
        mUserCmLogData.commSystem = getCommSystem(mMgrService.m_log.getCommSystem(), areaQualityInfo);

        // Collect GPS Information from CMLogData
        final LocationData locationData = getLocationData(mUserCmLogData.areaQualityInfo);

        // Save when location exists, the start was on WiFi (2) or the end was roaming
        if (locationData != null || mUserCmLogData.result.mStartCommSystem == 2
                || mMgrService.mEndNetworkRoaming != 0) {

            // CMLogData saving process
            mMgrService.saveForHomeLog(locationData, mUserCmLogData);

        } else {

            // CMLogData deleted process

            // Call phone activity notification
            DebugIntent.sendPhoneCallLogEndBroadcast(mMgrService, 12, null);

            // Traffic Study termination
            mMgrService.m_running = false;
            // Reached when there is no location, the start was not on WiFi (2), and there was no
            // roaming at the end.
            mMgrService.trafficBehaviorDataUpdate();

            // Process of Traffic Study data clear.
            mMgrService.m_log.clearTrafficStudyData();

            // Context gps location disabled
            mMgrService.disabledStartLogGPSLocation(false);

            // Process the GPS positioning flag
            GpsCounter.setGpsPositioning(false, mMgrService.getActiveLogType());

            // The type is kept before the reset to 1000 so the continuous call log restarts with
            // the original type.
            final int logType = mMgrService.getActiveLogType();

            // Return the current log type to Observation log
            mMgrService.setActiveLogType(1000);

            Log.d(TAG, "setAreaQualityInfoForHomeLog()" +
                    ": Location data is null and StartCommSystem is not WiFi.");

            // Process when the ContinuousLog is enabled
            mMgrService.restartDebugContinuousCallLog(logType);
        }
    }

    /** Callback of AreaQualityInfo for TPLog */
    private final AQIGetter.AQICallback mAQICallbackForTPLog = new AQIGetter.AQICallback() {

        @Override
        public void callback(AreaQualityInfo areaQualityInfo) {

            Log.d(TAG, "mAQICallbackForTPLog.callback()");

            // The timeout removal and the flag check happen under the same lock as the timeout
            // runnable. Once this block runs, the timeout cannot also save.
            synchronized (AQI_FOR_TP_LOG_LOCK_OBJECT) {
                mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForTPLog);
                if (mMgrService.getActiveLogType() == 19) {
                    if (isAQIRequestWaiting) {
                        isAQIRequestWaiting = false;
                        Log.d(TAG, "@@@ エリア品質情報取得完了(TP)");

                        // Process saving for TP Log
                        setAreaQualityInfoForTPLog(areaQualityInfo,
                                SystemServices.getCommSystem(mMgrService, "", 0, false)[1]);
                    }
                }
            }
        }
    };

    /**
     * Whether the listener for sharing AreaQualityInfo data is registered.
     *
     * @return true: registered, false: otherwise.
     */
    public boolean isRegisteredSharedLog() {
        return isAQIShareWaiting;
    }

    /**
     * Register to receive AreaQualityInfo data for when other apps are running.
     *
     * @return true: success, false: error.
     */
    public boolean registerSharingAreaQualityInfoListener() {

        Log.d(TAG, "registerSharingAreaQualityInfoListener()");

        boolean success = false;

        // A second registration is refused. A false result means either already registered or a
        // failed registration.
        if (isAQIShareWaiting) {
            return success;
        }

        Log.d(TAG, "@@@ 他アプリ待受開始");

        // Register listener.
        if (mAQIGetter.registerSharingAreaQualityInfoListener(mAQISharingCallback) == 0) {

            // The flag is set only when AQIGetter returns 0.
            isAQIShareWaiting = true;
            success = true;

        } else {
            Log.d(TAG, "registerSharingAreaQualityInfoListener()" +
                    ": register failed");
        }

        return success;
    }

    /** Callback listener for sharing AreaQualityInfo data */
    private final AQIGetter.AQICallback mAQISharingCallback = new AQIGetter.AQICallback() {

        @Override
        public void callback(final AreaQualityInfo areaQualityInfo) {

            Log.d(TAG, "mAQISharingCallback.callback(): " + areaQualityInfo);

            // Results arriving after unregistration are dropped by this flag.
            if (isAQIShareWaiting) {
                mMgrService.onActionSharedLocation(areaQualityInfo);
            }
        }
    };

    /**
     * Unregister listener to receiving AreaQualityInfo data for when other apps are running.
     */
    public void unregisterSharingAreaQualityInfoListener() {

        Log.d(TAG, "unregisterSharingAreaQualityInfoListener()");
        Log.d(TAG, "@@@ 他アプリ待受停止");

        // Listener unregistration.
        mAQIGetter.unregisterSharingAreaQualityInfoListener();

        // Wait flag clear
        isAQIShareWaiting = false;
    }

    /**
     * Get AreaQualityInfo.
     *
     * @param logData log data
     */
    void getAreaQualityInfo(final CMLogData logData) {

        Log.d(TAG, "getAreaQualityInfo()");

        boolean isGpsProvider = false;

        // Check the GPS provider
        isGpsProvider = SystemServices.isProviderEnabled(mMgrService.getApplicationContext(),
                LocationManager.GPS_PROVIDER);
        logData.result.mGPSEnable = isGpsProvider;

        // Save User log data
        mUserCmLogData = logData;

        // 4 is added only when the GPS provider is on and today's count is below paramGpsDayCount.
        // The count goes up with each such request. For example, with a limit of 3, counts 0, 1
        // and 2 add 4, and the fourth request does not.
        int requestFlag = 48;

        final int gpsCount = GpsCounter.getHomeLogGpsCount(mMgrService);
        if (SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER)
                && gpsCount < mCatalogParam.paramGpsDayCount) {

            // Add the GPS request
            requestFlag = requestFlag | 4;

            // Set the GpsPositioning flag
            GpsCounter.setGpsPositioning(true, mMgrService.getActiveLogType());
            GpsCounter.setHomeLogGpsCount(mMgrService, gpsCount + 1);
        }

        // 8 is added whenever the network provider is on, with no daily limit.
        if (SystemServices.isProviderEnabled(mMgrService, LocationManager.NETWORK_PROVIDER)) {
            requestFlag = requestFlag | 8;
        }

        Log.d(TAG, "@@@ エリア情報取得開始(ユーザーログ)");

        // AreaQualityInfo
        isAQIRequestWaiting = true;

        // The wait flag is set before the request, so a result delivered at once is still accepted
        // by the callback.
        mAQIGetter.requestAreaQualityInfo(requestFlag, mAQICallbackForHomeLog);
        // 30 * 1000L is 30000 ms, computed as a long.
        mMgrService.mHandler.postDelayed(mAQIWaitTimeRunnableForHomeLog, AQI_WAIT_TIME * 1000L); //30 seconds

        // Disable the start log GPS location
        mMgrService.disabledStartLogGPSLocation(true);

    }

    /**
     * Guard process before beginning auto logging process.
     * @param logType log type
     */
    void startAutoLog(final int logType) {

        // Observation is stopped and the log type set before a new CMLog is built. Any previous
        // CMLog is cleared and discarded.
        Log.d(TAG, "startAutoLog(): logType = " + logType);
        Log.d(TAG, "@@@ 自動測定開始");

        // Getting application Context
        final Context context = mMgrService.getApplicationContext();

        // Stopping the observation processing
        mMgrService.stopObservation();

        // Designating the auto logging log type
        mMgrService.setActiveLogType(logType);

        // Designating the traffic study running flag
        mMgrService.m_running = true;

        mMgrService.mConnection = false;
        mMgrService.mWiFiSetting = SystemServices.getWiFiSetting(context);

        // Checking the logging Auto Init connection state
        if (mMgrService.mCmlogAutoLog != null) {

            // Deleting Auto Log data (Data Clear)
            mMgrService.mCmlogAutoLog.clearLog();
            mMgrService.mCmlogAutoLog.clear();
            mMgrService.mCmlogAutoLog = null;
        }

        // Auto Log Init
        mMgrService.mCmlogAutoLog = new CMLog(context, mMgrService, 1,
                mCatalogParam.paramAutoLogEndJudgeTime);

        // Set Auto Log APN
        mMgrService.mCmlogAutoLog.setApn(CommonUtils.getActiveApn(context));

        // The GPS bit (4) uses the daily GPS count of the active type: 9, 17 or 18. Each type has
        // its own limit.
        int requestFlag = 48;

        if (mMgrService.getActiveLogType() == 9) {

            final int gpsCount = GpsCounter.getAutoLogGpsCount(mMgrService);
            if (SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER)
                    && gpsCount < mCatalogParam.paramAutoLogGpsDayCount) {

                // Add the GPS request
                requestFlag = requestFlag | 4;

                // Set the GpsPositioning flag
                GpsCounter.setGpsPositioning(true, 9);
                GpsCounter.setAutoLogGpsCount(mMgrService, gpsCount + 1);
            }

        } else if (mMgrService.getActiveLogType() == 17) {

            final int gpsCount = GpsCounter.getNrBoostLogGpsCount(mMgrService);
            if (SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER)
                    && gpsCount < mCatalogParam.paramNrBoostLogGpsDayCount) {

                // Add the GPS request
                requestFlag = requestFlag | 4;

                // Set the GpsPositioning flag
                GpsCounter.setGpsPositioning(true, 17);
                GpsCounter.setNrBoostLogGpsCount(mMgrService, gpsCount + 1);
            }

        } else if (mMgrService.getActiveLogType() == 18) {

            final int gpsCount = GpsCounter.getChargeBoostLogGpsCount(mMgrService);
            if (SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER)
                    && gpsCount < mCatalogParam.paramChargeBoostLogGpsDayCount) {

                // Add the GPS request
                requestFlag = requestFlag | 4;

                // Set the GpsPositioning flag
                GpsCounter.setGpsPositioning(true, 18);
                GpsCounter.setChargeBoostLogGpsCount(mMgrService, gpsCount + 1);
            }
        }

        // Check the NETWORK provider
        if (SystemServices.isProviderEnabled(mMgrService, LocationManager.NETWORK_PROVIDER)) {
            requestFlag = requestFlag | 8;
        }

        if (VolatilePreferences.getIsNrBoosted() || VolatilePreferences.getIsChargeBoosted()) {
            // 1 is added while either boost is on. It is added below when LQC is available, too.
            requestFlag = requestFlag | 1;
        }

        Log.d(TAG, "@@@ エリア情報取得開始(自動測定)");

        isAQIRequestWaiting = true;

        // Special handling when LQC is available
        if (CommonUtils.isLqcAvailable()) {
            requestFlag = requestFlag | 1;
            // The AQIGetter request timeout is set only on the LQC path.
            AQIGetter.setRequestTimeoutSecond(mCatalogParam.paramAmaseAutoLogDelayTime);
        }

        mAQIGetter.requestAreaQualityInfo(requestFlag, mAQICallbackForAutoLog);
        mMgrService.mHandler.postDelayed(mAQIWaitTimeRunnableForAutoLog, AQI_WAIT_TIME * 1000L); //30 seconds
    }

    /**
     * Start process for shared log.
     *
     * @param areaQualityInfo Area Quality Information
     */
    public void startSharedLog(final AreaQualityInfo areaQualityInfo) {

        // No AQI request is made here. The AreaQualityInfo passed in from the sharing listener is
        // used directly as log type 11.
        Log.d(TAG, "startSharedLog():");
        Log.d(TAG, "@@@ 他アプリ測位開始");

        // Getting application Context
        final Context context = mMgrService.getApplicationContext();

        // Stopping the observation processing
        mMgrService.stopObservation();

        // Designating the shared log type
        mMgrService.setActiveLogType(11);

        // Designating the traffic study running flag
        mMgrService.m_running = true;

        mMgrService.mConnection = false;
        // Unlike startAutoLog, the GPS provider state is recorded here and later stored in the
        // result.
        mMgrService.mGPSEnable = SystemServices.isProviderEnabled(context, LocationManager.GPS_PROVIDER);
        mMgrService.mWiFiSetting = SystemServices.getWiFiSetting(context);

        // Checking the cmlogAutoLog, if was not yet released
        if (mMgrService.mCmlogAutoLog != null) {

            // Deleting Auto Log data (Data Clear)
            mMgrService.mCmlogAutoLog.clearLog();
            mMgrService.mCmlogAutoLog.clear();
            mMgrService.mCmlogAutoLog = null;
        }

        // Auto Log Init
        mMgrService.mCmlogAutoLog = new CMLog(context, mMgrService, 1,
                mCatalogParam.paramAutoLogEndJudgeTime);

        // Set Auto Log APN
        mMgrService.mCmlogAutoLog.setApn(CommonUtils.getActiveApn(context));

        // Start logging with the shared AreaQualityInfo
        setAreaQualityInfoForAutoLog(areaQualityInfo,
                SystemServices.getCommSystem(mMgrService, "", 0, false)[1]);
    }

    /**
     * Stop process for auto logging.
     *
     * @param result CMLogResult
     */
    void stopAutoLog(@NonNull final CMLogResult result) {

        // The early returns run in a fixed order: data saver, missing location, status -1,
        // airplane mode, app standby, then missing CMLogData. When several apply, only the first
        // failure code is broadcast.
        Log.d(TAG, "stopAutoLog(): thread name = " + Thread.currentThread().getName());
        Log.d(TAG, "@@@ 自動測定停止");

        // Getting an instance of the application Context
        final Context context = mMgrService.getApplicationContext();

        // Clearing the object of the Listener for file downloading
        if (mMgrService.mDownloadFileAutoLog != null) {

            // Listener clear
            mMgrService.mDownloadFileAutoLog.clearResultListener();

            // Object clear
            mMgrService.mDownloadFileAutoLog = null;
        }

        // Disabled data stop
        if (SystemServices.isRestrictBackgroundStatus(context)) {

            // Check the Logging Type
            if (mMgrService.getActiveLogType() == 9) {
                // Auto logging stop error
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 5);
            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 5);

            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 5);

            } else if (mMgrService.getActiveLogType() == 11) {
                // Shared Log error broadcast
                DebugIntent.sendSharedLogSaveFailureBroadcast(context,
                        SharedPreferencesUtils.getLogTimeSharedLog(context) +
                        (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        5);

            }

            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();

            // Data saver on broadcast
            MgrService.stopServiceDataSaver(context);

            Log.d(TAG, "stopAutoLog(): Data saver ON.");
            return;
        }

        // Collecting GPS information from CMLogData
        LocationData locationData = null;

        // Shared logs use the stricter selection, with an accuracy threshold and "last" locations
        // checked against the time window.
        if (mMgrService.getActiveLogType() == 11) {
            locationData = getLocationDataForSharedLog(mMgrService,
                    mMgrService.mCmlogData.areaQualityInfo, mCatalogParam.mSharedLogAccuracyH);
        } else {
            locationData = getLocationData(mMgrService.mCmlogData.areaQualityInfo);
        }

        // Checking the GPS information null and without lqc
        if (locationData == null && !CommonUtils.isLqcAvailable()) {

            // Process when Logging is failed
            if (mMgrService.getActiveLogType() == 9) {
                // Auto logging error
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 12);

            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 12);

            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 12);

            } else if (mMgrService.getActiveLogType() == 11) {
                Log.d(TAG, "stopAutoLog(): shared logs don't come here.");
                // Shared Log error broadcast
                DebugIntent.sendSharedLogSaveFailureBroadcast(context,
                        SharedPreferencesUtils.getLogTimeSharedLog(context) +
                        (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        12);

            }

            // Missing location is a failure only when LQC is unavailable. Of the failure returns
            // here, only this one restarts the continuous auto log.
            mMgrService.mCmlogData = null;

            // Keep log type for restart
            final int logType = mMgrService.getActiveLogType();

            mMgrService.clearInnerStatus();

            Log.d(TAG, "stopAutoLog(): The GPS data is null.");

            // Process when the ContinuousLog is enabled
            mMgrService.restartDebugContinuousAutoLog(logType);
            return;
        }

        // Confirming the status code for file downloading
        if (result.mStatusCode == -1) {
            // The file download ended with an error other than communication

            // Process when Logging is failed
            if (mMgrService.getActiveLogType() == 9) {
                // Auto logging error
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 30);

            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 30);

            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 30);

            } else if (mMgrService.getActiveLogType() == 11) {
                // Shared Log error broadcast
                DebugIntent.sendSharedLogSaveFailureBroadcast(context,
                        SharedPreferencesUtils.getLogTimeSharedLog(context) +
                        (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        30);
            }

            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();

            Log.d(TAG, "stopAutoLog(): The file download ended with an error other than communication.");
            return;
        }

        // Checking the AirplaneMode setting
        if (SystemServices.checkAirPlaneModeOn(context)) {

            // Process when Logging is failed
            if (mMgrService.getActiveLogType() == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 31);

            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 31);

            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 31);

            } else if (mMgrService.getActiveLogType() == 11) {
                // Shared Log error broadcast
                DebugIntent.sendSharedLogSaveFailureBroadcast(context,
                        SharedPreferencesUtils.getLogTimeSharedLog(context) +
                        (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        31);
            }

            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();

            Log.d(TAG, "stopAutoLog(): Airplane mode ON.");
            return;
        }

        // Check the AppStandby state
        if (SystemServices.isAppStandby(context)) {

            if (mMgrService.getActiveLogType() == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 19);

            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 19);

            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 19);

            } else if (mMgrService.getActiveLogType() == 11) {
                // Shared Log error broadcast
                DebugIntent.sendSharedLogSaveFailureBroadcast(context,
                        SharedPreferencesUtils.getLogTimeSharedLog(context) +
                        (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        19);

            }

            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();

            Log.d(TAG, "stopAutoLog(): AppStandby state.");
            return;
        }

        // Getting CMLogData
        if (mMgrService.mCmlogData == null || !mMgrService.mCmlogData.mDataEnable) {

            // CMLogData does not exist

            // Process when Logging is failed
            if (mMgrService.getActiveLogType() == 9) {
                // Auto logging error
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 32);

            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 32);

            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 32);

            } else if (mMgrService.getActiveLogType() == 11) {
                // Shared Log error broadcast
                DebugIntent.sendSharedLogSaveFailureBroadcast(context,
                        SharedPreferencesUtils.getLogTimeSharedLog(context) +
                        (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        32);

            }

            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();

            Log.d(TAG, "stopAutoLog(): CMLog data does not exist.");
            return;

        }

        // Setting the result of the data downloading
        mMgrService.setNetworkDeteriorationToCmLogData(result.mStatusCode);

        // Saving the result of the data downloading
        mMgrService.mCmlogData.result.mTotalDataSize = result.mTotalDataSize;
        mMgrService.mCmlogData.result.mTPave = result.mTPave;
        mMgrService.mCmlogData.result.mConnectTime = result.mConnectTime;
        mMgrService.mCmlogData.result.mStatusCode = result.mStatusCode;
        // This is the data activity snapshot taken when logging started, not the current value.
        mMgrService.mCmlogData.result.mDataActivity = mMgrService.mAutoLogDataActivity;
        mMgrService.mCmlogData.result.mPhoneActivity = mMgrService.mPhoneActivity;
        mMgrService.mCmlogData.result.mGPSEnable = mMgrService.mGPSEnable;
        mMgrService.mCmlogData.result.mWiFiSetting = mMgrService.mWiFiSetting;
        mMgrService.mCmlogData.result.tlsSessionEstablishmentTime =
                result.tlsSessionEstablishmentTime;
        mMgrService.mCmlogData.result.connectionEstablishmentTime =
                result.connectionEstablishmentTime;

        // Saving Rtt / Error Code / ErrorStatus
        mMgrService.mCmlogData.result.rtt = result.rtt;
        mMgrService.mCmlogData.result.rttErrorCode = result.rttErrorCode;

        mMgrService.mCmlogData.result.downloadTimeMsec = result.downloadTimeMsec;
        mMgrService.mCmlogData.result.downloadDataKb = result.downloadDataKb;

        // Process for saving a log from automated measurement

        mMgrService.saveForAutoLog(locationData);
    }

    /** Flag of TP data save */
    private boolean mIsTPCompletedForTP;
    /** Flag of AreaQualityInfo for TP log */
    private boolean mIsTPCompletedForAQI;
    /** Flag of HTTP(S) communication for TP log*/
    private boolean mIsTPCompletedForHttp;

    /**
     * Guard process before beginning TP log process.
     */
    public void prepareTPLog(){
        Log.d(TAG, "prepareTPLog()");
        Log.d(TAG, "@@@ TP測定準備");

        // Getting application Context
        final Context context = mMgrService.getApplicationContext();

        // Stopping the observation processing
        mMgrService.stopObservation();

        // Designating the TP log type
        mMgrService.setActiveLogType(19);

        // Designating the traffic study running flag
        mMgrService.m_running = true;
        mMgrService.m_logging = true;

        mMgrService.mConnection = false;
        mMgrService.mWiFiSetting = SystemServices.getWiFiSetting(context);

        // Checking the cmlogAutoLog, if was not yet released
        if (mMgrService.mCmlogAutoLog != null) {

            // Deleting Auto Log data (Data Clear)
            mMgrService.mCmlogAutoLog.clearLog();
            mMgrService.mCmlogAutoLog.clear();
            mMgrService.mCmlogAutoLog = null;
        }

        // Auto Log Init
        mMgrService.mCmlogAutoLog = new CMLog(context, mMgrService, 1,
                mCatalogParam.paramAutoLogEndJudgeTime);

        // Set Auto Log APN
        mMgrService.mCmlogAutoLog.setApn(CommonUtils.getActiveApn(context));

        // Set the phone activity from the last phone connection state
        if (mMgrService.m_lastPhoneConnectionState == 0) {
            mMgrService.mPhoneActivity = 3;

        } else if (mMgrService.m_lastPhoneConnectionState == 2) {
            mMgrService.mPhoneActivity = 0;

        } else if (mMgrService.m_lastPhoneConnectionState == 1) {
            mMgrService.mPhoneActivity = 1;
        }

        // Package info is at TP log start
        final PackageInfo pkg =
                new PackageInfo("TP測定", "TP測定");

        // Set SystemInfo/PackageInfo/MemoryInfo to PackageInfo
        pkg.setData(context, 1);

        // Start auto logging
        if (mMgrService.mCmlogAutoLog != null
                && (mMgrService.mCmlogAutoLog.startAutoLog(pkg) == 0)) {

            // CMLogData field Initialization
            mMgrService.mCmlogData = new CMLogData();

            // The completion flags are reset only when the start succeeds. On failure they keep
            // the values of the previous run.
            mIsTPCompletedForAQI = false;
            mIsTPCompletedForHttp = false;
            mIsTPCompletedForTP = false;
        } else {
            mMgrService.clearInnerStatus();
            Log.d(TAG, "prepareTPLog(): CMLog is null or failed to start.");
        }
    }

    /**
     * Request of AreaQualityInfo for TP log
     */
    public void requestAreaQualityInfoForTPLog() {
        Log.d(TAG, "requestAreaQualityInfoForTPLog()");

        // The same GPS and network bits as the other requests are used, with the TP daily GPS
        // limit. No 1 is added for TP logs.
        int requestFlag = 48;

        final int gpsCount = GpsCounter.getTPLogGpsCount(mMgrService);
        if (SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER)
                && gpsCount < mCatalogParam.paramTPLogGpsDayCount) {

            // Add the GPS request
            requestFlag =
                    requestFlag | 4;

            // Set the GpsPositioning flag
            GpsCounter.setGpsPositioning(true, 19);
            GpsCounter.setTPLogGpsCount(mMgrService, gpsCount + 1);
        }

        if (SystemServices.isProviderEnabled(mMgrService, LocationManager.NETWORK_PROVIDER)) {
            requestFlag = requestFlag | 8;
        }

        Log.d(TAG, "@@@ エリア情報取得開始(TP)");

        // AreaQualityInfo
        isAQIRequestWaiting = true;

        mAQIGetter.requestAreaQualityInfo(requestFlag, mAQICallbackForTPLog);
        mMgrService.mHandler.postDelayed(mAQIWaitTimeRunnableForTPLog, AQI_WAIT_TIME * 1000L); //30 seconds
    }

    /**
     * Process for setting AreaQualityInfo in TP logs.
     *
     * @param areaQualityInfo Area Quality Information
     * @param commSystem Communication System
     */
    public void setAreaQualityInfoForTPLog(final AreaQualityInfo areaQualityInfo, final int commSystem) {
        Log.d(TAG, "setAreaQualityInfoForTPLog(): " + areaQualityInfo);

        // The AreaQualityInfo may be null when called from the timeout. getCommSystem and
        // getLocationData both accept null.
        mMgrService.mCmlogData.areaQualityInfo = areaQualityInfo;

        // Process the Communication system
        mMgrService.mCmlogData.commSystem = getCommSystem(commSystem, areaQualityInfo);
        mMgrService.mAutoLogDataActivity = mMgrService.mDataActivity;

        // The three TP completion flags are set and read under this lock, so whichever of the AQI,
        // HTTP and TP steps finishes last sees the other two flags and calls saveForTPLog. The
        // steps may finish in any order, and the save runs once for the run.
        synchronized (SAVE_FOR_TP_LOG_LOCK_OBJECT) {
            // The AQI step is marked complete only after mCmlogData has been filled above, so a
            // save triggered by another step already sees the area data.
            mIsTPCompletedForAQI = true;
            if (mIsTPCompletedForHttp && mIsTPCompletedForTP) {
                // Process saving for TP Log
                mMgrService.saveForTPLog(getLocationData(mMgrService.mCmlogData.areaQualityInfo));
            }
        }
    }

    /**
     * Start HTTPS download for TP log
     */
    public void startHttpsDownloadForTPLog() {
        // The repeat timer reuses the auto log restrict span. For example, 600 s gives 600000 ms.
        Log.d(TAG, "startHttpsDownloadForTPLog()");

        // Calculate the auto logging time
        final int autoLogRestrictTime =
                mCatalogParam.paramAutoLogRestrictSpan * 1000;

        // Set ReTransmission of Auto Log request
        mMgrService.setAutoLogRepeatTimer(autoLogRestrictTime);

        // Set the downloading flag
        mMgrService.mIsHttpDownloading.set(true);

        // Clear TCP/TLS Session Establishment Time
        mMgrService.mStartTcpTlsSessionEstablishmentTime = 0L;
        mMgrService.mEndTcpTlsSessionEstablishmentTime = Long.MIN_VALUE;

        // Clear Connection Establishment Time
        mMgrService.mEndHttpHeaderDownloadTime = 0L;

        // Clear Rtt / Error Code / ErrorStatus
        mMgrService.mRttErrorCode = -1L;

        // Clear Transmission Time / Data size
        mMgrService.mStartHttpBodyDownloadTime = 0L;
        mMgrService.mStartHttpBodyDownloadRxDataSize = 0L;

        // Clear total number of bytes received
        mMgrService.mDownloadSize = 0L;

        // Set the logic about HTTP download
        if (mCatalogParam.paramAutoLogProtocol == 0) {
            // HTTP
            mMgrService.mDownloadFileAutoLog = new DownloadFileAutoLogHttp(
                    mCatalogParam.paramAutoLogRequestTimeout * 1000,
                            mCatalogParam.paramAutoLogEndJudgeTime * 1000);

        } else {

            // HTTPS
            mMgrService.mDownloadFileAutoLog = new DownloadFileAutoLogHttps(
                            mCatalogParam.paramAutoLogAddress,
                                    mCatalogParam.paramAutoLogRequestTimeout
                                    * 1000, (mCatalogParam.paramAutoLogEndJudgeTime * 1000));
        }

        // Repeat for Auto Log timeout
        mMgrService.mHandler.postDelayed(mMgrService.mAutoLogTimeoutRunnable,
                (mCatalogParam.paramAutoLogRequestTimeout * 1000L));

        // Repeat for termination judgement
        mMgrService.mHandler.postDelayed(mMgrService.mAutoLogEndJudgeRunnable,
                (mCatalogParam.paramAutoLogEndJudgeTime * 1000L));

        Log.d(TAG, "@@@ HTTP通信開始");

        // Implement communication
        mMgrService.mDownloadFileAutoLog.setResultListener(mMgrService.createDownloadFileAutoLogListener());
        mMgrService.mDownloadFileAutoLog.execute();
    }

    /**
     * Stop TP log for HTTPS communication
     *
     * @param result CMLogResult
     */
    void stopTPLogForHttps(@NonNull final CMLogResult result) {
        // The listener is cleared first so that no further download result reaches this TP run.
        Log.d(TAG, "stopTPLogForHttps()");

        // Getting an instance of the application Context
        final Context context = mMgrService.getApplicationContext();

        // Clearing the object of the Listener for file downloading
        if (mMgrService.mDownloadFileAutoLog != null) {
            // Listener clear
            mMgrService.mDownloadFileAutoLog.clearResultListener();
            // Object clear
            mMgrService.mDownloadFileAutoLog = null;
        }

        // Confirming the status code for file downloading
        if (result.mStatusCode != -1) {
            // Setting the result of the data downloading
            mMgrService.setNetworkDeteriorationToCmLogData(result.mStatusCode);
            mMgrService.mCmlogData.result.mConnectTime = result.mConnectTime;
            mMgrService.mCmlogData.result.mStatusCode = result.mStatusCode;
            mMgrService.mCmlogData.result.mDataActivity = mMgrService.mAutoLogDataActivity;
            mMgrService.mCmlogData.result.mPhoneActivity = mMgrService.mPhoneActivity;
            mMgrService.mCmlogData.result.mGPSEnable = mMgrService.mGPSEnable;
            mMgrService.mCmlogData.result.mWiFiSetting = mMgrService.mWiFiSetting;
            mMgrService.mCmlogData.result.tlsSessionEstablishmentTime =
                    result.tlsSessionEstablishmentTime;
            mMgrService.mCmlogData.result.connectionEstablishmentTime =
                    result.connectionEstablishmentTime;

            // Saving Rtt / Error Code / ErrorStatus
            mMgrService.mCmlogData.result.rtt = result.rtt;
            mMgrService.mCmlogData.result.rttErrorCode = result.rttErrorCode;

            mMgrService.mCmlogData.result.downloadTimeMsec = result.downloadTimeMsec;
            mMgrService.mCmlogData.result.downloadDataKb = result.downloadDataKb;
        }

        // An HTTP result is marked complete even when the status code is -1 and nothing was
        // copied, so a failed download never keeps the TP log from being saved.
        synchronized (SAVE_FOR_TP_LOG_LOCK_OBJECT) {
            mIsTPCompletedForHttp = true;
            if (mIsTPCompletedForAQI && mIsTPCompletedForTP) {
                // Process saving for TP Log
                mMgrService.saveForTPLog(getLocationData(mMgrService.mCmlogData.areaQualityInfo));
            }
        }
    }

    /**
     * Stop TP log
     *
     * @param tpData TP Data of the result
     */
    public void stopTPLog(@NonNull final TPData tpData){
        // Upload (UL) figures go to the Tx fields and download (DL) figures go to the plain fields
        // of the result.
        Log.d(TAG, "stopTPLog()");

        // Setting the result of the data downloading
        mMgrService.mCmlogData.result.mTxTotalDataSize = tpData.getTotalDataSizeUL();
        mMgrService.mCmlogData.result.mTotalDataSize = tpData.getTotalDataSizeDL();

        // Saving Transmission Time / Data size
        mMgrService.mCmlogData.result.sendUseTimeSec = tpData.getTotalTimeUL();
        mMgrService.mCmlogData.result.receiveUseTimeSec = tpData.getTotalTimeDL();

        // Saving TPave
        mMgrService.mCmlogData.result.mTxTPave = tpData.getTPAveUL();
        mMgrService.mCmlogData.result.mTPave = tpData.getTPAveDL();

        // The third completion point of the TP log. The save runs here only if the AQI and HTTP
        // steps have already set their flags.
        synchronized (SAVE_FOR_TP_LOG_LOCK_OBJECT) {
            mIsTPCompletedForTP = true;
            if (mIsTPCompletedForAQI && mIsTPCompletedForHttp) {
                // Process saving for TP Log
                mMgrService.saveForTPLog(getLocationData(mMgrService.mCmlogData.areaQualityInfo));
            }
        }
    }

    static {
        // The lock objects are static, so every instance uses the same two locks.
        TAG = CommonLog.class.getSimpleName();
        SAVE_FOR_TP_LOG_LOCK_OBJECT = new Object();
        AQI_FOR_TP_LOG_LOCK_OBJECT = new Object();
    }
}
