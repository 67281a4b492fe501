package com.lanretix.android.kpp2lib;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the maker's KPP2 push client library (not in the tree, not served). Provisioning
 * and push signatures need the maker's keys and server, which the stand-in does not have: the
 * client is never provisioned and no push passes its check.
 */
public final class Kpp2LibClient {
    private Kpp2LibClient() {
    }

    public boolean isProvisioned() {
        return false;
    }

    public boolean validatePush(Map<String, String> data) {
        return false;
    }

    /** Checks (and drops) the device's registration; nothing is ever registered here, so it only reports back. */
    public void checkRegistration(Runnable onChecked) {
        onChecked.run();
    }

    /** Provisioning needs the maker's server: it always fails, with no error code. */
    public void provision(String idToken, String deviceToken, ProvisionListener listener) {
        listener.onError(null, "KPP2 provisioning is not available");
    }

    public interface ProvisionListener {
        void onSuccess();

        void onError(Integer code, String message);
    }

    public static final class Factory {
        private static Kpp2LibClient instance;

        private Factory() {
        }

        public static synchronized Kpp2LibClient getInstance(Context context) {
            if (instance == null) instance = new Kpp2LibClient();
            return instance;
        }
    }
}
