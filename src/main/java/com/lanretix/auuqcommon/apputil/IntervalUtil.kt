/*
 * Tracks interval end times and a once-a-day check. An interval's length in seconds comes from
 * general resource data under fixedValueKey, and that same fixedValueKey, optionally suffixed with
 * a caller key, names the end time stored in CommonDataProvider. isIntervalPeriod compares now
 * with the stored end, or resets it when none is usable. saveNextTimeInterval starts an interval
 * and clearInterval ends one. End times are stored as yyyy/MM/dd HH:mm:ss strings, so every writer
 * and reader must use this one pattern.
 */
package com.lanretix.auuqcommon.apputil

import com.lanretix.auuqcommon.const_.AppConst.MyauIntervalType
import com.lanretix.auuqcommon.const_.AppConst.MyauOneExecProcType
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.DateDataProvider
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.auuqcommon.util.log
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class IntervalUtil {

    companion object {
        /**
         * A new SimpleDateFormat is built on each call, because that class is not thread-safe and
         * cannot be shared.
         */
        private fun createDateFormatterForInterval(): DateFormat {
            return SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN)
        }

        /**
         * Returns true while now is strictly before the stored end time, meaning the caller is
         * still inside the interval. When no end time is stored, it returns false: VER_CHECK
         * starts a new interval, and every other type clears the stored value.
         */
        fun isIntervalPeriod(intervalType: MyauIntervalType,
                             key: String? = null,
                             fixedValueKey: String,
                             defaultValue: Int
        ): Boolean {
            val formatter = createDateFormatterForInterval()
            val now = Date()

            val keyName = intervalUdKeyName(intervalType, key, fixedValueKey)
            log("key = $keyName")
            var currentInterval = CommonDataProvider.getIntervalValue(keyName)
            log("now = ${formatter.format(now)} vs currentInterval = $currentInterval")

            // nextTime is the end that an interval started right now would have, and a stored end
            // later than that is discarded. With a 3600-second interval at 10:00, nextTime is
            // 11:00, so a stored 12:00 is cleared and a stored 10:30 is kept.
            val nextTimeStr = getNextTimeInterval(intervalType, fixedValueKey, defaultValue)
            val nextTime = DateUtil.parseSafety(formatter, nextTimeStr)
            val baseTime = if (!StringUtil.isEmpty(currentInterval)) DateUtil.parseSafety(formatter, currentInterval) else null
            if (nextTime != null && baseTime != null && nextTime < baseTime) {
                log ("現在日付 + Interval < 設定された interval. インターバルをクリアする.")
                currentInterval = ""
            }

            var isIntervalOk = false
            if (StringUtil.isEmpty(currentInterval)) {
                if (intervalType == MyauIntervalType.VER_CHECK) {
                    saveNextTimeInterval(intervalType, null, fixedValueKey, defaultValue)
                } else {
                    clearInterval(intervalType, key, fixedValueKey)
                }
            } else {
                // baseTime is the parsed stored end. With a stored 10:30 and now at 10:15,
                // compareTo is negative and the result is true; at 10:30 or later it is false.
                val intervalDate = baseTime
                val result = intervalDate?.let { now.compareTo(it) }
                if (result == null
                    || result < 0) {
                    isIntervalOk = true
                }
            }

            outputLog(isIntervalOk, intervalType, key)
            return isIntervalOk
        }

        private fun outputLog(isIntervalOk: Boolean, intervalType: MyauIntervalType, key: String?) {
        log("インターバル：${if(isIntervalOk) "内" else "外"}`",
            "type:$intervalType")
        }

        /**
         * Writes an empty string instead of removing the entry, and isIntervalPeriod reads empty
         * as no interval.
         */
        fun clearInterval(intervalType: MyauIntervalType, key:String? = null, fixedValueKey: String) {
            val keyName = intervalUdKeyName(intervalType, key, fixedValueKey)
            // Tests the composed keyName, so a null key clears the value stored under fixedValueKey.
            if (!StringUtil.isEmpty(keyName)) {
                CommonDataProvider.saveIntervalValue(keyName, "")
            }
        }

        fun saveNextTimeInterval(intervalType: MyauIntervalType, key:String? = null, fixedValueKey: String, defaultValue: Int) {

            val nextTime = getNextTimeInterval(intervalType, fixedValueKey, defaultValue)
            // Shadows the parameter key with the composed storage name.
            val key = intervalUdKeyName(intervalType, key, fixedValueKey)

            if (!StringUtil.isEmpty(key)) {
                log("インターバルセット：interval key = $key nextTime = $nextTime")
                CommonDataProvider.saveIntervalValue(key, nextTime)
            }
        }

        private fun getNextTimeInterval(intervalType: MyauIntervalType, fixedValueKey: String, defaultValue: Int): String {

            var intervalTime = ResourceManager.getGeneralDataInt(fixedValueKey, defaultValue)

            val formatter = createDateFormatterForInterval()

            val calendar = Calendar.getInstance()
            calendar.time = Date()
            // Adds the configured seconds to now, so 86400 yields the same clock time one day
            // later.
            calendar.add(Calendar.SECOND, intervalTime)
            val nextTime = formatter.format(calendar.time)

            return nextTime
        }

        /**
         * Joins the two keys with a colon: fixedValueKey A with key b gives A:b, and a null key
         * gives A alone. Different keys therefore keep separate end times under one interval
         * setting.
         */
        private fun intervalUdKeyName(intervalType: MyauIntervalType, key: String?, fixedValueKey: String): String {
            var keyName = fixedValueKey
            keyName = key?.let { "$keyName:$key" } ?: run { keyName }

            return keyName
        }

        /**
         * Returns true when today's work counts as done and false when it should run. Only
         * SEND_RLL_PERMISSION_STATUS reads a last-run date; any other type leaves lastDate null
         * and returns false.
         */
        fun isAlreadyExecute(execType: MyauOneExecProcType, className: String): Boolean {
            var buf = ""
            var lastDate: Date? = null
            if(execType == MyauOneExecProcType.SEND_RLL_PERMISSION_STATUS) {
                buf = "位置検索パーミッション設定状態送信"
                lastDate = DateDataProvider.getLastSendRllPermissionStatusDate()
            }

            //最後にこの処理を行った時間がない場合は本日初めての処理なので実行する。
            if(lastDate == null) {
                log("$buf:未実施:$className", "本日の処理実行")
                return false
            }

            val curTimeFormat = SimpleDateFormat("yyyyMMddHH", Locale.JAPAN)
            val ymdFormat = SimpleDateFormat("yyyyMMdd", Locale.JAPAN)

            val curDate = Date()
            val curTime = curTimeFormat.format(curDate)

            log("現在の時間　:$curTime")

            var baseHour = ResourceManager.getGeneralData("DISP_UPDATE_BASE_TIME", "10")
            log("BASE_HOUR　　:$baseHour")

            val isBaseHourInt = StringUtil.isDigit(baseHour)

            //BASE_HOURが数値でない場合はインターバル外と判断する
            if(!isBaseHourInt) return true

            //BASE_HOURが範囲外の数値の場合もインターバル外と判断する
            val baseHourInt = baseHour.toInt()

            if(baseHourInt < 0 || baseHourInt > 23) return true

            //BASE_HOURに２桁分の日付を合わせる（1の場合は01にする必要があるので）
            if(baseHour.length == 1) {
                baseHour = "0$baseHour"
                log("baseHourにゼロをつけた値　　:$baseHour")
            }
            //基準時間：現在時刻の年月日+BASE_HOURの時間の時刻を取得
            val curYMD = ymdFormat.format(curDate)
            // Both strings are fixed-width yyyyMMddHH digits, so comparing them as text orders
            // them by time.
            val baseTime = "$curYMD$baseHour"

            log("基準時間(現在時刻の年月日+BASE_HOUR)　　:$baseTime")

            var result = true

            // Before today's base hour, result stays true and nothing runs yet. From the base hour
            // on, it runs only if the last run, truncated to the hour, came earlier. With base 10
            // and now at 11 o'clock, a last run at 09 gives false, while a last run at 10:45 gives
            // true.
            if(baseTime.compareTo(curTime) <= 0) {
                val lastUpdateTime = curTimeFormat.format(lastDate)

                log("最終更新時間:$lastUpdateTime")

                result = lastUpdateTime.compareTo(baseTime) >= 0
            }

            if(result) {
                log("$buf:実施済み", "本日の処理実行")
            }
            else {
                log("$buf:未", "本日の処理実行")
            }

            log("interval isAlreadyExecute result: $result ${if(result) "済" else "未"}")

            return result
        }
    }
}
