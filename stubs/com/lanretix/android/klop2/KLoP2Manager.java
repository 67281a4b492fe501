package com.lanretix.android.klop2;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanretix.android.klop2.module.ModuleIFBase;

/**
 * Stand-in for the maker's KLoP2 engine (not in the tree, not served). It keeps the user's
 * agreement on the device (KlopProvider answers it) and the auID token in memory, and hosts the
 * app's KLoP2 module: the CHEIS module, when it is in the build, gets the engine's init, launch
 * notice, agreement and token clearing. Calls before init return 3; success returns 0.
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

    private KLoP2Manager() {
    }

    public static synchronized void init(Application application, boolean isFirst, Notification notification) {
        context = application.getApplicationContext();
        try {
            module = (ModuleIFBase) Class.forName(MODULE).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            module = null;
        }
        if (module != null) module.init(context, isFirst, notification);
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
        return 0;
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
