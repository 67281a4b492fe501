package com.lanretix.auuqcommon.util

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
}
