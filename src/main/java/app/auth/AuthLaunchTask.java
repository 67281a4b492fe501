/*
 * Background task that AuthFacade.authenticate starts through startTask. It marks authentication
 * as under way in OidcManager and cancels the facade timer. It then starts the OIDC browser flow,
 * with an AuthCallback that reports the outcome back through the facade.
 */
package app.auth;

import android.app.Activity;

import com.lanretix.android.lola.client.oidc.AuthConfig;
import com.lanretix.android.lola.client.oidc.OidcManager;

import api.ApiResults;
import app.web.AppLog;

class AuthLaunchTask implements Runnable {
    final AuthFacade facade;
    final Activity activity;
    final String target;
    final AuthConfig.Options config;
    final ApiResults.AuthResultCallback callback;

    AuthLaunchTask(AuthFacade facade, Activity activity, String pCustomPath, AuthConfig.Options options, ApiResults.AuthResultCallback callback, ApiResults.ErrorCallback errorCallback) {
        super();
        this.facade = facade;
        this.activity = activity;
        this.target = pCustomPath;
        this.config = options;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Setting this state before starting is what lets postAuthResult see a state other than
        // NOT_EXECUTING later and invoke the callback.
        synchronized (OidcManager.getInstance().mLockAuthenticationState) {
            OidcManager.getInstance().setAuthenticationState(OidcManager.AuthState.BEFORE_DISPLAYING_BROWSER);
        }
        AppLog.exit("");

        // タイマーキャンセル
        AuthFacade.cancelTimerFor(facade);

        // 認証
        OidcManager.getInstance().startAuthentication(activity, target, config, new AuthCallback(this), null);
    }
}
