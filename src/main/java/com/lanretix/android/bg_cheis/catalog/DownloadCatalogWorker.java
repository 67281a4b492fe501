/*
 * Runs a catalog download as one-time WorkManager work, passing the send type as input data from
 * enqueueWork to doWork.
 */
package com.lanretix.android.bg_cheis.catalog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanretix.android.cheis.catalog.CatalogDownload;
import com.lanretix.android.cheis.utils.Log;

/**
 * ログ送信後のカタログダウンロード (結果はCatalogDownloadがFMSイベントで通知する)
 */
public class DownloadCatalogWorker extends Worker {
	private static final String TAG = "DownloadCatalogWorker";
	private static final String WORK_NAME = "DownloadCatalogWorkerName";
	private static final String SEND_TYPE = "send_type";

	public DownloadCatalogWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	public static void enqueueWork(Context context, int sendType) {
		Log.d(TAG, "enqueueWork()");
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadCatalogWorker.class)
				.setInputData(new Data.Builder().putInt(SEND_TYPE, sendType).build())
				.build();
		// Unique work under one fixed name with REPLACE means a new enqueue cancels any pending or
		// running download, and only the latest send type is used.
		WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
	}

	@NonNull
	@Override
	public Result doWork() {
		Log.d(TAG, "doWork()");
		// A missing send_type reads as 0. doWork always reports success, so WorkManager never
		// retries, whatever the download did.
		new CatalogDownload().downloadCatalogFile(getApplicationContext(), getInputData().getInt(SEND_TYPE, 0));
		return Result.success();
	}
}
