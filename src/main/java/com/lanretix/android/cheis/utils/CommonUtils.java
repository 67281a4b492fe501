/*
 * Static helpers shared across the SDK. The availability checks form a chain: isCheiserAvailable
 * (OS level, feature flag, user agreement, foreground service) gates isMgrServiceAvailable. That
 * in turn gates checker logs, Wi-Fi logs and the location service. startOrStopServices applies the
 * chain to start or stop CheisService, MgrService and LocationService. The device readers (Wi-Fi,
 * bandwidth, screen, CPU, memory, version) return -1 or null when the value cannot be read. The
 * class also supplies SecureRandom values and a shared thread pool.
 */
package com.lanretix.android.cheis.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;

import com.lanretix.android.cheis.BuildConfig;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.v1.service.LocationService;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * CHEIS共通処理
 * Feature gates (user agreement, foreground service and cheiser flags), service start/stop,
 * random values, APN / Wi-Fi / device helpers and the shared thread pool.
 */
public class CommonUtils {

    private static final String LOG_TAG = "CommonUtils";

    /** 外部チェッカーアプリ(checker v3)のパッケージ名 */
    private static final String CHECKER_V3_PACKAGE_NAME = "com.lanretix.android.checker_android";

    /** 共通スレッドプール(AsyncTask用) */
    public static final ExecutorService COMMON_CACHED_THREAD_POOL =
            Executors.newCachedThreadPool(new IgnoreExceptionThreadFactory());

    /**
     * One shared instance serves both nextRandomInt overloads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** LQC(フィールド測定)版か */
    public static boolean isLqcAvailable() {
        return "lqc".equals(BuildConfig.FLAVOR);
    }

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** 利用規約同意済みかつフォアグラウンドサービス稼働中 (Android 10以上) : cheiser候補になれる */
    public static boolean isCheiserAvailable(Context context) {
        // All four conditions must hold, so setting FEATURE_DISABLED turns off every service gated
        // below.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !BuildConfig.FEATURE_DISABLED
                && SharedPreferencesUtils.getUserAgreementStatus(context)
                && SharedPreferencesUtils.getForegroundServiceStatus(context);
    }

    /** cheiserに選出されているか */
    public static boolean isCheiser(Context context) {
        // Only the stored value 1 means elected. Any other value gives false.
        return SharedPreferencesUtils.getCheisStatus(context) == 1;
    }

    /** CHEIS通信(cheiser選出)サービスを動かせるか */
    public static boolean isCheisServiceAvailable(Context context) {
        return isCheiserAvailable(context);
    }

    /** ログ管理サービスを動かせるか : cheiser候補かつcheiser */
    public static boolean isMgrServiceAvailable(Context context) {
        return isCheiserAvailable(context) && isCheiser(context);
    }

    /** チェッカーログ(通信ログ)を採れるか : カタログでチェッカーが無効化されていない */
    public static boolean isCheckerLogAvailable(Context context) {
        return isMgrServiceAvailable(context) && SharedPreferencesUtils.getCheckerEnable(context);
    }

    /** Wi-Fiログを採れるか */
    public static boolean isWifiLogAvailable(Context context) {
        return isMgrServiceAvailable(context);
    }

    /** 位置情報サービス(チェッカーアプリへの測位結果通知)を動かせるか */
    public static boolean isLocationServiceAvailable(Context context) {
        return isMgrServiceAvailable(context) && isCheckerV3Installed(context);
    }

    public static boolean isCheckerV3Installed(Context context) {
        try {
            // This only tests whether the package is present. A NameNotFoundException means it is
            // absent.
            context.getPackageManager().getPackageInfo(CHECKER_V3_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 同意・フォアグラウンド・cheiser状態に従いサービスを開始または停止する
     *
     * @param requestProbe true: cheiser候補が変わったので選出をやり直す
     * @param cheiserChanged true: cheiser通知を受けた
     */
    public static void startOrStopServices(Context context, boolean requestProbe, boolean cheiserChanged) {
        Log.d(LOG_TAG, "startOrStopServices(): " + requestProbe + ", " + cheiserChanged);
        // CheisService stops itself when unavailable; started with a probe request it then
        // announces it is no longer a candidate, so another app is elected.
        if (isCheisServiceAvailable(context) || requestProbe) {
            Intent cheis = new Intent(context, CheisService.class);
            cheis.putExtra(CheisService.INTENT_EXTRA_REQUEST_PROBE_CHEISER_CANDIDATE, requestProbe);
            startService(context, cheis);
        }
        Intent mgr = new Intent(context, MgrService.class);
        // MgrService is stopped whenever its conditions fail, so losing agreement, the foreground
        // service or cheiser status ends log collection.
        if (isMgrServiceAvailable(context)) {
            startService(context, mgr);
        } else {
            context.stopService(mgr);
        }
        // LocationService is only ever stopped here, never started.
        if (!isLocationServiceAvailable(context)) {
            context.stopService(new Intent(context, LocationService.class));
        }
    }

    private static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Log.e(LOG_TAG, "startService(): " + intent, e);
        }
    }

    /** @return 0以上bound未満の乱数。boundが0以下なら-1 */
    public static int nextRandomInt(int bound) {
        // Returns -1 for a non-positive bound, where nextInt would otherwise throw.
        if (bound <= 0) {
            return -1;
        }
        return RANDOM.nextInt(bound);
    }

    /** @return min以上max以下の乱数 */
    public static int nextRandomInt(int min, int max) {
        // Both ends are inclusive: with min 3 and max 5, nextInt(3) gives 0 to 2, so the result is
        // 3 to 5. min must not exceed max.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** @return 接続中のWi-Fi情報。未接続ならnull */
    public static WifiInfo getWifiConnectionInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // A network id of -1 means no network is associated, which is treated the same as having
        // no info.
        if (info == null || info.getNetworkId() == -1) {
            return null;
        }
        return info;
    }

    /** @return 直近に接続したAPN (ConnectivityNetworkCallbackが保存) */
    public static String getActiveApn(Context context) {
        // Returns the value held in VolatilePreferences rather than querying the system.
        return VolatilePreferences.getLastConnectedApn();
    }

    /** @return APNがカタログのホワイトリストに無ければtrue (MVNO) */
    public static boolean isMvnoApn(Context context, CatalogParameter catalogParameter) {
        String apn = getActiveApn(context);
        // With no known APN, the line is treated as not MVNO.
        if (apn == null || apn.isEmpty()) {
            return false;
        }
        // The match is exact and case-sensitive against the catalog whitelist. Any APN not listed
        // counts as MVNO.
        boolean mvno = !Arrays.asList(catalogParameter.paramApnWhitelist).contains(apn);
        Log.d(LOG_TAG, "isMvnoApn(): " + apn + " -> " + mvno);
        return mvno;
    }

    public static boolean isCollectLogTypeVoiceCall(String name) {
        return MgrService.networkTypeVoiceRecv.equals(name) || MgrService.networkTypeVoiceSend.equals(name);
    }

    /** 日付と時刻の自動設定がオンか */
    public static boolean isSettingsAutoTime(Context context) {
        // Defaults to 0 when the setting is missing, which reads as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /** 劣化要因コード(0/1/3, 通信断は+10)を測定結果(0:劣化なし 1:劣化あり)にする */
    public static int networkDeteriorationToResult(int networkDeterioration) {
        // Any non-zero code becomes 1, including the disconnection variants. For example, 13 gives
        // 1.
        return networkDeterioration == 0 ? 0 : 1;
    }

    public static int getLinkDownstreamBandwidthKbps(ConnectivityManager connectivityManager) {
        NetworkCapabilities capabilities = getActiveCapabilities(connectivityManager);
        // Returns -1 when there is no active network or its capabilities are unavailable.
        return capabilities == null ? -1 : capabilities.getLinkDownstreamBandwidthKbps();
    }

    public static int getLinkUpstreamBandwidthKbps(ConnectivityManager connectivityManager) {
        NetworkCapabilities capabilities = getActiveCapabilities(connectivityManager);
        return capabilities == null ? -1 : capabilities.getLinkUpstreamBandwidthKbps();
    }

    private static NetworkCapabilities getActiveCapabilities(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return null;
        }
        Network network = connectivityManager.getActiveNetwork();
        return network == null ? null : connectivityManager.getNetworkCapabilities(network);
    }

    /** @return 1: 画面オン 0: 画面オフ */
    public static int getBacklightState(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return (powerManager != null && powerManager.isInteractive()) ? 1 : 0;
    }

    /** @return ネットワーク接続モード(チェッカーログ用: 1 LTE, 2 5G, 3 3G, 99 その他) */
    public static int getNrModeSwitch(Context context) {
        return TelephonyUtils.convertPreferredNetworkModeForCheckerLog(TelephonyUtils.getPreferredNetworkMode(context));
    }

    /** @return 自プロセスのCPU使用率[%] (起動からの平均) */
    public static int getCpuUsage() {
        // Both clocks count milliseconds since boot, so the difference is the process lifetime.
        long elapsed = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        if (elapsed <= 0) {
            return -1;
        }
        int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        // Multiplying before dividing keeps precision. Example: 40000 ms of CPU over 100000 ms on
        // 4 cores gives 4000000 / 100000 / 4 = 10 percent.
        return (int) (Process.getElapsedCpuTime() * 100 / elapsed / cores);
    }

    /** @return 端末メモリ使用率[%] */
    public static int getMemoryUsage(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return -1;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        if (memoryInfo.totalMem <= 0) {
            return -1;
        }
        // Used memory is total minus available. Example: 4000 MB total with 1000 MB available
        // gives 75.
        return (int) ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem);
    }

    public static long getAppVersionCode(Context context) {
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists only from Android P. Older releases read the int
            // versionCode, and a missing package gives -1.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
