/*
 * Collects the parts of an HTTP request as mutable fields. build() turns them into an OkHttp
 * Request, and HttpUtil.request treats a null result as an invalid URL. Only POST is
 * distinguished: any other method value leaves the builder at its default GET, with no body.
 */
package com.lanretix.auuqcommon.util

import com.lanretix.auuqcommon.setting.SettingManager
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * HTTPリクエストの内容。build() で OkHttp の Request にする。
 * POST の本文は requestParamsStr（contentType の形式）、なければ requestParams をフォームで送る。
 */
class RequestBuilder {
    var url: String = ""
    var method: HttpMethod = HttpMethod.GET
    val queryItems: MutableMap<String, String> = LinkedHashMap()
    var requestParams: Map<String, String> = LinkedHashMap()
    var requestParamsStr: String = ""
    var contentType: ContentType? = null
    var userAgentType: UserAgent = UserAgent.APP
    var authorization: String = ""
    var originUrl: String = ""
    val additionalCookies: HashMap<String, String> = HashMap()
    val headers: HashMap<String, String> = HashMap()

    /**
     * @return URLが不正な場合は null
     */
    fun build(): Request? {
        // toHttpUrlOrNull rejects anything that is not an http or https URL, including an empty
        // url. Query items are appended in insertion order after any query already in url.
        val httpUrl = url.toHttpUrlOrNull()?.newBuilder()?.apply {
            queryItems.forEach { (key, value) -> addQueryParameter(key, value) }
        }?.build() ?: return null
        val builder = Request.Builder().url(httpUrl).header("Cache-Control", "no-store")
        SettingManager.envSetting?.let { builder.header("User-Agent", it.getUserAgent(userAgentType)) }
        if (authorization.isNotEmpty()) builder.header("Authorization", authorization)
        if (originUrl.isNotEmpty()) builder.header("Origin", originUrl)
        if (additionalCookies.isNotEmpty()) {
            // Joins pairs as name=value with "; " in between; for example, a=1 and b=2 give "a=1;
            // b=2", in HashMap order.
            builder.header("Cookie", additionalCookies.entries.joinToString("; ") { "${it.key}=${it.value}" })
        }
        // header() replaces earlier values, so entries in headers override the User-Agent,
        // Authorization, Origin or Cookie set above.
        headers.forEach { (key, value) -> builder.header(key, value) }
        if (method == HttpMethod.POST) {
            // A non-null contentType forces a raw body even when requestParamsStr is empty. Text
            // without a contentType is sent as JSON.
            val body = if (requestParamsStr.isNotEmpty() || contentType != null) {
                requestParamsStr.toRequestBody((contentType ?: ContentType.JSON).rawValue.toMediaTypeOrNull())
            } else {
                // With neither, requestParams is form-encoded. Empty params still give a POST with
                // an empty form.
                FormBody.Builder().apply { requestParams.forEach { (key, value) -> add(key, value) } }.build()
            }
            builder.post(body)
        }
        return builder.build()
    }
}
