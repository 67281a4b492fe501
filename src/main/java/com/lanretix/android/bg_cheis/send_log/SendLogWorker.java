/*
 * Runs one log send as a WorkManager job and, when it ends, queues the next job: either a catalog
 * download or a probe of the foreground worker. enqueueWork stores the send type in the input data
 * and adds the request under one unique name, so requests queue behind each other. startWork
 * creates a SendLog whose callback leads to finishWork on both success and failure, and finishWork
 * completes the future. onStopped and finishWork share mSendLog, and whichever runs first clears
 * it, so follow-up work is queued only if the send ended before the job was stopped.
 */
package com.lanretix.android.bg_cheis.send_log;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.lanretix.android.bg_cheis.catalog.DownloadCatalogWorker;
import com.lanretix.android.bg_cheis.interwork.ProbeFgCheiserWorker;
import com.lanretix.android.cheis.utils.Log;

public class SendLogWorker extends ListenableWorker {
	private static final String TAG = "SendLogWorker";
	
	private static final String WORK_NAME = "SendLogWorkerName";
	public static final String WORK_TAG = "SendLogWorkerTag";
	
	private static final String SEND_TYPE = "send_type";

	private SendLog mSendLog;

	public SendLogWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);

		Log.d(TAG, "SendLogWorker()");
	}

	public static void enqueueWork(Context context, int sendType) {
		Log.d(TAG, "enqueueWork()");

		Data data = new Data.Builder()
				.putInt(SEND_TYPE, sendType)
				.build();

		OneTimeWorkRequest.Builder builder =
				new OneTimeWorkRequest.Builder(SendLogWorker.class)
				.setInputData(data)
				.addTag(WORK_TAG);

		WorkManager workManager = WorkManager.getInstance(context);
		// APPEND_OR_REPLACE chains this request after any unfinished work of the same name, and
		// starts a fresh chain if the earlier work failed or was cancelled.
		workManager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, builder.build());
	}

	@NonNull
	@Override
	public ListenableFuture<Result> startWork() {
		Log.d(TAG, "startWork()");

		// The future completes only when the callback reaches finishWork; the adapter uses the
		// object returned by attachCompleter only as a debug label.
		return CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<Result>() {
			@Override
			public Object attachCompleter(@NonNull Completer<Result> completer) {
				Log.d(TAG, "attachCompleter()");

				SendLogCallback cb = new SendLogCallback() {
					@Override
					public void onSuccess() {
						Log.d(TAG, "onSuccess()");

						stopWork(completer);
					}

					@Override
					public void onFailure(boolean catalogDl) {
						Log.d(TAG, "onFailure()");

						stopWorkFailed(completer, catalogDl);
					}
				};

				mSendLog = new SendLog();
				// The send type falls back to 0 if the input data holds none; the same default is
				// used in onStopped and finishWork.
				mSendLog.startSendLog(getApplicationContext(), getInputData().getInt(SEND_TYPE, 0), cb);

				return cb;
			}
		});
	}

	@Override
	public void onStopped() {
		Log.d(TAG, "onStopped()");

		// mSendLog is null once finishWork has run, so a stop after completion does nothing here.
		if (mSendLog != null) {
			mSendLog.onStopped(getApplicationContext(), getInputData().getInt(SEND_TYPE, 0));
			mSendLog = null;
		}
	}

	public void stopWork(@NonNull Completer<Result> completer) {
		Log.d(TAG, "stopWork()");

		// Success always leads to a catalog download.
		finishWork(completer, true);
	}

	public void stopWorkFailed(@NonNull Completer<Result> completer, boolean catalog) {
		Log.d(TAG, "stopWorkFailed()");

		// The failure flag picks the follow-up: true queues a catalog download, false queues a
		// probe with argument 0.
		finishWork(completer, catalog);
	}

	private void finishWork(@NonNull Completer<Result> completer, boolean catalogDl) {
		Log.d(TAG, "finishWork(): catalogDL = " + catalogDl);

		if (mSendLog != null) {
			mSendLog = null;

			Context context = getApplicationContext();
			if (catalogDl) {
				DownloadCatalogWorker.enqueueWork(context, getInputData().getInt(SEND_TYPE, 0));
			} else {
				ProbeFgCheiserWorker.enqueueWork(context, 0);
			}
		}

		// The job reports success on every path, including failure and a send that was already
		// stopped.
		completer.set(Result.success());
	}

	public interface SendLogCallback {
		void onSuccess();
		void onFailure(boolean catalogDl);
	}
}
