package com.lanretix.android.klop2.module;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for the KLoP2 library's module interface base (com.lanretix.android.klop2.module.ModuleIFBase),
 * which is not in the tree and not served by any registry. The KLoP2 engine calls a module through
 * these methods; only the ones CHEIS's CheisModuleInterface overrides are declared.
 */
public abstract class ModuleIFBase {

    public abstract void init(Context context, boolean isFirst, Notification notification);

    public abstract int setUserAgreement(boolean agreement);

    public abstract boolean getUserAgreement();

    public abstract int setUserId(String userId);

    public abstract int clearUserId();

    public abstract int setForegroundServiceStatus(boolean foreground);

    public abstract int setFamilyPolicy(int type);

    public abstract int noticeApplicationLaunched();

    public abstract int noticeWifiConnected(String ssid, String bssid, String connectTime);

    public abstract int noticeWifiDisconnected(String ssid, String bssid, int disconnectRssi);

    public abstract String getModuleInfo();
}
