/*
 * Formats, parses and shifts java.util.Date values using Japanese-locale SimpleDateFormat
 * patterns, all called through the companion object. Strict parsing returns null or an empty
 * string on bad input, while the lenient String extension returns null. Formatting helpers build a
 * fresh formatter on each call in the default time zone. Two compact formatters are shared instead
 * and handed out for reuse. addTime shifts a date field by field through a Calendar.
 */
package app.web

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

abstract class DateUtils {
    companion object formatter {
        /**
         * Shared instances returned by the two getters below; passing one of them to parseDate
         * also switches leniency off on it.
         */
        private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.JAPAN)
        private val dateTimeFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN)

        fun getDateFormat(): SimpleDateFormat {
            return dateFormat
        }

        fun getDateTimeFormat(): SimpleDateFormat {
            return dateTimeFormat
        }

        fun parseDate(df: DateFormat, str: String?): Date? {
            if (str.isNullOrEmpty()) {
                return null
            }
            try {
                // Strict mode rejects out-of-range fields such as month 13 instead of rolling them
                // over, and the setting stays on the passed formatter after the call.
                df.isLenient = false
                return df.parse(
                    str
                )
            } catch (e: ParseException) {
                return null
            }
        }

        /**
         * Unlike parseDate, this keeps SimpleDateFormat's default lenient mode, so out-of-range
         * fields roll over; any failure, including an invalid pattern, yields null.
         */
        fun String.parseDateWithPattern(pattern: String = "yyyy/MM/dd HH:mm:ss"): Date? {
            var date: Date? = null
            var dateFormat: DateFormat? = null
            try {
                dateFormat = SimpleDateFormat(pattern, Locale.JAPAN)
            } catch (ignored: IllegalArgumentException) {
                // invalid pattern: no date
            }
            if (dateFormat != null) {
                try {
                    date = dateFormat.parse(this)
                } catch (ignored: ParseException) {
                    // unparsable text: no date
                }
            }
            return date
        }

        fun addTime(
            date: Date = Date(),
            add_year: Int = 0, add_month: Int = 0, add_day: Int = 0,
            add_hour: Int = 0, add_min: Int = 0, add_sec: Int = 0, add_msec: Int = 0
        ): Date {
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = date
            // Fields are added largest first, so a month added to a day-31 date is clamped to that
            // month's last day before add_day counts on from there; zero amounts are skipped.
            if (add_year != 0) calendar.add(Calendar.YEAR, add_year)
            if (add_month != 0) calendar.add(Calendar.MONTH, add_month)
            if (add_day != 0) calendar.add(Calendar.DAY_OF_MONTH, add_day)
            if (add_hour != 0) calendar.add(Calendar.HOUR_OF_DAY, add_hour)
            if (add_min != 0) calendar.add(Calendar.MINUTE, add_min)
            if (add_sec != 0) calendar.add(Calendar.SECOND, add_sec)
            if (add_msec != 0) calendar.add(Calendar.MILLISECOND, add_msec)
            return calendar.time
        }

        fun format2(format: String, date: Date = Date()): String {
            // Each call builds a new formatter in the default time zone; an invalid pattern throws
            // IllegalArgumentException here, since nothing catches it.
            return SimpleDateFormat(format, Locale.JAPAN).format(
                date
            )
        }

        fun formatNow(): String {
            return format2("yyyy/MM/dd HH:mm:ss", Date())
        }

        fun formatMinute(): String {
            return format2("yyyy/MM/dd HH:mm")
        }

        fun formatMillis(): String {
            return format2("yyyy/MM/dd HH:mm:ss.SSS")
        }

        fun getCurrentTimeMillis(): String {
            // Epoch milliseconds as a plain decimal string, not a formatted date.
            return System.currentTimeMillis().toString()
        }

        fun convertDateFormat(data: String, inputDataFmt: String, outPutDataFmt: String): String {
            val sdf = SimpleDateFormat(inputDataFmt, Locale.JAPAN)
            val df = SimpleDateFormat(outPutDataFmt, Locale.JAPAN)
            try {
                sdf.isLenient = false
                // Empty or malformed data, or values that strict parsing rejects, raise
                // ParseException and so give an empty string.
                return df.format(sdf.parse(data))
            } catch (ignored: ParseException) {
                return ""
            }
        }

        fun convertDateRemovingSlashes(data: String, inputDataFmt: String, outPutDataFmt: String): String {
            if (data.isEmpty()) {
                return ""
            }
            val sdf = SimpleDateFormat(inputDataFmt, Locale.JAPAN)
            val df = SimpleDateFormat(outPutDataFmt, Locale.JAPAN)
            try {
                sdf.isLenient = false
                // Every slash is stripped before parsing, so inputDataFmt must describe the text
                // without slashes, for example yyyyMMdd for slash-separated year, month and day.
                return df.format(sdf.parse(data.replace("/", "")))
            } catch (ignored: ParseException) {
                return ""
            }
        }
    }
}
