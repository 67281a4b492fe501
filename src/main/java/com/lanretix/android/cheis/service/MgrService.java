/*
 * Runs the resident collector for radio-quality logs: voice-call logs, timed HTTP download logs
 * (auto, NR boost, charge boost, shared and TP), and Wi-Fi connect and disconnect logs, each
 * written through createAllComList under per-type count limits. Work is driven by onStartCommand
 * alarms, phone-state and default-network callbacks, and the MgrServiceReceiver listener methods,
 * and many steps end by sending a package-local broadcast (action_fms_event and others) instead of
 * calling the next step directly. A static state set by changeState and a static active log type,
 * which returns to 1000 when idle, are read by every start check, so one log runs at a time and
 * none starts unless the state is STS_RUNNING or while a send runs. Parameters come from
 * mCatalogParam, which loadCatalogFile replaces; onCatalogLoaded then builds the loggers, and
 * clearInnerStatus resets the shared flags and timers after each log.
 */
package com.lanretix.android.cheis.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import com.lanretix.android.checker_android.KSLException;
import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.alarm.AlarmChargeBoostLog;
import com.lanretix.android.cheis.alarm.AlarmNrBoostLog;
import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.alarm.AlarmTPMonitoring;
import com.lanretix.android.cheis.alarm.AlarmUtils;
import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogDownload;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.catalog.TrafficBehaviorService;
import com.lanretix.android.cheis.debug.DebugConfig;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadFileAutoLog;
import com.lanretix.android.cheis.interfaces.CheisModuleInterface;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.observation.Observation;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.service.tp.TPData;
import com.lanretix.android.cheis.service.tp.TPLog;
import com.lanretix.android.cheis.service.wifi.WiFiApInfo;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.telephony.nr.NrUtils;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.IgnoreExceptionThreadFactory;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.LqcUtils;
import com.lanretix.android.cheis.utils.RepeatTimer;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.CellularData5G;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;
import com.lanretix.android.klop2.module.ModuleIFBase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CheISの常駐サービス
 * ログの監視・ログの保存などを行う
 * CheISの機能をコントロールする
 *
 * Service that loads the catalog, prepares send-log requests, fills HTTP result metrics, sets the
 * restart and restrict-span alarms, and removes stored logs and data. It also receives its own
 * receiver and FMS events.
 *
 * Started service that runs the checker from catalog and FMS receiver callbacks. It moves through
 * numbered states via changeState and stops itself on errors, data saver, shutdown or a catalog
 * update.
 *
 * Service that handles the checker's alarm and event intents in onStartCommand and receives
 * send-log, restrict-span and Wi-Fi events from MgrServiceReceiver. Most early exits return
 * START_STICKY, so the system may restart it later with a null intent.
 */
@SuppressWarnings("deprecation")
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

    /**
     * Same key as the literal that onStartCommand reads into isForce; a true value is passed as
     * the force flag to the send-log alarm, the auto-log alarm and stopServiceMvno.
     */
    public static final String EXTRA_DEBUG_SEND_LOG_REQUEST = "extra_debug_send_log_request";
    /**
     * Message code that the auto-log repeat timer posts to mHandler; setAutoLogRepeatTimer and
     * onDestroy write it as the literal 1, so the two have to stay equal.
     */
    private static final int HANDLER_MESSAGE_AUTO_LOG_REPEAT_TIMER_FIRED = 1;

    /**
     * End-kind codes handed to CMLog.setLogEndKind. The call-end broadcasts carry 5 (link lost) or
     * 9 (call idle) in their TrafficReport extra and onMakeLogTimeout passes 10 directly, so these
     * values and those literals must match.
     */
    public static final int LOG_END_BACKLIGHT_OFF = 1;
    public static final int LOG_END_WIFI_DISCONNECT = 2;
    public static final int LOG_END_FOREGROUND_CHANGE = 3;
    public static final int LOG_END_HAND_DOWN = 4;
    public static final int LOG_END_LINK_LOST = 5;
    public static final int LOG_END_SYSTEM_CHANGE = 6;
    public static final int LOG_END_DATA_COMM_FINISH = 7;
    public static final int LOG_END_CALL_STATE_IDLE = 9;
    public static final int LOG_END_MAKE_LOG_TIMEOUT = 10;

    /**
     * Same values that onCallStateChanged computes in its local result: 1 when a call starts from
     * idle, 2 when it returns to idle.
     */
    public static final int PHONE_CALL_START_DETECTED = 1;
    public static final int PHONE_CALL_END_DETECTED = 2;

    /**
     * onWifiConnect waits this long, written there as 3000L, before judging a connection, so a
     * burst of connect notices collapses into one check.
     */
    private static final int WIFI_CONNECT_WAIT_TIME = 3000;

    /**
     * Static, so the value outlives a destroyed instance in the same process; a new instance sees
     * the old state until changeState runs again, and onCreate can return before doing so.
     */
    private static int mState = STS_NONE;

    // マネージャインスタンス
    CMLog m_log;

    /**
     * Last value from onDisplayInfoChanged, which is only registered on API 30 and above;
     * getOverrideNetworkType returns -1 while it is null.
     */
    private TelephonyDisplayInfo mTelephonyDisplayInfo;

    /**
     * Created on first use by setAutoLogRepeatTimer and cancelled and dropped by getCMLogData and
     * onDestroy, so each auto log gets a fresh timer.
     */
    private RepeatTimer mAutoLogRepeatTimer;

    /**
     * Labels for each log trigger; the two voice labels equal the literals phoneStateStartLog uses
     * as its call type.
     */
    static public final String networkTypeInServceLog = "圏内復帰";
    static public final String networkTypeVoiceSend = "音声発信";
    static public final String networkTypeVoiceRecv = "音声着信";
    static public final String networkTypeSimpleOutOfServceLog = "簡易圏外検出";
    static public final String networkTypeOutOfServceLog = "圏外検出";
    static public final String networkTypeTPLog = "TP測定";
    static public final String networkTypeSharedLog = "他アプリ測位";
    // 自動通信
    static public final String networkTypeAutoLog = "自動通信";

    /**
     * Held by createAllComList while writing a type 11 log; public and static so any other writer
     * of that data can take the same lock.
     */
    public static final Object mSharedLogSaveLockObject = new Object();

    /**
     * Type of the log now being collected, shared by all instances. 1000 is the idle value that
     * every refusal path and clearInnerStatus write back, and onCallStateChanged and
     * prepareSendLogRequest test for it before acting.
     */
    static private int m_activeLogType = 1000;

    /**
     * Schedules the send-log alarm; init and onStartCommand give up when its setAlarm returns
     * false.
     */
    private final AlarmSendLog mSendAlarm = new AlarmSendLog();

    // Phone状態 / データ通信
    int mPhoneActivity;
    /**
     * Millisecond timestamps and byte counts written by the DownloadFileAutoLog listener callbacks
     * and read by the setAutoLogHttpResult methods; a zero start time or size makes the matching
     * metric fall back to 0 or -1.
     */
    long mStartTcpTlsSessionEstablishmentTime;
    long mEndTcpTlsSessionEstablishmentTime;
    long mRttErrorCode;
    long mStartHttpBodyDownloadTime;
    long mStartHttpBodyDownloadRxDataSize;
    long mDownloadSize;
    long mEndHttpHeaderDownloadTime;

    // 通信ログ: ロミング状態
    private boolean mRoaming = false;
    /**
     * Roaming value for the end of a call log: startLog copies it from PackageInfo,
     * onRoamingChange updates it (2 when the extra is missing), and it is passed to getCommSystem
     * when the call ends.
     */
    int mEndNetworkRoaming = 2;
    /**
     * Set by onSendLogStart when a send cannot be prepared; sendlogAbortedClearCount1Day clears it
     * together with the daily log and GPS counts.
     */
    boolean mIsSendlogAborted = false;
    /**
     * Created in onCatalogLoaded and nulled in onDestroy; the Wi-Fi paths treat null as a service
     * that has already ended.
     */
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
    /**
     * Auto-log collector and its output. clearInnerStatus and onDestroy clear and null
     * mCmlogAutoLog, while the save methods null mCmlogData after copying the result fields they
     * still need.
     */
    CMLog mCmlogAutoLog;
    CMLogData mCmlogData;
    /** 電話状態リスナ */
    private PhoneStateListener m_phoneStateListener;
    /**
     * One-shot listener for API 31 and above: on the first signal strength report it runs the NR
     * boost check unless charge boost is on, then unregisters itself, so startListenSignalStrength
     * has to be called again for another reading.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private class SignalStrengthsListener extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
        /**
         * Runs on the executor given at registration, not on the main thread.
         */
        public void onSignalStrengthsChanged(@NonNull SignalStrength signalStrength) {
            Log.d(TAG, "onSignalStrengthsChanged(): " + signalStrength);
            if (!VolatilePreferences.getIsChargeBoosted()) {
                checkNrBoost(signalStrength);
            }

            ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).unregisterTelephonyCallback(mSignalStrengthsListener);
        }
    }
    /**
     * The same one-shot behaviour for API 29 and 30 through PhoneStateListener: one report is
     * checked, then listening stops with LISTEN_NONE.
     */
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
    /**
     * Created on first use in startListenSignalStrength and reused for later registrations.
     */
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

    /**
     * Make-log timeout for a call log, armed in startLog. Null tells onCallStateChanged that no
     * call log is in progress, and onDestroy takes non-null as a sign that m_log must be stopped.
     */
    private Timer m_logTimer;
    /**
     * Once-a-second poll started when a call ends without service; m_StopLogCount counts
     * no-service checks since the call ended, and m_StopLogHandler runs each check on the main
     * thread.
     */
    private Timer m_StopLogTimer = null;
    private Handler m_StopLogHandler = null;
    private int m_StopLogCount = 0;

    /**
     * Shared sender from MgrSendLog.getInstance. Its getSendLogStart flag blocks starting and
     * saving logs, and the saving flags set around createAllComList tell prepareSendLogRequest to
     * postpone the state change.
     */
    private MgrSendLog m_MgrSendLog;
    /**
     * Non-null while a Wi-Fi log is being built; createASyncWiFiLog refuses a second Wi-Fi log
     * while it is set.
     */
    private HandlerThread m_WiFiThread;
    /**
     * Pending delayed Wi-Fi connect check; onWifiConnect removes the previous one before posting a
     * new one, and onDestroy removes it.
     */
    private Runnable mWiFiConnectWaitRunnable;
    /**
     * Default-network callback registered once in init and unregistered in onDestroy.
     */
    private ConnectivityNetworkCallback mConnectivityNetworkCallback;

    /**
     * Download in progress; onMgrServiceUnavailable cancels it and the completion and error
     * callbacks drop it.
     */
    private CatalogDownload mCatalogDownload;
    /**
     * Starts as an unloaded default; loadCatalogFile replaces it only after a successful parse, so
     * anything running before that sees default parameters.
     */
    private CatalogParameter mCatalogParam = new CatalogParameter();
    /**
     * True after a catalog update or a start with a null intent; onDestroy then schedules a
     * self-restart alarm 100 ms later unless an earlier follow-up branch applies.
     */
    private boolean mCatalogUpdated;
    /**
     * True while the restrict-span alarm is pending; startLog then accepts only voice-call logs
     * and only if the catalog allows forced voice logs. onUnrestrictStartLog clears it.
     */
    private boolean mRestrictStartLog;

    /**
     * False when the catalog failed to parse during an AUTO_SEND_TIME start;
     * onCatalogDownloadCompleted then stops instead of running. onStartCommand sets it back to
     * true on every call.
     */
    private boolean mAutoSendTimeLoadCatalogResult = true;

    /**
     * FIFO of copied shared-location samples: onActionSharedLocation appends, onReceivedSharedLog
     * takes the oldest, onDestroy empties it.
     */
    private ArrayList<AreaQualityInfo> mSharedAqiTemp = new ArrayList<>();

    /**
     * Bits per byte and bytes per kilobyte; the throughput formulas in setAutoLogHttpResult and
     * setAutoLogHttpResultDownloadTimeout use the same 8 and 1024 as literals.
     */
    private static final int TP_KBIT_MULTIPLIER = 8;
    private static final int TP_KBYTE_DIVISION = 1024;
    /**
     * Reason code from the last isWiFiQualityStart check, 0 when it passed; onWifiConnect and
     * createASyncWiFiLog report it in the Wi-Fi debug broadcasts.
     */
    private int mDebugQualityResult;

    /**
     * Each logger is created once in init and released in onDestroy.
     */
    private SharedLog mSharedLog;
    private TPLog mTPLog;
    private OutOfServiceLog mOutOfServiceLog;
    private CommonLog mCommonLog;
    /**
     * Two start blockers. Most start checks refuse only when both are set; isWiFiQualityStart
     * refuses on the catalog-version flag alone. onCatalogLoaded sets the catalog flag when kept
     * logs no longer match the saved catalog time, and a catalog update sets both.
     */
    private boolean mDisabledStartLogCatalogVersion;
    private boolean mDisabledStartLogGPSLocation;

    /**
     * Stores the state with no transition check, so any state may follow any other.
     */
    private static void changeState(int state) {
        Log.d(TAG, "changeState(): " + getStateString(mState) + " -> " + getStateString(state));
        mState = state;
    }

    /**
     * It clears the GPS count for the current active type, so savers call it before
     * clearInnerStatus; calling it afterwards would clear the count for type 1000 instead.
     */
    public static void changeStateToSendLog(Context context) {
        changeState(STS_SEND_LOG);
        GpsCounter.clearGpsCount(context, getActualLogType());
    }

    /**
     * Runs createWifiLog on a new HandlerThread so file writing stays off the caller's thread. It
     * refuses when a send is running or another Wi-Fi log thread exists, reporting a reason code
     * in the debug start broadcast; otherwise it stops radio observation and hands the intent to
     * the thread as the message object.
     */
    private void createASyncWiFiLog(Intent intent) {
        Log.d(TAG, "createASyncWiFiLog()");
        Log.d(TAG, "@@@ WiFiログ作成");
        final Intent intentLogic = intent;

        // WiFiログ実行回数取得＋１
        SharedPreferencesUtils.setDebugLogTryCount(this,
                SharedPreferencesUtils.getDebugLogTryCount(this) + 1);

        // A running send wins and the type is released; in the following branch, where another
        // Wi-Fi log is still building, m_activeLogType is left unchanged.
        if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
            // 他ログ送信中
            DebugIntent.sendAuWifiLogStartBroadcast(this,
                    DebugIntent.convertLogType(m_activeLogType),
                    11, mDebugQualityResult);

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

        // One thread per log, quit when that log finishes, so a non-null m_WiFiThread marks a log
        // in progress.
        m_WiFiThread = new HandlerThread("WiFi exit connect");
        m_WiFiThread.start();

        Looper wifiLooper = m_WiFiThread.getLooper();
        if (wifiLooper != null) {
            stopObservation();

            Handler handlerAsync = new Handler(wifiLooper) {
                @Override
                public void handleMessage(Message msg) {
                    Log.d(TAG, "createASyncWiFiLog(): handleMessage()");
                    Intent intent = (Intent)msg.obj;

                    // ログタイプ save
                    int logType = m_activeLogType;

                    // The type was read before this call because createWifiLog ends in
                    // clearInnerStatus, which resets m_activeLogType to 1000; the saved value
                    // drives the stop broadcast and the debug restart.
                    StopLogResult result = createWifiLog(intent);

                    DebugIntent.sendAuWifiLogStopBroadcast(MgrService.this,
                            DebugIntent.convertLogType(logType), DebugIntent.convertStopLogResult(result));

                    // Quitting from inside its own handler ends the thread after this message, and
                    // clearing the field lets the next Wi-Fi event start a new one.
                    if (m_WiFiThread != null) {
                        m_WiFiThread.quit();
                        m_WiFiThread = null;
                    }

                    // With debug continuous logging on, issues another connect or disconnect
                    // notice so a further Wi-Fi log follows.
                    restartDebugContinuousWifiLog(logType);
                }
            };

            // The triggering intent travels as msg.obj and is read back in handleMessage.
            Message msg = handlerAsync.obtainMessage();
            msg.obj = intentLogic;
            handlerAsync.sendMessage(msg);

            // Code 0 is sent when the log has been handed to the thread; the outcome arrives later
            // in the stop broadcast.
            DebugIntent.sendAuWifiLogStartBroadcast(this,
                    DebugIntent.convertLogType(m_activeLogType),
                    0, mDebugQualityResult);
        } else {
            // エラー
            DebugIntent.sendAuWifiLogStartBroadcast(this,
                    DebugIntent.convertLogType(m_activeLogType),
                    99, mDebugQualityResult);

            // Without a looper the type is released and the thread discarded, reported with code
            // 99.
            m_activeLogType = 1000;
            m_WiFiThread.quit();
            m_WiFiThread = null;

            Log.d(TAG, "createASyncWiFiLog(): looper is null");
        }
    }

    /**
     * Main-thread handler that turns repeat-timer ticks into autoLogRepeatTimerFired calls; the
     * auto-log timeout, end-judge and Wi-Fi wait runnables are also posted to it, and onDestroy
     * removes them all.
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

    /**
     * Each tick adds one to the collector's repeat count and calls makeLogDetail, but only when
     * the collector holds no data; a non-empty buffer is treated as a failed log and reported with
     * the log-destruction broadcast instead.
     */
    private void autoLogRepeatTimerFired() {
        Log.d(TAG, "autoLogRepeatTimerFired()");
        try {
            if (mCmlogAutoLog != null) {
                mCmlogAutoLog.incrementRepeatTimerCount();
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
        // When run during an HTTP-based log whose download is still marked active, it cancels the
        // download and reports a preliminary result using the current time and the device's total
        // received bytes; if the flag was already cleared, the completion path has reported and
        // nothing happens.
        @Override
        public void run() {
            Log.d(TAG, "mAutoLogEndJudgeRunnable.run()");
            long endHttpHeaderDownloadTime = System.currentTimeMillis();
            long currentRxBytesFromRegister = TrafficStats.getTotalRxBytes();

            // HTTP/HTTPS ダウンロードのログ種別
            if (m_logging && (m_activeLogType == 9
                    || m_activeLogType == 17
                    || m_activeLogType == 18
                    || m_activeLogType == 11
                    || m_activeLogType == 19)) {
                // The compareAndSet claims the download; at most one of this runnable, the timeout
                // runnable and onEndTask succeeds per download.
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
                setAutoLogHttpResultDownloadTimeout(result, endHttpHeaderDownloadTime, currentRxBytesFromRegister);

                // getAutoLogData is synchronized and returns when m_logging is already false, so a
                // late second caller cannot finish the log twice.
                getAutoLogData(result);
            }
        }
    };

    /** 自動ログ計測 タイムアウト用 */
    final Runnable mAutoLogTimeoutRunnable = new Runnable() {
        // Acts only before the HTTP header arrives, since onEndHttpHeaderDownload and onEndTask
        // remove it; it records a connect timeout with status 1.
        @Override
        public void run() {
            Log.d(TAG, "mAutoLogTimeoutRunnable.run()");
            long endHttpHeaderDownloadTime = System.currentTimeMillis();

            // HTTP/HTTPS ダウンロードのログ種別
            if (m_logging && (m_activeLogType == 9
                    || m_activeLogType == 17
                    || m_activeLogType == 18
                    || m_activeLogType == 11
                    || m_activeLogType == 19)) {
                if (mIsHttpDownloading.compareAndSet(true, false)) {
                    Log.d(TAG, "mAutoLogTimeoutRunnable.run(): HTTP/HTTPS download timed out.");
                    if (mDownloadFileAutoLog != null) {
                        mDownloadFileAutoLog.cancel();
                    }
                } else {
                    // 全ファイルダウンロード
                    return;
                }

                // The end-judge runnable is removed so it cannot report this download a second
                // time.
                mHandler.removeCallbacks(mAutoLogEndJudgeRunnable);

                CMLogResult result = new CMLogResult();

                setAutoLogHttpResultConnectTimeout(result, endHttpHeaderDownloadTime);

                getAutoLogData(result);
            }
        }
    };

    /**
     * Builds a 5G sample from the NR signal strength, if one exists, and passes it with the
     * current communication system and data activity to CommonLog.checkNrBoost; nothing happens
     * when canBecomeNrBoost is false.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private void checkNrBoost(@NonNull SignalStrength signalStrength) {
        if (CommonLog.canBecomeNrBoost(this, mCatalogParam)) {
            // Element 1 of the getCommSystem array is the communication-system code used
            // throughout this class, with -1 treated as no service.
            int mCommSystem = SystemServices.getCommSystem(MgrService.this, "", 0, false)[1];
            CellSignalStrengthNr cellSignalStrengthNr = NrUtils.getCellSignalStrengthNr(signalStrength);

            AreaQualityInfo info = null;
            // Without an NR strength, info stays null and checkNrBoost still runs with null.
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
     * Returns false after broadcasting cfg_error when the catalog turns off the checker log and
     * sets all three Wi-Fi and quality keep counts to 0; callers then return without further
     * start-up.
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

    /**
     * Reasons a log start was accepted or refused; DebugIntent.convertStartLogResult turns them
     * into numbers for the debug broadcasts.
     */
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

    /**
     * Carries the triggering intent and capture time to the Wi-Fi log writer; curTimeStr holds the
     * time to a tenth of a second.
     */
    public static class WiFiLogInfo {
        public Intent intent;                  // ブロードキャスト
        public long curTime;                   // 時刻
        public String curTimeStr;
    }

    /**
     * Listener registered in init. Call state changes start and end call logs, data activity is
     * cached for the NR boost check, and display info is stored for getOverrideNetworkType.
     */
    private PhoneStateListener createPhoneStateListener() {
        return new PhoneStateListener() {

            // Every exit except the two availability checks stores the new state in
            // m_lastPhoneConnectionState, so the start/end comparison below is made against the
            // last state seen while the service was usable.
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
                // Ringing and off-hook are stamped as recent events for the out-of-service log;
                // idle passes a null event string.
                OutOfServiceLog.setRecentOccurrenceEvent(eventStr, System.currentTimeMillis());
                CheckJpUserUtils.setPhoneState(state);

                // 通話の開始(1)・終了(2)を判定
                int result = 0;
                // A start is idle to ringing or off-hook and an end is ringing or off-hook to
                // idle; ringing to off-hook gives 0. The initial -1 makes the first event after
                // creation count as neither.
                if (m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_IDLE
                        && (state == TelephonyManager.CALL_STATE_RINGING
                        || state == TelephonyManager.CALL_STATE_OFFHOOK)) {
                    result = 1;
                } else if ((m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_RINGING
                        || m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_OFFHOOK)
                        && state == TelephonyManager.CALL_STATE_IDLE) {
                    result = 2;
                }

                // While an HTTP-based auto or boost log runs, no call log starts; an ongoing call
                // only updates mPhoneActivity (1 incoming, 0 outgoing) and the debug broadcast
                // reports code 2.
                if (getActiveLogType() == 9
                        || getActiveLogType() == 17
                        || getActiveLogType() == 18){
                    // A value of 0 is not overwritten, so once an outgoing call is recorded a
                    // later ringing event leaves it at 0.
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

                if(!mCatalogParam.paramEnableLogChecker) {
                    m_lastPhoneConnectionState = state;

                    if (result == 1) {
                        DebugIntent.sendPhoneCallLogStartBroadcast(MgrService.this, 9);
                    }

                    Log.d(TAG, "onCallStateChanged(): Checker log is off.");
                    return;
                }

                // Unknown state values and repeats of the previous state are dropped, so duplicate
                // callbacks cannot start or end a log twice.
                if ((state != TelephonyManager.CALL_STATE_RINGING
                        && state != TelephonyManager.CALL_STATE_OFFHOOK
                        && state != TelephonyManager.CALL_STATE_IDLE)
                        || state == m_lastPhoneConnectionState) {
                    // 前回処理時から状態に変化が無ければ処理しない
                    m_lastPhoneConnectionState = state;

                    Log.d(TAG, "onCallStateChanged(): Other state or state not changed.");
                    return;
                }

                // Acts only when no log is active (1000) or a call log (0 or 1) is running; other
                // active types fall through and only record the state.
                if (getActiveLogType() == 1000
                        || getActiveLogType() == 0
                        || getActiveLogType() == 1){

                    // A call start counts one debug attempt; phoneStateStartLog then decides
                    // whether the log really starts.
                    if(result == 1) {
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
                        // No make-log timeout means no call log was started for this call, so
                        // there is nothing to end.
                        if(getLogTimer(MgrService.this) == null){
                            // ログ採取が開始中でないので処理をスキップする
                            m_lastPhoneConnectionState = state;
                            return;
                        }

                        stopObservation();

                        // The make-log timeout is cancelled first so it cannot also end this log
                        // while the end is being decided.
                        stopTimoutTimer();

                        // 音声通話終了時のチェック
                        boolean connected = SystemServices.getCommSystem(
                                context, "", mEndNetworkRoaming, true)[1] != -1;

                        // Without service at the end, a 1-second poll decides. Each no-service
                        // check adds one; once the count reaches paramLinkLossJudgeTime a call-end
                        // with TrafficReport 5 is sent, repeating each second until
                        // stopCallLogTimer cancels the poll, which onActionCallEnd does first. The
                        // first check that finds service sends TrafficReport 9. Example: with
                        // paramLinkLossJudgeTime 3 and no service, the first end is sent on the
                        // third second.
                        if(!connected) {
                            // 圏外
                            // 1秒ごとに通信状態を確認し、圏外が続けば通話終了を通知する
                            Log.d(TAG, "onCallStateChanged(): 圏外検知用のタイマー設定");
                            // Any earlier poll is cancelled before a new one replaces it.
                            invokeStopCallLogTimer(MgrService.this);
                            m_StopLogCount = 0;
                            // The TimerTask runs on the Timer's own thread; each check is posted
                            // to this main-looper handler, so the counter and broadcasts are
                            // handled on the main thread.
                            m_StopLogHandler = new Handler(Looper.getMainLooper());
                            m_StopLogTimer = new Timer();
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
                                                m_StopLogCount = getStopLogCount(MgrService.this) + 1;
                                                Log.d(TAG, "m_StopLogTimer.run(): 圏外検知カウンタ  m_StopLogCount : " + getStopLogCount(MgrService.this));

                                                if(getStopLogCount(MgrService.this) >= mCatalogParam.paramLinkLossJudgeTime) {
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

                            // Detail-making resources are released now; the log itself ends later
                            // through the call-end broadcast.
                            m_log.releaseMakeLogResource();

                        } else {
                            // 通信状態を確認したので終了を通知
                            Log.d(TAG, "onCallStateChanged(): 音声通話  正常終了");
                            // Service is present at the end, so the call ends at once with
                            // TrafficReport 9.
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

                if (!SystemServices.isRunning(getApplicationContext())) {
                    Log.d(TAG, "onDataActivity(): Service is not started.");
                    return;
                }
                if (!CommonUtils.isMgrServiceAvailable(getApplicationContext())) {
                    Log.d(TAG, "onDataActivity(): MgrService is unavailable.");
                    return;
                }
                // Cached for checkNrBoost; updates are ignored while the service is not running or
                // unavailable.
                mDataActivity = dataActivity;

            }

            // Only delivered on API 30 and above, where init adds LISTEN_DISPLAY_INFO_CHANGED.
            @Override
            public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
                Log.d(TAG, "onDisplayInfoChanged(): " + telephonyDisplayInfo);

                setTelephonyDisplayInfo(MgrService.this,telephonyDisplayInfo);
            }
        };
    }

    /**
     * Builds and saves one Wi-Fi connect or disconnect log on the Wi-Fi worker thread. The first
     * three refusals return before m_running is set; after that every path ends in
     * clearInnerStatus. The access-point scan fills a fresh result, and the write goes through
     * createAllComList with the Wi-Fi save flag set so a send starting meanwhile waits for it.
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

		// The string is the second-resolution stamp plus one digit of tenths: 345 ms gives 3,
		// while 57 ms gives 0 because taking the first character of "57" would wrongly give 5.
		if(millisecond < 100){
			wifiLogInfo.curTimeStr = sdf.format(date) + "0";
		}else{
			wifiLogInfo.curTimeStr = sdf.format(date) + Integer.toString(millisecond).charAt(0);
		}

        // A send that is already running wins: the partial state is dropped and no file is
        // written.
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

        // The Wi-Fi save flag brackets the write so prepareSendLogRequest sees a save in progress
        // and leaves the state change to this method.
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
        // If a send started during the write, the state change it postponed is made here.
        if ((null != m_MgrSendLog) && m_MgrSendLog.getSendLogStart()){
            changeStateToSendLog(getApplicationContext());
        }
        // The send logic is told a detail log exists whether or not the write succeeded.
        if (null != m_MgrSendLog) {
            m_MgrSendLog.mLogListener.onCreatedDetailLog();
        }

        // Releases m_running and resets the active type for the next log.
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
     * Package-level static accessors like this take the instance explicitly and expose private
     * fields and methods to other code in the package.
     */
    static SignalStrengthsListener getSignalStrengthsListener(MgrService service) {
        return service.mSignalStrengthsListener;
    }

    /**
     * Private setter with logging; this flag blocks starts together with the GPS flag.
     */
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
     * Stops the auto-log collector and pulls its detail into mCmlogData. mDataEnable guards
     * against a second run: it becomes true only after both stopLog and getLogDetail return 0 or
     * less, so a positive status leaves the data unusable for saveForTPLog.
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

        // The repeat timer and any queued HANDLER_MESSAGE_AUTO_LOG_REPEAT_TIMER_FIRED are cleared first, so no repeat event fires
        // while the log is being stopped.
        if ( mAutoLogRepeatTimer != null){
            mAutoLogRepeatTimer.cancel();
            mAutoLogRepeatTimer = null;
        }
        mHandler.removeMessages(HANDLER_MESSAGE_AUTO_LOG_REPEAT_TIMER_FIRED);

        try{
            // getAutoLogData passes true, so makeLogDetailOneLine runs once more before stopLog.
            if (isNeedMakeLogDetail == true){
                mCmlogAutoLog.makeLogDetailOneLine();
            }

            int VoLTELoggingStatus = mCmlogAutoLog.stopLog(mCmlogData);

            if(VoLTELoggingStatus > 0){
                Log.d(TAG, "end2 - getCMLogData()");
                return;
            }

            int logDetailEndStatus = mCmlogAutoLog.getLogDetail(mCmlogData);

            if(logDetailEndStatus > 0){
                Log.d(TAG, "end3 - getCMLogData()");
                return;
            }
            mCmlogData.mDataEnable = true;

        }catch (NullPointerException e) {
            Log.d(TAG, "getCMLogData(): Err = " + e);
        }
    }

    /**
     * Maps a state number to its constant name for log output; any other value gives UNKNOWN.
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


    static Timer getStopLogTimer(MgrService mgrService) {
        return mgrService.m_StopLogTimer;
    }

    static HandlerThread getWiFiThread(MgrService mgrService) {
        return mgrService.m_WiFiThread;
    }

    /**
     * Registers the listeners and creates the loggers after the catalog loads. The send alarm is
     * set first and a failure returns before anything is registered. Each registration and logger
     * has a null guard, so a later call after another catalog load reuses them instead of
     * registering twice.
     */
    private boolean init() {
        Log.d("MgrService", "start - init()");

        if (!mSendAlarm.setAlarm(this, mCatalogParam, false)) {
            Log.d("MgrService", "end1 - init()");
            return false;
        }

        int s_version = Build.VERSION.SDK_INT;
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
            if (s_version >= Build.VERSION_CODES.R) {
                flag = PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
            }
            SystemServices.registerPhoneStateListener(this.getApplicationContext(), m_phoneStateListener, flag);
            m_logging = false;
        }

        // Drops the reference to any earlier call-log timer; getLogTimer then reports no call log
        // in progress.
        m_logTimer = null;

        // mOutOfServiceLog is created before mCommonLog because CommonLog receives it in its
        // constructor.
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

    /**
     * Deletes everything in the local data directory and resets the stored log counts.
     */
    public static void initializeData(Context context) {
        FileUtils.removeAll(FileUtils.getLocalDir(context));
        LogFileUtil.clearLogCount(context);
    }

    /**
     * Wipes local data, then requests the stop through the detected-null broadcast, which matches
     * the onActionDetectedNull listener method.
     */
    public static void initializeDataAndStopService(Context context) {
        Log.d("MgrService", "start - initializeDataAndStopService()");

        initializeData(context);

        Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_detected_null");
        intent.setPackage(context.getPackageName());
        SendBroadcastWrapper.sendBroadcast(context, intent);

        Log.d("MgrService", "end - initializeDataAndStopService()");
    }

    /**
     * Decides whether an auto (9), NR boost (17) or charge boost (18) log may start. After the
     * common checks it applies, in this order, the GPS daily limit when only GPS can locate, the
     * catalog switch for the type, the stored count limit and, for type 9 only, random rate
     * restriction; the first failing rule gives the result.
     */
    private StartLogResult isAutoLogStart(int detectedType) {
        Log.d("MgrService", "isAutoLogStart()");

        long now = System.currentTimeMillis();

        StartLogResult ret = isAutoLogStartCommon(now);
        if (ret != StartLogResult.OK) {
            return ret;
        }

        Context context = getApplicationContext();

        // mGPSEnable is stored for later use; the GPS daily limit applies only when the network
        // provider is off and GPS is on, and both off refuses at once.
        mGPSEnable = SystemServices.isProviderEnabled(context, LocationManager.GPS_PROVIDER);
        boolean mNetworkEnable = SystemServices.isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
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
            // Random throttling: if nextRandomInt(100) yields 0 to 99, the right side is 1 to 100,
            // so paramAutoLogRestrict 30 refuses about 30 starts in 100, 0 refuses none and 100
            // refuses all.
            if (mCatalogParam.paramAutoLogRestrict >= CommonUtils.nextRandomInt(100) + 1) {
                Log.d("MgrService", "isAutoLogStart(): RateRestrict");
                return StartLogResult.NG_RATE_RESTRICT;
            }
        }

        Log.d("MgrService", "isAutoLogStart(): OK");
        return StartLogResult.OK;
    }

    /**
     * Checks shared by all auto-log types. The order matters because some have side effects: the
     * roaming check stores the last time the device was judged at home, the not-JP-user check
     * resets the active type, and the data-saver check stops the service before returning.
     */
    private StartLogResult isAutoLogStartCommon(long curTime) {
        Log.d("MgrService", "isAutoLogStartCommon()");

        Context context = getApplicationContext();

        if (!CommonUtils.isCheckerLogAvailable(context)) {
            Log.d("MgrService", "isAutoLogStartCommon(): Checker log is unavailable.");
            return StartLogResult.NG_NOT_CHEISER;
        }

        // 0: not roaming, 1: roaming, 2: unknown
        int roaming = SystemServices.isNetworkRoaming(context);
        // Roaming 0 refreshes the home timestamp; 2 is accepted only within one hour after it.
        // Example: judged at 10:00, a start at 11:00 exactly passes, 11:00:01 is refused, and a
        // stored time later than now is refused too.
        if (roaming == 0) {
            SharedPreferencesUtils.setJudgedJpLastDate(context, curTime);
        } else if (roaming == 2) {
            long judgedDate = SharedPreferencesUtils.getJudgedJpLastDate(context);
            if (judgedDate >= curTime || judgedDate + 3600000L < curTime) {
                Log.d("MgrService", "isAutoLogStartCommon(): One hour has passed since the last judge of jp or a time before the last judge of jp");
                return StartLogResult.NG_ROAMING;
            }
        } else if (roaming == 1) {
            Log.d("MgrService", "isAutoLogStartCommon(): Roaming");
            return StartLogResult.NG_ROAMING;
        }

        if (CheckJpUserUtils.getJpUserState(context) == 2) {
            m_activeLogType = 1000;
            Log.d("MgrService", "isAutoLogStartCommon(): Not jp user");
            return StartLogResult.NG_NOT_JP_USER;
        }

        if (!isRunningState()) {
            Log.d("MgrService", "isAutoLogStartCommon(): MgrService not running");
            return StartLogResult.NG_MGR_SERVICE_NOT_RUNNING;
        }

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

        if (m_running) {
            Log.d("MgrService", "isAutoLogStartCommon(): Collecting log");
            return StartLogResult.NG_ALREADY_COLLECTING;
        }

        Log.d("MgrService", "isAutoLogStartCommon(): OK");
        return StartLogResult.OK;
    }

    /**
     * With load balancing the reserved-slot rule of isCatalogDownloadTime decides; otherwise a
     * download starts for request type 0 or when none happened today.
     */
    private boolean isCatalogDownloadStart(int detectedType) {
        boolean ret;
        if (mCatalogParam.paramEnableLoadBalancing) {
            ret = isCatalogDownloadTime();
        } else {
            if (detectedType == 0 || !CatalogUtils.checkTodayDownloadDate(getApplicationContext())) {
                ret = true;
            } else {
                ret = false;
            }
        }

        Log.d("MgrService", "isCatalogDownloadStart() ret = " + ret);
        return ret;
    }

    /**
     * Splits the day into paramLogSendNumParDay slots and allows a download once the end of the
     * current slot is past the reserved time. Example with 4 sends and a day of 86,400 seconds: a
     * slot is 21,600,000 ms; at 10:00 the slot index is 1, so the bound is 12:00, and a
     * reservation for 11:00 today returns true while 13:00 returns false. A reservation from an
     * earlier day returns true, one for a later day false.
     */
    private boolean isCatalogDownloadTime() {
        long reserved_time = SharedPreferencesUtils.getCatalogDownloadReservedTime(getApplicationContext());
        long one_day_start_time = TimeUtils.getDayStartTime(reserved_time);
        long current_time = System.currentTimeMillis();
        long today_start_time = TimeUtils.getDayStartTime(current_time);
        boolean ret = true;

        if (one_day_start_time < today_start_time) {
            ret = true;
        } else if (one_day_start_time == today_start_time) {
            long time_unit = (TimeUtils.getSecondsOfADay() * 1000L) / mCatalogParam.paramLogSendNumParDay;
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

    /**
     * Types 5 and 6 are the connect and disconnect logs set in onWifiConnect and
     * onWifiDissconnect; createAllComList writes them in the Wi-Fi file format.
     */
    private boolean isLogTypeWiFi(int detectedType) {
        Log.d("MgrService", "isLogTypeWiFi(): type = " + detectedType);

        if (detectedType != 5 && detectedType != 6) {
            Log.d("MgrService", "isLogTypeWiFi(): false");
            return false;
        }

        Log.d("MgrService", "isLogTypeWiFi(): true");
        return true;
    }

    /**
     * Decides whether a Wi-Fi connect starts a quality measurement. Each failed rule stores its
     * own code in mDebugQualityResult before returning false, so the debug broadcast shows which
     * rule refused; the BSSID and SSID rules are waived while debug continuous logging is on.
     */
    private boolean isWiFiQualityStart(Context context, Intent intent) {
        Log.d("MgrService", "isWiFiQualityStart()");

        WiFiLogInfo wiFiLogInfo = new WiFiLogInfo();
        wiFiLogInfo.intent = intent;
        mDebugQualityResult = 0;

        int[] commSystem = SystemServices.getCommSystem(context, "", -1, true);
        // Requires communication-system code 2 in element 1 of getCommSystem.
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

        // A notice whose BSSID is missing or differs from the access point actually joined is
        // refused.
        if (intentBssid == null || !intentBssid.equals(bssid)) {
            if (!SharedPreferencesUtils.getEnableDebugContinuousLog(context)) {
                mDebugQualityResult = 3;
                Log.d("MgrService", "isWiFiQualityStart(): mismatch BSSID!");
                return false;
            }
        }

        String ssid = wifiInfo.getSSID();
        Log.d("MgrService", "isWiFiQualityStart(): ssid = " + ssid);
        // Accepts SSIDs that start with one of the listed prefixes or equal one of the listed
        // names, each with or without the leading double quote that WifiInfo.getSSID adds around
        // UTF-8 names.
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

        // Code 7 is tested before code 6 because getStandby cannot be called on a null measurement
        // object.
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

	/**
	 * カタログファイルを読み込む。
	 */
	private void loadCatalogFile (boolean isSendAction) {
		Log.d ("MgrService", "loadCatalogFile(): isSendAction = " + isSendAction);

		// Only a successful parse replaces mCatalogParam; any failure, including a parse that
		// returns an unloaded parameter set without throwing, keeps the previous parameters and
		// reaches the error reporting at the end.
		if (!CatalogUtils.existCatalog (this)) {
			// カタログファイルがなければ読み込まない。
			Log.d ("MgrService", "loadCatalogFile(): do not have CatalogFile");
			return;
		}

		try {
			// カタログファイルを読み込む。
			CatalogParameter parameter = CatalogUtils.loadCatalogFile (getApplicationContext ());
			if (parameter.catalogLoaded) {
				// カタログファイルの読み込みが成功した。
				mCatalogParam = parameter;

				// トラフィック取得サービスを起動する。
				startTrafficService ();

				// The catalog save time is stored only when no kept-log count exists;
				// onCatalogLoaded compares it later, and a mismatch while logs are kept blocks log
				// starts.
				if (!LogFileUtil.existsKeepLogCount (this)) {
					// 取得日数ファイルがなければカタログ保持日数をセーブする。
					CatalogUtils.setCatalogSaveTime (this);
				}

				// コンフィグロード完了を通知イベントを送る。
				Intent intent = new Intent ("com.lanretix.android.checker_android.MgrService.action_fms_event");
				intent.putExtra ("event", "cfg_loaded");
				intent.setPackage (this.getPackageName ());
				SendBroadcastWrapper.sendBroadcast(this, intent);
				return;
			}
		} catch (ExceptionInInitializerError | NoClassDefFoundError e1) {
			Log.e ("MgrService", "loadCatalogFile()", e1);
			// A class-initialisation failure wipes all data, sends the stop broadcast, clears the
			// catalog error preference and cancels the reboot alarm, then returns without the
			// cfg_error notice below.
			MgrService.initializeDataAndStopService (this);
			SharedPreferencesUtils.clearPreferenceCatalogError (this);
			AlarmRebootChecker.cancelRebootAlarm(this);
			return;
		} catch (KSLException e2) {
			int errorCode = e2.getErrorCode ();
			Log.e ("MgrService", "loadCatalogFile(): KSLException " + errorCode, e2);
			// KSL error code 5 also wipes local data and clears the catalog error state, then
			// falls through to the error notice like the other exceptions.
			if (5 == errorCode) {
				FileUtils.removeAll (FileUtils.getLocalDir (this));
				SharedPreferencesUtils.clearPreferenceCatalogError (this);
				AlarmRebootChecker.cancelRebootAlarm(this);
			}
		} catch (Exception e3) {
			Log.e ("MgrService", "loadCatalogFile()", e3);
		}

		// A normal start reports cfg_error; an AUTO_SEND_TIME start only records the failure,
		// which onCatalogDownloadCompleted reads through mAutoSendTimeLoadCatalogResult.
		if (!isSendAction) {
			// イベントをreceiverに通知
			Intent intent = new Intent ("com.lanretix.android.checker_android.MgrService.action_fms_event");
			intent.putExtra ("event", "cfg_error");
			intent.setPackage (this.getPackageName ());
			SendBroadcastWrapper.sendBroadcast(this, intent);

			Log.d ("MgrService", "loadCatalogFile(): parse error");
		} else {
			mAutoSendTimeLoadCatalogResult = false;
			Log.d ("MgrService", "loadCatalogFile(): parse error before sendlog alarm");
		}

		return;
	}

	/**
	 * Readies the service for a send and refuses while the state is STS_SEND_LOG or
	 * STS_UPDATE_CFG. It creates the shared sender on first use, clears an idle service, and
	 * enters STS_SEND_LOG unless a log is being saved, in which case the saver enters it later
	 * through changeStateToSendLog. A Wi-Fi quality measurement is force-stopped unless its log is
	 * being saved.
	 */
	private boolean prepareSendLogRequest(Context context) {
		boolean ret = true;
		Log.d("MgrService", "prepareSendLogRequest()");
		int mgrSrvState = getState();
		if (6 == mgrSrvState
				|| 7 == mgrSrvState) {
			Log.d("MgrService", "prepareSendLogRequest(): already send log start !!!");
			ret = false;
		} else {
			// クラス生成
			if(m_MgrSendLog == null){
				m_MgrSendLog = MgrSendLog.getInstance ();
				m_MgrSendLog.setInstance (context, mCatalogParam);
			}

			// SEND_LOG以外、ますは取得中のログをクリアする
			if(m_activeLogType == 1000) {
				clearInnerStatus();
			}

			// 状態を設定
			if (m_activeLogType == 1000
					|| !(m_MgrSendLog.getDataLogSaving () ||
					m_MgrSendLog.getWiFiIntentLogSaving () ||
					m_MgrSendLog.getAutoLogSaving ()) ) {
				changeState(6);
			}

			if( m_MgrSendLog != null ){
				// 品質ログ保存中ではない
				if(!m_MgrSendLog.getWiFiQualityLogSaving()){
					// WiFi 品質ログを停止する。
					if (null != m_WifiQuality) {
						m_WifiQuality.forceStopWiFiQuality(false);
					}
				}
			}

			Log.d("MgrService", "prepareSendLogRequest()");
		}
		return ret;
	}

	/**
	 * Fills the HTTP result. onEndTask passes the header end time as postEndTime, so connect time
	 * runs from TCP/TLS start to header end; size is the receive-counter delta in kilobytes;
	 * throughput is mDownloadSize over TCP/TLS start to downloadEndTime, in kbit/s. Example:
	 * 2,048,000 bytes in 4,000 ms is 512,000 B/s, times 8 is 4,096,000 bit/s, divided by 1024
	 * gives 4000.
	 */
	private void setAutoLogHttpResult (CMLogResult httpResult, int httpStatus, long postEndTime, long downloadEndTime, long downloadSize) {

		//コネクションタイム
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != postEndTime && mStartTcpTlsSessionEstablishmentTime < postEndTime)
			httpResult.mConnectTime = (int)(postEndTime - mStartTcpTlsSessionEstablishmentTime);
		else
			httpResult.mConnectTime = 0;

		//通信データ量
		if (0 != mStartHttpBodyDownloadRxDataSize && 0 != downloadSize && mStartHttpBodyDownloadRxDataSize < downloadSize)
			httpResult.mTotalDataSize = (downloadSize - mStartHttpBodyDownloadRxDataSize) / 1024;
		else
			httpResult.mTotalDataSize = 0;

		//平均通信スループット
		double mTPave = 0;
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != downloadEndTime && mStartTcpTlsSessionEstablishmentTime < downloadEndTime)
			mTPave = ((double)mDownloadSize / ((double)(downloadEndTime - mStartTcpTlsSessionEstablishmentTime) / 1000)) * 8;
		httpResult.mTPave = mTPave / 1024;
		// Long.MIN_VALUE marks a missing TLS end time and skips the TLS, connection and RTT
		// fields; RTT is header end minus TLS end and also needs a non-zero header end time.
		if (mEndTcpTlsSessionEstablishmentTime != Long.MIN_VALUE) {
			httpResult.tlsSessionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime;
			if (0 != mStartTcpTlsSessionEstablishmentTime) {
				httpResult.connectionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime - mStartTcpTlsSessionEstablishmentTime;
			}
			if (0 != mEndHttpHeaderDownloadTime) {
				httpResult.rtt = mEndHttpHeaderDownloadTime - mEndTcpTlsSessionEstablishmentTime;
			}
		}
		httpResult.rttErrorCode = mRttErrorCode;

		//ステータスコード
		httpResult.mStatusCode = httpStatus;

		//DownloadTimeDownloadData
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != downloadEndTime && mStartTcpTlsSessionEstablishmentTime < downloadEndTime)
			httpResult.downloadTimeMsec = (int)(downloadEndTime - mStartTcpTlsSessionEstablishmentTime);
		else
			httpResult.downloadTimeMsec = -1;
		// Rounded kilobytes of the body: 1,536 bytes is 1.5 and rounds to 2.
		httpResult.downloadDataKb = Math.round((double)mDownloadSize / 1024);

		return;
	}

	/**
	 * Used when the header never arrived: only connection fields are filled, and status 1 marks
	 * the connect timeout; throughput and sizes are not set here.
	 */
	private void setAutoLogHttpResultConnectTimeout(CMLogResult httpResult, long postEndTime) {
		//コネクションタイム
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != postEndTime && mStartTcpTlsSessionEstablishmentTime < postEndTime)
			httpResult.mConnectTime = (int)(postEndTime - mStartTcpTlsSessionEstablishmentTime);
		else
			httpResult.mConnectTime = 0;

		if (mEndTcpTlsSessionEstablishmentTime != Long.MIN_VALUE) {
			httpResult.tlsSessionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime;
			if (0 != mStartTcpTlsSessionEstablishmentTime) {
				httpResult.connectionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime - mStartTcpTlsSessionEstablishmentTime;
			}
		}

		//ステータスコード (接続タイムアウト)
		httpResult.mStatusCode = 1;

		return;
	}

	/**
	 * Used when the body did not finish: connect time is measured to the header end rather than to
	 * the call time, size comes from the caller's total received bytes snapshot, and status 2
	 * marks the download timeout.
	 */
	private void setAutoLogHttpResultDownloadTimeout(CMLogResult httpResult, long downloadEndTime, long downloadSize) {
		//コネクションタイム
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != mEndHttpHeaderDownloadTime && mStartTcpTlsSessionEstablishmentTime < mEndHttpHeaderDownloadTime)
			httpResult.mConnectTime = (int)(mEndHttpHeaderDownloadTime - mStartTcpTlsSessionEstablishmentTime);
		else
			httpResult.mConnectTime = 0;

		//通信データ量
		if (0 != mStartHttpBodyDownloadRxDataSize && 0 != downloadSize && mStartHttpBodyDownloadRxDataSize < downloadSize)
			httpResult.mTotalDataSize = (downloadSize - mStartHttpBodyDownloadRxDataSize) / 1024;
		else
			httpResult.mTotalDataSize = 0;

		//平均通信スループット
		double mTPave = 0;
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != downloadEndTime && mStartTcpTlsSessionEstablishmentTime < downloadEndTime)
			mTPave = ((double)mDownloadSize / ((double)(downloadEndTime - mStartTcpTlsSessionEstablishmentTime) / 1000)) * 8;
		httpResult.mTPave = mTPave / 1024;
		if (mEndTcpTlsSessionEstablishmentTime != Long.MIN_VALUE) {
			httpResult.tlsSessionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime;
			if (0 != mStartTcpTlsSessionEstablishmentTime) {
				httpResult.connectionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime - mStartTcpTlsSessionEstablishmentTime;
			}
			if (0 != mEndHttpHeaderDownloadTime) {
				httpResult.rtt = mEndHttpHeaderDownloadTime - mEndTcpTlsSessionEstablishmentTime;
			}
		}
		httpResult.rttErrorCode = mRttErrorCode;

		//ステータスコード (ダウンロードタイムアウト)
		httpResult.mStatusCode = 2;

		return;
	}
	// 自動再起動アラームをセットする
	private void setAutoRestartAlarm(Context context, int delayMillis) {
		// Schedules a SELF_RESTART broadcast to AlarmReceiver delayMillis from now on the RTC
		// clock; onDestroy uses 100 ms after a catalog update. Request code 0 with
		// FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call.
		Log.d("MgrService", "setAutoRestartAlarm()");

		// 自動再起動をセットする
		long now = System.currentTimeMillis();
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.SELF_RESTART");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		Context appContext = getApplicationContext();
		long spanTime = now + delayMillis;
		SystemServices.setAlarm(appContext, AlarmManager.RTC, spanTime, pendingIntent);
		Log.d("MgrService", "set alarm: action=" + intent.getAction() + " time=" + new Date(spanTime));
		Log.d("MgrService", "Alarm設定契機 - 自動再起動タイマ");

		// アラーム登録ログ
		Log.d("MgrService", "@@@ 自動再起動アラーム設定 " + TimeUtils.getTimeFormatDebug(spanTime));
	}

	private void setCatalogDownloadReservedTime() {
		int oneday = TimeUtils.getSecondsOfADay();
		long dayStartTime = TimeUtils.getDayStartTime(System.currentTimeMillis());
		int second = CommonUtils.nextRandomInt(oneday);
		// Reserves a random second of tomorrow: tomorrow's start plus 0 to 86,399 seconds when
		// nextRandomInt(oneday) stays below oneday. Example: a draw of 3,600 reserves 01:00 the
		// next day.
		long downloadReservedTime = dayStartTime + oneday * 1000L + (long)second * 1000L;

		SharedPreferencesUtils.setCatalogDownloadReservedTime(
				getApplicationContext(),
				downloadReservedTime);
		// カタログダウンロード予定日時をブロードキャスト
		DebugIntent.sendCatalogDownloadReservedTimeBroadcast(this,
			downloadReservedTime,
			mCatalogParam.paramEnableLoadBalancing,
			SharedPreferencesUtils.getSendLogAlarmTime(this),
			mCatalogParam.paramLogSendNumParDay
		);
		Log.d("MgrService", "setCatalogDownloadReservedTime(): downloadTime = " + TimeUtils.getTimeFormatDebug(downloadReservedTime));
	}

	private boolean setRestrictSpanTimeAlarm(Context context) {
		Log.d("MgrService", "setRestrictSpanTimeAlarm()");

		long almTime;
		// Roaming gives a zero span, so no restriction is set abroad; a home span in minutes
		// becomes milliseconds, e.g. 30 becomes 1,800,000 ms after now.
		if (!mRoaming) {
			almTime = mCatalogParam.paramLogRestrictSpanHome;
		} else {
			almTime = 0;
		}
		if (almTime == 0) {
			Log.d("MgrService", "setRestrictSpanTimeAlarm(): afterMin is zero");
			return false;
		}

		long nowTime = System.currentTimeMillis() + 1;
		almTime = almTime * 60000; // [ms]
		setRestrictSpanTimeAlarm(context, nowTime + almTime);
		return true;
	}

	/**
	 * リストリクト解除アラームが設定中であれば、保存済みの時刻で再設定する。
	 */
	public static void restoreRestrictSpanTimeAlarm(Context context) {
		// State 1 marks a pending restrict alarm, which is re-armed with the stored time.
		if (SharedPreferencesUtils.getRestrictSpanTimeAlarmState(context) == 1) {
			setRestrictSpanTimeAlarm(context, SharedPreferencesUtils.getUnrestrictSpanTime(context));
		}
	}

	private boolean setRestrictSpanTimeAlarmInit(Context context) {
		Log.d("MgrService", "setRestrictSpanTimeAlarmInit()");

		long nowTime = System.currentTimeMillis() + 1;
		long almTime = SharedPreferencesUtils.getUnrestrictSpanTime(context);
		// A stored time of -1 (written by onUnrestrictStartLog) or any past time means no
		// restriction, so onCreate starts with mRestrictStartLog false.
		if (almTime <= nowTime) {
			Log.d("MgrService", "setRestrictSpanTimeAlarmInit(): almTime is the past");
			return false;
		}

		setRestrictSpanTimeAlarm(context, almTime);
		return true;
	}

	/**
	 * デバッグ用連続ログが有効であれば、Wi-Fi接続/切断の通知を再度行う。
	 * ログ件数が上限に達した場合は連続ログを無効にする。
	 */
	private void restartDebugContinuousWifiLog(int eventId) {
		if(!SharedPreferencesUtils.getEnableDebugContinuousLog(this)) {
			return;
		}
		// For a connect (5), a new connect notice is issued with the current BSSID while the
		// connect count is below its limit; for a disconnect (6), a notice with fixed values.
		// Reaching the limit, or having no Wi-Fi connection, turns debug continuous logging off.
		if(eventId == 5) {
			if(LogFileUtil.checkLogCount(this,
					5,
					mCatalogParam.paramLogKeepWifiConnectCount)) {
				WifiInfo wi = CommonUtils.getWifiConnectionInfo(this);
				if(wi == null){
					Log.d("MgrService", "restartDebugWifiLog(): WifiInfo is null.");
					SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
					return;
				}
				ModuleIFBase mIFModule = new CheisModuleInterface();
				mIFModule.init(this, true, null);
				mIFModule.noticeWifiConnected(
						"au_Wi-Fi",
						wi.getBSSID(),
						"10.1");
			} else {
				SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
			}
		} else if(eventId == 6) {
			if(LogFileUtil.checkLogCount(this,
					6,
					mCatalogParam.paramLogKeepWifiDisconnectCount)) {
				ModuleIFBase mIFModule = new CheisModuleInterface();
				mIFModule.init(this, true, null);
				mIFModule.noticeWifiDisconnected(
						"au_Wi-Fi",
						"11:11:11:11:11:11",
						-10);
			} else {
				SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
			}
		}
	}

	/**
	 * Clears logs and personal data when data saver is on. All alarms are stopped first; with the
	 * checker disabled, the next reboot alarm time is kept across the clear and the reboot alarm
	 * set again, otherwise only the send-log alarm is set again using a default CatalogParameter.
	 */
	static private void removeDataSaverFile(Context context) {
		Log.d("MgrService", "start - removeDataSaverFile(Context)");

		// アラーム停止
		AlarmUtils.stopAllAlarms(context);

		long nextAlarmTime = 0;
		boolean isCheierOn = SharedPreferencesUtils.getCheckerEnable(context);
		if(!isCheierOn) {
			// 次回アラーム時刻を退避
			nextAlarmTime = SharedPreferencesUtils.getCheckerRebootAlarmTime (context);
		}

		// 個人情報の削除
		SharedPreferencesUtils.clearPreferenceMvnoImsi(context);

		// ログファイルの削除
		FileUtils.removeWiFiLogs(context);
		FileUtils.removeAllComLogs(context);
		FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(context));

		if(!isCheierOn) {
			// 次回再起動アラームを再セット
			SharedPreferencesUtils.setCheckerRebootAlarmTime(context, nextAlarmTime);
			if ( !AlarmRebootChecker.setRebootAlarm(context) ) {
				Log.d("MgrService", "setAlarm faile setAlarm removeDataSaverFile(Context)" );
			}
		} else {
			if ( !new AlarmSendLog().setAlarm(context, new CatalogParameter(), false) ) {
				Log.d("MgrService", "setAlarm faile setAlarm removeDataSaverFile(Context)" );
			}
		}

		Log.d("MgrService", "end - removeDataSaverFile(Context)");
	}

	/**
	 * Used by stopServiceMvno; the same log removal as the data-saver path, without touching
	 * alarms.
	 */
	private void removeMvnoDataFile( Context context ) {
		Log.d("MgrService", "start - removeMvnoDataFile(Context))");

		// 個人情報の削除
		SharedPreferencesUtils.clearPreferenceMvnoImsi(context);

		// ログファイルの削除
		FileUtils.removeWiFiLogs(context);
		FileUtils.removeAllComLogs(context);
		FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(this));

		Log.d("MgrService", "end2 - removeMvnoDataFile(Context))");
	}

	/**
	 * Frees one slot in the data log: the stored count drops by one and removeRecord removes a
	 * record from the data file. A non-zero removeRecord result wipes all local data and counts
	 * and returns false; an empty count or a failed count write also returns false, which
	 * createAllComList reports as NG_LOG_REMOVE_ERROR.
	 */
	private boolean removeOldDataFile( Context context ) {
		Log.d("MgrService", "start - removeOldDataFile(Context))");

		boolean ret = false;

		// ファイルディレクトリ取得
		String fileDir = FileUtils.getLocalDir(context);

		// データログのカウント
		int logCount = SharedPreferencesUtils.getLogCount(context, "log_count_data");
		// ログカウントのデクリメント
		if( logCount > 0 ) {
			logCount--;
			// The count is written before the record is removed, so a failed write leaves the file
			// untouched.
			if( SharedPreferencesUtils.setLogCount(context, "log_count_data", logCount) ) {
				String filePath = fileDir + "/commList-data.csv";
				if( FileUtils.removeRecord(context, filePath) != 0 ) {
					// ログファイルの削除
					FileUtils.removeAll(fileDir);
					LogFileUtil.clearLogCount(context);
					Log.d("MgrService", "end3 - removeOldDataFile(Context))");
				} else {
					ret = true;
				}
			} else {
				Log.d("MgrService", "end2 - removeOldDataFile(Context))");
			}
		} else {
			Log.d("MgrService", "end not found log file - removeOldDataFile(Context)) logCount = " + logCount);
		}

		if( ret ) {
			Log.d("MgrService", "end1 - removeOldDataFile(Context))");
		}

		return ret;
	}

	/**
	 * Used by onDestroy when the checker is disabled; clears the checker-off preference along with
	 * all stored logs.
	 */
	private void removeCheckerOff( Context context ){
		Log.d("MgrService", "removeCheckerOff()");

		// チェッカーオフフラグを削除
		SharedPreferencesUtils.clearPreferenceCheckerOff(context);

		// ログファイルの削除
		FileUtils.removeWiFiLogs(context);
		FileUtils.removeAllComLogs(context);
		FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(this));

	}

	/**
	 * Used by onDestroy when neither checker nor Wi-Fi logging is available.
	 */
	private void removeDataWhenNotCheiser( Context context ) {
		Log.d("MgrService", "removeDataWhenNotCheiser()");

		// ログファイルの削除
		FileUtils.removeWiFiLogs(context);
		FileUtils.removeAllComLogs(context);
		FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(context));
	}

	/**
	 * Starts one signal strength reading for the NR boost check. API 31 and above register a
	 * TelephonyCallback on a new cached thread pool, API 29 and 30 listen with
	 * LISTEN_SIGNAL_STRENGTHS, and lower levels register nothing. Exceptions are logged and
	 * ignored.
	 */
	private void startListenSignalStrength() {
		Log.d("MgrService", "startListenSignalStrength()");
		try {
			if (CommonLog.canBecomeNrBoost(this, mCatalogParam)) {
				final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				if (manager != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						if (mSignalStrengthsListener == null) {
							mSignalStrengthsListener = new SignalStrengthsListener();
						}
						manager.registerTelephonyCallback(Executors.newCachedThreadPool(new IgnoreExceptionThreadFactory()), mSignalStrengthsListener);
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						if (mSignalStrengthsPhoneStateListener == null) {
							mSignalStrengthsPhoneStateListener = new SignalStrengthsPhoneStateListener();
						}
						manager.listen(mSignalStrengthsPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
					}
				}
			}
		} catch (Exception e) {
			Log.w("MgrService", "startSignalStrength()", e);
		}
	}

	/**
	 ユーザーログ収集を開始する
	 @param packageInfo ログ収集対象の情報
	 @return 開始結果
	 */
	private StartLogResult startLog(final PackageInfo packageInfo) {
		// Starts a call log. Checks run in a fixed order and most refusals reset m_activeLogType
		// to 1000 so the next call can start; the already-running, count-limit and unknown-type
		// refusals leave it. On success CMLog is started, m_running and m_logging set, the
		// make-log timeout armed and radio observation started for voice types.
		Log.d("MgrService", "startLog()");

		Log.d("MgrService", "@@@ \u30e6\u30fc\u30b6\u30fc\u30ed\u30b0\u958b\u59cb");

		stopObservation();

		if (null == packageInfo) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): PackageInfo is null !");
			return StartLogResult.NG_OTHERS;
		}

		Log.d("MgrService",
				"Roaming:" + packageInfo.mNetworkRoaming
						+ " CommSys:" + packageInfo.mBaseNetworkType
						+ " MMC:" + packageInfo.mMCC
						+ " MNC:" + packageInfo.mMNC);

		Context context = getApplicationContext();

		// ////////////////////////////////////////
		// 各種条件確認

		if (SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
			m_activeLogType = 1000;

			// データセーバーONのためサービスを停止する
			stopServiceDataSaver(getApplicationContext());

			Log.d("MgrService", "startLog(): DataSaver ON");
			return StartLogResult.NG_DATA_SAVER;
		}

		if (!isRunningState()) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): startLog skipped by non ready state !");
			return StartLogResult.NG_MGR_SERVICE_NOT_RUNNING;
		}

		// ログ収集禁止フラグが両方ONの場合
		if (mDisabledStartLogCatalogVersion && mDisabledStartLogGPSLocation) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): startLog skipped by startLog disabled flag is on !");
			return StartLogResult.NG_LOG_COLLECTION_PROHIBITION;
		}

		// 位置情報が利用できない場合
		if (!canUsePositioning()) {
			m_activeLogType = 1000;
			Log.d("MgrService", "end3 - startLog()");
			return StartLogResult.NG_GPS_DISABLED;
		}

		// 保護期間中のログ収集かの判定
		if (mRestrictStartLog) {

			// During the restrict span only voice-call logs pass, and only when the catalog allows
			// forced voice logs.
			if (!mCatalogParam.paramEnableForcedVoiceLogDuringRestrictSpanHome) {
				m_activeLogType = 1000;
				Log.d("MgrService", "startLog(): during RestrictSpanHome and paramEnableForcedVoiceLogDuringRestrictSpanHome is OFF");
				return StartLogResult.NG_DURING_GUARD_TIME;
			}
			if (!CommonUtils.isCollectLogTypeVoiceCall(packageInfo.mPackageName)) {
				// 保護期間中に音声通話以外のログタイプで収集しようとした場合はエラー返却
				m_activeLogType = 1000;
				Log.d("MgrService", "startLog(): during RestrictSpanHome and logType is not VoiceCall");
				return StartLogResult.NG_DURING_GUARD_TIME;
			}
		}

		// 日本ユーザーでない場合
		if (CheckJpUserUtils.getJpUserState(context) == 2) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): Not jp user");
			return StartLogResult.NG_NOT_JP_USER;
		}

		// カタログから抑制される場合
		if (!mCatalogParam.paramEnableLogChecker) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): Catalog checker log OFF.");
			return StartLogResult.NG_CHECKER_LOG_OFF;
		}

		// カタログからユーザログ抑制される場合
		if (!mCatalogParam.paramEnableLogCheckerUserLog) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): Catalog user log OFF.");
			return StartLogResult.NG_LOG_ENABLE_OFF;
		}


		// 送信中の場合
		if ((m_MgrSendLog != null) && (m_MgrSendLog.getSendLogStart())) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): exist SendLogTask !");
			return StartLogResult.NG_SENDING_LOG;
		}

		// CMLog が実行中
		if (m_running) {
			Log.d("MgrService", "startLog(): already running !");
			return StartLogResult.NG_ALREADY_COLLECTING;
		}

		// ////////////////////////////////////////
		// ローミング状態の保持

		mEndNetworkRoaming = packageInfo.mNetworkRoaming;

		// Any value other than 0, including 2, counts as roaming, which makes
		// setRestrictSpanTimeAlarm set no span.
		mRoaming = mEndNetworkRoaming != 0;

		// //////////////////////////////////////////
		// ユーザーログ最大数チェック
		if (LogFileUtil.isUserLogCountReachedMax(context, mCatalogParam)) {
			Log.d("MgrService", "startLog(): detail log reached max count !");
			return StartLogResult.NG_REACHED_MAX;
		}

		// ////////////////////////////////////////
		// 不明なログタイプの場合
		if ((m_activeLogType != 0)
				&& (m_activeLogType != 1)
				&& (m_activeLogType == -1)) {
			Log.d("MgrService", "startLog(): unknown log type");
			return StartLogResult.NG_OTHERS;
		}

		Log.d("MgrService", "startLog(): \u30ed\u30b0\u53ce\u96c6\u958b\u59cb type = " + m_activeLogType + ", " + m_activeLogType);
		// ////////////////////////////////////////
		// CM ログ開始
		if (m_log == null) {
			Log.d("MgrService", "startLog(): CMLog is null");
			m_activeLogType = 1000;
			return StartLogResult.NG_CATALOG_NOT_LOADED;
		}

		// //////////////////////////////////////////
		// トラフィック検知のパラメータセット
		CMLog.CMLogTrafficStudyParam param = new CMLog.CMLogTrafficStudyParam();

		// The learning values 200, 20 and 5 are the ones startTrafficService stores, so the
		// detector and the traffic service use the same settings.
		param.mStudyMaxCount = 200;
		param.mPercent = 20;
		param.mTrafficStopTime = 5;

		param.mDegradationCount = 4;

		param.mBrowserDatasize = 0;

		// スループット判定値
		param.mLogCollectTxThroughput = 100;
		// スループット判定値
		param.mLogCollectRxThroughput = 100;

		// Any non-zero CMLog result is reported as NG_CM_START_ERROR.
		int result = m_log.startLog(packageInfo, 0, param, mCatalogParam);
		if (0 != result) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): start log fail. reason: " + result);

			return StartLogResult.NG_CM_START_ERROR;
		}

		m_running = true;
		m_logging = true;

		Log.d("MgrService", "MAIN thread name:" + Thread.currentThread().getName());

		// Fires once after paramLogEndJudgeTime seconds, e.g. 120 becomes 120,000 ms, and sends
		// make_log_timeout as a broadcast instead of stopping the log on the Timer thread.
		m_logTimer = new Timer();
		m_logTimer.schedule(
				new TimerTask() {
					@Override
					public void run() {

						Log.d("MgrService", "start - run()");
						Log.d("MgrService", "SUB thread name:" + Thread.currentThread().getName());

						Log.d("MgrService", "\u30ed\u30b0\u53ce\u96c6\u7d42\u4e86\u6642\u9593\u7d4c\u904e\u306b\u3088\u308b\u7121\u7dda\u30ed\u30b0\u53ce\u96c6\u7d42\u4e86");

						// Broadcast送信
						Intent safeIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
						safeIntent.putExtra("event", "make_log_timeout");
						safeIntent.setPackage(getApplicationContext().getPackageName());

						//fms系のイベントを発行
						SendBroadcastWrapper.sendBroadcast(getApplicationContext(), safeIntent);

						Log.d("MgrService", "end1 - run()");
					}
				}
				, mCatalogParam.paramLogEndJudgeTime * 1000L);

		// 観測開始
		if ((0 == m_activeLogType) || (1 == m_activeLogType)) {
			// Observation runs only for voice types 0 and 1.
			m_observation.callObservationThread(packageInfo.mNetworkRoaming);
		}

		Log.d("MgrService", "startLog(): \u30ed\u30b0\u53ce\u96c6\u958b\u59cb\u6210\u529f");
		return StartLogResult.OK;
	}

	/** トラフィック学習パラメータを保存し、トラフィック挙動サービスを開始する */
	private void startTrafficService() {
		// Stores the fixed learning settings (record count 200, percentage 20, end judge time 5),
		// tells TrafficBehaviorService which of them changed, and runs it on the shared cached
		// pool with an empty package list.
		boolean recordCountChanged;
		if (200 != SharedPreferencesUtils.getTrafficRecordCount(this)) {
			SharedPreferencesUtils.setTrafficRecordCount(this, 200);
			recordCountChanged = true;
		} else {
			recordCountChanged = false;
		}
		boolean percentageChanged;
		if (20 != SharedPreferencesUtils.getDeteriorationJudgePercentage(this)) {
			SharedPreferencesUtils.setDeteriorationJudgePercentage(this, 20);
			percentageChanged = true;
		} else {
			percentageChanged = false;
		}
		boolean judgeTimeChanged;
		if (5 != SharedPreferencesUtils.getLeaningEndJudgeTime(this)) {
			SharedPreferencesUtils.setLeaningEndJudgeTime(this, 5);
			judgeTimeChanged = true;
		} else {
			judgeTimeChanged = false;
		}
		new TrafficBehaviorService(this, judgeTimeChanged, recordCountChanged, percentageChanged, new PackageInfo[0], 200, 5, 20)
				.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL, new String[0]);
	}

	/**
	 * Cancels the post-call no-service poll; does nothing when none is running.
	 */
	private void stopCallLogTimer() {
		Log.d("MgrService", "start - stopCallLogTimer()");

		if (null != m_StopLogTimer) {
			m_StopLogTimer.cancel();
			m_StopLogTimer = null;
		}
		Log.d("MgrService", "end1 - stopCallLogTimer()");
	}

	/** ログ収集タイムアウトタイマーを停止する */
	private void stopTimoutTimer() {
		// Does nothing when no timeout is armed.
		Log.d("MgrService", "start - stopTimoutTimer()");

		if (null != m_logTimer) {
			m_logTimer.cancel();
			m_logTimer = null;
		}
		Log.d("MgrService", "end1 - stopTimoutTimer()");
	}

	/**
	 * ログ収集停止
	 *
	 * @param isLogClear    ログファイル削除の必要性についての指示・true=ログクリア
	 * @param isTrafficClear トラフィックデータのクリア指示・true＝クリア
	 * @return 停止結果
	 */
	private StopLogResult stopLog(boolean isLogClear, boolean isTrafficClear) {

		// Ends a call log. A failed CMLog stop or detail read clears traffic learning and resets
		// the type. With isLogClear the log is dropped, traffic learning is saved then cleared,
		// and the result is NG_END_TIME_ELAPSED, which callers treat like any failure. On OK
		// m_running stays set; saveForHomeLog clears it.
		Log.d("MgrService", "stopLog()");

		Log.d("MgrService", "\u30ed\u30b0\u53ce\u96c6\u7d42\u4e86\u51e6\u7406\u958b\u59cb - isLogClear=" + isLogClear + ": isTrafficClear=" + isTrafficClear);

		Log.d("MgrService", "@@@ \u30e6\u30fc\u30b6\u30fc\u30ed\u30b0\u505c\u6b62");

		if (!m_running) {
			Log.d("MgrService", "stopLog(): not started");
			m_activeLogType = 1000;
			return StopLogResult.NG_NOT_STARTED;
		}
		Context context = getApplicationContext();
		if (!CommonUtils.isCheckerLogAvailable(context)) {
			m_running = false;
			m_activeLogType = 1000;
			Log.d("MgrService", "stopLog(): Checker log is unavailable.");
			return StopLogResult.NG_NOT_CHEISER;
		}

		if (SystemServices.isRestrictBackgroundStatus(context)) {
			m_running = false;
			m_activeLogType = 1000;
			stopServiceDataSaver(context);
			Log.d("MgrService", "stopLog(): DataSaver ON");
			return StopLogResult.NG_DATA_SAVER;
		}

		stopObservation();

		// ログ収集の停止
		m_logging = false;

		// ログ収集停止タイマーをこの時点で停止する
		stopTimoutTimer();

		// detailData is filled by stopLog and getLogDetail, then handed to getAreaQualityInfo.
		CMLogData detailData = new CMLogData();
		int result = m_log.stopLog(detailData);

		if (result != 0) {
			switch (result) {
				case 2:
					m_running = false;
					m_log.clearTrafficStudyData();
					m_activeLogType = 1000;
					Log.d("MgrService", "stopLog(): cm stopLog is Bad status");
					return StopLogResult.NG_STOP_LOG_BAD_STATE;
				default:
					m_running = false;
					m_log.clearTrafficStudyData();
					m_activeLogType = 1000;
					Log.d("MgrService", "stopLog(): cm stopLog is failed");
					return StopLogResult.NG_STOP_LOG_FAILED;
			}
		}

		// ***************************************
		// トラフィック情報クリア
		// ***************************************
		if (isTrafficClear) {
			m_log.clearTrafficStudyData();
		}

		// ***************************************
		// ログ情報削除
		// ***************************************
		if (isLogClear) {
			m_log.clearLog();
			m_running = false;
			// Traffic learning is saved before clearing unless the caller already had it cleared
			// above.
			if (!isTrafficClear) {
				// トラフィック学習データを更新してからクリアする
				trafficBehaviorDataUpdate();
				m_log.clearTrafficStudyData();
			}
			m_activeLogType = 1000;
			Log.d("MgrService", "stopLog(): log clear");
			return StopLogResult.NG_END_TIME_ELAPSED;
		}

		// ログ保存の対象となり、ログ保存を行う場合に通る処理

		// ログ収集禁止フラグが両方ONの場合
		if (mDisabledStartLogCatalogVersion && mDisabledStartLogGPSLocation) {
			m_log.clearTrafficStudyData();
			m_activeLogType = 1000;
			Log.d("MgrService", "stopLog(): skipped by startLog disabled flag was on !");
			return StopLogResult.NG_LOG_COLLECTION_PROHIBITION;
		}

		// The detail is copied out before clearLog, so clearing the collector does not lose it.
		result = m_log.getLogDetail(detailData);
		m_log.clearLog();
		if (result != 0) {
			switch (result) {
				case 2:
					m_running = false;
					m_log.clearTrafficStudyData();
					m_activeLogType = 1000;
					Log.d("MgrService", "stopLog(): cm getLogDetail is Bad status");
					return StopLogResult.NG_GET_LOG_DETAIL_BAD_STATE;
				default:
					m_running = false;
					m_log.clearTrafficStudyData();
					m_activeLogType = 1000;
					Log.d("MgrService", "stopLog(): cm getLogDetail is failed");
					return StopLogResult.NG_GET_LOG_DETAIL_FAILED;
			}
		}

		Log.d("MgrService", "stopLog(): \u30ed\u30b0\u53ce\u96c6\u7d42\u4e86 type = " + m_activeLogType);

		Log.d("MgrService", "\u30ed\u30b0\u4fdd\u5b58\u5bfe\u8c61\u5224\u5b9a - \u6b63\u5e38\u547c\u7121\u7dda\u30ed\u30b0\u53ce\u96c6\u30d5\u30e9\u30b0\u5224\u5b9a - OK \u307e\u305f\u306f\u7570\u5e38\u547c\uff08\u570f\u5916\u7d42\u4e86\uff09");

		// エリア品質情報の取得
		try {
			// Exceptions from the area quality request are only logged and the result is still OK.
			mCommonLog.getAreaQualityInfo(detailData);

		} catch (Exception err) {
			Log.d("MgrService", "stopLog(): err = " + err);
		}

		return StopLogResult.OK;
	}


	/** データセーバーONのためサービスを停止する */
	public static void stopServiceDataSaver(Context context) {
		// Static, so it works from any context; removeDataSaverFile clears data and alarms, then
		// SystemServices stops the service.
		Log.d("MgrService", "start - stopServiceDataSaver(Context)");
		removeDataSaverFile(context);
		SystemServices.stopService(context);
		Log.d("MgrService", "end - stopServiceDataSaver(Context)");
	}

	/** MVNO機能停止時の処理
	 *
	 * @param needSendAlarm アラーム送信が必要か
	 */
	private void stopServiceMvno(boolean needSendAlarm) {

		// Stops for an MVNO APN: removes logs, sets the send alarm again with needSendAlarm,
		// cancels the auto-log and NR boost alarms, then stops.
		Log.d("MgrService", "start - stopServiceMvno(boolean)");

		removeMvnoDataFile(getApplicationContext());

		boolean isSuccess = mSendAlarm.setAlarm(this, mCatalogParam, needSendAlarm);
		if (!isSuccess) {
			Log.d("MgrService", "setAlarm faile setAlarm stopServiceMvno(boolean)");
		}

		//auto起動のアラームの解除
		Context context = getApplicationContext();
		AlarmAutoLog.cancelAutoLogAlarm(context);
		AlarmNrBoostLog.cancelNrBoostLogAlarm(context);

		stopSelf();

		DebugIntent.sendCheckerAndroidStopBroadcast(this);

		// STS_BEFORE_STOP is set after stopSelf; onDestroy later sets STS_STOP.
		changeState(4);

		Log.d("MgrService", "end - stopServiceMvno(boolean)");
	}

	static StopLogResult invokeCreateWifiLog(MgrService service, Intent intent) {
		return service.createWifiLog(intent);
	}

	static boolean invokeIsWiFiQualityStart(MgrService service, Context context, Intent intent) {
		return service.isWiFiQualityStart(context, intent);
	}

	/** カタログの全機能有効フラグに従ってチェッカーのON/OFFを更新する */
	private boolean updateCheckerOnOff(Context context) {
		// The checker flag follows isAllFeatureEnabled. When off, the reboot day and time are
		// stored and cfg_checker_off is broadcast; when on, the stored reboot time becomes -1 and
		// the reboot alarm is cancelled.
		SharedPreferencesUtils.setCheckerEnable(context, mCatalogParam.isAllFeatureEnabled());
		if (!mCatalogParam.isAllFeatureEnabled()) {
			SharedPreferencesUtils.setCheckerRebootDay(context, mCatalogParam.paramCheckerRebootDay);
			AlarmRebootChecker.setRebootTime(context);
			Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
			intent.putExtra("event", "cfg_checker_off");
			intent.setPackage(context.getPackageName());
			SendBroadcastWrapper.sendBroadcast(context, intent);
			Log.d("MgrService", "updateCheckerOnOff(): false");
			return false;
		}
		SharedPreferencesUtils.setCheckerRebootAlarmTime(context, -1L);
		AlarmRebootChecker.cancelRebootAlarm(context);
		Log.d("MgrService", "updateCheckerOnOff(): true");
		return true;
	}

    static void invokeRestartDebugContinuousWifiLog(MgrService service, int logType) {
        service.restartDebugContinuousWifiLog(logType);
    }

    /**
     * Used by onEndTask, which passes the header end time where setAutoLogHttpResult expects the
     * connect end time.
     */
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
     * True when either GPS or network location is enabled.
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
     * Resets every per-log field and timer so a new log can start and releases m_running. The GPS
     * positioning flag is cleared while the active type is still set, before the type returns to
     * 1000; CMLog is stopped and cleared and the auto-log collector discarded.
     */
    void clearInnerStatus() {
        Log.d(TAG, "start - clearInnerStatus()");
        stopObservation();

        m_logging = false;
        m_running = false;

        disabledStartLogGPSLocation(false);
        {
            GpsCounter.setGpsPositioning(false, m_activeLogType);
        }
        m_activeLogType = 1000;

        stopTimoutTimer();
        stopCallLogTimer();

        CMLogData data = new CMLogData();
        if (m_log != null) {
            m_log.stopLog(data);
            {
                m_log.clearTrafficStudyData();
            }
            m_log.clearLog();
        }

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
        // Writes one log while holding this instance's monitor, which getAutoLogData also takes. A
        // full store is handled per type: types 0, 1, 9, 17, 18 and 12 free a slot through
        // removeOldDataFile, types 5, 6, 11 and 19 are refused with NG_REACHED_MAX, and any other
        // type returns NG_OTHERS. The stored count is updated after the file is written, and if
        // that fails all local data is wiped.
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
                if (!LogFileUtil.checkLogCount(context, m_activeLogType, mCatalogParam.paramLogKeepCount)) {
                    if (!removeOldDataFile(context)) {
                        Log.d(TAG, "createAllComList(): reach max");
                        return StopLogResult.NG_LOG_REMOVE_ERROR;
                    }
                }
            } else {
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
                    return StopLogResult.NG_OTHERS;
                }
            }
        }

        LogFileUtil util = new LogFileUtil(context, wifiLogType, mCatalogParam);
        {
            // Types 5 and 6 go to the Wi-Fi file with createWifiLog; every other type goes to the
            // commList-data file with createCheckerLog.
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
                // Type 11 writes also take mSharedLogSaveLockObject, keeping them apart from any
                // other holder of that lock.
                if (wifiLogType == 11) {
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

    /**
     * Builds the listener for one auto-log download. Each stage stores its timestamp in a field,
     * onEndHttpHeaderDownload cancels the connect timeout, and onEndTask moves to the main thread
     * to report unless a timeout runnable has already claimed mIsHttpDownloading.
     */
    DownloadFileAutoLog.ResultListener createDownloadFileAutoLogListener() {
        Log.d(TAG, "createDownloadFileAutoLogListener()");
        return new DownloadFileAutoLog.ResultListener() {
            @Override
            public void onEndHttpHeaderDownload(long time, int rttErrorCode) {
                Log.d(TAG,
                        "DownloadFileAutoLogListener.onEndHttpHeaderDownload()");
                // Once the header arrives the connect timeout is removed; the end-judge runnable
                // stays armed for a slow body.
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
                // Posted to the main looper, the same thread on which mHandler runs the timeout
                // runnables.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCommonLog == null) {
                            Log.d(TAG,
                                    "DownloadFileAutoLogListener.onEndTask(): mCommonLog is null.");
                            return;
                        }
                        // A missing header time (0) is replaced with now so connect time and RTT
                        // still have a value.
                        long endHttpHeaderDownloadTime = mEndHttpHeaderDownloadTime;
                        if (endHttpHeaderDownloadTime == 0L) {
                            endHttpHeaderDownloadTime = System.currentTimeMillis();
                        }
                        mHandler.removeCallbacks(mAutoLogTimeoutRunnable);
                        mHandler.removeCallbacks(mAutoLogEndJudgeRunnable);
                        if (m_logging) {
                            int logType = MgrService.getActualLogType();
                            if (logType == 9 ||
                                    logType == 17 ||
                                    logType == 18 ||
                                    logType == 11 ||
                                    logType == 19) {
                                // Only the winner of the compareAndSet reports; after a timeout
                                // has run the flag is false and this path only logs that the timer
                                // expired.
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
                // Running byte total of the body; the throughput formulas divide this by elapsed
                // time.
                mDownloadSize = dataSize;
            }

            @Override
            public void onStartHttpBodyDownload(long time, long beforeRxDataSize) {
                Log.d(TAG, "DownloadFileAutoLogListener.onStartHttpBodyDownload()");
                // Marks that a connection was made, which setNetworkDeteriorationToCmLogData uses
                // to pick codes 1 and 11 over 3 and 13.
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
        // Finishes an auto, boost, shared or HTTPS TP log once. m_logging is cleared first, and as
        // the method is synchronized a second caller finds it false and returns. Type 19 ends
        // through stopTPLogForHttps, the others through stopAutoLog; exceptions are only logged.
        Log.d(TAG, "getAutoLogData(): thread name = " + Thread.currentThread().getName());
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
        // Needs API 30 and a stored TelephonyDisplayInfo; otherwise -1.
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
        // Only STS_RUNNING counts, so log starts are refused in STS_READY, STS_SEND_LOG and every
        // other state.
        boolean ret = mState == 3;
        Log.d(TAG, "isRunningState(): " + ret + " (" + mState + ")");
        return ret;
    }

    @Override
    public void onActionAirplaneModeChanged() {
        Log.d(TAG, "機内モード通知イベント");

        // A running call log (type 0 or 1) is discarded through the log-destruction broadcast;
        // other log types continue.
        if (m_activeLogType == 0 || m_activeLogType == 1) {
            Log.d(TAG, "機内モード：無線ログ収集の停止");
            Intent triggerIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_log_destruction");
            triggerIntent.setPackage(this.getPackageName());
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), triggerIntent);
        }

        final boolean checkAirPlaneModeOn = SystemServices.checkAirPlaneModeOn(getApplicationContext());
        // Records 101 or 100 for the out-of-service log depending on whether airplane mode is now
        // on.
        OutOfServiceLog.setRecentOccurrenceEvent(checkAirPlaneModeOn ? "101" : "100", System.currentTimeMillis());
    }

    @Override
    public void onActionCallEnd(Intent intent) {
        Log.d(TAG, "onActionCallEnd()");
        {
            Log.d(TAG, "@@@ 音声通話終了");
        }

        // The post-call poll is cancelled first so it sends no further call-end broadcasts.
        stopCallLogTimer();
        if (m_activeLogType == 0 || m_activeLogType == 1) {
            if (m_logging) {
                // TrafficReport carries 5 or 9 from onCallStateChanged or its poll; 0 when
                // missing.
                int trafficRes = intent.getIntExtra("TrafficReport", 0);
                Log.d(TAG, "onActionCallEnd(): Traffic Response: " + trafficRes);
                m_log.setLogEndKind(trafficRes);
                // On failure the result is reported and the inner state cleared so the next call
                // can start.
                StopLogResult stopRes = stopLog(false, false);
                if (stopRes != StopLogResult.OK) {
                    DebugIntent.sendPhoneCallLogEndBroadcast(this, DebugIntent.convertStopLogResult(stopRes), null);
                    clearInnerStatus();
                }
            }
        }
    }

    /**
     * Moves to STS_BEFORE_STOP and stops; onDestroy does the cleanup.
     */
    @Override
    public void onActionDetectedNull() {
        Log.d(TAG, "event: ACTION_DETECTED_NULL");
        Log.d(TAG, "event DETECTED_NULL要求");
        changeState(4);
        stopSelf();
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
    }

    /**
     * Discards the current log only while one is being collected.
     */
    @Override
    public void onActionLogDestruction() {
        Log.d(TAG, "event: ACTION_LOG_DESTRUCTION");
        if (m_logging) {
            clearInnerStatus();
        }
    }

    /**
     * Copies and queues the sample, then broadcasts received_shared_log; onReceivedSharedLog takes
     * queued samples one at a time.
     */
    public void onActionSharedLocation(AreaQualityInfo aqi) {
        Log.d(TAG, "onActionSharedLocation(): " + aqi);
        AreaQualityInfo aqiEntity = new AreaQualityInfo(aqi);
        mSharedAqiTemp.add(aqiEntity);
        Intent actionEvent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
        actionEvent.putExtra("event",
                "received_shared_log");
        SendBroadcastWrapper.sendBroadcast(getApplicationContext(), actionEvent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("MgrService", "onBind()");
        return null;
    }

    //////////////////////////////////////////////////////////
    @Override
    public void onCreate() {
        // Set-up that does not need the catalog. Each early return leaves the state unchanged and
        // registers nothing. Otherwise it enters STS_BEFORE_READY, clears the start flags,
        // restores the restrict-span flag from the stored alarm time, registers the receiver and,
        // on API 31 and above, restores alarms if exact alarms stopped being allowed.
        super.onCreate();
        Log.init(this);
        Log.d("MgrService", "onCreate()");

        if (!CommonUtils.isMgrServiceAvailable(this)) {
            Log.d("MgrService", "onCreate(): MgrService is unavailable.");
            return;
        }
        //データセーバーがオンの場合は処理を中断する
        if (SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
            Log.d("MgrService", "onCreate(): Data saver is on.");
            return;
        }

        if (CheckJpUserUtils.getJpUserState(getApplicationContext()) == 2) {
            Log.d("MgrService", "onCreate(): Not jp user.");
            return;
        }

        try {
            DebugConfig.readDebugConfigFile(false);
        } catch (Exception e) {
            Log.d("MgrService", "onCreate(): Could not read debug_config.xml file. " + e);
        }

        changeState(1);
        m_running = false;
        mCatalogUpdated = false;
        disabledStartLogCatalogVersion(false);
        disabledStartLogGPSLocation(false);

        // 無線情報取得のアラーム実行間隔を決めるフラグの初期化
        mRestrictStartLog = setRestrictSpanTimeAlarmInit(getApplicationContext());
        Log.d("MgrService", "onCreate(): 無線情報取得間隔 フラグ変更 -> " + mRestrictStartLog);

        this.m_receiver = new MgrServiceReceiver(this, this);
        this.m_receiver.registReceiver(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (am != null) {
                final boolean strored = SharedPreferencesUtils.getExactAlarmState(this);
                final boolean actual = am.canScheduleExactAlarms();
                Log.d("MgrService", "onCreate(): Exact alarm " + strored + " -> " + actual);
                // Only a change since the stored value is acted on; the new value is stored and
                // restoreAlarm runs only when exact alarms became unavailable.
                if (strored != actual) {
                    SharedPreferencesUtils.setExactAlarmState(this, actual);
                    //  正確なアラームが使えなくなった場合はアラームを設定し直す
                    if (!actual) {
                        AlarmUtils.restoreAlarm(this);
                    }
                }
            }
        }
        Log.d("MgrService", "end - onCreate()");
    }


    /**
     * DB更新完了通知を受けて、FMSイベント"cfg_loaded"をブロードキャストする。
     */
    @Override
    public void onDbUpdate() {
        Log.d("MgrService", "DataBase更新完了通知イベント");
        Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
        intent.putExtra("event",
                "cfg_loaded");
        intent.setPackage(getPackageName());
        SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intent);
    }

    /**
     * Stops on power-off; onDestroy does the cleanup.
     */
    @Override
    public void onActionShutdown() {
        Log.d("MgrService", "電源OFF通知イベント");
        stopSelf();
        // チェッカーAndroid停止ブロードキャストを送信
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
        //サービスステータスを変更
        changeState(4);
    }

    /**
     * Builds the runtime once the catalog is loaded. The state goes to STS_READY, and the checker
     * switch or checkServiceStop can end start-up there. CMLog, observation, Wi-Fi quality and the
     * sender are created once. A saved catalog time that no longer matches while logs are kept
     * blocks starts and leaves STS_READY; otherwise init registers everything and the state
     * becomes STS_RUNNING.
     */
    @Override
    public void onCatalogLoaded() {

        Context context = getApplicationContext();

        // 起動中
        changeState(2);

        if (!updateCheckerOnOff(context)) {
            mCatalogUpdated = false;
            Log.d("MgrService", "end19 - onCatalogLoaded()");
            return;
        }

        boolean startService = checkServiceStop();
        if (!startService) {
            Log.d("MgrService", "end8 - onCatalogLoaded()");
            return;
        }

        //----------------------------------------------------------
        if (null == m_log) {
            this.m_log = new CMLog(getApplicationContext(), this, 1, 5);
        }

        if (null == m_observation) {
            this.m_observation = new Observation(getApplicationContext());
        }

        if (null == m_WifiQuality) {
            m_WifiQuality = new WiFiQuality(context, mCatalogParam.paramTaikanEndJudgeTime,
                    mCatalogParam.paramTaikanCollectRestrictSpan);
        }

        if (null == m_MgrSendLog) {
            m_MgrSendLog = MgrSendLog.getInstance();
            m_MgrSendLog.setInstance(context, mCatalogParam);
        }

        //----------------------------------------------------------
        if (!CatalogUtils.equalsCatalogSaveTime(context)
                && LogFileUtil.existsKeepLogCount(context)) {
            disabledStartLogCatalogVersion(true);
            return;
        } else {
            boolean ret = init();
            if (!ret) {
                changeState(4);
                stopSelf();
                // チェッカーAndroid停止ブロードキャストを送信
                DebugIntent.sendCheckerAndroidStopBroadcast(this);
                return;
            }
        }
        changeState(3);
        // An idle service is reset so no leftover flags block the first log.
        if (m_activeLogType == 1000) {
            clearInnerStatus();
        }
    }

    //////////////////////////////////////////////////////////
    @Override
    public void onCatalogError() {
        changeState(4);
        stopSelf();
        // チェッカーAndroid停止ブロードキャストを送信
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
        Log.d("MgrService", "=================== stop stop stop==================");
    }

    /**
     * Starts a catalog download if allowed. Only communication-system codes 4, 9 and 2 permit it,
     * and the state becomes STS_UPDATE_CFG meanwhile, which makes prepareSendLogRequest refuse
     * sends. Otherwise cfg_download_error is broadcast; with data saver on the service stops.
     */
    @Override
    public void onCatalogAutoUpdate(Intent intent) {
        Log.d("MgrService", "onCatalogAutoUpdate()");

        // チェッカーAndroidカタログファイルダウンロード開始ブロードキャストを送信
        DebugIntent.sendCatalogDownloadStartBroadcast(this);

        if (!CommonUtils.isMgrServiceAvailable(getApplicationContext())) {
            DebugIntent.sendCatalogDownloadEndBroadcast(this, 7, false);
            mCatalogUpdated = false;
            return;
        }

        //データセーバー状態判定を行い、ダウンロードを実施するかどうかを判断する。
        boolean dataSaver = SystemServices.isRestrictBackgroundStatus(getApplicationContext());
        if (!dataSaver) {

            int requestType = intent.getIntExtra("sendRequestType", 0);
            // 通信システムを取得
            int commSystem = SystemServices.getCommSystem(
                    getApplicationContext(),
                    "",
                    TelephonyUtils.getDataRoaming(getApplicationContext()),
                    true)[1];
            Log.d("MgrService", "onCatalogAutoUpdate(): カタログファイルDL直前の通信システム : " + commSystem);

            // ダウンロード可能な通信システムか判定
            boolean isMwc = commSystem == 4
                    || commSystem == 9
                    || commSystem == 2;
            if (isMwc) {
                changeState(7);
                // Kept so onMgrServiceUnavailable can cancel the running download.
                mCatalogDownload = new CatalogDownload();
                mCatalogDownload.downloadCatalogFile(getApplicationContext(), requestType);
            } else {
                // チェッカーAndroidカタログファイルダウンロード完了ブロードキャストを送信
                DebugIntent.sendCatalogDownloadEndBroadcast(this, 2, false);
                // FMSイベント"cfg_download_error"をブロードキャストする。
                Intent intentFms = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                intentFms.putExtra("event",
                        "cfg_download_error");
                intentFms.setPackage(getPackageName());
                SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intentFms);
                Log.d("MgrService", "onCatalogAutoUpdate(): CommSystem Error");
            }
        } else {
            // チェッカーAndroidカタログファイルダウンロード完了ブロードキャストを送信
            DebugIntent.sendCatalogDownloadEndBroadcast(this, 1, false);
            mCatalogUpdated = false;
            stopServiceDataSaver(getApplicationContext());
            Log.d("MgrService", "onCatalogAutoUpdate(): Data Saver ON.");
        }
    }


    /**
     * Handles the end of a real or skipped download. A real download records the date and reserves
     * the next time. An updated catalog clears kept logs, blocks starts and stops the service, and
     * onDestroy then schedules the restart. Without an update the service either stops (MVNO,
     * disabled checker or failed AUTO_SEND_TIME load) or returns to STS_RUNNING.
     */
    @Override
    public void onCatalogDownloadCompleted(Intent intent) {
        Log.d("MgrService", "onCatalogDownloadCompleted()");
        mCatalogDownload = null;

        boolean update = intent.getBooleanExtra("updated", false);
        int requestType = intent.getIntExtra("sendRequestType", 0);
        boolean skip = intent.getBooleanExtra("catalogDlSkip", false);

        Context context = getApplicationContext();
        if (!skip) {
            SharedPreferencesUtils.setCatalogDownloadDate(context, System.currentTimeMillis());
            setCatalogDownloadReservedTime();
        }

        // Clears daily counts only if the last send was aborted.
        sendlogAbortedClearCount1Day();
        //データセーバー状態判定を行い、処理を継続するかどうかを判断する。
        boolean dataSaver = SystemServices.isRestrictBackgroundStatus(context);
        if (dataSaver) {
            // チェッカーAndroidカタログファイルダウンロード完了ブロードキャストを送信
            if (!skip) {
                DebugIntent.sendCatalogDownloadEndBroadcast(this, 1, false);
            }
            mCatalogUpdated = false;
            // The loaded flag is cleared so the next onStartCommand reloads the catalog.
            mCatalogParam.catalogLoaded = false;
            stopServiceDataSaver(getApplicationContext());
            Log.d("MgrService", "onCatalogDownloadCompleted(): Data Saver ON.");
            return;
        }

        if (update) {
            CheckJpUserUtils.clearRetryTime(context);
            if (LogFileUtil.existsKeepLogCount(context)) {
                //WiFiログを削除
                FileUtils.removeWiFiLogs(context);
                //通信ログを全て削除
                FileUtils.removeAllComLogs(context);
                //キープログ状態をクリア
                LogFileUtil.clearLogCount(context);
            }
            // A send-triggered download (non-zero type) enters STS_SEND_LOG and resets the day's
            // log counts.
            if (requestType != 0) {
                changeStateToSendLog(context);
                LogFileUtil.clearLogCount1Day(context);
                Log.d("MgrService", "onCatalogDownloadCompleted(): 1day Log keep count home = " +
                        SharedPreferencesUtils.getLogCount(context, "log_count_1day_home"));
            }

            // チェッカーAndroidカタログファイルダウンロード完了ブロードキャストを送信
            DebugIntent.sendCatalogDownloadEndBroadcast(this, 0, true);

            // mCatalogUpdated makes onDestroy set the self-restart alarm after stopSelf below;
            // both start blockers stay set until onCreate clears them.
            mCatalogUpdated = true;
            mSendAlarm.onCatalogUpdate(context);
            disabledStartLogCatalogVersion(true);
            disabledStartLogGPSLocation(true);

            stopSelf();

            // チェッカーAndroid停止ブロードキャストを送信
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
        } else {
            // mAutoSendTimeLoadCatalogResult is false when the catalog failed to parse during the
            // current AUTO_SEND_TIME start.
            if (SharedPreferencesUtils.getCheckerEnable(context) && mAutoSendTimeLoadCatalogResult) {

                if (CommonUtils.isMvnoApn(context, mCatalogParam)) {
                    //  mvno端末の判定処理
                    if (!skip) {
                        // チェッカーAndroidカタログファイルダウンロード完了ブロードキャストを送信
                        DebugIntent.sendCatalogDownloadEndBroadcast(this, 52, false);
                    }
                    stopServiceMvno(false);
                } else {

                    if (!skip) {
                        // チェッカーAndroidカタログファイルダウンロード完了ブロードキャストを送信
                        DebugIntent.sendCatalogDownloadEndBroadcast(this, 0, false);
                    }

                    // STS_RUNNING is set before checkServiceStop, so a refusal there broadcasts
                    // cfg_error but leaves the running state.
                    changeState(3);
                    boolean activeMode = checkServiceStop();

                    if (!activeMode) {
                        Log.d("MgrService", "onCatalogDownloadCompleted(): The service will be stopped because there is no log collection target.");
                        return;
                    }
                    Log.d("MgrService", "onCatalogDownloadCompleted(): MgrService start.");
                    if (m_activeLogType == 1000) {
                        clearInnerStatus();
                    }
                }
            } else {
                if (!skip) {
                    //チェッカーAndroidカタログファイルダウンロード完了ブロードキャストを送信
                    DebugIntent.sendCatalogDownloadEndBroadcast(this, 51, false);
                }
                mCatalogUpdated = false;
                changeState(4);
                stopSelf();
                // チェッカーAndroid停止ブロードキャストを送信
                DebugIntent.sendCheckerAndroidStopBroadcast(this);
                Log.d("MgrService", "onCatalogDownloadCompleted(): Catalog parameter All Feature Enabled is off.");
            }
        }
    }

    /**
     * A failed download stops the service; with data saver on it also clears the loaded flag and
     * wipes data. mCatalogUpdated is cleared only when the checker is disabled, so a pending
     * update restart otherwise survives.
     */
    @Override
    public void onCatalogDownloadError() {
        mCatalogDownload = null;

        // データセーバーがオンの場合はサービスを停止する
        if (SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
            // カタログロードをOFFにしサービスを停止する
            mCatalogParam.catalogLoaded = false;
            Log.e("MgrService", "end - DataSaver ON - onReceive(Context, Intent)");
            stopServiceDataSaver(getApplicationContext());
            return;
        }
        if (!SharedPreferencesUtils.getCheckerEnable(getApplicationContext())) {
            mCatalogUpdated = false;
        }
        changeState(4);
        stopSelf();
        // チェッカーAndroid停止ブロードキャストを送信
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
        Log.d("MgrService", "=================== stop stop stop==================");
    }

    /**
     * Debug entry points that simulate a ringing or off-hook call start with the same checks as a
     * real call.
     */
    @Override
    public void onDebugContinuousRingingLog() {
        Log.d("MgrService", "onDebugContinuousRingingLog()");
        phoneStateStartLog(TelephonyManager.CALL_STATE_RINGING);
    }

    @Override
    public void onDebugContinuousOffhookLog() {
        Log.d("MgrService", "onDebugContinuousOffhookLog()");
        phoneStateStartLog(TelephonyManager.CALL_STATE_OFFHOOK);
    }

    /**
     * Shows the debug try and save counters in a short toast.
     */
    @Override
    public void onDebugLogCountCheck() {
        Log.d("MgrService", "onDebugLogCountCheck()");
        Toast.makeText(this, "実施回数: " + SharedPreferencesUtils.getDebugLogTryCount(this)
                + ", " + "保存回数: " + SharedPreferencesUtils.getDebugLogSaveCount(this),
                Toast.LENGTH_SHORT).show();
    }

	//////////////////////////////////////////////////////////////////////
	//
	//		メイン
	//
	@Override
	public void onDestroy() {
		// Releases timers, loggers, listeners and the receiver, then picks one follow-up, the
		// first matching condition winning: no logging available removes data and stops all alarms
		// except send-log; a cancelled JP user stops all alarms; a catalog update schedules a
		// restart in 100 ms; a disabled checker removes data and sets the reboot alarm. The debug
		// continuous flags are turned off last in every case.
		super.onDestroy();
		Log.d("MgrService", "onDestroy()");
		// A live timeout timer means a call log is in progress, so CMLog is stopped and released;
		// otherwise m_log is kept.
		if (m_logTimer != null) {
			m_logTimer.cancel();
			m_logTimer = null;
			// ログ保存
			CMLogData cmlogData = new CMLogData();
			if (m_log != null) {
				m_log.stopLog(cmlogData);
				m_log.clear();
				m_log = null;
			}
		}

		if (mAutoLogRepeatTimer != null) {
			mAutoLogRepeatTimer.cancel();
			mAutoLogRepeatTimer = null;
		}
		stopObservation();

		if (m_WifiQuality != null) {
			m_WifiQuality.forceStopWiFiQuality(true);
			m_WifiQuality = null;
		}

		if (m_StopLogTimer != null) {
			stopCallLogTimer();
		}

		// 1 is HANDLER_MESSAGE_AUTO_LOG_REPEAT_TIMER_FIRED; it and the runnables are removed so no
		// queued main-thread work reaches this instance.
		mHandler.removeMessages(1);
		mHandler.removeCallbacks(mAutoLogTimeoutRunnable);
		mHandler.removeCallbacks(mAutoLogEndJudgeRunnable);
		if (mWiFiConnectWaitRunnable != null) {
			mHandler.removeCallbacks(mWiFiConnectWaitRunnable);
			mWiFiConnectWaitRunnable = null;
		}

		mSharedAqiTemp.clear();

		try {
			if (mCommonLog != null) {
				mCommonLog.clear();
				mCommonLog = null;
			}
		} catch (Exception e) {
			Log.d("MgrService", "onDestroy(): err = " + e);
		}

		if (mCmlogAutoLog != null) {
			try{
				CMLogData cmlogData = new CMLogData();
				mCmlogAutoLog.stopLog(cmlogData);
				mCmlogAutoLog.clear();
				mCmlogAutoLog = null;
			} catch (NullPointerException e) {
				Log.d("MgrService","onDestroy(): Err = " + e);
			}
		}

		if (mDownloadFileAutoLog != null) {
			mDownloadFileAutoLog.cancel();
			mDownloadFileAutoLog.clearResultListener();
			mDownloadFileAutoLog = null;
		}

		if (m_WiFiThread != null) {
			m_WiFiThread.quit();
			m_WiFiThread = null;
		}

		if (m_MgrSendLog != null) {
			m_MgrSendLog.cancel();
			m_MgrSendLog = null;
		}

		if (m_receiver != null) {
			m_receiver.unregist(getApplicationContext());
			m_receiver = null;
		}

		if (mConnectivityNetworkCallback != null) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			try {
				cm.unregisterNetworkCallback(mConnectivityNetworkCallback);
			} catch (Exception e) {
				Log.e("MgrService", "onDestroy()", e);
			}
			mConnectivityNetworkCallback = null;
		}
		// Registering again with LISTEN_NONE is how the phone listener is removed.
		if (m_phoneStateListener != null) {
			SystemServices.registerPhoneStateListener(getApplicationContext(), m_phoneStateListener, PhoneStateListener.LISTEN_NONE);
			m_phoneStateListener = null;
		}

		if (mOutOfServiceLog != null) {
			mOutOfServiceLog.unregisterReceiverForOutOfServiceLog(getApplicationContext());
			mOutOfServiceLog = null;
		}

		mSharedLog = null;
		if (mTPLog != null) {
			mTPLog.clear();
			mTPLog = null;
		}

		// STS_STOP is set before the follow-up alarms are chosen.
		changeState(5);

		// checker，wifiどちらも動かせない場合
		if(!CommonUtils.isCheckerLogAvailable(getApplicationContext()) && !CommonUtils.isWifiLogAvailable(getApplicationContext())){
			// アプリケーションデータ削除
			removeDataWhenNotCheiser(getApplicationContext());
			// ログ送信以外の全てのAlarmを止める
			AlarmUtils.stopAllAlarmsExceptSendLog(getApplicationContext());
			Log.d("MgrService", "onDestroy(): Checker/Wifi log is unavailable.");

		}
		else if (CheckJpUserUtils.getJpUserState(getApplicationContext()) == 2){
			// 本番確認の結果、cancelユーザーのため
			// 次回起動アラームを設定しない。
			// 全てのアラームを止める
			AlarmUtils.stopAllAlarms(getApplicationContext());
			Log.d("MgrService", "onDestroy(): jp cancel user.");
		}
		// カタログダウンロードされ、アップデートがあった場合
		else if (mCatalogUpdated ){
			// 無条件で再起動アラームを設定
			Log.d("MgrService", "onDestroy(): CatalogUpdated set AutoRestartAlarm !");
			setAutoRestartAlarm(getApplicationContext(), 100);
		}		// checkerが無効状態
		else if (!SharedPreferencesUtils.getCheckerEnable(getApplicationContext())) {
			removeCheckerOff(getApplicationContext());
			// 全てのAlarmを止める
			AlarmUtils.stopAllAlarms(getApplicationContext());
			// 再起動アラームを設定
			AlarmRebootChecker.setRebootAlarm(getApplicationContext());
			Log.d("MgrService", "onDestroy(): reboot alarm set end.");
		}

		SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
		SharedPreferencesUtils.setDebugContinuousAutoLogGpsDisabled(this, false);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d("MgrService", "onRebind()");
	}


	//旧)ScreenOn
	@Override
	public void onScreenOn(Intent intent){
		Log.d("MgrService","onScreenOn()");
	}

	//旧)ScreenOff
	@Override
	public void onScreenOff(Intent intent){
		// Screen off only stops radio observation; the running log continues.
		Log.d("MgrService", "onScreenOff(): バックライト消灯イベント: m_activeLogType = " + m_activeLogType);
		stopObservation();
	}

	// ロガータイムアウト
	@Override
	public void onMakeLogTimeout() {
		// Ends a call log whose collection time ran out, with end kind 10. Normally the log is
		// discarded (isLogClear true), which returns NG_END_TIME_ELAPSED and is then reported and
		// cleared; with debug continuous logging on the log is kept and continues toward saving.
		Log.d("MgrService", "onMakeLogTimeout(): ログ収集終了時間経過");

		// 呼ログのみ有効。呼ログを終了させる
		if (m_logging) {
			// ログ保存
			m_log.setLogEndKind(10);
			boolean enableDataLock = !SharedPreferencesUtils.getEnableDebugContinuousLog(this);
			StopLogResult stopResult = stopLog(enableDataLock, false);
			if (stopResult != StopLogResult.OK) {
				int result = DebugIntent.convertStopLogResult(stopResult);
				DebugIntent.sendPhoneCallLogEndBroadcast(this, result, null);
				clearInnerStatus();
			}
		}
	}

	@Override
	public void onMgrServiceUnavailable() {
		// Cancels any catalog download, but a send in progress keeps the service alive.
		Log.d("MgrService", "onMgrServiceUnavailable()");
		if (mCatalogDownload != null) {
			mCatalogDownload.cancel();
			mCatalogDownload = null;
		}
		// ログ送信中であれば停止しない
		if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
			return;
		}
		changeState(4);
		stopSelf();
		DebugIntent.sendCheckerAndroidStopBroadcast(this);
	}

	@Override
	public void onEntrySharedLog(Intent intent) {
		// Registers for shared area-quality results once; the debug broadcast reports 0 on
		// success, 28 when registration fails, or the converted refusal.
		Log.d("MgrService", "onEntrySharedLog()");
		try {
			if ((mSharedLog == null) || (mCommonLog == null)) {
				Log.d("MgrService", "onEntrySharedLog(): mSharedLog or mCommonLog is null");
				return;
			}
			else if (mCommonLog.isRegisteredSharedLog()) {
				Log.d("MgrService", "onEntrySharedLog(): Already registered");
				return;
			}

			StartLogResult startlogResult = mSharedLog.isSharedLogWaitStart();
			if (startlogResult == StartLogResult.OK){
				if (mCommonLog.registerSharingAreaQualityInfoListener()){
					DebugIntent.sendSharedLogWaitStartBroadcast(this, 0);
				} else {
					DebugIntent.sendSharedLogWaitStartBroadcast(this, 28);
				}
			} else {
				int result = DebugIntent.convertStartLogResult(startlogResult);
				DebugIntent.sendSharedLogWaitStartBroadcast(this, result);
			}
		} catch (Exception e) {
			Log.d("MgrService", "onEntrySharedLog(): err = " + e);
		}
	}

	@Override
	public void onReceivedSharedLog() {
		// Takes the oldest queued sample; if isSharedLogStart accepts it, listening stops, the
		// restrict alarm is set and the shared log starts with that sample. Rejected samples are
		// dropped.
		Log.d("MgrService", "onReceivedSharedLog()");
		if (mSharedAqiTemp.size() == 0){
			Log.d("MgrService", "onReceivedSharedLog(): mSharedAqiTemp.size() = 0");
			return;
		}
		AreaQualityInfo areaQualityInfo = mSharedAqiTemp.remove(0);
		if (areaQualityInfo == null){
			Log.d("MgrService", "onReceivedSharedLog(): areaQualityInfo is not shared.");
			return;
		}

		try {
			if ((mCommonLog == null) || (mSharedLog == null)) {
				return;
			}
			if (mSharedLog.isSharedLogStart(areaQualityInfo)) {
				DebugIntent.sendSharedLogStartBroadcast(this, 0);
				mCommonLog.unregisterSharingAreaQualityInfoListener();
				SharedLog.setSharedLogRestrictAlarm(this, mCatalogParam);
				mCommonLog.startSharedLog(areaQualityInfo);
			}
		} catch (Exception e) {
			Log.d("MgrService", "onReceivedSharedLog(): err = " + e);
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onRoamingChange(Intent intent) {
		// Only a call observation in progress reacts: the new roaming value (2 when missing) is
		// stored and passed to CMLog.
		Log.d("MgrService","国内/海外判定切り替わりイベント");

		if (m_observation == null || m_observation.mPattern == null) {
			Log.d("MgrService", "end20 - onRoamingChange(Intent)");
			return;
		}

		switch (m_observation.mPattern) {
		case callObservation:

			// 収集中であれば、ログに記録しておく
			if (m_logging) {
				mEndNetworkRoaming = intent.getIntExtra("NetworkRoaming", 2);
				m_log.setNetworkRoaming(mEndNetworkRoaming);
				Log.d("MgrService", "EndNetworkRoaming: " + mEndNetworkRoaming);
			}
			break;
		}
	}

	@Override
	public void onSendLogNg(Intent intent){
		// Handles a failed send. With the service unavailable it reports and stops. Otherwise data
		// saver stops the service; a non-task failure returns to STS_RUNNING; a task failure
		// counts main-send failures, then, by the user check, stays running, starts a catalog
		// update, stops for MVNO or stops the service.
		int sendType = intent.getIntExtra("sendRequestType", 0);
		Log.d("MgrService", "onSendLogNg(): sendRequestType = " + sendType);

		Context context = getApplicationContext();
		// MgrService使用不可の場合
		if(!CommonUtils.isMgrServiceAvailable(context)){
			int errorCode = intent.getIntExtra("send_result", 0);
			// A missing send_result is reported as 4 here and 11 in the available branch.
			if(errorCode == 0){ errorCode = 4; }
			int result = DebugIntent.convertSendLogType(sendType);
			DebugIntent.sendSendLogEndBroadcast(context, result, errorCode);
			changeState(4);
			stopSelf();
			DebugIntent.sendCheckerAndroidStopBroadcast(this);
		}
		else{
			boolean isSendTask = intent.getBooleanExtra("isSendTask", false);
			int errorCode = intent.getIntExtra("send_result", 0);
			if(errorCode == 0){ errorCode = 11; }
			int result = DebugIntent.convertSendLogType(sendType);
			DebugIntent.sendSendLogEndBroadcast(context, result, errorCode);

			// データセーバーがオン状態
			if(SystemServices.isRestrictBackgroundStatus(getApplicationContext())){
				Log.e("MgrService", "onSendLogNg(): DataSaver ON");
				// The loaded flag is cleared so the next start reloads the catalog.
				mCatalogParam.catalogLoaded = false;
				stopServiceDataSaver(getApplicationContext());
			}
			else{
				sendlogAbortedClearCount1Day();
				Log.d("MgrService", "onSendLogNg(): isSendTask = " + isSendTask + "; sendRequestType = " + sendType);
				Log.d("MgrService", "@@@ ログ送信失敗");
				if(isSendTask){
					if(sendType == 0){
						int sendLogFailureCount = SharedPreferencesUtils.getSendLogFailureCount(context);
						sendLogFailureCount++;
						Log.d("MgrService", "onSendLogNg(): sendLogFailureCount = " + sendLogFailureCount);
						Log.d("MgrService", "onSendLogNg(): paramLogSendFailCount = " + mCatalogParam.paramLogSendFailCount);
						// Logs are discarded after too many failures: with paramLogSendFailCount
						// 3, a stored count of 3 becomes 4, all logs are removed and the counter
						// resets; otherwise the incremented count is stored.
						if(sendLogFailureCount > mCatalogParam.paramLogSendFailCount){
							Log.d("MgrService", "onSendLogNg(): sendLogFailureCount is max, log delete. sendLogFailureCount=" + sendLogFailureCount);
							FileUtils.removeWiFiLogs(context);
							FileUtils.removeAllComLogs(context);
							LogFileUtil.clearLogCount(context);
							SharedPreferencesUtils.setSendLogFailureCount(context, 0);
						}else{
							SharedPreferencesUtils.setSendLogFailureCount(context, sendLogFailureCount);
						}
					}
					// 本人確認結果の確認
					int cancelUserNow = CheckJpUserUtils.getJpUserState(context);
					// 本番確認待ち
					if(cancelUserNow == 0 &&
							LogFileUtil.existsKeepLogCount(context)){
						// ログが残っていれば、再送する
						changeState(3);
						Log.d("MgrService", "onSendLogNg(): log exist. changeState STS_RUNNING");
					}
					// キャンセルユーザ以外の場合
					else if(cancelUserNow != 2){
						// カタログのダウンロード
						if(isCatalogDownloadStart(sendType)){
							// Carries sendRequestType, which onCatalogAutoUpdate reads to start
							// the download.
							Intent intentFmsEvent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
							intentFmsEvent.putExtra("event", "cfg_auto_update");
							intentFmsEvent.putExtra("sendRequestType", sendType);
							intentFmsEvent.setPackage(context.getPackageName());
							SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intentFmsEvent);
							Log.d("MgrService", "onSendLogNg(): catalog download start");
						}
						// MVNO向けの呼び出し処理
						else if(CommonUtils.isMvnoApn(getApplicationContext(), mCatalogParam)){
							stopServiceMvno(false);
							Log.d("MgrService", "onSendLogNg(): mvno judge");
						}
						else{
							changeState(3);
							Log.d("MgrService", "onSendLogNg(): not catalog dl. changeState STS_RUNNING");
						}
					}
					// 本人確認結果がキャンセルユーザの場合
					else{
						SystemServices.stopService(context);
						Log.d("MgrService", "onSendLogNg(): jp cancel user judge end");
					}
				}
				else{
					changeState(3);
					Log.d("MgrService", "end2 - changeState STS_RUNNING onSendLogNg(Intent)");
				}
			}
		}
	}

	@Override
	public void onSendLogCompleted(Intent intent){
		// 終了通知
		int sendType = intent.getIntExtra("sendRequestType", 0);
		Log.d("MgrService", "onSendLogCompleted(): sendType = " + sendType);
		// MgrService使用不可の場合
		if(!CommonUtils.isMgrServiceAvailable(getApplicationContext())){
			// Reports code 4 and stops when the service became unavailable during the send.
			int errorCode = 4;
			int result = DebugIntent.convertSendLogType(sendType);
			DebugIntent.sendSendLogEndBroadcast(this, result, errorCode);
			changeState(4);
			stopSelf();
			DebugIntent.sendCheckerAndroidStopBroadcast(this);
		}
		else{
			int errorCode = 0;
			int result = DebugIntent.convertSendLogType(sendType);
			DebugIntent.sendSendLogEndBroadcast(this, result, errorCode);
			Log.d("MgrService", "@@@ ログ送信完了");
			// fms_event通知パラメータ
			Intent intentFmsEvent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
			// After a good send the next step is chosen by isCatalogDownloadStart: either
			// cfg_auto_update, or cfg_download_completed with updated false and catalogDlSkip
			// true, the extras onCatalogDownloadCompleted reads, so that path runs without
			// recording a download.
			if(isCatalogDownloadStart(sendType)){
				intentFmsEvent.putExtra("event", "cfg_auto_update");
			}
			else{
				intentFmsEvent.putExtra("event", "cfg_download_completed");
				intentFmsEvent.putExtra("updated", false);
				// カタログダウンロードはスキップする
				intentFmsEvent.putExtra("catalogDlSkip", true);
			}
			intentFmsEvent.putExtra("sendRequestType", sendType);
			intentFmsEvent.setPackage(getPackageName());
			SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intentFmsEvent);
		}
	}

	@Override
	public void onReSendLogStart(){
		// Retry send; a refused preparation is reported with 6 and a missing sender with 99, both
		// under request type 5.
		if(prepareSendLogRequest(getApplicationContext())){
			// ログ再送リトライ時間クリア
			CheckJpUserUtils.clearRetryTime(getApplicationContext());
			if(m_MgrSendLog != null){
				m_MgrSendLog.requestRetrySendLog(mCatalogParam);
			}
			else{
				DebugIntent.sendSendLogEndBroadcast(this, 5, 99);
			}
		}else{
			DebugIntent.sendSendLogEndBroadcast(this,
					5,
					6);
		}
	}

    /*
     * 送信ログ開始タイミングのイベント
     */
    @Override
    public void onSendLogStart() {

        if (prepareSendLogRequest(getApplicationContext())) {
            if (m_MgrSendLog != null) {
                m_MgrSendLog.requestSendLog(mCatalogParam);
            } else {
                DebugIntent.sendSendLogEndBroadcast(this, 1, 99);
            }

        } else {
            // Remembered so the next catalog completion or send failure clears the daily counts.
            mIsSendlogAborted = true;
            // Debug
            DebugIntent.sendSendLogEndBroadcast(this, 1, 6);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handles every alarm and start intent in this order: stop if unavailable; stop for data
        // saver or a cancelled user; with the checker disabled a reboot alarm only clears logs and
        // triggers a send; an LQC catalog request only broadcasts; the catalog loads if needed;
        // non-send actions on an MVNO APN stop; the send alarm is checked and set; a missing
        // catalog stops unless sending or updating; then shared, boost, auto-log and TP work is
        // set up and the action handled.
        Log.d("MgrService", "onStartCommand(): " + intent);

        if (!CommonUtils.isMgrServiceAvailable(this)) {
            Log.d("MgrService", "onStartCommand(): MgrService is unavailable.");
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
            return START_NOT_STICKY;
        }

        // intent is null when the system restarts the service; action then stays null and isForce
        // false.
        boolean isForce = false;
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            isForce = intent.getBooleanExtra("extra_debug_send_log_request", false);
        }
        Context aContext = getApplicationContext();
        // Background通信制限状態だったら終了

        if (SystemServices.isRestrictBackgroundStatus(aContext)) {
            Log.d("MgrService", "onStartCommand(): Data saver is on.");
            // Data saver clears logs and restores alarms before stopping.
            removeDataSaverFile(aContext);
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
            return START_STICKY;
        }
        // 国内ユーザ以外だったら終了
        if (CheckJpUserUtils.getJpUserState(aContext) == 2) {
            Log.d("MgrService", "onStartCommand(): Not jp user.");
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
            return START_STICKY;
        }

        // リブートアラームの処理
        String eventName = "sendlog_start";
        // With the checker disabled a reboot alarm only clears files, re-arms itself and triggers
        // a send; with it enabled the start continues normally.
        if ((action != null) && "com.lanretix.android.checker_android.REBOOT_CHCECKER".equals(action)) {
            if (!SharedPreferencesUtils.getCheckerEnable(getApplicationContext())) {
                // すべて削除しておく
                FileUtils.removeAllComLogs(getApplicationContext());
                FileUtils.removeWiFiLogs(getApplicationContext());
                FileUtils.removeLogDebugFile(getApplicationContext());
                // 再度アラームセットして、送信ログ開始を通知する
                AlarmRebootChecker.setRebootTime(getApplicationContext());
                Intent intentLogStart = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                intentLogStart.putExtra("event", eventName);
                intentLogStart.setPackage(getPackageName());
                SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intentLogStart);

                Log.d("MgrService", "onStartCommand(): RebootAlarm -> LogSend");
                return START_STICKY;
            }
        }

        // LQC端末の場合はカタログDLの指示を受けてCatalogDownloadタスクを起動して終了
        if ((CommonUtils.isLqcAvailable())
                && ("com.lanretix.android.checker_android.ACTION_LQC_CATALOG_DOWNLOAD".equals(action))) {
            // An LQC catalog request only asks for a catalog update with request type 0 and
            // returns.
            Intent intentCatalogDownload = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            intentCatalogDownload.putExtra("event", "cfg_auto_update");
            intentCatalogDownload.putExtra("sendRequestType", 0);
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intentCatalogDownload);
            Log.d("MgrService", "onStartCommand(): LQC catalog download execute.");
            return START_STICKY;
        }

        // Reset on each start so only this call's load result reaches onCatalogDownloadCompleted.
        mAutoSendTimeLoadCatalogResult = true;
        if (!mCatalogParam.catalogLoaded) {
            loadCatalogFile("com.lanretix.android.checker_android.AUTO_SEND_TIME".equals(action));
        }

        // Send actions are exempt from the MVNO stop.
        if (!CheckerAction.isSendLogAction(action)) {
            if (CommonUtils.isMvnoApn(getApplicationContext(), mCatalogParam)) {
                stopServiceMvno(isForce);
                return START_STICKY;
            }
        }

        // AUTO_SEND_TIME skips the boot alarm check; every action then sets the send alarm again,
        // and failure stops the service.
        if (!"com.lanretix.android.checker_android.AUTO_SEND_TIME".equals(action)) {
            // 念のためここで第１優先アラームチェック
            mSendAlarm.checkBootAlarm(this,
                    mCatalogParam,
                    getActualLogType());
        }
        if (!mSendAlarm.setAlarm(this, mCatalogParam, isForce)) {
            Log.d("MgrService", "onStartCommand(): Send log alarm failure.");
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            return START_STICKY;
        }

        // Catalogが無ければ、終了
        if (!CheckerAction.isSendLogAction(action) && !mCatalogParam.catalogLoaded) {

            if (!CatalogUtils.existCatalog(this)) {
                int state = getState();
                // Without a catalog, a send or catalog update in progress keeps the service alive;
                // otherwise it stops.
                if (state == 6 || state == 7) {
                    Log.d("MgrService", "onStartCommand(): Now " + getStateString(state));
                    return START_STICKY;
                } else {
                    Log.d("MgrService", "onStartCommand(): Not exist catalog.");

                    stopSelf();
                    DebugIntent.sendCheckerAndroidStopBroadcast(this);

                    return START_STICKY;
                }
            }
        }

        // LQC端末なら起動処理やめる
        if (!CommonUtils.isLqcAvailable()) {
            // ★共有ログ収集指示Broadcast
            SharedLog.sendEntrySharedLogIntent(this);
        }

        // ChargeBoost状態の確認
        if (CheckerAction.isLogAction(action)) {
            CommonLog.checkChargeBoost(this, mCatalogParam);
        }


        // ★デバッグ用常時ログ採取の場合は、toolsのデバッグ用常時ログ採取の指示のみでAlarm登録
        // LQC端末の場合はLQCログ実行有無で処理を分ける
        if (!SharedPreferencesUtils.getEnableDebugContinuousLog(this)
                && (!CommonUtils.isLqcAvailable() || SharedPreferencesUtils
                        .getEnableLqcLogRunning(this) == true)) {
            // The auto-log alarm is set unless debug continuous logging is on or an LQC device has
            // no LQC log running; failure stops the service.
            if (!AlarmAutoLog.setAlarmAutoLog(this, mCatalogParam, isForce)) {
                stopSelf();
                DebugIntent.sendCheckerAndroidStopBroadcast(this);
                Log.d("MgrService", "onStartCommand(): failed to set auto log alarm.");
                return START_STICKY;
            }
       }

        // Boost alarms are armed again whenever their volatile flags are set.
        if (VolatilePreferences.getIsNrBoosted()) {
            AlarmNrBoostLog.setAlarmNrBoostLog(this, mCatalogParam);
        }
        if (VolatilePreferences.getIsChargeBoosted()) {
            AlarmChargeBoostLog.setAlarmChargeBoostLog(this, mCatalogParam);
        }

        // Non-log actions: TP monitoring is started or its alarm set, send actions continue as
        // broadcasts, and a null intent stops the service with mCatalogUpdated set, so onDestroy
        // schedules a restart 100 ms later unless an earlier follow-up applies.
        if (!(action != null && CheckerAction.isLogAction(action))) {

            // TPのアラーム登録
            if ("com.lanretix.android.checker_android.TP_LOG_TIME".equals(action)) {
                try {
                    if (null != mTPLog) {
                        // When monitoring cannot start for a reason other than the limit or an
                        // ongoing monitor, the TP alarm is set again for a later attempt.
                        StartLogResult startMonitoring = mTPLog.isStartMonitoring();
                        if (startMonitoring == StartLogResult.OK) {
                            mTPLog.startMonitoring();
                        } else {
                            if (startMonitoring != StartLogResult.NG_REACHED_MAX
                                    && startMonitoring != StartLogResult.NG_ALREADY_MONITORING) {
                                AlarmTPMonitoring
                                        .setAlarmTPMonitoring(this, mCatalogParam);
                            }
                        }
                    } else {
                        Log.d("MgrService", "onStartCommand(): mTPLog is null. start to monitoring failed.");
                    }
                } catch (Exception e) {
                    Log.d("MgrService", "onStartCommand(): err = " + e);
                }
            } else {
                if (!CommonUtils.isLqcAvailable()) {
                    // TPイベント定時発行アラームのセット
                    AlarmTPMonitoring.setAlarmTPMonitoring(this, mCatalogParam);
                }
            }

            if (intent != null) {

                if (CheckerAction.isSendLogAction(action)) {
                    int requestType = 0;
                    // ★送信ログ送信開始(Mainログ送信開始)
                    if ("com.lanretix.android.checker_android.AUTO_SUBSEND_TIME".equals(action)) {
                        requestType = 2;
                        eventName = "subsendlog_start";
                    }

                    DebugIntent.sendSendLogStartBroadcast(this,
                            requestType,
                            intent.getLongExtra("extra_time", -1L));

                    // アクセス集中回避処理: 毎時0分の送信は行わない
                    if (mCatalogParam.paramEnableLoadBalancing) {
                        // Load balancing skips sends at minute 0 of any hour: a sendlog_ng event
                        // with isSendTask false and send_result 2 is broadcast instead, the extras
                        // onSendLogNg reads, and there isSendTask false only returns the state to
                        // STS_RUNNING.
                        Date date = new Date();
                        int minutes = date.getMinutes();
                        if (minutes == 0) {

                            Intent intentSendLogNg = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                            intentSendLogNg.putExtra("event",
                                    "sendlog_ng");
                            intentSendLogNg.putExtra("isSendTask", false);
                            intentSendLogNg.putExtra(
                                    "sendRequestType",
                                    requestType);
                            intentSendLogNg.putExtra("send_result",
                                    2);
                            intentSendLogNg.setPackage(getPackageName());
                            SendBroadcastWrapper.sendBroadcast(getApplicationContext(),
                                    intentSendLogNg);
                            Log.d("MgrService", "onStartCommand: send alarm failed by access load balancing");
                            return START_STICKY;
                        }
                    }

                    Intent intentSendLog = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                    intentSendLog.putExtra("event", eventName);
                    intentSendLog.setPackage(getPackageName());
                    SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intentSendLog);
                    Log.d("MgrService", "onStartCommand: normal send alarm");

                    return START_STICKY;
                } else {
                    // Catalog関連が不足しているときは削除
                    FileUtils.removeSizeZeroFile(FileUtils.getLocalDir(this));
                    FileUtils.removeSizeZeroFile(FileUtils.getLocalCatalogDir(this));

                    // Other non-send actions tidy storage: empty files in the data and catalog
                    // folders and the whole send and IMSI folders are removed.
                    FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(this));
                    FileUtils.removeDirectoryAndFile(FileUtils.getLocalImsiDir(this));
                }
            } else {
                Log.d("MgrService", "onStartCommand(): intent is null");
                mCatalogUpdated = true;
                disabledStartLogCatalogVersion(true);
                stopSelf();
                DebugIntent.sendCheckerAndroidStopBroadcast(this);
                changeState(4);
            }

            Log.d("MgrService", "onStartCommand(): " + START_STICKY);
            return START_STICKY;
        }

        // Log actions map to types: AUTO_LOG_TIME 9, NR_BOOST_LOG_TIME 17, anything else 18.
        // action is non-null here because the branch above handled null.
        int actionType = 9;
        if (action.equals("com.lanretix.android.checker_android.AUTO_LOG_TIME")) {
            actionType = 9;
        } else if (action.equals("com.lanretix.android.checker_android.NR_BOOST_LOG_TIME")) {
            actionType = 17;
        } else {
            actionType = 18;
        }

        // A running log refuses the new one; the debug broadcast reports code 2 with the next
        // alarm time.
        if (m_running) {
            if (actionType == 9) {
                Log.d("MgrService", "onStartCommand(): AUTO_LOG already log collect");
                DebugIntent.sendAutoLogStartBroadcast(this,
                        AlarmAutoLog.getNextAlarmTime(),
                        2);
            } else if (actionType == 17) {
                Log.d("MgrService", "onStartCommand(): NR_BOOST_LOG already log collect");
                DebugIntent.sendBoostLogStartBroadcast(this,
                        1,
                        AlarmNrBoostLog.getNextAlarmTime(),
                        2);
            } else {
                Log.d("MgrService", "onStartCommand(): CHARGE_BOOST_LOG already log collect");
                DebugIntent.sendBoostLogStartBroadcast(this,
                        2,
                        AlarmChargeBoostLog.getNextAlarmTime(),
                        2);
            }
            return START_STICKY;
        }

        long logTime;
        logTime = intent.getLongExtra("extra_log_time", -1L);

        Log.d("MgrService",
                "onStartCommand(): AUTO_LOG_TIME Now:"
                        + TimeUtils.getTimeFormatDebug(System.currentTimeMillis()) + ", Plans:"
                        + TimeUtils.getTimeFormatDebug(logTime));

        // Only the timed auto log counts a debug attempt.
        if (action.equals("com.lanretix.android.checker_android.AUTO_LOG_TIME")) {
            // デバッグメニュー用に定時自動ログの場合は測定回数を +1
            SharedPreferencesUtils.setDebugLogTryCount(this,
                    SharedPreferencesUtils.getDebugLogTryCount(this) + 1);
        }

        StartLogResult result = isAutoLogStart(actionType);
        if (actionType == 9) {
            DebugIntent.sendAutoLogStartBroadcast(this,
                    AlarmAutoLog.getNextAlarmTime(),
                    DebugIntent.convertStartLogResult(result));
        } else if (actionType == 17) {
            DebugIntent.sendBoostLogStartBroadcast(this,
                    1,
                    AlarmNrBoostLog.getNextAlarmTime(),
                    DebugIntent.convertStartLogResult(result));
        } else {
            DebugIntent.sendBoostLogStartBroadcast(this,
                    2,
                    AlarmChargeBoostLog.getNextAlarmTime(),
                    DebugIntent.convertStartLogResult(result));
        }
        // An accepted start runs CommonLog.startAutoLog; on LQC devices the data activity check
        // must pass first.
        if (result == StartLogResult.OK) {
            // ここにLQC用の処理

            // LQC端末圏外時試行前にデータ通信チェック
            if (!CommonUtils.isLqcAvailable()
                    || LqcUtils.checkAndSetLqcAutoLogDataActivity(
                            this,
                            9,
                            mCatalogParam.paramAutoLogProtocol)) {

                try {
                    if (null != mCommonLog) {
                        mCommonLog.startAutoLog(actionType);
                    } else {
                        Log.d("MgrService", "onStartCommand(): mCommonLog is null. startAutoLog failed.");
                    }
                } catch (Exception e) {
                    Log.d("MgrService", "onStartCommand(): err = " + e);
                }
            }

        } else {
            // A type 9 refusal for a count limit starts one signal strength reading for the NR
            // boost check unless a boost is already on; any other refusal turns both boosts off.
            if (actionType == 9
                    && (result == StartLogResult.NG_GPS_REACHED_MAX
                    || result == StartLogResult.NG_REACHED_MAX)) {

                if (!VolatilePreferences.getIsNrBoosted()
                        && !VolatilePreferences.getIsChargeBoosted()) {

                    startListenSignalStrength();
                }

            } else {
                CommonLog.setNrBoost(this, false, null);
                CommonLog.setChargeBoost(this, false, null);
            }
        }

        return START_STICKY;
    }

    /*
     * サブ送信ログ開始タイミングのイベント
     */
    @Override
    public void onSubSendLogStart() {

        // Sub-send; a refused preparation is reported with 6 and a missing sender with 99, both
        // under request type 2.
        if (prepareSendLogRequest(getApplicationContext())) {
            if (m_MgrSendLog != null) {
                m_MgrSendLog.requestSubSendLog(mCatalogParam);
            } else {
                DebugIntent.sendSendLogEndBroadcast(this, 2, 99);
            }

        } else {
            // Debug
            DebugIntent.sendSendLogEndBroadcast(this, 2, 6);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("MgrService", "onUnbind()");
        return true;
    }

    /*
     * 無線情報取得間隔の終了通知
     */
    @Override
    public void onUnrestrictStartLog(Intent intent) {

        // Ends the restrict span: alarm state 2 and time -1 are stored, starts are allowed again
        // and cfg_loaded is broadcast.
        Context aContext = getApplicationContext();
        SharedPreferencesUtils.setRestrictSpanTimeAlarmState(aContext, 2);

        Log.d("MgrService", "event: UNRESTRICT_STARTLOG");
        Log.d("MgrService", "onUnrestrictStartLog(): 無線情報取得間隔 終了");
        mRestrictStartLog = false;

        SharedPreferencesUtils.setUnrestrictSpanTime(aContext, -1L);

        Intent intentCfgLoaded = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
        intentCfgLoaded.putExtra("event", "cfg_loaded");
        intentCfgLoaded.setPackage(aContext.getPackageName());
        SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intentCfgLoaded);

    }

    /*
     * au WiFi接続時のイベント
     */
    @Override
    public void onWifiConnect(final Intent intent) {
        // Waits 3 seconds after a connect notice, then either starts a quality measurement or,
        // when isWiFiQualityStart refuses and no other log runs, writes a connect log of type 5.
        // Each refusal is reported in the Wi-Fi debug broadcast.
        Log.d("MgrService", "onWifiConnect(): au WiFi接続ツールからの接続Intent受信");
        Log.d("MgrService", "@@@ WiFi接続通知");

        // オートモード
        if (!CommonUtils.isWifiLogAvailable(getApplicationContext())) {
            DebugIntent.sendAuWifiLogStartBroadcast(this,
                    1,
                    16,
                    -1);
            Log.d("MgrService", "onWifiConnect(): Wifi log is unavailable.");
            return;
        }

        // ⇒３秒待つようにする
        // 確定するまで待つ！
        if (mWiFiConnectWaitRunnable != null) {
            // A newer notice removes the pending check, so only the last notice in a burst is
            // judged.
            mHandler.removeCallbacks(mWiFiConnectWaitRunnable);
        }
        mWiFiConnectWaitRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("MgrService", "mWiFiConnectWaitRunnable.run()");
                Context aContext = getApplicationContext();

                // Availability and the catalog switch are checked again after the wait.
                if (!CommonUtils.isWifiLogAvailable(aContext)) {
                    DebugIntent.sendAuWifiLogStartBroadcast(aContext,
                            1,
                            16,
                            -1);
                    Log.d("MgrService", "mWiFiConnectWaitRunnable.run(): Wifi log is unavailable.");
                    return;
                }

                if (!mCatalogParam.paramEnableLogWifi) {
                    DebugIntent.sendAuWifiLogStartBroadcast(aContext,
                            1,
                            3, -1);
                    Log.d("MgrService", "onWifiConnect(): WIFI_CONNECT　mCatalogParam.paramEnableLogWifi = false");
                    return;
                }

                // A null quality object means onDestroy has run.
                if (getWifiQuality(MgrService.this) == null) {
                    DebugIntent.sendAuWifiLogStartBroadcast(aContext,
                            1,
                            25,
                            -1);
                    Log.d("MgrService", "onWifiConnect(): isWiFiQualityStart before check service end");
                    return;
                }

                // オートモードならここで判断
                if (invokeIsWiFiQualityStart(MgrService.this, aContext, intent)) {
                    // デバッグメニュー用に測定回数を +1
                    SharedPreferencesUtils.setDebugLogTryCount(aContext,
                            SharedPreferencesUtils.getDebugLogTryCount(aContext) + 1);
                    if (getWifiQuality(MgrService.this) != null) {
                        getWifiQuality(MgrService.this).startWiFiQuality(intent, mCatalogParam);

                        Log.d("MgrService", "end11 - onWifiConnect(Intent)");
                    } else {
                        // タイミング的ほぼ無いが、不正にnullだったらブロードキャスト

                        Log.d("MgrService", "onWifiConnect(): isWiFiQualityStart true check service end");
                        DebugIntent.sendAuWifiLogStartBroadcast(aContext,
                                3,
                                25,
                                -1);
                    }
                } else {
                    // The connect log is written only when the quality measurement was refused and
                    // no other log holds m_running.
                    if (getWifiQuality(MgrService.this) == null) {
                        DebugIntent.sendAuWifiLogStartBroadcast(aContext,
                                1,
                                25,
                                mDebugQualityResult);
                        Log.d("MgrService", "onWifiConnect(): isWiFiQualityStart after check service end");
                        return;
                    } else if (m_running) {
                        DebugIntent.sendAuWifiLogStartBroadcast(aContext,
                                1,
                                2,
                                mDebugQualityResult);
                        Log.d("MgrService", "onWifiConnect(): other log is running");
                        return;
                    }

                    // Wi-Fi接続時のログ収集を開始
                    setActiveLogType(5);
                    // The connect log is built on its own thread by createASyncWiFiLog.
                    createASyncWiFiLog(intent);
                }
            }
        };

        mHandler.postDelayed(mWiFiConnectWaitRunnable, 3000L);
    }

    /**
     * Debug continuous auto logging: arms the auto-log alarm again until the auto-log count
     * reaches its limit, then turns the debug mode off.
     */
    void restartDebugContinuousAutoLog(int activeLogType) {
        if (activeLogType == 9 && SharedPreferencesUtils.getEnableDebugContinuousLog(this)) {
            if (LogFileUtil.isAutoLogCountReachedMax(getApplicationContext(), activeLogType, mCatalogParam)) {
                SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
                SharedPreferencesUtils.setDebugContinuousAutoLogGpsDisabled(this, false);
            } else {
                AlarmAutoLog.setAlarmAutoLog(this, null, false);
            }
        }
    }
    
    /**
     * Debug continuous call logging: requests another simulated ringing start (after type 0) or
     * off-hook start (otherwise) until the user log limit is reached.
     */
    void restartDebugContinuousCallLog(int activeLogType) {
        if(SharedPreferencesUtils.getEnableDebugContinuousLog(this)) {
            if (LogFileUtil.isUserLogCountReachedMax(this, mCatalogParam)) {
                SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
            } else {
                Intent manager = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                final String event =
                        activeLogType == 0
                                ? "debug_ringing_log_start"
                                : "debug_offhook_log_start";
                manager.putExtra("event", event);
                manager.setPackage(getPackageName());
                SendBroadcastWrapper.sendBroadcast(this, manager);
            }
        }
    }

    @Override
    public void onWifiDissconnect(Intent intent) {
        // Disconnect logs start at once, without the wait or the quality checks used for connects.
        Log.d("MgrService", "@@@ WiFi切断通知");
        if (!CommonUtils.isWifiLogAvailable(getApplicationContext())) {
            DebugIntent.sendAuWifiLogStartBroadcast(this, 2, 16, -1);
            Log.d("MgrService", "onWifiDisconnect(): Wifi log is unavailable.");
            return;
        } else if (!mCatalogParam.paramEnableLogWifi) {
            DebugIntent.sendAuWifiLogStartBroadcast(this, 2, 3, -1);
            Log.d("MgrService", "onWifiDisconnect(): WIFI_DISCONNECT\u3000mCatalogParam.paramEnableLogWifi = false");
            return;
        } else if (m_running) {
            DebugIntent.sendAuWifiLogStartBroadcast(this, 2, 2, -1);
            Log.d("MgrService", "onWifiDisconnect(): other log is running");
            return;
        }
        m_activeLogType = 6;
        createASyncWiFiLog(intent);
    }

    /**
     * Starts a call log for ringing (1) or off-hook (2). Every early refusal stores callState as
     * the last phone state. Ringing sets type 0 and off-hook type 1; other states keep the current
     * type and use a null call type.
     */
    public StartLogResult phoneStateStartLog(int callState)  {
        StartLogResult ret;
        String newCallType = "音声着信";
        Log.d("MgrService", "phoneStateStartLog()");
        Log.d("MgrService", "@@@ 音声ログ開始");
        if (!CommonUtils.isCheckerLogAvailable(this)) {
            m_lastPhoneConnectionState = callState;
            Log.d("MgrService", "phoneStateStartLog(): Checker log is unavailable.");
            return StartLogResult.NG_NOT_CHEISER;
        } else if (CommonUtils.isLqcAvailable()) {
            m_lastPhoneConnectionState = callState;
            return StartLogResult.NG_OTHERS;
        } else if (m_running) {
            m_lastPhoneConnectionState = callState;
            ret = StartLogResult.NG_ALREADY_COLLECTING;
            Log.d("MgrService", "phoneStateStartLog(): Already Running.");
            return ret;
        } else if (mDisabledStartLogCatalogVersion && mDisabledStartLogGPSLocation) {
            m_lastPhoneConnectionState = callState;
            ret = StartLogResult.NG_LOG_COLLECTION_PROHIBITION;
            Log.d("MgrService", "phoneStateStartLog(): DisabledStartLogCatalogVersion or DisabledStartLogGPSLocation");
            return ret;
        } else {
            //通信可否を取得
            int[] iNetStates = SystemServices.getCommSystem(getApplicationContext(), "音声着信", -1, true);
            // -1 means no service, refused with NG_NO_COMM.
            if(iNetStates[1] == -1){
                m_lastPhoneConnectionState = callState;
                ret = StartLogResult.NG_NO_COMM;
                Log.d("MgrService", "phoneStateStartLog(): CMLogDetail.NO_COMM");
                return ret;
            }

            if (callState == 1) {
                // MT:音声着信
                m_activeLogType = 0;
            } else if (callState == 2) {
                // MO:音声発信
                m_activeLogType = 1;
                newCallType = "音声発信";
            } else {
                newCallType = null;
            }

            PackageInfo packageInfo = new PackageInfo(newCallType, newCallType);

            packageInfo.setData(getApplicationContext(), 2);
            
            ret = startLog(packageInfo);
            
            // On failure, a collection still marked running is cleared by broadcast; otherwise
            // only the type is reset.
            if(ret != StartLogResult.OK){
                if (m_running) {
                    Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_log_destruction");
                    intent.setPackage(getPackageName());
                    SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intent);
                }
                else{
                    m_activeLogType = 1000;
                }
            }
            Log.d("MgrService" , "phoneStateStartLog(): " + ret );
            return ret;
        }
    }


    /**
     * 計測停止時処理
     * @param locationData
     */
    void saveForAutoLog(LocationData locationData) {
        // Saves a finished auto, boost or shared log from mCmlogData. Refusals send a per-type
        // failure broadcast and clear. After writing, the result fields needed for broadcasts are
        // copied before mCmlogData is nulled and the state cleared. A non-retry send may start a
        // retry send, and debug continuous auto logging is armed again.
        Log.d("MgrService", "saveForAutoLog()");
        Log.d("MgrService", "@@@ 自動測定ログ保存");
        Context context = getApplicationContext();
        // Saved first because clearInnerStatus resets m_activeLogType to 1000 before the
        // broadcasts.
        int usedLogType = m_activeLogType;
        int logSaveResult;
        if (!CommonUtils.isCheckerLogAvailable(context)) {
            if (usedLogType == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 3);
            } else if (usedLogType == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 3);
            } else if (usedLogType == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 3);
            } else if (usedLogType == 11) {
                // Next allowed shared log time: last shared log time plus the span in seconds,
                // e.g. a span of 600 adds 600,000 ms.
                long nextProhibit = SharedPreferencesUtils.getLogTimeSharedLog(context) + mCatalogParam.mSharedLogRestrictSpan * 1000L;
                DebugIntent.sendSharedLogSaveFailureBroadcast(context, nextProhibit, 3);
            }
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForAutoLog(): Checker log is unavailable.");
            return;
        } else if ((m_MgrSendLog != null) && m_MgrSendLog.getSendLogStart()) {
            if (usedLogType == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 18);
            } else if (usedLogType == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 18);
            } else if (usedLogType == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 18);
            } else if (usedLogType == 11) {
                long nextProhibit = SharedPreferencesUtils.getLogTimeSharedLog(context) + mCatalogParam.mSharedLogRestrictSpan * 1000L;
                DebugIntent.sendSharedLogSaveFailureBroadcast(context, nextProhibit, 18);
            }
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForAutoLog(): Sending log.");
            return;
        }

        if(m_MgrSendLog != null) {
            m_MgrSendLog.setAutoLogSaving(true);
        }
        StopLogResult stopResult = createAllComList(locationData, mCmlogData, null, m_activeLogType );
        if(m_MgrSendLog != null) {
            m_MgrSendLog.setAutoLogSaving(false);
        }

        if (m_MgrSendLog != null
                && m_MgrSendLog.getSendLogStart()
                && !m_MgrSendLog.isRequestTypeRetry()) {
            changeStateToSendLog(context);
        }
        if(m_MgrSendLog != null) {
            m_MgrSendLog.mLogListener.onCreatedDetailLog();
        }

        // mCmlogData must be non-null here; its result fields are read before it is cleared.
        CMLogResult result = mCmlogData.result;
        int lastCommSystem = result.mStartCommSystem;
        int collectCommSystem = result.mCommSystem;
        int deteriorationFactor = result.mNetworkDeterioration;
        logSaveResult = result.mStatusCode;
        String currentEndTime = result.mEndDateTime;
        String unrestrictSpanOnTime = result.mStartDateTime;
        int connectedTime = result.mConnectTime;

        mCmlogData = null;
        clearInnerStatus();

        if (stopResult == StopLogResult.OK) {
            if (usedLogType == 9) {
                DebugIntent.sendAutoLogStopBroadcast(context, deteriorationFactor, logSaveResult);
            } else if (usedLogType == 17) {
                DebugIntent.sendBoostLogStopBroadcast(context, 1, deteriorationFactor, logSaveResult, 0, 0);
            } else if (usedLogType == 18) {
                DebugIntent.sendBoostLogStopBroadcast(context, 2, deteriorationFactor, logSaveResult, 0, 0);
            } else if (usedLogType == 11) {
                long nextProhibit = SharedPreferencesUtils.getLogTimeSharedLog(context) + mCatalogParam.mSharedLogRestrictSpan * 1000L;
                // The shared-log broadcast reads locationData.locationMode, so type 11 saves need
                // a location.
                String linkDirection = locationData.locationMode;
                DebugIntent.sendSharedLogSaveBroadcast(context, linkDirection, nextProhibit, deteriorationFactor, logSaveResult, 0);
            }
        } else {
            if (usedLogType == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, DebugIntent.convertStopLogResult(stopResult));
            } else if (usedLogType == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, DebugIntent.convertStopLogResult(stopResult));
            } else if (usedLogType == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, DebugIntent.convertStopLogResult(stopResult));
            } else if (usedLogType == 11) {
                long nextProhibit = SharedPreferencesUtils.getLogTimeSharedLog(context) + mCatalogParam.mSharedLogRestrictSpan * 1000L;
                DebugIntent.sendSharedLogSaveFailureBroadcast(context, nextProhibit, DebugIntent.convertStopLogResult(stopResult));
            }
        }

        // The measurement result is sent through LqcUtils whatever the save result was.
        LqcUtils.sendMeasurementResult(this, unrestrictSpanOnTime, currentEndTime, connectedTime,
                CommonUtils.networkDeteriorationToResult(deteriorationFactor),
                usedLogType, mCatalogParam.paramAutoLogProtocol);

        // ログリトライ送信 start 条件チェック
        if (m_MgrSendLog != null) {
            Log.d("MgrService", "saveForAutoLog(): MgrSendLog isRequestTypeRetry = " + m_MgrSendLog.isRequestTypeRetry());
            if (!m_MgrSendLog.isRequestTypeRetry()) {
                if(CheckJpUserUtils.checkAndStartRetrySend(context, lastCommSystem, collectCommSystem)) {
                    Log.d("MgrService", "saveForAutoLog(): log retry send start");
                }
            }
        }

        restartDebugContinuousAutoLog(usedLogType);

    }

    /**
     * 自動測定以外の計測停止時処理
     *
     * @param locationData
     * @param cmlogData
     */
    void saveForHomeLog(LocationData locationData, CMLogData cmlogData) {
        // Saves a finished call log and counts it toward the restrict span. Once the count reaches
        // paramLogRestrictSpanCountHome, the restrict alarm is set and mRestrictStartLog follows
        // its result. Traffic learning is saved and cleared, the GPS state reset and the type
        // returns to 1000.
        Log.d("MgrService", "saveForHomeLog()");
        Log.d("MgrService", "@@@ ユーザーログ保存");
        Context context = getApplicationContext();
        if (!CommonUtils.isCheckerLogAvailable(context)) {
            DebugIntent.sendPhoneCallLogEndBroadcast(this, 3, null);
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForHomeLog(): Checker log is unavailable.");
            return;
        } else if ((m_MgrSendLog != null) && m_MgrSendLog.getSendLogStart()) {
            DebugIntent.sendPhoneCallLogEndBroadcast(this, 18, null);
            if (m_log != null) {
                m_log.clearLog();
            }
            clearInnerStatus();
            Log.d("MgrService", "saveForHomeLog(): Send Log running.");
            return;
        }

        if(m_MgrSendLog != null) {
            m_MgrSendLog.setDataLogSaving(true);
        }

        StopLogResult stopResult = createAllComList(locationData, cmlogData, null, m_activeLogType);

         if(m_MgrSendLog != null) {
             m_MgrSendLog.setDataLogSaving(false);
         }

        if (m_MgrSendLog != null
                && m_MgrSendLog.getSendLogStart()
                && !m_MgrSendLog.isRequestTypeRetry()) {
            changeStateToSendLog(context);
        }
        if(m_MgrSendLog != null) {
            m_MgrSendLog.mLogListener.onCreatedDetailLog();
        }

        // m_running is cleared here because stopLog leaves it set on success.
        m_running = false;

        // Example with paramLogRestrictSpanCountHome 3: the third counted save makes the count 3,
        // which meets the limit and starts the span.
        final int restrictSpanCount = SharedPreferencesUtils.getLogRestrictSpanCountHome(context) + 1;
        SharedPreferencesUtils.setLogRestrictSpanCountHome(context, restrictSpanCount);
        int logLimitCount = mCatalogParam.paramLogRestrictSpanCountHome;

        Log.d("MgrService", "saveForHomeLog(): mRoaming=" + mRoaming
                + " restrictSpanCount=" + restrictSpanCount
                + " logLimitCount=" + logLimitCount);

        if (logLimitCount <= restrictSpanCount) {
            // 無線情報取得間隔を待つ
            mRestrictStartLog = setRestrictSpanTimeAlarm(context);
            Log.d("MgrService", "saveForHomeLog(): 無線情報取得間隔 フラグ変更 -> " + mRestrictStartLog);
            LogFileUtil.clearUnrestrictLogCount(context);
        }

        if (stopResult == StopLogResult.OK) {
            DebugIntent.sendPhoneCallLogEndBroadcast(this, DebugIntent.convertStopLogResult(stopResult),
                                                     SharedPreferencesUtils.getUnrestrictSpanTime(this));
        } else {
            DebugIntent.sendPhoneCallLogEndBroadcast(this, DebugIntent.convertStopLogResult(stopResult), null);
        }

        trafficBehaviorDataUpdate();
        // ログ送信中フラグに関わらずログ破棄は行う
        m_log.clearTrafficStudyData();

        disabledStartLogGPSLocation(false);
        
        // Cleared while the type is still set; the type is then kept for the debug restart and
        // reset.
        GpsCounter.setGpsPositioning(false, m_activeLogType);
        int lastLogType = m_activeLogType;
        m_activeLogType = 1000;
        if (m_MgrSendLog != null && !m_MgrSendLog.isRequestTypeRetry()) {
            CMLogResult result = cmlogData.result;
            if (CheckJpUserUtils.checkAndStartRetrySend(context, result.mStartCommSystem, result.mCommSystem)) {
                Log.d("MgrService", "saveForHomeLog(): log retry send start");
            }
        }
        restartDebugContinuousCallLog(lastLogType);
    }

    /** 位置情報用のハンドラスレッド */
    public static class LocationHandlerThread extends HandlerThread {
        /**
         * Named HandlerThread type for location work.
         */
        public LocationHandlerThread() {
            super("LocationHandlerThread");
        }
    }


    /**
     * *********************************************************************************************
     * @brief TPログをデータベースに保存する
     * @param[in]   location   ロケーション情報、nullを許容
     * @return void
     * @retval なし
     * **********************************************************************************************
     */
    void saveForTPLog(LocationData location) {
        // Saves a TP log. It needs the checker available, a location unless on LQC, airplane mode
        // off, no app standby and mCmlogData marked usable by getCMLogData; every other case drops
        // the data and clears. After saving, the next TP monitoring alarm is timed from the log's
        // end time.
        Log.d("MgrService", "saveForTPLog()");
        Log.d("MgrService", "@@@ TP測定ログ保存");

        final Context context = getApplicationContext();

        if(!CommonUtils.isCheckerLogAvailable(context)) {
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForTPLog(): Checker log is unavailable.");
            return;
        }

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
                // Values are copied before mCmlogData is nulled and clearInnerStatus runs.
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
                    if (m_MgrSendLog.isRequestTypeRetry() == false) {
                        if (CheckJpUserUtils.checkAndStartRetrySend(context, startCommSystem, endCommSystem)) {
                            Log.d("MgrService", "saveForTPLog(): log retry send start");
                        }
                    }
                }

                // 終了日時が取得できない場合は現在時刻を使う
                long endTime = CMLog.getStringTime(strEndDateTime);
                // An end time that getStringTime reads as 0 is replaced with now as the alarm
                // base.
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
        // Only sets the type; onWifiConnect calls it before starting a connect log.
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
        // Reuses one RepeatTimer. Each tick posts message 1 only when none is queued, so a busy
        // main thread has at most one pending tick.
        Log.d("MgrService", "setAutoLogRepeatTimer()");

        if (mAutoLogRepeatTimer == null) {
            mAutoLogRepeatTimer = new RepeatTimer(true);
        }

        mAutoLogRepeatTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.d("MgrService", "AutoLogRepeatTimer.run(): Repeat timer fired.");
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
        // Chooses the deterioration code from whether service was lost during the log and, for a
        // non-zero skipReasonId, whether a connection was made. Example: start code 3 and end -1
        // is a loss; skipReasonId 0 gives 10, non-zero with a connection 11, without one 13.
        // Without a loss the codes are 0, 1 and 3. mCmlogData must be non-null.
        CMLogResult cmLogResult = mCmlogData.result;

        int startNetworkSystem = cmLogResult.mStartCommSystem;
        int endNetworkSystem = cmLogResult.mCommSystem;

        // 開始時は通信方式があり、終了時に通信方式がなくなった場合
        boolean isChangeCommToCommFail = true;
        if(-1 == startNetworkSystem || -1 !=  endNetworkSystem){
            isChangeCommToCommFail = false;
        }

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
        // Starts a TP measurement: prepare, start the HTTPS download, then request area quality;
        // exceptions are only logged.
        Log.d("MgrService", "startTPLog()");

        try {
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
        // Stops observation only when it is active; does nothing before onCatalogLoaded creates
        // it.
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
        // Reports the TP result to CommonLog only when both TPLog and CommonLog exist and a result
        // was returned.
        Log.d("MgrService", "stopTPLog()");
        try {
            TPData tpData = null;
            if(mTPLog != null){
                tpData = mTPLog.resultTPLog();
            } else {
                Log.d("MgrService", "stopTPLog(): mTPLog is null.");
            }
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
        // Needs m_log non-null; runs the traffic update on the shared cached pool.
        Log.d("MgrService", "start - trafficBehaviorDataUpdate()");
        Context context = getApplicationContext();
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
        // Arms the UNRESTRICT_STARTLOG alarm and stores its time with state 1, which
        // restoreRestrictSpanTimeAlarm and setRestrictSpanTimeAlarmInit read back. Request code 0
        // with FLAG_UPDATE_CURRENT reuses one PendingIntent on every call.
        Log.d("MgrService", "setRestrictSpanTimeAlarm()");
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
        SharedPreferencesUtils.setUnrestrictSpanTime(context, time);
        SharedPreferencesUtils.setRestrictSpanTimeAlarmState(context, 1);
    }

    /** ログ停止結果 */
    public enum StopLogResult {
        /**
         * Outcomes of stopping or saving a log; DebugIntent.convertStopLogResult turns them into
         * codes for the debug broadcasts.
         */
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

    /**
     * Android 5(21)以上
     * Use ConnectivityNetworkCallback
     * ネットワークコールバック
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class ConnectivityNetworkCallback extends ConnectivityManager.NetworkCallback {

        /**
         * When the default network becomes a mobile one, the APN from NetworkInfo.getExtraInfo is
         * stored and any Wi-Fi quality measurement is force-stopped.
         */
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
