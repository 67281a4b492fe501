package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.alarm.AlarmChargeBoostLog;
import com.lanretix.android.cheis.alarm.AlarmNrBoostLog;
import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.alarm.AlarmTPMonitoring;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.service.tp.TPLog;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.LqcUtils;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;
import java.util.Date;

/**
 * Service that handles the checker's alarm and event intents in onStartCommand and receives
 * send-log, restrict-span and Wi-Fi events from MgrServiceReceiver. Most early exits return
 * START_STICKY, so the system may restart it later with a null intent.
 */
public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener,
        MgrServiceReceiver.FmsEventListener {
    private CommonLog                     mCommonLog;
    private TPLog                         mTPLog;
    private CatalogParameter              mCatalogParam      = new CatalogParameter();
    private final AlarmSendLog            mSendAlarm         = new AlarmSendLog();
    private boolean                       mRestrictStartLog;
    private MgrSendLog                    m_MgrSendLog;
    boolean                               m_running;
    private Runnable                      mWiFiConnectWaitRunnable;
    boolean                               mIsSendlogAborted  = false;
    private boolean                       mCatalogUpdated;
    private boolean                       mAutoSendTimeLoadCatalogResult = true;

    /*
     * メインスレッドのハンドラー (what == 1: 自動ログ繰り返しタイマー)
     */
    final Handler mHandler                  = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Log.d("MgrService", "handleMessage(): " + msg);
                    // Only what == 1, the auto-log repeat timer, does anything. Every message is
                    // reported as handled, including unknown codes.
                    switch (msg.what) {
                    case 1:
                        invokeAutoLogRepeatTimerFired(MgrService.this);
                        break;
                    default:
                        // nop
                        break;
                    }

                    return true;
                }
            });

    /*
     * ログ開始可否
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

    /*
     * 送信ログ開始タイミングのイベント
     */
    @Override
    public void onSendLogStart() {

        // When preparation fails, the main send marks itself aborted and reports code 6. If it is
        // ready but has no sender, it reports code 99 instead.
        if (prepareSendLogRequest(getApplicationContext())) {
            if (m_MgrSendLog != null) {
                m_MgrSendLog.requestSendLog(mCatalogParam);
            } else {
                DebugIntent.sendSendLogEndBroadcast(this, 1, 99);
            }

        } else {
            mIsSendlogAborted = true;
            // Debug
            DebugIntent.sendSendLogEndBroadcast(this, 1, 6);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MgrService", "onStartCommand(): " + intent);

        // This is the only exit that returns START_NOT_STICKY, so an unavailable service is not
        // restarted by the system.
        if (!CommonUtils.isMgrServiceAvailable(this)) {
            Log.d("MgrService", "onStartCommand(): MgrService is unavailable.");
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
            return START_NOT_STICKY;
        }

        // On a sticky restart the intent is null. Then action stays null and isForce stays false.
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
            // Data saver on: the data saver file is removed before stopping. Unlike the
            // unavailable case, this still returns START_STICKY.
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
        // Reboot alarm while the checker is disabled: all logs are cleared, the reboot alarm is
        // re-armed and a send is requested anyway. This returns before the catalog is loaded, and
        // eventName is still "sendlog_start" here.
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
            // The LQC catalog download only broadcasts the update event with request type 0 and
            // returns. No alarms are touched.
            Intent intentCatalogDownload = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            intentCatalogDownload.putExtra("event", "cfg_auto_update");
            intentCatalogDownload.putExtra("sendRequestType", 0);
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intentCatalogDownload);
            Log.d("MgrService", "onStartCommand(): LQC catalog download execute.");
            return START_STICKY;
        }

        // Reset before loading, because loadCatalogFile may clear it. The catalog is read only
        // while it is not yet loaded.
        mAutoSendTimeLoadCatalogResult = true;
        if (!mCatalogParam.catalogLoaded) {
            loadCatalogFile("com.lanretix.android.checker_android.AUTO_SEND_TIME".equals(action));
        }

        // Send-log actions skip the MVNO check, so a pending send still goes out on an MVNO APN.
        if (!CheckerAction.isSendLogAction(action)) {
            if (CommonUtils.isMvnoApn(getApplicationContext(), mCatalogParam)) {
                stopServiceMvno(isForce);
                return START_STICKY;
            }
        }

        // The boot alarm check is skipped only when the action is AUTO_SEND_TIME.
        if (!"com.lanretix.android.checker_android.AUTO_SEND_TIME".equals(action)) {
            // 念のためここで第１優先アラームチェック
            mSendAlarm.checkBootAlarm(this,
                    mCatalogParam,
                    getActualLogType());
        }
        // If the send alarm cannot be set, the service stops. Unlike the earlier exits, the state
        // is not changed to 4.
        if (!mSendAlarm.setAlarm(this, mCatalogParam, isForce)) {
            Log.d("MgrService", "onStartCommand(): Send log alarm failure.");
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            return START_STICKY;
        }

        // Catalogが無ければ、終了
        if (!CheckerAction.isSendLogAction(action) && !mCatalogParam.catalogLoaded) {

            // With no catalog, states 6 and 7 keep the service alive. Any other state stops it.
            // Send-log actions never reach this check.
            if (!CatalogUtils.existCatalog(this)) {
                int state = getState();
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
            // The charge boost check runs only for log actions.
            CommonLog.checkChargeBoost(this, mCatalogParam);
        }


        // ★デバッグ用常時ログ採取の場合は、toolsのデバッグ用常時ログ採取の指示のみでAlarm登録
        // LQC端末の場合はLQCログ実行有無で処理を分ける
        if (!SharedPreferencesUtils.getEnableDebugContinuousLog(this)
                && (!CommonUtils.isLqcAvailable() || SharedPreferencesUtils
                        .getEnableLqcLogRunning(this) == true)) {
            // The auto-log alarm is set only when debug continuous logging is off and the device
            // is either non-LQC or has LQC logging running. A failure stops the service.
            if (!AlarmAutoLog.setAlarmAutoLog(this, mCatalogParam, isForce)) {
                stopSelf();
                DebugIntent.sendCheckerAndroidStopBroadcast(this);
                Log.d("MgrService", "onStartCommand(): failed to set auto log alarm.");
                return START_STICKY;
            }
       }

        // Boost alarms are re-armed on every start while their in-memory flags are set.
        if (VolatilePreferences.getIsNrBoosted()) {
            AlarmNrBoostLog.setAlarmNrBoostLog(this, mCatalogParam);
        }
        if (VolatilePreferences.getIsChargeBoosted()) {
            AlarmChargeBoostLog.setAlarmChargeBoostLog(this, mCatalogParam);
        }

        // Everything that is not a log action ends in this branch, including a null action. The
        // code after it may therefore call action.equals safely.
        if (!(action != null && CheckerAction.isLogAction(action))) {

            // TPのアラーム登録
            if ("com.lanretix.android.checker_android.TP_LOG_TIME".equals(action)) {
                try {
                    if (null != mTPLog) {
                        // A refused TP start re-arms the TP alarm, unless the limit is reached or
                        // monitoring is already running. Either of those leaves no alarm.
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
                    // Errors are only logged. Handling continues with the intent checks below.
                    Log.d("MgrService", "onStartCommand(): err = " + e);
                }
            } else {
                // On non-LQC devices, any other non-log action sets the periodic TP alarm.
                if (!CommonUtils.isLqcAvailable()) {
                    // TPイベント定時発行アラームのセット
                    AlarmTPMonitoring.setAlarmTPMonitoring(this, mCatalogParam);
                }
            }

            if (intent != null) {

                if (CheckerAction.isSendLogAction(action)) {
                    // requestType 0 is the main send and 2 is the sub send. The broadcast event
                    // name switches to match.
                    int requestType = 0;
                    // ★送信ログ送信開始(Mainログ送信開始)
                    if ("com.lanretix.android.checker_android.AUTO_SUBSEND_TIME".equals(action)) {
                        requestType = 2;
                        eventName = "subsendlog_start";
                    }

                    // A missing extra_time is reported as -1.
                    DebugIntent.sendSendLogStartBroadcast(this,
                            requestType,
                            intent.getLongExtra("extra_time", -1L));

                    // アクセス集中回避処理: 毎時0分の送信は行わない
                    if (mCatalogParam.paramEnableLoadBalancing) {
                        // Load balancing drops sends in minute 0 of the hour, in device local
                        // time. For example, 10:00 reports sendlog_ng with result 2, while 10:01
                        // sends normally. The dropped send is not retried here.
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

                    // The send itself is only requested by a broadcast to this package. The method
                    // returns before the cleanup and TP branches below.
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

                    FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(this));
                    FileUtils.removeDirectoryAndFile(FileUtils.getLocalImsiDir(this));
                }
            } else {
                Log.d("MgrService", "onStartCommand(): intent is null");
                // A null intent means a restart without an action. The catalog is marked updated,
                // log start is disabled by catalog version, and the service stops.
                mCatalogUpdated = true;
                disabledStartLogCatalogVersion(true);
                stopSelf();
                DebugIntent.sendCheckerAndroidStopBroadcast(this);
                changeState(4);
            }

            Log.d("MgrService", "onStartCommand(): " + START_STICKY);
            return START_STICKY;
        }

        // Log action codes: 9 is AUTO_LOG_TIME, 17 is NR_BOOST_LOG_TIME and 18 is any other log
        // action, which is treated as charge boost. The intent is non-null here because action is
        // non-null.
        int actionType = 9;
        if (action.equals("com.lanretix.android.checker_android.AUTO_LOG_TIME")) {
            actionType = 9;
        } else if (action.equals("com.lanretix.android.checker_android.NR_BOOST_LOG_TIME")) {
            actionType = 17;
        } else {
            actionType = 18;
        }

        // While a log is running, each type reports result 2 with its next alarm time and does not
        // start.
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
        // extra_log_time is used only for the log line. A missing value shows as -1.
        logTime = intent.getLongExtra("extra_log_time", -1L);

        Log.d("MgrService",
                "onStartCommand(): AUTO_LOG_TIME Now:"
                        + TimeUtils.getTimeFormatDebug(System.currentTimeMillis()) + ", Plans:"
                        + TimeUtils.getTimeFormatDebug(logTime));

        // Only the scheduled auto log counts an attempt. It is counted before the start check, so
        // refused starts are counted too.
        if (action.equals("com.lanretix.android.checker_android.AUTO_LOG_TIME")) {
            // デバッグメニュー用に定時自動ログの場合は測定回数を +1
            SharedPreferencesUtils.setDebugLogTryCount(this,
                    SharedPreferencesUtils.getDebugLogTryCount(this) + 1);
        }

        // The start result is reported to the debug broadcast before acting on it, for all three
        // types.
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
        if (result == StartLogResult.OK) {
            // ここにLQC用の処理

            // LQC端末圏外時試行前にデータ通信チェック
            if (!CommonUtils.isLqcAvailable()
                    || LqcUtils.checkAndSetLqcAutoLogDataActivity(
                            this,
                            9,
                            mCatalogParam.paramAutoLogProtocol)) {

                // On LQC, the start goes ahead only if the data activity check passes. That check
                // always gets 9, whatever the actionType. Start errors are only logged.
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
            // An auto log refused for reaching a limit starts signal strength listening, but only
            // when no boost is active. Any other refusal, or any refused boost log, clears both
            // the NR and the charge boost.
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

        // Unlike the main send, a failed sub send preparation does not set mIsSendlogAborted. It
        // reports code 6, or 99 when there is no sender.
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
        // Returning true makes the system call onRebind for later binds instead of onBind.
        return true;
    }

    /*
     * 無線情報取得間隔の終了通知
     */
    @Override
    public void onUnrestrictStartLog(Intent intent) {

        Context aContext = getApplicationContext();
        // The end of the restrict span is stored as state 2, and the unrestrict time is cleared to
        // -1. Then cfg_loaded is broadcast so log start can be checked again.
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
            mHandler.removeCallbacks(mWiFiConnectWaitRunnable);
        }
        mWiFiConnectWaitRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("MgrService", "mWiFiConnectWaitRunnable.run()");
                Context aContext = getApplicationContext();

                if (!CommonUtils.isWifiLogAvailable(aContext)) {
                    DebugIntent.sendAuWifiLogStartBroadcast(aContext,
                            1,
                            16,
                            -1);
                    Log.d("MgrService", "mWiFiConnectWaitRunnable.run(): Wifi log is unavailable.");
                    return;
                }

                if (!getCatalogParam(MgrService.this).paramEnableLogWifi) {
                    DebugIntent.sendAuWifiLogStartBroadcast(aContext,
                            1,
                            3, -1);
                    Log.d("MgrService", "onWifiConnect(): WIFI_CONNECT　mCatalogParam.paramEnableLogWifi = false");
                    return;
                }

                // Debug codes: 16 means Wi-Fi logging is unavailable, 3 means the catalog disables
                // it, 25 means there is no Wi-Fi quality instance, and 2 means another log is
                // running.
                if (getWifiQuality(MgrService.this) == null) {
                    DebugIntent.sendAuWifiLogStartBroadcast(aContext,
                            1,
                            25,
                            -1);
                    Log.d("MgrService", "onWifiConnect(): isWiFiQualityStart before check service end");
                    return;
                }

                // オートモードならここで判断
                if (checkWiFiQualityStart(MgrService.this, aContext, intent)) {
                    // デバッグメニュー用に測定回数を +1
                    SharedPreferencesUtils.setDebugLogTryCount(aContext,
                            SharedPreferencesUtils.getDebugLogTryCount(aContext) + 1);
                    // The instance is fetched again because it may have become null since the
                    // check above. That case reports code 25 with type 3.
                    if (getWifiQuality(MgrService.this) != null) {
                        getWifiQuality(MgrService.this).startWiFiQuality(intent, getCatalogParam(MgrService.this));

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
                    // If the quality check declines, a plain Wi-Fi log is started instead, but
                    // only when the quality instance exists and no other log is running.
                    if (getWifiQuality(MgrService.this) == null) {
                        DebugIntent.sendAuWifiLogStartBroadcast(aContext,
                                1,
                                25,
                                getDebugQualityResult(MgrService.this));
                        Log.d("MgrService", "onWifiConnect(): isWiFiQualityStart after check service end");
                        return;
                    } else if (m_running) {
                        DebugIntent.sendAuWifiLogStartBroadcast(aContext,
                                1,
                                2,
                                getDebugQualityResult(MgrService.this));
                        Log.d("MgrService", "onWifiConnect(): other log is running");
                        return;
                    }

                    // Wi-Fi接続時のログ収集を開始
                    setActiveLogType2(5);
                    invokeCreateASyncWiFiLog(MgrService.this, intent);
                }
            }
        };

        // The runnable runs on the main looper after 3000 ms.
        mHandler.postDelayed(mWiFiConnectWaitRunnable, 3000L);
    }

}
