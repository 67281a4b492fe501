/*
 * Sends broadcast intents that report this app's logging, catalog, location and upload events to
 * an external test tool. Every public sender goes through send, which does nothing unless sending
 * is enabled. When it is, send builds one action from a fixed prefix plus the event name and
 * attaches each key/value pair as a typed extra. The convert helpers turn internal codes and enum
 * results into the integers these broadcasts carry. Only the internal message variant is limited
 * to this package; all other notices are open broadcasts.
 */
package com.lanretix.android.cheis.debug;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

/**
 * 試験ツール向けの状態通知ブロードキャスト
 * Each notice is the action "com.lanretix.android.cheis.action.DEBUG_&lt;NAME&gt;" with int/long/
 * String/boolean extras "com.lanretix.android.cheis.extra.&lt;KEY&gt;". Nothing is sent unless debug
 * intents were enabled through DebugReceiver (password checked there).
 */
public class DebugIntent {

    private static final String TAG = "DebugIntent";
    private static final String ACTION_PREFIX = "com.lanretix.android.cheis.action.DEBUG_";
    private static final String EXTRA_PREFIX = "com.lanretix.android.cheis.extra.";

    /** デバッグインテント送信有効 (DebugReceiverが設定) */
    public static boolean isDebugIntentEnabled = false;

    /**
     * Read again before every broadcast rather than cached, so changing the flag or the preference
     * takes effect on the next send.
     */
    static boolean isEnabled(Context context) {
        return isDebugIntentEnabled || SharedPreferencesUtils.getEnableDebugIntent(context);
    }

    /** @param keyValues キーと値の組 (値はint/long/String/Boolean/null) */
    private static void send(Context context, String name, boolean internal, Object... keyValues) {
        // A null context or disabled sending makes every sender a silent no-op, so callers need no
        // check of their own.
        if (context == null || !isEnabled(context)) {
            return;
        }
        Intent intent = new Intent(ACTION_PREFIX + name);
        // Arguments are read in pairs, and an unpaired trailing key is ignored because the loop
        // needs both i and i + 1; for example ("KIND", 1, "TIME") yields only the KIND extra.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            String key = EXTRA_PREFIX + keyValues[i];
            Object value = keyValues[i + 1];
            // Integer, Long and Boolean keep their primitive extra types so receivers read them
            // with the matching getter. A null value adds no extra at all, and any other object is
            // sent as its String.valueOf text.
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value != null) {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        // Pinning the package means only this app's own receivers get internal notices; without it
        // the intent is implicit and any matching receiver may get it.
        if (internal) {
            intent.setPackage(context.getPackageName());
        }
        Log.d(TAG, "send(): " + intent);
        context.sendBroadcast(intent);
    }

    // ---- 変換 ----

    /** ログ種別(内部コード)をツール向けの種別にする: 音声着信1 音声発信2 Wi-Fi接続5 切断6 体感7 自動9 他アプリ11 圏外12 5G17 充電18 TP19、それ以外0 */
    public static int convertLogType(int logType) {
        // Internal codes 0 and 1 become 1 and 2, and the listed codes keep their value. Everything
        // else, including 2 to 4, collapses to 0; for example 7 stays 7 while 3 returns 0.
        switch (logType) {
            case 0: return 1;
            case 1: return 2;
            case 5: case 6: case 7: case 9: case 11: case 12: case 17: case 18: case 19: return logType;
            default: return 0;
        }
    }

    /** @return 開始結果の通番 (OK = 0) */
    public static int convertStartLogResult(MgrService.StartLogResult result) {
        // The value is the constant's declaration position, so reordering or inserting constants
        // in MgrService.StartLogResult changes what the tool receives. Null maps to -1, which no
        // ordinal can take.
        return result == null ? -1 : result.ordinal();
    }

    /** @return 終了結果の通番 (OK = 0) */
    public static int convertStopLogResult(MgrService.StopLogResult result) {
        // Same mapping as for start results: the ordinal of MgrService.StopLogResult, or -1 for
        // null.
        return result == null ? -1 : result.ordinal();
    }

    /** 送信要求種別(0 通常 1 補助 2 再送 …)をそのまま1始まりにする */
    public static int convertSendLogType(int sendType) {
        // Shifts by one with no range check, so type 0 is reported as 1 and type 2 as 3.
        return sendType + 1;
    }

    // ---- 一般 ----

    public static void sendDebugMessageBroadcast(Context context, String message) {
        send(context, "MESSAGE", false, "MESSAGE", message);
    }

    /**
     * Same MESSAGE event and key as the open variant, differing only in the package restriction.
     */
    public static void sendDebugMessageInternalBroadcast(Context context, String message) {
        send(context, "MESSAGE", true, "MESSAGE", message);
    }

    public static void sendCheisIfBroadcast(Context context, Boolean agreement, Boolean foreground, String userId, Boolean init) {
        // The user ID itself is never sent. USER_ID_SET is true for a non-empty ID, false for an
        // empty one and absent for null, just as each null Boolean argument leaves its extra out.
        send(context, "CHEIS_IF", false, "AGREEMENT", agreement, "FOREGROUND", foreground, "USER_ID_SET", userId == null ? null : !userId.isEmpty(), "INIT", init);
    }

    public static void sendNotifyCheiserCommunicationBroadcast(Context context, String packageName, int cheisMajorVersion) {
        send(context, "NOTIFY_CHEISER", false, "PACKAGE_NAME", packageName, "CHEIS_MAJOR_VERSION", cheisMajorVersion);
    }

    public static void sendPermissionDeniedBroadcast(Context context, String permission) {
        send(context, "PERMISSION_DENIED", false, "PERMISSION", permission);
    }

    public static void sendStartLocationRequestBroadcast(Context context, int kind) {
        send(context, "LOCATION_REQUEST_START", false, "KIND", kind);
    }

    public static void sendStopLocationRequestBroadcast(Context context, int kind) {
        send(context, "LOCATION_REQUEST_STOP", false, "KIND", kind);
    }

    public static void sendCheckerAndroidStopBroadcast(Context context) {
        // Events without values carry only the action, because send receives no key/value pairs.
        send(context, "CHECKER_STOP", false);
    }

    // ---- カタログ ----

    public static void sendCatalogDownloadStartBroadcast(Context context) {
        send(context, "CATALOG_DOWNLOAD_START", false);
    }

    public static void sendCatalogDownloadEndBroadcast(Context context, int code, boolean updated) {
        send(context, "CATALOG_DOWNLOAD_END", false, "RESULT", code, "UPDATED", updated);
    }

    public static void sendCatalogDownloadReservedTimeBroadcast(Context context, long reservedTime, boolean isReserved, long downloadDate, int sendType) {
        // SEND_TYPE is passed raw here, not through convertSendLogType, and the two times arrive
        // as long extras.
        send(context, "CATALOG_DOWNLOAD_RESERVED", false, "TIME", reservedTime, "RESERVED", isReserved, "DOWNLOAD_DATE", downloadDate, "SEND_TYPE", sendType);
    }

    // ---- ログ送信 ----

    public static void sendSendLogStartBroadcast(Context context, int sendType, long time) {
        send(context, "SEND_LOG_START", false, "SEND_TYPE", sendType, "TIME", time);
    }

    public static void sendSendLogEndBroadcast(Context context, int sendType, int result) {
        send(context, "SEND_LOG_END", false, "SEND_TYPE", sendType, "RESULT", result);
    }

    // ---- 音声通話ログ ----

    public static void sendPhoneCallLogStartBroadcast(Context context, int result) {
        send(context, "PHONE_CALL_LOG_START", false, "RESULT", result);
    }

    public static void sendPhoneCallLogEndBroadcast(Context context, int result, Long unrestrictSpanTime) {
        // A null unrestrictSpanTime leaves UNRESTRICT_TIME out of the intent, while the int RESULT
        // is always present.
        send(context, "PHONE_CALL_LOG_END", false, "RESULT", result, "UNRESTRICT_TIME", unrestrictSpanTime);
    }

    // ---- 自動通信ログ ----

    public static void sendAutoLogStartBroadcast(Context context, long nextAlarmTime, int result) {
        send(context, "AUTO_LOG_START", false, "NEXT_ALARM", nextAlarmTime, "RESULT", result);
    }

    public static void sendAutoLogStopBroadcast(Context context, int deterioration, int result) {
        send(context, "AUTO_LOG_STOP", false, "DETERIORATION", deterioration, "RESULT", result);
    }

    public static void sendAutoLogStopFailureBroadcast(Context context, int result) {
        send(context, "AUTO_LOG_STOP_FAILURE", false, "RESULT", result);
    }

    public static void sendOutOfServiceLogStopBroadcast(Context context, int deterioration, int result) {
        send(context, "OUT_OF_SERVICE_LOG_STOP", false, "DETERIORATION", deterioration, "RESULT", result);
    }

    // ---- ブーストログ (kind 1: 5G 2: 充電) ----

    public static void sendBoostLogAlarmSetBroadcast(Context context, int kind, long alarmTime) {
        send(context, "BOOST_LOG_ALARM_SET", false, "KIND", kind, "TIME", alarmTime);
    }

    public static void sendBoostLogStartBroadcast(Context context, int kind, long nextAlarmTime, int result) {
        send(context, "BOOST_LOG_START", false, "KIND", kind, "NEXT_ALARM", nextAlarmTime, "RESULT", result);
    }

    public static void sendBoostLogStopBroadcast(Context context, int kind, int deterioration, int result, int value1, int value2) {
        send(context, "BOOST_LOG_STOP", false, "KIND", kind, "DETERIORATION", deterioration, "RESULT", result, "VALUE1", value1, "VALUE2", value2);
    }

    public static void sendBoostLogStopFailureBroadcast(Context context, int kind, int result) {
        send(context, "BOOST_LOG_STOP_FAILURE", false, "KIND", kind, "RESULT", result);
    }

    public static void sendBoostEndBroadcast(Context context, int kind) {
        send(context, "BOOST_END", false, "KIND", kind);
    }

    // ---- 他アプリ測位ログ ----

    public static void sendSharedLogWaitStartBroadcast(Context context, int result) {
        send(context, "SHARED_LOG_WAIT_START", false, "RESULT", result);
    }

    public static void sendSharedLogStartBroadcast(Context context, int result) {
        send(context, "SHARED_LOG_START", false, "RESULT", result);
    }

    public static void sendSharedLogSaveBroadcast(Context context, String locationMode, long nextProhibitTime, int deterioration, int result, int value) {
        // A null locationMode leaves LOCATION_MODE out; the other four values are always present.
        send(context, "SHARED_LOG_SAVE", false, "LOCATION_MODE", locationMode, "NEXT_PROHIBIT", nextProhibitTime, "DETERIORATION", deterioration, "RESULT", result, "VALUE", value);
    }

    public static void sendSharedLogSaveFailureBroadcast(Context context, long nextProhibitTime, int result) {
        send(context, "SHARED_LOG_SAVE_FAILURE", false, "NEXT_PROHIBIT", nextProhibitTime, "RESULT", result);
    }

    // ---- Wi-Fiログ ----

    public static void sendAuWifiLogStartBroadcast(Context context, int logType, int result, int qualityResult) {
        send(context, "WIFI_LOG_START", false, "LOG_TYPE", logType, "RESULT", result, "QUALITY_RESULT", qualityResult);
    }

    public static void sendAuWifiLogStopBroadcast(Context context, int logType, int result) {
        send(context, "WIFI_LOG_STOP", false, "LOG_TYPE", logType, "RESULT", result);
    }

    public static void sendAuWifiLogEnhanceThroughputStartBroadcast(Context context) {
        send(context, "WIFI_ENHANCE_START", false);
    }

    public static void sendAuWifiLogEnhanceThroughputStopBroadcast(Context context) {
        send(context, "WIFI_ENHANCE_STOP", false);
    }
}
