/*
 * JobScheduler entry point that hands each job's parameters to a JobTask on the AsyncTask thread
 * pool. The task calls AutoUpdateJobs.Dispatcher.dispatchJob in the background and then reports
 * jobFinished on the main thread.
 */
package com.lanretix.cs.common.logic.service

import app.web.AppLog
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.AsyncTask
import java.lang.ref.WeakReference

/**
 * ジョブ実行用。（JobService）
 */
class MyauJobService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        AppLog.log("onStartJob ${params?.jobId}")
        val task = JobTask(this)
        if (params != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params)
        }
        // Returning true tells the system the work goes on off the main thread until jobFinished
        // is called.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // false asks the system not to reschedule a job that it stops.
        return false
    }

    companion object {
        /**
         * ジョブ実行用タスクのバックグラウンド処理
         */
        class JobTask(service: MyauJobService) :
            AsyncTask<JobParameters, Void, JobParameters>() {
            /**
             * A weak reference lets the service be collected while the task runs; if the service
             * is gone, the dispatch and the jobFinished call are skipped.
             */
            private val serviceRef = WeakReference<MyauJobService>(service)
            override fun doInBackground(vararg params: JobParameters): JobParameters {
                val parameters = params[0]
                serviceRef.get()?.let {
                    AutoUpdateJobs.Dispatcher.dispatchJob(it, parameters.jobId)
                }
                return parameters
            }

            /**
             * ジョブ終了時の処理
             *
             * @param jobParams
             */
            override fun onPostExecute(jobParams: JobParameters) {
                val jobService = serviceRef.get()
                // needsReschedule is false; the auto-update run schedules its next job itself.
                jobService?.jobFinished(jobParams, false)
                AppLog.log("JobTask jobFinished ${jobParams.jobId}")
            }
        }
    }
}
