/*
 * Runs the work of a scheduled job when MyauJobService is woken for an id. executeScheduledTask
 * reloads resources and sends the AUTO_UPDATE id to autoUpdate. That method skips suppressed
 * hours, and it keeps a saved start time and a processing flag in CommonDataProvider so two
 * updates do not overlap. Each path through autoUpdate, the error path included, calls
 * JobScheduleLogic.setSchedule with overwrite enabled, so the chain of one-shot jobs keeps going.
 */
package com.lanretix.cs.common.logic.service

import android.content.Context
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.cs.main.AutoUpdateController
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * JobSchedulerの定期処理タスクロジック
 */
class JobTaskLogic {

    /**
     * DEADLINE_LATENCY is the margin, in ms, that JobScheduleLogic adds to the minimum delay to
     * set the job's deadline.
     */
    companion object {
        // 実行最大間隔(ms)
        const val DEADLINE_LATENCY = 60000L

        private const val VALUE_PUSH_NOTIFICATION_JOB_ID_RETRY = 300
        /*
         * 処理実行
         *
         * @param context コンテキスト
         * @param jobId JobId
         */
        fun executeScheduledTask(context: Context?, jobId: Int) {

            // リソースリロード
            if (context == null) return
            // Resources are reloaded before the stop hours and delays are read from
            // ResourceManager, so changed settings take effect on this run.
            ResourceManager.loadResource(true)

            // Ids that match no JobId are ignored and are not rescheduled.
            if (jobId == JobId.AUTO_UPDATE.rawValue) {
                // 自動更新タスク
                autoUpdate(context)
            }
        }

        /**
         * 自動更新
         *
         * @param context コンテキスト
         */
        private fun autoUpdate(context: Context) {
            // 更新抑制時間内であれば次回のスケジュールだけ再設定
            if (!JobScheduleLogic.checkWithoutStopTime(JobId.AUTO_UPDATE)) {
                log("更新抑制時間内のため、次の自動更新時間だけ設定する")
                // Overwrite is true because this job has just fired, so a new delay has to be set
                // for the chain to go on.
                JobScheduleLogic.setSchedule(context, JobId.AUTO_UPDATE, true)
                return

            }

            // This pattern must match both the parse of the saved start time and the format used
            // when it is saved below.
            val formatDate = SimpleDateFormat("yyyy,MM,dd,HH,mm,ss", Locale.JAPAN)

            try {
                val nowDate = Date()

                var startTime: Date? = null
                val startValue = CommonDataProvider.getAutoUpdateStartTime()

                if (!StringUtil.isEmpty(startValue)) {
                    // 前回実行時刻
                    startTime = formatDate.parse(startValue)
                }

                /** 判断基準：前回実行時刻＋10分 */
                var beforeStartRangeDate: Date? = null
                if (startTime != null) {
                    beforeStartRangeDate = DateUtil.add(startTime, 0, 0, 0, 0, 10, 0, 0)
                }

                // A flag older than ten minutes is treated as stale and cleared: with a start at
                // 10:00:00, a run at 10:05 skips the update, while a run at 10:11 clears the flag
                // and updates.
                if (beforeStartRangeDate != null && nowDate.after(beforeStartRangeDate)) {
                    CommonDataProvider.saveAutoUpdateProcessing(false)
                }

                // 更新処理中であれば実行しない
                var isRunning = CommonDataProvider.getAutoUpdateProcessing()

                val isShortSchedule = DevDataProvider.getDebugData("is_short_schedule") == "1"

                // 起動間隔が10分未満だと実行されない場合
                val startTime2 = Date()
                if(!isRunning) {
                    // 更新処理を開始
                    CommonDataProvider.saveAutoUpdateProcessing(true)
                    // The flag and start time are saved before the controller runs, so an
                    // overlapping run within ten minutes sees the update as in progress.
                    val schedule = formatDate.format(startTime2)
                    CommonDataProvider.saveAutoUpdateStartTime(schedule)
                    AutoUpdateController.receiveUpdateAtBackgroundFetch(context)
                } else {
                    log("起動間隔が10分未満のため実行しませんでした。 現在時刻=$nowDate, 最終実行時刻=$startTime")
                }

                // 再設定する
                JobScheduleLogic.setSchedule(context, JobId.AUTO_UPDATE, true)

            } catch (e: Exception) {
                // Parse errors and controller exceptions end up here; the flag is reset so that
                // the next run is not blocked.
                log("自動更新失敗", throwable = e)
                // 再設定
                JobScheduleLogic.setSchedule(context, JobId.AUTO_UPDATE, true)
                // 処理中フラグを戻す(異常終了対策)
                CommonDataProvider.saveAutoUpdateProcessing(false)
            }
        }

        /** JobId */
        enum class JobId (val rawValue : Int) {

            /** 自動更新 */
            AUTO_UPDATE(102);

            companion object {
                /**
                 * Returns an empty string when no constant has the given rawValue.
                 */
                fun findName(id:Int): String {
                    for (num in values()) {
                        if (id == num.rawValue) {
                            return num.name
                        }
                    }
                    return ""
                }
            }
        }
    }
}
