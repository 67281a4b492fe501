/*
 * Builds and sends API requests for one action type, and fetches a news feed through the Repro
 * SDK, with outcomes going through the base action's helpers. Most request methods build an
 * ApiRequest, check for cancellation or an invalid URL, then call HttpClient.request2 with three
 * callbacks. The success callback passes the response to handleResult. Both failure callbacks
 * build an ErrorInfo and pass it to reportError. Request inputs come from the shared args map.
 * requestNewsFeeds works differently: it writes its result through setState or the errorInfo field
 * and then dispatches the action itself.
 */
package com.lanretix.cs.common.flux.action

import android.content.Context
import android.os.Build
import app.auth2.AppVersionUtils
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.LOLaAuthTokenKeyType
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.const_.RConst
import com.lanretix.auuqcommon.const_.SysId
import com.lanretix.auuqcommon.error.ErrorInfo
import com.lanretix.auuqcommon.flux.action.BaseIFAction
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.app
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.CookieUtil
import com.lanretix.auuqcommon.util.ErrorReason
import app.web.ErrorResponse
import app.web.ApiRequest
import app.web.AgentType
import app.web.BodyType
import app.web.HttpClient
import app.web.HttpMethod
import com.lanretix.auuqcommon.util.HttpUtil
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.const_.AstConst
import com.lanretix.cs.common.flux.store.IFStore
import com.lanretix.cs.common.logic.parser.IFParser
import com.lanretix.auuqcommon.manager.FactoryManager
import io.repro.android.Repro
import io.repro.android.newsfeed.NewsFeedCampaignType
import java.net.URLEncoder
import kotlin.text.Charsets
import org.json.JSONObject

/**
 * Holds no state of its own; each request reads its inputs from the inherited args map and
 * screenId.
 */
class IFAction(type: ActionType, actionName: ActionName, target: String, context: Context)
    : BaseIFAction(type, actionName, target, context) {

    /**
     * Returns the IFStore object itself, so every IFAction instance updates the same store.
     */
    override fun getStore(): BaseStore {
        return IFStore
    }

    /**
     * スケールアウト新UI制御情報連携API
     */
    override fun requestScaleoutNewUi() {

        // The builder is fully built before the cancellation check, so the check at the end sees
        // the same args the request would use.
        val requestBuilder = ApiRequest().also { builder ->

            builder.url = ResourceManager.getURL("URL_SCALEOUT_NEW_UI")
            builder.method = HttpMethod.GET
            // The package name is URL-encoded here before it goes into the query map.
            builder.queryItems["appbundle"] = URLEncoder.encode(ContextUtil.getPackageInfo().packageName, "UTF-8")
            builder.queryItems["sdktype"] = "2"
            // The xuid value is "acst:" followed by a value that MyauUtil.getACST derives from the
            // request URL, so the URL must be set first.
            builder.queryItems["xuid"] =
                "acst:" + MyauUtil.getACST(builder.url)
            builder.queryItems["appver"] =
                AppVersionUtils.getVersionName()
            // count is optional and only used when it is a String. For example, "3" sets posall to
            // "3SSPLOC" and wo-sch-count to "3"; a missing or non-String value adds neither key.
            val count = args["count"] as? String
            if (count != null) {
                builder.queryItems["posall"] = count + "SSPLOC"
                builder.queryItems["wo-sch-count"] = count
            }
            val wakuId = args["wakuId"] as? String
            if (wakuId != null) {
                builder.queryItems["id"] = wakuId
            }
        }

        // If the args call for cancelling, the request is never sent; an APP-side
        // BACKGROUND_FORCE_STOP error is reported instead.
        if (HttpUtil.shouldCancelRequest(args)) {
            val errorInfo = ErrorInfo(this.screenId, SysId.APP, FuncId.GET_API_SCALEOUT, ReasonId.BACKGROUND_FORCE_STOP)
            reportError(errorInfo)
            return
        }

        HttpClient.request2(requestBuilder,
            { response ->
                handleResult(response, requestBuilder, FuncId.GET_API_SCALEOUT, SysId.ETC_SERVER)
            },
            { response ->
                val errorInfo = ErrorInfo.createFromResponse(
                    this.screenId,
                    SysId.ETC_SERVER,
                    FuncId.GET_API_SCALEOUT,
                    response,
                    requestBuilder
                )
                // Both failure callbacks report under ETC_SERVER and GET_API_SCALEOUT, differing
                // only in the response object they receive.
                reportError(errorInfo)
            },
            { errorResponse ->
                val errorInfo = ErrorInfo.createFromResponse(this.screenId, SysId.ETC_SERVER, FuncId.GET_API_SCALEOUT, errorResponse, requestBuilder)
                reportError(errorInfo)
            }
        )
    }

    /**
     * OPO権限通知API
     */
    override fun requestAppPermission() {

        // OPO権限通知API リクエストURLの動的生成
        val urlString = createOpoPermissionNotificationUrlString(
            ResourceManager.getURL("URL_IF_API_OPO_APP_PERMISSION")
        )

        // リクエスト情報生成
        val requestBuilder = ApiRequest().also {

            it.url = urlString
            it.method = HttpMethod.POST

            // A null token becomes an empty string, so the blank check below catches both a
            // missing token and an empty one.
            val at: String = FactoryManager.lolaLoginFactory.createLOLaWrapper().getSecureString(LOLaAuthTokenKeyType.ACCESS_TOKEN) ?: ""
            if (at.isBlank() == true) {
                val errorResponse = ErrorResponse(
                    null,
                    null,
                    ErrorReason.INVALID_OPO_ACCESSTOKEN,
                    R.string.msg_err_unknown
                )
                val errorInfo = ErrorInfo.createFromResponse(
                    this.screenId,
                    SysId.ETC_SERVER,
                    FuncId.GET_API_OPO,
                    errorResponse,
                    it
                )
                reportError(errorInfo)
                // also is inline, so this return leaves requestAppPermission itself, not just the
                // lambda: no URL check and no request follow a missing token.
                return
            }
            // The token is sent as a Bearer authorization header.
            it.authorization =
                "Bearer " + at
            it.clientType = AgentType.OPO

        }

        // URLによるリクエストの可否判定
        if (!HttpUtil.validateRequestUrl(urlString)) {
            // The URL check runs only after the token check, so a missing token is reported before
            // a bad URL.
            val errorInfo = ErrorInfo.createUrlError(
                this.screenId,
                SysId.ETC_SERVER, FuncId.GET_API_OPO, requestBuilder
            )
            reportError(errorInfo)
            return
        }

        // リクエスト送信
        HttpClient.request2(requestBuilder,
            { response ->
                // 成功処理
                handleResult(response, requestBuilder, FuncId.GET_API_OPO, SysId.ETC_SERVER, false, false, false)
            },
            { errorResponse ->
                val errorInfo = ErrorInfo.createFromResponse(this.screenId, SysId.ETC_SERVER, FuncId.GET_API_OPO, errorResponse, requestBuilder)
                reportError(errorInfo)
            },
            { errorResponse ->
                val errorInfo = ErrorInfo.createFromResponse(this.screenId, SysId.ETC_SERVER, FuncId.GET_API_OPO, errorResponse, requestBuilder)
                reportError(errorInfo)
            }
        )
    }

    /**
     * OPO権限通知APIのリクエストURLを生成する
     *
     * @param opoTopUrlString APIのベースURL
     * @return リクエストURL
     */
    private fun createOpoPermissionNotificationUrlString(opoTopUrlString: String): String {

        // Builds the query string by hand, so its parameter order is fixed.
        val packageName = ContextUtil.getPackageInfo().packageName

        val permissionInfoJSONString = JSONObject().also {
            it.put("permission", "true")
        }.toString()

        val base64String: String
        // java.util.Base64 exists from API 26 (O). Below that, android.util.Base64 with NO_WRAP
        // gives the same single-line standard Base64 of the JSON {"permission":"true"}.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            base64String = java.util.Base64.getEncoder().encodeToString(
                permissionInfoJSONString.toByteArray(Charsets.UTF_8)
            )
        } else {
            base64String = android.util.Base64.encodeToString(
                permissionInfoJSONString.toByteArray(Charsets.UTF_8),
                android.util.Base64.NO_WRAP
            )
        }

        // The result has the form base +
        // "?ver=2.0&os=android&appid=<package>&permissioninfo=<base64>&kppver=v2". Package name
        // and Base64 text are appended directly.
        val urlStrBuilder = StringBuilder()
        urlStrBuilder.append(opoTopUrlString)
        urlStrBuilder.append("?ver")
        urlStrBuilder.append("=2.0")
        urlStrBuilder.append("&os")
        urlStrBuilder.append("=android")
        urlStrBuilder.append("&appid")
        urlStrBuilder.append("=${packageName}")
        urlStrBuilder.append("&permissioninfo")
        urlStrBuilder.append("=${base64String}")
        urlStrBuilder.append("&kppver")
        urlStrBuilder.append("=v2")

        return urlStrBuilder.toString()
    }

    override fun requestChat() {
        // リクエスト情報生成
        val requestBuilder = ApiRequest().also {
            it.url = ResourceManager.getURL("URL_IF_API_CHAT")
            // Copies the cookies stored for a different endpoint URL onto the chat request.
            it.additionalCookies.putAll(CookieUtil.getCookie(ResourceManager.getURL("URL_IF_API_OIFWBWOI_0248")))
            it.method = HttpMethod.POST
            it.bodyType = BodyType.JSON
            it.clientType = AgentType.DEFAULT
            // The origin is set only for the K3 and COMM server types; every other type leaves it
            // at the builder's default.
            when (MyauUtil.getASTILibConnectionServerType()) {
                AppConst.AstServerType.K3, AppConst.AstServerType.COMM -> {
                    it.origin = AstConst.chatCookieUrl
                }

                else -> {
                }
            }
        }
        // Unlike the other requests, delegates sending and result handling to the base class's
        // sendRequest.
        sendRequest(requestBuilder, FuncId.GET_API_CHAT, SysId.ETC_SERVER)
    }

    /**
     * Reproのニュースフィードを取得する
     */
    override fun requestNewsFeeds() {
        // Accepts any value whose string form is an integer. For example, 10 or "10" gives 10,
        // while "abc" or a missing key falls back to 20.
        val listSize = args["limit"]?.toString()?.toIntOrNull() ?: 20
        // The fetch runs on a new plain thread, so the store update and dispatch happen off the
        // caller's thread.
        Thread {
            try {
                val newsFeedEntris = Repro.getNewsFeeds(listSize, NewsFeedCampaignType.All)
                val resultJson = IFParser.parseReproGetNewsFeeds(newsFeedEntris)
                // レスポンス情報をストアに設定
                setState(StateKey.DATA, JSONUtil.toString(resultJson))
            } catch (e: Exception) {
                // エラー情報をストアに設定
                val errorResponse = ErrorResponse(
                    null,
                    null,
                    ErrorReason.NO_RESPONSE_EXCEPT_CANCEL,
                    app().string(RConst.MSG_ERR_UNKNOWN)
                )
                // No HTTP request exists here, so the screen id is empty and the ApiRequest is
                // blank.
                val errorInfo = ErrorInfo.createFromResponse("", SysId.REPRO, FuncId.REPRO_GET_NEWS_FEEDS, errorResponse, ApiRequest())
                // Errors are stored in errorInfo rather than passed to reportError, so the
                // dispatch in finally carries them.
                this.errorInfo = errorInfo
                e.printStackTrace()
                log("Reproニュースフィード取得 e:${e}")
            } finally {
                // finally ensures the action is dispatched exactly once, after success or failure.
                Dispatcher.dispatch(this)
            }
        }.start()
    }


}
