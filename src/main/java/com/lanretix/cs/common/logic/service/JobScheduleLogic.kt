/*
 * Plans, replaces and cancels the app's JobScheduler jobs, and works out how long to wait before
 * the next automatic update. setSchedule turns a JobId into a delay and a deadline, skips the
 * request when the job is already pending and overwriting was not asked for, and otherwise
 * registers a persisted JobInfo aimed at MyauJobService. The wait is a minimum number of hours
 * plus a random spread, both read from ResourceManager with fallback values. checkWithoutStopTime
 * tells the job task whether the current hour is one in which updates are suppressed. Each
 * scheduling or cancel also writes or blanks a per-job text entry in DevDataProvider for the
 * developer screens.
 */
package com.lanretix.cs.common.logic.service

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.cs.common.logic.widget.WidgetLogic
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * JobSchedulerを使った定期実行をスケジュールするロジック
 */
class JobScheduleLogic {

    /**
     * The members are static-style functions on the companion, and RANDOM is one generator shared
     * by every createLatency call.
     */
    companion object {

        // 振り分け時間の算出用
        private val RANDOM = Random()

        /**
         * 定期実行をスケジュールする
         *
         * @param context コンテキスト
         * @param jobId JobId
         * @param isUpdate すでにintervalがセットされていても上書きするか
         * @param nextLatency 次回実行までの時間
         *
         */
        fun setSchedule(context: Context, jobId: JobTaskLogic.Companion.JobId, isUpdate: Boolean, nextLatency: Long = getNextLatency(jobId)) {

            // 定期実行設定
            setPeriodicSchedule(context, jobId, isUpdate, nextLatency)
        }

        /**
         * 引数のJobIdの定期実行を停止する
         *
         * @param context コンテキスト
         * @param jobId JobId
         */
        fun cancelSchedule(context: Context, jobId: JobTaskLogic.Companion.JobId) {

            // 定期実行取消
            cancelPeriodicSchedule(context, jobId)

            // 開発者機能確認のため保存していたデータを削除
            DevDataProvider.saveDebugData("pref_next_job_schedule_" + jobId.rawValue, "")
        }

        /**
         * すべての定期実行を停止する
         */
        fun cancelSchedule() {

            // 定期実行取消
            cancelPeriodicSchedule()

            // 開発者機能確認のため保存していたデータを全削除
            for (jobId in JobTaskLogic.Companion.JobId.values()) {
                // An empty string is stored, the same as in the single-job cancel, so every
                // JobId's developer entry ends up blank rather than removed.
                DevDataProvider.saveDebugData("pref_next_job_schedule_" + jobId.rawValue, "")
            }
        }

        /**
         * 引数のJobIdが更新抑制時間に含まれるか判定する
         *
         * @param jobId JobId
         * @return 現在時刻が更新抑制時間に含まれない場合はtrueを返す
         */
        fun checkWithoutStopTime(jobId: JobTaskLogic.Companion.JobId): Boolean {

            // The when covers every JobId constant, so adding a constant to the enum forces a new
            // branch here and in getNextLatency.
            return when(jobId) {
                JobTaskLogic.Companion.JobId.AUTO_UPDATE -> {
                    // 自動更新：自動更新が不要な時間帯の設定
                    checkWithoutStopTime("AUTO_UPDATE_STOP_TIME", "9,12,13,14")
                }
            }
        }

        /**
         * 引数のJobIdが更新抑制時間に含まれるか判定する
         *
         * @param stopTimeKey 更新抑制時間のキー
         * @param defaultValue 更新抑制時間にデフォルト値
         * @return 現在時刻が更新抑制時間に含まれない場合はtrueを返す
         */
        private fun checkWithoutStopTime(stopTimeKey: String, defaultValue: String): Boolean {

            // 現在の時間(時)を取得
            val time = Calendar.getInstance(Locale.JAPAN).get(Calendar.HOUR_OF_DAY).toString()

            // 更新抑制時間
            var list = ResourceManager.getGeneralData(stopTimeKey).split(",")

            // If the configured list fails StringUtil.isDigit, the hard-coded default hours are
            // used instead, so a bad resource value does not switch suppression off.
            if (!StringUtil.isDigit(list)) {
                list = defaultValue.split(",")
            }

            log("抑制時間設定値 $stopTimeKey=$list")

            // The hour is compared as an unpadded 24-hour string, so at 13:40 the value "13" is
            // found in the default list "9,12,13,14" and the method returns false.
            return !list.contains(time)
        }

        /**
         * 次回実行までの時間を取得する
         *
         * @param jobTaskLogic JobTaskLogic
         * @return 次回実行までの時間(ms)
         */
        private fun getNextLatency(jobTaskLogic: JobTaskLogic.Companion.JobId): Long {

            // With the fallbacks, the wait is at least 24 hours plus a random spread of up to 12
            // hours, unless the resources give other values.
            return when(jobTaskLogic) {
                JobTaskLogic.Companion.JobId.AUTO_UPDATE -> {
                    // 自動更新
                    createLatency("AUTO_UPDATE_MIN_TIME", "AUTO_UPDATE_DIVIDE_TIME", 24, 12)
                }
            }
        }

        /**
         * 実行間隔生成
         *
         * @param minTimeKey 最低実行間隔用のキー
         * @param divideTimeKey 振り分け時間設定用のキー
         * @param defaultMinTimeValue 最低実行間隔用のデフォルト値
         * @param defaultDivideTimeValue 振り分け時間設定用のデフォルト値
         * @return 実行間隔(ms)
         */
        fun createLatency(minTimeKey: String? = null, divideTimeKey: String, defaultMinTimeValue: Int, defaultDivideTimeValue: Int): Long {

            // 振り分け時間を設定 リソースの値は時間
            var divideTimeHH = ResourceManager.getGeneralDataInt(divideTimeKey, defaultDivideTimeValue).toLong()
            // The spread is drawn in whole seconds in [0, hours*3600) and then turned into ms, so
            // 12 hours allows up to 43,199 s; nextInt needs a positive bound, hence the check for
            // zero.
            val intSeconds = TimeUnit.HOURS.toSeconds(ResourceManager.getGeneralDataInt(divideTimeKey, defaultDivideTimeValue).toLong()).toInt()
            val divideTime =  if (intSeconds > 0) {
                TimeUnit.SECONDS.toMillis(RANDOM.nextInt(intSeconds).toLong())
            } else {
                (0).toLong()
            }

            // 最低間隔
            var minTimeLatency = (0).toLong()

            // 最低間隔を設定
            minTimeKey?.let {
                // With no minTimeKey the minimum stays 0, and the result is only the random
                // spread.
                minTimeLatency = TimeUnit.HOURS.toMillis(ResourceManager.getGeneralDataInt(it, defaultMinTimeValue).toLong())
            }

            // 実行間隔(ms) ＝ 最低間隔(ms) ＋ 振り分け時間(ms)
            val latency = minTimeLatency + divideTime

            log("実行間隔(ms)=$latency, 最低間隔(h)=$minTimeLatency, 振り分け時間設定値(h)=$divideTimeHH, 振り分け時間(m)=$divideTime")
            return latency
        }

        /**
         * アプリ起動時
         */
        fun restoreAlarmSet(context: Context) {
            // リソースを読み込む
            ResourceManager.loadResource(true)

            // ウィジェットが存在する
            if (!WidgetLogic.getAllAppWidgetIds().isEmpty()) {
                // 自動更新の起動設定
                setSchedule(context, JobTaskLogic.Companion.JobId.AUTO_UPDATE, false)
            } else {
                // With no widgets left, the auto-update job is cancelled and its debug entry
                // blanked, so restoring at startup never leaves a job behind without a widget.
                cancelSchedule(context, JobTaskLogic.Companion.JobId.AUTO_UPDATE)
            }
        }

        /**
         * 個別に設定する定期実行のスケジュール
         *
         * @param context コンテキスト
         * @param jobId JobId
         * @param isUpdate 上書きするか
         * @param nextLatency 次回実行までの時間
         */
        private fun setPeriodicSchedule(context: Context, jobId: JobTaskLogic.Companion.JobId, isUpdate: Boolean, nextLatency: Long) {

            // The job id is the enum's rawValue, and that same id is how isScheduled and
            // cancelPeriodicSchedule find this job.
            val builder = JobInfo.Builder(jobId.rawValue, ComponentName(context, MyauJobService::class.java))

            // 次回実行までの時間を設定
            var minimumLatency = nextLatency

            // JobTaskLogicの定数と合わせる JobTaskLogic.DEADLINE_LATENCY=1分
            var deadlineLatency = minimumLatency + JobTaskLogic.DEADLINE_LATENCY

            // The developer setting "is_short_schedule" set to "1" shrinks every delay so that the
            // job can be seen running quickly.
            val isShortSchedule = DevDataProvider.getDebugData("is_short_schedule") == "1"

            if (isShortSchedule) {
                // For example, 86,400,000 ms (24 h) becomes 24,000 ms (24 s), and the one-minute
                // deadline margin drops to 6,000 ms.
                minimumLatency = nextLatency / 3600
                deadlineLatency = minimumLatency + JobTaskLogic.DEADLINE_LATENCY / 10
            }

            // 最低遅延と実行期限を設定
            builder.setMinimumLatency(minimumLatency)
            // The deadline is the minimum delay plus the margin, so the system must run the job
            // within that window even if other conditions are not met.
            builder.setOverrideDeadline(deadlineLatency)

            // 再起動後も登録を維持する
            builder.setPersisted(true)

            // 端末がIdle状態の時に実行されるかを設定する (trueは端末がIdle状態の時にJobが実行されるようになる)
            builder.setRequiresDeviceIdle(false)

            // If no JobScheduler service is found, the method returns without scheduling or
            // writing the debug entry.
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return
            val isScheduled = isScheduled(jobScheduler, jobId)

            if (isShortSchedule) { // 開発者機能の短いスケジュールが有効な場合
                log("setPeriodicSchedule jobId ${jobId.rawValue} minimumLatency $minimumLatency : ${minimumLatency.toFloat() / 1000}s isUpdate $isUpdate isScheduled $isScheduled")

            } else {
                log("setPeriodicSchedule jobId ${jobId.rawValue} minimumLatency $minimumLatency : ${minimumLatency.toFloat() / (60 * 60 * 1000)}h isUpdate $isUpdate isScheduled $isScheduled")
            }

            // 上書きなしでかつスケジュール済の場合
            if (!isUpdate && isScheduled) {
                log("上書きなしでかつスケジュール済、または上書きありでかつスケジュールなし、のためスケジュールを上書きしませんでした")
                // Returning keeps the pending job with its original timing; otherwise the code
                // goes on to schedule(), and JobScheduler replaces a pending job that has the same
                // id.
                return
            }

            // デバッグ用に保存
            debugPrintSchedule(jobId, minimumLatency, deadlineLatency)

            // スケジュールに登録
            jobScheduler.schedule(builder.build())
        }

        /**
         * 各JobIdの定期実行をキャンセルする
         *
         * @param context コンテキスト
         * @param jobId JobId
         */
        private fun cancelPeriodicSchedule(context: Context, jobId: JobTaskLogic.Companion.JobId) {
            log("cancelPeriodicSchedule jobId ${jobId.rawValue}")

            // Cancelling an id that is not pending does nothing.
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return

            // 引数のJobIdの定期実行キャンセル
            jobScheduler.cancel(jobId.rawValue)
        }

        /**
         * すべてのJobIdの定期実行をキャンセルする
         */
        private fun cancelPeriodicSchedule() {
            log("cancelPeriodicSchedule")

            // Here the application context from ContextUtil is used, because this overload
            // receives no Context.
            val jobScheduler = getJobScheduler() ?: return

            // すべてのJobIdの定期実行をキャンセルする
            jobScheduler.cancelAll()
        }

        /**
         * 引数のJobIdが登録されているか判定する
         *
         * @param jobScheduler JobScheduler
         * @param jobId JobId
         * @return 引数のJobIdが登録されている場合はtrueを返す
         */
        private fun isScheduled(jobScheduler: JobScheduler, jobId: JobTaskLogic.Companion.JobId): Boolean {

            val pendingJobsId = jobId.rawValue
            // allPendingJobs lists only this app's jobs, and a match on the id alone counts as
            // scheduled.
            val pendingJobs = jobScheduler.allPendingJobs
            for (pendingJob in pendingJobs) {
                if (pendingJob.id == pendingJobsId) {
                    return true
                }
            }
            return false
        }

        /**
         * JobScheduler取得
         *
         * @return JobScheduler
         */
        private fun getJobScheduler(): JobScheduler? {

            val service = ContextUtil.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)
            if (service is JobScheduler) {
                return service
            }

            return null
        }

        /**
         * 次回実行時刻を表示
         *
         * @param jobTaskLogic JobTaskLogic
         * @param minimumLatency 最低間隔(ms)
         * @param deadlineLatency 最大間隔(ms)
         */
        private fun debugPrintSchedule(jobTaskLogic: JobTaskLogic.Companion.JobId, minimumLatency: Long, deadlineLatency: Long) {

            // 次回実行時刻を表示
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN)

            // 現在時刻(ms)
            val now = System.currentTimeMillis()

            // 最小時間を含めた実行時刻
            val minNow = now + minimumLatency
            // Both times are worked out from one reading of the clock, so the window shown is
            // exactly minimumLatency to deadlineLatency from now.
            val minimumExecuteTime = sdf.format(Date(minNow))

            // 最大時間を含めた実行時刻
            val deadlineExecuteTime = sdf.format(Date(now + deadlineLatency))
            val diffMessage = "次回時刻[$jobTaskLogic]=$minimumExecuteTime - $deadlineExecuteTime"
            log(diffMessage)

            // The key matches the one that both cancelSchedule overloads blank, so the developer
            // screen shows the window until the job is cancelled.
            DevDataProvider.saveDebugData("pref_next_job_schedule_" + jobTaskLogic.rawValue, diffMessage)
        }

        fun accessTotalSurvey(jobId: JobTaskLogic.Companion.JobId) {

            // The page is tracked once per JobId, and only for AUTO_UPDATE; the saved flag at the
            // end stops later calls from tracking again.
            if (jobId == JobTaskLogic.Companion.JobId.AUTO_UPDATE &&
                    !CommonDataProvider.getJobAlreadySetting(jobId.rawValue)) {
                // ★アクセスサーベイトラッキング
                AccessTotalUtil.trackPage("アラーム設定", "自動更新（初回）",
                        "${DateUtil.getCurrentTime("HH:mm:ss", Date())}", trackingId = "UA-00000000-0")
                CommonDataProvider.saveJobAlreadySetting(jobId.rawValue, true)
            }
        }
    }
}
