package com.lanretix.android.cheis.service;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import com.lanretix.android.cheis.alarm.AlarmTPMonitoring;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.TrafficBehaviorService;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.observation.Observation;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.tp.TPData;
import com.lanretix.android.cheis.service.tp.TPLog;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.RepeatTimer;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;
import java.util.Date;

/**
 * CheISの常駐サービス
 * ログの監視・ログの保存などを行う
 * CheISの機能をコントロールする
 */
public class MgrService extends Service
                        implements MgrServiceReceiver.MgrServiceReceiverListener, MgrServiceReceiver.FmsEventListener {

    /** autoLog繰り返しタイマ */
    private RepeatTimer mAutoLogRepeatTimer;

    /** TPログ取得機能 */
    private TPLog mTPLog;

    /** TPログの共通化クラス */
    private CommonLog mCommonLog;

    // CMログデータ
    CMLogData mCmlogData;

    /** アプリが最後に取得していたログの種類を保持しておく */
    private static int m_activeLogType = 1000;

    // CM機能
    CMLog m_log;

    /** 電波観測クラス */
    private Observation m_observation;

    // 送信クラス
    private MgrSendLog m_MgrSendLog;

    /** 共通カタログ */
    private CatalogParameter mCatalogParam = new CatalogParameter();

    // sendlog起動失敗フラグ
    boolean mIsSendlogAborted = false;

    /** 位置情報用のハンドラスレッド */
    public static class LocationHandlerThread extends HandlerThread {
        public LocationHandlerThread() {
            super("LocationHandlerThread");
        }
    }

    /** メインスレッドのハンドラ */
    final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.d("MgrService", "handleMessage(): " + msg);
            switch (msg.what) {
                // Message 1 is the only one handled. It comes from the AutoLog repeat timer.
                // Returning true marks every message as consumed.
                case 1:
                    MgrService.invokeAutoLogRepeatTimerFired(MgrService.this);
                    break;
            }
            return true;
        }

    });

    // 接続状態
    boolean mConnection = false;


    /**
     * *********************************************************************************************
     * @brief TPログをデータベースに保存する
     * @param[in]   location   ロケーション情報、nullを許容
     * @return void
     * @retval なし
     * **********************************************************************************************
     */
    void saveForTPLog(LocationData location) {
        Log.d("MgrService", "saveForTPLog()");
        Log.d("MgrService", "@@@ TP測定ログ保存");

        final Context context = getApplicationContext();

        // The checks run in this order: checker log, location, airplane mode, app standby. Every
        // early exit nulls mCmlogData and clears inner state, so no stale data reaches the next
        // save.
        if(!CommonUtils.isCheckerLogAvailable(context)) {
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForTPLog(): Checker log is unavailable.");
            return;
        }

        // A missing location aborts the save only when LQC is unavailable. Otherwise a null
        // location is passed through to createAllComList.
        if ((location == null)
            && (CommonUtils.isLqcAvailable() == false)) {
            mCmlogData = null;
            getActiveLogType();
            clearInnerStatus();
            Log.d("MgrService", "saveForTPLog(): The GPS data is null.");
            return;

        } else if(SystemServices.checkAirPlaneModeOn(context)) {
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForTPLog(): Airplane mode ON.");
            return;

        } else if(!SystemServices.isAppStandby(context)){
            // CMログ

            if((mCmlogData != null) && mCmlogData.mDataEnable){

                // 送信中かのチェック
                if(m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
                    mCmlogData = null;
                    clearInnerStatus();
                    Log.d("MgrService", "saveForTPLog(): Sending log.");
                    return;
                }
                if(m_MgrSendLog != null){
                    m_MgrSendLog.setAutoLogSaving(true);
                }

                createAllComList(location, mCmlogData, null, m_activeLogType);
                if(m_MgrSendLog != null){
                    m_MgrSendLog.setAutoLogSaving(false);
                }
                // If a send was flagged as started while the log was being built, the state moves
                // to sending now, except for retry requests.
                if( m_MgrSendLog != null
                        && m_MgrSendLog.getSendLogStart()
                        && (m_MgrSendLog.isRequestTypeRetry() == false)) {
                    changeStateToSendLog(context);
                }
                if(m_MgrSendLog != null) {
                    m_MgrSendLog.mLogListener.onCreatedDetailLog();
                }

                // クリア前にパラメータを退避
                CMLogResult result = mCmlogData.result;
                // These values are copied out because mCmlogData is set to null below. Only the
                // start and end comm systems and the end date string are read after the clear.
                int startCommSystem = result.mStartCommSystem;
                int endCommSystem = result.mCommSystem;
                int answerStartLogInterval = result.mNetworkDeterioration;
                int answerEndLogInterval = result.mStatusCode;


                String strStartDateTimeTaP = result.mStartDateTime;
                String strEndDateTime = result.mEndDateTime;
                int packLossRatePct = result.mConnectTime;
                int packLossRateTime = result.mDataActivity;

                mCmlogData = null;
                clearInnerStatus();

                if(m_MgrSendLog != null) {
                    Log.d("MgrService", "saveForTPLog(): MgrSendLog isRequestTypeRetry = " + m_MgrSendLog.isRequestTypeRetry());
                    // A retry send is started only when the current request is not itself a retry,
                    // so a retry never triggers another one.
                    if (m_MgrSendLog.isRequestTypeRetry() == false) {
                        if (CheckJpUserUtils.checkAndStartRetrySend(context, startCommSystem, endCommSystem)) {
                            Log.d("MgrService", "saveForTPLog(): log retry send start");
                        }
                    }
                }

                // 終了日時が取得できない場合は現在時刻を使う
                long endTime = CMLog.getStringTime(strEndDateTime);
                // 0 is the value treated as no end time, so the next monitoring alarm is based on
                // the current time instead.
                if(endTime == 0){
                    endTime = System.currentTimeMillis();
                }
                SharedPreferencesUtils.setTPMonitoringStartAlarmTime(context, endTime);
                AlarmTPMonitoring.setAlarmTPMonitoring(context, mCatalogParam);
            } else {
                mCmlogData = null;
                clearInnerStatus();
                Log.d("MgrService", "saveForTPLog(): CMLog data does not exist.");
            }
        } else {
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForTPLog(): AppStandby state.");
        }
    }

    /**
     * [public] Activeである直近取得ログ種類を保存する<br/>
     *<br/>
     */
    public void setActiveLogType(int logType) {
        // m_activeLogType is static, so every instance in the process shares the value. It starts
        // at 1000 until set.
        m_activeLogType = logType;
    }

    /**
     * [public] sendlog起動失敗フラグが立っていればクリアし、1日分のログ取得カウントとGPS取得カウントをクリアする<br/>
     */
    public void sendlogAbortedClearCount1Day() {
        final String TAG_FUNC = "sendlogAbortedClearCount1Day";
        Log.d("MgrService", "start - "+TAG_FUNC+"() flg = "+mIsSendlogAborted);

        if(mIsSendlogAborted) {

            Context context = getApplicationContext();

            // The flag is cleared before the counts are reset, so the daily log count and GPS
            // count are cleared once per abort.
            mIsSendlogAborted = false;

            LogFileUtil.clearLogCount1Day(context);

            GpsCounter.clearGpsCount(context, getActualLogType());
        }
        Log.d("MgrService", "end - "+TAG_FUNC+"()");
    }

    /**
     * **********************************************************************************************
     * AutoLog繰り返しタイマを設定する
     *
     *
     * @param period AutoLog繰り返しタイマー周期
     * **********************************************************************************************
     */
    void setAutoLogRepeatTimer(long period){
        Log.d("MgrService", "setAutoLogRepeatTimer()");

        // The timer is created once and reused on later calls.
        if (mAutoLogRepeatTimer == null) {
            mAutoLogRepeatTimer = new RepeatTimer(true);
        }

        mAutoLogRepeatTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.d("MgrService", "AutoLogRepeatTimer.run(): Repeat timer fired.");
                // At most one message 1 is queued at a time. If the main thread has not handled
                // the previous tick, this one is dropped rather than stacked.
                if (!mHandler.hasMessages(1)) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    Log.d("MgrService", "AutoLogRepeatTimer.run(): Skip to send handler message.");
                }
            }
        }, 1000, 1000, period);
    }

    /**
     * CMログデータに通信劣化種別を設定
     *
     * @param skipReasonId 0以外なら接続状態に応じて劣化種別を設定する
     */
    void setNetworkDeteriorationToCmLogData(int skipReasonId){
        CMLogResult cmLogResult = mCmlogData.result;

        int startNetworkSystem = cmLogResult.mStartCommSystem;
        int endNetworkSystem = cmLogResult.mCommSystem;

        // 開始時は通信方式があり、終了時に通信方式がなくなった場合
        boolean isChangeCommToCommFail = true;
        // The flag is true only when a comm system was present at start (not -1) and absent at end
        // (-1); any other pair leaves it false.
        if(-1 == startNetworkSystem || -1 !=  endNetworkSystem){
            isChangeCommToCommFail = false;
        }

        // Codes: skipReasonId 0 gives 10 or 0; nonzero with mConnection gives 11 or 1; nonzero
        // without it gives 13 or 3. The lost-comm case adds 10, e.g. start 3, end -1, skip 2,
        // disconnected gives 13. mCmlogData must be non-null here.
        if(0 == skipReasonId){
            if(isChangeCommToCommFail){
                cmLogResult.mNetworkDeterioration = 10;
            }
            else {
                cmLogResult.mNetworkDeterioration = 0;
            }
        } else {
            // 接続されていた
            if(mConnection){
                if(isChangeCommToCommFail){
                    cmLogResult.mNetworkDeterioration = 11;
                } else {
                    cmLogResult.mNetworkDeterioration = 1;
                }
            } else {
                if(isChangeCommToCommFail){
                    cmLogResult.mNetworkDeterioration = 13;
                } else {
                    cmLogResult.mNetworkDeterioration = 3;
                }
            }
        }
    }

    /**
     * **********************************************************************************************
     * TPログを開始する
     *
     *
     * **********************************************************************************************
     */
    public void startTPLog() {
        Log.d("MgrService", "startTPLog()");

        try {
            // The three steps run in order: prepare, HTTPS download, area quality request. Any
            // exception is only logged, so a failed start leaves no other trace.
            if (mCommonLog != null) {
                mCommonLog.prepareTPLog();
                mCommonLog.startHttpsDownloadForTPLog();
                mCommonLog.requestAreaQualityInfoForTPLog();
            } else {
                Log.d("MgrService", "startTPLog(): mCommonLog is null. TPLog failed.");
            }
        } catch (Exception e) {
            Log.d("MgrService", "startTPLog(): err = " + e);
        }
    }

    /**
     * 電波観測を停止する
     */
    public void stopObservation() {
        Log.d("MgrService", "start - stopObservation()");
        if (m_observation != null && m_observation.getIsActive()) {
            m_observation.stopObservationThread();
        }
        Log.d("MgrService", "end - stopObservation()");
    }

    /**
     * TPログを停止する
     */
    public void stopTPLog() {
        Log.d("MgrService", "stopTPLog()");
        try {
            TPData tpData = null;
            if(mTPLog != null){
                tpData = mTPLog.resultTPLog();
            } else {
                Log.d("MgrService", "stopTPLog(): mTPLog is null.");
            }
            // Data is handed to mCommonLog only when both it and the TP result exist. Otherwise
            // stopping is logged and skipped.
            if (mCommonLog != null && tpData != null) {
                mCommonLog.stopTPLog(tpData);
            } else {
                Log.d("MgrService", "stopTPLog(): mCommonLog = "+mCommonLog+". tpData = "+tpData+". stopTPLog failed.");
            }
        } catch (Exception e) {
            Log.d("MgrService", "startTPLog(): err = " + e);
        }
    }

    /**
     * 通信量データを更新する
     */
    void trafficBehaviorDataUpdate() {
        Log.d("MgrService", "start - trafficBehaviorDataUpdate()");
        Context context = getApplicationContext();
        // The update runs on the shared cached thread pool, not the calling thread. m_log must be
        // non-null here.
        new TrafficBehaviorService(context, m_log.getTrafficBehaviorData())
                .executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL, new String[0]);
        Log.d("MgrService", "end - trafficBehaviorDataUpdate()");
    }

    /**
     * 無線ログ保持間隔時間の解除アラームを設定する
     *
     * @param context コンテキスト
     * @param time    解除時刻
     */
    public static void setRestrictSpanTimeAlarm(Context context, long time) {
        Log.d("MgrService", "setRestrictSpanTimeAlarm()");
        // setPackage keeps the broadcast inside this app. With the same action and request code 0,
        // each call resolves to the same PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
        Intent intent = new Intent("com.lanretix.android.checker_android.UNRESTRICT_STARTLOG");
        intent.setPackage(context.getPackageName());
        SystemServices.setAlarm(context, 0, time, PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Log.d("MgrService", "setRestrictSpanTimeAlarm(): action = " + intent.getAction() + " time = " + new Date(time));
        Log.d("MgrService",
                "Alarm\u8a2d\u5b9a\u5951\u6a5f - \u7121\u7dda\u30ed\u30b0\u4fdd\u6301\u9593\u9694\u6642\u9593\u306e\u89e3\u9664\u30bf\u30a4\u30de");
        Log.d("MgrService",
                "@@@ \u7121\u7dda\u30ed\u30b0\u4fdd\u6301\u9593\u9694\u6642\u9593\u306e\u89e3\u9664\u30a2\u30e9\u30fc\u30e0\u8a2d\u5b9a "
                + TimeUtils.getTimeFormatDebug(time));
        // The release time and alarm state are saved to preferences as well as passed to the
        // alarm.
        SharedPreferencesUtils.setUnrestrictSpanTime(context, time);
        SharedPreferencesUtils.setRestrictSpanTimeAlarmState(context, 1);
    }

    /** ログ開始結果 */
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

    /** ログ停止結果 */
    public enum StopLogResult {
        OK,
        NG_SAVE_ERROR,
        NG_LOG_REMOVE_ERROR,
        NG_NOT_CHEISER,
        NG_LOG_ENABLE_OFF,
        NG_REACHED_MAX,
        NG_CM_START_ERROR,
        NG_CM_STOP_ERROR,
        NG_NOT_STARTED,
        NG_DATA_SAVER,
        NG_STOP_LOG_BAD_STATE,
        NG_STOP_LOG_FAILED,
        NG_END_TIME_ELAPSED,
        NG_LOG_COLLECTION_PROHIBITION,
        NG_GET_LOG_DETAIL_BAD_STATE,
        NG_GET_LOG_DETAIL_FAILED,
        NG_MGR_SERVICE_IS_NULL,
        NG_SERVICE_NOT_STARTED,
        NG_ALREADY_COLLECTING,
        NG_SENDING_LOG,
        NG_APP_STANDBY,
        NG_ERROR_BEFORE_DOWNLOAD,
        NG_FORCED_STOP,
        NG_NOT_WIFI,
        NG_TIMEOUT_AND_NOT_WIFI,
        NG_NO_LOGGING_FLAG,
        NG_OTHERS
    }

    /** Wi-Fiログ情報 */
    public static class WiFiLogInfo {
        public long curTime;
        public String curTimeStr;
        public Intent intent;
    }

    /**
     * Android Q(29)以上
     * Use PhoneStateListener
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private class SignalStrengthsPhoneStateListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Log.d("MgrService", "onSignalStrengthsChanged(): " + signalStrength);
            // The NR boost check is skipped once charging is already boosted, but the listener is
            // removed either way.
            if(!VolatilePreferences.getIsChargeBoosted()) {
                MgrService.invokeCheckNrBoost(MgrService.this, signalStrength);
            }
                TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // The listener removes itself after the first callback, so each registration
                // yields one signal-strength reading.
                tmgr.listen(MgrService.getSignalStrengthsPhoneStateListener(MgrService.this), SignalStrengthsPhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Android S(31) Use TelephonyCallback.SignalStrengthsListener
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private class SignalStrengthsListener extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {

        @Override
        public void onSignalStrengthsChanged(@NonNull SignalStrength signalStrength) {
            Log.d("MgrService", "onSignalStrengthsChanged(): " + signalStrength);
            if(!VolatilePreferences.getIsChargeBoosted()) {
                MgrService.invokeCheckNrBoost(MgrService.this, signalStrength);
            }
                TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // One-shot like the PhoneStateListener variant: the callback unregisters after the
                // first reading.
                tmgr.unregisterTelephonyCallback(MgrService.getSignalStrengthsListener(MgrService.this));
        }
    }

    /**
     * Android 5(21)以上
     * Use ConnectivityNetworkCallback
     * ネットワークコールバック
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class ConnectivityNetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(@NonNull Network network) {

            Log.d("MgrService", "ConnectivityNetworkCallback.onAvailable()");

            // APN情報
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(network);
            // モバイルのNetworkInfoの場合
            if (networkInfo != null && ConnectivityManager.TYPE_MOBILE == networkInfo.getType()) {
                String extraInfo = networkInfo.getExtraInfo(); // APN情報
                Log.d("MgrService", "ConnectivityNetworkCallback.onAvailable(): APN = " + extraInfo);

                // 保存
                VolatilePreferences.setLastConnectedApn(extraInfo);

                // Wi-Fi品質計測を強制停止
                if (getWifiQuality(MgrService.this) != null) {
                    try{
                        getWifiQuality(MgrService.this).forceStopWiFiQualityForNotWifi();
                    } catch (NullPointerException e){
                        Log.d("MgrService", "onAvailable(): " + e.getMessage());
                    }
                } else {
                    Log.d("MgrService", "onAvailable(): WifiQuality already stopped.");
                }
            }
        }
    }

}
