package com.lanretix.android.cheis.service;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.service.wifi.WiFiApInfo;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.RepeatTimer;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MgrService extends Service
        implements MgrServiceReceiver.MgrServiceReceiverListener
        , MgrServiceReceiver.FmsEventListener{

    private static final String TAG = "MgrService";

    private Handler m_StopLogHandler = null;
    private int m_StopLogCount = 0;

    CMLog m_log;
    boolean m_running;

    CMLog mCmlogAutoLog;
    CMLogData mCmlogData;

    private RepeatTimer mAutoLogRepeatTimer;
    private static final int MSG_REPEAT = 1;

    private static int m_activeLogType = 1000;

    private boolean mDisabledStartLogCatalogVersion;
    private boolean mDisabledStartLogGPSLocation;

    private SignalStrengthsListener mSignalStrengthsListener;
    private SignalStrengthsPhoneStateListener mSignalStrengthsPhoneStateListener;

    private MgrSendLog m_MgrSendLog;

    public enum StartLogResult{
        OK, //ログ収取を開始した
        NG_REACHED_MAX,
        NG_ALREADY_COLLECTING, //ログ収取中です
        NG_LOG_ENABLE_OFF, //収集アプリログ採取フラグが無効
        NG_DURING_GUARD_TIME,
        NG_RATE_RESTRICT,
        NG_CHECKER_LOG_OFF,
        NG_SENDING_LOG, //ログ送信中
        NG_DATA_SAVER, //データセーバーがオン
        NG_AIR_PLANE_MODE, //機内モード
        NG_APP_STANDBY, //アプリスタンバイ対象
        NG_NOT_CHEISER,
        NG_CATALOG_NOT_LOADED,
        NG_ROAMING,
        NG_NOT_JP_USER, //非JPユーザ
        NG_LOG_COLLECTION_PROHIBITION,
        NG_GPS_DISABLED,
        NG_GPS_REACHED_MAX,
        NG_NO_COMM, //圏外
        NG_MGR_SERVICE_NOT_RUNNING,
        NG_CM_START_ERROR,
        NG_ALL_OFF,
        NG_ALREADY_MONITORING,
        NG_OTHERS
    }

    public static class WiFiLogInfo {
        public Intent intent;                  // ブロードキャスト
        public long curTime;                   // 時刻
        public String curTimeStr;
    }

    int mPhoneActivity = 0;
    int mEndNetworkRoaming = 2;
    /**
     * -1 means no call state has been seen yet, so the first callback can never count as a call
     * start or end.
     */
    int m_lastPhoneConnectionState = -1;
    int mDataActivity = 0;
    boolean m_logging;

    @RequiresApi(api = Build.VERSION_CODES.S)
    private class SignalStrengthsListener extends TelephonyCallback
            implements TelephonyCallback.SignalStrengthsListener{
        @Override
        public void onSignalStrengthsChanged(@NonNull SignalStrength signalStrength) {
            Log.d(TAG,"onSignalStrengthsChanged(): " + signalStrength);

            // The NR boost check is skipped while a charge boost is already in effect.
            if(!VolatilePreferences.getIsChargeBoosted()){
                checkNrBoost(MgrService.this, signalStrength);
            }
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // One-shot listener: it unregisters itself after the first signal strength report, so
            // only one NR boost check happens per registration.
            tm.unregisterTelephonyCallback(getSignalStrengthsListener(MgrService.this));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private class SignalStrengthsPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Log.d(TAG,"onSignalStrengthsChanged(): " + signalStrength);

            if(!VolatilePreferences.getIsChargeBoosted()){
                checkNrBoost(MgrService.this, signalStrength);
            }
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops all callbacks to this listener, so, as on newer platforms, only
            // the first report is handled.
            tm.listen(getSignalStrengthsPhoneStateListener(MgrService.this), PhoneStateListener.LISTEN_NONE);
        }
    }

    private PhoneStateListener createPhoneStateListener() {
        return new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                final Context context = getApplicationContext();
                Log.d(TAG, "onCallStateChanged(): state = " + state);

                if (!SystemServices.isRunning(context)) {
                    Log.d(TAG, "onCallStateChanged(): Service not start.");
                    return;
                }
                if (!CommonUtils.isMgrServiceAvailable(context)) {
                    Log.d(TAG, "onCallStateChanged(): MgrService is unavailable.");
                    return;
                }
                String eventStr = null;
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    eventStr = "121";
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    eventStr = "122";
                }
                // Only ringing and off-hook have an event code; for idle or any other state a null
                // event is recorded.
                OutOfServiceLog.setRecentOccurrenceEvent(eventStr, System.currentTimeMillis());
                CheckJpUserUtils.setPhoneState(state);

                // 通話の開始(1)・終了(2)を判定
                int result = 0;
                // Classify the transition from the previous state: idle to ringing or off-hook is
                // a start (1), ringing or off-hook back to idle is an end (2), anything else stays
                // 0.
                if (m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_IDLE
                        && (state == TelephonyManager.CALL_STATE_RINGING
                        || state == TelephonyManager.CALL_STATE_OFFHOOK)) {
                    result = 1;
                } else if ((m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_RINGING
                        || m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_OFFHOOK)
                        && state == TelephonyManager.CALL_STATE_IDLE) {
                    result = 2;
                }

                // While one of these log types is active, the call is only tracked. The last state
                // is still stored so that later transitions compare against it.
                if (getActiveLogType2() == 9
                        || getActiveLogType2() == 17
                        || getActiveLogType2() == 18){
                    // Only a nonzero activity is rewritten here. Off-hook sets it to 0, and after
                    // that it stays 0 through this path.
                    if (m_logging && mPhoneActivity != 0) {
                        if (state == TelephonyManager.CALL_STATE_RINGING) {
                            // 着信
                            mPhoneActivity = 1;
                        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                            // 発信
                            mPhoneActivity = 0;
                        }
                    }

                    m_lastPhoneConnectionState = state;

                    if (result == 1) {
                        DebugIntent.sendPhoneCallLogStartBroadcast(MgrService.this, 2);
                    }

                    Log.d(TAG, "onCallStateChanged(): Auto log running.");
                    return;
                }

                if(!getCatalogParam(MgrService.this).paramEnableLogChecker) {
                    m_lastPhoneConnectionState = state;

                    if (result == 1) {
                        DebugIntent.sendPhoneCallLogStartBroadcast(MgrService.this, 9);
                    }

                    Log.d(TAG, "onCallStateChanged(): Checker log is off.");
                    return;
                }

                // Unknown states and repeats of the last state are ignored, but the state is still
                // stored.
                if ((state != TelephonyManager.CALL_STATE_RINGING
                        && state != TelephonyManager.CALL_STATE_OFFHOOK
                        && state != TelephonyManager.CALL_STATE_IDLE)
                        || state == m_lastPhoneConnectionState) {
                    // 前回処理時から状態に変化が無ければ処理しない
                    m_lastPhoneConnectionState = state;

                    Log.d(TAG, "onCallStateChanged(): Other state or state not changed.");
                    return;
                }

                // 1000 is the initial value and the value createWifiLog resets the type to when it
                // skips, so this branch also runs when no log type is active.
                if (getActiveLogType2() == 1000
                        || getActiveLogType2() == 0
                        || getActiveLogType2() == 1){

                    if(result == 1) {
                        // The try count is raised before the start attempt, so refused starts are
                        // counted too.
                        SharedPreferencesUtils.setDebugLogTryCount(
                                MgrService.this,
                                SharedPreferencesUtils.getDebugLogTryCount(
                                        MgrService.this) + 1
                        );

                        StartLogResult startLogResult = phoneStateStartLog(state);

                        DebugIntent.sendPhoneCallLogStartBroadcast(
                                MgrService.this,
                                DebugIntent.convertStartLogResult(startLogResult)
                        );

                    } else if(result == 2) {
                        // With no log timer there is nothing to end, so the end handling is
                        // skipped.
                        if(getLogTimer(MgrService.this) == null){
                            // ログ採取が開始中でないので処理をスキップする
                            m_lastPhoneConnectionState = state;
                            return;
                        }

                        stopObservation();

                        stopTimeoutTimerOf(MgrService.this);

                        // 音声通話終了時のチェック
                        boolean connected = SystemServices.getCommSystem(
                                context, "", mEndNetworkRoaming, true)[1] != -1;

                        if(!connected) {
                            // 圏外
                            // 1秒ごとに通信状態を確認し、圏外が続けば通話終了を通知する
                            Log.d(TAG, "onCallStateChanged(): 圏外検知用のタイマー設定");
                            runStopCallLogTimer(MgrService.this);
                            setStopLogCount(MgrService.this, 0);
                            // Each tick is posted to the main looper, so the check runs on the
                            // main thread rather than the Timer thread.
                            setStopLogHandler(MgrService.this, new Handler(Looper.getMainLooper()));
                            setStopLogTimer(MgrService.this, new Timer());
                            // First check 1 s after the call ends, then every 1 s. With
                            // paramLinkLossJudgeTime = 5, report 5 goes out on the fifth straight
                            // out-of-service tick. Because the test is >=, every later
                            // out-of-service tick sends it again. Any tick with a connection sends
                            // report 9.
                            getStopLogTimer(MgrService.this).schedule(new TimerTask(){
                                @Override
                                public void run() {
                                    getStopLogHandler(MgrService.this).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean connected = SystemServices.getCommSystem(
                                                    getApplicationContext(), "", mEndNetworkRoaming, false)[1] != -1;

                                            if(!connected){
                                                // 圏外
                                                setStopLogCount(
                                                        MgrService.this,
                                                        getStopLogCount(MgrService.this) + 1
                                                );
                                                Log.d(TAG, "m_StopLogTimer.run(): 圏外検知カウンタ  m_StopLogCount : " + getStopLogCount(MgrService.this));

                                                if(getStopLogCount(MgrService.this) >= getCatalogParam(MgrService.this).paramLinkLossJudgeTime) {
                                                    // setPackage limits delivery to receivers in this
                                                    // app.
                                                    Intent broadCast = new Intent("com.lanretix.android.checker_android.MgrService.action_call_end");
                                                    broadCast.putExtra("TrafficReport", 5);
                                                    broadCast.setPackage(getApplicationContext().getPackageName());
                                                    SendBroadcastWrapper.sendBroadcast(getApplicationContext(), broadCast);

                                                    Log.d(TAG, "m_StopLogTimer.run(): 圏外検知");
                                                }

                                            } else {
                                                // 回復
                                                Intent broadCast = new Intent("com.lanretix.android.checker_android.MgrService.action_call_end");
                                                broadCast.putExtra("TrafficReport", 9);
                                                broadCast.setPackage(getApplicationContext().getPackageName());
                                                SendBroadcastWrapper.sendBroadcast(getApplicationContext(), broadCast);

                                                Log.d(TAG, "m_StopLogTimer.run(): 正常終了 通信システム検知");
                                            }
                                        }
                                    });
                                }
                            },1000, 1000);

                            // Make-log resources are released only on the out-of-service path,
                            // after the timer is scheduled.
                            m_log.releaseMakeLogResource();

                        } else {
                            // 通信状態を確認したので終了を通知
                            Log.d(TAG, "onCallStateChanged(): 音声通話  正常終了");
                            Intent broadCast = new Intent("com.lanretix.android.checker_android.MgrService.action_call_end");
                            broadCast.putExtra("TrafficReport", 9);
                            broadCast.setPackage(getApplicationContext().getPackageName());
                            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), broadCast);
                        }
                    }
                }
                m_lastPhoneConnectionState = state;

                return;
            }

            @Override
            public void onDataActivity(int dataActivity) {
                Log.d(TAG, "onDataActivity(): " + dataActivity);

                // Data activity is stored only while the service is running and available. The
                // display-info callback below has no such check.
                if (!SystemServices.isRunning(getApplicationContext())) {
                    Log.d(TAG, "onDataActivity(): Service is not started.");
                    return;
                }
                if (!CommonUtils.isMgrServiceAvailable(getApplicationContext())) {
                    Log.d(TAG, "onDataActivity(): MgrService is unavailable.");
                    return;
                }
                mDataActivity = dataActivity;

            }

            @Override
            public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
                Log.d(TAG, "onDisplayInfoChanged(): " + telephonyDisplayInfo);

                setTelephonyDisplayInfo(MgrService.this,telephonyDisplayInfo);
            }
        };
    }

    /**
     * Writes one Wi-Fi connect/disconnect log. The checks run in order: not running, both
     * start-log disable flags on, already collecting. Each of these exits resets the active log
     * type to 1000.
     */
    private StopLogResult createWifiLog(Intent intent) {
        Log.d(TAG, "createWifiLog()");

        WiFiLogInfo wifiLogInfo = new WiFiLogInfo();
        wifiLogInfo.intent = intent;

        if(!isRunningState()) {
            m_activeLogType = 1000;
            Log.d(TAG, "createWifiLog():  skipped by non ready state !");
            return StopLogResult.NG_SERVICE_NOT_STARTED;
        }

        // Collection is refused only when both the catalog-version and the GPS-location flags are
        // set.
        if(mDisabledStartLogCatalogVersion
                && mDisabledStartLogGPSLocation) {
            m_activeLogType = 1000;
            Log.d(TAG, "createWifiLog(): skipped by startLog disabled flag is on !");
            return StopLogResult.NG_LOG_COLLECTION_PROHIBITION;
        }

        if(m_running) {
            m_activeLogType = 1000;
            Log.d(TAG, "createWifiLog(): skipped by already running !");
            return StopLogResult.NG_ALREADY_COLLECTING;
        }

        // Set before any further exit; both later exits call clearInnerStatus.
        m_running = true;

        final CMLogData logData = new CMLogData();
		logData.result = new CMLogResult();
        logData.detail = new ArrayList<>();

        wifiLogInfo.curTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
 		Date date = new Date(wifiLogInfo.curTime);
		calendar.setTimeInMillis(wifiLogInfo.curTime);
		int millisecond = calendar.get(Calendar.MILLISECOND);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);

		// The stamp is yyyyMMddHHmmss plus one tenths-of-a-second digit. 12:34:56.789 gives
		// "...123456" + "7". Under 100 ms the first character of the number is not the tenths
		// digit: 45 ms would give "4". So "0" is used instead.
		if(millisecond < 100){
			wifiLogInfo.curTimeStr = sdf.format(date) + "0";
		}else{
			wifiLogInfo.curTimeStr = sdf.format(date) + Integer.toString(millisecond).charAt(0);
		}

        // While a send is in progress nothing is written. The pending log and inner state are
        // dropped instead.
        if(null != m_MgrSendLog //送信中の場合は、作成を行わない
            && m_MgrSendLog.getSendLogStart())
        {
            if (null != m_log) {
                m_log.clearLog();
            }
            clearInnerStatus();

            Log.d(TAG, "createWifiLog(): log sending");
            return StopLogResult.NG_SENDING_LOG;
        }

        WiFiApInfo wiFiApInfo =  new WiFiApInfo(getApplicationContext());
        wiFiApInfo.setWiFiApInfo(SystemServices.getApScanResult(this), logData.result, wifiLogInfo);

        // The saving flag is set only around createAllComList, so the sender can see that a Wi-Fi
        // intent log is being written.
        if (null != m_MgrSendLog) {
            m_MgrSendLog.setWiFiIntentLogSaving(true);
        }

        StopLogResult cmlogResult = createAllComList(
                null,
                logData, wifiLogInfo,
                MgrService.m_activeLogType
        );
        if (null != m_MgrSendLog) {
            m_MgrSendLog.setWiFiIntentLogSaving(false);
        }
        // A send that began during the save is started only now that the save is done.
        if ((null != m_MgrSendLog) && m_MgrSendLog.getSendLogStart()){
            changeStateToSendLog(getApplicationContext());
        }
        if (null != m_MgrSendLog) {
            m_MgrSendLog.mLogListener.onCreatedDetailLog();
        }

        clearInnerStatus();

        if(AppOption.isDebug()) {
            Context context = getApplicationContext();
            Log.d(TAG, "-端末内の無線ログ保持件数-データ通信、音声通話、自動通信測定 =" + SharedPreferencesUtils.getLogCount(context, "log_count_data"));
            Log.d(TAG, "-端末内の無線ログ保持件数-Wi-Fi接続/切断=" + SharedPreferencesUtils.getLogCount(context, "log_count_wifi_intent"));
            Log.d(TAG, "-端末内の無線ログ保持件数-Wi-Fi体感=" + SharedPreferencesUtils.getLogCount(context, "log_count_wifi_quality"));
        }
        Log.d(TAG, "WiFiインテント暗号化終了契機");
        Log.d(TAG, "WiFiインテント保存完了");

        Log.d(TAG, "createWifiLog(): " + cmlogResult);
        return cmlogResult;
    }

    /**
     * Static accessors let the inner listener and timer classes reach these fields.
     */
    static SignalStrengthsListener getSignalStrengthsListener(MgrService service) {
        return service.mSignalStrengthsListener;
    }

    private void disabledStartLogCatalogVersion(boolean status){
        Log.d(TAG, "disabledStartLogCatalogVersion(): " + mDisabledStartLogCatalogVersion + " -> " + status);
        mDisabledStartLogCatalogVersion = status;
    }

    static SignalStrengthsPhoneStateListener getSignalStrengthsPhoneStateListener(MgrService service) {
        return service.mSignalStrengthsPhoneStateListener;
    }

    static int getStopLogCount(MgrService service) {
        return service.m_StopLogCount;
    }

    static Handler getStopLogHandler(MgrService service) {
        return service.m_StopLogHandler;
    }

    public static int getActualLogType(){
        return m_activeLogType;
    }

    /**
     * Runs on the main looper. Only MSG_REPEAT triggers work, and every message is reported as
     * handled.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            Log.d(TAG, "handleMessage(): " + msg);

            switch (msg.what) {
                case MSG_REPEAT:
                    // タイマーイベント
                    invokeAutoLogRepeatTimerFired(MgrService.this);
                    break;
            }
            return true;
        }
    });

    /**
     * Collects the auto-log result into mCmlogData at most once. mDataEnable true means the data
     * is already complete, and later calls return at once.
     */
    private void getCMLogData(boolean isNeedMakeLogDetail){
        Log.d(TAG, "getCMLogData(): isNeedMakeLogDetail = " + isNeedMakeLogDetail);
        Log.d(TAG, "thread name:" + Thread.currentThread().getName());

        if (mCmlogAutoLog == null || mCmlogData == null){
            Log.d(TAG, "end1 - getCMLogData()");
            return;
        }

        if (mCmlogData.mDataEnable){
            Log.d(TAG, "end1 - getCMLogData()");
            return;
        }

        // The repeat timer and any queued MSG_REPEAT are cleared first, so no repeat event fires
        // while the log is being stopped.
        if ( mAutoLogRepeatTimer != null){
            mAutoLogRepeatTimer.cancel();
            mAutoLogRepeatTimer = null;
        }
        mHandler.removeMessages(MSG_REPEAT);

        try{
            if (isNeedMakeLogDetail == true){
                mCmlogAutoLog.makeLogDetailOneLine();
            }

            int VoLTELoggingStatus = mCmlogAutoLog.stopLog(mCmlogData);

            // A positive status leaves mDataEnable false, so a later call can try again.
            if(VoLTELoggingStatus > 0){
                Log.d(TAG, "end2 - getCMLogData()");
                return;
            }

            int logDetailEndStatus = mCmlogAutoLog.getLogDetail(mCmlogData);

            // Same for the detail step: a positive status leaves the data incomplete.
            if(logDetailEndStatus > 0){
                Log.d(TAG, "end3 - getCMLogData()");
                return;
            }
            mCmlogData.mDataEnable = true;

        }catch (NullPointerException e) {
            Log.d(TAG, "getCMLogData(): Err = " + e);
        }
    }

}
