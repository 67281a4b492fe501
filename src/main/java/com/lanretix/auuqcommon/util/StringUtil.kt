/*
 * Stateless string checks and formatting helpers. Two of them do real work: getRemovedAppParamUrl
 * filters query parameters by env().appliParamPrefix, and convertKb scales kilobytes and formats
 * the result with the caller's DecimalFormat.
 */
package com.lanretix.auuqcommon.util

import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.setting.env
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 文字列の判定・整形。
 */
object StringUtil {

    @JvmStatic
    fun isEmpty(str: String?): Boolean = str.isNullOrEmpty()

    /**
     * 半角数字のみ（1文字以上）なら true。
     */
    @JvmStatic
    fun isDigit(str: String?): Boolean = !str.isNullOrEmpty() && str.all { it in '0'..'9' }

    /**
     * 半角数字と小数点のみ（1文字以上）なら true。
     */
    @JvmStatic
    fun isDigitWithDot(str: String?): Boolean = !str.isNullOrEmpty() && str.all { it in '0'..'9' || it == '.' }

    /**
     * 空でなければ末尾に区切り文字を付ける（項目を連結するとき用）。
     */
    @JvmStatic
    fun addDelimiterIfNeeded(str: String, delimiter: String = ","): String = if (str.isEmpty()) str else str + delimiter

    /**
     * 空でなければ先頭に区切り文字を付ける。
     */
    @JvmStatic
    fun addPrefixDelimiterIfNeeded(str: String, delimiter: String = ","): String = if (str.isEmpty()) str else delimiter + str

    @JvmStatic
    fun removeHyphen(str: String): String = str.replace("-", "")

    @JvmStatic
    fun removeComma(str: String): String = str.replace(",", "")

    @JvmStatic
    fun removeDot(str: String): String = str.replace(".", "")

    @JvmStatic
    fun toStringOrNull(value: Any?): String? = value?.toString()

    /**
     * URLのクエリからアプリ用パラメータ（キーに env().appliParamPrefix を含むもの）を除いたURL。
     */
    @JvmStatic
    fun getRemovedAppParamUrl(url: String): String {
        // Everything after the first "?" is treated as the query. Without a "?" the url is
        // returned unchanged.
        val query = url.substringAfter("?", "")
        if (query.isEmpty()) return url
        // A pair is dropped when its key (the part before "=") contains the prefix anywhere. For
        // example, with prefix p_, "a=1&x_p_b=2" keeps only "a=1".
        val kept = query.split("&").filterNot { it.substringBefore("=").contains(env().appliParamPrefix) }
        val base = url.substringBefore("?")
        // If every pair is removed, the "?" is removed too.
        return if (kept.isEmpty()) base else base + "?" + kept.joinToString("&")
    }

    /**
     * KB単位の数値文字列を unit の単位（1024 換算）にし、roundingType で format の桁に丸めて整形する。
     * 数値でなければ空文字。
     */
    @JvmStatic
    fun convertKb(kbStr: String, unit: AppConst.DataUnit, format: DecimalFormat,
                  roundingType: AppConst.RoudingType): String {
        // Text that is not a plain number, such as "1,024", yields an empty string.
        val kb = kbStr.toDoubleOrNull() ?: return ""
        val value = when (unit) {
            // Uses 1024-based steps: for example, 1572864 KB becomes 1.5 for GB and 1536 for MB.
            AppConst.DataUnit.GB -> kb / 1024 / 1024
            AppConst.DataUnit.MB -> kb / 1024
            AppConst.DataUnit.KB -> kb
        }
        // Sets the mode on the caller's format object, so it stays set after this call. For
        // example, 1.5 with pattern "0" formats as 1 with FLOOR and as 2 with ROUND or CEIL.
        format.roundingMode = when (roundingType) {
            AppConst.RoudingType.FLOOR -> RoundingMode.FLOOR
            AppConst.RoudingType.ROUND -> RoundingMode.HALF_UP
            AppConst.RoudingType.CEIL -> RoundingMode.CEILING
        }
        return format.format(value)
    }
}
