package com.lanretix.android.sela.secure;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.lanretix.android.sela.secure.exception.NotInitializedException;

/**
 * Stand-in for the maker's SE-LA sign-in library (not in the tree, not served); it is not rebuilt.
 * initialize/getInstance behave as the callers expect, but a one-time URL needs the maker's secure
 * session and server, so api3 and api4 always report failure (901): nothing answers "signed in".
 */
public final class SELa {
    /** Result code the stand-in reports: the secure session is not available. */
    static final int NOT_AVAILABLE = 901;

    private static SELa instance;

    public interface Result2Callback {
        void onSuccess(Result2 result);

        void onFailure(int code);
    }

    public interface Api4Callback {
        void onResult(int code);
    }

    /** One-time URL result. */
    public static final class Result2 {
        private final String ou;

        public Result2(String ou) {
            this.ou = ou;
        }

        public String getOu() {
            return ou;
        }
    }

    private SELa() {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) instance = new SELa();
    }

    public static synchronized SELa getInstance() {
        if (instance == null) throw new NotInitializedException();
        return instance;
    }

    public String getVersion() {
        return "stand-in";
    }

    public void api3(int type, String url, Result2Callback callback) {
        callback.onFailure(NOT_AVAILABLE);
    }

    public void api3(int type, String url, Context context, long timeoutMs, Result2Callback callback) {
        callback.onFailure(NOT_AVAILABLE);
    }

    public void api4(String url, AppCompatActivity activity, Api4Callback callback) {
        callback.onResult(NOT_AVAILABLE);
    }
}
