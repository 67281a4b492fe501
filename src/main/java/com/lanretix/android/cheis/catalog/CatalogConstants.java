/*
 * Holds the fixed vocabulary for reading and checking a catalog configuration held as XML: tag and
 * attribute names, XPath strings, parameter key names, and numeric bounds for each parameter. The
 * bounds are gathered into two parallel arrays, CATALOG_PARAM_KEY_DATA_BOUNDARY and
 * CATALOG_PARAM_BOUNDARY, so a key at index i is checked against the {min, max, unit} row at the
 * same index i. A separate list holds the on/off keys, which have no numeric row. Four maximums in
 * the bound table are picked once, when the class initializes, depending on
 * CommonUtils.isLqcAvailable().
 */
package com.lanretix.android.cheis.catalog;

import com.lanretix.android.cheis.utils.CommonUtils;

/**
 * Every member is static, so the class holds no instance state. The int and String fields whose
 * initializers are constant expressions are compile-time constants and are inlined where they are
 * used, so reading them does not initialize the class. Reading any of the arrays does initialize
 * it, and that is the moment CommonUtils.isLqcAvailable() runs for CATALOG_PARAM_BOUNDARY; its
 * answer then stays fixed for the life of the loaded class.
 */
public class CatalogConstants {

    /** ブラウザ側に格納するデータのサイズ */
    public final static int BROWSER_DATA_SIZE = 0;

    /** ログ収集周期 */
    public final static int LOG_COLLECT_SPAN = 1;
    /** ログ収集数 */
    public final static int LOG_COLLECT_COUNT = 5;
    /** トラフィック記録回数 */
    public final static int TRAFFIC_RECORD_COUNT = 200;
    /** 劣化判定基準 */
    public final static int DETERIORATION_JUDGE_PERCENTAGE = 20;
    /** 劣化回数 */
    public final static int DETERIORATION_COUNT = 4;
    /** 下り閾値 */
    public final static int LOG_COLLECT_RX_THROUGHPUT = 100;
    /** 上り閾値 */
    public final static int LOG_COLLECT_TX_THROUGHPUT = 100;

    /** 境界値配列のインデックス：刻み */
    public final static int UNIT = 2;
    /** 境界値配列のインデックス：最小値 */
    public final static int MIN = 0;
    /** 境界値配列のインデックス：最大値 */
    public final static int MAX = 1;


    /** パラメータチェック戻り値 選択無し */
    public static final int CHECK_PARAM_NONE = 2;
    /** パラメータチェック戻り値 正常 */
    public static final int CHECK_PARAM_SUCCESS = 0;
    /** パラメータチェック戻り値 異常 */
    public static final int CHECK_PARAM_ERROR = 1;

    /** 仮用パッケージ名 */
    public static final String PACKAGE_NAME_TEMP = "\u30d1\u30c3\u30b1\u30fc\u30b8\u540d";

    /**
     * XMLログ タグ定義
     */
    public static final String CFGLOG_TAG = "checker_android_cfg";
    /**
     * Element name for a single parameter entry; the two attribute names below are spelled to
     * match it exactly, since XML names are case-sensitive.
     */
    public static final String CFGLOG_PARAM_TAG = "param";

    /**
     * XMLログ 属性項目
     */
    public static final String CFGLOG_TARGET_ATTRIB_VERSION = "version";
    /**
     * Attribute name paired with CFGLOG_PARAM_TAG; it holds the entry's type.
     */
    public static final String CFGLOG_PARAM_ATTRIB_TYPE = "type";
    /**
     * Attribute name paired with CFGLOG_PARAM_TAG; it holds the entry's value.
     */
    public static final String CFGLOG_PARAM_ATTRIB_VALUE = "value";

    /*
     * XPath定義
     * パッケージ名部分は仮用パッケージ名値
     */
    /** checker共通 apnホワイトリスト */
    public static final String PARAM_XPATH_APN_WHITELIST = "/" + CFGLOG_TAG + "/" + PACKAGE_NAME_TEMP + "/common/apn_whitelist/apn";
    /** 端末起動制御 ブラックリスト */
    public static final String PARAM_XPATH_MODEL_BLACKLIST = "/" + CFGLOG_TAG + "/" + PACKAGE_NAME_TEMP + "/enable/model_blacklist/model";
    /** cheis 優先アプリ */
    public static final String PARAM_XPATH_CHEIS_PRIORITY_PACKAGE_NAME = "/" + CFGLOG_TAG + "/" + PACKAGE_NAME_TEMP + "/cheis/priority/package_name";

    /*
     * パラメータKey定義
     * XMLログ出力時のTag名
     */
    /** chekerの再起動判定有効日数[日] */
    public static final String PARAM_KEY_CHECKER_REBOOT_DAY = "checker_reboot_day";

    /**
     * Index 1 in CATALOG_PARAM_KEY_DATA_BOUNDARY, so CATALOG_PARAM_BOUNDARY row 1 applies: 0 to 99
     * in steps of 1.
     */
    public static final String PARAM_KEY_LOG_SEND_FAIL_COUNT = "log_send_fail_count";
    /**
     * Index 2; bounded 1 to 24, so 0 is outside the range, and LOG_SEND_NUM_PER_DAY_DEFAULT of 4
     * lies inside it.
     */
    public static final String PARAM_KEY_LOG_SEND_NUM_PER_DAY = "log_send_num_per_day";
    /**
     * The key string is "not_auuser_count" even though the constant name differs; lookups use the
     * string. Index 3, bounded 0 to 365, with a default of 30.
     */
    public static final String PARAM_KEY_NOT_JP_USER_COUNT = "not_auuser_count";
    /**
     * Index 4; this row's maximum is 99999 when CommonUtils.isLqcAvailable() is true at class
     * initialization, and 9999 otherwise.
     */
    public static final String PARAM_KEY_LOG_KEEP_COUNT = "log_keep_count";
    /**
     * Index 5; bounded 0 to 120, with LINKLOSS_JUDGE_TIME_DEFAULT of 1 inside that range.
     */
    public static final String PARAM_KEY_LINKLOSS_JUDGE_TIME = "linkloss_judge_time";
    /**
     * Not listed in CATALOG_PARAM_KEY_DATA_BOUNDARY and has no MIN/MAX/UNIT constants, so the
     * bound table gives it no range.
     */
    public static final String PARAM_KEY_AUTO_LOG_ADDRESS = "auto_log_address";
    /**
     * Index 6; bounded 0 to 100, default 3.
     */
    public static final String PARAM_KEY_LOG_RESTRICT_SPAN_COUNT_HOME = "log_restrict_span_count_home";
    /**
     * Although it is declared before the end-judge key, in CATALOG_PARAM_KEY_DATA_BOUNDARY it
     * comes after the restrict-span key, at index 9. The array order, not the declaration order,
     * decides which bound row applies.
     */
    public static final String PARAM_KEY_LOG_KEEP_DAY_COUNT_HOME = "log_keep_day_count_home";
    /**
     * Index 7; bounded 0 to 3600 with a step of 10, a coarser step than the neighbouring rows use.
     */
    public static final String PARAM_KEY_LOG_END_JUDGE_TIME = "log_end_judge_time";
    /**
     * Index 8; its maximum is 60 * 24 = 1440.
     */
    public static final String PARAM_KEY_LOG_RESTRICT_SPAN_HOME = "log_restrict_span_home";
    /**
     * Index 10; the minimum is 1, so a value of 0 falls outside this row.
     */
    public static final String PARAM_KEY_GPS_DAY_COUNT = "gps_day_count";

    /**
     * Index 11; bounded 1 to 60 * 60 * 24 = 86400.
     */
    public static final String PARAM_KEY_AUTO_LOG_RESTRICT_SPAN = "auto_log_restrict_span";
    /**
     * Index 12; the maximum is 99999 when isLqcAvailable() is true and 100 otherwise.
     */
    public static final String PARAM_KEY_AUTO_LOG_KEEP_DAY_COUNT = "auto_log_keep_day_count";
    /**
     * Index 13; it swaps its maximum the same way, 99999 or 100.
     */
    public static final String PARAM_KEY_AUTO_LOG_PERIODIC_KEEP_DAY_COUNT = "auto_log_periodic_keep_day_count";
    /**
     * Has no entry in CATALOG_PARAM_KEY_DATA_BOUNDARY and no bound constants, so no range row
     * applies to it.
     */
    public static final String PARAM_KEY_AUTO_LOG_NR_KEEP_DAY_COUNT = "auto_log_nr_keep_day_count";
    /**
     * Index 14; bounded from 1, with a maximum of 99999 or 100 depending on isLqcAvailable().
     */
    public static final String PARAM_KEY_AUTO_LOG_GPS_DAY_COUNT = "auto_log_gps_day_count";
    /**
     * Index 15; bounded by AUTO_LOG_PROTOCOL_MIN..MAX, which resolves to 0 to 2.
     */
    public static final String PARAM_KEY_AUTO_LOG_PROTOCOL = "auto_log_protocol";
    /**
     * Index 16; bounded 1 to 999, default 10.
     */
    public static final String PARAM_KEY_AUTO_LOG_REQUEST_TIMEOUT = "auto_log_request_timeout";
    /**
     * Index 17; bounded 1 to 999, default 30.
     */
    public static final String PARAM_KEY_AUTO_LOG_END_JUDGE_TIME = "auto_log_end_judge_time";
    /**
     * Index 18; its bound row is built from the AUTO_LOG_RATE_RESTRICT_* constants: 0 to 100 in
     * steps of 10.
     */
    public static final String PARAM_KEY_AUTO_LOG_RESTRICT = "auto_log_restrict";
    /**
     * The key string is "auto_log_delay_time". Index 19; bounded 1 to 999.
     */
    public static final String PARAM_KEY_AMASE_AUTO_LOG_DELAY_TIME = "auto_log_delay_time";

    /**
     * Indices 20 to 22 cover these three keys; their rows are 1 to 86400, 0 to 100 and 1 to 100.
     */
    public static final String PARAM_KEY_NR_BOOST_LOG_RESTRICT_SPAN = "nr_boost_log_restrict_span";
    public static final String PARAM_KEY_NR_BOOST_LOG_KEEP_DAY_COUNT = "nr_boost_log_keep_day_count";
    public static final String PARAM_KEY_NR_BOOST_LOG_GPS_DAY_COUNT = "nr_boost_log_gps_day_count";
    /**
     * Indices 23 to 26 cover the four charge-boost keys in declaration order.
     */
    public static final String PARAM_KEY_CHARGE_BOOST_LOG_RESTRICT_SPAN = "charge_boost_log_restrict_span";
    public static final String PARAM_KEY_CHARGE_BOOST_LOG_KEEP_DAY_COUNT = "charge_boost_log_keep_day_count";
    public static final String PARAM_KEY_CHARGE_BOOST_LOG_GPS_DAY_COUNT = "charge_boost_log_gps_day_count";
    /**
     * Index 26; its row uses the package-private CHARGE_BOOST_LOG_REMAINING_THRESHOLD_* constants,
     * 0 to 100.
     */
    public static final String PARAM_KEY_CHARGE_BOOST_LOG_REMAINING_THRESHOLD = "charge_boost_log_remaining_threshold";
    /**
     * The key strings for this group use the "passivelocation_" prefix. Index 27; bounded 1 to
     * 1500.
     */
    public static final String PARAM_KEY_SHARED_LOG_KEEP_DAY_COUNT = "passivelocation_keep_day_count";
    /**
     * Index 28; the minimum is 5, not 0 or 1, so values 0 to 4 fall outside the range.
     */
    public static final String PARAM_KEY_SHARED_LOG_RESTRICT_SPAN = "passivelocation_restrict_span";
    /**
     * Index 29; bounded 1 to 1500.
     */
    public static final String PARAM_KEY_SHARED_LOG_ACCURACY_H = "passivelocation_accuracy_h";
    /**
     * Index 30; no named bound constants exist for it, and its row is the literal {0, 100, 1}.
     */
    public static final String PARAM_KEY_OUTOFSERVICELOG_KEEP_DAY_COUNT = "outofservicelog_keep_day_count";

    /**
     * Index 31; bounded 0 to 86400. The minimum here is 0, while the matching NR boost and charge
     * boost spans start at 1.
     */
    public static final String PARAM_KEY_TP_LOG_RESTRICT_SPAN = "throughput_log_restrict_span";
    public static final String PARAM_KEY_TP_LOG_KEEP_DAY_COUNT = "throughput_log_keep_day_count";
    public static final String PARAM_KEY_TP_LOG_GPS_DAY_COUNT = "throughput_log_gps_day_count";
    /**
     * Index 34; bounded 0 to 900.
     */
    public static final String PARAM_KEY_TP_LOG_INTERVAL_TIME = "throughput_log_interval_time";
    /**
     * This string begins with an upper-case "T", unlike the lower-case throughput keys around it.
     * XML tag names are case-sensitive, so this exact spelling is the one matched. Index 35;
     * bounded 0 to 10,000,000.
     */
    public static final String PARAM_KEY_TP_LOG_START_SIZE_UL = "Throughput_log_start_size_ul";
    public static final String PARAM_KEY_TP_LOG_START_SIZE_DL = "Throughput_log_start_size_dl";
    /**
     * Indices 37 and 38; bounded 0 to 1,000,000, a tenth of the start and end size maximums.
     */
    public static final String PARAM_KEY_TP_LOG_VALID_VALUES_UL = "throughput_log_valid_values_ul";
    public static final String PARAM_KEY_TP_LOG_VALID_VALUES_DL = "throughput_log_valid_values_dl";
    /**
     * Also begins with an upper-case "T". Indices 39 and 40; bounded 0 to 10,000,000.
     */
    public static final String PARAM_KEY_TP_LOG_END_SIZE_UL = "Throughput_log_end_size_ul";
    public static final String PARAM_KEY_TP_LOG_END_SIZE_DL = "Throughput_log_end_size_dl";
    /**
     * Index 41; the maximum is 600 * 10 = 6000.
     */
    public static final String PARAM_KEY_TP_LOG_REQUEST_TIMEOUT = "throughput_log_request_timeout";
    /**
     * Index 42; bounded 0 to 100.
     */
    public static final String PARAM_KEY_TP_LOG_TIMER = "throughput_log_timer";

    /**
     * Index 43; the maximum is 60 * 60 = 3600.
     */
    public static final String PARAM_KEY_TAIKAN_END_JUDGE_TIME = "taikan_end_judge_time";
    /**
     * Index 44; the maximum is 60 * 24 = 1440.
     */
    public static final String PARAM_KEY_TAIKAN_COLLECT_RESTRICT_SPAN = "taikan_collect_restrict_span";
    /**
     * Index 45; its row is built from the TAIKAN_SPEED_COUNT_* constants, 0 to 100.
     */
    public static final String PARAM_KEY_TAIKAN_KEEP_COUNT = "taikan_keep_count";
    /**
     * Index 46; its row is built from the THRESHOLD_WIFI_* constants, 0 to 100.
     */
    public static final String PARAM_KEY_TAIKAN_ENHANCE_THRESHOLD = "taikan_enhance_threshold";

    /**
     * Indices 47 and 48 also take the THRESHOLD_WIFI_* row. The strings contain a hyphen and
     * capitals ("Wi-Fi"), and they must be matched exactly as written.
     */
    public static final String PARAM_KEY_LOG_KEEP_WIFI_CONNECT_COUNT = "log_keep_Wi-Fi_connect_count";
    public static final String PARAM_KEY_LOG_KEEP_WIFI_DISCONNECT_COUNT = "log_keep_Wi-Fi_disconnect_count";

    // --- 取得対象用パラメータKey（Data On/Off） ---
    public static final String PARAM_KEY_ENABLE_ALL = "enable_all";
    /**
     * These enable keys are collected in CATALOG_PARAM_KEY_DATA_ON_OFF rather than in the bound
     * list, so no numeric range row exists for any of them.
     */
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER = "enable_log_checker";
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_AUTO_LOG = "enable_log_checker_autolog";
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_NR_BOOST_LOG = "enable_log_checker_nr_boost_log";
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_CHARGE_BOOST_LOG = "enable_log_checker_charge_boost_log";
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_SHARED_LOG = "enable_log_checker_passivelocation";
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_USER_LOG = "enable_log_checker_userlog";
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_OUT_OF_SERVICE_LOG = "enable_log_checker_outofservicelog";
    public static final String PARAM_KEY_ENABLE_LOG_CHECKER_TP_LOG = "enable_log_checker_throughputlog";
    public static final String PARAM_KEY_ENABLE_LOG_WIFI = "enable_log_wifi";
    public static final String PARAM_KEY_ENABLE_LOAD_BALANCING = "enable_load_balancing";
    public static final String PARAM_KEY_ENABLE_FORCED_VOICELOG_DURING_LOG_RESTRICT_SPAN_HOME = "enable_forced_voicelog_during_log_restrict_span_home";
    public static final String PARAM_KEY_ENABLE_TAIKAN_ENHANCE = "enable_taikan_enhance";

    /**
     * chekerの再起動判定有効日数[日]
     */
    public static final int CHECKER_REBOOT_DAY_MIN = 0;
    /**
     * These three constants form row 0 of CATALOG_PARAM_BOUNDARY: 0 to 999, step 1.
     */
    public static final int CHECKER_REBOOT_DAY_MAX = 999;
    public static final int CHECKER_REBOOT_DAY_UNIT = 1;

    public static final int LOG_SEND_FAIL_COUNT_MIN = 0;
    public static final int LOG_SEND_FAIL_COUNT_MAX = 99;
    public static final int LOG_SEND_FAIL_COUNT_UNIT = 1;
    /**
     * The *_DEFAULT constants are not placed in any bound row, so changing one does not change the
     * accepted range. Each default shown here lies inside its own MIN..MAX.
     */
    public static final int LOG_SEND_NUM_PER_DAY_DEFAULT = 4;
    public static final int LOG_SEND_NUM_PER_DAY_MIN = 1;
    public static final int LOG_SEND_NUM_PER_DAY_MAX = 24;
    public static final int LOG_SEND_NUM_PER_DAY_UNIT = 1;
    public static final int NOT_JP_USER_COUNT_DEFAULT = 30;
    public static final int NOT_JP_USER_COUNT_MIN = 0;
    public static final int NOT_JP_USER_COUNT_MAX = 365;
    public static final int NOT_JP_USER_COUNT_UNIT = 1;
    public static final int LOG_KEEP_COUNT_MIN = 0;
    public static final int LOG_KEEP_COUNT_MAX = 9999;
    public static final int LOG_KEEP_COUNT_UNIT = 1;
    public static final int LINKLOSS_JUDGE_TIME_DEFAULT = 1;
    public static final int LINKLOSS_JUDGE_TIME_MIN = 0;
    public static final int LINKLOSS_JUDGE_TIME_MAX = 120;
    public static final int LINKLOSS_JUDGE_TIME_UNIT = 1;
    public static final int LOG_RESTRICT_SPAN_COUNT_HOME_MIN = 0;
    public static final int LOG_RESTRICT_SPAN_COUNT_HOME_DEFAULT = 3;
    public static final int LOG_RESTRICT_SPAN_COUNT_HOME_MAX = 100;
    public static final int LOG_RESTRICT_SPAN_COUNT_HOME_UNIT = 1;
    public static final int LOG_KEEP_DAY_COUNT_HOME_MIN = 0;
    public static final int LOG_KEEP_DAY_COUNT_HOME_MAX = 100;
    public static final int LOG_KEEP_DAY_COUNT_HOME_UNIT = 1;
    public static final int LOG_END_JUDGE_TIME_MIN = 0;
    public static final int LOG_END_JUDGE_TIME_MAX = 3600;
    public static final int LOG_END_JUDGE_TIME_UNIT = 10;
    public static final int LOG_RESTRICT_SPAN_HOME_MIN = 0;
    /**
     * 60 * 24 evaluates to 1440.
     */
    public static final int LOG_RESTRICT_SPAN_HOME_MAX = 60 * 24;
    public static final int LOG_RESTRICT_SPAN_HOME_UNIT = 1;
    public static final int GPS_DAY_COUNT_MIN = 1;
    public static final int GPS_DAY_COUNT_MAX = 100;
    public static final int GPS_DAY_COUNT_UNIT = 1;

    public static final int AUTO_LOG_RESTRICT_SPAN_MIN = 1;
    /**
     * 60 * 60 * 24 evaluates to 86400, and the same product is the maximum for the NR boost,
     * charge boost and throughput spans.
     */
    public static final int AUTO_LOG_RESTRICT_SPAN_MAX = 60 * 60 * 24;
    public static final int AUTO_LOG_RESTRICT_SPAN_UNIT = 1;
    public static final int AUTO_LOG_KEEP_DAY_COUNT_MIN = 0;
    public static final int AUTO_LOG_KEEP_DAY_COUNT_MAX = 100;
    public static final int AUTO_LOG_KEEP_DAY_COUNT_UNIT = 1;
    public static final int AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MIN = 0;
    public static final int AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MAX = 100;
    public static final int AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_UNIT = 1;
    public static final int AUTO_LOG_GPS_DAY_COUNT_MIN = 1;
    public static final int AUTO_LOG_GPS_DAY_COUNT_MAX = 100;
    public static final int AUTO_LOG_GPS_DAY_COUNT_UNIT = 1;
    public static final int AUTO_LOG_PROTOCOL_MIN = 0;
    /**
     * The HTTP code is defined as the minimum, so it is 0.
     */
    public static final int AUTO_LOG_PROTOCOL_HTTP = AUTO_LOG_PROTOCOL_MIN;
    /**
     * Evaluates to 0 + 2 = 2, giving the three codes 0, 1 and 2 at step 1.
     */
    public static final int AUTO_LOG_PROTOCOL_MAX = AUTO_LOG_PROTOCOL_HTTP + 2;
    public static final int AUTO_LOG_PROTOCOL_UNIT = 1;
    public static final int AUTO_LOG_REQUEST_TIMEOUT_MIN = 1;
    public static final int AUTO_LOG_REQUEST_TIMEOUT_DEFAULT = 10;
    public static final int AUTO_LOG_REQUEST_TIMEOUT_MAX = 999;
    public static final int AUTO_LOG_REQUEST_TIMEOUT_UNIT = 1;
    public static final int AUTO_LOG_END_JUDGE_TIME_MIN = 1;
    public static final int AUTO_LOG_END_JUDGE_TIME_MAX = 999;
    public static final int AUTO_LOG_END_JUDGE_TIME_DEFAULT = 30;
    public static final int AUTO_LOG_END_JUDGE_TIME_UNIT = 1;
    /**
     * With a step of 10, the range 0 to 100 holds 11 grid values: 0, 10, …, 100.
     */
    public static final int AUTO_LOG_RATE_RESTRICT_MIN = 0;
    public static final int AUTO_LOG_RATE_RESTRICT_MAX = 100;
    public static final int AUTO_LOG_RATE_RESTRICT_UNIT = 10;
    public static final int AMASE_AUTO_LOG_DELAY_TIME_MIN = 1;
    public static final int AMASE_AUTO_LOG_DELAY_TIME_MAX = 999;
    public static final int AMASE_AUTO_LOG_DELAY_TIME_UNIT = 1;

    public static final int NR_BOOST_LOG_RESTRICT_SPAN_MIN = 1;
    public static final int NR_BOOST_LOG_RESTRICT_SPAN_MAX = 60 * 60 * 24;
    public static final int NR_BOOST_LOG_RESTRICT_SPAN_UNIT = 1;
    public static final int NR_BOOST_LOG_KEEP_DAY_COUNT_MIN = 0;
    public static final int NR_BOOST_LOG_KEEP_DAY_COUNT_MAX = 100;
    public static final int NR_BOOST_LOG_KEEP_DAY_COUNT_UNIT = 1;
    public static final int NR_BOOST_LOG_GPS_DAY_COUNT_MIN = 1;
    public static final int NR_BOOST_LOG_GPS_DAY_COUNT_MAX = 100;
    public static final int NR_BOOST_LOG_GPS_DAY_COUNT_UNIT = 1;

    public static final int CHARGE_BOOST_LOG_RESTRICT_SPAN_MIN = 1;
    public static final int CHARGE_BOOST_LOG_RESTRICT_SPAN_MAX = 60 * 60 * 24;
    public static final int CHARGE_BOOST_LOG_RESTRICT_SPAN_UNIT = 1;
    public static final int CHARGE_BOOST_LOG_KEEP_DAY_COUNT_MIN = 0;
    public static final int CHARGE_BOOST_LOG_KEEP_DAY_COUNT_MAX = 100;
    public static final int CHARGE_BOOST_LOG_KEEP_DAY_COUNT_UNIT = 1;
    public static final int CHARGE_BOOST_LOG_GPS_DAY_COUNT_MIN = 1;
    public static final int CHARGE_BOOST_LOG_GPS_DAY_COUNT_MAX = 100;
    public static final int CHARGE_BOOST_LOG_GPS_DAY_COUNT_UNIT = 1;
    /**
     * These constants have package-private access, but their values are still reachable from
     * outside the package through row 26 of the public CATALOG_PARAM_BOUNDARY.
     */
    static final int CHARGE_BOOST_LOG_REMAINING_THRESHOLD_MIN = 0;
    static final int CHARGE_BOOST_LOG_REMAINING_THRESHOLD_MAX = 100;
    static final int CHARGE_BOOST_LOG_REMAINING_THRESHOLD_UNIT = 1;

    public static final int SHARED_LOG_KEEP_DAY_COUNT_MIN = 1;
    public static final int SHARED_LOG_KEEP_DAY_COUNT_MAX = 1500;
    public static final int SHARED_LOG_KEEP_DAY_COUNT_UNIT = 1;
    /**
     * SHARED_LOG_RESTRICT_SPAN_MIN is 5, the only non-zero, non-one minimum in the table.
     */
    public static final int SHARED_LOG_RESTRICT_SPAN_MIN = 5;
    public static final int SHARED_LOG_RESTRICT_SPAN_MAX = 3600;
    public static final int SHARED_LOG_RESTRICT_SPAN_UNIT = 1;
    public static final int SHARED_LOG_ACCURACY_H_MIN = 1;
    public static final int SHARED_LOG_ACCURACY_H_MAX = 1500;
    public static final int SHARED_LOG_ACCURACY_H_UNIT = 1;

    public static final int TP_LOG_RESTRICT_SPAN_MIN = 0;
    public static final int TP_LOG_RESTRICT_SPAN_MAX = 60 * 60 * 24;
    public static final int TP_LOG_RESTRICT_SPAN_UNIT = 1;
    public static final int TP_LOG_KEEP_DAY_COUNT_MIN = 0;
    public static final int TP_LOG_KEEP_DAY_COUNT_MAX = 100;
    public static final int TP_LOG_KEEP_DAY_COUNT_UNIT = 1;
    public static final int TP_LOG_GPS_DAY_COUNT_MIN = 0;
    public static final int TP_LOG_GPS_DAY_COUNT_MAX = 100;
    public static final int TP_LOG_GPS_DAY_COUNT_UNIT = 1;
    public static final int TP_LOG_INTERVAL_TIME_MIN = 0;
    public static final int TP_LOG_INTERVAL_TIME_MAX = 900;
    public static final int TP_LOG_INTERVAL_TIME_UNIT = 1;
    public static final int TP_LOG_START_SIZE_UL_MIN = 0;
    public static final int TP_LOG_START_SIZE_UL_MAX = 10000000;
    public static final int TP_LOG_START_SIZE_UL_UNIT = 1;
    public static final int TP_LOG_START_SIZE_DL_MIN = 0;
    public static final int TP_LOG_START_SIZE_DL_MAX = 10000000;
    public static final int TP_LOG_START_SIZE_DL_UNIT = 1;
    public static final int TP_LOG_VALID_VALUES_UL_MIN = 0;
    public static final int TP_LOG_VALID_VALUES_UL_MAX = 1000000;
    public static final int TP_LOG_VALID_VALUES_UL_UNIT = 1;
    public static final int TP_LOG_VALID_VALUES_DL_MIN = 0;
    public static final int TP_LOG_VALID_VALUES_DL_MAX = 1000000;
    public static final int TP_LOG_VALID_VALUES_DL_UNIT = 1;
    public static final int TP_LOG_END_SIZE_UL_MIN = 0;
    public static final int TP_LOG_END_SIZE_UL_MAX = 10000000;
    public static final int TP_LOG_END_SIZE_UL_UNIT = 1;
    public static final int TP_LOG_END_SIZE_DL_MIN = 0;
    public static final int TP_LOG_END_SIZE_DL_MAX = 10000000;
    public static final int TP_LOG_END_SIZE_DL_UNIT = 1;
    public static final int TP_LOG_REQUEST_TIMEOUT_MIN = 0;
    /**
     * 600 * 10 evaluates to 6000.
     */
    public static final int TP_LOG_REQUEST_TIMEOUT_MAX = 600 * 10;
    public static final int TP_LOG_REQUEST_TIMEOUT_UNIT = 1;
    public static final int TP_LOG_TIMER_MIN = 0;
    public static final int TP_LOG_TIMER_MAX = 100;
    public static final int TP_LOG_TIMER_UNIT = 1;

    /**
     * Has no UNIT and no row in CATALOG_PARAM_BOUNDARY, so the table-driven bounds do not cover
     * it.
     */
    public static final int CHEIS_PRIORITY_MIN = 1;
    public static final int CHEIS_PRIORITY_MAX = 999;

    public static final int TAIKAN_END_JUDGE_MIN = 0;
    /**
     * 60 * 60 evaluates to 3600.
     */
    public static final int TAIKAN_END_JUDGE_MAX = 60 * 60;
    public static final int TAIKAN_END_JUDGE_UNIT = 1;
    public static final int TAIKAN_COLLECT_RESRTICT_SPAN_MIN = 0;
    public static final int TAIKAN_COLLECT_RESRTICT_SPAN_MAX = 60 * 24;
    public static final int TAIKAN_COLLECT_RESRTICT_SPAN_UNIT = 1;
    public static final int TAIKAN_SPEED_COUNT_MIN = 0;
    public static final int TAIKAN_SPEED_COUNT_MAX = 100;
    public static final int TAIKAN_SPEED_COUNT_UNIT = 1;

    /**
     * Package-private; one set of three constants supplies three identical rows, at indices 46, 47
     * and 48.
     */
    static final int THRESHOLD_WIFI_MIN = 0;
    static final int THRESHOLD_WIFI_MAX = 100;
    static final int THRESHOLD_WIFI_UNIT = 1;
    /**
     * These maximums replace the standard ones in rows 4, 12, 13 and 14 only when
     * CommonUtils.isLqcAvailable() is true at class initialization. For example, row 4's maximum
     * becomes 99999 instead of 9999.
     */
    public final static int LQC_AUTO_LOG_GPS_DAY_COUNT_MAX = 99999;
    public final static int LQC_AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MAX = 99999;
    public final static int LQC_AUTO_LOG_KEEP_DAY_COUNT_MAX = 99999;
    public final static int LQC_LOG_KEEP_COUNT_MAX = 99999;
    /**
     * A standalone value that is referenced by no row or list in this class.
     */
    public final static int LEANING_END_JUDGE_TIME = 5;

    /**
     * Bounds 0 to 99 at step 1, used only by CHECKER_VERSION_BOUNDARY below.
     */
    public final static int CHECKER_VERSION_MIN = 0;
    public final static int CHECKER_VERSION_MAX = 99;
    public final static int CHECKER_VERSION_UNIT = 1;
    /**
     * A single row in the same {min, max, unit} layout, kept outside CATALOG_PARAM_BOUNDARY, so
     * MIN, MAX and UNIT index it the same way: [MAX] gives 99.
     */
    public static final int[] CHECKER_VERSION_BOUNDARY = {CHECKER_VERSION_MIN, CHECKER_VERSION_MAX, CHECKER_VERSION_UNIT};

    /** 取得対象用パラメータKey */
    // 項目の順序はCATALOG_PARAM_BOUNDARYと一致させる
    public static final String[] CATALOG_PARAM_KEY_DATA_BOUNDARY = {
            PARAM_KEY_CHECKER_REBOOT_DAY,
            PARAM_KEY_LOG_SEND_FAIL_COUNT,
            PARAM_KEY_LOG_SEND_NUM_PER_DAY,
            PARAM_KEY_NOT_JP_USER_COUNT,
            PARAM_KEY_LOG_KEEP_COUNT,
            PARAM_KEY_LINKLOSS_JUDGE_TIME,
            PARAM_KEY_LOG_RESTRICT_SPAN_COUNT_HOME,
            PARAM_KEY_LOG_END_JUDGE_TIME,
            PARAM_KEY_LOG_RESTRICT_SPAN_HOME,
            PARAM_KEY_LOG_KEEP_DAY_COUNT_HOME,
            PARAM_KEY_GPS_DAY_COUNT,
            PARAM_KEY_AUTO_LOG_RESTRICT_SPAN,
            PARAM_KEY_AUTO_LOG_KEEP_DAY_COUNT,
            PARAM_KEY_AUTO_LOG_PERIODIC_KEEP_DAY_COUNT,
            PARAM_KEY_AUTO_LOG_GPS_DAY_COUNT,
            PARAM_KEY_AUTO_LOG_PROTOCOL,
            PARAM_KEY_AUTO_LOG_REQUEST_TIMEOUT,
            PARAM_KEY_AUTO_LOG_END_JUDGE_TIME,
            PARAM_KEY_AUTO_LOG_RESTRICT,
            PARAM_KEY_AMASE_AUTO_LOG_DELAY_TIME,
            PARAM_KEY_NR_BOOST_LOG_RESTRICT_SPAN,
            PARAM_KEY_NR_BOOST_LOG_KEEP_DAY_COUNT,
            PARAM_KEY_NR_BOOST_LOG_GPS_DAY_COUNT,
            PARAM_KEY_CHARGE_BOOST_LOG_RESTRICT_SPAN,
            PARAM_KEY_CHARGE_BOOST_LOG_KEEP_DAY_COUNT,
            PARAM_KEY_CHARGE_BOOST_LOG_GPS_DAY_COUNT,
            PARAM_KEY_CHARGE_BOOST_LOG_REMAINING_THRESHOLD,
            PARAM_KEY_SHARED_LOG_KEEP_DAY_COUNT,
            PARAM_KEY_SHARED_LOG_RESTRICT_SPAN,
            PARAM_KEY_SHARED_LOG_ACCURACY_H,
            PARAM_KEY_OUTOFSERVICELOG_KEEP_DAY_COUNT,
            PARAM_KEY_TP_LOG_RESTRICT_SPAN,
            PARAM_KEY_TP_LOG_KEEP_DAY_COUNT,
            PARAM_KEY_TP_LOG_GPS_DAY_COUNT,
            PARAM_KEY_TP_LOG_INTERVAL_TIME,
            PARAM_KEY_TP_LOG_START_SIZE_UL,
            PARAM_KEY_TP_LOG_START_SIZE_DL,
            PARAM_KEY_TP_LOG_VALID_VALUES_UL,
            PARAM_KEY_TP_LOG_VALID_VALUES_DL,
            PARAM_KEY_TP_LOG_END_SIZE_UL,
            PARAM_KEY_TP_LOG_END_SIZE_DL,
            PARAM_KEY_TP_LOG_REQUEST_TIMEOUT,
            PARAM_KEY_TP_LOG_TIMER,
            PARAM_KEY_TAIKAN_END_JUDGE_TIME,
            PARAM_KEY_TAIKAN_COLLECT_RESTRICT_SPAN,
            PARAM_KEY_TAIKAN_KEEP_COUNT,
            PARAM_KEY_TAIKAN_ENHANCE_THRESHOLD,
            PARAM_KEY_LOG_KEEP_WIFI_CONNECT_COUNT,
            PARAM_KEY_LOG_KEEP_WIFI_DISCONNECT_COUNT
    };

    /**
     * Holds 13 enable keys, none of which appears in CATALOG_PARAM_KEY_DATA_BOUNDARY. No array
     * runs parallel to this one, so its order carries no pairing rule here.
     */
    public static final String[] CATALOG_PARAM_KEY_DATA_ON_OFF = {
            // Data On/Off一覧
            PARAM_KEY_ENABLE_ALL,
            PARAM_KEY_ENABLE_LOG_CHECKER,
            PARAM_KEY_ENABLE_LOG_CHECKER_AUTO_LOG,
            PARAM_KEY_ENABLE_LOG_CHECKER_NR_BOOST_LOG,
            PARAM_KEY_ENABLE_LOG_CHECKER_CHARGE_BOOST_LOG,
            PARAM_KEY_ENABLE_LOG_CHECKER_SHARED_LOG,
            PARAM_KEY_ENABLE_LOG_CHECKER_USER_LOG,
            PARAM_KEY_ENABLE_LOG_CHECKER_OUT_OF_SERVICE_LOG,
            PARAM_KEY_ENABLE_LOG_CHECKER_TP_LOG,
            PARAM_KEY_ENABLE_LOG_WIFI,
            PARAM_KEY_ENABLE_LOAD_BALANCING,
            PARAM_KEY_ENABLE_FORCED_VOICELOG_DURING_LOG_RESTRICT_SPAN_HOME,
            PARAM_KEY_ENABLE_TAIKAN_ENHANCE
    };

    /**
     * Holds 49 rows parallel to the 49 keys in CATALOG_PARAM_KEY_DATA_BOUNDARY. Row i bounds key i
     * and is read through the indexes MIN = 0, MAX = 1 and UNIT = 2. For example, index 15 pairs
     * "auto_log_protocol" with {0, 2, 1}. Adding or removing a parameter means editing both arrays
     * at the same position; a shift in either one moves every later key onto the wrong bounds. The
     * four isLqcAvailable() conditionals are evaluated once, during static initialization.
     */
    public static final int[][] CATALOG_PARAM_BOUNDARY = {
            /*
             * 項目順はCATALOG_PARAM_KEY_DATA_BOUNDARYと同じ
             * {最小値, 最大値, 刻み}の順番
             */
            {CHECKER_REBOOT_DAY_MIN, CHECKER_REBOOT_DAY_MAX, CHECKER_REBOOT_DAY_UNIT},
            {LOG_SEND_FAIL_COUNT_MIN, LOG_SEND_FAIL_COUNT_MAX, LOG_SEND_FAIL_COUNT_UNIT},
            {LOG_SEND_NUM_PER_DAY_MIN, LOG_SEND_NUM_PER_DAY_MAX, LOG_SEND_NUM_PER_DAY_UNIT},
            {NOT_JP_USER_COUNT_MIN, NOT_JP_USER_COUNT_MAX, NOT_JP_USER_COUNT_UNIT},
            // LQC利用可能時は最大値を拡張する
            {LOG_KEEP_COUNT_MIN, CommonUtils.isLqcAvailable() ? LQC_LOG_KEEP_COUNT_MAX : LOG_KEEP_COUNT_MAX, LOG_KEEP_COUNT_UNIT},
            {LINKLOSS_JUDGE_TIME_MIN, LINKLOSS_JUDGE_TIME_MAX, LINKLOSS_JUDGE_TIME_UNIT},
            {LOG_RESTRICT_SPAN_COUNT_HOME_MIN, LOG_RESTRICT_SPAN_COUNT_HOME_MAX, LOG_RESTRICT_SPAN_COUNT_HOME_UNIT},
            {LOG_END_JUDGE_TIME_MIN, LOG_END_JUDGE_TIME_MAX, LOG_END_JUDGE_TIME_UNIT},
            {LOG_RESTRICT_SPAN_HOME_MIN, LOG_RESTRICT_SPAN_HOME_MAX, LOG_RESTRICT_SPAN_HOME_UNIT},
            {LOG_KEEP_DAY_COUNT_HOME_MIN, LOG_KEEP_DAY_COUNT_HOME_MAX, LOG_KEEP_DAY_COUNT_HOME_UNIT},
            {GPS_DAY_COUNT_MIN, GPS_DAY_COUNT_MAX, GPS_DAY_COUNT_UNIT},
            {AUTO_LOG_RESTRICT_SPAN_MIN, AUTO_LOG_RESTRICT_SPAN_MAX, AUTO_LOG_RESTRICT_SPAN_UNIT},
            {
               AUTO_LOG_KEEP_DAY_COUNT_MIN,
               CommonUtils.isLqcAvailable() ? LQC_AUTO_LOG_KEEP_DAY_COUNT_MAX : AUTO_LOG_KEEP_DAY_COUNT_MAX,
               AUTO_LOG_KEEP_DAY_COUNT_UNIT
            },
            {
               AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MIN,
               CommonUtils.isLqcAvailable() ? LQC_AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MAX : AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_MAX,
               AUTO_LOG_PERIODIC_KEEP_DAY_COUNT_UNIT
            },
            {
               AUTO_LOG_GPS_DAY_COUNT_MIN,
               CommonUtils.isLqcAvailable() ? LQC_AUTO_LOG_GPS_DAY_COUNT_MAX : AUTO_LOG_GPS_DAY_COUNT_MAX,
               AUTO_LOG_GPS_DAY_COUNT_UNIT
            },
            {AUTO_LOG_PROTOCOL_MIN, AUTO_LOG_PROTOCOL_MAX, AUTO_LOG_PROTOCOL_UNIT},
            {AUTO_LOG_REQUEST_TIMEOUT_MIN, AUTO_LOG_REQUEST_TIMEOUT_MAX, AUTO_LOG_REQUEST_TIMEOUT_UNIT},
            {AUTO_LOG_END_JUDGE_TIME_MIN, AUTO_LOG_END_JUDGE_TIME_MAX, AUTO_LOG_END_JUDGE_TIME_UNIT},
            {AUTO_LOG_RATE_RESTRICT_MIN, AUTO_LOG_RATE_RESTRICT_MAX, AUTO_LOG_RATE_RESTRICT_UNIT},
            {AMASE_AUTO_LOG_DELAY_TIME_MIN, AMASE_AUTO_LOG_DELAY_TIME_MAX, AMASE_AUTO_LOG_DELAY_TIME_UNIT},
            {NR_BOOST_LOG_RESTRICT_SPAN_MIN, NR_BOOST_LOG_RESTRICT_SPAN_MAX, NR_BOOST_LOG_RESTRICT_SPAN_UNIT},
            {NR_BOOST_LOG_KEEP_DAY_COUNT_MIN, NR_BOOST_LOG_KEEP_DAY_COUNT_MAX, NR_BOOST_LOG_KEEP_DAY_COUNT_UNIT},
            {NR_BOOST_LOG_GPS_DAY_COUNT_MIN, NR_BOOST_LOG_GPS_DAY_COUNT_MAX, NR_BOOST_LOG_GPS_DAY_COUNT_UNIT},
            {CHARGE_BOOST_LOG_RESTRICT_SPAN_MIN, CHARGE_BOOST_LOG_RESTRICT_SPAN_MAX, CHARGE_BOOST_LOG_RESTRICT_SPAN_UNIT},
            {CHARGE_BOOST_LOG_KEEP_DAY_COUNT_MIN, CHARGE_BOOST_LOG_KEEP_DAY_COUNT_MAX, CHARGE_BOOST_LOG_KEEP_DAY_COUNT_UNIT},
            {CHARGE_BOOST_LOG_GPS_DAY_COUNT_MIN, CHARGE_BOOST_LOG_GPS_DAY_COUNT_MAX, CHARGE_BOOST_LOG_GPS_DAY_COUNT_UNIT},
            {
               CHARGE_BOOST_LOG_REMAINING_THRESHOLD_MIN, CHARGE_BOOST_LOG_REMAINING_THRESHOLD_MAX, CHARGE_BOOST_LOG_REMAINING_THRESHOLD_UNIT
            },
            {SHARED_LOG_KEEP_DAY_COUNT_MIN, SHARED_LOG_KEEP_DAY_COUNT_MAX, SHARED_LOG_KEEP_DAY_COUNT_UNIT},
            {SHARED_LOG_RESTRICT_SPAN_MIN, SHARED_LOG_RESTRICT_SPAN_MAX, SHARED_LOG_RESTRICT_SPAN_UNIT},
            {SHARED_LOG_ACCURACY_H_MIN, SHARED_LOG_ACCURACY_H_MAX, SHARED_LOG_ACCURACY_H_UNIT},
            {0, 100, 1},
            {TP_LOG_RESTRICT_SPAN_MIN, TP_LOG_RESTRICT_SPAN_MAX, TP_LOG_RESTRICT_SPAN_UNIT},
            {TP_LOG_KEEP_DAY_COUNT_MIN, TP_LOG_KEEP_DAY_COUNT_MAX, TP_LOG_KEEP_DAY_COUNT_UNIT},
            {TP_LOG_GPS_DAY_COUNT_MIN, TP_LOG_GPS_DAY_COUNT_MAX, TP_LOG_GPS_DAY_COUNT_UNIT},
            {TP_LOG_INTERVAL_TIME_MIN, TP_LOG_INTERVAL_TIME_MAX, TP_LOG_INTERVAL_TIME_UNIT},
            {TP_LOG_START_SIZE_UL_MIN, TP_LOG_START_SIZE_UL_MAX, TP_LOG_START_SIZE_UL_UNIT},
            {TP_LOG_START_SIZE_DL_MIN, TP_LOG_START_SIZE_DL_MAX, TP_LOG_START_SIZE_DL_UNIT},
            {TP_LOG_VALID_VALUES_UL_MIN, TP_LOG_VALID_VALUES_UL_MAX, TP_LOG_VALID_VALUES_UL_UNIT},
            {TP_LOG_VALID_VALUES_DL_MIN, TP_LOG_VALID_VALUES_DL_MAX, TP_LOG_VALID_VALUES_DL_UNIT},
            {TP_LOG_END_SIZE_UL_MIN, TP_LOG_END_SIZE_UL_MAX, TP_LOG_END_SIZE_UL_UNIT},
            {TP_LOG_END_SIZE_DL_MIN, TP_LOG_END_SIZE_DL_MAX, TP_LOG_END_SIZE_DL_UNIT},
            {TP_LOG_REQUEST_TIMEOUT_MIN, TP_LOG_REQUEST_TIMEOUT_MAX, TP_LOG_REQUEST_TIMEOUT_UNIT},
            {TP_LOG_TIMER_MIN, TP_LOG_TIMER_MAX, TP_LOG_TIMER_UNIT},
            {TAIKAN_END_JUDGE_MIN, TAIKAN_END_JUDGE_MAX, TAIKAN_END_JUDGE_UNIT},
            {TAIKAN_COLLECT_RESRTICT_SPAN_MIN, TAIKAN_COLLECT_RESRTICT_SPAN_MAX, TAIKAN_COLLECT_RESRTICT_SPAN_UNIT},
            {TAIKAN_SPEED_COUNT_MIN, TAIKAN_SPEED_COUNT_MAX, TAIKAN_SPEED_COUNT_UNIT},
            {THRESHOLD_WIFI_MIN, THRESHOLD_WIFI_MAX, THRESHOLD_WIFI_UNIT},
            {THRESHOLD_WIFI_MIN, THRESHOLD_WIFI_MAX, THRESHOLD_WIFI_UNIT},
            {THRESHOLD_WIFI_MIN, THRESHOLD_WIFI_MAX, THRESHOLD_WIFI_UNIT}
    };
}
