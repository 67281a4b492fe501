/*
 * Posts a JSON body to a remotely configured endpoint, combining an identifier cut out of a
 * remotely configured cookie string with the advertising ID and the bundle ID. Control runs from
 * send through ApiError.fetchAdvertisingId to sendRequest inside its callback, then to
 * HttpClient.request2, whose callbacks either finish or call retry. retry calls send again with
 * isEnableRetry false, so one send with true makes at most two attempts. The extracted identifier
 * is kept in AppPrefs.ccaAnch as a fallback across calls. Request and response details go to
 * DevSettingsStore only in non-release or devtool-view builds.
 */
package app.auth2

import app.config.RemoteConfig
import app.config.AppConfig
import app.web.AgentType
import app.web.ApiRequest
import app.web.AppLog
import app.web.BodyType
import app.web.CookieHelper
import app.web.DateUtils
import app.web.ErrorResponse
import app.web.HttpClient
import app.web.HttpMethod
import app.web.JsonUtil
import app.web.SuccessResponse
import app.web.TextUtils2
import android.content.Context
import com.lanretix.auuqcommon.devfunction.DevSettingsStore
import app.prefs.AppPrefs
import java.nio.charset.Charset

abstract class NazsRequester {

    companion object {
        /**
         * Cookie文字列から CCAANCH の値を取り出す
         * 取得できた値はプリファレンスに保存し、取得できない場合は保存済みの値を返す
         */
        private fun extractCookie(cookie: String): String {
            // Cookie文字列をキーと値に区切って格納
            val cookies = CookieHelper.parseCookies(cookie)
            // 取り出したキーと値からキーに"CCAANCH"が含まれるものを取得
            val cookieValue = cookies.entries.lastOrNull { (key, _) ->
                key.trim().contains("CCAANCH")
            }?.value ?: ""

            // The key test is a substring match and lastOrNull keeps the final hit, so if two keys
            // contain CCAANCH the later one wins. When nothing is found, the stored value is
            // returned without writing. An empty result therefore means both the cookie and the
            // stored value were empty.
            if (TextUtils2.isEmpty(cookieValue)) {
                // 万が一取得できない場合は、プリファレンスに保持している前回の値を使う
                return AppPrefs.ccaAnch
            }

            // プリファレンスに保存
            AppPrefs.ccaAnch = cookieValue
            return cookieValue
        }

        /**
         * The body is decoded as UTF-8 and parsed into a map, and only a "result" entry equal to 0
         * counts as success. A null body, a parse failure, a non-map result or a missing key all
         * yield null, and null != 0. For example, an empty body is treated as a failure and
         * triggers a retry.
         */
        private fun isRequestFailed(data: SuccessResponse): Boolean {
            /** レスポンスボディ解析 */
            val resultJson = data.data?.let {
                String(
                    it,
                    Charset.forName("UTF8")
                )
            }
            val resultData = resultJson?.let { JsonUtil.parseToResult(it).getOrNull() }
            val resultMap = resultData as? HashMap<String, Any?>
            val resultCode = resultMap?.get("result")

            /** 失敗の場合、想定外の挙動のため再送とログ出力 */
            return (resultCode != 0)

        }

        private fun sendRequest(
            isEnableRetry: Boolean,
            context: Context,
            advertisingId: String
        ) {
            /** リクエストボディ構築 */
            val request = ApiRequest()
            val url = RemoteConfig.getString("URL_NAZS_API_V2")
            // Returning here sends nothing and schedules no retry, because retry is only reached
            // from the request2 callbacks.
            if (url.isEmpty()) {
                AppLog.f("Nazs API リクエストURL取得エラー")
                return
            }
            request.url = url
            request.method = HttpMethod.POST
            request.bodyType = BodyType.JSON
            request.clientType = AgentType.Nazs
            val cookie = RemoteConfig.getString("URL_NAZS_COOKIE")
            val ccaAnchValue = extractCookie(cookie)
            // Same early exit when neither the cookie string nor the stored preference supplies an
            // identifier.
            if (TextUtils2.isEmpty(ccaAnchValue)) {
                AppLog.f("Nazs API ccaanch取得エラー")
                return
            }

            // The body is a JSON object with four keys; logRequest later parses this same string
            // back to read them.
            request.requestParamsStr = JsonUtil.toJsonString(
                hashMapOf(
                    "applitype" to 2, // 固定値
                    "hashedid" to ccaAnchValue,
                    "adid" to advertisingId, // ApiError の fetchAdvertisingId で取得
                    "bundle" to AppConfig.getInstance().getBundleId(), // アプリケーションID
                )
            )

            /** 通信開始、ログ出力用現在時刻取得 */
            val requestDateStr = DateUtils.now()

            /** 通信処理 */
            HttpClient.request2(
                request,
                { data: SuccessResponse ->
                    if (AppVersionUtils.isNotReleaseBuild() || AppVersionUtils.isDevtoolViewOnly()) {
                        /** リクエストログ */
                        logRequest(requestDateStr, request, data, !isEnableRetry)
                    }

                    /** レスポンス結果判断 */
                    if (isRequestFailed(data)) {
                        // An HTTP success whose body does not report result 0 is handled like a
                        // transport failure: it is logged and goes through retry.
                        AppLog.f("Nazs APIリクエストレスポンスエラー")
                        // リトライ処理
                        retry(context, isEnableRetry)
                    } else {
                        AppLog.f("Nazs APIリクエスト成功")
                        // 全ての処理が完了
                    }
                },
                { data: ErrorResponse ->
                    /** ログ出力 */
                    val code = data.getResponse()?.code
                    val message = data.getReason()
                    // The code is read through a safe call, so it prints as null when the
                    // ErrorResponse carries no response.
                    AppLog.f("Nazs APIリクエスト失敗 code=" + code + " " + message)
                    // リトライ処理
                    retry(context, isEnableRetry)
                },
                { data: ErrorResponse ->
                    /** ログ出力 */
                    AppLog.f("Nazs APIリクエストキャンセル")
                    // リトライ処理
                    retry(context, isEnableRetry)
                }
            )
        }

        /**
         * The resend passes false, so the second attempt can never schedule a third. When
         * isEnableRetry is already false, this method does nothing.
         */
        private fun retry(context: Context, isEnableRetry: Boolean) {
            /** リクエスト結果が失敗の場合、再送処理 */
            if (isEnableRetry) {
                AppLog.f("Nazs API 再送処理開始")
                send(context, false)
            }
        }

        /** リクエストログ */
        private fun logRequest(
            requestDateStr: String,
            request: ApiRequest,
            data: SuccessResponse,
            isRetry: Boolean
        ) {
            // sendRequest passes !isEnableRetry, so any attempt made with retries disabled,
            // including every resend from retry, gets the (retry) suffix after its start time.
            val requestTime = requestDateStr + if (isRetry) " (retry)" else ""
            val response = data.getResponse()
            val req = response.request
            val resultJson = request.requestParamsStr
            val resultData = JsonUtil.parseToResult(resultJson).getOrNull()
            // If the stored request body does not parse to a map, an empty map is used and each of
            // the four body fields is logged as the string null.
            val resultMap = (resultData as? HashMap<String, Any?>) ?: HashMap<String, Any?>()
            val info = HashMap<String, Any?>()
            info["requestTime"] = requestTime

            info["url"] = req.url.toString()
            info["method"] = req.method
            info["contentType"] = req.headers["Content-Type"].toString()
            info["userAgentType"] = req.headers["User-Agent"].toString()

            info["applitype"] = resultMap["applitype"].toString()
            info["hashedid"] = resultMap["hashedid"].toString()
            info["adid"] = resultMap["adid"].toString()
            info["bundle"] = resultMap["bundle"].toString()

            DevSettingsStore.logRequestInfo(info)

            val info2 = HashMap<String, Any?>()
            val bodyStr = data.getData()?.let {
                String(
                    it,
                    Charset.forName("UTF8")
                )
            }
            info2["body"] = bodyStr.toString()
            info2["code"] = response.code.toString()
            info2["contentType"] = response.headers["Content-Type"].toString()

            DevSettingsStore.logResponseInfo(info2)
        }

        /**
         * Nothing is sent until fetchAdvertisingId invokes its callback; the ID it hands over goes
         * into the body as adid unchanged.
         */
        fun send(context: Context, isEnableRetry: Boolean) {
            /** 広告ID取得 */
            ApiError.fetchAdvertisingId(context, "\"\"") { advertisingId ->
                /** リクエスト構築 */
                sendRequest(
                    isEnableRetry,
                    context,
                    advertisingId
                )
            }
        }
    }
}
