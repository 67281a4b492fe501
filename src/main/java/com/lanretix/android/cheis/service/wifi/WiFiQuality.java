/*
 * Runs one Wi-Fi experience measurement session at a time and saves its result as an encrypted log
 * file. startWiFiQuality starts a worker thread that checks that Wi-Fi logging is available and
 * that the link is Wi-Fi, then either records access-point data at once (when the end-judge time
 * is zero) or starts a DownloadFile and a repeating Timer. The download callbacks and the timer
 * fill the shared CMLogResult; saving runs through saveWifiQuality and createWiFiQualityData, and
 * endWiFiQuality tears the thread down. mStandby tells callers whether a new session may start. It
 * stays false while a session runs and while a persisted collect-restrict alarm is pending. The
 * registered receiver, the worker thread, the timer and the download callbacks all read and write
 * the same flags and log objects.
 */
package com.lanretix.android.cheis.service.wifi;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadFile;
import com.lanretix.android.cheis.interfaces.CheisModuleInterface;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogDetail;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.service.MgrSendLog;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.klop2.module.ModuleIFBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/********************************************************
 * Wi-Fi体感
********************************************************/
public class WiFiQuality {
    final private static String  TAG = "WiFiQuality";
    /**
     * Sentinel for the enhance download result when no download ran; being negative, it keeps
     * createWiFiQualityData from writing the second, enhance file.
     */
    final public static int DOWNLOAD_RESULT_NOT_PERFORMED = Integer.MIN_VALUE;  //0x80000000 ダウンロードが行われなかった状態
    final public static int DOWNLOAD_RESULT_NOT_WIFI = -2; //WiFiではない状態
    final public static int DOWNLOAD_RESULT_ABORT = -1; //ダウンロードが途中で失敗して終了した状態
    final public static int DOWNLOAD_RESULT_TIMEOUT = 1; //タイムアウトによりダウンロードが終了した状態
    final public static int DOWNLOAD_RESULT_IO_EXCEPTION = 3;
    /**
     * Created only after the download has started, so forceStopWiFiQualityForNotWifi does nothing
     * beyond setting its flag until this is non-null.
     */
    private Timer mTimer = null;
    private CatalogParameter mCatalogParameter;

    /**
     * Action of the app-internal broadcast that ends the collect-restrict period; both the alarm
     * PendingIntent and the receiver filter use it.
     */
    final private static String WIFI_UNRESTRICT_START = "com.lanretix.android.checker_android.WIFI_UNRESTRICT_START";

    //待受状態
    private boolean mStandby = true;
    //収集中状態
    private boolean mLogging = false;
    //通信中
    private boolean mDownloading = false;
    private CMLogDetail mLogDetail = null;
    private CMLogResult mLogResult = null;
    /**
     * Carries the intent that triggered the session into every log file written by
     * LogFileUtil.createWifiLog and into WiFiApInfo.
     */
    private final MgrService.WiFiLogInfo mWiFiLogInfo = new MgrService.WiFiLogInfo();
    private ResultListener mResultListener;
    private WiFiQualityThread mWiFiQualityThread = null;
    private final Context mContext;
    /**
     * Measurement length in seconds; it is both the first delay and the period of the timer, and
     * zero selects the no-download path in the thread.
     */
    private final int mEndJudgeTime;
    /**
     * Restrict period in minutes started after a successful save; zero means the object returns to
     * standby at once and sets no alarm.
     */
    private final int mCollectRestrictSpan;
    private WiFiQualityReceiver mReceiver = null;
    private MgrSendLog m_MgrSendLog;

    public WiFiQuality(final Context context, final int endJudgeTime, final int collectRestrictSpan) {
        Log.d(TAG, "WiFiQuality()");
        mContext = context;
        mEndJudgeTime = endJudgeTime;
        mCollectRestrictSpan = collectRestrictSpan;
        // The receiver is registered before the persisted alarm is checked, so an alarm re-armed
        // here can already be received.
        setReceiver();
        setWifiUnrestrictSpanTimeAlarmInit();
    }

    /**
     * Re-arms the restrict alarm with the persisted time, but only while the persisted state is 1
     * (armed); the receiver sets it to 2 once the alarm has fired, so a fired alarm is not armed
     * again.
     */
    public static void restoreAlarm(final Context context) {
        if (SharedPreferencesUtils.getWifiUnrestrictSpanTimeAlarmState(context) == 1) {
            final long time = SharedPreferencesUtils.getWiFiUnrestrictSpanTime(context);
            setAlarm(context, time);
        }
    }

    private static void setAlarm(final Context context, long time) {
        final String action = WIFI_UNRESTRICT_START;
        final Intent intent = new Intent(action);
        // Makes the broadcast explicit to this package, which matches the not-exported receiver
        // registration on newer Android versions.
        intent.setPackage(context.getPackageName());
        final int requestCode = 0;
        // Action and request code never change here, so every call resolves to the same
        // PendingIntent. FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        SystemServices.setAlarm(context, requestCode, time, pendingIntent);
        Log.d(TAG, "setAlarm(): action = " + action + " time = " + new Date(time));

        Log.d(TAG, "Alarm設定契機 - WiFi体感の無線ログ保持間隔時間の解除タイマ");
        Log.d(TAG, "@@@ WiFi体感の無線ログ保持間隔時間の解除アラーム設定 " + TimeUtils.getTimeFormatDebug(time));
        // Stores the time and marks state 1 so that restoreAlarm and
        // setWifiUnrestrictSpanTimeAlarmInit can recover the alarm after the process or this
        // object is recreated.
        SharedPreferencesUtils.setWiFiUnrestrictSpanTime(context, time);
        SharedPreferencesUtils.setWifiUnrestrictSpanTimeAlarmState(context, 1);
    }

    /********************************************************
     * ダウンロード開始時の日付時刻情報を生成
     ********************************************************/
    private void setCMLogDetailDefaultValue() {
        Log.d(TAG, "setCMLogDetailDefaultValue()");
        // A fresh detail object per session; its only value set here is the start time string from
        // getDateTime.
        mLogDetail = new CMLogDetail();
        mLogDetail.mDateTime = getDateTime();
    }

    /********************************************************
     * WiFiQualityログの中に書き出す指定Intentと以降の状態記録ログのデフォルト値設定.
     * ダウンロード前のログ内容を事前に登録
     ********************************************************/
    private void setCMLogResultDefaultValue() {
        Log.d(TAG, "setCMLogResultDefaultValue()");
        mLogResult = new CMLogResult();
        mLogResult.mStartDateTime = getDateTime();
        // Marks the Wi-Fi setting as on for every session, because a session is started only from
        // a Wi-Fi setting trigger.
        mLogResult.mWiFiSetting = true;
    }

    /********************************************************
     * WiFiQualityReciverの登録
     ********************************************************/
    private void setReceiver() {
        Log.d(TAG, "setReceiver()");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WIFI_UNRESTRICT_START);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        mReceiver = new WiFiQualityReceiver();
        // From TIRAMISU on, the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from inside the app reach it, which is enough for the package-scoped alarm
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, intentFilter);
        }
    }

    /********************************************************
     * 無線ログ保持間隔時間の解除タイマーのアラームをセット
     ********************************************************/
    private void setWifiUnrestrictSpanTimeAlarm() {
        Log.d(TAG, "setWifiUnrestrictSpanTimeAlarm()");
        // With no restrict period, the session end returns straight to standby so the next trigger
        // may start a new session.
        if (mCollectRestrictSpan == 0) {
            Log.d(TAG, "setWifiUnrestrictSpanTimeAlarm(): mStandby = " + mStandby + " -> true");
            mStandby = true;
            Log.d(TAG, "setWifiUnrestrictSpanTimeAlarm(): The value is zero.");
            return;
        }

        final long CONVERT_MSEC = 1000L;
        final long currentTime = System.currentTimeMillis() + 1;
        // Minutes are converted to milliseconds: a span of 30 gives 30 * 60 * 1000 = 1,800,000 ms
        // added to the current time. mStandby is left false until the alarm fires.
        final long time = currentTime + (mCollectRestrictSpan * 60 * CONVERT_MSEC);
        setAlarm(mContext, time);
    }

    /********************************************************
     * 無線ログ保持間隔時間の解除タイマーをチェック
     ********************************************************/
    private void setWifiUnrestrictSpanTimeAlarmInit() {
        Log.d(TAG, "setWifiUnrestrictSpanTimeAlarmInit()");
        final long currentTime = System.currentTimeMillis() + 1;
        final long time = SharedPreferencesUtils.getWiFiUnrestrictSpanTime(mContext);
        // The +1 on the current time makes a stored time that is at most one millisecond ahead
        // count as past. In that case no alarm is set and the object is in standby.
        if (time <= currentTime) {
            Log.d(TAG, "setWifiUnrestrictSpanTimeAlarmInit(): mStandby = " + mStandby + " -> true");
            mStandby = true;
            Log.d(TAG, "setWifiUnrestrictSpanTimeAlarmInit(): Alarm time is in the past.");
            return;
        }

        Log.d(TAG, "setWifiUnrestrictSpanTimeAlarmInit(): mStandby = " + mStandby + " -> false");
        // A stored time still in the future means the restrict period is running: collection stays
        // blocked and the alarm is re-armed for the same time.
        mStandby = false;
        setAlarm(mContext, time);
    }

    /********************************************************
     * WiFiQualityThreadのインスタンスを終了させる
     ********************************************************/
    private void stopWiFiQuality(boolean forceStop) {
        Log.d(TAG, "stopWiFiQuality()");
        Log.d(TAG, "@@@ WiFi体感停止");
        // stopWiFiQualityThread cancels the download and the timer and sets the forced-stop flag
        // that the download callbacks read. join then waits at most 100 ms for the thread.
        if (mWiFiQualityThread != null) {
            try {
                mWiFiQualityThread.stopWiFiQualityThread(forceStop);
                mWiFiQualityThread.join(100);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Clearing the reference in finally lets startWiFiQuality create a new thread even
                // when the join is interrupted.
                mWiFiQualityThread = null;
            }
        }
        // Both flags are reset so that a late timer tick or a late receiver event after the stop
        // no longer counts or saves anything.
        mLogging = false;
        mDownloading = false;
    }

    /********************************************************
     * WiFiQualityThreadを強制終了したい場合や終了が必要な場合
     ********************************************************/
    public void forceStopWiFiQuality(final boolean isCallByMyService) {
        Log.d(TAG, "forceStopWiFiQuality()");
        stopWiFiQuality(true);

        // When called for the service's own teardown, the receiver is unregistered and the
        // exception from a second unregister is swallowed. Any other caller only re-evaluates
        // standby from the persisted alarm.
        if (isCallByMyService) {
            if (mReceiver != null) {
                try {
                    mContext.unregisterReceiver(mReceiver);
                } catch (final Exception e) {
                    Log.d(TAG, "forceStopWiFiQuality(): " + e);
                }
                mReceiver = null;
            }
        } else {
            setWifiUnrestrictSpanTimeAlarmInit();
        }
    }

    /********************************************************
     * Wi-Fi以外になった場合にスレッドへ強制停止を伝える
     ********************************************************/
    public void forceStopWiFiQualityForNotWifi() {
        Log.d(TAG, "forceStopWiFiQualityForNotWifi()");
        // Only a running session is told about the loss of Wi-Fi; without a thread the call has no
        // effect.
        if (mWiFiQualityThread != null) {
            mWiFiQualityThread.forceStopWiFiQualityForNotWifi();
        }
    }

    /********************************************************
     * 待受状態STANDBYの取得
     ********************************************************/
    public boolean getStandby() {
        return mStandby;
    }

    /********************************************************
     * WiFiSettingBroadcastReceiverからWi-Fiログ収集開始を依頼された場合にインスタンスを作成する
     ********************************************************/
    public boolean startWiFiQuality(final Intent wifiIntent, final CatalogParameter catalogParameter) {
        Log.d(TAG, "startWiFiQuality()");
        Log.d(TAG, "@@@ WiFi体感開始");
        mWiFiLogInfo.intent = wifiIntent;
        mCatalogParameter = catalogParameter;
        setCMLogDetailDefaultValue();
        setCMLogResultDefaultValue();
        // Only one thread may exist. A second start is reported by a debug broadcast and returns
        // false, and the running session goes on.
        if (mWiFiQualityThread != null) {
            Log.d(TAG, "startWiFiQuality(): The thread already exists.");
            DebugIntent.sendAuWifiLogStartBroadcast(mContext, 3, 2, -1);
            return false;
        }

        // The MgrSendLog singleton is fetched lazily on the first start and kept for later
        // sessions.
        if (m_MgrSendLog == null) {
            m_MgrSendLog = MgrSendLog.getInstance();
        }

        Log.d(TAG, "before mStandby=" + mStandby);
        mStandby = false;
        Log.d(TAG, "after mStandby=" + mStandby);
        mWiFiQualityThread = new WiFiQualityThread();
        // The listener is only needed on the zero-end-judge-time path, where the thread calls it
        // directly after saving. It ends the session and then clears the saving flag and notifies
        // the log listener.
        if (mEndJudgeTime == 0) {
            mWiFiQualityThread.setResultListener(new WiFiQuality.ResultListener() {
                @Override
                public void onLogSaved(final MgrService.StopLogResult result) {
                    Log.d(TAG, "WiFiQuality.ResultListener.onLogSaved()");
                    endWiFiQuality(result);
                    if (m_MgrSendLog != null) {
                        m_MgrSendLog.setWiFiQualityLogSaving(false);
                        m_MgrSendLog.mLogListener.onCreatedDetailLog();
                    }
                }
            });
        }
        // The thread does its checks itself, so true here only means the thread was started, not
        // that logging is running.
        mWiFiQualityThread.start();
        DebugIntent.sendAuWifiLogStartBroadcast(mContext, 3, 0, -1);


        return true;
    }

    /********************************************************
     * 現在の日付時刻を文字列にして戻す
     ********************************************************/
    private String getDateTime() {
        return getDateTime(System.currentTimeMillis());
    }

    /********************************************************
     * 指定時刻を「yyyyMMddHHmmss」+ 1/10秒の文字列にして戻す
     ********************************************************/
    private String getDateTime(final long time) {
        final Calendar calendar = Calendar.getInstance();
        final Date date = new Date(time);
        calendar.setTimeInMillis(time);
        // Only the milliseconds field is used, to add a tenths-of-a-second digit after the
        // yyyyMMddHHmmss part.
        final int mSec = calendar.get(Calendar.MILLISECOND);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        String ret;
        // Below 100 ms the tenths digit is 0; otherwise the first of the three digits is the
        // tenths digit, so 345 ms adds "3" and 57 ms adds "0".
        if (mSec < 100) {
            ret = sdf.format(date) + "0";
        } else {
            final String mSecStr = Integer.toString(mSec);
            ret = sdf.format(date) + mSecStr.substring(0, 1);
        }
        Log.d(TAG, "getDateTime(): " + ret);
        return ret;
    }

    /********************************************************
     * WiFiQualityの終了時点で、画面側のflag等を更新する
     ********************************************************/
    private void endWiFiQuality(final MgrService.StopLogResult result) {
        Log.d(TAG, "endWiFiQuality()");
        // Stops the thread without the forced-stop flag, so any cancel callback it triggers is not
        // reported as a forced stop.
        stopWiFiQuality(false);

        final int debugResultCode = DebugIntent.convertStopLogResult(result);
        DebugIntent.sendAuWifiLogStopBroadcast(mContext, 3, debugResultCode);
        // Only a successful save starts the restrict period; any failure returns to standby at
        // once so collection may be tried again.
        if (result == MgrService.StopLogResult.OK) {
            setWifiUnrestrictSpanTimeAlarm();
        } else {
            Log.d(TAG, "before mStandby=" + mStandby);
            mStandby = true;
            Log.d(TAG, "after mStandby=" + mStandby);
        }
    }

    /***********************************************
     * WiFiQuality broadcast receiver .
     ***********************************************/
    private class WiFiQualityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "onReceive()");
            final String action = intent.getAction();
            Log.d(TAG, "broadcast: action=" + action);
            if (action == null) {
                Log.d(TAG, "action == null");
                return;
            }
            if (action.equals(WIFI_UNRESTRICT_START)) {
                // State 2 marks the alarm as fired, so restoreAlarm will not set it again, and
                // collection is allowed once more.
                SharedPreferencesUtils.setWifiUnrestrictSpanTimeAlarmState(context, 2);
                Log.d(TAG, "onReceive(): WIFI_UNRESTRICT_START mStandby = " + mStandby + " -> true");
                mStandby = true;
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                final Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                final NetworkInfo newNetwork = (NetworkInfo) extras.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
                if (newNetwork != null) {
                    final NetworkInfo.State state = newNetwork.getState();
                    if (state.equals(NetworkInfo.State.DISCONNECTED)) {
                        // Disconnections are counted only between the Wi-Fi check in the thread
                        // and the end of measurement, so events before or after a session do not
                        // change the result.
                        if (mLogging) { // 収集中のみ集計する
                            mLogResult.mWiFiDisconnectedCount++;
                            Log.d(TAG, "mWiFiDisconnectedCount=" + mLogResult.mWiFiDisconnectedCount);
                        }
                    }
                }
            }
        }
    }

    /********************************************************
     * WiFiQualityThread.
     ********************************************************/
    private class WiFiQualityThread extends Thread {
        final private static String TAG = "WiFiQualityThread";
        /**
         * Set by stopWiFiQualityThread before the download is cancelled, so the resulting callback
         * ends the session as a forced stop instead of saving.
         */
        private boolean mIsForcedStop;
        /**
         * Set when Wi-Fi is lost during the session; the download callbacks then report not-Wi-Fi
         * results or mark the enhance result as not performed.
         */
        private boolean mIsForcedStopForNotWifi;
        private DownloadFile mDownloadTask = null;

        /********************************************************
         * 終了時。渡されたリスナー（インターフェース）を記憶する
         ********************************************************/
        public void setResultListener(final ResultListener resultListener) {
            Log.d(TAG, "setResultListener()");
            // The listener is kept in the outer object and only the first one is stored; later
            // calls leave it unchanged.
            if (mResultListener == null) {
                mResultListener = resultListener;
            }
        }

        /********************************************************
         * スレッドの主処理
         ********************************************************/
        @Override
        public void run() {
            Log.d(TAG, "run()");
            // Each early return clears the thread reference and returns to standby so the next
            // trigger can start again. The debug broadcast reports the reason code.
            if (!CommonUtils.isWifiLogAvailable(mContext)) {
                DebugIntent.sendAuWifiLogStopBroadcast(mContext, 3, 3);
                Log.d(TAG, "WiFiQualityThread.run(): Wifi log is unavailable.");
                mWiFiQualityThread = null;
                mStandby = true;
                return;
            }

            // Index 1 of the returned array is the communication system, and 2 means Wi-Fi, as the
            // inline comment says.
            final int commSystem = SystemServices.getCommSystem(mContext, "", -1, true)[1];
            if (commSystem != 2) { // WiFi では無い
                DebugIntent.sendAuWifiLogStopBroadcast(mContext, 3, 22);
                Log.d(TAG, "WiFiQualityThread.run(): commSystem is " + commSystem);
                mWiFiQualityThread = null;
                mStandby = true;
                return;
            }

            mLogging = true;

            // With no end-judge time, only end-point data is taken: the main result is recorded as
            // timeout and the enhance result as not performed, so exactly one log file is written.
            if (mEndJudgeTime == 0) { // 収集時間が0の場合はDLしない
                getEndPointData();
                mLogResult.mEndDateTime = getDateTime();
                mLogging = false;
                mLogResult.mDownloadFailureResult = DOWNLOAD_RESULT_TIMEOUT;
                mLogResult.enhanceDownloadFailureResult = DOWNLOAD_RESULT_NOT_PERFORMED;
                if (m_MgrSendLog != null) {
                    m_MgrSendLog.setWiFiQualityLogSaving(true);
                }
                // The listener set in startWiFiQuality ends the session with this result and
                // clears the saving flag set just above.
                mResultListener.onLogSaved(createWiFiQualityData());
                Log.d(TAG, "run(): Log collection time is zero.");
                return;
            }

            mDownloading = true;
            mDownloadTask = new DownloadFile(mContext, mCatalogParameter);
            // downloadFile only starts the task; the result comes back later through the callbacks
            // on DownloadFile.ResultListener.
            downloadFile();

            mTimer = new Timer();
            // Delay and period are both mEndJudgeTime seconds, for example 60 gives a first tick
            // after 60,000 ms. endWiFiQuality cancels the timer, so normally only the first tick
            // does work.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "mTimer.run()");
                    // If logging has already stopped, the session was ended elsewhere without
                    // cancelling the timer, so this tick ends it with NG_NO_LOGGING_FLAG.
                    if (!mLogging) {
                        endWiFiQuality(MgrService.StopLogResult.NG_NO_LOGGING_FLAG);
                        Log.d(TAG, "mTimer.run(): Collecting WifiQualityLog.");
                        return;
                    }

                    mLogResult.mEndDateTime = getDateTime();
                    mLogging = false;
                    // A running download is cancelled and onCancelled saves the log. If the
                    // download has finished, onDownloaded has only filled the result, so the save
                    // happens here.
                    if (mDownloading && mDownloadTask != null) {
                        mDownloadTask.cancel();
                    } else {
                        saveWifiQuality();
                        // 詳細Wi-Fi無線ログ
                        restartDebugContinuousWifiQualityLog();
                    }
                }
            }, mEndJudgeTime * 1000L, mEndJudgeTime * 1000L);
        }

        /**
         * Writes the main log file and, when an enhance measurement ran, a second file. It returns
         * the result used by endWiFiQuality.
         */
        private MgrService.StopLogResult createWiFiQualityData() {
            Log.d(TAG, "createWiFiQualityData()");
            Log.d(TAG, "@@@ WiFi体感ログ生成");
            if (!CommonUtils.isWifiLogAvailable(mContext)) {
                Log.d(TAG, "createWiFiQualityData(): Wifi log is unavailable.");
                return MgrService.StopLogResult.NG_NOT_CHEISER;
            }
            List<CMLogDetail> details = new ArrayList<>();
            details.add(mLogDetail);
            final CMLogData logData = new CMLogData();
            logData.result = mLogResult;
            logData.detail = details;
            // The LogFileUtil instance is made for log kind 7 with the catalog parameters; it
            // names the file and updates the stored log count.
            LogFileUtil logFileUtil = new LogFileUtil(mContext, 7, mCatalogParameter);
            final String fileName = logFileUtil.getFileName("wifi");
            final String absFileName = FileUtils.getLocalDir(mContext) + "/" + fileName;
            //最初のlogFile保存
            StringBuffer fileData = logFileUtil.createWifiLog(logData, mWiFiLogInfo);
            if (!FileUtils.createEncryptData(mContext, fileData, absFileName, fileName)) {
                return MgrService.StopLogResult.NG_SAVE_ERROR;
            }
            // A failed count update wipes the whole local directory and all log counts via
            // initializeData before reporting a save error.
            if (!logFileUtil.setLogCount()) {
                initializeData();
                Log.d(TAG, "createWiFiQualityData(): The number of logs do not match.");
                return MgrService.StopLogResult.NG_SAVE_ERROR;
            }

            // Only a non-negative enhance result writes the second file; -1, -2 and
            // DOWNLOAD_RESULT_NOT_PERFORMED all skip it.
            if (mLogResult.enhanceDownloadFailureResult >= 0) {
                Log.d(TAG, "createWiFiQualityData(): Create enhance wifi quality data");
                // The flag is set on the same CMLogResult that the first file was built from, so
                // it is set only after that file has been written.
                mLogResult.isEnhanceThroughput = true;
                CMLogData logDataEn = new CMLogData(); // Enhance用に新規にLogDataを作り直す
                logDataEn.result = mLogResult;
                logDataEn.detail = details;

                final String fileNameEn = logFileUtil.getFileName("wifi");
                final String absFileNameEn = FileUtils.getLocalDir(mContext) + "/" + fileNameEn;
                // A new LogFileUtil builds the content, while the name and the count come from the
                // first instance, so both files count against the same log kind.
                fileData = new LogFileUtil(mContext, 7, mCatalogParameter).createWifiLog(logDataEn, mWiFiLogInfo);
                if (!FileUtils.createEncryptData(mContext, fileData, absFileNameEn, fileNameEn)) {
                    return MgrService.StopLogResult.NG_SAVE_ERROR;
                }
                if (!logFileUtil.setLogCount()) {
                    initializeData();
                    Log.d(TAG, "createWiFiQualityData(): The number of logs do not match.");
                    return MgrService.StopLogResult.NG_SAVE_ERROR;
                }
            }

            if (AppOption.isDebug()) {
                final int dataCount = SharedPreferencesUtils.getLogCount(mContext, "log_count_data");
                Log.d(TAG, "-端末内の無線ログ保持件数-データ通信、音声通話=" + dataCount);
                final int wifiQualityCount = SharedPreferencesUtils.getLogCount(mContext, "log_count_wifi_intent");
                Log.d(TAG, "-端末内の無線ログ保持件数-Wi-Fi接続/切断=" + wifiQualityCount);
                final int wifiQuality = SharedPreferencesUtils.getLogCount(mContext, "log_count_wifi_quality");
                Log.d(TAG, "-端末内の無線ログ保持件数-Wi-Fi体感=" + wifiQuality);
            }

            Log.d(TAG, "createWiFiQualityData(): WiFiQualityLog saving is completed.");
            return MgrService.StopLogResult.OK;
        }

        private void getEndPointData() { // 終了時点のアクセスポイント情報を取得する
            Log.d(TAG, "getEndPointData()");
            getAccessPointCount();
            final WiFiApInfo wiFiApInfo = new WiFiApInfo(mContext);
            final List<ScanResult> scanResult = SystemServices.getApScanResult(mContext);
            mLogResult.wifiInfo = CommonUtils.getWifiConnectionInfo(mContext);
            wiFiApInfo.setWiFiApInfo(scanResult, mLogResult, mWiFiLogInfo);
        }

        /**
         * Counts scanned access points whose frequency lies within 20 MHz of the connected access
         * point's frequency. Any null along the way, or a connected BSSID not in the scan list,
         * leaves mAccessPointCount unchanged.
         */
        private void getAccessPointCount() {
            Log.d(TAG, "getAccessPointCount()");
            final WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Log.d(TAG, "getAccessPointCount(): WifiManager is null.");
                return;
            }
            final WifiInfo connInfo = wifiManager.getConnectionInfo();
            if (connInfo == null) {
                Log.d(TAG, "getAccessPointCount(): WifiInfo is null.");
                return;
            }
            final String connectingBSSID = connInfo.getBSSID();
            if (connectingBSSID == null) {
                Log.d(TAG, "getAccessPointCount(): BSSID is null.");
                return;
            }
            final List<ScanResult> wifiList = wifiManager.getScanResults();
            if (wifiList != null) {
                int baseFrequency = 0;
                for (final ScanResult result : wifiList) {
                    // The connected BSSID is looked up in the scan list to get the reference
                    // channel frequency; the first match wins.
                    if (connectingBSSID.equals(result.BSSID)) {
                        baseFrequency = result.frequency;
                        Log.d(TAG, "base frequency=" + baseFrequency);
                        break;
                    }
                }
                // A frequency of 0 means the connected access point was not in the scan results,
                // so no count is made.
                if (baseFrequency == 0) {
                    Log.d(TAG, "getAccessPointCount(): Frequency is zero.");
                    return;
                }
                final int BANDWIDTH = 20; // 20MHz
                mLogResult.mAccessPointCount = 0;
                // The connected access point is in the list too and is counted. For example, with
                // a base of 2437 MHz, every access point from 2417 to 2457 MHz counts.
                for (final ScanResult result : wifiList) {
                    Log.d(TAG, "compare frequency=" + result.frequency);
                    // 周波数近接判定
                    if (result.frequency >= (baseFrequency - BANDWIDTH)
                            && result.frequency <= (baseFrequency + BANDWIDTH)
                            ) {
                        mLogResult.mAccessPointCount++;
                    }
                }
            }
            Log.d(TAG, "getAccessPointCount(): End of access point count.");
        }

        private void initializeData() {
            Log.d(TAG, "initializeData()");
            // Deletes everything in the app's local directory, not only Wi-Fi logs, and resets all
            // log counters so that files and counts agree again.
            FileUtils.removeAll(FileUtils.getLocalDir(mContext));
            LogFileUtil.clearLogCount(mContext);
        }

        private void downloadFile() { // DownloadFileのメソッドを呼び出す
            Log.d(TAG, "downloadFile()");
            Log.d(TAG, "@@@ WiFi体感DL開始");
            // The callbacks run when the task finishes or is cancelled. Both first clear
            // mDownloading, so a timer tick after that saves instead of cancelling.
            mDownloadTask.setResultListener(new DownloadFile.ResultListener() {
                @Override
                public void onDownloaded(final int result, final long downloadTime, final long downloadSize,
                                         final long rxDataSize, final long txDataSize, final int enhanceResult,
                                         final long enhanceStartDateTime, final long enhanceEndDateTime,
                                         final long enhanceDownloadTime, final long enhanceDownloadSize) {
                    Log.d(TAG, "onDownloaded(): result = " + result + ", downloadTime = " + downloadTime
                            + ", downloadSize = " + downloadSize + ", rxDataSize = " + rxDataSize
                            + ", txDataSize = " + txDataSize + ", enhanceResult = " + enhanceResult
                            + ", enhanceStartDateTime = " + enhanceStartDateTime + ", enhanceEndDateTime = " + enhanceEndDateTime
                            + ", enhanceDownloadTime = " + enhanceDownloadTime + ", enhanceDownloadSize = " + enhanceDownloadSize);
                    Log.d(TAG, "@@@ WiFi体感DL完了");
                    mDownloading = false;

                    // The order of checks matters: an aborted download wins over a forced stop,
                    // and both win over the not-Wi-Fi case.
                    if (-1 == result) { // ダウンロードの途中で問題発生
                        endWiFiQuality(MgrService.StopLogResult.NG_ERROR_BEFORE_DOWNLOAD);
                        Log.d(TAG, "onDownloaded(): Contents downloading has been aborted.");
                        return;
                    }

                    if (mIsForcedStop) {
                        endWiFiQuality(MgrService.StopLogResult.NG_FORCED_STOP);
                        Log.d(TAG, "onDownloaded(): forced Stop.");
                        return;
                    }

                    // Not Wi-Fi is either a direct -2 result or a download that never ran after
                    // the not-Wi-Fi stop. This case still adds one to the Wi-Fi quality log count
                    // without writing a file.
                    if (-2 == result || (DOWNLOAD_RESULT_NOT_PERFORMED == result && mIsForcedStopForNotWifi)) {
                        endWiFiQuality(MgrService.StopLogResult.NG_NOT_WIFI);
                        Log.d(TAG, "onDownloaded(): Not execute for not WiFi.");
                        final int currentCount = SharedPreferencesUtils.getLogCount(mContext, "log_count_wifi_quality");
                        SharedPreferencesUtils.setLogCount(mContext, "log_count_wifi_quality", currentCount + 1);
                        return;
                    }

                    // Nothing is saved here. The values wait in mLogResult until the next timer
                    // tick calls saveWifiQuality.
                    mLogResult.mDownloadFailureResult = result;
                    mLogResult.enhanceDownloadFailureResult = enhanceResult;
                    getEndPointData();
                    // Byte totals are stored in KiB by integer division, so 1536 bytes becomes 1.
                    mLogResult.mTotalDataSize = rxDataSize / 1024L;
                    mLogResult.mTxTotalDataSize = txDataSize / 1024L;
                    mLogResult.enhanceStartDateTime = getDateTime(enhanceStartDateTime);
                    mLogResult.enhanceEndDateTime = getDateTime(enhanceEndDateTime);

                    final double VALUE_1024 = 1024.0;
                    final double DOWNLOAD_TO_MILLISECOND = 1000.0;

                    if (downloadTime == 0) {
                        mLogResult.mTPave = 0;
                    } else {
                        // Bytes per second times 8 over 1024 gives kbit/s. For example, 1,048,576
                        // bytes in 2000 ms gives 524,288 B/s, which is 4,194,304 bit/s, or 4096. A
                        // zero time is stored as 0 to avoid dividing by zero.
                        mLogResult.mTPave = (downloadSize / (downloadTime / DOWNLOAD_TO_MILLISECOND))
                                * 8.0 / VALUE_1024;
                    }
                    if (enhanceDownloadTime == 0) {
                        mLogResult.enhanceTPave = 0;
                    } else {
                        mLogResult.enhanceTPave = (enhanceDownloadSize / (enhanceDownloadTime / DOWNLOAD_TO_MILLISECOND))
                                * 8.0 / VALUE_1024;
                    }
                }

                @Override
                public void onCancelled(final int result, final long downloadTime, final long downloadSize, final long rxDataSize,
                                        final long txDataSize, final int enhanceResult, final long enhanceStartDateTime, final long enhanceEndDateTime) {
                    Log.d(TAG, "onCancelled(): result = " + result + ", downloadTime = " + downloadTime
                            + ", downloadSize = " + downloadSize + ", rxDataSize = " + rxDataSize + ", txDataSize = " + txDataSize
                            + ", enhanceResult = " + enhanceResult + ", enhanceStartDateTime = " + enhanceStartDateTime
                            + ", enhanceEndDateTime = " + enhanceEndDateTime);
                    Log.d(TAG, "@@@ WiFi体感DLキャンセル");
                    mDownloading = false;

                    if (-1 == result) { // ダウンロードの途中で問題発生
                        endWiFiQuality(MgrService.StopLogResult.NG_ERROR_BEFORE_DOWNLOAD);
                        Log.d(TAG, "onCancelled(): Contents downloading has been aborted.");
                        return;
                    }

                    if (mIsForcedStop) {
                        endWiFiQuality(MgrService.StopLogResult.NG_FORCED_STOP);
                        Log.d(TAG, "onCancelled(): forced Stop.");
                        return;
                    }

                    // Result 1 is DOWNLOAD_RESULT_TIMEOUT. A main measurement cut short by the
                    // loss of Wi-Fi is ended as NG and counted like the not-Wi-Fi case in
                    // onDownloaded.
                    if (1 == result && mIsForcedStopForNotWifi) { // WiFi対象のイベントがあっても、NGを返す
                        endWiFiQuality(MgrService.StopLogResult.NG_TIMEOUT_AND_NOT_WIFI);
                        Log.d(TAG, "onCancelled(): Not WiFi, and TP interrupted.");
                        final int currentCount = SharedPreferencesUtils.getLogCount(mContext, "log_count_wifi_quality");
                        SharedPreferencesUtils.setLogCount(mContext, "log_count_wifi_quality", currentCount + 1);
                        return;
                    } else if (1 == enhanceResult && mIsForcedStopForNotWifi) {
                        Log.d(TAG, "onCancelled(): Not WiFi, and Enhance TP interrupted.");
                        // Enhanceタイムアウトは-2扱いとする
                        int notPeroformedUncertain = -2;
                        mLogResult.enhanceDownloadFailureResult = notPeroformedUncertain;
                    } else {
                        mLogResult.enhanceDownloadFailureResult = enhanceResult;
                    }
                    mLogResult.mDownloadFailureResult = result;
                    getEndPointData();
                    mLogResult.enhanceStartDateTime = getDateTime(enhanceStartDateTime);
                    mLogResult.enhanceEndDateTime = getDateTime(enhanceEndDateTime);

                    final double VALUE_1024 = 1024.0;
                    final double DOWNLOAD_TO_MILLISECOND = 1000.0;

                    // After a timeout (result 1), sizes and throughput are left at their defaults.
                    // Unlike onDownloaded, the enhance throughput is not computed on this path.
                    if (result != 1) {
                        mLogResult.mTotalDataSize = rxDataSize / 1024L;
                        mLogResult.mTxTotalDataSize = txDataSize / 1024L;
                        if (downloadTime == 0) {
                            mLogResult.mTPave = 0;
                        } else {
                            mLogResult.mTPave = (downloadSize / (downloadTime / DOWNLOAD_TO_MILLISECOND))
                                    * 8.0 / VALUE_1024;
                        }
                    }

                    // A cancelled download saves at once, because the cancel came from a timer
                    // tick or a not-Wi-Fi stop that already set the end time.
                    saveWifiQuality();
                }
            });
            mDownloadTask.execute();
        }

        private void saveWifiQuality() {
            Log.d(TAG, "saveWifiQuality()");
            Log.d(TAG, "@@@ WiFi体感保存");
            mLogging = false;
            // Saving is refused while logs are being sent, in app standby, or with Data Saver on.
            // Each case ends the session with its own NG result, so standby is set again.
            if ((m_MgrSendLog != null) && m_MgrSendLog.getSendLogStart()) {
                endWiFiQuality(MgrService.StopLogResult.NG_SENDING_LOG);
                Log.d(TAG, "saveWifiQuality(): Sending logs.");
                return;
            }
            if (SystemServices.isAppStandby(mContext)) {
                endWiFiQuality(MgrService.StopLogResult.NG_APP_STANDBY);
                Log.d(TAG, "saveWifiQuality(): AppStandby state.");
                return;
            }
            if (SystemServices.isRestrictBackgroundStatus(mContext)) {
                endWiFiQuality(MgrService.StopLogResult.NG_DATA_SAVER);
                // With Data Saver on, the whole service is stopped as well as this session.
                MgrService.stopServiceDataSaver(mContext);
                Log.d(TAG, "saveWifiQuality(): DataSaver ON.");
                return;
            }

            // The saving flag brackets the file write so MgrSendLog can tell that a Wi-Fi quality
            // log is being written; it is cleared after endWiFiQuality.
            if (m_MgrSendLog != null) {
                m_MgrSendLog.setWiFiQualityLogSaving(true);
            }

            endWiFiQuality(createWiFiQualityData());
            if (m_MgrSendLog != null) {
                m_MgrSendLog.setWiFiQualityLogSaving(false);
                m_MgrSendLog.mLogListener.onCreatedDetailLog();
            }
        }

        public void forceStopWiFiQualityForNotWifi() {
            Log.d(TAG, "forceStopWiFiQualityForNotWifi()");
            mIsForcedStopForNotWifi = true;
            // The flag set above is always kept; further action is taken only once the timer
            // exists, that is after the download phase has started.
            if (mTimer != null) {
                if (!mLogging) {
                    endWiFiQuality(MgrService.StopLogResult.NG_NO_LOGGING_FLAG);
                    Log.d(TAG, "forceStopWiFiQualityForNotWifi(): Collecting WifiQualityLog.");
                    return;
                }

                // A running download is cancelled after the end time is recorded, and onCancelled
                // then sees the not-Wi-Fi flag. If the download has already finished, the next
                // timer tick saves as usual.
                if (mDownloading && mDownloadTask != null) {
                    Log.d(TAG, "forceStopWiFiQualityForNotWifi(): Downloading for TP.");
                    mLogResult.mEndDateTime = getDateTime();
                    mLogging = false;
                    mDownloadTask.cancel();
                }
            }
        }

        /**
         * Cancelling both the download and the timer, and clearing them, stops any further
         * callback or tick from saving for this session.
         */
        private void stopWiFiQualityThread(final boolean forceStop) {
            Log.d(TAG, "stopWiFiQualityThread()");
            mIsForcedStop = forceStop;
            if (mDownloadTask != null) {
                mDownloadTask.cancel();
                mDownloadTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }

        // 詳細Wi-Fi無線ログ
        private void restartDebugContinuousWifiQualityLog() {
            // Only when continuous debug logging is on, the next measurement is started right
            // after a save instead of waiting for the restrict alarm.
            if (SharedPreferencesUtils.getEnableDebugContinuousLog(mContext)) {
                // If the kept log count check for kind 7 fails against the catalog's keep count,
                // continuous logging is turned off rather than collecting more.
                if (!LogFileUtil.checkLogCount(mContext, 7, mCatalogParameter.paramTaikanKeepCount)) {
                    SharedPreferencesUtils.setEnableDebugContinuousLog(mContext, false);
                    return;
                }

                final WifiInfo wifiInfo = CommonUtils.getWifiConnectionInfo(mContext);
                if (wifiInfo == null) {
                    Log.d(TAG, "restartDebugWifiQualityLog(): WifiInfo is null.");
                    SharedPreferencesUtils.setEnableDebugContinuousLog(mContext, false);
                    return;
                }

                // Forces standby back to true, overriding any restrict period just started, so
                // that the connection notice below can start a new session.
                mStandby = true;

                // A new module interface is set up and told about a Wi-Fi connection with the
                // current BSSID and fixed labels. This notice is what restarts collection.
                final ModuleIFBase moduleIF = new CheisModuleInterface();
                moduleIF.init(mContext, true, null);
                moduleIF.noticeWifiConnected("au_Wi-Fi", wifiInfo.getBSSID(), "10.1");
            }
        }
    }

    /***********************************************
     * ログ保存結果を通知するリスナー
     ***********************************************/
    public interface ResultListener {
        void onLogSaved(final MgrService.StopLogResult result);
    }

}
