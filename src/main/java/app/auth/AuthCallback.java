/*
 * Passes the result of one OIDC browser authentication back to the code that asked for it. Each
 * listener method turns the outcome into an ApiResults.Result tagged with method code "02". It
 * then hands that result to AuthFacade.dispatchAuthResult, using the facade and callback kept in
 * the launch task.
 */
package app.auth;

import android.net.Uri;

import com.lanretix.android.lola.client.oidc.OidcManager;

import api.ApiResults;
import results.ResultCode;
import app.web.AppLog;

class AuthCallback implements OidcManager.AuthListener {
    /**
     * Supplies the facade and the caller's callback that both outcomes are delivered through.
     */
    final AuthLaunchTask launchTask;

    AuthCallback(AuthLaunchTask task) {
        launchTask = task;
    }

    @Override
    public void onSuccess(Uri uri) {
        AppLog.enter(uri.toString());
        ApiResults.Result result = ResultCode.SUCCESS.toResult("02");
        AuthFacade.dispatchAuthResult(launchTask.facade, launchTask.callback, result, uri);
        AppLog.exit("");
    }

    @Override
    public void onError(OidcManager.AuthError error) {
        AppLog.enter("");
        ApiResults.Result result = error.code.fromError("02", error.message, error.detail);
        // A failure carries a null Uri, and postAuthResult passes the Uri only to onSuccess.
        AuthFacade.dispatchAuthResult(launchTask.facade, launchTask.callback, result, null);
        AppLog.exit("");
    }
}
