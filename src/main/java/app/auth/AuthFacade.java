/*
 * Runs the authentication API calls through one shared facade and lets only one background
 * operation run at a time. startTask sets apiRunning and starts a worker thread. Worker tasks and
 * AuthCallback report back through postResult or postAuthResult. Those methods clear the flag and
 * post the caller's callback to the main looper. The synchronous methods refuse with
 * ALREADY_STARTED while the flag is set. Every result is tagged with a two-character method code.
 * Token and cache work is delegated to the LolaClient store. Prepared and authentication state is
 * kept in the OidcManager singleton.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.keystore.KeyManager;

import com.lanretix.android.lola.client.oidc.AuthConfig;
import com.lanretix.android.lola.client.oidc.CookieStore;
import com.lanretix.android.lola.client.oidc.OidcManager;

import java.util.Timer;

import api.ApiResults;
import config.AuthOptions;
import results.ErrorResult;
import results.ResultCode;
import app.web.AppLog;
import app.lola.LolaClient;

public class AuthFacade {
    /**
     * Eager singleton that getInstance returns, so every caller shares one apiRunning flag and one
     * timer.
     */
    private static final AuthFacade INSTANCE = new AuthFacade();
    /**
     * Guards the timer inside cancelTimer, which takes it after the facade's own monitor.
     */
    public Object lock = new Object();
    private final LolaClient store = LolaClient.getInstance();
    private Timer timer;
    /**
     * Set to true by startTask and cleared by postResult or postAuthResult. Every read and write
     * happens while the facade monitor is held.
     */
    private boolean apiRunning;

    /**
     * These static helpers let the anonymous tasks, AuthCallback and AuthLaunchTask reach the
     * private instance members.
     */
    static LolaClient getStore(AuthFacade facade) {
        return facade.store;
    }

    static void dispatchResult(AuthFacade facade, ApiResults.Callback callback, ApiResults.Result result, LolaClient.TokenData tokenData) {
        facade.postResult(callback, result, tokenData);
    }

    static void dispatchAuthResult(AuthFacade facade, ApiResults.AuthResultCallback callback, ApiResults.Result result, Uri uri) {
        facade.postAuthResult(callback, result, uri);
    }

    static void cancelTimerFor(AuthFacade facade) {
        facade.cancelTimer();
    }

    /**
     * Clears the busy flag before the callback runs, so a new call can start while this result is
     * still queued. On SUCCESS, tokenData is dereferenced and its fields go to onSuccess; on any
     * other status only onResult gets the result.
     */
    private synchronized void postResult(ApiResults.Callback callback, ApiResults.Result result, LolaClient.TokenData tokenData) {
        AppLog.enter("");
        apiRunning = false;
        AppLog.debug("mIsApiRunning = false");
        // Posting to the main looper makes callbacks run on the UI thread, whichever worker thread
        // produced the result.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result.status() == ResultCode.SUCCESS.status()) {
                    callback.onSuccess(tokenData.accessToken, tokenData.expiresIn, tokenData.idToken, tokenData.auoneToken, tokenData.auoneUrl);
                } else {
                    callback.onResult(result);
                }

                AppLog.exit("");
            }
        });
        AppLog.exit("");
    }

    private synchronized void postAuthResult(ApiResults.AuthResultCallback callback, ApiResults.Result result, Uri uri) {
        AppLog.enter("");

        apiRunning = false;
        AppLog.debug("mIsApiRunning = false");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Resets the prepared flag for the next attempt, as clearSession does.
                synchronized (OidcManager.getInstance().mLockPrepare) {
                    OidcManager.getInstance().setIsPrepared(false);
                }

                // コールバック呼び出し
                OidcManager.AuthState oldState;
                // Reading and resetting the state inside one lock means only the first delivery
                // for an attempt sees a state other than NOT_EXECUTING. A second delivery finds
                // NOT_EXECUTING and calls nothing.
                synchronized (OidcManager.getInstance().mLockAuthenticationState) {
                    oldState = OidcManager.getInstance().getAuthenticationState();
                    OidcManager.getInstance().setAuthenticationState(OidcManager.AuthState.NOT_EXECUTING);
                }
                if (OidcManager.AuthState.NOT_EXECUTING != oldState) {
                    // A cancel takes precedence over the result: if the old state was CANCELING,
                    // even a SUCCESS result ends in deleteData and onFailure with CANCELED.
                    if (OidcManager.AuthState.CANCELING == oldState) {
                        OidcManager.getInstance().deleteData();
                        callback.onFailure(ResultCode.CANCELED.toResult("02"));
                    } else {
                        if (result.status() == ResultCode.SUCCESS.status()) {    // 戻り値の成功
                            callback.onSuccess(uri);
                        } else {
                            callback.onFailure(result);
                        }
                    }
                }

                AppLog.exit("");
            }
        });

        AppLog.exit("");
    }

    public static AuthFacade getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true as soon as any one of the three keys is present; their values are not read.
     */
    private boolean hasStoredUuid(SharedPreferences pref) {
        AppLog.enter("");
        boolean hasUuid;

        if (pref.contains("LOLa_kclqp")
                || pref.contains("LOLa_neex5")
                || pref.contains("LOLa_np6z4")) {
            hasUuid = true;
        } else {
            hasUuid = false;
        }

        AppLog.exit("");
        return hasUuid;
    }

    /**
     * Lock order is the facade monitor, then lock. Any other code that takes both locks must keep
     * this order.
     */
    private synchronized void cancelTimer() {
        AppLog.enter("");

        synchronized (lock) {
            try {
                if (timer != null) {
                    AppLog.debug("timer.cancel()");
                    timer.cancel();
                }

                // Set to null after cancel, and also when it was already null.
                timer = null;
            } catch (NullPointerException e) {
                AppLog.error(e.getMessage());
            }
        }

        AppLog.exit("");
    }

    /**
     * The check and the set happen under one monitor, so two concurrent callers cannot both get
     * STARTED. The task runs on a fresh thread, and its outcome arrives later through the
     * callback.
     */
    private synchronized ApiResults.Result startTask(String methodCode, Runnable task) {
        AppLog.enter("");

        if (apiRunning) {
            AppLog.exit("RESULT_ALREADY_STARTED");
            return ResultCode.ALREADY_STARTED.toResult(methodCode);
        }

        apiRunning = true;
        AppLog.debug("mIsApiRunning = true");

        Thread thread = new Thread(task);
        thread.start();

        AppLog.exit("");
        return ResultCode.STARTED.toResult(methodCode);
    }

    /**
     * While no task runs, this cancels the timer and marks OIDC unprepared. It then clears the
     * store cache with the application context and deletes OidcManager data. Only the store's
     * result, tagged "06", is returned.
     */
    public synchronized ApiResults.Result clearSession(final Context context, final AuthOptions.StorageMode storageMode) {
        AppLog.enter("");

        if (apiRunning) {
            AppLog.exit("RESULT_ALREADY_STARTED");
            return ResultCode.ALREADY_STARTED.toResult("06");
        }

        cancelTimer();  // タイマーキャンセル

        synchronized (OidcManager.getInstance().mLockPrepare) {
            OidcManager.getInstance().setIsPrepared(false);
        }

        ErrorResult result = store.clearCache(context.getApplicationContext(), storageMode);

        OidcManager.getInstance().deleteData();

        AppLog.exit("");
        return result.toResult("06");
    }

    public ApiResults.Result runWithOptions(final ApiResults.Options optionParam, final ApiResults.Callback callback) {
        AppLog.enter("");

        // Optionチェック
        ErrorResult errStatus = CookieStore.validateOptions(optionParam);

        // Validation signals success by returning STARTED, so any other value is returned to the
        // caller as the failure and no thread starts.
        if (errStatus != ResultCode.STARTED) {
            AppLog.exit("optionParam is invalid");
            return errStatus.toResult("03");
        }

        AppLog.exit("");

        return startTask("03", new Runnable() {
            @Override
            public void run() {
                AppLog.enter("");
                LolaClient.ApiResult apiResult = getStore(AuthFacade.this).fetchOidcToken();
                ApiResults.Result result = apiResult.status.toDetailedResult("03", apiResult.errorCode);
                dispatchResult(AuthFacade.this, callback, result, apiResult.token);
                // This runs on the worker thread after the callback was only posted, so it may
                // finish before the main-thread callback executes.
                OidcManager.getInstance().deleteData();
                AppLog.exit("");
            }
        });
    }

    /**
     * Runs synchronously. While a task runs it returns a TokenResult with a null token and
     * ALREADY_STARTED.
     */
    public synchronized ApiResults.TokenResult getSessionInfo() {
        AppLog.enter("");

        if (apiRunning) {
            AppLog.exit("RESULT_ALREADY_STARTED");
            return new ApiResults.TokenResult(null, ResultCode.ALREADY_STARTED.toResult("09"));
        }

        ApiResults.TokenResult result = store.getSecureString();

        AppLog.exit("");
        return result;
    }

    /**
     * Combines the login-state flag with the presence of a stored key. For example,
     * isOldLoginState false with a key gives "1", and true without one gives "4". Unlike the other
     * synchronized methods, it does not check apiRunning.
     */
    public synchronized String getUuidState(final Context context, boolean isOldLoginState) {
        AppLog.enter("");

        SharedPreferences sharedPreferences = context
                .getSharedPreferences("LOLaUUID", Context.MODE_PRIVATE);

        boolean bUUID = hasStoredUuid(sharedPreferences);

        String uuidState;
        if (!isOldLoginState) {
            if (bUUID) {
                uuidState = "1";
            } else {
                uuidState = "2";
            }
        } else {
            if (bUUID) {
                uuidState = "3";
            } else {
                uuidState = "4";
            }
        }

        AppLog.exit("");
        return uuidState;
    }

    public synchronized ApiResults.Result checkAndCreateKey(final Context context,
                                                            final String baseUrl,
                                                            final String tokenPath,
                                                            final String loginPath,
                                                            final boolean forceRecreateKey) {
        AppLog.enter("");
        if (apiRunning) {
            AppLog.exit("RESULT_ALREADY_STARTED");
            return ResultCode.ALREADY_STARTED.toResult("00");
        }
        // キーの確認と作成を行う
        boolean result = KeyManager.getInstance().setupKey(forceRecreateKey);
        AppLog.debug("checkAndCreateKeyForInternal result = " + (result ? "true" : "false"));
        ErrorResult initResult = store.initialize(context.getApplicationContext(), baseUrl, tokenPath, loginPath, forceRecreateKey);
        AppLog.exit("");
        return initResult.toResult("00");
    }

    /**
     * Calls store.refreshAuthToken on the worker thread and reports with code "05". Unlike
     * runWithOptions, it does not delete OidcManager data afterwards.
     */
    public ApiResults.Result runLogout(final ApiResults.Callback callback) {
        AppLog.enter("");
        AppLog.exit("");
        return startTask("05", new Runnable() {
            @Override
            public void run() {
                AppLog.enter("");
                LolaClient.ApiResult apiResult = getStore(AuthFacade.this).refreshAuthToken();
                ApiResults.Result result = apiResult.status.toDetailedResult("05", apiResult.errorCode);
                dispatchResult(AuthFacade.this, callback, result, apiResult.token);
                AppLog.exit("");
            }
        });
    }

    /**
     * Not synchronized and ignores apiRunning, so it can be called while a task is running.
     */
    public boolean isLoggedIn() {
        return store.hasRefreshToken();

    }

    public ApiResults.Result authenticate(final Activity context,
                                          final String pCustomPath,
                                          final AuthConfig.Options options,
                                          final ApiResults.AuthResultCallback callback,
                                          final ApiResults.ErrorCallback errorCallback) {
        AppLog.enter("");
        // apiRunning stays true until AuthCallback reports through postAuthResult, so other calls
        // are refused while the browser flow is open.
        return startTask("02", new AuthLaunchTask(this, context, pCustomPath, options, callback, errorCallback));
    }

    public synchronized ApiResults.Result removeToken(String key) {
        AppLog.enter("");

        if (apiRunning) {
            AppLog.exit("RESULT_ALREADY_STARTED");
            return ResultCode.ALREADY_STARTED.toResult("08");
        }

        // Refuses while a task runs. Otherwise it passes key to store.storeSecureString and
        // returns that status tagged "08".
        ErrorResult result = store.storeSecureString(key);

        AppLog.exit("");
        return result.toResult("08");
    }
}
