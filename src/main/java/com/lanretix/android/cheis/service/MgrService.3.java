package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.service.tp.TPLog;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener, MgrServiceReceiver.FmsEventListener {

    private int mDebugQualityResult;

    private SharedLog mSharedLog;
    private TPLog mTPLog;

    private boolean mDisabledStartLogCatalogVersion;
    private boolean mDisabledStartLogGPSLocation;

    private final AlarmSendLog mSendAlarm = new AlarmSendLog();

    /**
     * Static, so the value is shared by every instance; 1000 is both its initial value and the
     * value it is reset to.
     */
    private static int m_activeLogType = 1000;

    boolean m_running;

    boolean m_logging = false;
    private HandlerThread m_WiFiThread;
    private WiFiQuality m_WifiQuality;
    private CatalogParameter mCatalogParam = new CatalogParameter();
    private MgrSendLog m_MgrSendLog;
    private Timer m_StopLogTimer = null;
    private Timer m_logTimer;
    boolean mGPSEnable;

    private PhoneStateListener m_phoneStateListener;
    private TelephonyDisplayInfo mTelephonyDisplayInfo;

    private OutOfServiceLog mOutOfServiceLog;
    private CommonLog mCommonLog;

    private ConnectivityNetworkCallback mConnectivityNetworkCallback;


    /**
     * Outcome of a log start check; only OK allows the start, and each NG value names the first
     * condition that refused it.
     */
    public enum StartLogResult {
        OK,
        NG_REACHED_MAX,
        NG_ALREADY_COLLECTING,
        NG_LOG_ENABLE_OFF,
        NG_DURING_GUARD_TIME,
        NG_RATE_RESTRICT,
        NG_CHECKER_LOG_OFF,
        NG_SENDING_LOG,
        NG_DATA_SAVER,
        NG_AIR_PLANE_MODE,
        NG_APP_STANDBY,
        NG_NOT_CHEISER,
        NG_CATALOG_NOT_LOADED,
        NG_ROAMING,
        NG_NOT_JP_USER,
        NG_LOG_COLLECTION_PROHIBITION,
        NG_GPS_DISABLED,
        NG_GPS_REACHED_MAX,
        NG_NO_COMM,
        NG_MGR_SERVICE_NOT_RUNNING,
        NG_CM_START_ERROR,
        NG_ALL_OFF,
        NG_ALREADY_MONITORING,
        NG_OTHERS
    }

    public static class WiFiLogInfo {
        public Intent intent;
        public long curTime;
        public String curTimeStr;
    }

    /**
     * Maps the state codes -1 and 1 to 7 to names; 0 and any other value give "UNKNOWN".
     */
    private static String getStateString(int state) {
        Log.d("MgrService", "getStateString()");

        switch (state) {
            case -1:
                Log.d("MgrService", "end1 - getStateString(int)");
                return "STS_NONE";
            case 1:
                Log.d("MgrService", "end2 - getStateString(int)");
                return "STS_BEFORE_READY";
            case 2:
                Log.d("MgrService", "end3 - getStateString(int)");
                return "STS_READY";
            case 3:
                Log.d("MgrService", "end4 - getStateString(int)");
                return "STS_RUNNING";
            case 4:
                Log.d("MgrService", "end5 - getStateString(int)");
                return "STS_BEFORE_STOP";
            case 5:
                Log.d("MgrService", "end6 - getStateString(int)");
                return "STS_STOP";
            case 6:
                Log.d("MgrService", "end7 - getStateString(int)");
                return "STS_SEND_LOG";
            case 7:
                Log.d("MgrService", "end8 - getStateString(int)");
                return "STS_UPDATE_CFG";
            default:
                break;
        }

        Log.d("MgrService", "getStateString(): UNKNOWN");
        return "UNKNOWN";
    }


    /**
     * Static accessors let other classes in this package read private fields of a given instance.
     */
    static Timer getStopLogTimer(MgrService mgrService) {
        return mgrService.m_StopLogTimer;
    }

    static HandlerThread getWiFiThread(MgrService mgrService) {
        return mgrService.m_WiFiThread;
    }

    private boolean init() {
        Log.d("MgrService", "start - init()");

        // A failed alarm setup aborts before any callback or listener is registered.
        if (!mSendAlarm.setAlarm(this, mCatalogParam, false)) {
            Log.d("MgrService", "end1 - init()");
            return false;
        }

        int s_version = Build.VERSION.SDK_INT;
        // Each registration and log object is created only when still null, so repeated init calls
        // do not register twice or replace existing instances.
        if (mConnectivityNetworkCallback == null) {
            mConnectivityNetworkCallback = new ConnectivityNetworkCallback();
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(mConnectivityNetworkCallback);
            } else {
                Log.d("MgrService", "init(): connectivityManager = null");
            }
        }

        if (m_phoneStateListener == null) {
            m_phoneStateListener = createPhoneStateListener();
            int flag = PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY;
            // Display-info change events exist only from API 30 (R), so that flag is added only
            // there.
            if (s_version >= Build.VERSION_CODES.R) {
                flag = PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
            }
            SystemServices.registerPhoneStateListener(this.getApplicationContext(), m_phoneStateListener, flag);
            // Logging is reset only when the listener is first registered; the log timer below is
            // cleared on every call.
            m_logging = false;
        }

        m_logTimer = null;

        if (mOutOfServiceLog == null)
            mOutOfServiceLog = new OutOfServiceLog(this.getApplicationContext(), mCatalogParam);
        if (mCommonLog == null)
            mCommonLog = new CommonLog(this, mOutOfServiceLog, mCatalogParam);
        if (mSharedLog == null) {
            mSharedLog = new SharedLog(getApplicationContext(), this, mCatalogParam);
        }
        if (mTPLog == null) {
            mTPLog = new TPLog(getApplicationContext(), this, mCatalogParam);
        }

        Log.d("MgrService", "end2 - init()");
        return true;
    }

    public static void initializeData(Context context) {
        FileUtils.removeAll(FileUtils.getLocalDir(context));
        LogFileUtil.clearLogCount(context);
    }

    public static void initializeDataAndStopService(Context context) {
        Log.d("MgrService", "start - initializeDataAndStopService()");

        initializeData(context);

        // Local files and log counts are wiped before the broadcast is sent. setPackage limits
        // delivery to receivers in this app's own package.
        Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_detected_null");
        intent.setPackage(context.getPackageName());
        SendBroadcastWrapper.sendBroadcast(context, intent);

        Log.d("MgrService", "end - initializeDataAndStopService()");
    }

    private StartLogResult isAutoLogStart(int detectedType) {
        Log.d("MgrService", "isAutoLogStart()");

        long now = System.currentTimeMillis();

        StartLogResult ret = isAutoLogStartCommon(now);
        if (ret != StartLogResult.OK) {
            return ret;
        }

        Context context = getApplicationContext();

        mGPSEnable = SystemServices.isProviderEnabled(context, LocationManager.GPS_PROVIDER);
        boolean mNetworkEnable = SystemServices.isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
        // The daily GPS count limits apply only when the network provider is off and GPS is on.
        // With both off every type is refused; with the network on no GPS limit is checked.
        if (!mNetworkEnable) {
            if (!mGPSEnable) {
                Log.d("MgrService", "isAutoLogStart(): Network and GPS disabled");
                return StartLogResult.NG_GPS_DISABLED;
            } else {
                if (detectedType == 9) {
                    if (GpsCounter.getAutoLogGpsCount(context) >= mCatalogParam.paramAutoLogGpsDayCount) {
                        Log.d("MgrService", "isAutoLogStart(): Network is invalid and gps is valid and auto log gps day count over");
                        return StartLogResult.NG_GPS_REACHED_MAX;
                    }
                } else if (detectedType == 17) {
                    if (GpsCounter.getAutoLogGpsCount(context) >= mCatalogParam.paramNrBoostLogGpsDayCount) {
                        Log.d("MgrService", "isAutoLogStart(): Network is invalid and gps is valid and nr boost log gps day count over");
                        return StartLogResult.NG_GPS_REACHED_MAX;
                    }
                } else if (detectedType == 18) {
                    if (GpsCounter.getAutoLogGpsCount(context) >= mCatalogParam.paramChargeBoostLogGpsDayCount) {
                        Log.d("MgrService", "isAutoLogStart(): Network is invalid and gps is valid and charge boost log gps day count over");
                        return StartLogResult.NG_GPS_REACHED_MAX;
                    }
                }
            }
        }

        // Types other than 9, 17 and 18 skip all type-specific enable, count and rate checks and
        // pass once the common and provider checks pass.
        if (detectedType == 9) {
            if (!mCatalogParam.paramEnableLogCheckerAutoLog) {
                Log.d("MgrService", "isAutoLogStart(): Catalog Auto Log OFF");
                return StartLogResult.NG_LOG_ENABLE_OFF;
            }
        } else if (detectedType == 17) {
            if (!mCatalogParam.paramEnableLogCheckerNrBoostLog) {
                Log.d("MgrService", "isAutoLogStart(): Catalog Nr Boost Log OFF");
                return StartLogResult.NG_LOG_ENABLE_OFF;
            }
        } else if (detectedType == 18) {
            if (!mCatalogParam.paramEnableLogCheckerChargeBoostLog) {
                Log.d("MgrService", "isAutoLogStart(): Catalog Charge Boost Log OFF");
                return StartLogResult.NG_LOG_ENABLE_OFF;
            }
        }

        if (detectedType == 9) {
            if (LogFileUtil.isAutoLogCountReachedMax(context, detectedType, mCatalogParam)) {
                Log.d("MgrService", "isAutoLogStart(): Auto log is reached max count");
                return StartLogResult.NG_REACHED_MAX;
            }
        } else if (detectedType == 17) {
            if (LogFileUtil.isNrBoostLogCountReachedMax(context, mCatalogParam)) {
                Log.d("MgrService", "isAutoLogStart(): Nr boost log is reached max count");
                return StartLogResult.NG_REACHED_MAX;
            }
        } else if (detectedType == 18) {
            if (LogFileUtil.isChargeBoostLogCountReachedMax(context, mCatalogParam)) {
                Log.d("MgrService", "isAutoLogStart(): Charge boost log is reached max count");
                return StartLogResult.NG_REACHED_MAX;
            }
        }

        if (detectedType == 9) {
            // If nextRandomInt(100) returns 0 to 99, the right side is 1 to 100.
            // paramAutoLogRestrict 30 then rejects about 30% of starts, 0 never rejects and 100 or
            // more always rejects. Only detected type 9 is rate-limited.
            if (mCatalogParam.paramAutoLogRestrict >= CommonUtils.nextRandomInt(100) + 1) {
                Log.d("MgrService", "isAutoLogStart(): RateRestrict");
                return StartLogResult.NG_RATE_RESTRICT;
            }
        }

        Log.d("MgrService", "isAutoLogStart(): OK");
        return StartLogResult.OK;
    }

    private StartLogResult isAutoLogStartCommon(long curTime) {
        Log.d("MgrService", "isAutoLogStartCommon()");

        Context context = getApplicationContext();

        if (!CommonUtils.isCheckerLogAvailable(context)) {
            Log.d("MgrService", "isAutoLogStartCommon(): Checker log is unavailable.");
            return StartLogResult.NG_NOT_CHEISER;
        }

        // 0: not roaming, 1: roaming, 2: unknown
        int roaming = SystemServices.isNetworkRoaming(context);
        if (roaming == 0) {
            // Each non-roaming result refreshes the timestamp that the unknown-roaming case is
            // measured against.
            SharedPreferencesUtils.setJudgedJpLastDate(context, curTime);
        } else if (roaming == 2) {
            long judgedDate = SharedPreferencesUtils.getJudgedJpLastDate(context);
            // An unknown roaming state is accepted only if the last non-roaming judgement is
            // strictly in the past and at most one hour old. Judged at 10:00, a check at 10:59
            // passes and one at 11:00:00.001 fails. A judgement time at or after now, as after the
            // clock moves back, also fails.
            if (judgedDate >= curTime || judgedDate + 3600000L < curTime) {
                Log.d("MgrService", "isAutoLogStartCommon(): One hour has passed since the last judge of jp or a time before the last judge of jp");
                return StartLogResult.NG_ROAMING;
            }
        } else if (roaming == 1) {
            Log.d("MgrService", "isAutoLogStartCommon(): Roaming");
            return StartLogResult.NG_ROAMING;
        }

        // A non-JP user also resets the shared active log type to its initial value 1000.
        if (CheckJpUserUtils.getJpUserState(context) == 2) {
            m_activeLogType = 1000;
            Log.d("MgrService", "isAutoLogStartCommon(): Not jp user");
            return StartLogResult.NG_NOT_JP_USER;
        }

        if (!isRunningState()) {
            Log.d("MgrService", "isAutoLogStartCommon(): MgrService not running");
            return StartLogResult.NG_MGR_SERVICE_NOT_RUNNING;
        }

        // Collection is prohibited only when both the catalog-version flag and the GPS-location
        // flag are set; either alone does not block here.
        if (mDisabledStartLogCatalogVersion && mDisabledStartLogGPSLocation) {
            Log.d("MgrService", "isAutoLogStartCommon(): Log collection prohibition");
            return StartLogResult.NG_LOG_COLLECTION_PROHIBITION;
        }

        if (SystemServices.isAppStandby(context)) {
            Log.d("MgrService", "isAutoLogStartCommon(): AppStandby state");
            return StartLogResult.NG_APP_STANDBY;
        }

        if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
            Log.d("MgrService", "isAutoLogStartCommon(): Sending Log");
            return StartLogResult.NG_SENDING_LOG;
        }

        // This check also stops the service for Data Saver, so every rejection placed above it
        // returns without that side effect. Moving checks across it changes when the stop happens.
        if (SystemServices.isRestrictBackgroundStatus(context)) {
            stopServiceDataSaver(context);
            Log.d("MgrService", "isAutoLogStartCommon(): Data saver ON");
            return StartLogResult.NG_DATA_SAVER;
        }

        if (SystemServices.checkAirPlaneModeOn(context)) {
            Log.d("MgrService", "isAutoLogStartCommon(): Airplane mode ON");
            return StartLogResult.NG_AIR_PLANE_MODE;
        }

        if (!mCatalogParam.paramEnableLogChecker) {
            Log.d("MgrService", "isAutoLogStartCommon(): Catalog Checker Log OFF");
            return StartLogResult.NG_CHECKER_LOG_OFF;
        }

        // The already-collecting test comes last, so any other refusal is reported in preference
        // to it.
        if (m_running) {
            Log.d("MgrService", "isAutoLogStartCommon(): Collecting log");
            return StartLogResult.NG_ALREADY_COLLECTING;
        }

        Log.d("MgrService", "isAutoLogStartCommon(): OK");
        return StartLogResult.OK;
    }

    private boolean isCatalogDownloadStart(int detectedType) {
        boolean ret;
        if (mCatalogParam.paramEnableLoadBalancing) {
            ret = isCatalogDownloadTime();
        } else {
            // Without load balancing, detected type 0 forces a download; any other type downloads
            // at most once per day.
            if (detectedType == 0 || !CatalogUtils.checkTodayDownloadDate(getApplicationContext())) {
                ret = true;
            } else {
                ret = false;
            }
        }

        Log.d("MgrService", "isCatalogDownloadStart() ret = " + ret);
        return ret;
    }

    private boolean isCatalogDownloadTime() {
        long reserved_time = SharedPreferencesUtils.getCatalogDownloadReservedTime(getApplicationContext());
        long one_day_start_time = TimeUtils.getDayStartTime(reserved_time);
        long current_time = System.currentTimeMillis();
        long today_start_time = TimeUtils.getDayStartTime(current_time);
        boolean ret = true;

        // A reservation from an earlier day is always due; one on a later day than today never is.
        if (one_day_start_time < today_start_time) {
            ret = true;
        } else if (one_day_start_time == today_start_time) {
            // Slot length is one day split by paramLogSendNumParDay, which must be positive or the
            // division throws ArithmeticException. With an 86,400-second day and 4 sends per day,
            // each slot is 21,600,000 ms (6 hours).
            long time_unit = (TimeUtils.getSecondsOfADay() * 1000L) / mCatalogParam.paramLogSendNumParDay;
            // Compares the reservation with the end of the slot holding the current time. At 14:00
            // with 6-hour slots that end is 18:00, so a reservation at 19:00 returns false and one
            // at 10:00 or 17:59 returns true.
            if (reserved_time >= today_start_time + (((current_time - today_start_time) / time_unit) * time_unit) + time_unit) {
                ret = false;
            } else {
                ret = true;
            }
        } else {
            ret = false;
        }

        Log.d("MgrService", "isCatalogDownloadTime() ret = " + ret);
        return ret;
    }

    private boolean isLogTypeWiFi(int detectedType) {
        Log.d("MgrService", "isLogTypeWiFi(): type = " + detectedType);

        // Only detected types 5 and 6 count as Wi-Fi log types.
        if (detectedType != 5 && detectedType != 6) {
            Log.d("MgrService", "isLogTypeWiFi(): false");
            return false;
        }

        Log.d("MgrService", "isLogTypeWiFi(): true");
        return true;
    }

    private boolean isWiFiQualityStart(Context context, Intent intent) {
        Log.d("MgrService", "isWiFiQualityStart()");

        WiFiLogInfo wiFiLogInfo = new WiFiLogInfo();
        wiFiLogInfo.intent = intent;
        // Records which check refused the start, 0 meaning none yet. Code 7 is checked before 6,
        // so the codes do not follow check order.
        mDebugQualityResult = 0;

        int[] commSystem = SystemServices.getCommSystem(context, "", -1, true);
        if (commSystem[1] != 2) {
            mDebugQualityResult = 1;
            Log.d("MgrService", "isWiFiQualityStart(): commSystem is " + commSystem[1]);
            return false;
        }

        WifiInfo wifiInfo = CommonUtils.getWifiConnectionInfo(context);
        if (wifiInfo == null) {
            mDebugQualityResult = 2;
            Log.d("MgrService", "isWiFiQualityStart(): WifiInfo is null.");
            return false;
        }

        String bssid = wifiInfo.getBSSID();

        String intentBssid = wiFiLogInfo.intent.getStringExtra("wifi_connect_bssid");
        Log.d("MgrService", "isWiFiQualityStart(): bssid = " + bssid + ", intent bssid = " + intentBssid);

        // A missing or different BSSID in the intent is tolerated only while the debug
        // continuous-log setting is on. The same setting also bypasses the SSID filter below.
        if (intentBssid == null || !intentBssid.equals(bssid)) {
            if (!SharedPreferencesUtils.getEnableDebugContinuousLog(context)) {
                mDebugQualityResult = 3;
                Log.d("MgrService", "isWiFiQualityStart(): mismatch BSSID!");
                return false;
            }
        }

        String ssid = wifiInfo.getSSID();
        Log.d("MgrService", "isWiFiQualityStart(): ssid = " + ssid);
        // Matches the SSID either bare or wrapped in double quotes, as WifiInfo.getSSID returns
        // UTF-8 names quoted. The au and Wi2 alternatives are prefix matches; wifi_square and
        // 0000Wi2 must match exactly.
        Pattern specialSsidPattern = Pattern.compile("^au|^Wi2|^wifi_square$|^0000Wi2$|^\"au|^\"Wi2|^\"wifi_square\"$|^\"0000Wi2\"$");
        Matcher matcher = specialSsidPattern.matcher(ssid);
        if (!(matcher.find()) && !SharedPreferencesUtils.getEnableDebugContinuousLog(context)) {
            mDebugQualityResult = 4;
            Log.d("MgrService", "isWiFiQualityStart(): WiFi is not public AP!");
            return false;
        }

        if (!LogFileUtil.checkLogCount(context, 7, mCatalogParam.paramTaikanKeepCount)) {
            mDebugQualityResult = 5;
            Log.d("MgrService", "isWiFiQualityStart(): keep log count max!");
            return false;
        }

        // A null WiFiQuality refuses the start here before getStandby is called on it.
        if (m_WifiQuality == null) {
            mDebugQualityResult = 7;
            Log.d("MgrService", "isWiFiQualityStart(): service already end");
            return false;
        }

        if (!m_WifiQuality.getStandby()) {
            mDebugQualityResult = 6;
            Log.d("MgrService", "isWiFiQualityStart(): wifi quality preliminary log!");
            return false;
        }

        boolean check = SystemServices.isScreenOn(getApplicationContext());
        if (!check) {
            mDebugQualityResult = 8;
            Log.d("MgrService", "isWiFiQualityStart(): screen off!");
            return false;
        }

        if (SystemServices.isAppStandby(getApplicationContext())) {
            mDebugQualityResult = 9;
            Log.d("MgrService", "isWiFiQualityStart(): AppStandby state");
            return false;
        }

        if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
            mDebugQualityResult = 10;
            Log.d("MgrService", "isWiFiQualityStart(): send log!");
            return false;
        }

        // Only the catalog-version flag blocks Wi-Fi quality logs, unlike the auto-log path, which
        // needs both prohibition flags.
        if (mDisabledStartLogCatalogVersion) {
            mDebugQualityResult = 11;
            Log.d("MgrService", "isWiFiQualityStart(): startLog skipped by startLog disabled flag is on!");
            return false;
        }

        Log.d("MgrService", "isWiFiQualityStart(): OK");
        return true;
    }


    static WiFiQuality getWifiQuality(MgrService mgrService) {
        return mgrService.m_WifiQuality;
    }


    static Timer getLogTimer(MgrService mgrService) {
        return mgrService.m_logTimer;
    }


    static void setTelephonyDisplayInfo(MgrService mgrService, TelephonyDisplayInfo telephonyDisplayInfo) {
        mgrService.mTelephonyDisplayInfo = telephonyDisplayInfo;
    }

}
