/*
 * Static string helpers for number and phone formatting, regex matching, URL cleanup and trimming.
 * cleanUrl first removes the fragment that AppVersionUtils extracts and collects the query
 * parameters. It then cuts the old query with stripUrlSuffix, rebuilds it through
 * buildQueryString, reattaches the decoded fragment and logs the before and after values.
 * buildQueryString reads the environment's appliParamPrefix on every call.
 */
package app.web

import android.net.Uri
import android.util.Base64
import app.auth2.AppVersionUtils
import com.lanretix.auuqcommon.setting.env
import java.text.DecimalFormat
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.ceil
import kotlin.math.floor

abstract class TextUtils2 {
    companion object helpers {
        /**
         * Adds the delimiter only to non-empty strings: "a" becomes "a," while "" stays "".
         */
        fun appendIfNotEmpty(str: String, delimiter: String=","): String {
            return if (str.isEmpty()) {
                str
            } else {
                str + delimiter
            }
        }

        fun formatPhoneNumber(oldValue: String): String {
            // Only 11-character input is split 3-4-4, e.g. "abcdefghijk" becomes "abc-defg-hijk".
            // Other lengths are returned unchanged.
            return if (oldValue.length == 11) {
                oldValue.slice(0..2) + "-" + oldValue.slice(3..6) + "-" + oldValue.slice(7..10)
            } else {
                oldValue
            }
        }

        fun boolToString(b: Boolean): String {
            return if (b) "true" else "false"
        }

        /**
         * Divides the number by 1024 twice, truncates to 8 decimals, then rounds up to 2. For
         * example, 1048577 gives 1.00000095, then 101 hundredths, formatted as 1.01. Non-numeric
         * input returns "".
         */
        fun formatSizeMb(kbStr: String, format: DecimalFormat): String {
            val kb = kbStr.toDoubleOrNull()
            if (kb != null) {
                val mb = kb / 1024 / 1024
                val decimal = 100000000
                val remained = floor(mb * decimal) / decimal
                val remained2 = 100
                val remainder2 = ceil(remained * remained2) / remained2
                return format.format(remainder2)
            }
            return ""
        }

        /**
         * Non-numeric input returns "" rather than throwing.
         */
        fun formatNumber(targetStr: String, format: DecimalFormat): String {
            val target = targetStr.toDoubleOrNull()
            if (target != null) {
                return format.format(target)
            }
            return ""
        }

        /**
         * Decodes unwrapped Base64 and reads the bytes as UTF-8. Malformed Base64 makes
         * Base64.decode throw IllegalArgumentException.
         */
        fun decodeBase64(base64Text: String): String {
            return String(Base64.decode(base64Text, Base64.NO_WRAP), charset("UTF-8"))
        }

        fun normalizeOsVersion(osVersion: String): String {
            val components = osVersion.split(".")
            val newVersion = mutableListOf("0", "0", "0")

            for (i in 0..2) {
                if (i + 1 <= components.size) {
                    newVersion[i] = components[i]
                }
            }

            return newVersion.joinToString(".")
        }

        fun getClassSimpleName(obj: Any): String {
            // A Class argument reports its own simple name rather than "Class".
            return if (obj is Class<*>) {
                obj.simpleName
            } else {
                obj.javaClass.simpleName
            }
        }

        fun cleanUrl(url: String): String {
            val mobileAppUrlSuffix = AppVersionUtils.utils.extractFragment(url)
            // The fragment is removed before parsing so it cannot end up inside a query value.
            val uri = Uri.parse(url.replace(mobileAppUrlSuffix.toString(), ""))
            val queries = mutableMapOf<String, String>()
            for (key in uri.queryParameterNames) {
                // Empty keys are dropped. getQueryParameter returns the first decoded value, so a
                // repeated key keeps only its first value.
                if (key == "") continue
                queries[key] = uri.getQueryParameter(key) ?: ""
            }

            var result = uri.toString()

            // Cuts from the first "?" or "&", so only the rebuilt query follows the path.
            result = stripUrlSuffix(result)
            val query = buildQueryString(queries, "")
            if (query.isNotEmpty()) result += "?" + query
            result += Uri.decode(mobileAppUrlSuffix)

            AppLogger.log("before: $url")
            AppLogger.log("after : $result")

            return result
        }

        fun stripUrlSuffix(url: String): String {
            // Example: "a/b?x=1&y" and "a/b&x" both become "a/b".
            return url.substringBefore("?").substringBefore("&")
        }

        fun isDigits(str: String): Boolean {
            // The pattern allows zero digits, so "" counts as digits.
            return matches("^[0-9]*+$", str)
        }

        /**
         * An empty list returns true.
         */
        fun allDigits(strArray: List<String>): Boolean {
            for (str in strArray) {
                if (!isDigits(str)) {
                    return false
                }
            }
            return true
        }

        fun isNullOrEmpty(s: String?): Boolean {
            return if (s != null) {
                "" == s
            } else {
                true
            }
        }

        /**
         * firstChar is returned only when no pair is kept, because the first kept pair replaces it
         * rather than following it. For example, {a:1,b:2} with "?" gives "a=1&b=2", while {}
         * gives "?". Keys containing appliParamPrefix are skipped, and values are written without
         * encoding.
         */
        fun buildQueryString(map: MutableMap<String, String>, firstChar: String): String {
            var response = firstChar
            var cnt = 0;
            for ((key, value) in map) {
                if (key.contains(env().appliParamPrefix)) {
                    continue
                }
                if (cnt == 0) response = "$key=$value" else response += "&$key=$value"
                cnt++

            }
            return response
        }

        fun matches(pattern: String, text: String): Boolean {
            val p: Pattern = Pattern.compile(pattern)
            val pm: Matcher = p.matcher(text)
            // find() accepts a match anywhere, so a pattern needs ^ and $ to test the whole
            // string.
            return pm.find()
        }

        /**
         * Each match becomes a list whose index 0 is the whole match, followed by the groups.
         * Groups that did not take part are null. With no match at all the result is null, not an
         * empty list, and "." can span newlines.
         */
        fun findGroups(pattern: String, text: String): ArrayList<ArrayList<Any?>>? {
            val regex = Regex(pattern, RegexOption.DOT_MATCHES_ALL)
            val result = regex.findAll(text)
            val group = ArrayList<ArrayList<Any?>>()

            if (result.count() > 0) {
                result.forEach {
                    val grp = ArrayList<Any?>()
                    grp.addAll(it.groups.map { g -> g?.value })
                    group.add(grp)
                }
                return group
            }
            return null
        }

        /**
         * Collects only whole matches, and returns an empty array when there are none.
         */
        fun findAll(pattern: String, text: String): Array<String> {
            val ptn: Pattern = Pattern.compile(pattern)
            val matcher: Matcher = ptn.matcher(text)
            val result = mutableListOf<String>()

            while (matcher.find()) {
                val match = matcher.group(0)
                result.add(match)
            }

            return result.toTypedArray()
        }

        fun removeDots(str: String): String {
            return str.replace(".", "")
        }

        fun removeDashes(str: String): String {
            return str.replace("-", "")
        }

        /**
         * Walks back from the end while characters are in s, or are whitespace when s is null; an
         * empty s changes nothing. For example, ("ab,,", ",") gives "ab", and a string made only
         * of trimmed characters gives "".
         */
        fun trimEndChars(str: String, s: String?): String {
            val count = str.count()
            var index = count - 1
            if (count == 0) {
                return str
            }
            if (s != null) {
                if (s.isEmpty()) {
                    return str
                }

                while (index != -1) {
                    val item = str.get(index)
                    if (! s.contains(item)) break
                    index--
                }
            } else {
                while (index != -1) {
                    if (!Character.isWhitespace(str.get(index))) break
                    index--
                }
            }
            val totalCount = index + 1

            return str.substring(0, totalCount)
        }

        fun removeWhitespace(str: String): String {
            // Trims only space, newline, ideographic space and tab from both ends, so for example
            // "\r" is kept.
            return str.trim(' ', '\n', '\u3000', '\t')
        }

        /**
         * Returns null for null or unparsable input, including values beyond Int range such as
         * "2147483648".
         */
        fun toIntOrNull(s: String?): Int? {
            if (s == null) return null

            return try {
                s.toInt()
            } catch (e: NumberFormatException) {
                null
            }
        }

        fun nullIfLiteralNull(s: String?): String? {
            // Treats the literal text "null" the same as a real null.
            return if (s == null || s == "null") null else s
        }
    }
}
