package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyDisplayInfo;

import androidx.annotation.NonNull;
import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadFileAutoLog;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener,
        MgrServiceReceiver.FmsEventListener {

    /**
     * This holds the Wi-Fi event intent together with its time, as a string and as a long.
     */
    public static class WiFiLogInfo {
        public Intent intent;
        public String curTimeStr;
        public long curTime;
    }
    private static final String TAG = "MgrService";
    static final int MSG_AUTOLOG_REPEAT_TIMER = 1;
    /**
     * The state is static, so every instance shares it. It starts at -1, and isRunningState treats
     * only 3 as running.
     */
    private static int mState = -1;

    /**
     * The value is static and shared. 1000 is both its initial value and the value
     * clearInnerStatus restores.
     */
    private static int m_activeLogType = 1000;

    public static final Object mSharedLogSaveLockObject = new Object();

    private MgrSendLog m_MgrSendLog;

    CMLog mCmlogAutoLog;

    CMLog m_log;

    private CommonLog mCommonLog;

    private CatalogParameter mCatalogParam = new CatalogParameter();

    private boolean mDisabledStartLogGPSLocation;
    boolean m_logging = false;
    boolean m_running;

    private boolean mDisabledStartLogCatalogVersion;

    private TelephonyDisplayInfo mTelephonyDisplayInfo;

    private ArrayList<AreaQualityInfo> mSharedAqiTemp = new ArrayList<>();

    long mDownloadSize;
    long mEndHttpHeaderDownloadTime;
    long mEndTcpTlsSessionEstablishmentTime;
    long mRttErrorCode;
    long mStartHttpBodyDownloadRxDataSize;
    long mStartHttpBodyDownloadTime;
    long mStartTcpTlsSessionEstablishmentTime;

    /**
     * The handler runs on the main looper and acts only on MSG_AUTOLOG_REPEAT_TIMER. It returns
     * true for every message, so other "what" values are consumed silently.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Log.d(TAG, "handleMessage(): " + message);
            if (message.what == MSG_AUTOLOG_REPEAT_TIMER) {
                MgrService.invokeAutoLogRepeatTimerFired(MgrService.this);
            }
            return true;
        }
    });

    boolean mConnection = false;
    AtomicBoolean mIsHttpDownloading = new AtomicBoolean();

    /**
     * These static helpers forward to instance methods so that code holding a MgrService reference
     * can reach them.
     */
    static void invokeRestartDebugContinuousWifiLog(MgrService service, int logType) {
        service.restartDebugContinuousWifiLog(logType);
    }

    static void applyAutoLogHttpResult(MgrService service, CMLogResult result, int statusCode,
                                       long endHttpHeaderDownloadTime, long endHttpBodyDownloadTime,
                                       long endHttpBodyDownloadRxDataSize) {
        service.setAutoLogHttpResult(result, statusCode, endHttpHeaderDownloadTime, endHttpBodyDownloadTime,
                endHttpBodyDownloadRxDataSize);
    }

    static void applyAutoLogHttpResultConnectTimeout(MgrService service, CMLogResult result, long time) {
        service.setAutoLogHttpResultConnectTimeout(result, time);
    }

    static void applyAutoLogHttpResultDownloadTimeout(MgrService service, CMLogResult result, long time1,
                                                      long time2) {
        service.setAutoLogHttpResultDownloadTimeout(result, time1, time2);
    }

    static void invokeStopCallLogTimer(MgrService service) {
        service.stopCallLogTimer();
    }

    /**
     * Positioning counts as usable if either the GPS provider or the network provider is enabled.
     */
    public boolean canUsePositioning() {
        Log.d(TAG, "start - canUsePositioning()");

        boolean retGpsPositiong = SystemServices.isProviderEnabled(
                getApplicationContext(), LocationManager.GPS_PROVIDER);

        boolean retNetworkPositiong = SystemServices.isProviderEnabled(
                getApplicationContext(), LocationManager.NETWORK_PROVIDER);

        Log.d(TAG, "end1 - canUsePositioning()");
        return retGpsPositiong || retNetworkPositiong;
    }

    /**
     * Returns the service to its idle values. Observation, flags, GPS counting, timers and both
     * CMLog instances are torn down in that order.
     */
    void clearInnerStatus() {
        Log.d(TAG, "start - clearInnerStatus()");
        stopObservation();

        m_logging = false;
        m_running = false;

        disabledStartLogGPSLocation(false);
        {
            // This must run before m_activeLogType is reset below, so the GPS counter is released
            // for the log type that was actually active.
            GpsCounter.setGpsPositioning(false, m_activeLogType);
        }
        m_activeLogType = 1000;

        stopTimoutTimer();
        stopCallLogTimer();

        // A fresh CMLogData is passed to stopLog, and its contents are not read afterwards.
        CMLogData data = new CMLogData();
        if (m_log != null) {
            m_log.stopLog(data);
            {
                m_log.clearTrafficStudyData();
            }
            m_log.clearLog();
        }

        // mCmlogAutoLog is set to null only after both clear calls succeed. If a
        // NullPointerException is thrown, it is logged and the field stays set.
        if (mCmlogAutoLog != null) {
            try {
                mCmlogAutoLog.clearLog();
                mCmlogAutoLog.clear();
                mCmlogAutoLog = null;
            } catch (NullPointerException e) {
                Log.d(TAG, "clearInnerStatus(): Err = " + e);
            }
        }
        Log.d(TAG, "end - clearInnerStatus()");
    }


    /**
     * チェックリスト生成
     *
     * @param locationData 位置情報データ
     */
    public synchronized StopLogResult createAllComList(LocationData locationData, CMLogData cmlogDataParam,
                                                       WiFiLogInfo wifiInfo, int wifiLogType) {
        Log.d(TAG, "createAllComList(): 無線ログ暗号化開始契機");
        {
            Log.d(TAG, "@@@ ログ生成開始");
        }
        Context context = getApplicationContext();

        // These log types are counted against the currently active log type
        boolean isMeasurementLog = (wifiLogType == 0 || wifiLogType == 1
                || wifiLogType == 9 || wifiLogType == 17
                || wifiLogType == 18);

        {
            if (isMeasurementLog) {
                // For measurement types the count is checked against the active log type, not
                // wifiLogType. When the store is full, the oldest file is removed. Only a failed
                // removal aborts the save.
                if (!LogFileUtil.checkLogCount(context, m_activeLogType, mCatalogParam.paramLogKeepCount)) {
                    if (!removeOldDataFile(context)) {
                        Log.d(TAG, "createAllComList(): reach max");
                        return StopLogResult.NG_LOG_REMOVE_ERROR;
                    }
                }
            } else {
                // Types 5, 6, 11 and 19 are rejected outright when full, with no removal. Type 12
                // frees space like the measurement types.
                if (wifiLogType == 5) {
                    if (!LogFileUtil.checkLogCount(context, 5, mCatalogParam.paramLogKeepWifiConnectCount)) {
                        Log.d(TAG, "createAllComList(): wifi connect log reach max");
                        return StopLogResult.NG_REACHED_MAX;
                    }
                } else if (wifiLogType == 6) {
                    if (!LogFileUtil.checkLogCount(context, 6, mCatalogParam.paramLogKeepWifiDisconnectCount)) {
                        Log.d(TAG, "createAllComList(): wifi disconnect log reach max");
                        return StopLogResult.NG_REACHED_MAX;
                    }
                } else if (wifiLogType == 11) {
                    if (!LogFileUtil.checkLogCount(context, 11, mCatalogParam.paramLogKeepCount)) {
                        Log.d(TAG, "createAllComList():sharedLog reach max");
                        return StopLogResult.NG_REACHED_MAX;
                    }
                } else if (wifiLogType == 12) {
                    if (!LogFileUtil.checkLogCount(context, 12, mCatalogParam.paramLogKeepCount)) {
                        if (!removeOldDataFile(context)) {
                            Log.d(TAG, "createAllComList(): failed removeOldDataFile");
                            return StopLogResult.NG_LOG_REMOVE_ERROR;
                        }
                    }
                } else if (wifiLogType == 19) {
                    if (!LogFileUtil.checkLogCount(context, 19, mCatalogParam.paramLogKeepCount)) {
                        Log.d(TAG, "createAllComList():sharedLog reach max");
                        return StopLogResult.NG_REACHED_MAX;
                    }
                } else {
                    Log.d(TAG, "createAllComList(): log type invalid");
                    // Unknown types return here before any file is built or written.
                    return StopLogResult.NG_OTHERS;
                }
            }
        }

        LogFileUtil util = new LogFileUtil(context, wifiLogType, mCatalogParam);
        {
            if (isLogTypeWiFi(wifiLogType)) {
                StringBuffer out = util.createWifiLog(cmlogDataParam, wifiInfo);
                String wifiLogFileName = util.getFileName("wifi");
                if (!FileUtils.createEncryptData(
                        context, out, FileUtils.getLocalDir(context) + "/" + wifiLogFileName, wifiLogFileName)) {
                    Log.d(TAG, "createAllComList(): wifi encrypt is failed");
                    return StopLogResult.NG_SAVE_ERROR;
                }
            } else {
                StringBuffer out = util.createCheckerLog(locationData, cmlogDataParam, wifiInfo);
                String commListFileName =
                        util.getFileName("commList-data");
                String encryptFullFileName =
                        FileUtils.getLocalDir(context) + "/" + commListFileName;
                if (wifiLogType == 11) {
                    // The shared log (type 11) is written under the public static lock as well as
                    // this instance's monitor. This serialises the write with any other code
                    // holding mSharedLogSaveLockObject.
                    synchronized (mSharedLogSaveLockObject) {
                        if (!FileUtils.createEncryptData(context, out, encryptFullFileName,
                                commListFileName)) {
                            Log.d(TAG, "createAllComList(): Shared Log encrypt is failed");
                            return StopLogResult.NG_SAVE_ERROR;
                        }
                    }
                } else {
                    if (!FileUtils.createEncryptData(context, out, encryptFullFileName,
                            commListFileName)) {
                        Log.d(TAG, "createAllComList(): encrypt is failed");
                        return StopLogResult.NG_SAVE_ERROR;
                    }
                }
            }
        }

        // The encrypted file already exists when the count update is attempted. A failure here
        // resets through initializeData and reports NG_OTHERS, not a save error.
        if (!util.setLogCount()) {
            initializeData(context);
            Log.d(TAG, "createAllComList(): setCount is failed");
            return StopLogResult.NG_OTHERS;
        }

        Log.d(TAG, "createAllComList(): Log keep=" + LogFileUtil.existsKeepLogCount(context));

        if (AppOption.isDebug()) {
            Log.d(TAG, "-端末内の無線ログ保持件数" +
                    "-データ通信、音声通話、自動通信測定、他アプリ測位ログ、圏外ログ = "
                    + SharedPreferencesUtils.getLogCount(context,
                    "log_count_data"));
            Log.d(TAG, "-端末内の無線ログ保持件数" +
                    "-Wi-Fi接続/切断 = "
                    + SharedPreferencesUtils.getLogCount(context,
                    "log_count_wifi_intent"));
            Log.d(TAG, "-端末内の無線ログ保持件数" +
                    "-Wi-Fi体感 = "
                    + SharedPreferencesUtils.getLogCount(context,
                    "log_count_wifi_quality"));
        }

        Log.d(TAG, "無線ログ暗号化終了契機");
        {
            Log.d(TAG, "@@@ ログ生成完了");
        }

        return StopLogResult.OK;
    }

    DownloadFileAutoLog.ResultListener createDownloadFileAutoLogListener() {
        Log.d(TAG, "createDownloadFileAutoLogListener()");
        return new DownloadFileAutoLog.ResultListener() {
            @Override
            public void onEndHttpHeaderDownload(long time, int rttErrorCode) {
                Log.d(TAG,
                        "DownloadFileAutoLogListener.onEndHttpHeaderDownload()");
                // When the header arrives, the auto-log timeout is cancelled, so that timeout
                // covers only the wait up to the first header.
                mHandler.removeCallbacks(mAutoLogTimeoutRunnable);
                mEndHttpHeaderDownloadTime = time;
                mRttErrorCode = rttErrorCode;
            }

            @Override
            public void onEndTask(int result, long endHttpBodyDownloadTime, long endHttpBodyDownloadRxDataSize) {
                Log.d(TAG, "DownloadFileAutoLogListener.onEndTask()");
                {
                    Log.d(TAG, "@@@ HTTP通信完了");
                }
                // The result is posted to the main looper, the same looper mHandler runs on. This
                // keeps result handling on one thread with the timeout and end-judge runnables it
                // cancels.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (MgrService.getCommonLog(MgrService.this) == null) {
                            Log.d(TAG,
                                    "DownloadFileAutoLogListener.onEndTask(): mCommonLog is null.");
                            return;
                        }
                        long endHttpHeaderDownloadTime = mEndHttpHeaderDownloadTime;
                        // Zero is the field's default and means no header callback arrived. In
                        // that case the current time is used, so the header time is never reported
                        // as 0.
                        if (endHttpHeaderDownloadTime == 0L) {
                            endHttpHeaderDownloadTime = System.currentTimeMillis();
                        }
                        mHandler.removeCallbacks(mAutoLogTimeoutRunnable);
                        mHandler.removeCallbacks(mAutoLogEndJudgeRunnable);
                        if (m_logging) {
                            int logType = MgrService.getCurrentLogType();
                            // These are the auto-log types that take the HTTP result.
                            // getAutoLogData checks m_activeLogType against the same set again.
                            if (logType == 9 ||
                                    logType == 17 ||
                                    logType == 18 ||
                                    logType == 11 ||
                                    logType == 19) {
                                // compareAndSet lets only one path apply the HTTP result. If
                                // another path has already cleared mIsHttpDownloading, nothing is
                                // recorded and the "Timer expired already" line is logged instead.
                                if (mIsHttpDownloading.compareAndSet(true, false)) {
                                    Log.d(TAG, "DownloadFileAutoLogListener.onEndTask(): HTTP/HTTPS download finished.");
                                    CMLogResult curResult = new CMLogResult();
                                    MgrService.applyAutoLogHttpResult(MgrService.this, curResult, result,
                                            endHttpHeaderDownloadTime, endHttpBodyDownloadTime,
                                            endHttpBodyDownloadRxDataSize);
                                    getAutoLogData(curResult);
                                    return;
                                }
                            }
                        }
                        Log.d(TAG, "DownloadFileAutoLogListener.onEndTask(): Timer expired already.");
                    }
                });
            }

            @Override
            public void onEndTcpTlsSessionEstablishment(long time) {
                Log.d(TAG, "DownloadFileAutoLogListener.onEndTcpTlsSessionEstablishment()");
                mEndTcpTlsSessionEstablishmentTime = time;
            }

            @Override
            public void onHttpBodyDownloading(long dataSize) {
                Log.d(TAG, "DownloadFileAutoLogListener.onHttpBodyDownloading()");
                mDownloadSize = dataSize;
            }

            @Override
            public void onStartHttpBodyDownload(long time, long beforeRxDataSize) {
                Log.d(TAG, "DownloadFileAutoLogListener.onStartHttpBodyDownload()");
                // mConnection becomes true only once the HTTP body starts downloading.
                mConnection = true;
                mStartHttpBodyDownloadTime = time;
                mStartHttpBodyDownloadRxDataSize = beforeRxDataSize;
            }

            @Override
            public void onStartTcpTlsSessionEstablishment(long time) {
                Log.d(TAG, "DownloadFileAutoLogListener.onStartTcpTlsSessionEstablishment()");
                mStartTcpTlsSessionEstablishmentTime = time;
            }
        };
    }


    /**
     * 測位開始判定フラグの更新
     *
     * @param bool 新しいフラグ値
     */
    public void disabledStartLogGPSLocation(boolean bool) {
        Log.d(TAG, "disabledStartLogGPSLocation(): " + mDisabledStartLogGPSLocation
                + " -> " + bool);
        mDisabledStartLogGPSLocation = bool;
    }

    /**
     * 実行中のログ種別の取得
     *
     * @return ログ種別
     */
    public int getActiveLogType() {
        return m_activeLogType;
    }


    /**
     * 自動通信計測ログデータ取得
     */
    synchronized void getAutoLogData(@NonNull CMLogResult curResult) {
        Log.d(TAG, "getAutoLogData(): thread name = " + Thread.currentThread().getName());
        // Only the first call while m_logging is true does any work. m_logging is cleared before
        // stopping, so a later call returns at once. Because the method is synchronized, two calls
        // cannot both pass this check.
        if (!m_logging) {
            return;
        }
        if (m_activeLogType == 9 ||
                m_activeLogType == 17 ||
                m_activeLogType == 18 ||
                m_activeLogType == 11 || m_activeLogType == 19) {
            m_logging = false;
            getCMLogData(true);
            try {
                // Type 19 ends through stopTPLogForHttps, and the other auto types end through
                // stopAutoLog. Any exception is only logged, and m_logging stays false.
                if (m_activeLogType == 19) {
                    if (mCommonLog != null) {
                        mCommonLog.stopTPLogForHttps(curResult);
                    }
                } else {
                    if (mCommonLog != null) {
                        mCommonLog.stopAutoLog(curResult);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "getAutoLogData(): err = " + e);
            }
        }
    }

    public boolean getDisabledStartLogCatalogVersion() {
        return mDisabledStartLogCatalogVersion;
    }

    public int getOverrideNetworkType() {
        // TelephonyDisplayInfo exists only from API 30 (R). Without it, or on older releases, the
        // method returns -1.
        if (mTelephonyDisplayInfo != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            int networkType = mTelephonyDisplayInfo.getOverrideNetworkType();
            Log.d(TAG, "getOverrideNetworkType(): " + networkType);
            //@see OVERRIDE_NETWORK_TYPE_xxx
            return networkType;
        }
        Log.d(TAG, "getOverrideNetworkType(): no TelephonyDisplayInfo");
        return -1;
    }

    public boolean getRunning() {
        return m_running;
    }

    public boolean getSendLogStart() {
        return m_MgrSendLog != null && m_MgrSendLog.getSendLogStart();
    }

    public int getState() {
        return mState;
    }

    public boolean isDisabledStartLogGPSLocation() {
        return mDisabledStartLogGPSLocation;
    }

    public boolean isRunningState() {
        boolean ret = mState == 3;
        Log.d(TAG, "isRunningState(): " + ret + " (" + mState + ")");
        return ret;
    }

    @Override
    public void onActionAirplaneModeChanged() {
        Log.d(TAG, "機内モード通知イベント");

        // Airplane mode stops collection only for types 0 and 1. setPackage limits the broadcast
        // to this app.
        if (m_activeLogType == 0 || m_activeLogType == 1) {
            Log.d(TAG, "機内モード：無線ログ収集の停止");
            Intent triggerIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_log_destruction");
            triggerIntent.setPackage(this.getPackageName());
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), triggerIntent);
        }

        final boolean checkAirPlaneModeOn = SystemServices.checkAirPlaneModeOn(getApplicationContext());
        // The event is recorded whatever the active log type: "101" when airplane mode is on,
        // "100" when it is off.
        OutOfServiceLog.setRecentOccurrenceEvent(checkAirPlaneModeOn ? "101" : "100", System.currentTimeMillis());
    }

    @Override
    public void onActionCallEnd(Intent intent) {
        Log.d(TAG, "onActionCallEnd()");
        {
            Log.d(TAG, "@@@ 音声通話終了");
        }

        // The call-log timer is stopped on every call end. The log is stopped only for types 0 and
        // 1, and only while logging.
        stopCallLogTimer();
        if (m_activeLogType == 0 || m_activeLogType == 1) {
            if (m_logging) {
                // A missing TrafficReport extra is read as 0.
                int trafficRes = intent.getIntExtra("TrafficReport", 0);
                Log.d(TAG, "onActionCallEnd(): Traffic Response: " + trafficRes);
                m_log.setLogEndKind(trafficRes);
                StopLogResult stopRes = stopLog(false, false);
                // On any non-OK stop result, a debug broadcast is sent and all inner state is
                // cleared.
                if (stopRes != StopLogResult.OK) {
                    DebugIntent.sendPhoneCallLogEndBroadcast(this, DebugIntent.convertStopLogResult(stopRes), null);
                    clearInnerStatus();
                }
            }
        }
    }

    @Override
    public void onActionDetectedNull() {
        Log.d(TAG, "event: ACTION_DETECTED_NULL");
        Log.d(TAG, "event DETECTED_NULL要求");
        // The state is set to 4 before stopSelf is requested.
        changeState(4);
        stopSelf();
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
    }

    @Override
    public void onActionLogDestruction() {
        Log.d(TAG, "event: ACTION_LOG_DESTRUCTION");
        // The destruction request is ignored unless logging is in progress.
        if (m_logging) {
            clearInnerStatus();
        }
    }

    public void onActionSharedLocation(AreaQualityInfo aqi) {
        Log.d(TAG, "onActionSharedLocation(): " + aqi);
        // A new AreaQualityInfo built from aqi is stored, not the passed reference itself.
        AreaQualityInfo aqiEntity = new AreaQualityInfo(aqi);
        mSharedAqiTemp.add(aqiEntity);
        Intent actionEvent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
        actionEvent.putExtra("event",
                "received_shared_log");
        SendBroadcastWrapper.sendBroadcast(getApplicationContext(), actionEvent);
    }

}
