/*
 * Runs background jobs by ID: dispatchJob loads resources and, for the auto-update ID, calls
 * runAutoUpdate. That method skips work during suppressed hours, guards against overlapping runs
 * with a processing flag and start time kept in AppPrefs, and starts the AutoUpdateController
 * fetch. On every path it asks PeriodicJobScheduler to replace the pending job with isUpdate true,
 * so the cycle continues whether the run happened, was skipped or failed.
 */
package com.lanretix.cs.common.logic.service

import app.web.AppLog
import app.web.DateUtils
import app.config.AppConfig
import com.lanretix.auuqcommon.resource.ResourceManager
import app.prefs.AppPrefs
import com.lanretix.cs.main.AutoUpdateController
import com.lanretix.auuqcommon.devfunction.DevSettingsStore
import android.content.Context
import java.util.Date

abstract class AutoUpdateJobs {
    companion object Dispatcher {
        /**
         * ジョブ種別。
         */
        enum class JobType(val jobId: Int) {
            /** 自動更新. */
            AUTO_UPDATE(102);
        }

        /**
         * 自動更新アップデートジョブを実行します。
         *
         * @param context Context
         */
        private fun runAutoUpdate(context: Context) {
            // 抑制設定を確認し、現在何もしては行けない時刻か確認
            if (!PeriodicJobScheduler.Scheduler.isOutsideSuppressionTime(JobType.AUTO_UPDATE)) {
                AppLog.log("更新抑制時間内のため、次の自動更新時間だけ設定する")
                // 時刻以外は何もしないで、次回実行時刻を設定
                PeriodicJobScheduler.Scheduler.schedulePeriodicJob(
                    context,
                    JobType.AUTO_UPDATE,
                    true)
                // The fetch is skipped, but the job is still replaced with a fresh delay, so the
                // periodic cycle keeps going.
                return
            }

            // timeStart stays null when no start time has been saved, and the skip log then shows
            // null.
            var timeStart: Date? = null
            try {
                val timeNow = Date()
                val autoUpdateStartTime = AppPrefs.accessor.getAutoUpdateStartTime()
                if (autoUpdateStartTime != 0L) {
                    timeStart = Date(autoUpdateStartTime)
                    // 起動から10分以上経っていたら必ず実行する
                    val timeStartPlus10 = DateUtils
                        .addTime(timeStart!!, 0, 0, 0, 0, 10, 0, 0)
                    // Example: the flag was set at 10:00 and the job fires at 10:11; 10:11 is
                    // after 10:10, so the flag is cleared and the update runs. At 10:05 the flag
                    // stays set and the run is skipped.
                    if (timeNow.after(timeStartPlus10)) {
                        AppPrefs.accessor.setAutoUpdateProcessing(false)
                    }
                }
                // 処理中の場合は実行しない（短縮スケジュール設定時を除く）
                val isProcessing = AppPrefs.accessor.autoUpdateProcessing
                // The developer setting must be exactly the string "1"; any other value means
                // normal scheduling.
                val isShort = DevSettingsStore.getString("is_short_schedule") == "1"
                // Skips while the flag is set, unless the config is enabled and the short schedule
                // is on, in which case overlapping runs are allowed.
                if (isProcessing && (!AppConfig.current().isEnabled() || !isShort)) {
                    AppLog.log("起動間隔が10分未満のため実行しませんでした。 現在時刻=$timeNow, 最終実行時刻=$timeStart")
                } else {
                    // 自動更新を開始
                    AppPrefs.accessor.setAutoUpdateProcessing(true)
                    // The start time is stored before the fetch, so a flag that is never cleared
                    // is ignored after ten minutes by the check above.
                    val startTime = Date().time
                    AppPrefs.accessor.setAutoUpdateStartTime(startTime)
                    AutoUpdateController.receiveUpdateAtBackgroundFetch(context)
                }
                // 次回の定時実行をスケジュール
                PeriodicJobScheduler.Scheduler.schedulePeriodicJob(
                    context,
                    JobType.AUTO_UPDATE,
                    true)
            } catch (e: Exception) {
                AppLog.logError("自動更新失敗", throwable = e)
                // On failure the job is still rescheduled and the flag cleared, so one exception
                // neither ends the cycle nor blocks the next run.
                PeriodicJobScheduler.Scheduler.schedulePeriodicJob(
                    context,
                    JobType.AUTO_UPDATE,
                    true)
                AppPrefs.accessor.setAutoUpdateProcessing(false)
            }
        }

        /**
         * ジョブ種別に応じたバックグラウンド処理を起動します。
         *
         * @param context Context コンテキスト
         * @param jobId Int ジョブID
         */
        fun dispatchJob(context: Context?, jobId: Int) {
            if (context == null) {
                return
            }

            // Resources load before any job ID is checked, so an unknown ID loads them and then
            // does nothing.
            ResourceManager.loadResource(true)
            if (jobId == JobType.AUTO_UPDATE.jobId) {
                runAutoUpdate(context)
            }
        }
    }
}
