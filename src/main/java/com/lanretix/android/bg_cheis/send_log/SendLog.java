/*
 * startSendLog runs the upload on CommonUtils' shared cached thread pool and reports through
 * SendLogWorker.SendLogCallback. onStopped sets a flag and cancels the Future, so a run stopped
 * before it finishes gives no callback. An instance holds the state of one run, and each start
 * replaces mFuture.
 */
package com.lanretix.android.bg_cheis.send_log;

import android.content.Context;

import com.lanretix.android.cheis.dl.UploadFile;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.util.concurrent.Future;

/**
 * バックグラウンド(WorkManager)からの保存ログ送信
 * Upload under the same lock as log saving; on success the sent logs and their counts are
 * removed. The callback says whether a catalog download should follow: yes after a send or when
 * there was nothing to send, no after a failed or refused send (then the foreground cheiser is
 * probed instead).
 */
public class SendLog {
	private static final String TAG = "SendLog";

	/**
	 * onStopped writes this and the pool thread reads it, hence volatile; once set to true it is
	 * never reset.
	 */
	private volatile boolean mStopped;
	private Future<?> mFuture;

	public void startSendLog(final Context context, final int sendType, final SendLogWorker.SendLogCallback callback) {
		Log.d(TAG, "startSendLog(): sendType = " + sendType);
		mFuture = CommonUtils.COMMON_CACHED_THREAD_POOL.submit(new Runnable() {
			@Override
			public void run() {
				int result;
				StringBuilder message = new StringBuilder();
				// The log-save lock is held across both the upload and the removal, so no code
				// locking the same object can add logs in between, and nothing written after the
				// upload is deleted unsent.
				synchronized (MgrService.mSharedLogSaveLockObject) {
					result = new UploadFile().sendData(context, message);
					if (result == UploadFile.RESULT_OK) {
						FileUtils.removeWiFiLogs(context);
						FileUtils.removeAllComLogs(context);
						SharedPreferencesUtils.setSendLogFailureCount(context, 0);
						LogFileUtil.clearLogCount(context);
					}
				}
				Log.d(TAG, "startSendLog(): result = " + result + " " + message);
				// The flag is checked after the lock is released: a stop during the upload still
				// lets the removal happen, but no callback follows.
				if (mStopped) {
					return;
				}
				if (result == UploadFile.RESULT_OK) {
					callback.onSuccess();
				} else if (result == UploadFile.RESULT_NO_LOG) {
					callback.onFailure(true);
				} else {
					// Only RESULT_NG adds to the stored failure count, which a successful send
					// resets to 0; any other result that is neither OK nor no-log fails without
					// counting.
					if (result == UploadFile.RESULT_NG) {
						SharedPreferencesUtils.setSendLogFailureCount(context, SharedPreferencesUtils.getSendLogFailureCount(context) + 1);
					}
					callback.onFailure(false);
				}
			}
		});
	}

	public void onStopped(Context context, int sendType) {
		Log.d(TAG, "onStopped(): sendType = " + sendType);
		mStopped = true;
		if (mFuture != null) {
			mFuture.cancel(true);
		}
	}
}
