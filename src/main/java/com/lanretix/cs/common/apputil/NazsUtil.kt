/*
 * Sends one JSON POST to the Nazs API URL, carrying an app type, a hashed id taken from the
 * CCAANCH cookie and the advertising ID. adId is a captured variable that the first block given to
 * runAsyncWithPost writes and the second block reads, so the body carries whatever value it holds
 * when the second block runs. The outcome is only logged, except with dev resources, where the
 * request and response details are stored through DevDataProvider for the development tool.
 */
package com.lanretix.cs.common.apputil

import android.content.Context
import app.auth2.AppVersionUtils
import app.web.SuccessResponse
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContentType
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.HttpMethod
import com.lanretix.auuqcommon.util.HttpUtil
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.RequestBuilder
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.auuqcommon.util.UserAgent
import com.lanretix.auuqcommon.util.log
import java.nio.charset.Charset

class NazsUtil {

	companion object {

		fun requestApi(context: Context) {
			// The default is a string of two double-quote characters, not an empty string. It is
			// used both as the fallback passed to getAdvertisingId and when that call returns
			// null.
			var adId = "\"\""
			AppVersionUtils.runAsyncWithPost({
				adId = AdvertisingIdUtil.getAdvertisingId(context, "\"\"") ?: "\"\""
			}) {
				val requestObj = RequestBuilder().apply {
					url = ResourceManager.getURL("URL_NAZS_API")
					method = HttpMethod.POST
					contentType = ContentType.JSON
					userAgentType = UserAgent.Nazs
				}
				val cookie = MyauUtil.getCCAANCH(ResourceManager.getURL("URL_NAZS_COOKIE"))
				// Without the cookie, no request is sent at all, and the only trace is the log
				// line.
				if (StringUtil.isEmpty(cookie)) {
					log("ccaanch取得エラー")
					return@runAsyncWithPost
				}
				// applitype is sent as the number 2, while the other two fields are strings.
				val map: HashMap<String, Any> = hashMapOf(
					"applitype" to 2,
					"hashedid" to cookie,
					"adid" to adId
				)
				requestObj.requestParamsStr = JSONUtil.toString(map)
				// The time is taken before sending, so the stored dev record shows when the
				// request started.
				val requestTime = DateUtil.createUpdateTimeWithSeconds()
				HttpUtil.request(request = requestObj, onSuccess = {
					log("Nazs APIリクエスト成功")
					if (CommonUtil.isUseDevResource()) {
						saveRequestResultForDevelopTool(requestTime = requestTime, requestObj = requestObj, result = it)
					}
				}, onFailure = {
					log("Nazs APIリクエスト失敗")
				}, onCancel = {
					log("Nazs APIリクエストキャンセル")
				})
			}
		}

		private fun saveRequestResultForDevelopTool(requestTime: String, requestObj: RequestBuilder, result: SuccessResponse) {
			// The sent JSON is parsed back instead of reusing the map, so the record reflects the
			// string that was actually sent. If the parse result is not a map, an empty map is
			// used and each field prints as "null".
			val bodyMap: HashMap<*, *> = JSONUtil.toJSONMap(requestObj.requestParamsStr).data as? HashMap<*, *> ?: HashMap<Any, Any>()
			val requestInfo = hashMapOf(
				"requestTime" to requestTime,
				"url" to "${result.response.request.url}",
				"method" to result.response.request.method,
				"contentType" to "${result.response.request.headers["Content-Type"]}",
				"userAgentType" to "${result.response.request.headers["User-Agent"]}",
				"applitype" to "${bodyMap["applitype"]}",
				"hashedid" to "${bodyMap["hashedid"]}",
				"adid" to "${bodyMap["adid"]}"
			)
			DevDataProvider.saveNazsApiRequestInfo(requestInfo)
			// The response bytes are decoded as UTF-8, and a missing body is stored as the text
			// "null" through the string template.
			val body = result.data?.toString(Charset.forName("UTF8"))
			val responseInfo = hashMapOf(
				"body" to "$body",
				"code" to "${result.response.code}"
			)
			DevDataProvider.saveNazsApiResponseInfo(responseInfo)
		}

	}
}
