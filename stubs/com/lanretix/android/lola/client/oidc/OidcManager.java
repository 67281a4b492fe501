package com.lanretix.android.lola.client.oidc;

import android.app.Activity;
import android.net.Uri;

/**
 * Stand-in for the LOLa OIDC client (maker's LOLa library, not in the tree); sign-in is not
 * rebuilt. It keeps the authentication state and prepared flag the app sets. The authorization
 * endpoint comes from the native library, which hands back nothing here, so startAuthentication
 * reports an error and no authorization result (getOidcParam) is ever held.
 */
public final class OidcManager {
    public enum AuthState {
        NOT_EXECUTING, BEFORE_DISPLAYING_BROWSER, DISPLAYING_BROWSER, CANCELING
    }

    public enum ErrorCode {
        NOT_AVAILABLE
    }

    public static final class AuthError {
        public final ErrorCode code;
        public final String message;
        public final String detail;

        public AuthError(ErrorCode code, String message, String detail) {
            this.code = code;
            this.message = message;
            this.detail = detail;
        }
    }

    public interface AuthListener {
        void onSuccess(Uri uri);

        void onError(AuthError error);
    }

    private static final OidcManager instance = new OidcManager();

    public final Object mLockPrepare = new Object();
    public final Object mLockAuthenticationState = new Object();

    private volatile boolean prepared;
    private volatile AuthState authenticationState = AuthState.NOT_EXECUTING;
    private volatile h_2 oidcParam;

    private OidcManager() {
    }

    public static OidcManager getInstance() {
        return instance;
    }

    public void setIsPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public AuthState getAuthenticationState() {
        return authenticationState;
    }

    public void setAuthenticationState(AuthState state) {
        authenticationState = state;
    }

    public h_2 getOidcParam() {
        return oidcParam;
    }

    public void deleteData() {
        oidcParam = null;
    }

    /** extra: an optional argument of the library's call that the app passes as null. */
    public void startAuthentication(Activity activity, String customPath, AuthConfig.Options options,
                                    AuthListener listener, Object extra) {
        listener.onError(new AuthError(ErrorCode.NOT_AVAILABLE, "LOLa authorization endpoint is not available", null));
    }
}
