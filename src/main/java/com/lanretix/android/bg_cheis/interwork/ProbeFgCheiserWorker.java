/*
 * Schedules delayed one-time WorkManager work that broadcasts a cheiser-candidate probe. The
 * broadcast carries whether a cheiser is available on this device and the default priority.
 */
package com.lanretix.android.bg_cheis.interwork;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;

import java.util.concurrent.TimeUnit;

/**
 * フォアグラウンドのcheiser候補を探す選出(PROBE_CHEISER_CANDIDATE)をやり直す
 */
public class ProbeFgCheiserWorker extends Worker {
	private static final String TAG = "ProbeFgCheiserWorker";
	private static final String WORK_NAME = "ProbeFgCheiserWorkerName";

	public ProbeFgCheiserWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	/** @param delaySeconds 開始までの待ち時間[秒] */
	public static void enqueueWork(Context context, int delaySeconds) {
		Log.d(TAG, "enqueueWork(): " + delaySeconds);
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ProbeFgCheiserWorker.class)
				.setInitialDelay(delaySeconds, TimeUnit.SECONDS)
				.build();
		// REPLACE under one name restarts the wait on every call: enqueueWork(30) followed by
		// enqueueWork(10) five seconds later gives a single run about 10 s after the second call.
		WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context context = getApplicationContext();
		// Availability is read when the work runs, not when it was queued; the result is success
		// whatever happens to the broadcast, so nothing is retried.
		InterCheisCommunication.sendProbeCheiserCandidateBroadcast(context, CommonUtils.isCheiserAvailable(context), CheisService.CHEIS_PRIORITY_DEFAULT);
		return Result.success();
	}
}
