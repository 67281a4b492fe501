package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.LqcUtils;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;

public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener,
                                                   MgrServiceReceiver.FmsEventListener {
    
    /**
     * OK is the only success; every other value names the reason a start was refused.
     */
    public static enum StartLogResult {OK, NG_REACHED_MAX, NG_ALREADY_COLLECTING, NG_LOG_ENABLE_OFF, NG_DURING_GUARD_TIME, 
        NG_RATE_RESTRICT, NG_CHECKER_LOG_OFF, NG_SENDING_LOG, NG_DATA_SAVER, NG_AIR_PLANE_MODE, NG_APP_STANDBY, NG_NOT_CHEISER, NG_CATALOG_NOT_LOADED, NG_ROAMING,
        NG_NOT_JP_USER, NG_LOG_COLLECTION_PROHIBITION, NG_GPS_DISABLED, NG_GPS_REACHED_MAX, NG_NO_COMM, NG_MGR_SERVICE_NOT_RUNNING, NG_CM_START_ERROR, NG_ALL_OFF,
        NG_ALREADY_MONITORING,
        NG_OTHERS};

    /** 有効なログが撮られているか確認用 */
    boolean m_running;
    
    /** m_runningがtrueの場合の実行しているログの種類 */
    private static int m_activeLogType = 1000;

    private boolean mDisabledStartLogCatalogVersion;
    /** false:GPSログの開始許可 */
    private boolean mDisabledStartLogGPSLocation;
    
    CMLog m_log;
    CMLogData   mCmlogData;
    private MgrSendLog m_MgrSendLog;

    private CatalogParameter mCatalogParam = new CatalogParameter();

    /** 無線品質情報の取得を制限する [true]：する [false]：しない */
    private boolean mRestrictStartLog;

    /** ローミング中フラグ */
    private boolean mRoaming = false;

    /** Call state */
    int m_lastPhoneConnectionState = -1;

    /**
     * This applies only to type 9 while the debug continuous flag is on. Once the auto-log count
     * reaches its maximum, continuous mode and the GPS-disabled flag are cleared; otherwise the
     * auto-log alarm is set again.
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
     * Type 0 restarts with the ringing event; any other type restarts with the off-hook event. The
     * broadcast goes only to this package.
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

    /**
     * The checks run in order, and each rejection sends its own debug code (16, 3, 2) without
     * changing m_activeLogType. The type is set to 6 only just before the WiFi log starts.
     */
    @Override
    public void onWifiDissconnect(Intent intent) {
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
     * Every early rejection records callState in m_lastPhoneConnectionState. On the path that
     * reaches startLog, the value is left as it was.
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
            // A value of -1 in the second slot means no usable communication, so the call log is
            // refused.
            if(iNetStates[1] == -1){
                m_lastPhoneConnectionState = callState;
                ret = StartLogResult.NG_NO_COMM;
                Log.d("MgrService", "phoneStateStartLog(): CMLogDetail.NO_COMM");
                return ret;
            }

            // State 1 selects type 0 and state 2 selects type 1. Any other state keeps the current
            // m_activeLogType and passes a null call type.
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
            
            // On failure, a log that is already marked running is torn down by a broadcast
            // restricted to this package. Otherwise the type falls back to 1000, the idle value
            // used throughout this class.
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
        Log.d("MgrService", "saveForAutoLog()");
        Log.d("MgrService", "@@@ 自動測定ログ保存");
        Context context = getApplicationContext();
        // The type is taken once at entry, so every debug broadcast and the continuous restart
        // below refer to the type that was collecting.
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
                // The restrict span is in seconds and is added to the last shared-log time in
                // milliseconds. The 1000L keeps the product in long arithmetic, so a span of 600
                // adds 600000 ms with no int overflow.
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

        // The saving flag brackets createAllComList so MgrSendLog can see a save in progress. It
        // is cleared whatever the stop result.
        if(m_MgrSendLog != null) {
            m_MgrSendLog.setAutoLogSaving(true);
        }
        StopLogResult stopResult = createAllComList(locationData, mCmlogData, null, m_activeLogType );
        if(m_MgrSendLog != null) {
            m_MgrSendLog.setAutoLogSaving(false);
        }

        // If a non-retry send began while the log was being saved, the service switches to the
        // send-log state only after the save has finished.
        if (m_MgrSendLog != null
                && m_MgrSendLog.getSendLogStart()
                && !m_MgrSendLog.isRequestTypeRetry()) {
            changeStateToSendLog(context);
        }
        if(m_MgrSendLog != null) {
            m_MgrSendLog.mLogListener.onCreatedDetailLog();
        }

        // These fields must be read before mCmlogData is set to null below; moving the null
        // assignment above this block would throw. mCmlogData must be non-null on this path.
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
                // For shared logs, locationData must be non-null here.
                int linkDirection = locationData.locationMode;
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

        // The measurement result is sent whether or not the stop succeeded.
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

        // The running flag is cleared only after the detail log is built and any send has been
        // handed off.
        m_running = false;

        // The persisted home-log count goes up on every save. For example, with
        // paramLogRestrictSpanCountHome of 3, the third save arms the restrict-span alarm and
        // clears the unrestrict count.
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

        // The unrestrict span time is attached only when the stop succeeded.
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
        
        // GPS positioning is stopped for the type that was running, so this must run before the
        // reset to 1000. lastLogType keeps that type for the continuous restart at the end.
        GpsCounter.setGpsPositioning(false, m_activeLogType);
        int lastLogType = m_activeLogType;
        m_activeLogType = 1000;
        if (m_MgrSendLog != null && !m_MgrSendLog.isRequestTypeRetry()) {
            // cmlogData and its result must be non-null whenever MgrSendLog exists and the send is
            // not a retry.
            CMLogResult result = cmlogData.result;
            if (CheckJpUserUtils.checkAndStartRetrySend(context, result.mStartCommSystem, result.mCommSystem)) {
                Log.d("MgrService", "saveForHomeLog(): log retry send start");
            }
        }
        restartDebugContinuousCallLog(lastLogType);
    }
}
