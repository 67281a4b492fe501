/*
 * Adapts LOLaCore and OidcManager to the LOLaFrameworkWrapper interface used by the login flow.
 * createLolaWithInit must succeed first, because every token call, secure-string read or write
 * falls back to failure or null while api is null. Authentication goes through OidcManager;
 * getAuthToken then exchanges the parameters OidcManager kept via requestToken. requestToken calls
 * LOLa off the main thread and posts the outcome back to it. Tokens are saved as one JSON object
 * in the secure string and read back by key name.
 */
package com.lanretix.cs.wrapper

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.sela.status.ResultEvent
import com.lanretix.android.lola.client.oidc.AuthConfig
import com.lanretix.android.lola.client.oidc.OidcManager
import com.lanretix.android.lola.secure.LOLaApi
import com.lanretix.android.lola.secure.LOLaCore
import com.lanretix.android.lola.secure.TokenRequestParam
import com.lanretix.android.lola.secure.TokenResponse
import com.lanretix.android.lola.secure.exception.LOLaException
import com.lanretix.auuqcommon.const_.LOLaAuthTokenKeyType
import com.lanretix.auuqcommon.manager.protocol.LOLaFrameworkWrapper
import model.ErrorCategory
import org.json.JSONObject

/**
 * The app's LOLa wrapper over LOLaCore. The tokens are kept in LOLa's secure string as a JSON
 * object keyed by LOLaAuthTokenKeyType name. The LOLa client id and secret live in the maker's
 * native key store, which is not in the tree: the api is built with empty ones. Token requests
 * run on a background thread; their results are posted to the main thread.
 */
object MyauLOLa : LOLaFrameworkWrapper {
    /**
     * Set only by createLolaWithInit. deleteLOLaData does not reset it, so isInitialized stays
     * true after clearing.
     */
    private var api: LOLaApi? = null

    /**
     * A LOLaException while reading yields an empty string instead of propagating.
     */
    override val version: String
        get() = try { LOLaCore.getInstance().version } catch (e: LOLaException) { "" }

    override fun createLolaWithInit(context: Context): Boolean {
        return try {
            // Passes the application context rather than the given one. api is assigned only after
            // both steps succeed; on a LOLaException this returns false and api keeps whatever it
            // held before.
            LOLaCore.getInstance().initialize(context.applicationContext)
            api = LOLaCore.getInstance().buildApi("", "")
            true
        } catch (e: LOLaException) {
            false
        }
    }

    override fun isInitialized(): Boolean = api != null

    override fun getSecureString(keyType: LOLaAuthTokenKeyType): String? {
        val stored = try { api?.secureString } catch (e: LOLaException) { null } ?: return null
        // Null when there is no api, reading throws, the JSON fails to parse, or the key is
        // missing or empty. Example: stored {"ID_TOKEN":"abc"} gives "abc" for ID_TOKEN and null
        // for ACCESS_TOKEN.
        return runCatching { JSONObject(stored).optString(keyType.name).ifEmpty { null } }.getOrNull()
    }

    override fun hasRefreshToken(): Boolean =
        try { api?.hasRefreshToken() ?: false } catch (e: LOLaException) { false }

    override fun refreshAuthToken(
        onSuccess: (ResultEvent, String?, String?, String?, String?) -> Unit,
        onError: (ResultEvent, Pair<Int, String>?) -> Unit
    ) = requestToken(ResultEvent.REFRESH_AUTH_TOKEN_SUCCESS, ResultEvent.REFRESH_AUTH_TOKEN_FAILURE, onSuccess, onError) {
        it.refreshAuthToken()
    }

    override fun requestAuthentication(
        activity: AppCompatActivity,
        onSuccess: (ResultEvent) -> Unit,
        onError: (ResultEvent, Pair<Int, String>?) -> Unit
    ) {
        // An error's code is sent as its enum ordinal and a null message as an empty string.
        OidcManager.getInstance().startAuthentication(activity, null, AuthConfig.Options(), object : OidcManager.AuthListener {
            override fun onSuccess(uri: Uri) = onSuccess(ResultEvent.REQUEST_AUTHENTICATION_SUCCESS)
            override fun onError(error: OidcManager.AuthError) =
                onError(ResultEvent.REQUEST_AUTHENTICATION_FAILURE, Pair(error.code.ordinal, error.message ?: ""))
        }, null)
    }

    /** Exchanges the authorization result OidcManager holds for tokens. */
    override fun getAuthToken(
        onSuccess: (ResultEvent, String?, String?, String?, String?) -> Unit,
        onError: (ResultEvent, Pair<Int, String>?) -> Unit
    ) {
        // With no kept parameters, onError is called at once on the caller's thread with a null
        // pair, and no request starts.
        val param = OidcManager.getInstance().oidcParam ?: return onError(ResultEvent.GET_AUTH_TOKEN_FAILURE, null)
        requestToken(ResultEvent.GET_AUTH_TOKEN_SUCCESS, ResultEvent.GET_AUTH_TOKEN_FAILURE, onSuccess, onError) {
            it.getAuthToken(TokenRequestParam(param.d, param.f, param.e))
        }
    }

    /** Keeps the tokens in the secure string (a null token is left out). */
    override fun saveTokens(accessToken: String?, idToken: String?, authorization: String?) {
        // The JSON is built fresh from these three arguments only. A LOLaException from storing is
        // caught, so this returns normally whether or not the write happened.
        val json = JSONObject()
        accessToken?.let { json.put(LOLaAuthTokenKeyType.ACCESS_TOKEN.name, it) }
        idToken?.let { json.put(LOLaAuthTokenKeyType.ID_TOKEN.name, it) }
        authorization?.let { json.put("AUTHORIZATION", it) }
        try { api?.storeSecureString(json.toString()) } catch (e: LOLaException) { }
    }

    override fun clearData() {
        // The Boolean result is dropped, so callers of clearData cannot tell whether clearing
        // worked.
        deleteLOLaData()
    }

    /**
     * The kinds of LOLa's error codes are the maker's table, which is not in the tree: no code has
     * a kind, so every error takes the login action's default (ERROR) path.
     */
    override fun getErrorKind(errorCode: Int): ErrorCategory? = null

    private fun requestToken(
        success: ResultEvent,
        failure: ResultEvent,
        onSuccess: (ResultEvent, String?, String?, String?, String?) -> Unit,
        onError: (ResultEvent, Pair<Int, String>?) -> Unit,
        call: (LOLaApi) -> TokenResponse
    ) {
        // api is read once up front, so the thread uses that instance even if the field changes
        // later. Without one, onError runs synchronously with a null pair.
        val api = api ?: return onError(failure, null)
        val main = Handler(Looper.getMainLooper())
        // Each request starts its own thread; both outcomes are posted to the main looper, so the
        // callbacks can touch views.
        Thread {
            try {
                val res = call(api)
                // The response passes in order: access token, ID token, auoneToken and auoneUrl.
                main.post { onSuccess(success, res.accessToken, res.idToken, res.auoneToken, res.auoneUrl) }
            } catch (e: LOLaException) {
                // Only a LOLaException becomes onError, carrying its code and message, with a null
                // message sent as empty.
                main.post { onError(failure, Pair(e.code, e.message.orEmpty())) }
            }
        }.start()
    }

    /** Deletes LOLa's stored data and the OIDC state. False when LOLa is not initialized or fails. */
    fun deleteLOLaData(): Boolean {
        return try {
            // clearAllCache runs first; if it throws, the OIDC data is left in place and false is
            // returned.
            LOLaCore.getInstance().clearAllCache()
            OidcManager.getInstance().deleteData()
            true
        } catch (e: LOLaException) {
            false
        }
    }
}
