package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.catalog.CatalogDownload;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadFileAutoLog;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.observation.Observation;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.service.tp.TPLog;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.nr.NrUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.RepeatTimer;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.CellularData5G;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener, MgrServiceReceiver.FmsEventListener {
    private static final String TAG = "MgrService";
    // 初期化中
    public static final int STS_NONE = -1;
    // 始動準備 (Configuration, AreaSetting 情報の読み込み)
    public static final int STS_BEFORE_READY = 1;
    // 始動準備完了
    public static final int STS_READY = 2;
    // 動作中
    public static final int STS_RUNNING = 3;
    // 停止準備
    public static final int STS_BEFORE_STOP = 4;
    // 停止
    public static final int STS_STOP = 5;
    // ログ送信中
    public static final int STS_SEND_LOG = 6;
    // Configuration 情報更新中
    public static final int STS_UPDATE_CFG = 7;

    // 0:通話中 1:着信 2:発信 3: なし
    static final int CALL_STATE_TALKING = 0;
    static final int CALL_STATE_RECEIVE = 1;
    static final int CALL_STATE_NONE = 3;

    public static final String EXTRA_DEBUG_SEND_LOG_REQUEST = "extra_debug_send_log_request";
    private static final int HANDLER_MESSAGE_AUTO_LOG_REPEAT_TIMER_FIRED = 1;

    public static final int LOG_END_BACKLIGHT_OFF = 1;
    public static final int LOG_END_WIFI_DISCONNECT = 2;
    public static final int LOG_END_FOREGROUND_CHANGE = 3;
    public static final int LOG_END_HAND_DOWN = 4;
    public static final int LOG_END_LINK_LOST = 5;
    public static final int LOG_END_SYSTEM_CHANGE = 6;
    public static final int LOG_END_DATA_COMM_FINISH = 7;
    public static final int LOG_END_CALL_STATE_IDLE = 9;
    public static final int LOG_END_MAKE_LOG_TIMEOUT = 10;

    public static final int PHONE_CALL_START_DETECTED = 1;
    public static final int PHONE_CALL_END_DETECTED = 2;

    private static final int WIFI_CONNECT_WAIT_TIME = 3000;

    private static int mState = STS_NONE;

    // マネージャインスタンス
    CMLog m_log;

    private TelephonyDisplayInfo mTelephonyDisplayInfo;

    private RepeatTimer mAutoLogRepeatTimer;

    static public final String networkTypeInServceLog = "圏内復帰";
    static public final String networkTypeVoiceSend = "音声発信";
    static public final String networkTypeVoiceRecv = "音声着信";
    static public final String networkTypeSimpleOutOfServceLog = "簡易圏外検出";
    static public final String networkTypeOutOfServceLog = "圏外検出";
    static public final String networkTypeTPLog = "TP測定";
    static public final String networkTypeSharedLog = "他アプリ測位";
    // 自動通信
    static public final String networkTypeAutoLog = "自動通信";

    public static final Object mSharedLogSaveLockObject = new Object();

    static private int m_activeLogType = 1000;

    private final AlarmSendLog mSendAlarm = new AlarmSendLog();

    // Phone状態 / データ通信
    int mPhoneActivity;
    long mStartTcpTlsSessionEstablishmentTime;
    long mEndTcpTlsSessionEstablishmentTime;
    long mRttErrorCode;
    long mStartHttpBodyDownloadTime;
    long mStartHttpBodyDownloadRxDataSize;
    long mDownloadSize;
    long mEndHttpHeaderDownloadTime;

    // 通信ログ: ロミング状態
    private boolean mRoaming = false;
    int mEndNetworkRoaming = 2;
    boolean mIsSendlogAborted = false;
    private WiFiQuality m_WifiQuality;
    // 通信ログ: 端末制御情報(端末側の状態を表す)
    boolean mGPSEnable;
    boolean mWiFiSetting;
    int mAutoLogDataActivity;
    // データ通信情報
    boolean mConnection = false;
    // データ通信(HTTPD/HTTPSダウンロード)中のフラグ
    AtomicBoolean mIsHttpDownloading = new AtomicBoolean();
    // ダウンロード管理クラス
    DownloadFileAutoLog mDownloadFileAutoLog;
    CMLog mCmlogAutoLog;
    CMLogData mCmlogData;
    /** 電話状態リスナ */
    private PhoneStateListener m_phoneStateListener;
    @RequiresApi(Build.VERSION_CODES.S)
    private class SignalStrengthsListener extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
        public void onSignalStrengthsChanged(@NonNull SignalStrength signalStrength) {
            Log.d(TAG, "onSignalStrengthsChanged(): " + signalStrength);
            // The NR boost check is skipped once charge boost is already set.
            if (!VolatilePreferences.getIsChargeBoosted()) {
                checkNrBoost(signalStrength);
            }

            ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).unregisterTelephonyCallback(mSignalStrengthsListener);
        }
    }
    @RequiresApi(Build.VERSION_CODES.Q)
    private class SignalStrengthsPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Log.d(TAG, "onSignalStrengthsChanged(): " + signalStrength);
            if (!VolatilePreferences.getIsChargeBoosted()) {
                checkNrBoost(signalStrength);
            }

            ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(mSignalStrengthsPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    private SignalStrengthsListener mSignalStrengthsListener;
    private SignalStrengthsPhoneStateListener mSignalStrengthsPhoneStateListener;
    /** 最後に通知された電話状態 */
    int m_lastPhoneConnectionState = -1;
    /** データ状態 */
    int mDataActivity = TelephonyManager.DATA_ACTIVITY_NONE;
    // マネージャレシーバ
    private MgrServiceReceiver m_receiver;
    // 電波強度測定 Observation
    private Observation m_observation;
    /** サービスが稼働中の場合にtrue */
    boolean m_running;
    // ログ実行中の場合にtrue
    boolean m_logging = false;

    private Timer m_logTimer;
    private Timer m_StopLogTimer = null;
    private Handler m_StopLogHandler = null;
    private int m_StopLogCount = 0;

    private MgrSendLog m_MgrSendLog;
    private HandlerThread m_WiFiThread;
    private Runnable mWiFiConnectWaitRunnable;
    private ConnectivityNetworkCallback mConnectivityNetworkCallback;

    private CatalogDownload mCatalogDownload;
    private CatalogParameter mCatalogParam = new CatalogParameter();
    private boolean mCatalogUpdated;
    private boolean mRestrictStartLog;

    private boolean mAutoSendTimeLoadCatalogResult = true;

    private ArrayList<AreaQualityInfo> mSharedAqiTemp = new ArrayList<>();

    /**
     * These two values convert a byte count to kilobits: bytes × 8 / 1024. For example, 131072
     * bytes × 8 / 1024 = 1024 kbit.
     */
    private static final int TP_KBIT_MULTIPLIER = 8;
    private static final int TP_KBYTE_DIVISION = 1024;
    private int mDebugQualityResult;

    private SharedLog mSharedLog;
    private TPLog mTPLog;
    private OutOfServiceLog mOutOfServiceLog;
    private CommonLog mCommonLog;
    private boolean mDisabledStartLogCatalogVersion;
    private boolean mDisabledStartLogGPSLocation;

    /**
     * mState is static, so the state is shared by every instance and survives recreation of the
     * service within the same process.
     */
    private static void changeState(int state) {
        Log.d(TAG, "changeState(): " + getStateString(mState) + " -> " + getStateString(state));
        mState = state;
    }

    /**
     * The GPS count is cleared for the log type in effect when sending starts.
     */
    public static void changeStateToSendLog(Context context) {
        changeState(STS_SEND_LOG);
        GpsCounter.clearGpsCount(context, getActualLogType());
    }

    private void createASyncWiFiLog(Intent intent) {
        Log.d(TAG, "createASyncWiFiLog()");
        Log.d(TAG, "@@@ WiFiログ作成");
        final Intent intentLogic = intent;

        // WiFiログ実行回数取得＋１
        SharedPreferencesUtils.setDebugLogTryCount(this,
                SharedPreferencesUtils.getDebugLogTryCount(this) + 1);

        // Only one WiFi log may be in progress. A send in progress or an existing m_WiFiThread
        // rejects the request, and each case broadcasts its own status code.
        if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
            // 他ログ送信中
            DebugIntent.sendAuWifiLogStartBroadcast(this,
                    DebugIntent.convertLogType(m_activeLogType),
                    11, mDebugQualityResult);

            // 1000 is the value m_activeLogType is put back to when the requested log is not
            // started.
            m_activeLogType = 1000;
            Log.d(TAG, "createASyncWiFiLog(): log sending");
            return;
        } else if (m_WiFiThread != null) {
            // 他ログ作成中
            DebugIntent.sendAuWifiLogStartBroadcast(this,
                    DebugIntent.convertLogType(m_activeLogType),
                    2, mDebugQualityResult);
            Log.d(TAG, "createASyncWiFiLog(): other wifi log is running");
            return;
        }

        m_WiFiThread = new HandlerThread("WiFi exit connect");
        m_WiFiThread.start();

        Looper wifiLooper = m_WiFiThread.getLooper();
        if (wifiLooper != null) {
            // Observation is stopped before the WiFi log work is queued on the background thread.
            stopObservation();

            // The handler is bound to the WiFi thread's looper, so runCreateWifiLog runs off the
            // main thread.
            Handler handlerAsync = new Handler(wifiLooper) {
                @Override
                public void handleMessage(Message msg) {
                    Log.d(TAG, "createASyncWiFiLog(): handleMessage()");
                    Intent intent = (Intent)msg.obj;

                    // ログタイプ save
                    int logType = m_activeLogType;

                    StopLogResult result = runCreateWifiLog(intent);

                    DebugIntent.sendAuWifiLogStopBroadcast(MgrService.this,
                            DebugIntent.convertLogType(logType), DebugIntent.convertStopLogResult(result));

                    // The thread is released before restarting, so a restarted log passes the
                    // m_WiFiThread check above.
                    if (m_WiFiThread != null) {
                        m_WiFiThread.quit();
                        m_WiFiThread = null;
                    }

                    restartContinuousWifiLog(logType);
                }
            };

            Message msg = handlerAsync.obtainMessage();
            msg.obj = intentLogic;
            handlerAsync.sendMessage(msg);

            DebugIntent.sendAuWifiLogStartBroadcast(this,
                    DebugIntent.convertLogType(m_activeLogType),
                    0, mDebugQualityResult);
        } else {
            // エラー
            DebugIntent.sendAuWifiLogStartBroadcast(this,
                    DebugIntent.convertLogType(m_activeLogType),
                    99, mDebugQualityResult);

            m_activeLogType = 1000;
            m_WiFiThread.quit();
            m_WiFiThread = null;

            Log.d(TAG, "createASyncWiFiLog(): looper is null");
        }
    }

    /**
     * This runs on the main looper. Returning true marks every message as handled, including
     * unknown what values.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Log.d(TAG, "handleMessage(): " + message);
            if (message.what == HANDLER_MESSAGE_AUTO_LOG_REPEAT_TIMER_FIRED) {
                autoLogRepeatTimerFired();
            }

            return true;
        }
    });

    private void autoLogRepeatTimerFired() {
        Log.d(TAG, "autoLogRepeatTimerFired()");
        try {
            if (mCmlogAutoLog != null) {
                mCmlogAutoLog.incrementRepeatTimerCount();
                // A new detail log is built only when the previous data has been drained to size
                // zero. Otherwise the leftover data is treated as a failed log, and a destruction
                // broadcast, limited to this package, clears it.
                if (mCmlogAutoLog.getDataSize() == 0) {
                    mCmlogAutoLog.makeLogDetail();
                } else {
                    Log.e(TAG, "autoLogRepeatTimerFired(): Data size error.");
                    // log作成失敗 - 内部管理データをクリアする。
                    Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_log_destruction");
                    intent.setPackage(getPackageName());
                    SendBroadcastWrapper.sendBroadcast(this, intent);
                }
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "autoLogRepeatTimerFired(): Err = " + e);
        }
    }

    /** 自動ログ計測 ダウンロード終了判定用 */
    final Runnable mAutoLogEndJudgeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mAutoLogEndJudgeRunnable.run()");
            // Both the time and the device-wide received byte count are taken before cancel(), so
            // the provisional result reflects the moment of the check and not the time spent
            // cancelling.
            long endHttpHeaderDownloadTime = System.currentTimeMillis();
            long currentRxBytesFromRegister = TrafficStats.getTotalRxBytes();

            // HTTP/HTTPS ダウンロードのログ種別
            if (m_logging && (m_activeLogType == 9
                    || m_activeLogType == 17
                    || m_activeLogType == 18
                    || m_activeLogType == 11
                    || m_activeLogType == 19)) {
                // The flag works as a claim token. Whichever of download completion, this end
                // check or the timeout turns it from true to false first reports the result. A
                // false value here means the download already finished every file, so nothing is
                // reported.
                if (mIsHttpDownloading.compareAndSet(true, false)) {
                    Log.d(TAG, "mAutoLogEndJudgeRunnable.run(): HTTP/HTTPS download timed out.");
                    if (mDownloadFileAutoLog != null) {
                        mDownloadFileAutoLog.cancel();
                    }
                } else {
                    // 全ファイルダウンロード
                    return;
                }

                CMLogResult result = new CMLogResult();

                // 速報値として結果を出す
                applyAutoLogHttpResultDownloadTimeout(result, endHttpHeaderDownloadTime, currentRxBytesFromRegister);

                getAutoLogData(result);
            }
        }
    };

    /** 自動ログ計測 タイムアウト用 */
    final Runnable mAutoLogTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mAutoLogTimeoutRunnable.run()");
            // The end time is captured on entry, before the download is cancelled.
            long endHttpHeaderDownloadTime = System.currentTimeMillis();

            // HTTP/HTTPS ダウンロードのログ種別
            if (m_logging && (m_activeLogType == 9
                    || m_activeLogType == 17
                    || m_activeLogType == 18
                    || m_activeLogType == 11
                    || m_activeLogType == 19)) {
                // This uses the same claim as the end check. If the download already completed or
                // the end check already reported, the timeout must not report a second result.
                if (mIsHttpDownloading.compareAndSet(true, false)) {
                    Log.d(TAG, "mAutoLogTimeoutRunnable.run(): HTTP/HTTPS download timed out.");
                    if (mDownloadFileAutoLog != null) {
                        mDownloadFileAutoLog.cancel();
                    }
                } else {
                    // 全ファイルダウンロード
                    return;
                }

                // Any pending end check is removed once the timeout has claimed the result, so a
                // stale check does not run later.
                mHandler.removeCallbacks(mAutoLogEndJudgeRunnable);

                CMLogResult result = new CMLogResult();

                applyAutoLogHttpResultConnectTimeout(result, endHttpHeaderDownloadTime);

                getAutoLogData(result);
            }
        }
    };

    @RequiresApi(Build.VERSION_CODES.Q)
    private void checkNrBoost(@NonNull SignalStrength signalStrength) {
        if (CommonLog.canBecomeNrBoost(this, mCatalogParam)) {
            // Only element 1 of the array returned by getCommSystem is used as the communication
            // system.
            int mCommSystem = SystemServices.getCommSystem(MgrService.this, "", 0, false)[1];
            CellSignalStrengthNr cellSignalStrengthNr = NrUtils.getCellSignalStrengthNr(signalStrength);

            AreaQualityInfo info = null;
            // When the signal strength carries no NR part, info stays null and is passed as null
            // to CommonLog.checkNrBoost.
            if (cellSignalStrengthNr != null) {
                info = new AreaQualityInfo();
                info.cellularData5G = new CellularData5G();
                info.cellularData5G.ssRsrp = cellSignalStrengthNr.getSsRsrp();
                info.cellularData5G.ssRsrq = cellSignalStrengthNr.getSsRsrq();
            }

            CommonLog.checkNrBoost(this, info, mCommSystem, mDataActivity, mCatalogParam);
        }
    }

    /**
     * Returns false only when logging is disabled and all three keep counts are zero. In that case
     * a cfg_error FMS event is broadcast to this package. Any other parameter combination returns
     * true.
     */
    private boolean checkServiceStop() {
        Log.d(TAG, "start - checkServiceStop()");
        if (!mCatalogParam.paramEnableLogChecker
                && mCatalogParam.paramLogKeepWifiConnectCount == 0
                && mCatalogParam.paramLogKeepWifiDisconnectCount == 0
                && mCatalogParam.paramTaikanKeepCount == 0) {
            Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            intent.putExtra("event", "cfg_error");
            intent.setPackage(this.getPackageName());
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intent);

            Log.d(TAG, "end2 - checkServiceStop()");

            return false;
        }

        Log.d(TAG, "end1 - checkServiceStop()");

        return true;
    }

}
