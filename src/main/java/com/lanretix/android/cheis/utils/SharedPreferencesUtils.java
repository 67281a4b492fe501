/*
 * Stores the app's settings, counters, scheduled alarm times, alarm states and status flags in one
 * private SharedPreferences file, and gives each key its own static getter and setter. Getters
 * read with a default chosen per key, and most of them catch ClassCastException, log it and return
 * that default when the stored value has another type. Setters either commit directly or go
 * through the synchronized setPreferenceData, which writes only the keys it lists and picks the
 * put method from the key. The clear methods reset groups of keys by writing default values one at
 * a time. PREFERENCE_KEY_NAMES and isTimePreference let a viewer label the values that
 * getAllPreferences returns and tell which ones hold times.
 */
package com.lanretix.android.cheis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, and being abstract it cannot be instantiated directly. Every accessor
 * opens the same file, FILE_NAME, with mode 0 (Context.MODE_PRIVATE). Every write ends in
 * commit(), which writes synchronously on the calling thread and returns whether the write
 * succeeded.
 */
public abstract class SharedPreferencesUtils {

    /**
     * The string values of these KEY_ constants are the names the data is stored under on the
     * device. Changing a string leaves any existing value unreachable under the new name. A Java
     * constant can be renamed freely as long as its string stays the same.
     */
    private static final String KEY_USER_AGREEMENT_STATUS = "user_agreement_status";
    private static final String KEY_CHEIS_STATUS = "cheis_status";
    private static final String KEY_FOREGROUND_SERVICE_STATUS = "foreground_service_status";
    private static final String KEY_IS_RUNNING_PASSIVE_LOCATION = "is_running_passive_location";
    private static final String KEY_IS_RUNNING_GNSS_STATUS = "is_running_gnss_status";
    private static final String KEY_LQC_DATA_ACTIVITY_SETTING = "lqc_data_activity_setting";
    private static final String KEY_EXACT_ALARM_STATE = "exact_alarm_state";
    private static final String KEY_USER_ID = "user_id";
    /**
     * setPreferenceData stores this key as a String and getCatalogVersion reads it with getString,
     * even though TIME_PREFERENCES lists it with long-valued time keys. Only the string value
     * "catalogue_version" is persisted, not the constant's name.
     */
    private static final String KEY_CATALOG_VERSION = "catalogue_version";
    /**
     * Holds a long with -1 as its default. The app-update and MVNO resets write -1 back to it.
     */
    private static final String KEY_UNRESTRICT_SPAN_TIME = "unrestrict_startlog_time";
    /**
     * Public key read and written as a long by getSharedLogRestrictAlarmTime and
     * setSharedLogRestrictAlarmTime, which use 0 as the default. Those two methods write it
     * directly, without setPreferenceData.
     */
    public static final String KEY_SHARED_LOG_RESTRICT_ALARM_TIME = "shared_log_restrict_alarm_time";
    private static final String KEY_WIFI_QUALITY_UNRESTRICT_START = "wifi_quality_unrestrict_start";
    /**
     * Integer counter stored through the int branch of setPreferenceData. Every broad reset writes
     * 0 to it, which is also its getter's default.
     */
    private static final String KEY_SEND_LOG_FAILURE_COUNT = "Send_Log_Failure_Count";
    private static final String KEY_TRAFFIC_RECORD_COUNT = "Traffic_Record_Count";
    /**
     * Integer value with a getter default of -1. The resets write 0, so after a reset the getter
     * returns 0, not -1.
     */
    private static final String KEY_DETERIORATION_JUDGE_PERCENTAGE = "Deterioration_Judge_Percentage";
    private static final String KEY_LEANING_END_JUGDE_TIME = "Leaning_End_Judge_Time";
    /**
     * Integer value with a default of 0. None of the clear methods in this class touch it.
     */
    private static final String KEY_FAMILY_POLICY = "family_policy";
    private static final String KEY_LOG_COUNT_1DAY_CHARGE_BOOST_LOG = "log_count_1day_charge_boost_log";
    private static final String KEY_LOG_COUNT_1DAY_NR_BOOST_LOG = "log_count_1day_nr_boost_log";
    private static final String KEY_LOG_COUNT_1DAY_TP_LOG = "log_count_1day_tp_log";
    /** データ採取で発生したログ採取回数 */
    public static final String KEY_LOG_COUNT_DATA = "log_count_data";
    /** WIFI接続で発生したログ採取回数 */
    public static final String KEY_LOG_COUNT_WIFI_CONNECT = "log_count_wifi_connect";
    /** WIFI切断で発生したログ採取回数 */
    public static final String KEY_LOG_COUNT_WIFI_DISCONNECT = "log_count_disconnect";
    /** WIFI品質観測で発生したログ採取回数 */
    public static final String KEY_LOG_COUNT_WIFI_QUALITY = "log_count_wifi_quality";
    /** WIFIインテント取得回数 */
    public static final String KEY_LOG_COUNT_WIFI_INTENT = "log_count_wifi_intent";

    /**
     * Public key meant for the generic getLogCount and setLogCount, which store and read it as an
     * int. The out-of-service debug reset and all broad resets write 0 to it.
     */
    public static final String KEY_LOG_COUNT_OUT_OF_SERVICE = "log_count_out_of_service";

    /**
     * Integer count reached through setLogCount. Its companion time value is stored under a
     * different key as a long.
     */
    public static final String KEY_LOG_COUNT_SHARED_LOG = "log_count_shared_log";

    /**
     * Holds a long that only setLogTimeSharedLog and getLogTimeSharedLog read and write. Passing
     * this key to getLogCount hits a ClassCastException, so getLogCount logs it and returns 0.
     */
    public static final String KEY_LOG_TIME_SHARED_LOG = "log_time_shared_log";

    /**
     * Integer alarm state whose getter defaults to ALARM_STATE_NOT_SET. It is public, so other
     * code can refer to this key by name.
     */
    public static final String KEY_SHARED_LOG_RESTRICT_ALARM_STATE = "shared_log_restrict_alarm_state";

    /**
     * Integer counter with a default of 0, written through setPreferenceData's int branch. No
     * clear method resets it. Only the string value is stored, and it differs from the constant's
     * name.
     */
    private static final String KEY_NUMBER_OF_CONTINUOUS_JP_CONTRACT_STATE_UNKNOWN = "number_of_continuous_au_contract_state_unknown";

    /**
     * Stores a millisecond timestamp as a long, where 0 means not set. The MVNO reset writes 0
     * back, and setJudgedJpLastDate skips date formatting in its debug log when the value is 0.
     */
    private static final String KEY_ROAMING_CHECK_JP_LAST_DATE = "roaming_check_au_last_date";

    /**
     * Integer id with a default of 0, written through setPreferenceData. Both broad resets write 0
     * to it.
     */
    private static final String KEY_LOG_DATA_ID = "log_data_id";

    /**
     * Public daily counter read and written through getLogCount and setLogCount. The debug
     * call-log, out-of-service and broad resets all write 0 to it.
     */
    public static final String KEY_LOG_COUNT_1DAY_HOME = "log_count_1day_home";

    public static final String KEY_LOG_COUNT_1DAY_AUTO_LOG_PERIODIC = "log_count_1day_auto_log_periodic";

    public static final String KEY_LOG_COUNT_1DAY_AUTO_LOG_NR = "log_count_1day_auto_log_nr";

    /**
     * Each feature has its own daily GPS counter key. These are separate from KEY_GPS_COUNT_1DAY,
     * so resetting one counter leaves the others as they are.
     */
    private static final String KEY_NR_BOOST_LOG_GPS_COUNT_1DAY = "nr_boost_log_gps_count_1day";

    private static final String KEY_CHARGE_BOOST_LOG_GPS_COUNT_1DAY = "charge_boost_log_gps_count_1day";

    private static final String KEY_LOG_RESTRICT_SPAN_COUNT_HOME = "log_restrict_span_count_home";

    private static final String KEY_GPS_COUNT_1DAY = "gps_count_1day";

    private static final String KEY_TP_LOG_GPS_COUNT_1DAY = "tp_log_gps_count_1day";

    private static final String KEY_AUTO_LOG_GPS_COUNT_1DAY = "auto_log_gps_count_1day";

    /**
     * Scheduled start times stored as longs, where 0 (not -1) is the getter default. The reset
     * methods write 0 to the auto, 5G-boost and charge-boost times, but not to the TP one.
     */
    private static final String KEY_AUTO_LOG_START_ALARM_TIME = "auto_log_start_alarm_time";

    private static final String KEY_NR_BOOST_LOG_START_ALARM_TIME = "nr_boost_log_start_alarm_time";

    private static final String KEY_CHARGE_BOOST_LOG_START_ALARM_TIME = "charge_boost_log_start_alarm_time";

    private static final String KEY_TP_LOG_START_ALARM_TIME = "tp_log_start_alarm_time";

    /**
     * Per-feature alarm states holding one of the ALARM_STATE_ values. None of the clear methods
     * reset any alarm state, so a state survives every reset.
     */
    private static final String KEY_AUTO_LOG_ALARM_STATE = "auto_log_alarm_state";

    private static final String KEY_TP_LOG_ALARM_STATE = "tp_log_alarm_state";

    private static final String KEY_NR_BOOST_LOG_ALARM_STATE = "nr_boost_log_alarm_state";

    private static final String KEY_CHARGE_BOOST_LOG_ALARM_STATE = "charge_boost_log_alarm_state";

    /**
     * Values stored under the *_ALARM_STATE keys. Every alarm-state getter returns
     * ALARM_STATE_NOT_SET when the key is absent or holds a non-int, so a fresh install reads as
     * not set.
     */
    public static final int ALARM_STATE_NOT_SET = 0;

    /**
     * Second of the three alarm-state values, distinct from NOT_SET (0) and ALREADY_IGNITED (2).
     */
    public static final int ALARM_STATE_ALREADY_SET = 1;

    /**
     * Third alarm-state value. Nothing in this class changes a state on its own; callers write the
     * state they want.
     */
    public static final int ALARM_STATE_ALREADY_IGNITED = 2;

    /**
     * Long time with a default of -1, given through VALUE_LOG_SEND_ALARM_FAILED_VALUE. The
     * app-update and checker-off resets write -1 back to it.
     */
    private static final String KEY_LOG_SEND_ALARM_TIME = "log_send_alarm_time";

    private static final String KEY_LOG_SEND_ALARM_STATE = "log_send_alarm_state";

    private static final String KEY_LOG_SUB_SEND_ALARM_STATE = "log_sub_send_alarm_state";

    /**
     * The sub-send alarm time and sub-send start time are separate long keys, both with a default
     * of -1. The app-update and checker-off resets write -1 to both.
     */
    private static final String KEY_LOG_SUBSEND_ALARM_TIME = "log_subsend_alarm_time";

    private static final String KEY_LOG_SUBSEND_START_TIME = "log_subsend_start_time";

    /**
     * Long value with a default of -1, even though its stored string ends in "_time" and the
     * constant name ends in DATE. Only the app-update reset writes -1 back to it.
     */
    private static final String KEY_CATALOG_DOWNLOAD_TRY_DATE = "catalogue_download_try_time";

    /**
     * Boolean whose getter defaults to true, so an absent key reads as enabled. The stored string
     * is spelled exactly as shown, and existing data depends on that spelling.
     */
    private static final String KEY_CHECKER_ENABLE = "checker_eneable";
    private static final String KEY_ENABLE_DEBUG_INTENT = "enable_debug_intent";                                //debug版
    /**
     * The reboot alarm time (long) and the reboot day count (int) both default to -1.
     * clearPreferenceCatalogError writes -1 to both. The reboot alarm state (int) keeps its value.
     */
    private static final String KEY_CHECKER_REBOOT_ALARM_TIME = "checker_reboot_alarm_time";
    private static final String KEY_CHECKER_REBOOT_DAY = "checker_reboot_alarm_day";
    private static final String KEY_CHECKER_REBOOT_ALARM_STATE = "checker_reboot_alarm_state";

    /**
     * LQC string values are written directly with putString and default to an empty string. The
     * app-update reset overwrites both of them.
     */
    private static final String KEY_LQC_MEASUREMENT_ID = "lqc_measurement_id";
    private static final String KEY_LQC_MEASUREMENT_COMMENT = "lqc_measurement_comment";

    /**
     * Boolean written directly with putBoolean. It is not listed in setPreferenceData, so passing
     * it there would store nothing and return false.
     */
    private static final String KEY_ENABLE_LQC_LOG_RUNNING = "enable_lqc_log_running";

    private static final String KEY_DEBUG_CONTINUOUS_AUTO_LOG_GPS_DISABLED = "debug_continuous_auto_log_gps_disabled";
    private static final String KEY_DEBUG_LOG_TRY_COUNT = "debug_log_try_count";                                //debug版
    private static final String KEY_DEBUG_LOG_SAVE_COUNT = "debug_log_save_count";                              //debug版
    /**
     * Long reserved time with a default of 0, written directly with putLong. isTimePreference
     * reports it as a time key.
     */
    private static final String KEY_CATALOG_DOWNLOAD_TIME = "catalog_download_time";

    /**
     * Long modification time. getCatalogLastModified returns it only while the catalog file exists
     * on disk.
     */
    private static final String KEY_PREF_CATALOG_FILE_LAST_MODIFIED = "catalog_file_last_modified";

    private static final String KEY_ENABLE_DEBUG_CONTINUOUS_LOG = "enable_debug_continuous_log";

    /**
     * Integer alarm states for the span-time alarms, written directly. Their getters default to
     * ALARM_STATE_NOT_SET.
     */
    private static final String KEY_RESTRICT_SPAN_TIME_ALARM_STATE = "restrict_span_time_alarm_state";
    private static final String KEY_WIFI_UNRESTRICT_SPAN_TIME_ALARM_STATE = "wifi_unrestrict_span_time_alarm_state";

    /**
     * Retry state (int) and retry start time (long) both default to -1. No clear method resets the
     * state.
     */
    private static final String KEY_RETRY_SEND_LOG_STATE = "retry_send_log_state";
    private static final String KEY_RETRY_SEND_LOG_START_TIME = "retry_send_log_start_time";

    /**
     * Tag used in most log calls. Some methods pass the literal "SharedPreferencesUtils", which is
     * the same string.
     */
    private static final String LOG_TAG = "SharedPreferencesUtils";
    /**
     * Every method opens this one file, so all keys share a single namespace. Two constants with
     * equal string values would read and write the same entry.
     */
    private static final String FILE_NAME = "cheis";

    /**
     * Default returned by getSendLogAlarmTime for a missing key. The send-alarm debug logs print
     * this number instead of formatting it as a date.
     */
    private static final long VALUE_LOG_SEND_ALARM_FAILED_VALUE = -1L;

    /**
     * Fixed-size list used only by isTimePreference, which checks it with a linear contains. Being
     * on this list does not change how a value is stored. It includes KEY_CATALOG_VERSION, which
     * holds a String.
     */
    private static final List<String> TIME_PREFERENCES = Arrays.asList(new String[] {
            KEY_CATALOG_VERSION,
            KEY_CATALOG_DOWNLOAD_TIME,
            KEY_LOG_SEND_ALARM_TIME,
            KEY_AUTO_LOG_START_ALARM_TIME,
            KEY_ROAMING_CHECK_JP_LAST_DATE,
            KEY_RETRY_SEND_LOG_START_TIME,
            KEY_LOG_SUBSEND_ALARM_TIME,
            KEY_LOG_SUBSEND_START_TIME,
            KEY_CATALOG_DOWNLOAD_TRY_DATE
    });

    /**
     * Values for KEY_LQC_DATA_ACTIVITY_SETTING. The getter returns OFF for a missing or non-int
     * value, and the app-update reset writes OFF.
     */
    public static final int LQC_DATA_ACTIVITY_SETTING_OFF = 0;

    /**
     * Second LQC activity setting value, between OFF (0) and IDLE (2).
     */
    public static final int LQC_DATA_ACTIVITY_SETTING_ACTIVE = 1;

    /**
     * Third LQC activity setting value. Nothing in this class checks that a stored value falls
     * within 0 to 2.
     */
    public static final int LQC_DATA_ACTIVITY_SETTING_IDLE = 2;

    // Display names of the preference keys
    public static final LinkedHashMap<String, String> PREFERENCE_KEY_NAMES = new LinkedHashMap<String, String>();
    static {
        // Because the map is a LinkedHashMap, iterating it yields the keys in the order of these
        // put calls. The map is public and mutable. Keys never put here, such as the alarm states,
        // the LQC keys and the debug counters, have no display name.
        PREFERENCE_KEY_NAMES.put(KEY_USER_AGREEMENT_STATUS,                         "同意ステータス");
        PREFERENCE_KEY_NAMES.put(KEY_CHEIS_STATUS,                                  "Cheisステータス");
        PREFERENCE_KEY_NAMES.put(KEY_IS_RUNNING_PASSIVE_LOCATION,                   "v1機能 Passive測位中状態");
        PREFERENCE_KEY_NAMES.put(KEY_IS_RUNNING_GNSS_STATUS,                        "v1機能 GNSS情報取得中状態");
        PREFERENCE_KEY_NAMES.put(KEY_USER_ID,                                       "ユーザID");
        PREFERENCE_KEY_NAMES.put(KEY_FOREGROUND_SERVICE_STATUS,                     "Foreground Service状態");
        PREFERENCE_KEY_NAMES.put(KEY_CATALOG_VERSION,                               "カタログダウンロード時刻");
        PREFERENCE_KEY_NAMES.put(KEY_UNRESTRICT_SPAN_TIME,                          "無線情報取得間隔");
        PREFERENCE_KEY_NAMES.put(KEY_WIFI_QUALITY_UNRESTRICT_START,                 "WiFi体感の無線ログ収集間隔時間");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_RESTRICT_SPAN_COUNT_HOME,                  "無線情報取得間隔の設定起動件数(国内)");
        PREFERENCE_KEY_NAMES.put(KEY_GPS_COUNT_1DAY,                                "1日のGPS測位済み回数");
        PREFERENCE_KEY_NAMES.put(KEY_AUTO_LOG_GPS_COUNT_1DAY,                       "1日のGPS測位済み回数(自動通信測定)");
        PREFERENCE_KEY_NAMES.put(KEY_NR_BOOST_LOG_GPS_COUNT_1DAY,                   "1日のGPS測位済み回数(5Gブースト測定)");
        PREFERENCE_KEY_NAMES.put(KEY_CHARGE_BOOST_LOG_GPS_COUNT_1DAY,               "1日のGPS測位済み回数(充電ブースト測定)");
        PREFERENCE_KEY_NAMES.put(KEY_SEND_LOG_FAILURE_COUNT,                        "ログ送信連続失敗回数");
        PREFERENCE_KEY_NAMES.put(KEY_TRAFFIC_RECORD_COUNT,                          "学習データの最大蓄積件数");
        PREFERENCE_KEY_NAMES.put(KEY_DETERIORATION_JUDGE_PERCENTAGE,                "蓄積された学習データにおける劣化判定パーセント値");
        PREFERENCE_KEY_NAMES.put(KEY_LEANING_END_JUGDE_TIME,                        "トラフィック変動量算出停止時間");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_1DAY_HOME,                           "1日あたりの国内アプリ通信ログ取得件数(音声・データ通信)");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_1DAY_AUTO_LOG_PERIODIC,              "1日あたりの周期自動通信測定ログ保持件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_1DAY_AUTO_LOG_NR,                    "1日あたりの5G自動通信測定ログ保持件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_1DAY_NR_BOOST_LOG,                   "1日あたりの5Gブースト測定ログ保持件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_1DAY_CHARGE_BOOST_LOG,               "1日あたりの充電ブースト測定ログ保持件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_DATA,                                "通信ログ取得件数(音声・データ通信)");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_WIFI_INTENT,                         "WiFi接続インテント取得件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_WIFI_CONNECT,                        "WiFi接続データ取得件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_WIFI_DISCONNECT,                     "WiFi切断データ取得件数 ");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_WIFI_QUALITY,                        "WiFi体感データ取得件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_DATA_ID,                                   "無線ログID");
        PREFERENCE_KEY_NAMES.put(KEY_CATALOG_DOWNLOAD_TIME,                         "カタログダウンロード予約時刻");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_SEND_ALARM_TIME,                           "無線ログ送信予定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_AUTO_LOG_START_ALARM_TIME,                     "自動通信測定開始予定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_NR_BOOST_LOG_START_ALARM_TIME,                 "5Gブースト測定開始予定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_CHARGE_BOOST_LOG_START_ALARM_TIME,             "充電ブースト測定開始予定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_ROAMING_CHECK_JP_LAST_DATE,                    "自動通信測定の最終国内判定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_CHECKER_ENABLE,                                "チェッカー動作ON/OFF設定");
        PREFERENCE_KEY_NAMES.put(KEY_CHECKER_REBOOT_DAY,                            "チェッカー動作OFF時の再起動アラーム間隔(日)");
        PREFERENCE_KEY_NAMES.put(KEY_CHECKER_REBOOT_ALARM_TIME,                     "チェッカー動作OFF時の再起動アラーム時刻");
        PREFERENCE_KEY_NAMES.put(KEY_NUMBER_OF_CONTINUOUS_JP_CONTRACT_STATE_UNKNOWN,"国内契約状態判定連続不明回数");
        PREFERENCE_KEY_NAMES.put(KEY_RETRY_SEND_LOG_STATE,                          "ログ再送信状態");
        PREFERENCE_KEY_NAMES.put(KEY_RETRY_SEND_LOG_START_TIME,                     "再送信開始時刻");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_SUBSEND_ALARM_TIME,                        "サブログ送信予定時刻");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_SUBSEND_START_TIME,                        "サブログ送信起点時刻");
        PREFERENCE_KEY_NAMES.put(KEY_CATALOG_DOWNLOAD_TRY_DATE,                     "カタログDL試行時刻");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_SHARED_LOG,                          "他アプリ測位ログ収集件数");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_TIME_SHARED_LOG,                           "他アプリ測位ログ収集時間");
        PREFERENCE_KEY_NAMES.put(KEY_LOG_COUNT_OUT_OF_SERVICE,                      "圏外検出ログ収集件数");
        PREFERENCE_KEY_NAMES.put(KEY_ENABLE_DEBUG_INTENT,                           "Debug Intent有効化");
    }

    /**
     * Writes 0 to the four WiFi log counters through setLogCount. Each write is its own commit.
     * The GPS counters and daily counters keep their values.
     */
    public static void clearPreferencesForDebugWifiLog(Context context) {
        Log.d(LOG_TAG, "clearPreferencesForDebugWifiLog()");
        setLogCount(context, KEY_LOG_COUNT_WIFI_INTENT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_CONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_DISCONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_QUALITY, 0);
    }

    //debug·版
    public static void clearPreferencesForDebugCallLog(Context context){
        // Writes 0 to the shared daily GPS counter and the home daily log count. The
        // feature-specific GPS counters keep their values.
        setGpsCount1Day(context, 0);
        setLogCount(context, KEY_LOG_COUNT_1DAY_HOME, 0);
    }

    /**
     * Same as the call-log reset, but it also writes 0 to the out-of-service log count.
     */
    public static void clearPreferencesForDebugOutOfServiceLog(Context context) {
        Log.d(LOG_TAG, "clearPreferencesForDebugOutOfServiceLog()");
        setGpsCount1Day(context, 0);
        setLogCount(context, KEY_LOG_COUNT_1DAY_HOME, 0);
        setLogCount(context, KEY_LOG_COUNT_OUT_OF_SERVICE, 0);
    }

    /**
     * Writes 0 only to the auto-log GPS counter and the periodic auto-log count. The 5G and charge
     * boost counters keep their values.
     */
    public static void clearPreferencesForDebugAutoLog(Context context) {
        Log.d(LOG_TAG, "clearPreferencesForDebugAutoLog()");
        setAutoLogGpsCount1Day(context, 0);
        setLogCount1DayAutoLogPeriodic(context, 0);
    }

    /**
     * Resets catalog, schedule, counter, debug and LQC keys by writing values rather than removing
     * keys. Each setter commits separately, so the reset is not atomic: if it stops partway,
     * earlier keys are reset and later ones keep their values. It does not touch user id,
     * agreement, status flags, checker settings, alarm states, family policy, retry state, the JP
     * counters or the TP-log keys.
     */
    public static void clearPreferencesForAppUpdate(Context context) {
        Log.d(LOG_TAG, "clearPreferencesForAppUpdate()");
        setCatalogVersion(context, "");
        // -1 is also what getUnrestrictSpanTime and getWiFiUnrestrictSpanTime return for a missing
        // key, so after this reset the value reads the same as on a fresh install.
        setUnrestrictSpanTime(context, -1);
        setWiFiUnrestrictSpanTime(context, -1);
        // Send and sub-send times and the catalog try date also get -1, matching their getters'
        // defaults. They go through setPreferenceData, whose long branch lists each of these keys.
        setSendLogAlarmTime(context, -1);
        setSubSendLogAlarmTime(context, -1);
        setSubSendLogStartTime(context, -1);
        setCatalogDownloadDate(context, -1);
        // The start alarm times use 0 instead of -1, because 0 is what their getters return when
        // unset.
        setAutoLogStartAlarmTime(context, 0);
        setNrBoostLogStartAlarmTime(context, 0);
        setChargeBoostLogStartAlarmTime(context, 0);
        setGpsCount1Day(context, 0);
        setAutoLogGpsCount1Day(context, 0);
        setNrBoostLogGpsCount1Day(context, 0);
        setChargeBoostLogGpsCount1Day(context, 0);
        setSendLogFailureCount(context, 0);
        setLogRestrictSpanCountHome(context, 0);
        // The home daily count is written with setLogCount, which commits the int directly without
        // going through setPreferenceData.
        setLogCount(context, KEY_LOG_COUNT_1DAY_HOME, 0);
        setLogCount1DayAutoLogPeriodic(context, 0);
        setLogCount1DayNrBoostLog(context, 0);
        setLogCount1DayChargeBoostLog(context, 0);
        setLogCount(context, KEY_LOG_COUNT_DATA, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_INTENT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_CONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_DISCONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_QUALITY, 0);
        setLogCount(context, KEY_LOG_COUNT_SHARED_LOG, 0);
        setLogTimeSharedLog(context, 0);
        setLogDataId(context, 0);
        // These three keys default to -1 in their getters but get 0 here. For example,
        // getTrafficRecordCount returns -1 before the key is ever written and 0 after this reset.
        setTrafficRecordCount(context, 0);
        setDeteriorationJudgePercentage(context, 0);
        setLeaningEndJudgeTime(context, 0);
        setLogCount(context, KEY_LOG_COUNT_OUT_OF_SERVICE, 0);
        // Catalog reserved time and last-modified time get 0. getCatalogLastModified still returns
        // -1 whenever the catalog file is missing.
        setCatalogDownloadReservedTime(context, 0L);
        setCatalogLastModified(context, 0L);
        // The debug and LQC flags are separate keys with no reads in between, so the order of
        // these writes has no effect on the result.
        setEnableDebugContinuousLog(context, false);
        setDebugContinuousAutoLogGpsDisabled(context, false);
        setEnableLqcLogRunning(context, false);
        setLqcMeasurementId(context, "");
        setLqcMeasurementComment(context, "");
        setLqcDataActivitySetting(context, LQC_DATA_ACTIVITY_SETTING_OFF);
    }

    /**
     * Re-enables the checker and writes -1 to the reboot alarm time and reboot day, the same
     * values their getters return for a missing key. The reboot alarm state keeps its value.
     */
    public static void clearPreferenceCatalogError(Context context) {
        Log.d(LOG_TAG, "clearPreferenceCatalogError()");
        setCheckerEnable(context, true);
        setCheckerRebootAlarmTime(context, -1L);
        setCheckerRebootDay(context, -1);
    }

    /**
     * Resets the spans, start alarm times, GPS and log counters, learning values and shared-log
     * values, and also writes 0 to the judged-JP date. It leaves the catalog keys, send and
     * sub-send alarm times, debug and LQC keys, and all alarm states unchanged.
     */
    public static void clearPreferenceMvnoImsi(Context context) {
        Log.d(LOG_TAG, "clearPreferenceMvnoImsi()");
        setUnrestrictSpanTime(context, -1);
        setWiFiUnrestrictSpanTime(context, -1);
        setAutoLogStartAlarmTime(context, 0);
        setNrBoostLogStartAlarmTime(context, 0);
        setChargeBoostLogStartAlarmTime(context, 0);
        setGpsCount1Day(context, 0);
        setAutoLogGpsCount1Day(context, 0);
        setNrBoostLogGpsCount1Day(context, 0);
        setChargeBoostLogGpsCount1Day(context, 0);
        setSendLogFailureCount(context, 0);
        setLogRestrictSpanCountHome(context, 0);
        setLogCount(context, KEY_LOG_COUNT_1DAY_HOME, 0);
        setLogCount1DayAutoLogPeriodic(context, 0);
        setLogCount1DayNrBoostLog(context, 0);
        setLogCount1DayChargeBoostLog(context, 0);
        setLogCount(context, KEY_LOG_COUNT_DATA, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_INTENT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_CONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_DISCONNECT, 0);
        setLogCount(context, KEY_LOG_COUNT_WIFI_QUALITY, 0);
        setLogDataId(context, 0);
        setTrafficRecordCount(context, 0);
        setDeteriorationJudgePercentage(context, 0);
        setLeaningEndJudgeTime(context, 0);
        // Writes 0 to the same key as the earlier setLogCount call for KEY_LOG_COUNT_WIFI_INTENT,
        // this time through setPreferenceData.
        setWiFiIntentCount(context, 0);
        setJudgedJpLastDate(context, 0L);
        setLogCount(context, KEY_LOG_COUNT_SHARED_LOG, 0);
        setLogTimeSharedLog(context, 0);
        setLogCount(context, KEY_LOG_COUNT_OUT_OF_SERVICE, 0);
    }

    /**
     * Runs the MVNO reset first, then clears the main and sub-send schedule times and the reserved
     * catalog download time. These keys do not overlap with the MVNO reset, so the order of the
     * two steps does not change the final values.
     */
    public static void clearPreferenceCheckerOff(Context context) {
        Log.d(LOG_TAG, "clearPreferenceCheckerOff()");
        clearPreferenceMvnoImsi(context);
        setSendLogAlarmTime(context, -1);
        setSubSendLogAlarmTime(context, -1);
        setSubSendLogStartTime(context, -1);
        setCatalogDownloadReservedTime(context, 0L);
    }

    /**
     * Returns the map from SharedPreferences.getAll(), which callers must not modify. It includes
     * every key in the file, including ones missing from PREFERENCE_KEY_NAMES. Each value is boxed
     * as its stored type (String, Long, Integer or Boolean).
     */
    public static Map<String, ?> getAllPreferences(Context context) {
        Log.d(LOG_TAG, "getAllPreferences()");
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.getAll();
    }

    /**
     * Checks membership in the fixed TIME_PREFERENCES list, not the stored type. For example,
     * KEY_CHECKER_REBOOT_ALARM_TIME is stored as a long but returns false here. A null key also
     * returns false, because the list holds no null entry.
     */
    public static boolean isTimePreference(String key) {
        return TIME_PREFERENCES.contains(key);
    }

    /**
     * Setting ret to the default before the try block means that if getBoolean throws
     * ClassCastException because the key holds another type, the logged default is what gets
     * returned. Most typed getters below follow this same pattern.
     */
    public static boolean getExactAlarmState(Context context) {
        boolean ret = false;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getBoolean(KEY_EXACT_ALARM_STATE, false);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getExactAlarmState()", e);
        }
        Log.d(LOG_TAG, "getExactAlarmState(): " + ret);
        return ret;
    }

    /**
     * This key is not in setPreferenceData's lists, so it is written directly. The result of
     * commit() is returned.
     */
    public static boolean setExactAlarmState(Context context, boolean value) {
        Log.d(LOG_TAG, "setExactAlarmState(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putBoolean(KEY_EXACT_ALARM_STATE, value).commit();
    }

    /**
     * Defaults to true, so a device that has never stored this key treats the checker as enabled.
     */
    public static boolean getCheckerEnable(Context context) {
        boolean ret = true;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getBoolean(KEY_CHECKER_ENABLE, true);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCheckerEnable()", e);
        }
        Log.d(LOG_TAG, "getCheckerEnable(): " + ret);
        return ret;
    }

    /**
     * The boolean is autoboxed to Boolean and stored by the only boolean branch in
     * setPreferenceData. A failed commit returns false.
     */
    public static boolean setCheckerEnable(Context context, boolean value) {
        Log.d(LOG_TAG, "setCheckerEnable(): " + value);
        return setPreferenceData(context, KEY_CHECKER_ENABLE, value);
    }

    /**
     * Alarm state for the checker reboot alarm, written directly with putInt.
     * clearPreferenceCatalogError does not reset it, unlike the reboot time and day.
     */
    public static int getCheckerRebootAlarmState(Context context) {
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_CHECKER_REBOOT_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCheckerRebootAlarmState()", e);
        }
        Log.d(LOG_TAG, "getCheckerRebootAlarmState(): " + ret);
        return ret;
    }

    public static boolean setCheckerRebootAlarmState(Context context, int value) {
        Log.d(LOG_TAG, "setCheckerRebootAlarmState(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putInt(KEY_CHECKER_REBOOT_ALARM_STATE, value).commit();
    }

    /**
     * Returns -1 when the key is missing or holds a non-long value. -1 is also the value
     * clearPreferenceCatalogError writes.
     */
    public static long getCheckerRebootAlarmTime(Context context) {
        long ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_CHECKER_REBOOT_ALARM_TIME, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCheckerRebootAlarmTime()", e);
        }
        Log.d(LOG_TAG, "getCheckerRebootAlarmTime(): " + ret);
        return ret;
    }

    /**
     * The debug-only date log is skipped for -1, so the unset marker is not printed as a date 1 ms
     * before the epoch.
     */
    public static boolean setCheckerRebootAlarmTime(Context context, long value) {
        if (AppOption.isDebug() && -1 != value) {
            Log.d(LOG_TAG, "setCheckerRebootAlarmTime(): Alarm = " + new Date(value).toString());
        }
        Log.d(LOG_TAG, "setCheckerRebootAlarmTime(): " + value);
        return setPreferenceData(context, KEY_CHECKER_REBOOT_ALARM_TIME, value);
    }

    /**
     * Returns -1 when the key is unset. The value is the day interval that pairs with the reboot
     * alarm time.
     */
    public static int getCheckerRebootDay(Context context) {
        int ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_CHECKER_REBOOT_DAY, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCheckerRebootDay()", e);
        }
        Log.d(LOG_TAG, "getCheckerRebootDay(): " + ret);
        return ret;
    }

    public static boolean setCheckerRebootDay(Context context, int value) {
        Log.d(LOG_TAG, "setCheckerRebootDay(): " + value);
        return setPreferenceData(context, KEY_CHECKER_REBOOT_DAY, value);
    }

    /**
     * Counter with a default of 0 that no clear method resets, so it only changes through
     * setJpContractUnknownCount.
     */
    public static int getJpContractUnknownCount(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_NUMBER_OF_CONTINUOUS_JP_CONTRACT_STATE_UNKNOWN, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getJpContractUnknownCount()", e);
        }
        Log.d(LOG_TAG, "getJpContractUnknownCount(): " + ret);
        return ret;
    }

    public static boolean setJpContractUnknownCount(Context context, int value) {
        Log.d(LOG_TAG, "setJpContractUnknownCount(): " + value);
        return setPreferenceData(context, KEY_NUMBER_OF_CONTINUOUS_JP_CONTRACT_STATE_UNKNOWN, value);
    }

    /**
     * Returns 0 when the key is unset. Its log lines use the name getJudgeJpLastDate, which is the
     * name to search for in logs.
     */
    public static long getJudgedJpLastDate(Context context) {
        long ret = 0L;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_ROAMING_CHECK_JP_LAST_DATE, 0L);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getJudgeJpLastDate()", e);
        }
        Log.d(LOG_TAG, "getJudgeJpLastDate(): " + ret);
        return ret;
    }

    public static boolean setJudgedJpLastDate(Context context, long value) {
        // Formats the timestamp as a date only in debug builds and only when it is non-zero, so
        // writing 0 (as the MVNO reset does) logs just the raw number.
        if (AppOption.isDebug() && 0 != value) {
            Log.d(LOG_TAG, "setJudgeJpLastDate(): date = " + new Date(value));
        }
        Log.d(LOG_TAG, "setJudgeJpLastDate(): " + value);
        return setPreferenceData(context, KEY_ROAMING_CHECK_JP_LAST_DATE, value);
    }

    /**
     * Returns -1 when the key is unset. It is written through setPreferenceData's long branch and
     * is listed in TIME_PREFERENCES.
     */
    public static long getRetrySendLogStartTime(Context context) {
        long ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_RETRY_SEND_LOG_START_TIME, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getRetrySendLogStartTime()", e);
        }
        Log.d(LOG_TAG, "getRetrySendLogStartTime(): " + ret);
        return ret;
    }

    public static boolean setRetrySendLogStartTime(Context context, long value) {
        Log.d(LOG_TAG, "setRetrySendLogStartTime(): " + value);
        return setPreferenceData(context, KEY_RETRY_SEND_LOG_START_TIME, value);
    }

    /**
     * Returns -1 when the key is missing or holds a non-int. This default is not one of the
     * ALARM_STATE_ values.
     */
    public static int getRetrySendLogState(Context context) {
        int ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_RETRY_SEND_LOG_STATE, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getRetrySendLogState()", e);
        }
        Log.d(LOG_TAG, "getRetrySendLogState(): " + ret);
        return ret;
    }

    public static boolean setRetrySendLogState(Context context, int value) {
        Log.d(LOG_TAG, "setRetrySendLogState(): " + value);
        return setPreferenceData(context, KEY_RETRY_SEND_LOG_STATE, value);
    }

    /**
     * Returns -1 when the key is unset. The app-update and checker-off resets write -1 back to it.
     */
    public static long getSubSendLogAlarmTime(Context context) {
        long ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_LOG_SUBSEND_ALARM_TIME, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSubSendLogAlarmTime()", e);
        }
        Log.d(LOG_TAG, "getSubSendLogAlarmTime(): " + ret);
        return ret;
    }

    public static boolean setSubSendLogAlarmTime(Context context, long value) {
        Log.d(LOG_TAG, "setSubSendLogAlarmTime(): " + value);
        return setPreferenceData(context, KEY_LOG_SUBSEND_ALARM_TIME, value);
    }

    /**
     * Sub-send start time, a long stored through setPreferenceData with a default of -1, and reset
     * alongside the sub-send alarm time.
     */
    public static long getSubSendLogStartTime(Context context) {
        long ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_LOG_SUBSEND_START_TIME, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSubSendLogStartTime()", e);
        }
        Log.d(LOG_TAG, "getSubSendLogStartTime(): " + ret);
        return ret;
    }

    public static boolean setSubSendLogStartTime(Context context, long value) {
        Log.d(LOG_TAG, "setSubSendLogStartTime(): " + value);
        return setPreferenceData(context, KEY_LOG_SUBSEND_START_TIME, value);
    }

    /**
     * Returns ALARM_STATE_NOT_SET when the key is unset. The key is written directly, not through
     * setPreferenceData.
     */
    public static int getSubSendLogAlarmState(Context context) {
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_LOG_SUB_SEND_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSubSendLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getSubSendLogAlarmState(): " + ret);
        return ret;
    }

    public static boolean setSubSendLogAlarmState(Context context, int value) {
        Log.d(LOG_TAG, "setSubSendLogAlarmState(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putInt(KEY_LOG_SUB_SEND_ALARM_STATE, value).commit();
    }

    /**
     * Reads with VALUE_LOG_SEND_ALARM_FAILED_VALUE (-1) as the default. The earlier assignment of
     * -1 to ret is always replaced by this read.
     */
    public static long getSendLogAlarmTime(Context context) {
        long ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        // Unlike most getters here, this read has no ClassCastException handler, so a non-long
        // value under this key throws to the caller.
        ret = preferences.getLong(KEY_LOG_SEND_ALARM_TIME, VALUE_LOG_SEND_ALARM_FAILED_VALUE);

        // Debug builds only: the Calendar round trip returns the same millisecond value. -1 is
        // printed as a number, and any other value is printed as a Date, for example 0 becomes the
        // epoch date.
        if (AppOption.isDebug()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ret);
            Log.d(LOG_TAG, "getSendLogAlarmTime(): ret value = " + ret + "(" + (VALUE_LOG_SEND_ALARM_FAILED_VALUE == ret ? VALUE_LOG_SEND_ALARM_FAILED_VALUE : new Date(cal.getTimeInMillis()).toString()) + ")");
        }

        Log.d(LOG_TAG, "getSendLogAlarmTime(): " + ret);
        return ret;
    }

    /**
     * Logs the value, printing -1 as a number rather than a date, then stores it through
     * setPreferenceData's long branch and returns the commit result.
     */
    public static boolean setSendLogAlarmTime(Context context, long value) {
        if (AppOption.isDebug()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(value);
            Log.d(LOG_TAG, "setSendLogAlarmTime(): time value = " + value + "(" + (VALUE_LOG_SEND_ALARM_FAILED_VALUE == value ? VALUE_LOG_SEND_ALARM_FAILED_VALUE : new Date(cal.getTimeInMillis()).toString()) + ")");
        }
        boolean ret = setPreferenceData(context, KEY_LOG_SEND_ALARM_TIME, value);
        Log.d(LOG_TAG, "setSendLogAlarmTime(): " + ret);
        return ret;
    }

    /**
     * Send alarm state, with a default of ALARM_STATE_NOT_SET and written directly by
     * setSendLogAlarmState. The clear methods leave it unchanged.
     */
    public static int getSendLogAlarmState(Context context) {
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_LOG_SEND_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSendLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getSendLogAlarmState(): " + ret);
        return ret;
    }

    public static boolean setSendLogAlarmState(Context context, int value) {
        Log.d(LOG_TAG, "setSendLogAlarmState(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putInt(KEY_LOG_SEND_ALARM_STATE, value).commit();
    }

    /**
     * Reads the same key that setTPLogAlarmState writes. Its log lines use the name
     * getTPLogAlarmState.
     */
    public static int getTPMonitoringAlarmState(Context context){
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_TP_LOG_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getTPLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getTPLogAlarmState(): " + ret);
        return ret;
    }

    /**
     * Returns nothing because commitInt drops the result of commit(), so callers cannot tell
     * whether the write succeeded.
     */
    public static void setTPLogAlarmState(Context context, int value) {
        Log.d(LOG_TAG, "setTPLogAlarmState(): " + value);
        commitInt(context, KEY_TP_LOG_ALARM_STATE, value);
    }

    /**
     * Returns 0 when the key is unset. The log prints 0 as is and formats any other value through
     * TimeUtils.getTimeFormatDebug.
     */
    public static long getTPMonitoringStartAlarmTime(Context context) {
        long ret = 0L;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_TP_LOG_START_ALARM_TIME, 0);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getTPMonitoringStartAlarmTime()", e);
        }
        Log.d("SharedPreferencesUtils", "getTPMonitoringStartAlarmTime(): " + (ret == 0 ? 0 : TimeUtils.getTimeFormatDebug(ret)));
        return ret;
    }

    /**
     * Formats every value for the log, including 0, then writes it with commitLong without
     * returning a result. No clear method resets this time.
     */
    public static void setTPMonitoringStartAlarmTime(Context context, long value) {
        Log.d("SharedPreferencesUtils", "setTPMonitoringStartAlarmTime(): " + TimeUtils.getTimeFormatDebug(value));
        commitLong(context, KEY_TP_LOG_START_ALARM_TIME, value);
    }

    /**
     * TP-log daily GPS counter with a default of 0, written with commitInt. No clear method resets
     * it.
     */
    public static int getTPLogGpsCount1Day(Context context){
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_TP_LOG_GPS_COUNT_1DAY, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getTPLogGpsCount1Day()", e);
        }
        Log.d(LOG_TAG, "getTPLogGpsCount1Day(): " + ret);
        return ret;
    }

    public static void setTPLogGpsCount1Day(Context context, int value) {
        Log.d(LOG_TAG, "setTPLogGpsCount1Day(): " + value);
        commitInt(context, KEY_TP_LOG_GPS_COUNT_1DAY, value);
    }

    /**
     * Auto-log alarm state, with a default of ALARM_STATE_NOT_SET. Its setter returns the commit
     * result, unlike the TP and boost state setters.
     */
    public static int getAutoLogAlarmState(Context context) {
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_AUTO_LOG_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getAutoLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getAutoLogAlarmState(): " + ret);
        return ret;
    }

    public static boolean setAutoLogAlarmState(Context context, int value) {
        Log.d("SharedPreferencesUtils", "setAutoLogAlarmState(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putInt(KEY_AUTO_LOG_ALARM_STATE, value).commit();
    }

    /**
     * Returns 0 when the key is unset, and 0 is also the value the resets write.
     */
    public static long getAutoLogStartAlarmTime(Context context) {
        long ret = 0L;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_AUTO_LOG_START_ALARM_TIME, 0);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getAutoLogStartAlarmTime()", e);
        }
        Log.d("SharedPreferencesUtils", "getAutoLogStartAlarmTime(): " + ret);
        return ret;
    }

    /**
     * Formats the alarm as a date only in debug builds and only for non-zero values, then stores
     * it through setPreferenceData's long branch.
     */
    public static boolean setAutoLogStartAlarmTime(Context context, long value) {
        if (AppOption.isDebug() && 0 != value) {
            Log.d("SharedPreferencesUtils", "setAutoLogStartAlarmTime(): Alarm = " + new Date(value).toString());
        }
        Log.d("SharedPreferencesUtils", "setAutoLogStartAlarmTime(): " + value);
        return setPreferenceData(context, KEY_AUTO_LOG_START_ALARM_TIME, value);
    }

    /**
     * 5G-boost alarm state, with a default of ALARM_STATE_NOT_SET. Its setter goes through
     * commitInt and returns no result.
     */
    public static int getNrBoostLogAlarmState(Context context) {
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_NR_BOOST_LOG_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getNrBoostLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getNrBoostLogAlarmState(): " + ret);
        return ret;
    }

    public static void setNrBoostLogAlarmState(Context context, int value) {
        Log.d(LOG_TAG, "setNrBoostLogAlarmState(): " + value);
        commitInt(context, KEY_NR_BOOST_LOG_ALARM_STATE, value);
    }

    /**
     * Returns 0 when the key is unset. The log formats only non-zero values with
     * TimeUtils.getTimeFormatDebug.
     */
    public static long getNrBoostLogStartAlarmTime(Context context) {
        long ret = 0L;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_NR_BOOST_LOG_START_ALARM_TIME, 0);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getNrBoostLogStartAlarmTime()", e);
        }
        Log.d("SharedPreferencesUtils", "getNrBoostLogStartAlarmTime(): " + (ret == 0 ? 0 : TimeUtils.getTimeFormatDebug(ret)));
        return ret;
    }

    /**
     * Written with commitLong, so a failed commit is not reported. The resets write 0 through this
     * setter.
     */
    public static void setNrBoostLogStartAlarmTime(Context context, long value) {
        Log.d("SharedPreferencesUtils", "setNrBoostLogStartAlarmTime(): " + TimeUtils.getTimeFormatDebug(value));
        commitLong(context, KEY_NR_BOOST_LOG_START_ALARM_TIME, value);
    }

    /**
     * Charge-boost alarm state, following the same pattern as the 5G-boost state: the default is
     * NOT_SET and the setter returns nothing.
     */
    public static int getChargeBoostLogAlarmState(Context context) {
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_CHARGE_BOOST_LOG_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getChargeBoostLogAlarmState()", e);
        }
        Log.d(LOG_TAG, "getChargeBoostLogAlarmState(): " + ret);
        return ret;
    }

    public static void setChargeBoostLogAlarmState(Context context, int value) {
        Log.d(LOG_TAG, "setChargeBoostLogAlarmState(): " + value);
        commitInt(context, KEY_CHARGE_BOOST_LOG_ALARM_STATE, value);
    }

    /**
     * Returns 0 when the key is unset. The log formats only non-zero values.
     */
    public static long getChargeBoostLogStartAlarmTime(Context context) {
        long ret = 0L;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_CHARGE_BOOST_LOG_START_ALARM_TIME, 0);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getChargeBoostLogStartAlarmTime()", e);
        }
        Log.d("SharedPreferencesUtils", "getChargeBoostLogStartAlarmTime(): " + (ret == 0 ? 0 : TimeUtils.getTimeFormatDebug(ret)));
        return ret;
    }

    public static void setChargeBoostLogStartAlarmTime(Context context, long value) {
        Log.d("SharedPreferencesUtils", "setChargeBoostLogStartAlarmTime(): " + TimeUtils.getTimeFormatDebug(value));
        commitLong(context, KEY_CHARGE_BOOST_LOG_START_ALARM_TIME, value);
    }

    /**
     * Helper that writes any key as an int, without setPreferenceData's key list or lock, and
     * discards the commit() result.
     */
    private static void commitInt(Context context, String key, int value) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(FILE_NAME, 0);
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * Long counterpart of commitInt, with the same behaviour: any key is accepted and the commit
     * result is dropped.
     */
    private static void commitLong(Context context, String key, long value) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(FILE_NAME, 0);
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * 5G-boost daily GPS counter with a default of 0. The broad resets write 0 to it through
     * commitInt.
     */
    public static int getNrBoostLogGpsCount1Day(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_NR_BOOST_LOG_GPS_COUNT_1DAY, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getNrBoostLogGpsCount1Day()", e);
        }
        Log.d(LOG_TAG, "getNrBoostLogGpsCount1Day(): " + ret);
        return ret;
    }

    public static void setNrBoostLogGpsCount1Day(Context context, int value) {
        Log.d(LOG_TAG, "setNrBoostLogGpsCount1Day(): " + value);
        commitInt(context, KEY_NR_BOOST_LOG_GPS_COUNT_1DAY, value);
    }

    /**
     * Charge-boost daily GPS counter, which works like the 5G-boost counter but uses its own key.
     */
    public static int getChargeBoostLogGpsCount1Day(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_CHARGE_BOOST_LOG_GPS_COUNT_1DAY, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getChargeBoostLogGpsCount1Day()", e);
        }
        Log.d(LOG_TAG, "getChargeBoostLogGpsCount1Day(): " + ret);
        return ret;
    }

    public static void setChargeBoostLogGpsCount1Day(Context context, int value) {
        Log.d(LOG_TAG, "setChargeBoostLogGpsCount1Day(): " + value);
        commitInt(context, KEY_CHARGE_BOOST_LOG_GPS_COUNT_1DAY, value);
    }

    /**
     * Auto-log daily GPS counter with a default of 0. Unlike the boost counters, its setter goes
     * through setPreferenceData and returns the result.
     */
    public static int getAutoLogGpsCount1Day(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_AUTO_LOG_GPS_COUNT_1DAY, 0);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getAutoLogGpsCount1Day()", e);
        }
        Log.d("SharedPreferencesUtils", "getAutoLogGpsCount1Day(): " + ret);
        return ret;
    }

    public static boolean setAutoLogGpsCount1Day(Context context, int value) {
        Log.d("SharedPreferencesUtils", "setAutoLogGpsCount1Day(): " + value);
        return setPreferenceData(context, KEY_AUTO_LOG_GPS_COUNT_1DAY, value);
    }

    /**
     * Daily GPS counter kept separate from the feature-specific counters. Several debug and broad
     * resets write 0 to it.
     */
    public static int getGpsCount1Day(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_GPS_COUNT_1DAY, 0);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getGpsCount1Day()", e);
        }
        Log.d("SharedPreferencesUtils", "getGpsCount1Day(): " + ret);
        return ret;
    }

    public static boolean setGpsCount1Day(Context context, int value) {
        Log.d("SharedPreferencesUtils", "setGpsCount1Day(): " + value);
        return setPreferenceData(context, KEY_GPS_COUNT_1DAY, value);
    }

    /**
     * Home restrict-span count with a default of 0, stored through setPreferenceData's int branch.
     */
    public static int getLogRestrictSpanCountHome(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_LOG_RESTRICT_SPAN_COUNT_HOME, 0);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getLogRestrictSpanCountHome()", e);
        }
        Log.d("SharedPreferencesUtils", "getLogRestrictSpanCountHome(): " + ret);
        return ret;
    }

    public static boolean setLogRestrictSpanCountHome(Context context, int value) {
        Log.d("SharedPreferencesUtils", "setLogRestrictSpanCountHome(): " + value);
        return setPreferenceData(context, KEY_LOG_RESTRICT_SPAN_COUNT_HOME, value);
    }

    /**
     * Consecutive send-failure counter with a default of 0. Its setter logs both the key and the
     * value.
     */
    public static int getSendLogFailureCount(Context context){
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_SEND_LOG_FAILURE_COUNT, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSendLogFailureCount()", e);
        }
        Log.d(LOG_TAG, "getSendLogFailureCount(): " + ret);
        return ret;
    }

    public static boolean setSendLogFailureCount(Context context, int value){
        Log.d(LOG_TAG, "setSendLogFailureCount(): key = " + KEY_SEND_LOG_FAILURE_COUNT + ", value = " + value);
        return setPreferenceData(context, KEY_SEND_LOG_FAILURE_COUNT, value);
    }

    /**
     * Returns -1 when the key is missing or holds a non-int, but both broad resets write 0. After
     * a reset the getter therefore returns 0, not -1.
     */
    public static int getTrafficRecordCount(Context context) {
        int ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_TRAFFIC_RECORD_COUNT, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getTrafficRecordCount()", e);
        }
        Log.d(LOG_TAG, "getTrafficRecordCount(): " + ret);
        return ret;
    }

    public static boolean setTrafficRecordCount(Context context, int value) {
        Log.d(LOG_TAG, "setTrafficRecordCount(): " + value);
        return setPreferenceData(context, KEY_TRAFFIC_RECORD_COUNT, value);
    }

    /**
     * Same pattern as the traffic record count: the default is -1 and the resets write 0.
     */
    public static int getDeteriorationJudgePercentage(Context context) {
        int ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_DETERIORATION_JUDGE_PERCENTAGE, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getDeteriorationJudgePercentage()", e);
        }
        Log.d(LOG_TAG, "getDeteriorationJudgePercentage(): " + ret);
        return ret;
    }

    public static boolean setDeteriorationJudgePercentage(Context context, int value) {
        Log.d(LOG_TAG, "setDeteriorationJudgePercentage(): " + value);
        return setPreferenceData(context, KEY_DETERIORATION_JUDGE_PERCENTAGE, value);
    }

    /**
     * Integer value with a default of -1. Both broad resets write 0 to it.
     */
    public static int getLeaningEndJudgeTime(Context context) {
        int ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_LEANING_END_JUGDE_TIME, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLeaningEndJudgeTime()", e);
        }
        Log.d(LOG_TAG, "getLeaningEndJudgeTime(): " + ret);
        return ret;
    }

    public static boolean setLeaningEndJudgeTime(Context context, int value) {
        Log.d(LOG_TAG, "setLeaningEndJudgeTime(): " + value);
        return setPreferenceData(context, KEY_LEANING_END_JUGDE_TIME, value);
    }

    /**
     * Integer value with a default of 0, written directly. No clear method changes it.
     */
    public static int getFamilyPolicy(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_FAMILY_POLICY, 0);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getFamilyPolicy()", e);
        }
        Log.d("SharedPreferencesUtils", "getFamilyPolicy(): " + ret);
        return ret;
    }

    public static boolean setFamilyPolicy(Context context, int value) {
        Log.d("SharedPreferencesUtils", "setFamilyPolicy(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putInt(KEY_FAMILY_POLICY, value).commit();
    }

    /**
     * Reads any key as an int and returns 0 when it is absent. A key holding another type, such as
     * KEY_LOG_TIME_SHARED_LOG (a long), hits a ClassCastException, so this method logs it and
     * returns 0.
     */
    public static int getLogCount(Context context, String key) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(key, 0);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getLogCount()", e);
        }
        Log.d("SharedPreferencesUtils", "getLogCount(): key = " + key + ", logCount = " + ret);
        return ret;
    }

    /**
     * Writes any key as an int, without setPreferenceData's key list. For example,
     * setLogCount(ctx, KEY_LOG_TIME_SHARED_LOG, 1) would make getLogTimeSharedLog fail its
     * getLong, log the error and return 0.
     */
    public static boolean setLogCount(Context context, String key, int value) {
        Log.d("SharedPreferencesUtils", "setLogCount(): key = " + key + ", value = " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    /**
     * TP-log daily count with a default of 0, written with commitInt. No clear method resets it.
     */
    public static int getLogCount1DayTPLog(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_LOG_COUNT_1DAY_TP_LOG, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogCount1DayTPLog()", e);
        }
        Log.d(LOG_TAG, "getLogCount1DayTPLog(): " + ret);
        return ret;
    }

    public static void setLogCount1DayTPLog(Context context, int value) {
        Log.d(LOG_TAG, "setLogCount1DayTPLog(): " + value);
        commitInt(context, KEY_LOG_COUNT_1DAY_TP_LOG, value);
    }

    /**
     * Periodic auto-log daily count with a default of 0. The auto-log debug reset and both broad
     * resets write 0 to it.
     */
    public static int getLogCount1DayAutoLogPeriodic(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_LOG_COUNT_1DAY_AUTO_LOG_PERIODIC, 0);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getLogCount1DayAutoLogPeriodic()", e);
        }
        Log.d("SharedPreferencesUtils", "getLogCount1DayAutoLogPeriodic(): " + ret);
        return ret;
    }

    public static void setLogCount1DayAutoLogPeriodic(Context context, int value) {
        Log.d("SharedPreferencesUtils", "setLogCount1DayAutoLogPeriodic(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        preferences.edit().putInt(KEY_LOG_COUNT_1DAY_AUTO_LOG_PERIODIC, value).commit();
    }

    /**
     * 5G-boost daily log count with a default of 0, written with commitInt, so the setter reports
     * no result.
     */
    public static int getLogCount1DayNrBoostLog(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_LOG_COUNT_1DAY_NR_BOOST_LOG, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogCount1DayNrBoostLog()", e);
        }
        Log.d(LOG_TAG, "getLogCount1DayNrBoostLog(): " + ret);
        return ret;
    }

    public static void setLogCount1DayNrBoostLog(Context context, int value) {
        Log.d(LOG_TAG, "setLogCount1DayNrBoostLog(): " + value);
        commitInt(context, KEY_LOG_COUNT_1DAY_NR_BOOST_LOG, value);
    }

    /**
     * Charge-boost daily log count, which follows the same pattern as the 5G-boost count.
     */
    public static int getLogCount1DayChargeBoostLog(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_LOG_COUNT_1DAY_CHARGE_BOOST_LOG, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogCount1DayChargeBoostLog()", e);
        }
        Log.d(LOG_TAG, "getLogCount1DayChargeBoostLog(): " + ret);
        return ret;
    }

    public static void setLogCount1DayChargeBoostLog(Context context, int value) {
        Log.d(LOG_TAG, "setLogCount1DayChargeBoostLog(): " + value);
        commitInt(context, KEY_LOG_COUNT_1DAY_CHARGE_BOOST_LOG, value);
    }

    //無線ログ
    public static int getLogDataId(Context context) {
        // Returns 0 when the key is unset. Reading an id and then writing a new one takes two
        // separate calls, and the getter does not take setPreferenceData's lock.
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_LOG_DATA_ID, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getLogDataId()", e);
        }
        Log.d(LOG_TAG, "getLogDataId(): " + ret);
        return ret;
    }

    public static boolean setLogDataId(Context context, int value) {
        Log.d(LOG_TAG, "setLogDataId(): " + value);
        return setPreferenceData(context, KEY_LOG_DATA_ID, value);
    }

    /**
     * No ClassCastException handler: a non-string value under this key throws to the caller.
     * Context.MODE_PRIVATE is the same mode 0 used elsewhere.
     */
    public static String getUserId(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String userId = preferences.getString(KEY_USER_ID, "");
        Log.d("SharedPreferencesUtils", "getUserId(): " + userId);
        return userId;
    }

    /**
     * Commits the id directly. No clear method in this class removes or overwrites it.
     */
    public static void setUserId(@NonNull Context context, String userId) {
        Log.d("SharedPreferencesUtils", "setUserId(): " + userId);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_USER_ID, userId).commit();
    }

    /**
     * Writes the status with an editor and discards the commit() result.
     */
    public static void setCheisStatus(@NonNull Context context, int value) {
        Log.d(LOG_TAG, "setCheisStatus(): " + value);
        final SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_CHEIS_STATUS, value);
        editor.commit();
    }

    /**
     * Returns 0 when the key is unset. There is no ClassCastException handler here.
     */
    public static int getCheisStatus(@NonNull Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        final int status = preferences.getInt(KEY_CHEIS_STATUS, 0);
        Log.d(LOG_TAG, "getCheisStatus(): " + status);
        return status;
    }

    /**
     * Defaults to false, so an absent key reads as not agreed. No reset in this class changes the
     * stored value.
     */
    public static boolean getUserAgreementStatus(@NonNull Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        final boolean status = preferences.getBoolean(KEY_USER_AGREEMENT_STATUS, false);
        Log.d(LOG_TAG, "getUserAgreementStatus(): " + status);
        return status;
    }

    public static void setUserAgreementStatus(@NonNull Context context, boolean agree) {
        Log.d(LOG_TAG, "setUserAgreementStatus(): " + agree);
        final SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_USER_AGREEMENT_STATUS, agree);
        editor.commit();
    }

    /**
     * Foreground service flag, committed directly without returning the result.
     */
    public static void setForegroundServiceStatus(@NonNull Context context, boolean active) {
        Log.d(LOG_TAG, "setForegroundServiceStatus(): " + active);
        final SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_FOREGROUND_SERVICE_STATUS, active);
        editor.commit();
    }

    /**
     * Returns false when the key is unset. No ClassCastException handler surrounds the read.
     */
    public static boolean getForegroundServiceStatus(@NonNull Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        final boolean status = preferences.getBoolean(KEY_FOREGROUND_SERVICE_STATUS, false);
        Log.d(LOG_TAG, "getForegroundServiceStatus(): " + status);
        return status;
    }

    public static boolean setUnusualStatus(Context context, boolean agree) {
        return true;
    }

    /**
     * Returns false when the key is unset. No ClassCastException handler surrounds the read.
     */
    public static boolean getIsRunningPassiveLocation(@NonNull Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        final boolean isRunning = preferences.getBoolean(KEY_IS_RUNNING_PASSIVE_LOCATION, false);
        Log.d(LOG_TAG, "getIsRunningPassiveLocation(): " + isRunning);
        return isRunning;
    }

    public static void setIsRunningPassiveLocation(@NonNull Context context, boolean isRunning) {
        Log.d(LOG_TAG, "setIsRunningPassiveLocation(): " + isRunning);
        final SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_RUNNING_PASSIVE_LOCATION, isRunning);
        editor.commit();
    }

    /**
     * Returns false when the key is unset. This flag is independent of the passive-location flag.
     */
    public static boolean getIsRunningGnssStatus(@NonNull Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        final boolean isRunning = preferences.getBoolean(KEY_IS_RUNNING_GNSS_STATUS, false);
        Log.d(LOG_TAG, "getIsRunningGnssStatus(): " + isRunning);
        return isRunning;
    }

    public static void setIsRunningGnssStatus(@NonNull Context context, boolean isRunning) {
        Log.d(LOG_TAG, "setIsRunningGnssStatus(): " + isRunning);
        final SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_RUNNING_GNSS_STATUS, isRunning);
        editor.commit();
    }

    /**
     * WiFi span-time alarm state, with a default of ALARM_STATE_NOT_SET, written directly by its
     * setter.
     */
    public static int getWifiUnrestrictSpanTimeAlarmState(Context context){
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_WIFI_UNRESTRICT_SPAN_TIME_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getWifiUnrestrictSpanTimeAlarmState()", e);
        }
        Log.d(LOG_TAG, "getWifiUnrestrictSpanTimeAlarmState(): " + ret);
        return ret;
    }

    public static boolean setWifiUnrestrictSpanTimeAlarmState(Context context, int value) {
        Log.d(LOG_TAG, "setWifiUnrestrictSpanTimeAlarmState(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putInt(KEY_WIFI_UNRESTRICT_SPAN_TIME_ALARM_STATE, value).commit();
    }

    /**
     * Span-time alarm state that works like the WiFi one but uses its own key.
     */
    public static int getRestrictSpanTimeAlarmState(Context context){
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_RESTRICT_SPAN_TIME_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getRestrictSpanTimeAlarmState()", e);
        }
        Log.d(LOG_TAG, "getRestrictSpanTimeAlarmState(): " + ret);
        return ret;
    }

    public static boolean setRestrictSpanTimeAlarmState(Context context, int value) {
        Log.d(LOG_TAG, "setRestrictSpanTimeAlarmState(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putInt(KEY_RESTRICT_SPAN_TIME_ALARM_STATE, value).commit();
    }

    /**
     * Returns LQC_DATA_ACTIVITY_SETTING_OFF (0) when the key is missing or holds a non-int. The
     * initial 0 equals that same constant.
     */
    public static int getLqcDataActivitySetting(Context context){
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_LQC_DATA_ACTIVITY_SETTING, LQC_DATA_ACTIVITY_SETTING_OFF);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getLqcDataActivitySetting()", e);
        }
        Log.d("SharedPreferencesUtils", "getLqcDataActivitySetting(): " + ret);
        return ret;
    }

    public static void setLqcDataActivitySetting(Context context, int value) {
        Log.d("SharedPreferencesUtils", "setLqcDataActivitySetting(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        preferences.edit().putInt(KEY_LQC_DATA_ACTIVITY_SETTING, value).commit();
    }

    /**
     * Returns an empty string when the key is unset. The app-update reset overwrites it.
     */
    public static String getLqcMeasurementId(Context context){
        String ret = "";
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getString(KEY_LQC_MEASUREMENT_ID, "");
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getLqcMeasurementId()", e);
        }
        Log.d("SharedPreferencesUtils", "getLqcMeasurementId(): " + ret);
        return ret;
    }

    public static void setLqcMeasurementId(Context context, String value) {
        Log.d("SharedPreferencesUtils", "setLqcMeasurementId(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        preferences.edit().putString(KEY_LQC_MEASUREMENT_ID, value).commit();
    }

    /**
     * Measurement comment, which follows the same pattern as the measurement id.
     */
    public static String getLqcMeasurementComment(Context context){
        String ret = "";
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getString(KEY_LQC_MEASUREMENT_COMMENT, "");
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getLqcMeasurementComment()", e);
        }
        Log.d("SharedPreferencesUtils", "getLqcMeasurementComment(): " + ret);
        return ret;
    }

    public static void setLqcMeasurementComment(Context context, String value) {
        Log.d("SharedPreferencesUtils", "setLqcMeasurementComment(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        preferences.edit().putString(KEY_LQC_MEASUREMENT_COMMENT, value).commit();
    }
    /**
     * Flag written directly with putBoolean. The app-update reset sets it to false.
     */
    public static void setEnableLqcLogRunning(Context context, boolean value) {
        Log.d("SharedPreferencesUtils", "setEnableLqcLogRunning(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        preferences.edit().putBoolean(KEY_ENABLE_LQC_LOG_RUNNING, value).commit();
    }

    public static boolean getEnableLqcLogRunning(Context context) {
        boolean ret = false;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getBoolean(KEY_ENABLE_LQC_LOG_RUNNING, false);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getEnableLqcLogRunning()", e);
        }
        Log.d("SharedPreferencesUtils", "getEnableLqcLogRunning(): " + ret);
        return ret;
    }

    /**
     * Stores the value directly, with no check against the catalog file. getCatalogLastModified
     * checks the file when reading.
     */
    public static void setCatalogLastModified(Context context, long value) {
        Log.d("SharedPreferencesUtils", "setCatalogLastModified(): value = " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor edit = preferences.edit();

        edit.putLong(KEY_PREF_CATALOG_FILE_LAST_MODIFIED, value);
        edit.commit();
    }

    /**
     * Returns the stored value only while the catalog file exists, and -1 otherwise. For example,
     * if the stored value is 5000 and the file has been deleted, this returns -1.
     */
    public static long getCatalogLastModified(Context context) {
        long ret = -1L;

        // The path joins the local catalog directory, "/" and the catalog name. The existence
        // check runs before the preferences file is opened.
        File file = new File(FileUtils.getLocalCatalogDir(context) + "/" + CatalogUtils.getCatalogName());
        if (file.exists()) {
            SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
            ret = preferences.getLong(KEY_PREF_CATALOG_FILE_LAST_MODIFIED, -1L);
        } else {
            Log.d("SharedPreferencesUtils", "getCatalogLastModified(): File not found.");
        }
        Log.d("SharedPreferencesUtils", "getCatalogLastModified(): ret = " + ret);
        return ret;
    }

    /**
     * Returns an empty string when the key is unset. A non-string value is logged and the default
     * is returned.
     */
    public static String getCatalogVersion(Context context) {
        String ret = "";
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getString(KEY_CATALOG_VERSION, "");
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCatalogVersion()", e);
        }
        Log.d(LOG_TAG, "getCatalogVersion(): " + ret);
        return ret;
    }

    /**
     * Goes through setPreferenceData's String branch. A null value makes it return false without
     * writing anything.
     */
    public static boolean setCatalogVersion(Context context, String value) {
        Log.d("SharedPreferencesUtils", "setCatalogVersion(): " + value);
        return setPreferenceData(context, KEY_CATALOG_VERSION, value);
    }

    /**
     * Returns -1 when the key is unset, and -1 is also the value the app-update and MVNO resets
     * write.
     */
    public static long getUnrestrictSpanTime(Context context) {
        long ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_UNRESTRICT_SPAN_TIME, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getUnrestrictSpanTime()", e);
        }
        Log.d(LOG_TAG, "getUnrestrictSpanTime(): " + ret);
        return ret;
    }

    public static boolean setUnrestrictSpanTime(Context context, long value) {
        Log.d(LOG_TAG, "setUnrestrictSpanTime(): " + value);
        return setPreferenceData(context, KEY_UNRESTRICT_SPAN_TIME, value);
    }

    /**
     * Reads the key KEY_WIFI_QUALITY_UNRESTRICT_START, which holds a long with a default of -1.
     */
    public static long getWiFiUnrestrictSpanTime(Context context) {
        long ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_WIFI_QUALITY_UNRESTRICT_START, -1);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getWiFiUnrestrictSpanTime()", e);
        }
        Log.d(LOG_TAG, "getWiFiUnrestrictSpanTime(): " + ret);
        return ret;
    }

    public static boolean setWiFiUnrestrictSpanTime(Context context, long value) {
        Log.d(LOG_TAG, "setWiFiUnrestrictSpanTime(): " + value);
        return setPreferenceData(context, KEY_WIFI_QUALITY_UNRESTRICT_START, value);
    }

    /**
     * Returns 0 when the key is unset. This key holds a long, unlike the shared-log count key,
     * which holds an int.
     */
    public static long getLogTimeSharedLog(Context context) {
        long ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_LOG_TIME_SHARED_LOG, 0);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getLogTimeSharedLog()", e);
        }
        Log.d("SharedPreferencesUtils", "getLogTimeSharedLog(): " + ret);
        return ret;
    }

    /**
     * Written directly with putLong, and the commit result is returned.
     */
    public static boolean setLogTimeSharedLog(Context context, long value) {
        Log.d("SharedPreferencesUtils", "setLogTimeSharedLog(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putLong(KEY_LOG_TIME_SHARED_LOG, value).commit();
    }

    /**
     * Reads KEY_CATALOG_DOWNLOAD_TRY_DATE and returns -1 when it is unset. Only the app-update
     * reset writes -1 back to it.
     */
    public static long getCatalogDownloadDate(Context context){
        long ret = -1;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_CATALOG_DOWNLOAD_TRY_DATE, -1);
        } catch (ClassCastException e) {
            Log.e("SharedPreferencesUtils", "getCatalogDownloadDate()", e);        }
        Log.d("SharedPreferencesUtils", "getCatalogDownloadDate(): " + ret);
        return ret;
    }

    public static boolean setCatalogDownloadDate(Context context, long value){
        Log.d("SharedPreferencesUtils", "setCatalogDownloadDate(): " + value);
        return setPreferenceData(context, KEY_CATALOG_DOWNLOAD_TRY_DATE, value);
    }

    /**
     * Returns 0 when the key is unset. The app-update and checker-off resets write 0 to it.
     */
    public static long getCatalogDownloadReservedTime(Context context) {
        long ret = 0L;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_CATALOG_DOWNLOAD_TIME, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getCatalogDownloadReservedTime()", e);
        }
        Log.d(LOG_TAG, "getCatalogDownloadReservedTime(): " + ret);
        return ret;
    }

    public static boolean setCatalogDownloadReservedTime(Context context, long value) {
        Log.d(LOG_TAG, "setCatalogDownloadReservedTime(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putLong(KEY_CATALOG_DOWNLOAD_TIME, value).commit();
    }

    /**
     * Debug counter written directly. No clear method resets it.
     */
    public static boolean setDebugLogTryCount(Context context, int value) {
        Log.d(LOG_TAG, "setDebugLogTryCount(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putInt(KEY_DEBUG_LOG_TRY_COUNT, value).commit();
    }

    public static int getDebugLogTryCount(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_DEBUG_LOG_TRY_COUNT, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getDebugLogTryCount()", e);
        }
        Log.d(LOG_TAG, "getDebugLogTryCount(): " + ret);
        return ret;
    }

    /**
     * Debug save counter, which works like the try counter.
     */
    public static boolean setDebugLogSaveCount(Context context, int value) {
        Log.d(LOG_TAG, "setDebugLogSaveCount(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putInt(KEY_DEBUG_LOG_SAVE_COUNT, value).commit();
    }

    public static int getDebugLogSaveCount(Context context) {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_DEBUG_LOG_SAVE_COUNT, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getDebugLogSaveCount()", e);
        }
        Log.d(LOG_TAG, "getDebugLogSaveCount(): " + ret);
        return ret;
    }

    /**
     * Its log lines use the name getEnableDebugContinuousAutoLog, which is the name to search for
     * in logs.
     */
    public static boolean getEnableDebugContinuousLog(Context context) {
        boolean ret = false;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getBoolean(KEY_ENABLE_DEBUG_CONTINUOUS_LOG, false);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getEnableDebugContinuousAutoLog()", e);
        }
        Log.d(LOG_TAG, "getEnableDebugContinuousAutoLog(): " + ret);
        return ret;
    }

    public static void setEnableDebugContinuousLog(Context context, boolean value) {
        Log.d(LOG_TAG, "setEnableDebugContinuousLog(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        preferences.edit().putBoolean(KEY_ENABLE_DEBUG_CONTINUOUS_LOG, value).commit();
    }

    /**
     * Returns false when the key is unset. The app-update reset writes false.
     */
    public static boolean getDebugContinuousAutoLogGpsDisabled(Context context) {
        boolean ret = false;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getBoolean(KEY_DEBUG_CONTINUOUS_AUTO_LOG_GPS_DISABLED, false);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getDebugContinuousAutoLogGpsDisabled()", e);
        }
        Log.d(LOG_TAG, "getDebugContinuousAutoLogGpsDisabled(): " + ret);
        return ret;
    }

    public static void setDebugContinuousAutoLogGpsDisabled(Context context, boolean value) {
        Log.d(LOG_TAG, "setDebugContinuousAutoLogGpsDisabled(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        preferences.edit().putBoolean(KEY_DEBUG_CONTINUOUS_AUTO_LOG_GPS_DISABLED, value).commit();
    }

    /**
     * Returns false when the key is unset. No clear method changes it.
     */
    public static boolean getEnableDebugIntent(Context context) {
        boolean ret = false;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getBoolean(KEY_ENABLE_DEBUG_INTENT, false);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getEnableDebugIntent()", e);
        }
        Log.d(LOG_TAG, "getEnableDebugIntent(): " + ret);
        return ret;
    }

    public static void setEnableDebugIntent(Context context, boolean value) {
        Log.d(LOG_TAG, "setEnableDebugIntent(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        preferences.edit().putBoolean(KEY_ENABLE_DEBUG_INTENT, value).commit();
    }

    // Stores the value with the type the key is registered for; unknown keys are not stored.
    private static synchronized boolean setPreferenceData(Context context, String key, Object value) {
        // synchronized on the class, so concurrent calls to this method run one at a time. Setters
        // that commit directly do not take this lock. Each cast must match the boxed type: for
        // example, setUnrestrictSpanTime(ctx, -1) widens -1 to a long, boxes it as Long, and the
        // cast succeeds.
        boolean ret = false;
        // A null key or value returns false before the preferences file is opened.
        if (key == null || value == null) {
            Log.d(LOG_TAG, "setPreferenceData(): key or value is null");
            return ret;
        }

        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        // Only the catalog version key is stored as a String.
        if (key.equals(KEY_CATALOG_VERSION)) {
            ret = preferences.edit().putString(key, (String) value).commit();
        } else if (key.equals(KEY_UNRESTRICT_SPAN_TIME)
                || key.equals(KEY_WIFI_QUALITY_UNRESTRICT_START)
                || key.equals(KEY_LOG_SEND_ALARM_TIME)
                || key.equals(KEY_AUTO_LOG_START_ALARM_TIME)
                || key.equals(KEY_ROAMING_CHECK_JP_LAST_DATE)
                || key.equals(KEY_CHECKER_REBOOT_ALARM_TIME)
                || key.equals(KEY_LOG_SUBSEND_ALARM_TIME)
                || key.equals(KEY_RETRY_SEND_LOG_START_TIME)
                || key.equals(KEY_LOG_SUBSEND_START_TIME)
                || key.equals(KEY_CATALOG_DOWNLOAD_TRY_DATE)) {
            // Keys stored as longs. A value whose boxed type is not Long would throw a
            // ClassCastException here, and this method does not catch it.
            ret = preferences.edit().putLong(key, (Long) value).commit();
        } else if (key.equals(KEY_LOG_RESTRICT_SPAN_COUNT_HOME)
                || key.equals(KEY_GPS_COUNT_1DAY)
                || key.equals(KEY_SEND_LOG_FAILURE_COUNT)
                || key.equals(KEY_TRAFFIC_RECORD_COUNT)
                || key.equals(KEY_DETERIORATION_JUDGE_PERCENTAGE)
                || key.equals(KEY_LEANING_END_JUGDE_TIME)
                || key.equals(KEY_LOG_COUNT_1DAY_HOME)
                || key.equals(KEY_LOG_COUNT_DATA)
                || key.equals(KEY_LOG_COUNT_WIFI_INTENT)
                || key.equals(KEY_LOG_COUNT_WIFI_CONNECT)
                || key.equals(KEY_LOG_COUNT_WIFI_DISCONNECT)
                || key.equals(KEY_LOG_COUNT_WIFI_QUALITY)
                || key.equals(KEY_LOG_COUNT_OUT_OF_SERVICE)
                || key.equals(KEY_LOG_DATA_ID)
                || key.equals(KEY_AUTO_LOG_GPS_COUNT_1DAY)
                || key.equals(KEY_CHECKER_REBOOT_DAY)
                || key.equals(KEY_NUMBER_OF_CONTINUOUS_JP_CONTRACT_STATE_UNKNOWN)
                || key.equals(KEY_RETRY_SEND_LOG_STATE)) {

            // Keys stored as ints. Every public setter that reaches this branch passes an int,
            // which is boxed to Integer.
            ret = preferences.edit().putInt(key, (Integer) value).commit();
        } else if (key.equals(KEY_CHECKER_ENABLE)) {
            // The checker enable key is the only one stored as a boolean.
            ret = preferences.edit().putBoolean(key, (Boolean) value).commit();
        }

        // A key in none of the branches leaves ret false and writes nothing. For example, passing
        // KEY_EXACT_ALARM_STATE here would store nothing and return false.
        Log.d(LOG_TAG, "setPreferenceData(): " + ret);
        return ret;
    }

    /**
     * Reads the same key, KEY_LOG_COUNT_WIFI_INTENT, that getLogCount reads for the WiFi intent
     * count.
     */
    public static int getWiFiIntentCount(Context context){
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_LOG_COUNT_WIFI_INTENT, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getWiFiIntentCount()", e);
        }
        Log.d(LOG_TAG, "getWiFiIntentCount(): " + ret);
        return ret;
    }

    /**
     * Writes that key through setPreferenceData's int branch and returns the commit result.
     */
    public static boolean setWiFiIntentCount(Context context, int value){
        Log.d(LOG_TAG, "setWiFiIntentCount(): " + value);
        return setPreferenceData(context, KEY_LOG_COUNT_WIFI_INTENT, value);
    }

    /**
     * Shared-log restrict alarm state, with a default of ALARM_STATE_NOT_SET, written directly.
     */
    public static int getSharedLogRestrictAlarmState(Context context){
        int ret = ALARM_STATE_NOT_SET;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getInt(KEY_SHARED_LOG_RESTRICT_ALARM_STATE, ALARM_STATE_NOT_SET);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSharedLogRestrictAlarmState()", e);
        }
        Log.d(LOG_TAG, "getSharedLogRestrictAlarmState(): " + ret);
        return ret;
    }

    public static boolean setSharedLogRestrictAlarmState(Context context, int value) {
        Log.d(LOG_TAG, "setSharedLogRestrictAlarmState(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putInt(KEY_SHARED_LOG_RESTRICT_ALARM_STATE, value).commit();
    }

    /**
     * Returns 0 when the key is unset. No clear method resets it.
     */
    public static long getSharedLogRestrictAlarmTime(Context context) {
        long ret = 0L;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        try {
            ret = preferences.getLong(KEY_SHARED_LOG_RESTRICT_ALARM_TIME, 0);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "getSharedLogRestrictAlarmTime()", e);
        }
        Log.d(LOG_TAG, "getSharedLogRestrictAlarmTime(): " + ret);
        return ret;
    }

    public static boolean setSharedLogRestrictAlarmTime(Context context, long value) {
        Log.d(LOG_TAG, "setSharedLogRestrictAlarmTime(): " + value);
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        return preferences.edit().putLong(KEY_SHARED_LOG_RESTRICT_ALARM_TIME, value).commit();
    }

}
