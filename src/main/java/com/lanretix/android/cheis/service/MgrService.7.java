package com.lanretix.android.cheis.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.alarm.AlarmUtils;
import com.lanretix.android.cheis.catalog.CatalogDownload;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.debug.DebugConfig;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.observation.Observation;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

/**
 * Started service that runs the checker from catalog and FMS receiver callbacks. It moves through
 * numbered states via changeState and stops itself on errors, data saver, shutdown or a catalog
 * update.
 */
public class MgrService extends Service
        implements MgrServiceReceiver.MgrServiceReceiverListener, MgrServiceReceiver.FmsEventListener {
    /**
     * 現在の動作モード
     */
    private static int m_activeLogType = 1000;
    private final AlarmSendLog mSendAlarm = new AlarmSendLog();
    /*********************************************************
     * private
     *********************************************************/
    CMLog m_log;
    boolean m_running;
    private MgrServiceReceiver m_receiver;
    //------------------------------------------------
    // Comp
    //------------------------------------------------
    private Observation m_observation;
    private WiFiQuality m_WifiQuality;
    private MgrSendLog m_MgrSendLog;
    //---------------------------------------------------
    // FMS
    //---------------------------------------------------
    private CatalogParameter mCatalogParam = new CatalogParameter();
    private boolean mCatalogUpdated;
    private boolean mRestrictStartLog;
    private CatalogDownload mCatalogDownload;
    private boolean mAutoSendTimeLoadCatalogResult = true;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("MgrService", "onBind()");
        return null;
    }

    //////////////////////////////////////////////////////////
    @Override
    public void onCreate() {
        super.onCreate();
        Log.init(this);
        Log.d("MgrService", "onCreate()");

        // Each guard returns before the receiver is registered. A service stopped here never gets
        // catalog or FMS callbacks.
        if (!CommonUtils.isMgrServiceAvailable(this)) {
            Log.d("MgrService", "onCreate(): MgrService is unavailable.");
            return;
        }
        //データセーバーがオンの場合は処理を中断する
        if (SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
            Log.d("MgrService", "onCreate(): Data saver is on.");
            return;
        }

        // A jp-user state of 2 stops setup. Other values, including an unresolved state, continue.
        if (CheckJpUserUtils.getJpUserState(getApplicationContext()) == 2) {
            Log.d("MgrService", "onCreate(): Not jp user.");
            return;
        }

        // A missing or unreadable debug config is logged and ignored, so it never blocks startup.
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

        // The receiver is registered only after every early-return guard has passed and the flags
        // are set, so no callback arrives on a service whose flags are not initialised.
        this.m_receiver = new MgrServiceReceiver(this, this);
        this.m_receiver.registReceiver(getApplicationContext());

        // On Android 12 and later the exact-alarm permission can change while the app is not
        // running, so the stored flag is compared with the live value on every create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (am != null) {
                final boolean strored = SharedPreferencesUtils.getExactAlarmState(this);
                final boolean actual = am.canScheduleExactAlarms();
                Log.d("MgrService", "onCreate(): Exact alarm " + strored + " -> " + actual);
                // The new value is stored whichever way it changed, but alarms are rescheduled
                // only when exact alarms were lost. Gaining permission leaves existing alarms as
                // they are.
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

    @Override
    public void onActionShutdown() {
        Log.d("MgrService", "電源OFF通知イベント");
        // Stop is requested before the stop broadcast and state change. stopSelf does not end this
        // callback, so the lines after it still run.
        stopSelf();
        // チェッカーAndroid停止ブロードキャストを送信
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
        //サービスステータスを変更
        changeState(4);
    }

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
        // m_activeLogType is static, so its value is shared by every instance of this service in
        // the process. Inner status is cleared only while it still holds the initial value 1000.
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

            // A missing extra reads as 0. Any non-zero value later makes a completed update switch
            // to log sending and reset the one-day count.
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


    @Override
    public void onCatalogDownloadCompleted(Intent intent) {
        Log.d("MgrService", "onCatalogDownloadCompleted()");
        // The finished downloader is released first, so a later auto-update creates a fresh one.
        mCatalogDownload = null;

        boolean update = intent.getBooleanExtra("updated", false);
        int requestType = intent.getIntExtra("sendRequestType", 0);
        boolean skip = intent.getBooleanExtra("catalogDlSkip", false);

        Context context = getApplicationContext();
        // For a skipped download the download date and next reserved time are left unchanged, and
        // no end broadcast is sent on any branch below.
        if (!skip) {
            SharedPreferencesUtils.setCatalogDownloadDate(context, System.currentTimeMillis());
            setCatalogDownloadReservedTime();
        }

        // The one-day aborted count is reset before the data-saver check, so it runs even when the
        // service is then stopped for data saver.
        sendlogAbortedClearCount1Day();
        //データセーバー状態判定を行い、処理を継続するかどうかを判断する。
        boolean dataSaver = SystemServices.isRestrictBackgroundStatus(context);
        if (dataSaver) {
            // チェッカーAndroidカタログファイルダウンロード完了ブロードキャストを送信
            if (!skip) {
                DebugIntent.sendCatalogDownloadEndBroadcast(this, 1, false);
            }
            mCatalogUpdated = false;
            mCatalogParam.catalogLoaded = false;
            stopServiceDataSaver(getApplicationContext());
            Log.d("MgrService", "onCatalogDownloadCompleted(): Data Saver ON.");
            return;
        }

        // After an updated catalog, kept logs are dropped and start is disabled. The service then
        // stops itself with mCatalogUpdated set, so the new catalog takes effect on a later start.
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
            if (requestType != 0) {
                changeStateToSendLog(context);
                LogFileUtil.clearLogCount1Day(context);
                Log.d("MgrService", "onCatalogDownloadCompleted(): 1day Log keep count home = " +
                        SharedPreferencesUtils.getLogCount(context, "log_count_1day_home"));
            }

            // チェッカーAndroidカタログファイルダウンロード完了ブロードキャストを送信
            DebugIntent.sendCatalogDownloadEndBroadcast(this, 0, true);

            mCatalogUpdated = true;
            mSendAlarm.onCatalogUpdate(context);
            disabledStartLogCatalogVersion(true);
            disabledStartLogGPSLocation(true);

            stopSelf();

            // チェッカーAndroid停止ブロードキャストを送信
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
        } else {
            // Both the stored checker-enable flag and the auto-send catalog result must hold.
            // Otherwise the service stops with result code 51.
            if (SharedPreferencesUtils.getCheckerEnable(context) && mAutoSendTimeLoadCatalogResult) {

                // The MVNO check comes before any collection starts. An MVNO APN ends with result
                // code 52 and stopServiceMvno.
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

                    changeState(3);
                    // If there is no log collection target, the method returns in state 3 without
                    // clearing inner status.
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
        // mCatalogUpdated is cleared only when the checker is disabled. Otherwise it keeps its
        // earlier value across the error stop.
        if (!SharedPreferencesUtils.getCheckerEnable(getApplicationContext())) {
            mCatalogUpdated = false;
        }
        changeState(4);
        stopSelf();
        // チェッカーAndroid停止ブロードキャストを送信
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
        Log.d("MgrService", "=================== stop stop stop==================");
    }

    @Override
    public void onDebugContinuousRingingLog() {
        Log.d("MgrService", "onDebugContinuousRingingLog()");
        // Debug hook that starts phone-state logging as if the phone were ringing, with no real
        // call.
        phoneStateStartLog(TelephonyManager.CALL_STATE_RINGING);
    }

    @Override
    public void onDebugContinuousOffhookLog() {
        Log.d("MgrService", "onDebugContinuousOffhookLog()");
        phoneStateStartLog(TelephonyManager.CALL_STATE_OFFHOOK);
    }

    @Override
    public void onDebugLogCountCheck() {
        Log.d("MgrService", "onDebugLogCountCheck()");
        Toast.makeText(this, "実施回数: " + SharedPreferencesUtils.getDebugLogTryCount(this)
                + ", " + "保存回数: " + SharedPreferencesUtils.getDebugLogSaveCount(this),
                Toast.LENGTH_SHORT).show();
    }


}
