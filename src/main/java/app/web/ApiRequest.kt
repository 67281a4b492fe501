/*
 * Holds the settings for one HTTP call and turns them into an OkHttp Request when build2 is
 * called, so callers set the public fields first and build last. createRequestBuilder chooses the
 * URL and body. For GET it appends queryItems to the URL. Otherwise it sends a multipart body when
 * files are present, a form body when requestParams is set, or else requestParamsStr as raw text.
 * When the URL host is accepted by RemoteSettings.isSettingHost and ignoreDomainCheck is false,
 * createAuthRequestBuilder builds the same shapes but also adds vauid, apiVersionId and (outside
 * GET) vapiId values. build2 then adds headers, applies headerOverrides last and logs the result
 * with Authorization masked.
 */
package app.web

import app.config.AppConfig
import com.lanretix.auuqcommon.devfunction.DevFunctions
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import org.json.JSONObject
import settings.RemoteSettings

class ApiRequest {

    /**
     * Parsed with toHttpUrlOrNull, so it must be an absolute http or https URL for the query and
     * host logic to apply.
     */
    var url: String = ""
    /**
     * All entries are joined into one Cookie header, e.g. {a=1, b=2} gives "a=1; b=2"; the order
     * follows HashMap iteration, not insertion.
     */
    val additionalCookies: HashMap<String, String> = HashMap()
    var method = HttpMethod.GET
    var timeout = 10L

    val queryItems: MutableMap<String, String> = LinkedHashMap()
    /**
     * When non-empty this replaces requestParamsStr as the body; values go in with addEncoded, so
     * they must already be percent-encoded.
     */
    var requestParams: Map<String, String> = LinkedHashMap<String, String>()
    /**
     * Raw body text sent only outside GET, with no files and an empty requestParams; on the auth
     * path it is also merged with extra keys when it parses as JSON.
     */
    var requestParamsStr: String = ""
    private val uploadFiles: HashMap<String, File> = HashMap()
    var bodyType = BodyType.JSON
    /**
     * Derived from the current bodyType each time it is read, so it follows later assignments
     * to bodyType and matches the Content-Type header.
     */
    private val mediaType get() = bodyType.contentType().toMediaTypeOrNull()
    var authorization: String = ""
    var faceIssuedSystemId: String = ""
    var faceRequestSystemId: String = ""
    var origin: String = ""
    var clientType = AgentType.APP
    var ignoreDomainCheck = false
    var headerOverrides: HashMap<String, String>? = null

    fun build2(): Request {
        val agent = AppConfig.snet.userAgent(clientType)
        val builder: Request.Builder = createRequestBuilder()

        builder.addHeader("Connection", "keep-alive")
        builder.addHeader("User-Agent", agent)
        // noStore writes a Cache-Control: no-store header on every request.
        builder.cacheControl(CacheControl.Builder().noStore().build())
        if (origin.isNotBlank()) {
            builder.addHeader("Origin", origin)
        }

        if (authorization.isNotBlank()) {
            builder.addHeader("Authorization", authorization)
        }

        if (faceIssuedSystemId.isNotBlank()) {
            builder.addHeader("Face-IssuedSystemId", faceIssuedSystemId)
        }
        if (faceRequestSystemId.isNotBlank()) {
            builder.addHeader("Face-RequestSystemId", faceRequestSystemId)
        }
        if (additionalCookies.isNotEmpty()) {
            builder.addHeader("Cookie", additionalCookies.entries.joinToString("; ") { "${it.key}=${it.value}" })
        }

        // Runs after every other header, and removeHeader drops all earlier values for that name.
        // An override for "User-Agent" or "Content-Type" therefore leaves only the override's
        // value.
        headerOverrides?.entries?.forEach { entry ->
            val key = entry.key
            val value = entry.value
            builder.removeHeader(key)
            builder.addHeader(key, value)
        }

        val request = builder.build()
        val requestString = describeRequest(request)
        AppLog.logObject("request:" + requestString)
        return request
    }

    private fun createRequestBuilder(): Request.Builder {
        val host = url.toHttpUrlOrNull()?.host
        // The host is null when url cannot be parsed; ignoreDomainCheck = true forces the plain
        // path even for a matching host.
        if (RemoteSettings.isSettingHost(host) && !ignoreDomainCheck) {
            return createAuthRequestBuilder()
        }
        val builder = Request.Builder()
        if (method == HttpMethod.GET) {
            // Keys and values are form-encoded by URLEncoder and then added as already encoded, so
            // OkHttp does not encode them again. For example, key "a b" and value "x&y" become
            // "a+b=x%26y", appended after any query already in url.
            val url = url.toHttpUrlOrNull()?.newBuilder()?.let { builder ->
                queryItems.forEach { (key, value) ->
                    builder.addEncodedQueryParameter(URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(value, "UTF-8"))
                }
                builder.build()
            } ?: return builder
            return builder.url(url).get()
        } else {
            if (!uploadFiles.isEmpty()) {
                val multipartBuilder = MultipartBody.Builder()
                multipartBuilder.setType(MultipartBody.FORM)
                uploadFiles.forEach { (key, file) ->
                    val fileBody = file.asRequestBody("application/zip".toMediaTypeOrNull())
                    multipartBuilder.addFormDataPart(key, file.name, fileBody)
                }
                if (requestParams.isNotEmpty()) {
                    requestParams.forEach { (key, value) ->
                        multipartBuilder.addFormDataPart(key, value)
                    }
                }
                return builder.url(url).post(multipartBuilder.build()).addHeader("Content-Type", bodyType.contentType())
            } else {
                // mediaType is null if bodyType.contentType() does not parse, and the string is
                // then sent without a body type.
                var requestBody: RequestBody = requestParamsStr.toRequestBody(mediaType)
                if (requestParams.isNotEmpty()) {
                    val formBuilder = FormBody.Builder()
                    requestParams.forEach { (key, value) ->
                        formBuilder.addEncoded(key, value)
                    }
                    requestBody = formBuilder.build()
                }
                return builder.url(url).post(requestBody).addHeader("Content-Type", bodyType.contentType())
            }
        }
    }

    private fun createAuthRequestBuilder(): Request.Builder {
        val uid = DevFunctions.getVauid()
        // 値を持つ最初のクエリパラメータの値、なければ空文字
        val vapiId = url.toHttpUrlOrNull()?.let { httpUrl ->
            httpUrl.queryParameterNames.firstNotNullOfOrNull { httpUrl.queryParameter(it) }
        } ?: ""
        val apiVersionId = DevFunctions.getApiVersionId()
        val builder = Request.Builder()
        if (method == HttpMethod.GET) {
            // vauid and apiVersionId are placed before the caller's queryItems and are not passed
            // through URLEncoder, unlike those items.
            val url = url.toHttpUrlOrNull()?.newBuilder()?.let { builder ->
                builder.addEncodedQueryParameter("vauid", uid)
                builder.addEncodedQueryParameter("apiVersionId", apiVersionId)
                queryItems.forEach { (key, value) ->
                    builder.addEncodedQueryParameter(URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(value, "UTF-8"))
                }
                builder.build()
            } ?: return builder
            return builder.url(url).get()
        } else {
            if (!uploadFiles.isEmpty()) {
                val multipartBuilder = MultipartBody.Builder()
                multipartBuilder.setType(MultipartBody.FORM)
                uploadFiles.forEach { (key, file) ->
                    val fileBody = file.asRequestBody("application/zip".toMediaTypeOrNull())
                    multipartBuilder.addFormDataPart(key, file.name, fileBody)
                }
                if (requestParams.isNotEmpty()) {
                    requestParams.forEach { (key, value) ->
                        multipartBuilder.addFormDataPart(key, value)
                    }
                }
                // Added after the caller's parts, so a requestParams key with the same name
                // appears twice in the body.
                multipartBuilder.addFormDataPart("vauid", uid)
                multipartBuilder.addFormDataPart("vapiId", vapiId)
                multipartBuilder.addFormDataPart("apiVersionId", apiVersionId)
                return builder.url(url).post(multipartBuilder.build()).addHeader("Content-Type", bodyType.contentType())
            } else {
                var requestBody: RequestBody = requestParamsStr.toRequestBody(mediaType)
                if (requestParams.isNotEmpty()) {
                    val formBuilder = FormBody.Builder()
                    requestParams.forEach { (key, value) ->
                        formBuilder.addEncoded(key, value)
                    }
                    // As in the multipart branch, these three follow the caller's fields, so
                    // duplicate names are kept side by side.
                    formBuilder.addEncoded("vauid", uid)
                    formBuilder.addEncoded("vapiId", vapiId)
                    formBuilder.addEncoded("apiVersionId", apiVersionId)
                    requestBody = formBuilder.build()
                } else {
                    // Used only when requestParams is empty. If the text does not parse with a
                    // SUCCESS result, the raw requestParamsStr is sent unchanged.
                    val jsonResult = JsonUtil.parseResult(requestParamsStr)
                    if (jsonResult.result == JsonResult.SUCCESS) {
                        // A null parse result starts from an empty object, so the body then holds
                        // only the three added keys.
                        val jsonObject = (jsonResult.data ?: JSONObject()) as JSONObject
                        // putOpt overwrites any key of the same name already in the caller's JSON.
                        // For example, {"a":1} gains vauid, vapiId and apiVersionId beside "a".
                        jsonObject.putOpt("vauid", uid)
                        jsonObject.putOpt("vapiId", vapiId)
                        jsonObject.putOpt("apiVersionId", apiVersionId)
                        requestBody = JsonUtil.toJsonString(jsonObject).toRequestBody(mediaType)
                    }
                }
                return builder.url(url).post(requestBody).addHeader("Content-Type", bodyType.contentType())
            }
        }
    }

    private fun describeRequest(request: Request) : String{
        val sb = StringBuilder()
        sb.append("request...\n")
        sb.append("url : " + request.url + "\n")
        sb.append("method : " + request.method +"\n")
        request.headers.names().forEach {
            // Authorization is matched case-insensitively and its values are shown as [***]; every
            // other header prints its full list of values.
            val values = if (it.equals("Authorization", ignoreCase = true)) "[***]" else request.headers.values(it).toString()
            sb.append("HTTPHeaderFields : " + it + " = " + values +"\n")
        }
        sb.append("cachePolicy : " + request.cacheControl +"\n")

        val body = request.body
        // For a bodiless GET, body is null and both lines print "null".
        sb.append("body.contentType : " + body?.contentType().toString() +"\n")
        sb.append("body.contentLength : " + body?.contentLength().toString() +"\n")

        // serializeBody
        var paramString = ""
        // Form bodies list each name and value pair, multipart bodies show only their boundary,
        // and other bodies are written to a Buffer and read back as UTF-8 text.
        when (body) {
            is FormBody -> {
                for (index in 0 until body.size) {
                    sb.append("FormBody.param : " + body.name(index) + " = " + body.value(index) +"\n")
                }
            }
            is MultipartBody -> sb.append("MultipartBody.boundary : " + body.boundary +"\n")
            null -> sb.append("not support body type\n")
            else -> {
                try {
                    val copy = request.newBuilder().build()
                    val buffer = Buffer()
                    copy.body?.writeTo(buffer)
                    paramString = buffer.readUtf8() + "\n"
                } catch (e: IOException) {
                    paramString = "Failed to stringify request body: ${e.message}"
                }
                sb.append("RequestBody.body : " + paramString)
            }
        }

        return sb.toString()
    }

    /**
     * Lists only the request's data fields; headers, authorization and bodyType are left out.
     */
    override fun toString(): String {
        return "url: $url\n" +
                "additionalCookies: $additionalCookies\n" +
                "method: $method\n" +
                "timeout: $timeout\n" +
                "queryItems: $queryItems\n" +
                "requestParams: $requestParams\n" +
                "requestParamsStr: $requestParamsStr\n" +
                "uploadFile: $uploadFiles\n"
    }
}
