/*
 * Builds, on each call, a new ordered list of LogFormat entries, one per log column key, each made
 * from a key string, eight boolean flags and a trailing int that is 0, 1 or 2 in every entry here.
 * getLogFormat is the only method; it keeps no state between calls and appends entries in a fixed
 * order, so a column's position in the returned list comes from where its add call sits. Almost
 * every argument is a literal. The exceptions are the index suffix built in the Wi-Fi AP loop and
 * two flags read from CommonUtils.isLqcAvailable() at call time.
 */
package com.lanretix.android.cheis.log_file;

import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;

import java.util.ArrayList;

/**
 * logファイルフォーマットリスト
 */
public class LogFormatList {
    /**
     * Equals the class's simple name; changing it changes only the tag passed to Log.d at the
     * start of getLogFormat.
     */
    private static final String TAG = "LogFormatList";     //!< ログ用タグ

    /**
     * ログフォーマットリスト取得
     *
     * @return ログフォーマットリスト
     */
    public static ArrayList<LogFormat> getLogFormat() {
        // Runs on every call before any entry is built, so each rebuild of the list is logged
        // once, with no arguments or results included.
        Log.d(TAG, "getLogFormat()");

        // A fresh list is made on each call, so a caller that adds to or removes from the returned
        // list does not change what the next call returns. Entries go in strictly in source order:
        // 177 come from the single add calls and 76 from the Wi-Fi AP loop, for 253 in total.
        ArrayList<LogFormat> addList = new ArrayList<>();

        // バージョン
        addList.add(new LogFormat("log_checker_sdk_version", true, true, true, true, true, true, true, true, 2));       // デバッガーSDK　バージョン情報
        addList.add(new LogFormat("log_catalog_version", true, true, true, true, true, true, true, true, 2));            // カタログ　バージョン
        addList.add(new LogFormat("log_baseapp_version", true, true, true, true, true, true, true, true, 2));           // 計測アプリ　バージョン情報
        addList.add(new LogFormat("log_model_name", true, true, true, true, true, true, true, true, 2));                // モデル情報
        // All eight flags are false for this key, the same pattern used by the end-of-measurement
        // cell keys and the debug columns below. The key is still added, so it keeps its slot in
        // the list order.
        addList.add(new LogFormat("log_imsi", false, false, false, false, false, false, false, false, 2));               // IMSI
        addList.add(new LogFormat("log_start_date_time", true, true, true, true, true, true, true, true, 2));           // 計測開始日時
        addList.add(new LogFormat("log_end_date_time", true, true, true, true, true, true, true, true, 2));             // 計測終了日時
        addList.add(new LogFormat("log_date_time", true, true, true, true, true, true, true, true, 2));                 // 計測日時
        // From here the trailing int drops from 2 to 1. In this block the first eight keys use 2,
        // this key and the next three use 1, and the user id key that closes the block uses 0.
        addList.add(new LogFormat("log_time_zone", true, true, true, true, true, true, true, true, 1));                // タイムゾーン情報
        // Compared with the combined size on the next line, this key has the second and third
        // flags false where the combined total has them true. The sixth flag is true for both,
        // unlike the OS, radio and GPS keys below, where it is false.
        addList.add(new LogFormat("log_tx_total_data_size", true, false, false, false, true, true, false, false, 1));   // 送信データサイズ（Byte）
        addList.add(new LogFormat("log_total_data_size", true, true, true, false, true, true, false, false, 1));       // 送信データサイズ＋受信データサイズ（Byte）
        addList.add(new LogFormat("log_t_pave", true, true, true, false, true, true, false, false, 1));                // 平均データスループット（Mbps）
        // User id closes the block with all eight flags true, like the version and date keys
        // above, but with a trailing 0.
        addList.add(new LogFormat("log_user_id", true, true, true, true, true, true, true, true, 0));             // ユーザID
        // OS/端末情報
        addList.add(new LogFormat("log_os_name", true, true, true, true, true, false, false, false, 2));                 // OS種別
        addList.add(new LogFormat("log_os_version", true, true, true, true, true, false, false, false, 2));              // OS　バージョン情報
        addList.add(new LogFormat("log_net_work_system", true, true, true, true, true, false, false, false, 2));         // 回線種別
        // This key differs from the OS name and version keys only in the fourth flag, which is
        // false here. The same fourth-false pattern recurs on the HTTP status, connection time,
        // communication time and send throughput keys below, but not on the two network type keys.
        addList.add(new LogFormat("log_net_work_deterioration", true, true, true, false, true, false, false, false, 2)); // 劣化状態
        // This is the first key so far with the leading flag false while the second and third stay
        // true. The connection time on the next line uses the same eight flags but a trailing 1
        // instead of 2.
        addList.add(new LogFormat("log_http_status_code", false, true, true, false, true, false, false, false, 2));      // Http応答のステータスコード
        addList.add(new LogFormat("log_connection_time", false, true, true, false, true, false, false, false, 1));     // コネクション接続時間（msec）
        addList.add(new LogFormat("log_communication_time", true, true, true, false, true, false, false, false, 1));   // 通信時間（msec）
        addList.add(new LogFormat("log_net_work_type_start", true, true, true, true, true, false, false, false, 1));   // 回線種別（計測開始時）
        addList.add(new LogFormat("log_net_work_type_end", true, true, true, true, true, false, false, false, 1));      // 回線種別（計測終了時）
        addList.add(new LogFormat("log_tx_t_pave", true, false, false, false, true, false, false, false, 1));          // 送信平均データスループット（Mbps）
        // Wifi関連
        addList.add(new LogFormat("log_wifi_ssid", true, true, true, true, true, false, false, false, 2));               // [計測完了時]Wi-Fi関連
        addList.add(new LogFormat("log_wifi_bssid", true, true, true, true, true, false, false, false, 2));              // [計測完了時]Wi-Fi関連
        addList.add(new LogFormat("log_wifi_ap_ip_address", true, true, true, true, true, false, false, false, 2));      // [計測完了時]Wi-Fi関連
        // This is the only key in the Wi-Fi group with a trailing 1; the SSID, BSSID and AP
        // address keys above use 2, with the same eight flags.
        addList.add(new LogFormat("log_wifi_freq_map", true, true, true, true, true, false, false, false, 1));         // [計測完了時]Wi-Fi関連
        // GPS関連
        addList.add(new LogFormat("log_location_mode", true, true, true, true, true, false, false, false, 2));           // ロケーションモード
        addList.add(new LogFormat("log_gps_data_start_time", true, true, true, true, true, false, false, false, 2));     // 【GPS】データ取得日時(計測開始)
        addList.add(new LogFormat("log_gps_data_end_time", true, true, true, true, true, false, false, false, 2));       // 【GPS】データ取得日時(計測完了）
        addList.add(new LogFormat("log_enable_satellite_countcnt", true, true, true, true, true, false, false, false, 1));   // 【GPS】有効測位衛星数
        // This key has no trailing note. It uses the same eight flags and trailing 1 as the
        // satellite count key above it.
        addList.add(new LogFormat("log_satellite_max_snr", true, true, true, true, true, false, false, false, 1));
        addList.add(new LogFormat("log_accuracy", true, true, true, true, true, false, false, false, 1));              // 【GPS】精度
        addList.add(new LogFormat("log_gps_data_speed", true, true, true, true, true, false, false, false, 1));        // 【GPS】移動速度（m/s）
        addList.add(new LogFormat("log_gps_data_bearing", true, true, true, true, true, false, false, false, 1));      // 【GPS】移動方向（0~360度）
        addList.add(new LogFormat("log_gps_data_lat", true, true, true, true, true, false, false, false, 1));          // 【GPS】緯度
        addList.add(new LogFormat("log_gps_data_lot", true, true, true, true, true, false, false, false, 1));           // 【GPS】経度
        // radio関連
        addList.add(new LogFormat("log_rsrp", true, true, true, true, true, false, false, false, 1));                   // RSRP（dBm）
        addList.add(new LogFormat("log_rsrq", true, true, true, true, true, false, false, false, 1));                   // RSRQ（dB）
        addList.add(new LogFormat("log_sinr", true, true, true, true, true, false, false, false, 1));                   // SINR（dB）
        // The trailing int becomes 0 for the neighbour cell keys, while the main cell RSRP, RSRQ
        // and SINR keys above use 1. The error key that follows them also drops the first and
        // fourth flags.
        addList.add(new LogFormat("log_n1_registered", true, true, true, true, true, false, false, false, 0));   // 隣接セル１
        addList.add(new LogFormat("log_n1_pci", true, true, true, true, true, false, false, false, 0));          // 隣接セル１　PCI値
        addList.add(new LogFormat("log_n2_registered", true, true, true, true, true, false, false, false, 0));   // 隣接セル２
        addList.add(new LogFormat("log_n2_pci", true, true, true, true, true, false, false, false, 0));          // 隣接セル２　PCI値
        addList.add(new LogFormat("log_rtt1_error", false, true, true, false, true, false, false, false, 0));      // 例外キャッチ結果
        addList.add(new LogFormat("log_tracking_area_code_start", true, true, true, true, true, false, false, false, 1)); // 計測開始時　TAC
        addList.add(new LogFormat("log_enbid_start", true, true, true, true, true, false, false, false, 1));            // 計測開始時　eNodeB-id
        addList.add(new LogFormat("log_sectorid_start", true, true, true, true, true, false, false, false, 1));       // 計測開始時　セクタID
        addList.add(new LogFormat("log_pci_start", true, true, true, true, true, false, false, false, 1));               // 計測開始時　PCI値
        // The four end-of-measurement cell keys have every flag false, whereas their start
        // counterparts above set the first five. Both sets keep the trailing 1, so only the flags
        // tell start and end apart.
        addList.add(new LogFormat("log_tracking_area_code_end", false, false, false, false, false, false, false, false, 1)); // 計測完了時　TAC
        addList.add(new LogFormat("log_enbid_end", false, false, false, false, false, false, false, false, 1));          // 計測完了時　eNodeB-id
        addList.add(new LogFormat("log_sectorid_end", false, false, false, false, false, false, false, false, 1));      // 計測完了時　セクタID
        addList.add(new LogFormat("log_pci_end", false, false, false, false, false, false, false, false, 1));             // 計測完了時　PCI値
        addList.add(new LogFormat("log_cpu_usage", true, true, true, true, true, false, false, false, 0));          // [計測完了時]CPU使用率
        addList.add(new LogFormat("log_memory_usage", true, true, true, true, true, false, false, false, 0));       // [計測完了時]メモリ使用率
        addList.add(new LogFormat("log_link_upstream_bandwidth_kbps", true, true, true, true, true, false, false, false, 0));   // [計測完了時]LinkProperty-Upstream
        addList.add(new LogFormat("log_n1_rsrp", true, true, true, true, true, false, false, false, 0));         // 隣接セル１ RSRP
        addList.add(new LogFormat("log_n1_rsrq", true, true, true, true, true, false, false, false, 0));         // 隣接セル１ RSRQ
        addList.add(new LogFormat("log_lte_band_number_start", true, true, true, true, true, false, false, false, 0)); // 開始時LTEバンド番号
        // This follows the same split as the TAC and PCI pairs: the start band key on the previous
        // line sets the first five flags, this end key sets none, and both use 0.
        addList.add(new LogFormat("log_lte_band_number_end", false, false, false, false, false, false, false, false, 0)); // 終了時LTEバンド番号

        // Unlike the cell and device keys around it, this key sets the sixth flag as well as the
        // first five; the seventh and eighth stay false.
        addList.add(new LogFormat("log_app_package_name", true, true, true, true, true, true, false, false, 0));       // [フィルター]アプリパッケージ名
        addList.add(new LogFormat("log_n2_rsrp", true, true, true, true, true, false, false, false, 0));         // 隣接セル２ RSRP
        addList.add(new LogFormat("log_n2_rsrq", true, true, true, true, true, false, false, false, 0));         // 隣接セル２ RSRQ
        // MCC and MNC go back to a trailing 2 after the 0 used by the neighbour cell keys just
        // before them.
        addList.add(new LogFormat("log_mcc", true, true, true, true, true, false, false, false, 2));  // 接続セルのMCC
        addList.add(new LogFormat("log_mnc", true, true, true, true, true, false, false, false, 2));  // 接続セルのMNC
        // Only the third and fourth flags are false here. The GPS and Wi-Fi settings keys that
        // follow set all of the first five.
        addList.add(new LogFormat("log_hd_flag", true, true, false, false, true, false, false, false, 1)); // HD計測フラグ
        addList.add(new LogFormat("log_setting_gps", true, true, true, true, true, false, false, false, 1)); // GPS　設定
        addList.add(new LogFormat("log_setting_wifi", true, true, true, true, true, false, false, false, 1)); // Wifi　設定

        addList.add(new LogFormat("log_antenna_pict", true, true, true, true, true, false, false, false, 1)); // アンテナ ピクト
        addList.add(new LogFormat("log_data_activity", true, true, true, false, true, false, false, false, 1)); // データ リンク状況
        // Phone activity drops the first and fourth flags, where data activity on the line above
        // drops only the fourth.
        addList.add(new LogFormat("log_phone_activity", false, true, true, false, true, false, false, false, 1)); //フォーン リンク状況

        addList.add(new LogFormat("log_pressure", true, true, true, true, true, false, false, false, 1)); //気圧
        addList.add(new LogFormat("log_pressure_trend", true, true, true, true, true, false, false, false, 1)); //気圧傾向

        // VoLTE state and out-of-service state are both added with every flag false and a trailing
        // 1.
        addList.add(new LogFormat("log_volte_state", false, false, false, false, false, false, false, false, 1)); //VoLTE状態
        addList.add(new LogFormat("log_outof_service_state", false, false, false, false, false, false, false, false, 1)); //圏外状態

        // APN sets the first five flags and uses a trailing 2, like the MCC and MNC keys.
        addList.add(new LogFormat("log_apn", true, true, true, true, true, false, false, false, 2)); // APN

        // The second flag is the only flag in the list read at run time.
        // CommonUtils.isLqcAvailable() is called once for this entry and again for the comment key
        // below, and each result decides that entry's flag, so two calls of getLogFormat can
        // return lists that differ here. Every other flag of both entries is false, so when the
        // call returns false, all eight are false.
        addList.add(new LogFormat("log_measurement_id", false, CommonUtils.isLqcAvailable(), false, false, false, false, false, false, 2)); // 計測ID
        addList.add(new LogFormat("log_measurement_comment", false, CommonUtils.isLqcAvailable(), false, false, false, false, false, false, 2)); // 計測コメント

        addList.add(new LogFormat("log_gps_data_time", true, true, true, true, true, false, false, false, 2)); // GPS最終取得時刻

        // The recent event key and the elapsed time key set only the fourth flag, with the other
        // seven false, and differ in their trailing int, 2 against 1.
        addList.add(new LogFormat("log_recent_occurrence_event", false, false, false, true, false, false, false, false, 2)); // 直近の事象
        addList.add(new LogFormat("log_occurrence_event_elapsed_time", false, false, false, true, false, false, false, false, 1)); // 事象が発生してからの経過時間

        addList.add(new LogFormat("log_service_state_before_out_of_service", false, false, false, false, false, false, false, false, 1)); //圏外発生前の状態
        // Of the four out-of-service keys, only this one has flags set (the first five). The
        // before-state key above and the two network system keys below have all eight false.
        addList.add(new LogFormat("log_service_state_after_out_of_service", true, true, true, true, true, false, false, false, 1)); //圏外復帰後の状態
        addList.add(new LogFormat("log_network_system_before_out_of_service", false, false, false, false, false, false, false, false, 1)); //回線種別(圏外発生前の状態)
        addList.add(new LogFormat("log_network_system_after_out_of_service", false, false, false, false, false, false, false, false, 1)); //回線種別(圏外復帰後の状態)

        addList.add(new LogFormat("log_l2_connect_elapsed_time", false, false, false, false, false, false, false, false, 1));    //L2処理時間
        addList.add(new LogFormat("log_l3_connect_elapsed_time", false, false, false, false, false, false, false, false, 1));    //L3処理時間

        addList.add(new LogFormat("log_connection_ssid", false, false, false, false, false, false, false, false, 2));    //接続先SSID

        // Start EARFCN sets the first five flags and the end key on the next line sets none, the
        // same start/end split used for the TAC and band keys.
        addList.add(new LogFormat("log_start_lte_earfcn", true, true, true, true, true, false, false, false, 1));          //計測開始時LTE_EARFCN
        addList.add(new LogFormat("log_end_lte_earfcn", false, false, false, false, false, false, false, false, 1));          //計測終了時LTE_EARFCN

        addList.add(new LogFormat("log_app_reset_flag", false, false, false, false, false, false, false, false, 1));    //アプリ再起動フラグ

        // The three debug columns have all flags false and a trailing 0, yet they still take three
        // consecutive positions in the list.
        addList.add(new LogFormat("log_debug_column_1", false, false, false, false, false, false, false, false, 0)); // デバッグ用カラム１
        addList.add(new LogFormat("log_debug_column_2", false, false, false, false, false, false, false, false, 0)); // デバッグ用カラム２
        addList.add(new LogFormat("log_debug_column_3", false, false, false, false, false, false, false, false, 0)); // デバッグ用カラム３

        // The TLS, connection establishment, RTT and protocol keys share one pattern: the second,
        // third and fifth flags true, the others false, and a trailing 0.
        addList.add(new LogFormat("log_tls_session_establishment_time", false, true, true, false, true, false, false, false, 0)); // TLSセッション確立時間
        addList.add(new LogFormat("log_connection_establishment_time", false, true, true, false, true, false, false, false, 0)); // コネクション確立時間

        addList.add(new LogFormat("log_rtt", false, true, true, false, true, false, false, false, 0)); //レイテンシ

        addList.add(new LogFormat("log_auto_log_protocol", false, true, true, false, true, false, false, false, 0)); // 自動計測プロトコル

        // The four battery keys set the first five flags and use a trailing 0.
        addList.add(new LogFormat("log_battery_level", true, true, true, true, true, false, false, false, 0)); // 計測開始時 電池残量
        addList.add(new LogFormat("log_battery_status", true, true, true, true, true, false, false, false, 0)); // 計測開始時 充電状態
        addList.add(new LogFormat("log_battery_plugged", true, true, true, true, true, false, false, false, 0)); // 計測開始時 充電種類
        addList.add(new LogFormat("log_battery_temperature", true, true, true, true, true, false, false, false, 0)); // 計測開始時 温度（℃）

        addList.add(new LogFormat("log_idle_time", false, false, false, false, false, false, false, false, 0)); // アイドル時間

        // The NR keys from here to the NR mode setting all use a trailing 0. The NCI, PCI and
        // ARFCN end keys and the NR communication time have every flag false. The others,
        // including the override network type and downstream bandwidth end keys, set the first
        // five.
        addList.add(new LogFormat("log_ss_rsrp_ave", true, true, true, true, true, false, false, false, 0)); // 【NR】SSのRSRP（dBm）
        addList.add(new LogFormat("log_ss_rsrq_ave", true, true, true, true, true, false, false, false, 0)); // 【NR】SSのRSRQ（dB）
        addList.add(new LogFormat("log_ss_sinr_ave", true, true, true, true, true, false, false, false, 0)); // 【NR】SSのSINR（dB）
        addList.add(new LogFormat("log_csi_rsrp_ave", true, true, true, true, true, false, false, false, 0)); // 【NR】CSIのRSRP
        addList.add(new LogFormat("log_csi_rsrq_ave", true, true, true, true, true, false, false, false, 0)); // 【NR】CSIのRSRQ
        addList.add(new LogFormat("log_csi_sinr_ave", true, true, true, true, true, false, false, false, 0)); // 【NR】CSIのSINR
        addList.add(new LogFormat("log_network_mode", true, true, true, true, true, false, false, false, 0)); // 【NR】ネットワークモード
        addList.add(new LogFormat("log_nr_communication_time", false, false, false, false, false, false, false, false, 0)); //  【NR】通信時間（msec）
        addList.add(new LogFormat("log_nr_nci_start", true, true, true, true, true, false, false, false, 0)); // 【NR】NCI 開始
        addList.add(new LogFormat("log_nr_pci_start", true, true, true, true, true, false, false, false, 0)); // 【NR】PCI 開始
        addList.add(new LogFormat("log_nr_nci_end", false, false, false, false, false, false, false, false, 0)); // 【NR】NCI 終了
        addList.add(new LogFormat("log_nr_pci_end", false, false, false, false, false, false, false, false, 0)); // 【NR】PCI 終了
        addList.add(new LogFormat("log_nr_arfcn_start", true, true, true, true, true, false, false, false, 0)); // 【NR】ARFCN 開始
        addList.add(new LogFormat("log_nr_arfcn_end", false, false, false, false, false, false, false, false, 0)); // 【NR】ARFCN 終了
        // Like the uncommented keys after it, this key uses the first five flags and a trailing 0.
        addList.add(new LogFormat("log_mdn", true, true, true, true, true, false, false, false, 0));
        addList.add(new LogFormat("log_override_network_type_start", true, true, true, true, true, false, false, false, 0));
        addList.add(new LogFormat("log_override_network_type_end", true, true, true, true, true, false, false, false, 0));
        addList.add(new LogFormat("log_link_downstream_bandwidth_kbps_start", true, true, true, true, true, false, false, false, 0));
        addList.add(new LogFormat("log_link_downstream_bandwidth_kbps_end", true, true, true, true, true, false, false, false, 0));
        addList.add(new LogFormat("log_altitude", true, true, true, true, true, false, false, false, 0)); //高度
        addList.add(new LogFormat("log_nr_tac", true, true, true, true, true, false, false, false, 0)); // NR-TAC
        addList.add(new LogFormat("log_nr_mode_setting", true, true, true, true, true, false, false, false, 0)); // NR-モード設定

        // The third neighbour cell keys repeat the registered, PCI, RSRP, RSRQ set of the first
        // and second neighbours, each with the first five flags and 0.
        addList.add(new LogFormat("log_n3_registered", true, true, true, true, true, false, false, false, 0)); // 隣接セル3
        addList.add(new LogFormat("log_n3_pci", true, true, true, true, true, false, false, false, 0)); // 隣接セル3 PCI値
        addList.add(new LogFormat("log_n3_rsrp", true, true, true, true, true, false, false, false, 0)); // 隣接セル3 RSRP
        addList.add(new LogFormat("log_n3_rsrq", true, true, true, true, true, false, false, false, 0)); // 隣接セル3 RSRQ

        // Each of the three NR neighbour groups adds six keys in the same order: registered, PCI,
        // CSI RSRP, CSI RSRQ, SS RSRP, SS RSRQ. That makes 18 keys with identical flags and a
        // trailing 0.
        addList.add(new LogFormat("log_nr_n1_registered", true, true, true, true, true, false, false, false, 0)); //【NR】隣接N１
        addList.add(new LogFormat("log_nr_n1_pci", true, true, true, true, true, false, false, false, 0)); //【NR】隣接１ PCI値
        addList.add(new LogFormat("log_nr_n1_csi_rsrp", true, true, true, true, true, false, false, false, 0)); //【NR】隣接１_CSI　RSRP
        addList.add(new LogFormat("log_nr_n1_csi_rsrq", true, true, true, true, true, false, false, false, 0)); //【NR】隣接１_CSI　RSRQ
        addList.add(new LogFormat("log_nr_n1_ss_rsrp", true, true, true, true, true, false, false, false, 0)); //【NR】隣接１_SS　RSRP
        addList.add(new LogFormat("log_nr_n1_ss_rsrq", true, true, true, true, true, false, false, false, 0)); //【NR】隣接１_SS　RSRQ

        addList.add(new LogFormat("log_nr_n2_registered", true, true, true, true, true, false, false, false, 0)); //【NR】隣接N2
        addList.add(new LogFormat("log_nr_n2_pci", true, true, true, true, true, false, false, false, 0)); //【NR】隣接2 PCI値
        addList.add(new LogFormat("log_nr_n2_csi_rsrp", true, true, true, true, true, false, false, false, 0)); //【NR】隣接2_CSI　RSRP
        addList.add(new LogFormat("log_nr_n2_csi_rsrq", true, true, true, true, true, false, false, false, 0)); //【NR】隣接2_CSI　RSRQ
        addList.add(new LogFormat("log_nr_n2_ss_rsrp", true, true, true, true, true, false, false, false, 0)); //【NR】隣接2_SS　RSRP
        addList.add(new LogFormat("log_nr_n2_ss_rsrq", true, true, true, true, true, false, false, false, 0)); //【NR】隣接2_SS　RSRQ

        addList.add(new LogFormat("log_nr_n3_registered", true, true, true, true, true, false, false, false, 0)); //【NR】隣接N3
        addList.add(new LogFormat("log_nr_n3_pci", true, true, true, true, true, false, false, false, 0)); //【NR】隣接3 PCI値
        addList.add(new LogFormat("log_nr_n3_csi_rsrp", true, true, true, true, true, false, false, false, 0)); //【NR】隣接3_CSI　RSRP
        addList.add(new LogFormat("log_nr_n3_csi_rsrq", true, true, true, true, true, false, false, false, 0)); //【NR】隣接3_CSI　RSRQ
        addList.add(new LogFormat("log_nr_n3_ss_rsrp", true, true, true, true, true, false, false, false, 0)); //【NR】隣接3_SS　RSRP
        addList.add(new LogFormat("log_nr_n3_ss_rsrq", true, true, true, true, true, false, false, false, 0)); //【NR】隣接3_SS　RSRQ

        // バックライト状態
        addList.add(new LogFormat("log_backlight_state", true, true, true, true, true, false, false, false, 0));

// [Sender] Send use time
        addList.add(new LogFormat("log_send_use_time_sec", false, false, false, false, true, false, false, false, 0));

// [Receiver]Receice use time
        addList.add(new LogFormat("log_receice_use_time_sec", false, false, false, false, true, false, false, false, 0));

// [Mobile] [WiFiCheck]
        addList.add(new LogFormat("log_download_time_sec", false, true, true, false, true, false, false, false, 1));// ダウンロード時間(sec)
        addList.add(new LogFormat("log_download_data_kb", false, true, true, false, true, false, false, false, 1));// ダウンロードサイズ（kb）

        // The connect BSSID and SSID keys set only the sixth to eighth flags. The RSSI and band
        // keys below keep only the sixth, and the RSSI key is the one with a trailing 1.
        addList.add(new LogFormat("log_wifi_connect_bssid", false, false, false, false, false, true, true, true, 0));// 【Wi-Fi】接続先BSSID
        addList.add(new LogFormat("log_wifi_connect_ssid", false, false, false, false, false, true, true, true, 0));// 【Wi-Fi】接続先SSID
        addList.add(new LogFormat("log_wifi_connect_rssi", false, false, false, false, false, true, false, false, 1));// 【Wi-Fi】接続先RSSI
        addList.add(new LogFormat("log_wifi_connect_band", false, false, false, false, false, true, false, false, 0));// 【Wi-Fi】接続先周波数帯
        // The L2, DHCP and L3 detail keys, down to the L3 RSSI key, have all flags false and a
        // trailing 0.
        addList.add(new LogFormat("log_l2_connect_result", false, false, false, false, false, false, false, false, 0));// 【Wi-Fi】L2接続結果
        addList.add(new LogFormat("log_l2_connect_time", false, false, false, false, false, false, false, false, 0));// 【Wi-Fi】L2接続要求時間（ms）
        addList.add(new LogFormat("log_l2_connect_rssi", false, false, false, false, false, false, false, false, 0));// 【Wi-Fi】L2接続時RSSI（dB）
        addList.add(new LogFormat("log_dhcp_result", false, false, false, false, false, false, false, false, 0));// 【Wi-Fi】DHCP結果
        addList.add(new LogFormat("log_dhcp_time", false, false, false, false, false, false, false, false, 0));// 【Wi-Fi】DHCP時間（ms）
        addList.add(new LogFormat("log_dhcp_rssi", false, false, false, false, false, false, false, false, 0));// 【Wi-Fi】DHCP時RSSI（dB）
        addList.add(new LogFormat("log_l3_connect_result", false, false, false, false, false, false, false, false, 0));// 【Wi-Fi】L3接続結果
        addList.add(new LogFormat("log_l3_connect_reason", false, false, false, false, false, false, false, false, 0));// 【Wi-Fi】L3接続失敗理由
        addList.add(new LogFormat("log_l3_connect_time", false, false, false, false, false, false, false, false, 0));// 【Wi-Fi】L3接続要求時間（ms）
        addList.add(new LogFormat("log_l3_connect_rssi", false, false, false, false, false, false, false, false, 0));// 【Wi-Fi】L3接続時RSSI（dB）
        // Connect time sets the sixth and seventh flags. Disconnect RSSI on the next line sets
        // only the eighth, the only key in this group to do so.
        addList.add(new LogFormat("log_wifi_connect_time", false, false, false, false, false, true, true, false, 0));// 【Wi-Fi】Wi-Fi接続所要時間（ms）
        addList.add(new LogFormat("log_wifi_disconnect_rssi", false, false, false, false, false, false, false, true, 0));// 【Wi-Fi】切断時RSSI（dB）

        // The cne setting key has every flag false and a trailing 0, like the detail keys above
        // it.
        addList.add(new LogFormat("log_cne_setting", false, false, false, false, false, false, false, false, 0));// 【Wi-Fi】cne設定

// [Mobile] [WiFiCheck]
        addList.add(new LogFormat("log_access_point_count", false, false, false, false, false, true, false, false, 1));// アクセスポイント数
        // This key sits between keys that set the sixth flag, but it sets no flags itself.
        addList.add(new LogFormat("log_isscreen_on", false, false, false, false, false, false, false, false, 1));// 画面ON/OFF情報
        addList.add(new LogFormat("log_wifi_disconnected_count", false, false, false, false, false, true, false, false, 1));// Wi-Fi切断回数
        addList.add(new LogFormat("log_download_failure_result", false, false, false, false, false, true, false, false, 1));// ダウンロード失敗理由

// Wi-FiAP0～18
        for (int i = 0; i < 19; i++) {
            // Each pass adds four keys for one access point in the order BSSID, SSID, RSSI, band,
            // so 19 passes add 76 entries grouped by access point. Index 0 gives
            // log_wi-fi_ap_bssid0, log_wi-fi_ap_ssid0, log_wi-fi_ap_rssi0 and log_wi-fi_ap_band0,
            // and the last pass uses 18. The index is appended with no separator, so bssid1 and
            // bssid10 differ only in their trailing digits.
            addList.add(new LogFormat("log_wi-fi_ap_bssid" + i, false, false, false, false, false, true, true, true, 2));// Wi-FiAP BSSID
            addList.add(new LogFormat("log_wi-fi_ap_ssid" + i, false, false, false, false, false, true, true, true, 2));// Wi-FiAP SSID
            // RSSI and band use a trailing 1 while BSSID and SSID use 2; all four set only the
            // sixth to eighth flags.
            addList.add(new LogFormat("log_wi-fi_ap_rssi" + i, false, false, false, false, false, true, true, true, 1));// Wi-FiAP RSSI
            addList.add(new LogFormat("log_wi-fi_ap_band" + i, false, false, false, false, false, true, true, true, 1));//Wifi周波数帯
        }

        // This key is added after the loop, so it lands at index 249, after all 76 AP entries, and
        // it sets only the sixth flag.
        addList.add(new LogFormat("log_wi-fi_tp_type", false, false, false, false, false, true, false, false, 0));// スループット計測種別
        // The three pending keys have every flag false and end the list. Appending new keys after
        // them leaves every earlier index unchanged, while inserting a key above shifts all later
        // entries.
        addList.add(new LogFormat("log_wi-fi_pending_1", false, false, false, false, false, false, false, false, 0));// Wi-Fi未定協議
        addList.add(new LogFormat("log_wi-fi_pending_2", false, false, false, false, false, false, false, false, 0));// Wi-Fi未定協議
        addList.add(new LogFormat("log_wi-fi_pending_3", false, false, false, false, false, false, false, false, 0));// Wi-Fi未定協議

        // The list is returned directly; nothing here keeps a reference to it, so the caller is
        // its only holder.
        return addList;
    }
}
