/*
 * Builds two-line CSV log records and tracks in shared preferences how many logs are kept and how
 * many were written today. collectValues gathers a map keyed by column name from the location, the
 * measurement result and the Wi-Fi info. createLog then walks LogFormatList in order and keeps
 * only the columns flagged for this instance's log type, producing a header line and a value line.
 * After a file is saved, setLogCount advances the file sequence id and the counters for the type.
 * The static check methods read those same counters, clearLogCount resets the kept ones and
 * clearLogCount1Day resets the daily ones.
 */
package com.lanretix.android.cheis.log_file;

import android.content.Context;
import android.os.Build;

import com.lanretix.android.cheis.BuildConfig;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * ログファイル(CSV)の作成とログ件数の管理
 * Columns come from LogFormatList, filtered by the log kind's flag. Counts are kept in the
 * "log_count_*" preferences: kept files (data / Wi-Fi) and per-day counts per log kind.
 */
public class LogFileUtil {

    private static final String TAG = "LogFileUtil";

    private final Context mContext;
    /**
     * The log type decides both which columns createLog keeps and which counters setLogCount
     * advances.
     */
    private final int mLogType;
    /**
     * May be null. collectValues then leaves the catalog version and protocol cells empty, but the
     * isXxxReachedMax methods need a non-null value.
     */
    private final CatalogParameter mCatalogParameter;

    public LogFileUtil(Context context, int logType, CatalogParameter catalogParameter) {
        mContext = context;
        mLogType = logType;
        mCatalogParameter = catalogParameter;
    }

    /** @return ログ種別ごとのファイル名 (prefix_通番_時刻.csv) */
    public String getFileName(String prefix) {
        // The sequence id is advanced only by setLogCount, so two names built before counting
        // share the id and differ only by the millisecond time. UploadFile selects files by name
        // prefix, so the prefix decides whether a file is uploaded.
        return prefix + "_" + SharedPreferencesUtils.getLogDataId(mContext) + "_" + System.currentTimeMillis() + ".csv";
    }

    public StringBuffer createWifiLog(CMLogData data, MgrService.WiFiLogInfo wifiLogInfo) {
        // No location is passed, so every GPS column stays empty in Wi-Fi logs.
        return createLog(null, data, wifiLogInfo);
    }

    public StringBuffer createCheckerLog(LocationData locationData, CMLogData data, MgrService.WiFiLogInfo wifiLogInfo) {
        return createLog(locationData, data, wifiLogInfo);
    }

    /** 見出し行と値行の2行のCSVを作る */
    private StringBuffer createLog(LocationData locationData, CMLogData data, MgrService.WiFiLogInfo wifiLogInfo) {
        // Map keys must equal the LogFormat column names exactly. A column with no matching key
        // gets an empty cell.
        Map<String, Object> values = collectValues(locationData, data, wifiLogInfo);
        StringBuilder header = new StringBuilder();
        StringBuilder row = new StringBuilder();
        for (LogFormat format : LogFormatList.getLogFormat()) {
            if (!isTarget(format)) {
                continue;
            }
            // The separator goes into both lines together and before every column except the
            // first, so the header and the row always have the same number of fields even when
            // values are missing.
            if (header.length() > 0) {
                header.append(',');
                row.append(',');
            }
            header.append(format.mColumnName);
            Object value = values.get(format.mColumnName);
            // A null or absent value leaves an empty cell, for example "a,,c".
            if (value != null) {
                String text = String.valueOf(value);
                // String columns are quoted with inner quotes doubled, so a"b becomes "a""b".
                // Other columns have commas replaced by spaces, so that "1,5" becomes "1 5" and
                // cannot split into two cells.
                row.append(format.mConvertType == LogFormat.CONVERT_TYPE_STRING
                        ? "\"" + text.replace("\"", "\"\"") + "\"" : text.replace(",", " "));
            }
        }
        // Each of the two lines ends with a newline. An unknown log type gives just two empty
        // lines.
        return new StringBuffer().append(header).append('\n').append(row).append('\n');
    }

    private boolean isTarget(LogFormat format) {
        // The cases map each log type number to one LogFormat flag. Any type not listed matches no
        // column.
        switch (mLogType) {
            case 0: case 1: return format.mPhone;
            case 9: case 17: case 18: return format.mAutoLog;
            case 11: return format.mSharedLog;
            case 12: return format.mOutOfServiceLog;
            case 19: return format.mTPLog;
            case 5: return format.mWiFiConnect;
            case 6: return format.mWiFiDisConnect;
            case 7: return format.mWiFiQuality;
            default: return false;
        }
    }

    private Map<String, Object> collectValues(LocationData location, CMLogData data, MgrService.WiFiLogInfo wifiLogInfo) {
        Map<String, Object> v = new HashMap<>();
        v.put("log_checker_sdk_version", BuildConfig.APP_VERSION_NAME);
        // Stored as null when there is no catalog, which leaves the cell empty.
        v.put("log_catalog_version", mCatalogParameter != null ? mCatalogParameter.catalogVersion : null);
        v.put("log_model_name", Build.MODEL);
        v.put("log_os_name", "Android");
        v.put("log_os_version", Build.VERSION.RELEASE);
        v.put("log_time_zone", TimeZone.getDefault().getID());
        v.put("log_user_id", SharedPreferencesUtils.getUserId(mContext));
        if (mCatalogParameter != null) {
            v.put("log_auto_log_protocol", mCatalogParameter.paramAutoLogProtocol);
        }
        if (wifiLogInfo != null) {
            // The log date comes only from the Wi-Fi info, so a record built without it has an
            // empty date column.
            v.put("log_date_time", wifiLogInfo.curTimeStr);
        }
        if (location != null) {
            v.put("log_gps_data_lat", location.latitude);
            v.put("log_gps_data_lot", location.longitude);
            v.put("log_altitude", location.altitude);
            // Missing accuracy is stored as null, so the cell is empty rather than 0.
            v.put("log_accuracy", location.hasAccuracy ? location.accuracy : null);
            v.put("log_gps_data_time", location.time);
            v.put("log_location_mode", location.locationMode);
        }
        CMLogResult r = data != null ? data.result : null;
        if (r != null) {
            v.put("log_start_date_time", r.mStartDateTime);
            v.put("log_end_date_time", r.mEndDateTime);
            v.put("log_tx_total_data_size", r.mTxTotalDataSize);
            v.put("log_total_data_size", r.mTotalDataSize);
            // When isEnhanceThroughput is set, the average throughput and the download failure
            // result use the enhanced values, and log_wi-fi_tp_type records 1 for that case.
            v.put("log_t_pave", r.isEnhanceThroughput ? r.enhanceTPave : r.mTPave);
            v.put("log_tx_t_pave", r.mTxTPave);
            v.put("log_net_work_system", r.mCommSystem);
            v.put("log_net_work_deterioration", r.mNetworkDeterioration);
            v.put("log_http_status_code", r.mStatusCode);
            v.put("log_connection_time", r.mConnectTime);
            v.put("log_app_package_name", r.mOutputName);
            v.put("log_mcc", r.mMCC);
            v.put("log_mnc", r.mMNC);
            // Boolean settings are written as 1 or 0 so the cells stay numeric.
            v.put("log_setting_gps", r.mGPSEnable ? 1 : 0);
            v.put("log_setting_wifi", r.mWiFiSetting ? 1 : 0);
            v.put("log_antenna_pict", r.mAntennaPict);
            v.put("log_data_activity", r.mDataActivity);
            v.put("log_phone_activity", r.mPhoneActivity);
            v.put("log_pressure", r.mPressure);
            v.put("log_pressure_trend", r.mPressureTrend);
            v.put("log_apn", r.mAPN);
            v.put("log_recent_occurrence_event", r.recentOccurrenceEvent);
            v.put("log_occurrence_event_elapsed_time", r.occurrenceEventElapsedTime);
            v.put("log_service_state_before_out_of_service", r.serviceStateBeforeOutOfService);
            v.put("log_service_state_after_out_of_service", r.serviceStateAfterOutOfService);
            v.put("log_network_system_before_out_of_service", r.networkSystemBeforeOutOfService);
            v.put("log_network_system_after_out_of_service", r.networkSystemAfterOutOfService);
            v.put("log_tls_session_establishment_time", r.tlsSessionEstablishmentTime);
            v.put("log_connection_establishment_time", r.connectionEstablishmentTime);
            v.put("log_rtt", r.rtt);
            v.put("log_rtt1_error", r.rttErrorCode);
            v.put("log_cpu_usage", r.cpuUsage);
            v.put("log_memory_usage", r.memoryUsage);
            v.put("log_backlight_state", r.backlightState);
            v.put("log_network_mode", r.networkMode);
            v.put("log_override_network_type_start", r.overrideNetworkTypeStart);
            v.put("log_override_network_type_end", r.overrideNetworkTypeEnd);
            v.put("log_link_downstream_bandwidth_kbps_start", r.linkDownstreamBandwidthKbpsStart);
            v.put("log_link_downstream_bandwidth_kbps_end", r.linkDownstreamBandwidthKbpsEnd);
            v.put("log_link_upstream_bandwidth_kbps", r.linkUpstreamBandwidthKbps);
            v.put("log_nr_mode_setting", r.nrModeSwitch);
            v.put("log_send_use_time_sec", r.sendUseTimeSec);
            v.put("log_receice_use_time_sec", r.receiveUseTimeSec);
            v.put("log_download_time_sec", r.downloadTimeMsec);
            v.put("log_download_data_kb", r.downloadDataKb);
            v.put("log_access_point_count", r.mAccessPointCount);
            v.put("log_wifi_disconnected_count", r.mWiFiDisconnectedCount);
            v.put("log_download_failure_result", r.isEnhanceThroughput ? r.enhanceDownloadFailureResult : r.mDownloadFailureResult);
            v.put("log_wi-fi_tp_type", r.isEnhanceThroughput ? 1 : 0);
            if (r.wifiInfo != null) {
                v.put("log_wifi_ssid", r.wifiInfo.getSSID());
                v.put("log_wifi_bssid", r.wifiInfo.getBSSID());
            }
            // The BSSID list sets the count, capped at 19 groups with suffixes 0 to 18. The other
            // three lists may be shorter; their missing entries become empty cells through get.
            for (int i = 0; r.mWiFiApBSSID != null && i < r.mWiFiApBSSID.size() && i < 19; i++) {
                v.put("log_wi-fi_ap_bssid" + i, r.mWiFiApBSSID.get(i));
                v.put("log_wi-fi_ap_ssid" + i, get(r.mWiFiApSSID, i));
                v.put("log_wi-fi_ap_rssi" + i, get(r.mWiFiApRSSI, i));
                v.put("log_wi-fi_ap_band" + i, get(r.mWiFiApBAND, i));
            }
        }
        return v;
    }

    /**
     * Returns null for a null list or an index past its end, instead of throwing.
     */
    private static Object get(java.util.List<?> list, int i) {
        return (list != null && i < list.size()) ? list.get(i) : null;
    }

    /**
     * 保存したログを件数に数える (保持件数と1日の件数)
     *
     * @return false: 件数の保存に失敗
     */
    public boolean setLogCount() {
        // The sequence id is advanced for every log type before any counter. Because &&
        // short-circuits, a failed id write skips the increment calls that follow.
        boolean ok = SharedPreferencesUtils.setLogDataId(mContext, SharedPreferencesUtils.getLogDataId(mContext) + 1);
        // Wi-Fi types 5, 6 and 7 count only in their own kept counter and return here, so they
        // never touch the data counter or any daily counter.
        switch (mLogType) {
            case 5: return ok && increment(mContext, SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_CONNECT);
            case 6: return ok && increment(mContext, SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_DISCONNECT);
            case 7: return ok && increment(mContext, SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_QUALITY);
            default: break;
        }
        // Every other type, including unknown ones, counts toward the shared data counter, then
        // toward its own daily counter. Example: type 0 adds one each to the id, the data count
        // and KEY_LOG_COUNT_1DAY_HOME.
        ok = ok && increment(mContext, SharedPreferencesUtils.KEY_LOG_COUNT_DATA);
        switch (mLogType) {
            case 0: case 1:
                return ok && increment(mContext, SharedPreferencesUtils.KEY_LOG_COUNT_1DAY_HOME);
            case 9:
                // These daily counters are written through dedicated setters whose outcome is not
                // checked. The result reflects only the id and data writes.
                SharedPreferencesUtils.setLogCount1DayAutoLogPeriodic(mContext, SharedPreferencesUtils.getLogCount1DayAutoLogPeriodic(mContext) + 1);
                return ok;
            case 17:
                SharedPreferencesUtils.setLogCount1DayNrBoostLog(mContext, SharedPreferencesUtils.getLogCount1DayNrBoostLog(mContext) + 1);
                return ok;
            case 18:
                SharedPreferencesUtils.setLogCount1DayChargeBoostLog(mContext, SharedPreferencesUtils.getLogCount1DayChargeBoostLog(mContext) + 1);
                return ok;
            case 19:
                SharedPreferencesUtils.setLogCount1DayTPLog(mContext, SharedPreferencesUtils.getLogCount1DayTPLog(mContext) + 1);
                return ok;
            case 11:
                return ok && increment(mContext, SharedPreferencesUtils.KEY_LOG_COUNT_SHARED_LOG);
            case 12:
                return ok && increment(mContext, SharedPreferencesUtils.KEY_LOG_COUNT_OUT_OF_SERVICE);
            default:
                return ok;
        }
    }

    private static boolean increment(Context context, String key) {
        // Reads the stored count, adds one and writes it back. The returned value is the outcome
        // of the write.
        return SharedPreferencesUtils.setLogCount(context, key, SharedPreferencesUtils.getLogCount(context, key) + 1);
    }

    /**
     * @return true: まだ保存できる (保持件数がmax未満)
     */
    public static boolean checkLogCount(Context context, int logType, int max) {
        // Wi-Fi types are limited by their own counter. Every other type shares the data counter.
        // Example: max 100 with 99 stored gives true, and 100 stored gives false.
        String key;
        switch (logType) {
            case 5: key = SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_CONNECT; break;
            case 6: key = SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_DISCONNECT; break;
            case 7: key = SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_QUALITY; break;
            default: key = SharedPreferencesUtils.KEY_LOG_COUNT_DATA; break;
        }
        int count = SharedPreferencesUtils.getLogCount(context, key);
        Log.d(TAG, "checkLogCount(): " + key + " = " + count + " / " + max);
        return count < max;
    }

    /** @return 送信待ちのログがあればtrue */
    public static boolean existsKeepLogCount(Context context) {
        // Only the four kept counters that setLogCount advances are checked. The daily counters do
        // not count as pending logs.
        return SharedPreferencesUtils.getLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_DATA) > 0
                || SharedPreferencesUtils.getLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_CONNECT) > 0
                || SharedPreferencesUtils.getLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_DISCONNECT) > 0
                || SharedPreferencesUtils.getLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_QUALITY) > 0;
    }

    /** 保持ログ件数をクリアする (ログ削除・送信後) */
    public static void clearLogCount(Context context) {
        // Only kept counters are reset; the daily ones are untouched. After this call,
        // existsKeepLogCount returns false.
        SharedPreferencesUtils.setLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_DATA, 0);
        SharedPreferencesUtils.setLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_CONNECT, 0);
        SharedPreferencesUtils.setLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_DISCONNECT, 0);
        SharedPreferencesUtils.setLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_QUALITY, 0);
        SharedPreferencesUtils.setLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_WIFI_INTENT, 0);
    }

    /** 1日あたりのログ件数をクリアする */
    public static void clearLogCount1Day(Context context) {
        // Resets every daily counter that setLogCount advances for non-Wi-Fi types. Kept-file
        // counters are left as they are.
        SharedPreferencesUtils.setLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_1DAY_HOME, 0);
        SharedPreferencesUtils.setLogCount1DayAutoLogPeriodic(context, 0);
        SharedPreferencesUtils.setLogCount1DayNrBoostLog(context, 0);
        SharedPreferencesUtils.setLogCount1DayChargeBoostLog(context, 0);
        SharedPreferencesUtils.setLogCount1DayTPLog(context, 0);
        SharedPreferencesUtils.setLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_SHARED_LOG, 0);
        SharedPreferencesUtils.setLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_OUT_OF_SERVICE, 0);
    }

    /** 記録制限期間内の記録回数(home)をクリアする */
    public static void clearUnrestrictLogCount(Context context) {
        SharedPreferencesUtils.setLogRestrictSpanCountHome(context, 0);
    }

    /**
     * These limits are inclusive: a count equal to the catalog value already counts as reached.
     * For example, a limit of 5 with 5 logs today gives true.
     */
    public static boolean isUserLogCountReachedMax(Context context, CatalogParameter catalogParameter) {
        return SharedPreferencesUtils.getLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_1DAY_HOME) >= catalogParameter.paramLogKeepDayCountHome;
    }

    public static boolean isAutoLogCountReachedMax(Context context, int logType, CatalogParameter catalogParameter) {
        return SharedPreferencesUtils.getLogCount1DayAutoLogPeriodic(context) >= catalogParameter.paramAutoLogPeriodicKeepDayCount;
    }

    public static boolean isNrBoostLogCountReachedMax(Context context, CatalogParameter catalogParameter) {
        return SharedPreferencesUtils.getLogCount1DayNrBoostLog(context) >= catalogParameter.paramNrBoostLogKeepDayCount;
    }

    public static boolean isChargeBoostLogCountReachedMax(Context context, CatalogParameter catalogParameter) {
        return SharedPreferencesUtils.getLogCount1DayChargeBoostLog(context) >= catalogParameter.paramChargeBoostLogKeepDayCount;
    }

    public static boolean isTPLogCountReachedMax(Context context, CatalogParameter catalogParameter) {
        return SharedPreferencesUtils.getLogCount1DayTPLog(context) >= catalogParameter.paramTPLogKeepDayCount;
    }

    public static boolean isOutOfServiceLogCountReachedMax(Context context, int logType, CatalogParameter catalogParameter) {
        return SharedPreferencesUtils.getLogCount(context, SharedPreferencesUtils.KEY_LOG_COUNT_OUT_OF_SERVICE) >= catalogParameter.paramDailyLogCountOutOfService;
    }
}
