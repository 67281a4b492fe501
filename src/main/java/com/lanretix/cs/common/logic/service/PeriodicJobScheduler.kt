/*
 * Schedules, cancels and times the app's JobScheduler jobs, which MyauJobService runs.
 * scheduleAutoUpdate and schedulePeriodicJob lead to scheduleJob, which builds a persisted JobInfo
 * whose window starts after a delay from getMinimumDelay (a fixed part plus a random part, both
 * read from RemoteConfig) and ends one minute later. The job is submitted only when the caller
 * asks to overwrite or no job with that ID is pending. Each submission writes a readable next-run
 * window to DevSettingsStore under PREF_KEY plus the job ID, which the reset methods blank.
 * isOutsideSuppressionTime lets AutoUpdateJobs skip runs during listed hours.
 */
package com.lanretix.cs.common.logic.service

import app.web.AppLog
import app.web.AppResources
import app.web.TextUtils2
import app.config.RemoteConfig
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.devfunction.DevSettingsStore
import com.lanretix.cs.common.logic.widget.WidgetHelper
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit

abstract class PeriodicJobScheduler {
    companion object Scheduler {
        private val random = Random()

        /**
         * すべての定期実行（JobScheduler）をキャンセルします。
         */
        private fun cancelAllSchedules() {
            AppLog.log("cancelPeriodicSchedule")
            val sched = getJobScheduler()
            // cancelAll removes every job this app has scheduled, not only those in JobType; a
            // null scheduler means nothing is cancelled.
            sched?.cancelAll()
        }

        /**
         * 定期実行（JobScheduler）をキャンセルします。
         *
         * @param context Context コンテキスト
         * @param jobType JobType ジョブ種別
         */
        private fun cancelSchedule(context: Context, jobType: AutoUpdateJobs.Dispatcher.JobType) {
            AppLog.log("cancelPeriodicSchedule jobId " + jobType.jobId)
            var sched: JobScheduler? = null
            // Uses the caller's context, whereas cancelAllSchedules goes through getJobScheduler
            // and AppResources.
            val systemService = context.getSystemService(Context.JOB_SCHEDULER_SERVICE)
            if (systemService is JobScheduler) {
                sched = systemService
            }
            sched?.cancel(jobType.jobId)
        }

        /**
         * 対象時刻が抑制時間外か判定
         *
         * @param remoteConfigKey String リモートコンフィグのキー
         * @param fallbackHardcoded String リモートコンフィグに値がない場合のフォールバック
         * @return Boolean true:抑制時間外
         */
        private fun isAllowedHour(remoteConfigKey: String, fallbackHardcoded: String): Boolean {
            // The hour of day, 0 to 23, as plain decimal text such as "9" or "13", for comparison
            // with the configured strings.
            val time = Calendar.getInstance(Locale.JAPAN).get(Calendar.HOUR_OF_DAY).toString()
            // 時刻をカンマ区切りで取得し、リストにセット
            val rem = RemoteConfig.getString(remoteConfigKey)
            // Entries are compared as exact strings, so "13" matches at 13:xx but " 13" with a
            // space or "09" never matches.
            var listTime = rem.split(",")
            // An empty remote value falls back to the hardcoded list; otherwise the remote list
            // fully replaces it.
            if(TextUtils2.helpers.isNullOrEmpty(rem)) {
                listTime = fallbackHardcoded.split(",")
            }
            AppLog.log("抑制時間設定値 " + remoteConfigKey + "=" + listTime)
            // Example with the fallback "9,12,13,14": at 13:40 the hour "13" is listed, so this
            // returns false and the run is suppressed; at 15:00 it returns true.
            return !listTime.contains(time)
        }

        /**
         * 定期実行の次回実行時刻を保存
         *
         * @param jobType JobType ジョブ種別
         * @param minliliTime Long 最低間隔（ミリ秒）
         * @param actualLiliTime Long 実行期限（ミリ秒）
         */
        private fun saveNextRunTime(
            jobType: AutoUpdateJobs.Dispatcher.JobType,
            minliliTime: Long,
            actualLiliTime: Long
        ) {
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN)
            val current = System.currentTimeMillis()
            // Both ends count from now; with the normal one-minute window the text shows two times
            // sixty seconds apart, which records the requested window rather than the actual run
            // time.
            val next =
                sdf.format(Date(current + minliliTime)) + " - " + sdf.format(Date(current + actualLiliTime))
            val msg = "次回時刻[$jobType]=${next}"
            AppLog.log(msg)

            // 次回実行時刻を保存
            val key = PREF_KEY + jobType.jobId
            // One key per job ID, so each job keeps only its latest window; the reset methods
            // blank it.
            DevSettingsStore.setString(key, msg)
        }

        /**
         * JobScheduler を取得します。
         *
         * @return JobScheduler インスタンス、取得出来なければnull
         */
        private fun getJobScheduler(): JobScheduler? {
            // Uses the application-wide context from AppResources, so no caller context is needed;
            // returns null if the service is not a JobScheduler.
            val systemService = AppResources.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)
            return if (systemService is JobScheduler) {
                systemService
            } else {
                null
            }
        }

        /** タイプ別にちがう最低時間を返す
         * @param jobType JobType
         * @return Long
         */
        private fun getMinimumDelay(jobType: AutoUpdateJobs.Dispatcher.JobType): Long {
            // jobタイプごとに最低実行時間を設定
            return when (jobType) {
                // With the fallbacks this is 24 fixed hours plus up to 12 random hours, so from 24
                // h to just under 36 h. Other types get no delay.
                AutoUpdateJobs.Dispatcher.JobType.AUTO_UPDATE -> calculateRandomDelay("AUTO_UPDATE_MIN_TIME", "AUTO_UPDATE_DIVIDE_TIME",
                    divideTimeFallback = AppConst.DEFAULT_AUTO_UPDATE_DIVIDE_TIME, fixedTimeFallback = AppConst.DEFAULT_AUTO_UPDATE_MIN_TIME)
                else -> 0
            }
        }

        /**
         * JobScheduler に登録されているジョブの中に、指定されたジョブ種別のジョブがあるかどうかを判定します。
         *
         * @param sched JobScheduler インスタンス
         * @param jobType ジョブ種別
         * @return true: 登録済み / false: 未登録
         */
        private fun isJobPending(sched: JobScheduler, jobType: AutoUpdateJobs.Dispatcher.JobType): Boolean {
            // Stays false for an empty pending list; the loop stops at the first job whose ID
            // matches.
            var isScheduled = false
            val jobId = jobType.jobId
            // getAllPendingJobs lists only jobs scheduled by this app, so the ID alone identifies
            // the job.
            val pendingJobs = sched.getAllPendingJobs()
            for (pendingJob in pendingJobs) {
                isScheduled = pendingJob.id == jobId
                if (isScheduled) {
                    break
                }
            }
            return isScheduled
        }

        /**
         * ジョブスケジューラーへジョブを登録、或いは上書きします。
         *
         * @param context Context
         * @param jobType JobType ジョブ種別
         * @param isUpdate Boolean true:登録済みでも上書きする
         * @param delayTime Long 遅延時間(ms)
         */
        private fun scheduleJob(
            context: Context,
            jobType: AutoUpdateJobs.Dispatcher.JobType,
            isUpdate: Boolean,
            delayTime: Long
        ) {
            val builder = JobInfo.Builder(jobType.jobId, ComponentName(context, MyauJobService::class.java))
            var minimumLatency = delayTime
            // The deadline is one minute after the earliest start, so the job is run by then even
            // if other conditions are unmet.
            var overrideDeadline = delayTime + 60000L

            val isShortSchedule = DevSettingsStore.getString("is_short_schedule") == "1"
            if (isShortSchedule) {
                // The short schedule turns hours into seconds: 24 h is 86,400,000 ms, which
                // becomes 24,000 ms (24 s), with a 6 s window instead of one minute.
                minimumLatency = delayTime / 3600
                overrideDeadline = minimumLatency + 6000L
            }
            // 新しく作成されたJobInforを構成する最小遅延時間を設定します。
            builder.setMinimumLatency(minimumLatency)
            builder.setOverrideDeadline(overrideDeadline)
            // A persisted job survives a reboot, and the platform requires the
            // RECEIVE_BOOT_COMPLETED permission for this.
            builder.setPersisted(true)
            builder.setRequiresDeviceIdle(false)
            val systemService = context.getSystemService(Context.JOB_SCHEDULER_SERVICE)
            var sched: JobScheduler? = null
            if (systemService is JobScheduler) {
                sched = systemService
            }
            if (sched == null) {
                // Without a scheduler nothing is saved or submitted, and the call returns without
                // logging.
                return
            }
            val isScheduled = isJobPending(sched, jobType)
            if (isShortSchedule) {
                AppLog.log("setPeriodicSchedule jobId ${jobType.jobId} minimumLatency $minimumLatency : ${minimumLatency / 1000F}s isUpdate $isUpdate isScheduled $isScheduled")
            } else {
                AppLog.log("setPeriodicSchedule jobId ${jobType.jobId} minimumLatency $minimumLatency : ${minimumLatency / 3600000F}h isUpdate $isUpdate isScheduled $isScheduled")
            }
            // schedule replaces any pending job with the same ID, so isUpdate true restarts the
            // delay from now; with isUpdate false, an existing pending job keeps its original
            // timing.
            if (isUpdate || !isScheduled) {
                saveNextRunTime(jobType, minimumLatency, overrideDeadline)
                sched.schedule(builder.build())
            } else {
                AppLog.log("上書きなしでかつスケジュール済、または上書きありでかつスケジュールなし、のためスケジュールを上書きしませんでした")
            }
        }

        /**
         * 全ジョブの定期実行（JobScheduler）を抑止します。
         */
        fun resetAllSchedules() {
            // All of the app's jobs are cancelled first, then the saved window text is blanked for
            // each JobType.
            cancelAllSchedules()
            for (jobType in AutoUpdateJobs.Dispatcher.JobType.values()) {
                DevSettingsStore.setString(PREF_KEY + jobType.jobId, "")
            }
        }

        /**
         * 指定したジョブの定期実行（JobScheduler）を抑止します。
         *
         * @param context Context コンテキスト
         * @param jobId JobType ジョブ種別
         */
        fun resetSchedule(context: Context, jobId: AutoUpdateJobs.Dispatcher.JobType) {
            // Cancels by job ID through the given context, then blanks that job's saved window
            // text.
            cancelSchedule(context, jobId)
            val key = PREF_KEY + jobId.jobId
            DevSettingsStore.setString(key, "")
        }

        /**
         * 指定したジョブが抑制時間外か判定します。
         *
         * @param jobId JobType ジョブ種別
         *
         * @return Boolean true: 抑制時間外
         */
        fun isOutsideSuppressionTime(jobId: AutoUpdateJobs.Dispatcher.JobType): Boolean {
            // Only AUTO_UPDATE has configured hours; any other type counts as suppressed.
            return when (jobId) {
                // jobタイプごとに抑制時間を設定
                AutoUpdateJobs.Dispatcher.JobType.AUTO_UPDATE -> isAllowedHour("AUTO_UPDATE_STOP_TIME",  "9,12,13,14")
                else -> false
            }
        }

        /**
         * 定期実行の次回実行までの時間を算出。
         *
         * @param remoteConfigFixedTimeKey String? 固定時間（H）、リモートコンフィグのキー
         * @param divideTimeKey String 乱数範囲（振り分け時間）（H）、リモートコンフィグのキー
         * @param divideTimeFallback Int 乱数範囲のデフォルト値（H）
         * @param fixedTimeFallback Int 固定時間デフォルト値（H）
         * @return 固定時間 + 乱数（振り分け時間）(ms)
         */
        fun calculateRandomDelay(
            remoteConfigFixedTimeKey: String?,
            divideTimeKey: String,
            divideTimeFallback: Int,
            fixedTimeFallback: Int
        ): Long {
            // divideTimeHour is used only in the log; the same key is read again for the
            // calculation.
            val divideTimeHour = RemoteConfig.getLong(divideTimeKey, divideTimeFallback.toLong())
            // The random range is converted to whole seconds as an Int, so a range of 12 h becomes
            // 43,200 s.
            val divideTime = TimeUnit.HOURS.toSeconds(RemoteConfig.getLong(divideTimeKey, divideTimeFallback.toLong())).toInt()
            var randomTime = 0L
            if (divideTime > 0) {
                // nextInt gives 0 up to divideTime minus 1 seconds, which are then converted to
                // milliseconds, so for 12 h the random part is 0 to 43,199,000 ms. A zero or
                // negative range skips this, because nextInt rejects a bound of 0 or less.
                randomTime = TimeUnit.SECONDS.toMillis(random.nextInt(divideTime).toLong())
            }
            var fixedTimeMs: Long = 0
            // A null key gives no fixed part, so the delay is only the random part; the fallback
            // applies when RemoteConfig has no value.
            if (remoteConfigFixedTimeKey != null) {
                val fixedTimeHour = RemoteConfig.getLong(remoteConfigFixedTimeKey, fixedTimeFallback.toLong())
                fixedTimeMs = TimeUnit.HOURS.toMillis(fixedTimeHour)
            }
            // Example: a fixed 24 h is 86,400,000 ms; with a random 3,600 s the total is
            // 86,400,000 + 3,600,000 = 90,000,000 ms, or 25 h.
            val actualTime = fixedTimeMs + randomTime
            AppLog.log("実行間隔(ms)=$actualTime, 最低間隔(h)=$fixedTimeMs, 振り分け時間設定値(h)=$divideTimeHour, 振り分け時間(m)=$randomTime")
            return actualTime
        }

        /**
         * 自動更新定時実行をスケジュールします。
         *
         * @param context Context コンテキスト
         */
        fun scheduleAutoUpdate(context: Context) {
            ResourceManager.loadResource(true)
            val updater = WidgetHelper
            // The auto-update job exists only while at least one widget ID is present; with none,
            // any pending job is cancelled.
            if (updater.getWidgetIds().isNotEmpty()) {
                // isUpdate false keeps a pending job's timing, so repeated calls do not keep
                // pushing the next run back.
                schedulePeriodicJob(
                    context,
                    AutoUpdateJobs.Dispatcher.JobType.AUTO_UPDATE, false
                )
            } else {
                resetSchedule(context, AutoUpdateJobs.Dispatcher.JobType.AUTO_UPDATE)
            }
        }

        /**
         * 定期実行するバックグラウンド処理を登録します。
         *
         * @param context Context
         * @param jobId ジョブ種別
         * @param isUpdate true:登録済みでも上書きする
         * @param delayTime Long 遅延時間(ms)
         */
        fun schedulePeriodicJob(
            context: Context,
            jobId: AutoUpdateJobs.Dispatcher.JobType,
            isUpdate: Boolean,
            delayTime: Long = getMinimumDelay(jobId)
        ) {
            // The default delayTime is evaluated on each call, so each call without a delay draws
            // a new random delay.
            scheduleJob(context, jobId, isUpdate, delayTime)
        }

        /**
         * Appending the job ID gives one DevSettingsStore key per job type; for example, the
         * auto-update key ends in 102.
         */
        private const val PREF_KEY = "pref_next_job_schedule_"
    }
}
