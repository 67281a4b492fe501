/*
 * Parses and formats dates with SimpleDateFormat in the Japanese locale, making a new formatter on
 * each call, and shifts dates by calendar fields; parse failures become null rather than
 * exceptions.
 */
package com.lanretix.auuqcommon.util

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日付の生成・変換。
 */
object DateUtil {

    /**
     * 解析できない場合は null を返す parse。
     */
    @JvmStatic
    fun parseSafety(formatter: DateFormat, str: String?): Date? {
        // Null or empty input returns null without reaching the formatter.
        if (str.isNullOrEmpty()) return null
        return try {
            formatter.parse(str)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * "yyyy/MM/dd HH:mm:ss" の文字列を日付にする。
     */
    @JvmStatic
    fun toDate(str: String?): Date? = parseSafety(SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN), str)

    /**
     * 更新日時（分まで）: "yyyy/MM/dd HH:mm"。
     */
    @JvmStatic
    fun createUpdateTime(): String = getCurrentTime("yyyy/MM/dd HH:mm")

    /**
     * 更新日時（秒まで）: "yyyy/MM/dd HH:mm:ss"。
     */
    @JvmStatic
    fun createUpdateTimeWithSeconds(): String = getCurrentTime("yyyy/MM/dd HH:mm:ss")

    /**
     * 日時を format で文字列にする（省略時は現在時刻）。
     */
    @JvmStatic
    fun getCurrentTime(format: String, date: Date = Date()): String = SimpleDateFormat(format, Locale.JAPAN).format(date)

    /**
     * 日付文字列の書式を変える。解析できない場合は元の文字列。
     */
    @JvmStatic
    fun dateFormat(str: String, fromFormat: String, toFormat: String): String =
        dateFormatNoReplace(str, fromFormat, toFormat) ?: str

    /**
     * 日付文字列の書式を変える。解析できない場合は null。
     */
    @JvmStatic
    fun dateFormatNoReplace(str: String?, fromFormat: String, toFormat: String): String? {
        // Non-lenient parsing rejects out-of-range fields, so month 13 or day 32 gives null
        // instead of rolling over into the next month or year.
        val date = parseSafety(SimpleDateFormat(fromFormat, Locale.JAPAN).apply { isLenient = false }, str) ?: return null
        return SimpleDateFormat(toFormat, Locale.JAPAN).format(date)
    }

    /**
     * 日時に年・月・日・時・分・秒・ミリ秒を加える。
     */
    @JvmStatic
    fun add(date: Date, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int, millisecond: Int): Date {
        // The calendar uses the default time zone and locale.
        val calendar = Calendar.getInstance().apply { time = date }
        // Fields are added from years down to milliseconds, and a month add clamps the day, so
        // adding one month to day 31 of a month that comes before a 30-day month gives day 30
        // before the days are added.
        calendar.add(Calendar.YEAR, year)
        calendar.add(Calendar.MONTH, month)
        calendar.add(Calendar.DAY_OF_MONTH, day)
        calendar.add(Calendar.HOUR_OF_DAY, hour)
        calendar.add(Calendar.MINUTE, minute)
        calendar.add(Calendar.SECOND, second)
        calendar.add(Calendar.MILLISECOND, millisecond)
        return calendar.time
    }
}
