/*
 * Handles debug broadcasts on Android Q and later. A DEBUG-action intent first starts
 * CheisService, then reads boolean extras and runs each requested operation in a fixed order. A
 * password-checked extra switches debug intents on or off. When LQC is available and debug intents
 * are enabled, other extras trigger probing, log sending, config reload, replies listing
 * preferences or data-directory files, process kill, logcat control, and continuous checker or
 * Wi-Fi log runs. The two check helpers gate those runs on a persisted continuous-log flag,
 * availability conditions and MgrService's current log type, while LQC catalog and LQC log
 * start/stop need only LQC availability.
 */
package com.lanretix.android.cheis.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.crypt.EncryptedData;
import com.lanretix.android.cheis.interfaces.CheisModuleInterface;
import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.module.ModuleIFBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static constants, so each broadcast is decided entirely from intent extras,
 * SharedPreferencesUtils and other static state.
 */
public class DebugReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "DebugReceiver";

    /**
     * Only this action is handled on input; the other two are outgoing actions for the replies
     * built for SHOW_PREFERENCES and SHOW_FILE_LIST.
     */
    public static final String INTENT_ACTION_DEBUG = "com.lanretix.android.cheis.action.DEBUG";
    public static final String INTENT_ACTION_DEBUG_PREFERENCES = "com.lanretix.android.cheis.action.DEBUG_PREFERENCES";
    public static final String INTENT_ACTION_DEBUG_FILE_LIST = "com.lanretix.android.cheis.action.DEBUG_FILE_LIST";

    /**
     * Read only when present, so an absent extra leaves the setting untouched, while an explicit
     * false with the correct password turns debug intents off.
     */
    public static final String INTENT_EXTRA_ENABLE_DEBUG_INTENT = "com.lanretix.android.cheis.extra.ENABLE_DEBUG_INTENT";
    /**
     * Compared through EncryptedData.DEBUG_PASSWORD.equals, so the toggle applies only on an exact
     * match.
     */
    public static final String INTENT_EXTRA_DEBUG_PASSWORD = "com.lanretix.android.cheis.extra.DEBUG_PASSWORD";
    public static final String INTENT_EXTRA_PROBE_CHEISER_CANDIDATE = "com.lanretix.android.cheis.extra.PROBE_CHEISER_CANDIDATE";
    public static final String INTENT_EXTRA_SEND_LOG = "com.lanretix.android.cheis.extra.SEND_LOG";
    public static final String INTENT_EXTRA_READ_CONFIG = "com.lanretix.android.cheis.extra.READ_CONFIG";
    public static final String INTENT_EXTRA_SHOW_PREFERENCES = "com.lanretix.android.cheis.extra.SHOW_PREFERENCES";
    public static final String INTENT_EXTRA_SHOW_FILE_LIST = "com.lanretix.android.cheis.extra.SHOW_FILE_LIST";
    public static final String INTENT_EXTRA_KILL_SELF = "com.lanretix.android.cheis.extra.KILL_SELF";
    public static final String INTENT_EXTRA_LOGCAT_START = "com.lanretix.android.cheis.extra.LOGCAT_START";
    public static final String INTENT_EXTRA_LOGCAT_STOP = "com.lanretix.android.cheis.extra.LOGCAT_STOP";

    /**
     * Each continuous flag starts a run only after its check helper passes; AUTO/NR_AUTO,
     * OFFHOOK/RINGING and WIFI_CONNECT/WIFI_QUALITY each share one branch, and the first flag of a
     * pair decides the toast and log text when both are set.
     */
    public static final String INTENT_EXTRA_CONTINUOUS_AUTO_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_AUTO_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_NR_AUTO_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_NR_AUTO_LOG";
    /**
     * Stored only by the auto-log branch, not by the out-of-service branch, which also schedules
     * auto-log.
     */
    public static final String INTENT_EXTRA_CONTINUOUS_AUTO_LOG_GPS_DISABLED = "com.lanretix.android.cheis.extra.CONTINUOUS_AUTO_LOG_GPS_DISABLED";
    public static final String INTENT_EXTRA_CONTINUOUS_OFFHOOK_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_OFFHOOK_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_RINGING_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_RINGING_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_OUT_OF_SERVICE_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_OUT_OF_SERVICE_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_WIFI_CONNECT_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_WIFI_CONNECT_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_WIFI_QUALITY_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_WIFI_QUALITY_LOG";
    public static final String INTENT_EXTRA_CONTINUOUS_WIFI_DISCONNECT_LOG = "com.lanretix.android.cheis.extra.CONTINUOUS_WIFI_DISCONNECT_LOG";

    /**
     * Reply extras; the three preference arrays are parallel, so index i of each describes the
     * same key.
     */
    public static final String INTENT_EXTRA_FILE_LIST = "com.lanretix.android.cheis.extra.FILE_LIST";
    public static final String INTENT_EXTRA_PREFERENCE_KEYS = "com.lanretix.android.cheis.extra.PREFERENCE_KEYS";
    public static final String INTENT_EXTRA_PREFERENCE_KEYS_DESC = "com.lanretix.android.cheis.extra.PREFERENCE_KEYS_DESC";
    public static final String INTENT_EXTRA_PREFERENCE_VALUES = "com.lanretix.android.cheis.extra.PREFERENCE_VALUES";

    /**
     * These extras are honoured whenever LQC is available, without the debug-intent gate;
     * LOG_START also reads the measurement ID, comment and data activity setting extras.
     */
    public static final String INTENT_EXTRA_LQC_CATALOG_DOWNLOAD = "com.lanretix.android.cheis.extra.LQC_CATALOG_DOWNLOAD";
    public static final String INTENT_EXTRA_LQC_LOG_START_MEASUREMENT_ID = "com.lanretix.android.cheis.extra.LQC_LOG_START_MEASUREMENT_ID";
    public static final String INTENT_EXTRA_LQC_LOG_START_COMMENT = "com.lanretix.android.cheis.extra.LQC_LOG_START_COMMENT";
    public static final String INTENT_EXTRA_LQC_LOG_START = "com.lanretix.android.cheis.extra.LQC_LOG_START";
    public static final String INTENT_EXTRA_LQC_LOG_STOP = "com.lanretix.android.cheis.extra.LQC_LOG_STOP";
    public static final String INTENT_EXTRA_LQC_DATA_ACTIVITY_SETTING = "com.lanretix.android.cheis.extra.LQC_DATA_ACTIVITY_SETTING";

    /**
     * Returns true only when no continuous debug log is already marked active, checker logging is
     * available and MgrService reports log type 1000. Every branch that passes sets the active
     * flag, so a second continuous request in the same broadcast, or a later one, is refused until
     * that flag is cleared elsewhere.
     */
    private boolean checkContinuousCheckerLog(@NonNull Context context) {
        boolean isCondition = CommonUtils.isCheckerLogAvailable(context);
        boolean isLogging = MgrService.getActualLogType() == 1000;
        // The active flag blocks silently; a toast appears only for the availability or log-type
        // checks, and availability wins when both fail.
        if (SharedPreferencesUtils.getEnableDebugContinuousLog(context) || !isCondition || !isLogging) {
            if (!isCondition) {
                Toast.makeText(context, "チェッカーログ取得条件を満たしていません", Toast.LENGTH_SHORT).show();
            } else if (!isLogging) {
                Toast.makeText(context, "ログ取得中のため時間を開けてから再度実施してください", Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        return true;
    }

    /**
     * Same gate as checkContinuousCheckerLog but using CommonUtils.isWifiLogAvailable; both share
     * the one persisted flag, so an active checker run also blocks Wi-Fi runs and vice versa.
     */
    private boolean checkContinuousWifiLog(@NonNull Context context) {
        boolean isCondition = CommonUtils.isWifiLogAvailable(context);
        boolean isLogging = MgrService.getActualLogType() == 1000;
        if (SharedPreferencesUtils.getEnableDebugContinuousLog(context) || !isCondition || !isLogging) {
            if (!isCondition) {
                Toast.makeText(context, "WiFiログ取得条件を満たしていません", Toast.LENGTH_SHORT).show();
            } else if (!isLogging) {
                Toast.makeText(context, "ログ取得中のため時間を開けてから再度実施してください", Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        return true;
    }

    /**
     * Every block tests its own extra, so one intent can request several operations, which then
     * run in source order.
     */
    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        Log.init(context);
        Log.d(LOG_TAG, "onReceive(): " + intent);

        // Below Android Q the broadcast is only logged, so even the password toggle is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        if (INTENT_ACTION_DEBUG.equals(intent.getAction())) {
            // Starting the service can throw, for example under background-start limits; the
            // failure is only logged and the remaining extras are still processed.
            try {
                context.startService(new Intent(context, CheisService.class));
            } catch (Exception e) {
                Log.w(LOG_TAG, "onReceive(): " + e);
            }

            // hasExtra separates "absent" from false, so disabling requires sending the extra as
            // false together with the password.
            if (intent.hasExtra(INTENT_EXTRA_ENABLE_DEBUG_INTENT)) {
                boolean isEnable = intent.getBooleanExtra(INTENT_EXTRA_ENABLE_DEBUG_INTENT, false);
                Log.d(LOG_TAG, "onReceive(): Enable debug intent = " + isEnable);
                if (EncryptedData.DEBUG_PASSWORD.equals(intent.getStringExtra(INTENT_EXTRA_DEBUG_PASSWORD))) {
                    DebugIntent.isDebugIntentEnabled = isEnable;
                    SharedPreferencesUtils.setEnableDebugIntent(context, isEnable);
                } else {
                    Log.d(LOG_TAG, "onReceive(): Password is incorrect.");
                }
            }

            // Debug commands need both LQC availability and enabled debug intents; the LQC section
            // further down needs only the first.
            if (CommonUtils.isLqcAvailable() && DebugIntent.isEnabled(context)) {

                if (intent.getBooleanExtra(INTENT_EXTRA_PROBE_CHEISER_CANDIDATE, false)) {
                    Log.d(LOG_TAG, "onReceive(): Probe cheiser candidate.");
                    try {
                        Intent probeIntent = new Intent(context, CheisService.class);
                        probeIntent.putExtra("com.lanretix.android.cheis.extra.REQUEST_PROBE_CHEISER_CANDIDATE", true);
                        context.startService(probeIntent);
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "onReceive(): " + e);
                        // If the service cannot be started, a failed probe result with
                        // Integer.MAX_VALUE as its second argument is broadcast, so a result is
                        // still sent.
                        InterCheisCommunication.sendProbeCheiserCandidateBroadcast(context, false, Integer.MAX_VALUE);
                    }
                }

                if (intent.getBooleanExtra(INTENT_EXTRA_SEND_LOG, false)) {
                    Log.d(LOG_TAG, "onReceive(): Send log.");
                    // Schedules sending through an alarm 2000 ms ahead instead of sending inside
                    // the receiver.
                    DebugUtils.setSendLogAlarm(context, 2000L);
                }

                if (intent.getBooleanExtra(INTENT_EXTRA_READ_CONFIG, false)) {
                    Log.d(LOG_TAG, "onReceive(): Read config.");
                    DebugUtils.readDebugConfigFile(context);
                }

                if (intent.getBooleanExtra(INTENT_EXTRA_SHOW_PREFERENCES, false)) {
                    Log.d(LOG_TAG, "onReceive(): Show preferences.");

                    // Filled once per key of PREFERENCE_KEY_NAMES in its iteration order; a key
                    // with no stored value still gets an entry with an empty string.
                    ArrayList<String> keyList = new ArrayList<>();
                    ArrayList<String> keyNameList = new ArrayList<>();
                    ArrayList<String> valueList = new ArrayList<>();

                    // Locale.US fixes the digits and format regardless of the device locale; the
                    // formatter is built per broadcast.
                    DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
                    Map<String, ?> prefMap = SharedPreferencesUtils.getAllPreferences(context);

                    for (String key : SharedPreferencesUtils.PREFERENCE_KEY_NAMES.keySet()) {

                        String value = "";
                        // With a null prefMap every value stays empty.
                        if (prefMap != null && prefMap.containsKey(key)) {
                            Object obj = prefMap.get(key);
                            if (obj != null) {
                                value = obj.toString();

                                // For time keys the raw value is kept and a formatted date is
                                // appended on a new line; for example, a stored Long of 1500 gives
                                // "1500" followed by a parenthesised date ending in ".500".
                                if (SharedPreferencesUtils.isTimePreference(key)) {
                                    long time = 0;
                                    if (obj instanceof Long) {
                                        time = (Long) obj;
                                    } else if (obj instanceof String) {
                                        // An unparsable string leaves time at 0, so no date is
                                        // appended.
                                        try {
                                            time = Long.parseLong((String) obj);
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    // Zero or negative times show only the raw value.
                                    if (time > 0) {
                                        value += "\n(" + df.format(new Date(time)) + ")";
                                    }
                                }
                            }
                        }

                        keyList.add(key);
                        keyNameList.add((String) SharedPreferencesUtils.PREFERENCE_KEY_NAMES.get(key));
                        valueList.add(value);
                    }

                    // The reply goes out through SendBroadcastWrapper on DEBUG_PREFERENCES with
                    // the three arrays.
                    Intent preferencesIntent = new Intent(INTENT_ACTION_DEBUG_PREFERENCES);
                    preferencesIntent.putExtra(INTENT_EXTRA_PREFERENCE_KEYS, keyList.toArray(new String[0]));
                    preferencesIntent.putExtra(INTENT_EXTRA_PREFERENCE_KEYS_DESC, keyNameList.toArray(new String[0]));
                    preferencesIntent.putExtra(INTENT_EXTRA_PREFERENCE_VALUES, valueList.toArray(new String[0]));
                    SendBroadcastWrapper.sendBroadcast(context, preferencesIntent);
                }

                if (intent.getBooleanExtra(INTENT_EXTRA_SHOW_FILE_LIST, false)) {
                    Log.d(LOG_TAG, "onReceive(): Show file list.");

                    // Lists files under the app's data directory; getDataDir is always available
                    // here because of the Q check above.
                    String[] fileList = FileUtils.getAllFileList(context.getDataDir());

                    Intent preferencesIntent = new Intent(INTENT_ACTION_DEBUG_FILE_LIST);
                    preferencesIntent.putExtra(INTENT_EXTRA_FILE_LIST, fileList);
                    SendBroadcastWrapper.sendBroadcast(context, preferencesIntent);
                }

                if (intent.getBooleanExtra(INTENT_EXTRA_KILL_SELF, false)) {
                    Log.d(LOG_TAG, "onReceive(): Kill self.");
                    // Ends this process immediately, so no later block for this intent runs,
                    // including logcat, continuous runs and LQC handling.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                // If both LOGCAT_START and LOGCAT_STOP are set, the service is started and then
                // stopped in the same broadcast.
                if (intent.getBooleanExtra(INTENT_EXTRA_LOGCAT_START, false)) {
                    Log.d(LOG_TAG, "onReceive(): start logcat.");
                    try {
                        context.startService(new Intent(context, LogcatService.class));
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "onReceive(): start logcat. " + e);
                    }
                }

                if (intent.getBooleanExtra(INTENT_EXTRA_LOGCAT_STOP, false)) {
                    Log.d(LOG_TAG, "onReceive(): stop logcat.");
                    context.stopService(new Intent(context, LogcatService.class));
                }

                // 自動測定連続実施
                boolean isContinuousAutoLog = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_AUTO_LOG, false);
                boolean isContinuousNrAutoLog = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_NR_AUTO_LOG, false);
                // Both flags take exactly the same steps; only the toast and log text differ, and
                // nothing distinguishes them in the AlarmAutoLog calls.
                if (isContinuousAutoLog || isContinuousNrAutoLog) {
                    Log.d(LOG_TAG, "onReceive(): Continuous " + (isContinuousAutoLog ? "Auto" : "Nr Auto") + " Log.");
                    if (checkContinuousCheckerLog(context)) {
                        Toast.makeText(context, (isContinuousAutoLog ? "自動測定" : "5G自動測定") + "連続実施開始", Toast.LENGTH_SHORT).show();
                        // Stores the GPS-disabled choice from the intent (default false) before
                        // marking the run active.
                        SharedPreferencesUtils.setDebugContinuousAutoLogGpsDisabled(context, intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_AUTO_LOG_GPS_DISABLED, false));
                        SharedPreferencesUtils.setEnableDebugContinuousLog(context, true);
                        // Earlier auto-log debug state is cleared and any pending auto-log alarm
                        // cancelled before a new one is scheduled, so only the fresh alarm
                        // remains.
                        SharedPreferencesUtils.clearPreferencesForDebugAutoLog(context);
                        AlarmAutoLog.cancelAutoLogAlarm(context);
                        AlarmAutoLog.setAlarmAutoLog(context, null, false);
                    }
                }

                // コール連続実施
                boolean isContinuousOffhookLog = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_OFFHOOK_LOG, false);
                boolean isContinuousRingingLog = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_RINGING_LOG, false);
                if (isContinuousOffhookLog || isContinuousRingingLog) {
                    Log.d(LOG_TAG, "onReceive(): Continuous " + (isContinuousOffhookLog ? "Offhook" : "Ringing") + " Log.");
                    if (checkContinuousCheckerLog(context)) {
                        Toast.makeText(context, (isContinuousOffhookLog ? "音声発信" : "音声着信") + "連続実施開始", Toast.LENGTH_SHORT).show();
                        SharedPreferencesUtils.setEnableDebugContinuousLog(context, true);
                        SharedPreferencesUtils.clearPreferencesForDebugCallLog(context);
                        // Starts the call run by broadcasting an event string that names offhook
                        // or ringing.
                        Intent callLogIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                        callLogIntent.putExtra("event", isContinuousOffhookLog ? "debug_offhook_log_start" : "debug_ringing_log_start");
                        // setPackage limits delivery to this app's own package.
                        callLogIntent.setPackage(context.getPackageName());
                        SendBroadcastWrapper.sendBroadcast(context, callLogIntent);
                    }
                }

                // 圏外検出連続実施
                if (intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_OUT_OF_SERVICE_LOG, false)) {
                    Log.d(LOG_TAG, "onReceive(): Continuous Out of Service Log.");
                    if (checkContinuousCheckerLog(context)) {
                        Toast.makeText(context, "圏外検出連続実施開始", Toast.LENGTH_SHORT).show();
                        SharedPreferencesUtils.setEnableDebugContinuousLog(context, true);
                        SharedPreferencesUtils.clearPreferencesForDebugOutOfServiceLog(context);
                        SharedPreferencesUtils.clearPreferencesForDebugAutoLog(context);
                        AlarmAutoLog.cancelAutoLogAlarm(context);
                        AlarmAutoLog.setAlarmAutoLog(context, null, false);
                    }
                }

                // WiFi測定連続実施
                boolean isContinuousWifiConnectLog = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_WIFI_CONNECT_LOG, false);
                boolean isContinuousWifiQualityLog = intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_WIFI_QUALITY_LOG, false);
                // Connect and quality share the same steps: both report a Wi-Fi connection with
                // the currently connected BSSID.
                if (isContinuousWifiConnectLog || isContinuousWifiQualityLog) {
                    Log.d(LOG_TAG, "onReceive(): Continuous Wifi " + (isContinuousWifiConnectLog ? "Connect" : "Quality") + " Log.");
                    if (checkContinuousWifiLog(context)) {
                        WifiInfo wifiInfo = CommonUtils.getWifiConnectionInfo(context);
                        if (wifiInfo == null) {
                            android.util.Log.d(LOG_TAG, "onReceive(): WifiInfo is null.");
                            // Returning here ends onReceive, so this intent's Wi-Fi disconnect and
                            // LQC blocks are skipped; the continuous flag is not yet set, so a
                            // later request can still pass the check.
                            return;
                        }
                        Toast.makeText(context, (isContinuousWifiConnectLog ? "WiFi接続" : "WiFi体感") + "連続実施開始", Toast.LENGTH_SHORT).show();
                        SharedPreferencesUtils.setEnableDebugContinuousLog(context, true);
                        SharedPreferencesUtils.clearPreferencesForDebugWifiLog(context);
                        // A new CheisModuleInterface is created and initialised for every request,
                        // and the run is started by calling its notice method directly.
                        ModuleIFBase moduleIf = new CheisModuleInterface();
                        moduleIf.init(context, true, null);
                        moduleIf.noticeWifiConnected("au_Wi-Fi", wifiInfo.getBSSID(), "10.1");
                    }
                }

                // WiFi切断連続実施
                if (intent.getBooleanExtra(INTENT_EXTRA_CONTINUOUS_WIFI_DISCONNECT_LOG, false)) {
                    // Unlike the connect branch, no current Wi-Fi info is read; only fixed literal
                    // arguments are passed to noticeWifiDisconnected.
                    Log.d(LOG_TAG, "onReceive(): Continuous Wifi Disconnect Log.");
                    if (checkContinuousWifiLog(context)) {
                        Toast.makeText(context, "WiFi切断連続実施開始", Toast.LENGTH_SHORT).show();
                        SharedPreferencesUtils.setEnableDebugContinuousLog(context, true);
                        SharedPreferencesUtils.clearPreferencesForDebugWifiLog(context);
                        ModuleIFBase moduleIf = new CheisModuleInterface();
                        moduleIf.init(context, true, null);
                        moduleIf.noticeWifiDisconnected("au_Wi-Fi", "11:11:11:11:11:11", -10);
                    }
                }
            }

            // Reached whether or not debug intents are enabled.
            if (CommonUtils.isLqcAvailable()) {
                // カタログ取得
                if (intent.getBooleanExtra(INTENT_EXTRA_LQC_CATALOG_DOWNLOAD, false)) {
                    // Catalog download is requested from MgrService by action; a start failure is
                    // logged as an error and the LQC log extras are still handled.
                    Intent catalogIntent = new Intent(context, MgrService.class);
                    catalogIntent.setAction("com.lanretix.android.checker_android.ACTION_LQC_CATALOG_DOWNLOAD");
                    try {
                        context.startService(catalogIntent);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "onReceive()", e);
                    }
                }

                // LQC用ログ取得開始
                if (intent.getBooleanExtra(INTENT_EXTRA_LQC_LOG_START, false)) {
                    // Missing ID or comment extras are passed on as null; a missing data activity
                    // setting becomes 0.
                    SharedPreferencesUtils.setLqcMeasurementId(context, intent.getStringExtra(INTENT_EXTRA_LQC_LOG_START_MEASUREMENT_ID));
                    SharedPreferencesUtils.setLqcMeasurementComment(context, intent.getStringExtra(INTENT_EXTRA_LQC_LOG_START_COMMENT));
                    SharedPreferencesUtils.setEnableLqcLogRunning(context, true);
                    SharedPreferencesUtils.setLqcDataActivitySetting(context, intent.getIntExtra(INTENT_EXTRA_LQC_DATA_ACTIVITY_SETTING, 0));
                    // Any pending auto-log alarm is cancelled and its stored start time reset to 0
                    // before a new one may be scheduled.
                    AlarmAutoLog.cancelAutoLogAlarm(context);
                    SharedPreferencesUtils.setAutoLogStartAlarmTime(context, 0L);
                    // When a catalog download is requested in the same intent, no auto-log alarm
                    // is scheduled here, although the running flag and settings are still stored.
                    if (!intent.getBooleanExtra(INTENT_EXTRA_LQC_CATALOG_DOWNLOAD, false)) {
                        AlarmAutoLog.setAlarmAutoLog(context, null, false);
                    }
                }

                // LQC用ログ取得終了
                if (intent.getBooleanExtra(INTENT_EXTRA_LQC_LOG_STOP, false)) {
                    // Only clears the running flag and cancels the alarm; the stored ID, comment
                    // and setting stay. With START and STOP in one intent, start runs first and is
                    // then undone.
                    SharedPreferencesUtils.setEnableLqcLogRunning(context, false);
                    AlarmAutoLog.cancelAutoLogAlarm(context);
                }
            }
        }
    }
}
