/*
 * Keeps a single app log file for debug builds. checkLogFile reopens send_log/appLog.txt and sets
 * the enabled flag from the developer setting, and write then appends timestamped lines to it.
 * Before reopening, sendLog.txt is reseeded with "logStart" once the recorded creation date has
 * passed its threshold, and the new date is saved. All state lives in the companion, so
 * checkLogFile must run before write produces anything.
 */
package app.auth2

import app.config.AppConfig
import app.web.AppLog
import app.web.DateUtils
import app.web.FileUtil
import com.lanretix.auuqcommon.dao.DateDataProvider
import com.lanretix.auuqcommon.devfunction.DevSettingsStore
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class LogWriter {

    companion object {

        private var logEnabled: Boolean = false
        private val logDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.JAPAN)


        val isLogEnabled: Boolean
            get() = logEnabled


        /** 必要なら送信用ログを作り直し、ログ出力先と有効フラグを設定する（"measure" 以外の場合のみ）。 */
        fun checkLogFile() {
            // Release builds and the measure flavor, in any letter case, skip setup, which leaves
            // logging off and the writer null.
            if (AppConfig.isDebug()
                && !AppConfig.flavor.equals(
                    "measure", ignoreCase = true)) {
                writeLog()
            }
        }

        fun setLogEnabled(enabled: Boolean) { logEnabled = enabled }

        /** Appends [message] with the time to the log file while logging is enabled. */
        fun write(message: String) {
            if (!logEnabled) return
            try {
                // Flushes after every line; while the writer is null the call does nothing.
                logWriter?.apply { write(logDateFormat.format(Date()) + " " + message); newLine(); flush() }
            } catch (e: IOException) {
                AppLog.error("error", "error", e)
            }
        }

        // =========================================================================
        // Helpers
        // =========================================================================

        private fun writeLog() {
            val date = Date()

            migrateLogUploadHour(date)

            try {
                val logFileName = FileUtil.getFilePath("send_log", "appLog.txt")
                // FileWriter without append truncates appLog.txt, so each setup starts an empty
                // log; on IOException the previous writer stays in place.
                val logWriter1 = FileWriter(File(logFileName))
                logWriter = BufferedWriter(logWriter1)
            } catch (e: IOException) {
                AppLog.error("error", "error", e)
            }

            // Set even when opening the file failed; only the exact value "1" enables logging.
            logEnabled = DevSettingsStore.getValue("log_output") == "1"
        }

        private fun migrateLogUploadHour(inputDate: Date) {
            if (!isPastNextLogStart(inputDate)) return

            try {
                val fileName5 = "sendLog.txt"
                val folder5 = "send_log"

                FileUtil.prepareFile(folder5, fileName5)
                val stream = ByteArrayInputStream("logStart".toByteArray(charset("UTF-8")))
                FileUtil.copyToFile(stream, File(FileUtil.getFilePath(folder5, fileName5)))
                // Saving this date moves the next threshold forward, so reseeding happens once per
                // threshold crossing.
                DateDataProvider.saveSendLogFileCreateDate(inputDate)
            } catch (e: IOException) {
                AppLog.error("error", "error", e)
            }
        }

        /** 記録日がなければ true。あれば翌日の日付に "030000" を付けた時刻より後かどうかを返す。 */
        private fun isPastNextLogStart(date: Date): Boolean {
            val lastDate = DateDataProvider.getSendLogFileCreateDate() ?: return true
            val nextDay = DateUtils.addTime(lastDate, add_day = 1)
            val threshold = DateUtils.getDateFormat().format(nextDay) + "030000"
            // Date.after is strict, so a time exactly at the threshold gives false.
            return date.after(DateUtils.getDateTimeFormat().parse(threshold))
        }

        private var logWriter: BufferedWriter? = null
    }
}
