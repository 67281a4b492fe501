/*
 * Turns a raw server reply into an ActionResult, and offers helpers for reading OkHttp responses.
 * parseResponse first tries a fixed list of HTML error patterns on the body, then checks the page
 * title for the maintenance and system-error markers. Only when none of these yields text does it
 * classify the reply through isTextResponse and isJsonContent. The reply is then treated as an
 * unexpected type, as XML or other text checked for CPS errors, or as JSON whose error fields
 * parseErrorInfo reads. headersToMap and decodeBody prepare the header map and body text from a
 * Response, and extractXmlTag pulls single tag values.
 */
package app.auth2

import app.config.RemoteConfig
import app.action.ActionResult
import com.lanretix.auuqcommon.const_.FuncId
import app.web.AppLog
import app.web.AppResources
import com.lanretix.auuqcommon.util.ErrorReason
import app.web.JsonResult
import app.web.JsonUtil
import app.web.ResponseType
import app.web.TextUtils2
import com.lanretix.auuqcommon.R
import okhttp3.Response
import java.nio.charset.Charset
import java.util.Locale

abstract class ResponseParser
{
    companion object
    {
        // Only all-lowercase or all-uppercase title tags match, so a tag written as <Title> is not
        // recognised.
        private const val TAG_TITLE_START = "<(title|TITLE)>"
        private const val TAG_TITLE_END = "</(title|TITLE)>"


        fun parseResponse(content: String,
                          actionContext: FuncId? = null,
                          responseType: String = ResponseType.JSON.value,
                          url: String = "",
                          actionName: String = ""
        ): ActionResult
        {
            var errorText: String = ""
            var systemErrorTag = ""
            var errorInfo: Pair<String, String>

            // Patterns are tried in this order and the first that yields non-empty text wins, so a
            // page matching both the contentInner pattern and the bare error_code pattern reports
            // the contentInner text.
            val regErrorTexts = arrayOf(
                "<div id=\"contentInner\">.*?<p>(.*?)<b><!--error_code-->(.*?)<!--error_code--></b></p>(.*?)</div>",
                "<!-- errorMessage -->.*?<div.*?>(.*?)</div>.*?<!-- /errorMessage -->",
                "<div id=\"main\">.*?<p>(.*?)</p>.*?</div><!--/main-->",
                "<!--error_code-->(.*?)<!--error_code-->",
                "<tr><td><span style=\"font-size:90%\">(.*?)</span></td></tr>",
                "<div id=\"content\">(.*?)<!--/content--></div>",
                "<div (id|class)=\"error_box\">(.*?)</div>",
            )

            for (regErrorText in regErrorTexts)
            {
                errorText = extractErrorText(content, regErrorText)
                if (errorText.isNotEmpty())
                {
                    break
                }
            }

            if (errorText.isEmpty())
            {
                // When the title holds the maintenance marker, the reply becomes the maintenance
                // message built from the remote-config URL, with the code MAINTENANCE_PROXY, which
                // isMaintenanceError also treats as maintenance.
                val isMaintenance = TextUtils2.matches("$TAG_TITLE_START(.*メンテナンス.*)$TAG_TITLE_END", content)
                errorText = if (isMaintenance)
                {
                    AppResources.getFormattedString(
                        R.string.msg_err_sv_maintenance2,
                        RemoteConfig.getConfigUrl("URL_MY_AU_MAINTENANCE")
                    )
                } else
                {
                    errorText
                }
                // errorText is still empty here unless the maintenance title matched, so this
                // return is taken only for maintenance pages.
                if (errorText.isNotEmpty())
                {
                    return ActionResult(false, ErrorReason.PARSE_CONTENT_ERROR, errorText, "MAINTENANCE_PROXY")
                }
            }

            if (errorText.isEmpty())
            {
                // A system-error title does not return at once; the unknown-error text set here
                // falls through to the final else branch and gives PARSE_CONTENT_ERROR.
                val isSystemError = TextUtils2.matches("$TAG_TITLE_START(.*システムエラー.*)$TAG_TITLE_END", content)
                errorText = if (isSystemError)
                {
                    AppResources.getString2(R.string.msg_err_unknown)
                } else
                {
                    errorText
                }
            }

            if (errorText.isEmpty())
            {
                // With no HTML error found, the reply is classified. A content type the action
                // does not accept gives the unknown error, a non-JSON text reply is only checked
                // for CPS errors, and JSON is inspected for error fields.
                return if (isTextResponse(actionName, responseType, url, actionContext).not())
                {
                    ActionResult(
                        false,
                        ErrorReason.PARSE_CONTENT_ERROR,
                        AppResources.getString2(R.string.msg_err_unknown)
                    )
                } else if (isJsonContent(responseType, url).not())
                {
                    if (isCpsError(content, actionName))
                    {
                        // The result and errorCodeCps tag values go in the fourth and fifth
                        // positions; a missing tag gives an empty string.
                        ActionResult(
                            false,
                            ErrorReason.CPS_ERROR,
                            "",
                            extractXmlTag(content, "result"),
                            extractXmlTag(content, "errorCodeCps")
                        )
                    } else
                    {
                        ActionResult(true)
                    }
                } else
                {
                    // Chat replies skip JSON error parsing; any non-empty body is a success and an
                    // empty body is the unknown error.
                    if (actionContext == FuncId.GET_API_CHAT)
                    {
                        if (content.isNotEmpty())
                        {
                            ActionResult(true)
                        } else
                        {
                            ActionResult(
                                false,
                                ErrorReason.PARSE_CONTENT_ERROR,
                                AppResources.getString2(R.string.msg_err_unknown)
                            )
                        }
                    } else
                    {
                        // A body that JsonUtil cannot parse is the unknown error, while parsed
                        // JSON with null data counts as success.
                        val hasSysException = JsonUtil.parseResult(content)
                        val lastAction = hasSysException.result
                        if (lastAction == JsonResult.PARSE_ERROR)
                        {
                            ActionResult(
                                false,
                                ErrorReason.PARSE_CONTENT_ERROR,
                                AppResources.getString2(R.string.msg_err_unknown)
                            )
                        } else
                        {
                            val lastData = hasSysException.data

                            if (lastData != null)
                            {
                                // JsonUtil hands back a top-level JSON object as a JSONObject;
                                // it is read here as nested HashMaps.
                                val data = JsonUtil.toMap(lastData as org.json.JSONObject) as HashMap<String, Any?>

                                // Any non-null systemExceptionDetail marks a system error unless
                                // its string form is empty, in which case the business-error
                                // fields are read instead.
                                data["systemExceptionDetail"]?.let {
                                    systemErrorTag = it.toString()
                                }
                                if (systemErrorTag.isNotEmpty())
                                {
                                    ActionResult(
                                        false,
                                        ErrorReason.FACE_SYSTEM_ERROR,
                                        AppResources.getString2(R.string.msg_err_unknown)
                                    )
                                } else
                                {
                                    // A non-empty code means a business error, with the message
                                    // passed before the code. parseErrorInfo returns an empty code
                                    // whenever the expected structure is missing, and that counts
                                    // as success.
                                    errorInfo = parseErrorInfo(
                                        data,
                                        actionContext,
                                        actionName
                                    )

                                    if (errorInfo.first.isNotEmpty())
                                    {
                                        ActionResult(
                                            false,
                                            ErrorReason.FACE_BUSINESS_ERROR,
                                            errorInfo.second,
                                            errorInfo.first
                                        )
                                    } else
                                    {
                                        ActionResult(true)
                                    }
                                }
                            } else
                            {
                                ActionResult(true)
                            }
                        }
                    }
                }
            } else
            {
                return ActionResult(false, ErrorReason.PARSE_CONTENT_ERROR, errorText)
            }
        }

        // Applies one pattern and joins the captured groups of its first match with newlines.
        // Groups holding either of two fixed marker texts are dropped, and <br>, <br/> and <br />
        // are removed. For example, groups "Sorry<br>", "E100" and "Retry" give the three lines
        // Sorry, E100 and Retry. No match gives an empty string.
        private fun extractErrorText(html: String, regex: String): String
        {
            return TextUtils2.findGroups(regex, html)?.let {
                errors ->
                StringBuilder().run {
                    if (errors.isNotEmpty())
                    {
                        // Group 0 is the whole match; only the captured groups are joined
                        errors[0].forEachIndexed {
                            i, error ->
                            if (i > 0)
                            {
                                error as String

                                if (error.indexOf("ブラウザやセキュリティソフトでJavaScriptが無効となっている場合") < 0 &&
                                    error.indexOf("<span class=\"arrow\"><a href") < 0
                                )
                                {
                                    val cleaned = error
                                        .replace("<br />", "")
                                        .replace("<br/>", "")
                                        .replace("<br>", "")

                                    // The newline goes in only once the builder holds text, so an
                                    // empty first group adds no leading blank line.
                                    if (isNotEmpty())
                                    {
                                        append("\n")
                                    }

                                    append(cleaned)
                                }
                            }
                        }
                    }
                    toString()
                }
            } ?: ""
        }

        // Returns the error code and message, or two empty strings when there is no error
        private fun parseErrorInfo(data: HashMap<String, Any?>, actionContext: FuncId?, actionName: String): Pair<String, String>
        {
            // Fixed fallback message. It is used when a general-action reply has no message
            // string, and it is the only message for the other reply shape.
            val result = "GetInfoのサーバーエラーメッセージ"

            // Two reply shapes are read. General actions whose name does not start with OIFWBWII
            // carry errors[0].global[0] with messageId and message; all others carry
            // errorInfo.errors[0].code. Any missing level, or a value of an unexpected type,
            // returns the empty pair.
            if (actionContext == FuncId.GENERAL_ACTION && actionName.startsWith("OIFWBWII").not())
            {
                if (data.isEmpty())
                {
                    return Pair("", "")
                }

                var errorArray = data["errors"] as? ArrayList<Any?>

                if (errorArray.isNullOrEmpty())
                {
                    return Pair("", "")
                }

                // Example: {errors:[{global:[{messageId:E1,message:Bad}]}]} gives (E1, Bad), or
                // (E1, maintenance text) when E1 is in the remote maintenance list.
                var errorDic0 = errorArray.firstOrNull() as? HashMap<String, Any?>
                    ?: return Pair("", "")
                errorArray = errorDic0["global"] as? ArrayList<Any?>
                if (errorArray.isNullOrEmpty())
                {
                    return Pair("", "")
                }
                errorDic0 = errorArray.firstOrNull() as? HashMap<String, Any?>
                    ?: return Pair("", "")
                val code = errorDic0["messageId"] as? String
                    ?: return Pair("", "")
                val message = errorDic0["message"] as? String
                    ?: result

                return if (isMaintenanceError(code))
                {
                    val msg = AppResources.getFormattedString(
                        R.string.msg_err_sv_maintenance2,
                        RemoteConfig.getConfigUrl("URL_MY_AU_MAINTENANCE")
                    )
                    // If the formatted maintenance message is null, the fixed fallback text stands
                    // in for it.
                    Pair(code, msg ?: result)
                } else
                {
                    Pair(code, message)
                }
            } else
            {
                if (data.isEmpty())
                {
                    return Pair("", "")
                }
                val dataDic =
                    data["errorInfo"] as? HashMap<String, Any?>
                        ?: return Pair("", "")

                if (dataDic.isEmpty())
                {
                    return Pair("", "")
                }

                val errors =
                    dataDic["errors"] as? ArrayList<Any?>
                        ?: return Pair("", "")

                if (errors.isEmpty())
                {
                    return Pair("", "")
                }

                val errorDic0 = errors.firstOrNull() as? HashMap<String, Any?>
                    ?: return Pair("", "")

                val code = errorDic0["code"] as? String
                    ?: return Pair("", "")

                return if (isMaintenanceError(code))
                {
                    val msg = AppResources.getFormattedString(
                        R.string.msg_err_sv_maintenance2,
                        RemoteConfig.getConfigUrl("URL_MY_AU_MAINTENANCE")
                    )
                    Pair(code, msg ?: result)
                } else
                {
                    // In this shape the server's message is never read; the code is paired with
                    // the fixed fallback text.
                    Pair(code, result)
                }
            }
        }

        // Copies every header into a map keyed by the name with its first character title-cased,
        // so content-type becomes Content-type and the rest of the name is unchanged.
        // response.header returns a single value per name, so a repeated header keeps only one of
        // its values.
        fun headersToMap(response: Response): HashMap<String, String?>
        {
            return HashMap<String, String?>().apply {
                response.headers.names().forEach {
                    key ->
                    val capitalizedKey = if (key.isNotEmpty())
                        (if (key[0].isLowerCase()) key[0].titlecase(Locale.ROOT) else key[0].toString()) +
                                key.substring(1)
                    else
                        key
                    this[capitalizedKey] = response.header(key)
                }
            }
        }

        fun decodeBody(response: Response?, data: ByteArray?): String
        {
            return if (response == null || data == null)
            {
                AppLog.logMessage("response or data が空です。response=$response, data=$data")
                ""
            } else
            {
                // Candidates are the charset declared in the body's content type, if any, then
                // UTF-8, then Shift_JIS, tried in that order.
                val encodings = ArrayList<Charset>()

                response.body?.contentType()?.charset()?.let {
                    encodings.add(it)
                }
                encodings.add(Charset.forName("UTF8"))
                encodings.add(Charset.forName("Shift_JIS"))

                // The first charset that round-trips the bytes unchanged is taken
                for (encoding in encodings)
                {
                    // Decoding replaces invalid sequences, so bytes that are not valid in a
                    // charset re-encode differently and the next charset is tried. For example, a
                    // lone 0xFF byte decodes under UTF-8 to U+FFFD, which encodes back as EF BF
                    // BD. An empty array matches under the first candidate and gives an empty
                    // string.
                    val content = String(data, encoding)
                    val bytes = content.toByteArray(encoding)

                    if (data.contentEquals(bytes))
                    {
                        return content
                    }
                }
                AppLog.logMessage("エンコードに失敗しました。")
                ""
            }
        }

        // Returns the text between the first <tag> and the next </tag> after it, or an empty
        // string when either is absent; for tag result, <a><result>200</result></a> gives 200.
        // Tags with attributes are not matched.
        fun extractXmlTag(xml: String, tag: String): String
        {
            val startTag = "<$tag>"
            val endTag = "</$tag>"

            val start = xml.indexOf(startTag)
            return if (start >= 0)
            {
                val end = xml.indexOf(endTag, start)
                if (end >= 0) xml.substring(start + startTag.length, end) else ""
            } else
            {
                ""
            }
        }

        // Only IF_CPS actions can fail here, and they fail whenever the body lacks the exact text
        // <result>200</result>, so <result>500</result> is a CPS error.
        private fun isCpsError(content: String, actionName: String): Boolean
        {
            if (actionName.startsWith("IF_CPS").not())
            {
                return false
            }

            if (content.contains("<result>200</result>"))
            {
                return false
            }

            return true
        }

        // The remote list is split on commas and compared exactly, so a space next to a comma
        // becomes part of the entry; MAINTENANCE_PROXY always counts.
        private fun isMaintenanceError(code: String): Boolean
        {
            return RemoteConfig
                .getString("MAINTE_ERROR_FACE_ERROR_CODE_LIST")
                .split(",")
                .contains(code) || code == "MAINTENANCE_PROXY"
        }

        // Substring test, so the type text/xml; charset=UTF-8 matches xml.
        private fun matchesAnyOf(contentTypes: ArrayList<String>, contentType: String): Boolean
        {
            for (type in contentTypes)
            {
                if (contentType.contains(type))
                {
                    return true
                }
            }
            return false
        }

        // CPS vapiId URLs on the portal host are never JSON. Otherwise, a json substring in the
        // type or URL counts as JSON, as does a portal URL whose type does not mention xml, so
        // text/html from the portal host counts as JSON.
        fun isJsonContent(type: String, url: String): Boolean
        {

            if (url.contains("vapiId=CPS_") && url.contains("settings-portal.example"))
            {
                return false
            }
            return type.contains("json") || url.contains("json") ||
                    (!type.contains("xml") && url.contains("settings-portal.example"))
        }

        // Decides whether the reply's type is one the action expects; checks run in order and the
        // first that applies decides. Portal-host URLs always pass, named actions and function ids
        // have fixed accepted types, and everything else must look like JSON. For example, an
        // IF_CPS action answered with application/json is rejected, and parseResponse reports the
        // unknown error.
        fun isTextResponse(actionName: String, type: String, url: String, actionContext: FuncId?): Boolean
        {
            if (url.contains("settings-portal.example"))
            {
                return true
            }

            if (actionName == "IF_IMPORTANT_NEWS")
            {
                return matchesAnyOf(arrayListOf("javascript"), type)
            }

            if (actionContext == FuncId.DISASTER_MSG_BOARD)
            {
                return matchesAnyOf(arrayListOf("text/plain"), type)
            }

            if (actionContext == FuncId.DISASTER_VOICE_DELIVERY)
            {
                return matchesAnyOf(arrayListOf("text/plain"), type)
            }

            if (actionName.startsWith("IF_CPS"))
            {
                return matchesAnyOf(arrayListOf("xml", "text/html"), type)
            }

            when(actionName)
            {
                "TOPICS_CONTENT",
                "TOPICS_AU_WALLET",
                "TOPICS_FINANCE",
                "TOPICS_MOBILE"
                ->
                {
                    return matchesAnyOf(arrayListOf("xml"), type)
                }
            }
            return isJsonContent(type, url)
        }
    }
}
