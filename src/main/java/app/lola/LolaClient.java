/*
 * Wraps the singleton LOLaCore and the LOLaApi it builds, and turns each LOLaException into a
 * returned result instead of letting it propagate. initialize must succeed first: it sets up the
 * core for a named environment and stores the api. Until then, the methods that use api make no
 * library call: they return a failure result or false, or in clearMdnCache only log an error.
 * Token calls copy the library's TokenResponse into TokenData, and each operation tags its
 * failures with its own index string ("02", "03", "05", "09", "51", "52") through
 * ResultDetail.fromException or withIndex.
 */
package app.lola;

import android.content.Context;
import android.net.Network;

import com.lanretix.android.lola.client.oidc.OidcManager;
import com.lanretix.android.lola.client.oidc.h_2;
import com.lanretix.android.lola.secure.LOLaApi;
import com.lanretix.android.lola.secure.LOLaCore;
import com.lanretix.android.lola.secure.RequestObjectParam;
import com.lanretix.android.lola.secure.TokenRequestParam;
import com.lanretix.android.lola.secure.TokenResponse;
import com.lanretix.android.lola.secure.exception.LOLaException;
import com.lanretix.android.lola.secure.exception.ServerException;

import app.result.ApiResults;
import app.auth.AuthOptions;
import app.status.ErrorResult;
import app.status.ResultCode;
import app.status.ResultDetail;
import app.web.AppLog;
import app.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class LolaClient {
    /**
     * Fetched once in the constructor and used for initialize, buildApi and clearAllCache.
     */
    private final LOLaCore core;
    /**
     * Null until initialize succeeds; each api-based method checks it before calling the library.
     */
    private LOLaApi api;

    /**
     * Raw map from environment name to LOLaCore.Env, filled in the static block and read only by
     * resolveEnv.
     */
    private static final Map envMap;
    private static final LolaClient instance;

    public static LolaClient getInstance() {
        return LolaClient.instance;
    }

    private LolaClient() {
        super();
        this.core = LOLaCore.getInstance();
    }

    static {
        // envMap is assigned before the instance is created, and its three entries are added right
        // after.
        envMap = (Map)new HashMap<String, LOLaCore.Env>();
        instance = new LolaClient();
        LolaClient.envMap.put("release", LOLaCore.Env.Release);
        LolaClient.envMap.put("test_k1", LOLaCore.Env.K1);
        LolaClient.envMap.put("test_k3", LOLaCore.Env.K3);
    }


    /**
     * Null and BOTH give BOTH, LEGACY gives KSL and NEW gives SP; any other constant falls through
     * the default label to BOTH.
     */
    private static LOLaCore.StorageMode toStorageMode(final AuthOptions.StorageMode storageMode) {
        if (storageMode == null) {
            return LOLaCore.StorageMode.BOTH;
        }

        switch (storageMode) {
            case LEGACY:
                return LOLaCore.StorageMode.KSL;
            case NEW:
                return LOLaCore.StorageMode.SP;
            default:
            case BOTH:
                return LOLaCore.StorageMode.BOTH;
        }
    }

    /**
     * キャッシュを削除します。
     *
     * @param mode 切り替え種別
     * @param context Context
     * @return 処理結果
     */
    public ErrorResult clearCache(Context context, AuthOptions.StorageMode mode) {
        AppLog.methodStart("");
        ErrorResult Result;
        try {
            // Goes through core rather than api, so this method has no api null check.
            this.core.clearAllCache(context, toStorageMode(mode));
            AppLog.methodEnd("");
            Result = ResultCode.SUCCESS;
        } catch (LOLaException e) {
            AppLog.error(e.getMessage());
            Result = ErrorResult.fromException(e);
            AppLog.methodEnd("");
        }
        return Result;
    }

    /**
     * キャッシュに保存されたMDNを削除します。
     */
    public synchronized void clearMdnCache() {
        AppLog.methodStart("");
        try {
            // The method returns void, so a missing api can only be logged and the caller gets no
            // signal.
            if (this.api == null) {
                AppLog.error("lolaApi == null");
                return;
            }
            this.api.clearCachedMdn();
            AppLog.methodEnd("");
        } catch (LOLaException e) {
            AppLog.error(e.getMessage());
            AppLog.exception(e);
            AppLog.methodEnd("LOLaException");
        }
    }

    /**
     * リクエストオブジェクトを生成します。
     *
     * @param param パラメータ
     * @param serviceType サービス種別
     * @return 生成結果
     */
    public RequestResult createRequestObject(RequestObjectParam param, int serviceType) {
        // Starts empty so that a failed or skipped call still returns a RequestResult whose
        // payload is "" rather than null.
        String payload = "";
        AppLog.methodStart("");
        ResultDetail status;
        try {
            if (this.api == null) {
                return new RequestResult(ResultCode.FAILURE_DETAIL, "");
            }
            payload = this.api.createRequestObject(param, serviceType);
            AppLog.methodEnd("");
            status = ResultCode.SUCCESS_DETAIL;
        } catch (LOLaException e) {
            AppLog.error(e.getMessage());
            AppLog.exception(e);
            AppLog.methodEnd("LOLaException");
            status = ResultDetail.fromException(e, "02");
        }
        return new RequestResult(status, payload);
    }

    /**
     * IDトークンとアクセストークンを取得します。
     *
     * @return 取得結果
     */
    public ApiResult fetchOidcToken() {
        AppLog.methodStart("");
        try {
            if (api == null) {
                return new ApiResult(ResultCode.FAILURE_DETAIL);
            }
            // The fields d, f and e of this parameter object become the code, redirect URI and
            // verifier sent in the token request.
            h_2 oidcParam = OidcManager.getInstance().getOidcParam();
            if (oidcParam == null) {
                AppLog.error("OidcParam is null");
                return new ApiResult(ResultCode.FAILURE_DETAIL);
            }
            String code = oidcParam.d;
            String uri = oidcParam.f;
            String verifier = oidcParam.e;
            AppLog.debug("redirectUri=" + uri);
            // All three values must be non-empty; otherwise no request is made and the end log
            // records "invalid param" before the failure result.
            if (CommonUtils.isNotEmpty(code)
                    && CommonUtils.isNotEmpty(uri)
                    && CommonUtils.isNotEmpty(verifier)) {
                AppLog.debug("CCA OIDC_TOKEN_AU_REQ");
                TokenResponse res = api.getAuthToken(new TokenRequestParam(code, uri, verifier));
                // TokenData turns each empty string value into "", so callers read no nulls from
                // these fields.
                TokenData token = new TokenData(res.getAccessToken(), res.getExpiresIn(), res.getIdToken(), res.getAuoneToken(), res.getAuoneUrl());
                AppLog.methodEnd("");
                return new ApiResult(token);
            } else {
                AppLog.methodEnd("invalid param");
            }
            return new ApiResult(ResultCode.FAILURE_DETAIL);
        } catch (LOLaException e) {
            AppLog.exception(e);
            AppLog.methodEnd("LOLaException");
            return new ApiResult(e, "03");
        }
    }

    /**
     * IPアドレスからMDNを取得します。
     *
     * @param network Network
     * @return 取得結果
     */
    public ApiResult fetchMdnByIp(Network network) {
        AppLog.methodStart("");
        try {
            if (api == null) {
                return new ApiResult(ResultCode.FAILURE_DETAIL);
            }

            // The value returned by getMdnByIP is not kept; success is an ApiResult with a success
            // status and no token.
            api.getMdnByIP(network);
            AppLog.methodEnd("");
            return new ApiResult();
        } catch (LOLaException e) {
            AppLog.error(e.getMessage());
            AppLog.exception(e);
            AppLog.methodEnd("LOLaException");
            return new ApiResult(e, "51");
        }
    }

    /**
     * 保存した秘匿テキストを取得します。
     *
     * @return 取得結果
     */
    public ApiResults.Result getSecureString() {
        AppLog.methodStart("");
        try {
            if (api == null) {
                // Every path uses index "09", so the no-api case, success and a caught exception
                // all carry the same index.
                return new ApiResults.Result(null, ResultCode.FAILURE.withIndex("09"));
            }

            String s = api.getSecureString();
            ApiResults.Result result = new ApiResults.Result(s, ResultCode.SUCCESS.withIndex("09"));
            AppLog.methodEnd("");
            return result;
        } catch (LOLaException e) {
            AppLog.error(e.getMessage());
            AppLog.methodEnd("");
            return new ApiResults.Result(null, ErrorResult.fromException(e).withIndex("09"));
        }
    }

    /**
     * RefreshTokenを保有しているか否かを返します。
     *
     * @return 保有していればTrue、していなければfalse
     */
    public boolean hasRefreshToken() {
        AppLog.methodStart("");
        try {
            if (api == null) {
                // false also comes back when initialize has not run or the library throws, so
                // false alone does not prove that no refresh token is stored.
                return false;
            }
            boolean result = api.hasRefreshToken();
            AppLog.methodEnd(String.valueOf(result));
            return result;
        } catch (LOLaException e) {
            AppLog.error(e.getMessage());
            AppLog.exception(e);
            AppLog.methodEnd("LOLaException");
            return false;
        }
    }

    /**
     * 初期化を行います。
     *
     * @param context  Context
     * @param clientId クライアントID
     * @param secret   クライアントシークレット
     * @param envName  接続先環境
     * @param isDebug  デバッグモードか否か
     * @return ステータス
     */
    public ErrorResult initialize(Context context, String clientId, String secret, String envName, boolean isDebug) {
        AppLog.methodStart("");
        ErrorResult Result;
        try {
            // resolveEnv maps unknown environment names to Release. api changes only after both
            // core.initialize and buildApi succeed; if either throws, api keeps its previous
            // value.
            this.core.initialize(context, this.resolveEnv(envName), isDebug);
            AppLog.debug("Secure Module version " + this.core.getVersion());
            AppLog.info("Secure version=" + this.core.getVersion());
            api = this.core.buildApi(clientId, secret);
            AppLog.methodEnd("");
            Result = ResultCode.SUCCESS;
        } catch (LOLaException e) {
            AppLog.error(e.getMessage());
            Result = ErrorResult.fromException(e);
            AppLog.methodEnd("LOLaException");
        }
        return Result;
    }

    /**
     * RefreshTokenを利用して、IDトークンとアクセストークンを更新します。
     *
     * @return 処理結果
     */
    public ApiResult refreshAuthToken() {
        AppLog.methodStart("");
        try {
            if (this.api == null) {
                return new ApiResult(ResultCode.FAILURE_DETAIL);
            }
            AppLog.debug("CCA OIDC_TOKEN_REFRESH_AU_REQ refreshAuthToken");
            // Unlike fetchOidcToken, this call takes no parameters; it relies on the refresh token
            // that the library holds.
            TokenResponse res = this.api.refreshAuthToken();
            TokenData token = new TokenData(res.getAccessToken(), res.getExpiresIn(), res.getIdToken(), res.getAuoneToken(), res.getAuoneUrl());
            AppLog.methodEnd("");
            return new ApiResult(token);
        } catch (LOLaException e) {
            AppLog.error(e.getMessage());
            AppLog.exception(e);
            AppLog.methodEnd("LOLaException");
            return new ApiResult(e, "05");
        }
    }

    /**
     * 秘匿テキストを保存します。
     *
     * @param input String
     * @return Result
     */
    public ErrorResult storeSecureString(String input) {
        AppLog.methodStart("");
        try {
            if (api == null) {
                // Without an api, the plain FAILURE result is returned without an index, unlike
                // getSecureString.
                return ResultCode.FAILURE;
            }

            api.storeSecureString(input);
            AppLog.methodEnd("");
            return ResultCode.SUCCESS;
        } catch (LOLaException e) {
            AppLog.error(e.getMessage());
            ErrorResult Result = ErrorResult.fromException(e);
            AppLog.methodEnd("");
            return Result;
        }
    }

    /**
     * アプリケーションの検証を行います。
     *
     * @return 処理結果
     */
    public ApiResult verifyApplication() {
        AppLog.methodStart("");
        try {
            if (api == null) {
                return new ApiResult(ResultCode.FAILURE_DETAIL);
            }

            api.verifyApplication();
            AppLog.methodEnd("");
            return new ApiResult();
        } catch (LOLaException e) {
            AppLog.error(e.getMessage());
            AppLog.exception(e);
            AppLog.methodEnd("LOLaException");
            return new ApiResult(e, "52");
        }
    }

    /**
     * status is always set. token is filled only by the token constructor. errorCode is set only
     * when the exception is a ServerException.
     */
    public static class ApiResult {
        public ResultDetail status;

        public TokenData token;

        public String errorCode;

        ApiResult() {
            this(null, ResultCode.SUCCESS_DETAIL, null);
        }

        ApiResult(TokenData token) {
            this(token, ResultCode.SUCCESS_DETAIL, null);
        }

        ApiResult(ResultDetail baseResult) {
            this(null, baseResult, null);
        }

        /**
         * The index identifies the failing operation, e.g. "52" from verifyApplication or "51"
         * from fetchMdnByIp.
         */
        ApiResult(LOLaException e, String failureIndex) {
            this(null, ResultDetail.fromException(e, failureIndex), e);
        }

        private ApiResult(TokenData token, ResultDetail status, LOLaException e) {
            this.token = token;
            this.status = status;

            // instanceof is false for null, so the non-exception constructors leave errorCode
            // null.
            if (e instanceof ServerException) {
                this.errorCode = ((ServerException) e).getErrorCode();
            }
        }
    }

    /**
     * Pairs the outcome with the request object string; payload is "" on every failure path.
     */
    public static class RequestResult {
        public ResultDetail status;

        public String payload;

        RequestResult(ResultDetail status, String payload) {
            this.status = status;
            this.payload = payload;
        }
    }

    /**
     * After construction, each string field holds the given value when CommonUtils.isNotEmpty
     * accepts it, and "" otherwise; expiresIn is copied unchanged.
     */
    public static class TokenData {
        public String accessToken;
        public long expiresIn;
        public String idToken;
        public String auoneToken;
        public String auoneUrl;

        TokenData(String accessToken, long expiresIn, String idToken, String auoneToken, String auoneUrl) {
            this.accessToken = emptyIfInvalid(accessToken);
            this.expiresIn = expiresIn;
            this.idToken = emptyIfInvalid(idToken);
            this.auoneToken = emptyIfInvalid(auoneToken);
            this.auoneUrl = emptyIfInvalid(auoneUrl);
        }

        private String emptyIfInvalid(String input) {
            return CommonUtils.isNotEmpty(input) ? input : "";
        }
    }

    /**
     * Looks the name up in envMap, e.g. "test_k3" gives K3; a name with no entry, such as
     * "staging", falls back to Release.
     */
    private LOLaCore.Env resolveEnv(String envName) {
        LOLaCore.Env env = (LOLaCore.Env) CommonUtils.getValue(envMap, envName);
        return env == null ? LOLaCore.Env.Release : env;
    }
}
