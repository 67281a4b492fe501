/*
 * Builds a GET request to a URL from remote config, sends an advertising id, a cookie value, a
 * token and a bundle id as query parameters, and resends once after a failure or cancel.
 * requestPazs does all its work inside the callback it passes to ApiError.handler.showError, which
 * supplies the advertising id. A missing URL, cookie or token is logged and ends the attempt
 * without any resend. On success in non-release or devtool-only builds, logPazsRequest copies the
 * request and response details into DevFunctions. retryPazsRequest calls requestPazs again with
 * retryOnFailure false, so there are at most two attempts.
 */
package app.auth2

import android.content.Context
import app.config.RemoteConfig
import app.config.AppConfig
import app.web.AgentType
import app.web.ApiRequest
import app.web.AppLog
import app.web.ContentType
import app.web.DateUtils
import app.web.HttpClient
import app.web.HttpMethod
import app.web.SuccessResponse
import com.lanretix.auuqcommon.devfunction.DevFunctions
import java.nio.charset.Charset

abstract class PazsApiHolder {
    companion object {

        fun requestPazs(context: Context, retryOnFailure: Boolean) {
            // Each return@showError below leaves only this lambda, so an early exit skips the
            // request and the resend path.
            ApiError.handler.showError(context, "") { advertisingId ->
                val req = ApiRequest()

                val urlStr = RemoteConfig.getString("URL_PAZS_API")
                if (urlStr.isEmpty()) {
                    AppLog.log("Pazs API リクエストURL取得エラー")
                    return@showError
                }

                req.url = urlStr
                req.method = HttpMethod.GET
                req.bodyType = ContentType.JSON
                req.clientType = AgentType.Pazs

                val nazsUrl = RemoteConfig.getString("URL_NAZS_COOKIE")
                // The cookie stored for the cookie URL goes out as the ac parameter; an empty
                // value stops here.
                val acst = AppConfig.cookieStore().getCookie(nazsUrl)
                if (acst.isEmpty()) {
                    AppLog.log("Pazs API ACST取得エラー")
                    return@showError
                }

                val vtkt = AppVersionUtils.utils.getVtktToken(nazsUrl)
                if (vtkt.isEmpty()) {
                    AppLog.log("Pazs API VTKT取得エラー")
                    return@showError
                }

                val bundle = AppConfig.cookieStore().getBundleId()

                req.queryItems["uid"] = advertisingId
                req.queryItems["ac"] = acst
                req.queryItems["vt"] = vtkt
                req.queryItems["bundle"] = bundle

                // Taken before the call so the logged time is when the request was sent, not when
                // the reply came back.
                val startTime = DateUtils.formatter.currentTime()
                HttpClient.helper.request2(
                    req,
                    ok = { resp ->
                        AppLog.log("Pazs APIリクエスト成功")
                        if (AppVersionUtils.utils.isNotReleaseBuild() || AppVersionUtils.utils.isDevtoolViewOnly()) {
                            // The first call passes true, so isRetry is false here; the resent
                            // call passes false, so its log entry gets the " (retry)" suffix.
                            logPazsRequest(startTime, req, resp, !retryOnFailure)
                        }
                    },
                    error = { resp ->
                        val code = resp.response?.code
                        val msg = resp.reason
                        AppLog.log("Pazs APIリクエスト失敗 code=$code $msg")
                        retryPazsRequest(context, retryOnFailure)
                    },
                    cancel = { resp ->
                        AppLog.log("Pazs APIリクエストキャンセル")
                        retryPazsRequest(context, retryOnFailure)
                    }
                )
            }
        }

        // Resends once; the resent request does not retry again
        private fun retryPazsRequest(context: Context, retryOnFailure: Boolean) {
            if (retryOnFailure) {
                AppLog.log("Pazs API 再送処理開始")
                requestPazs(context, false)
            }
        }

        private fun logPazsRequest(startTime: String, req: ApiRequest, resp: SuccessResponse, isRetry: Boolean) {
            val suffix = if (isRetry) " (retry)" else ""
            val response = resp.response
            val request = response.request
            val queryItems = req.queryItems
            DevFunctions.setRequestInfo(
                mapOf(
                    "requestTime" to startTime + suffix,
                    "url" to request.url.toString(),
                    "method" to request.method,
                    "userAgentType" to request.headers["User-Agent"].toString(),
                    "uid" to queryItems["uid"].toString(),
                    "ac" to queryItems["ac"].toString(),
                    "vt" to queryItems["vt"].toString(),
                    "bundle" to queryItems["bundle"].toString()
                )
            )
            // The body is decoded as UTF-8 only when data is present; a missing body, like a
            // missing query item or header, ends up as the text "null" through toString.
            val body = resp.data?.let { String(it, Charset.forName("UTF8")) }
            DevFunctions.setResponseInfo(
                mapOf(
                    "body" to body.toString(),
                    "code" to response.code.toString(),
                    "contentType" to response.headers["Content-Type"].toString()
                )
            )
        }
    }
}
