/*
 * Fills the four parallel access-point lists of a log result from a Wi-Fi scan. It copies the scan
 * results and sorts them by signal level. It then moves the access point named in the notice
 * intent to the front and appends BSSID, SSID, level and band for each entry up to the cap. The
 * result's lists are always replaced with new ones, so earlier contents are dropped even when the
 * scan is empty.
 */
package com.lanretix.android.cheis.service.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 周辺Wi-Fiアクセスポイント情報をログ結果に設定する
 * The access point of the connect/disconnect notice comes first, then the scanned ones by
 * descending RSSI, at most MAX_AP_COUNT in all (the log has 19 AP column groups).
 */
public class WiFiApInfo {

    private static final String TAG = "WiFiApInfo";
    /**
     * Matches the i < 19 bound LogFileUtil uses when writing the log_wi-fi_ap_* columns.
     */
    static final int MAX_AP_COUNT = 19;

    /** 周波数帯: 2.4GHz */
    public static final int BAND_2_4GHZ = 2;
    /** 周波数帯: 5GHz */
    public static final int BAND_5GHZ = 5;
    /** 周波数帯: 6GHz */
    public static final int BAND_6GHZ = 6;

    private final Context mContext;

    public WiFiApInfo(Context context) {
        mContext = context;
    }

    public void setWiFiApInfo(List<ScanResult> scanResults, CMLogResult result, MgrService.WiFiLogInfo wifiLogInfo) {
        result.mWiFiApBSSID = new ArrayList<>();
        result.mWiFiApSSID = new ArrayList<>();
        result.mWiFiApRSSI = new ArrayList<>();
        result.mWiFiApBAND = new ArrayList<>();

        String noticeBssid = null;
        // Without the intent or its extra, noticeBssid stays null and the order is purely by
        // signal level.
        if (wifiLogInfo != null && wifiLogInfo.intent != null) {
            noticeBssid = wifiLogInfo.intent.getStringExtra("wifi_connect_bssid");
        }

        // Copying leaves the caller's list unchanged. A null scan gives four empty lists.
        List<ScanResult> sorted = scanResults == null ? new ArrayList<ScanResult>() : new ArrayList<>(scanResults);
        Collections.sort(sorted, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                // b is compared before a, so the order is descending: a level of -40 comes before
                // -70.
                return Integer.compare(b.level, a.level);
            }
        });
        // The noticed access point goes first when it was scanned.
        for (int i = 0; i < sorted.size(); i++) {
            // The BSSID match ignores case. If the noticed access point was not scanned, it does
            // not appear in the lists at all.
            if (noticeBssid != null && noticeBssid.equalsIgnoreCase(sorted.get(i).BSSID)) {
                // Removing and then inserting at index 0 keeps the others in signal order. The
                // break is needed because the list has just changed.
                sorted.add(0, sorted.remove(i));
                break;
            }
        }
        for (ScanResult scan : sorted) {
            if (result.mWiFiApBSSID.size() >= MAX_AP_COUNT) {
                break;
            }
            // All four lists are appended together, so index i refers to the same access point in
            // each.
            result.mWiFiApBSSID.add(scan.BSSID);
            result.mWiFiApSSID.add(scan.SSID);
            result.mWiFiApRSSI.add(scan.level);
            result.mWiFiApBAND.add(toBand(scan.frequency));
        }
        Log.d(TAG, "setWiFiApInfo(): " + result.mWiFiApBSSID.size() + " / " + sorted.size());
    }

    static int toBand(int frequencyMhz) {
        // Frequencies are in MHz: 2412 gives 2, 5180 gives 5 and 5955 gives 6.
        if (frequencyMhz < 3000) {
            return BAND_2_4GHZ;
        } else if (frequencyMhz < 5925) {
            return BAND_5GHZ;
        }
        return BAND_6GHZ;
    }
}
