package com.lanretix.android.klop2;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.lanretix.android.klop2.module.ModuleIFBase;

/**
 * Stand-in for the maker's KLoP2 engine (not in the tree, not served). It keeps the user's
 * agreement on the device (KlopProvider answers it) and the auID token in memory, and hosts the
 * app's KLoP2 module: the CHEIS module, when it is in the build, gets the engine's init, then its
 * foreground service as running (whether or not the app hands it a notification), the launch
 * notice, the agreement, the token as the module's user id and its clearing, and the platform's
 * Wi-Fi connect and disconnect (from the Wi-Fi state broadcast, with the SSID, BSSID and RSSI
 * WifiManager gives, and the ms from connecting to connected). Calls before init return 3;
 * success returns 0.
 */
public final class KLoP2Manager {
    public static final String PREFS = "com.lanretix.android.klop2.engine";
    public static final String KEY_USER_AGREEMENT = "user_agreement";
    /** The module the engine hosts, found by name: the engine is built apart from the app. */
    private static final String MODULE = "com.lanretix.android.cheis.interfaces.CheisModuleInterface";
    private static final int NOT_INITIALIZED = 3;

    private static Context context;
    private static ModuleIFBase module;
    private static String auIdToken;
    /** The Wi-Fi state last seen (only a change of it is noticed) and when connecting began (0: not connecting). */
    private static boolean wifiConnected;
    private static long wifiConnectingSince;

    /** The platform's Wi-Fi state broadcast; the state held at registration is only recorded. */
    private static final BroadcastReceiver WIFI_STATE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo network = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (network != null) noticeWifiState(network.getState(), isInitialStickyBroadcast());
        }
    };

    private KLoP2Manager() {
    }

    public static synchronized void init(Application application, boolean isFirst, Notification notification) {
        context = application.getApplicationContext();
        try {
            module = (ModuleIFBase) Class.forName(MODULE).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            module = null;
        }
        if (module == null) return;
        module.init(context, isFirst, notification);
        module.setForegroundServiceStatus(true);
        wifiConnected = false;
        wifiConnectingSince = 0;
        IntentFilter wifi = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(WIFI_STATE, wifi, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(WIFI_STATE, wifi);
        }
    }

    private static synchronized void noticeWifiState(NetworkInfo.State state, boolean initial) {
        if (state == NetworkInfo.State.CONNECTING) {
            if (wifiConnectingSince == 0) wifiConnectingSince = SystemClock.elapsedRealtime();
            return;
        }
        boolean connected = state == NetworkInfo.State.CONNECTED;
        if (!connected && state != NetworkInfo.State.DISCONNECTED) return;
        long connectingSince = wifiConnectingSince;
        wifiConnectingSince = 0;
        if (connected == wifiConnected) return;
        wifiConnected = connected;
        if (initial) return;
        WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (connected) {
            String connectTime = connectingSince == 0 ? null : String.valueOf(SystemClock.elapsedRealtime() - connectingSince);
            module.noticeWifiConnected(info.getSSID(), info.getBSSID(), connectTime);
        } else {
            module.noticeWifiDisconnected(info.getSSID(), info.getBSSID(), info.getRssi());
        }
    }

    public static synchronized int noticeApplicationLaunched() {
        if (context == null) return NOT_INITIALIZED;
        return module == null ? 0 : module.noticeApplicationLaunched();
    }

    public static synchronized int setUserAgreement(boolean agreed) {
        if (context == null) return NOT_INITIALIZED;
        prefs(context).edit().putBoolean(KEY_USER_AGREEMENT, agreed).apply();
        return module == null ? 0 : module.setUserAgreement(agreed);
    }

    public static synchronized int setAuIdToken(String token) {
        if (context == null) return NOT_INITIALIZED;
        auIdToken = token;
        return module == null ? 0 : module.setUserId(token);
    }

    public static synchronized int clearAuIdToken() {
        if (context == null) return NOT_INITIALIZED;
        auIdToken = null;
        return module == null ? 0 : module.clearUserId();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
