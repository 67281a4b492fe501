/*
 * Uploads stored logs through a lazily created singleton. `setInstance` must run first, because
 * every request path uses `mContext`. Each `request*SendLog` method records the request type and
 * calls `sendLog`. `sendLog` refuses to start while a send runs or any of four log kinds is being
 * saved. Otherwise it runs `checkSendLog` (roaming, `checkJpUser`, MVNO APN) and either starts
 * `SendLogTask` on a shared thread pool or broadcasts a failure event. The task uploads under
 * `MgrService`'s shared lock and deletes local logs on success, then broadcasts the result, resets
 * the request type and replaces itself with a fresh task, since an `AsyncTask` executes only once.
 */
package com.lanretix.android.cheis.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.UploadFile;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class MgrSendLog {
	private static final String TAG = "MgrSendLog";	// ログ用TAG

	/**
	 * Extra keys on the fms event broadcast built by `sendFmsEventBroadcast`: the request type,
	 * whether the outcome came from the send task, and a numeric reason code.
	 */
	public static final String FMS_SEND_REQUEST_TYPE = "sendRequestType";
	public static final String FMS_SEND_LOG_EXTRA_SEND_TASK = "isSendTask";
	public static final String FMS_SEND_LOG_RESULT_REASON = "send_result";

	/**
	 * Results of `checkSendLog`; `sendLog` switches on them, and any other value falls to its
	 * default branch, which reports debug code 1.
	 */
	private static final int SEND_LOG_AVAILABLE             =  0;	// ログをサーバに送信可能
	private static final int SEND_NG_CHECK_ROAMING          = -2;	// ログ送信対象外（ローミング中）
	private static final int SEND_NG_CHECK_JP_CANCEL        = -3;	// ログ送信対象外（JP判定でキャンセル）
	private static final int SEND_NG_CHECK_MVNO_APN      	= -4;	// ログ送信対象外（MVNO、VNOなAPN）

	/**
	 * Stored in `mSendRequestType`. It is reset to MAIN after every finished, rejected or
	 * cancelled send, and `checkSendLog` derives the main/retry arguments for `checkJpUser` from
	 * it.
	 */
	public static final int SEND_REQUEST_TYPE_MAIN     = 0;	// リクエストタイプ：通常のログ送信
	public static final int SEND_REQUEST_TYPE_RETRY    = 1;	// リクエストタイプ：リトライ
	public static final int SEND_REQUEST_TYPE_SUB      = 2;	// リクエストタイプ：サブ送信


	private static MgrSendLog mInstance = null;

	/**
	 * Null until `setInstance`, which only takes effect once, so a later context passed there is
	 * ignored.
	 */
	private Context mContext = null;
	private CatalogParameter mCatalogParam = new CatalogParameter ();
	private SendLogTask mSendLogTask = null;
	/**
	 * Points at the first task created in `setInstance`. Its `onCreatedDetailLog` only calls the
	 * outer `sendLog(true)`, so it works even after `mSendLogTask` has been replaced.
	 */
	public LogListener mLogListener = null;
	/**
	 * `mSendLogStart` is true from a request until the send finishes or is rejected. `mSending` is
	 * true from task start until `onPostExecute`, `onCancelled` or `cancel()`; while it is set,
	 * new sends are refused.
	 */
	private boolean mSending = false;
	private boolean mSendLogStart = false;
	private int			 mSendRequestType = SEND_REQUEST_TYPE_MAIN;
	/**
	 * Set by the matching setters at the end of this class. While any of them is true, `sendLog`
	 * declines to start.
	 */
	private boolean mDataLogSaving = false;
	private boolean mAutoLogSaving = false;
	private boolean mWiFiQualityLogSaving = false;
	private boolean mWiFiIntentLogSaving = false;

	public interface LogListener {
		public abstract void onCreatedDetailLog ();
	}

	/**
	 * ログ送信処理実効
	 */
	class SendLogTask extends AsyncTask<String, Void, Integer> implements LogListener {
		private static final String TAG = "MgrSendLog#SendLogTask";

		/**
		 * Written on the background thread from the upload's message buffer and read only for
		 * logging in `onPostExecute` and `onCancelled`.
		 */
		private String				mResultMessage;
		private final UploadFile	mUpload = new UploadFile ();				/** ログアップロード	*/

		/**
		 * コンストラクタ
		 */
		SendLogTask () {
			Log.d (TAG, "SendLogTask()");
		}

		/**
		 * キャンセル完了後処理
		 */
		protected void onCancelled () {
			Log.d (TAG, "sendLogTask::onCancelled()");
			// Shared state is cleared only if this task is still current, or none is registered
			// (`cancel()` nulls `mSendLogTask` first). If a newer task has been assigned since,
			// its flags are left alone.
			boolean isCurrent = (mSendLogTask == null || mSendLogTask == this);
			if (isCurrent) {
				mSendLogStart = false;
				mSending = false;
				mSendLogTask = null;
			}

			// The broadcast is sent before the request type is reset below, so it carries the type
			// of the cancelled send.
			sendFmsEventBroadcast ("sendlog_ng", true, 13);
			if (isCurrent) {
				mSendRequestType = SEND_REQUEST_TYPE_MAIN;	// リクエストタイプを初期化
			}

			Log.d (TAG, "sendLogTask::onCancelled(): 無線ログデータ送信完了契機 - ret = false message = " + mResultMessage);
		}

		/**
		 * 詳細ログ作成完了イベント
		 */
		public void onCreatedDetailLog () {
			Log.d (TAG, "sendLogTask: onCreatedDetailLog()");
			// Restart path: `sendLog` only logs and returns if the request is no longer pending or
			// a save or send is still running.
			sendLog (true);
		}

		/**
		 * タスク発火前処理
		 */
		protected void onPreExecute () {
			Log.d (TAG, "SendLogTask::onPreExecute()");
			mResultMessage = "";
			super.onPreExecute ();

			Log.d (TAG, "無線ログデータ送信開始契機 - ");
		}

		/**
		 * 送信処理
		 */
		@Override
		protected Integer doInBackground (String... params) {
			Log.d (TAG, "SendLogTask: doInBackground()");
			int iret;

			// ログ退避とアップロード処理を排他制御
			StringBuilder message = new StringBuilder ();
			// Holding `MgrService`'s shared lock keeps log saving out while files are uploaded and
			// then deleted. Because the deletion happens inside the same lock, no log can be saved
			// between the upload and the removal.
			synchronized (MgrService.mSharedLogSaveLockObject) {
				iret = mUpload.sendData (mContext, message);
				// 送信結果取り出し
				mResultMessage = message.toString ();

				// Only 0 counts as success: Wi-Fi and communication logs are deleted and the
				// failure and log counts reset. Any other result keeps the files for a later
				// attempt.
				if (iret == 0) {
					Log.d (TAG, "SendLogTask: doInBackground(): !!!!! sent data successfly !!!!!!");
					FileUtils.removeWiFiLogs (mContext);
					FileUtils.removeAllComLogs (mContext);
					SharedPreferencesUtils.setSendLogFailureCount (mContext, 0);
					LogFileUtil.clearLogCount (mContext);
				}
			}

			Log.d (TAG, "SendLogTask: doInBackground(): " + iret);
			return iret;
		}

		/**
		 * 送信結果処理
		 */
		@Override
		protected void onPostExecute (Integer result) {
			Log.d (TAG, "sendLogTask: onPostExecute(): result = " + result + " message=" + mResultMessage);
			mSendLogStart = false;
			mSending = false;

			// Mapping: 0 gives completed with reason 0, -1 gives ng with reason 10, -3 gives ng
			// with reason 16. -2 sends debug code 12 plus a package-restricted
			// `action_detected_null` broadcast. Any other value broadcasts nothing.
			switch (result) {
				case 0:		// send
					sendFmsEventBroadcast ("sendlog_completed", true, 0);
					break;
				case -1:
					sendFmsEventBroadcast ("sendlog_ng", true, 10);
					break;
				case -2: // 端末内にログが無い場合
					DebugIntent.sendSendLogEndBroadcast (mContext, DebugIntent.convertSendLogType(mSendRequestType), 12);
					// fms
					Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_detected_null");
					intent.setPackage(mContext.getPackageName());
					SendBroadcastWrapper.sendBroadcast (mContext, intent);
					break;
				case -3: // JP送信抑止
					sendFmsEventBroadcast ("sendlog_ng", true, 16);
					break;
			}

			// Reset only after the broadcasts, because `sendFmsEventBroadcast` reads
			// `mSendRequestType`.
			mSendRequestType = SEND_REQUEST_TYPE_MAIN;	// リクエストタイプを初期化

			mSendLogTask = null;						// 不要になったのでインスタンスは破棄
			// An `AsyncTask` instance can execute only once, so a fresh task is prepared for the
			// next `sendLog`.
			mSendLogTask = new SendLogTask ();			// ログ送信タスク作成

			if (AppOption.isDebug ()) {
				Log.d (TAG, "-端末内の無線ログ保持件数-データ通信、音声通話、自動通信測定="+SharedPreferencesUtils.getLogCount (mContext, "log_count_data"));
				Log.d (TAG, "-端末内の無線ログ保持件数-Wi-Fi接続/切断="+SharedPreferencesUtils.getLogCount (mContext, "log_count_wifi_intent"));
				Log.d (TAG, "-端末内の無線ログ保持件数-Wi-Fi体感="+SharedPreferencesUtils.getLogCount (mContext, "log_count_wifi_quality"));
			}
			Log.d (TAG, "sendLogTask: onPostExecute(): 無線ログデータ送信完了契機 - ret = " + result + " message = " + mResultMessage);
		}

	}

	public boolean getSendLogStart () {
		return mSendLogStart;
	}

	public boolean getDataLogSaving () {
		return mDataLogSaving;
	}

	public boolean getAutoLogSaving () {
		return mAutoLogSaving;
	}

	public boolean getWiFiQualityLogSaving () {
		return mWiFiQualityLogSaving;
	}

	public boolean getWiFiIntentLogSaving () {
		return mWiFiIntentLogSaving;
	}

	private boolean isRequestTypeMain () {
		return (mSendRequestType == SEND_REQUEST_TYPE_MAIN);
	}

	public boolean isRequestTypeRetry () {
		return (mSendRequestType == SEND_REQUEST_TYPE_RETRY);
	}


	private int checkSendLog () {
		// Checks run in order and the first failure decides: roaming (a nonzero first element from
		// `getCommSystem`), then `checkJpUser`, then the MVNO APN check. For example, roaming
		// returns -2 without calling `checkJpUser`.
		Log.d (TAG, "checkSendLog()");
		// 通信系統状態取得
		int[] com_system = SystemServices.getCommSystem (mContext, "", -1, true);
		// 通信系チェック（先頭要素はローミング状態）
		if (com_system [0] != 0) {
			Log.d (TAG, "checkSendLog(): SEND_NG_CHECK_ROAMING");
			return SEND_NG_CHECK_ROAMING;
		}

		// True only for MAIN; a SUB request passes false for both the retry and the first-request
		// arguments.
		boolean isFirstSendRequest = isRequestTypeMain ();

		if (!CheckJpUserUtils.checkJpUser (mContext, mCatalogParam, isRequestTypeRetry (), isFirstSendRequest)) {
			Log.d (TAG, "checkSendLog(): SEND_NG_CHECK_JP_CANCEL");
			return SEND_NG_CHECK_JP_CANCEL;
		}
		//MVNOAPN,VNOA無効化
		if (CommonUtils.isMvnoApn(mContext,mCatalogParam)){
			Log.d (TAG, "checkSendLog(): SEND_NG_CHECK_MVNO_APN");
			return SEND_NG_CHECK_MVNO_APN;
		}
		Log.d (TAG, "checkSendLog(): SEND_LOG_AVAILABLE");
		return SEND_LOG_AVAILABLE;
	}

	/**
	 * シングルトンインスタンス取得
	 * @return MgrSendLogインスタンス
	 */
	public static MgrSendLog getInstance () {
		Log.d (TAG, "getInstance()");
		// Created on first call; later calls return the same object.
		if (mInstance == null) {
			mInstance = new MgrSendLog ();
		}
		return mInstance;
	}

	/**
	 * MgrSendLogインスタンス設定
	 * @param context アプリケーションコンテキスト
	 * @param catalogParam
	 */
	public void setInstance (Context context, CatalogParameter catalogParam) {
		Log.d (TAG, "setInstance()");
		// Only the first call configures the instance; later calls change nothing, not even the
		// catalog parameter, which the request methods replace instead.
		if (mContext == null) {
			mContext = context;
			mSendLogTask = new SendLogTask ();
			mLogListener = mSendLogTask;
			mCatalogParam = catalogParam;

			Log.d (TAG, "setInstance(): create MgrSendLog instance");
		}
	}

	/**
	 * キャンセル時コール
	 */
	public void cancel () {
		Log.d (TAG, "cancel()");

		if (mSendLogTask != null) {
			// `cancel(true)` may interrupt `doInBackground`. Because `mSendLogTask` is nulled
			// here, `onCancelled` later treats the task as current, and `sendLog` creates a new
			// task on the next request.
			mSendLogTask.cancel (true);
			mSendLogTask = null;
		}
		// The four saving flags are cleared too, so a save interrupted by cancellation cannot
		// block the next request.
		mSending = false;
		mSendLogStart = false;
		mSendRequestType = SEND_REQUEST_TYPE_MAIN;
		mDataLogSaving = false;
		mAutoLogSaving = false;
		mWiFiIntentLogSaving = false;
		mWiFiQualityLogSaving = false;
	}

	// リトライの契機でログを送る
	public synchronized void  requestRetrySendLog (CatalogParameter catalogParam) {
		Log.d (TAG, "requestRetrySendLog()");

		// The three request methods differ only in the request type they store. `mSendLogStart`
		// must be set before `sendLog`, which refuses to run without it.
		mSendLogStart = true;
		mCatalogParam = catalogParam;
		mSendRequestType = SEND_REQUEST_TYPE_RETRY;

		sendLog (false);
	}

	// ログ送信の契機でログを送る
	public synchronized void  requestSendLog (CatalogParameter catalogParam) {
		Log.d (TAG, "requestSendLog()");

		mSendLogStart = true;
		mCatalogParam = catalogParam;
		mSendRequestType = SEND_REQUEST_TYPE_MAIN;

		sendLog (false);
	}

	// サブ送信の契機でログを送る
	public synchronized void requestSubSendLog (CatalogParameter catalogParam) {
		Log.d (TAG, "requestSubSendLog()");

		mSendLogStart = true;
		mCatalogParam = catalogParam;
		mSendRequestType = SEND_REQUEST_TYPE_SUB;
		sendLog (false);
	}

	// （リトライ、）ログ送信の本体処理
	private synchronized void sendLog (boolean isRestart) {
		Log.d (TAG, "sendLog(): isRestart =" + isRestart);

		// Blocked when no request is pending, a send is running or any log kind is being saved. A
		// pending request blocked only by saving reports debug code 51 and keeps `mSendLogStart`,
		// so a later `onCreatedDetailLog` can start it. Other blocked cases report code 1, and a
		// restart only logs.
		if (!mSendLogStart || mSending
				|| mDataLogSaving || mAutoLogSaving
				|| mWiFiIntentLogSaving || mWiFiQualityLogSaving) {	// 送信状態、ログ新規保存中は、戻す。
			if (isRestart) {
				Log.d (TAG, "sendLog(): Not in waiting state");
			} else if (mSendLogStart && !mSending) {
				Log.d (TAG, "sendLog(): Wait. Because log saving");
				DebugIntent.sendSendLogEndBroadcast (mContext, DebugIntent.convertSendLogType(mSendRequestType), 51);
			} else {
				Log.d (TAG, "sendLog(): Invalid state");
				DebugIntent.sendSendLogEndBroadcast (mContext, DebugIntent.convertSendLogType(mSendRequestType), 1);
			}
		} else {
			// MAIN requests alone clear the one-day log count and switch `MgrService` to its send
			// state, and they do so before the checks, even if a check then rejects the send.
			if (this.isRequestTypeMain ()) {
				LogFileUtil.clearLogCount1Day (mContext);
				MgrService.changeStateToSendLog (mContext);
				Log.d (TAG, "sendLog(): 1day Log keep count home="+SharedPreferencesUtils.getLogCount (mContext, "log_count_1day_home"));
			}

			// ログを送ることが出来るか検証
			int checkSendLogResult = checkSendLog ();
			Log.d (TAG, "sendLog(): checkSendLogResult : " + checkSendLogResult);

			switch (checkSendLogResult) {
				case SEND_LOG_AVAILABLE:			// 送ることができる
					// Null after `cancel()`, so a task is created on demand.
					if (mSendLogTask == null) {
						mSendLogTask = new SendLogTask ();
					}
					Log.d (TAG, "sendLog(): send log task start!");
					mSending = true;
					// Runs on the shared cached pool rather than `AsyncTask`'s default serial
					// executor.
					mSendLogTask.executeOnExecutor (CommonUtils.COMMON_CACHED_THREAD_POOL);
					break;

				case SEND_NG_CHECK_ROAMING:			// 送ることができない
					// Roaming reports `isSendTask` false with reason 7; the JP and MVNO rejections
					// below report true with reason 8 or 9. Each broadcast precedes the reset, so
					// it carries the real request type.
					sendFmsEventBroadcast ("sendlog_ng", false, 7);
					mSendLogStart = false;
					mSendRequestType = SEND_REQUEST_TYPE_MAIN;	// リクエストタイプを初期化
					break;

				case SEND_NG_CHECK_JP_CANCEL:		// 送ることができない
				case SEND_NG_CHECK_MVNO_APN: // 送ることができない
					sendFmsEventBroadcast ("sendlog_ng", true, (checkSendLogResult == SEND_NG_CHECK_JP_CANCEL) ? 8 : 9);
					mSendLogStart = false;
					mSendRequestType = SEND_REQUEST_TYPE_MAIN;	// リクエストタイプを初期化
					Log.d (TAG, "sendLog(): jp cancel user judge end");
					break;

				default:
					DebugIntent.sendSendLogEndBroadcast (mContext, DebugIntent.convertSendLogType(mSendRequestType), 1);
					Log.d (TAG, "sendLog(): unknown check result");
			}
		}
	}

	/**
	 * Builds an intent restricted to this app's package, carrying the event name, the task flag,
	 * the current request type and the reason code.
	 */
	private void sendFmsEventBroadcast (String event, boolean isSendTask, int result) {
		// fms
		Intent intent = new Intent ("com.lanretix.android.checker_android.MgrService.action_fms_event");
		intent.putExtra ("event", event);
		intent.putExtra (FMS_SEND_LOG_EXTRA_SEND_TASK, isSendTask);
		intent.putExtra (FMS_SEND_REQUEST_TYPE, mSendRequestType);
		intent.putExtra (FMS_SEND_LOG_RESULT_REASON, result);
		intent.setPackage(mContext.getPackageName());
		SendBroadcastWrapper.sendBroadcast (mContext, intent);
	}

	/**
	 * Clearing a flag does not start a send by itself; a later `sendLog` call must follow.
	 */
	public void setDataLogSaving (boolean isSaving) {
		mDataLogSaving = isSaving;
	}

	public void setWiFiQualityLogSaving (boolean isSaving) {
		mWiFiQualityLogSaving = isSaving;
	}

	public void setWiFiIntentLogSaving (boolean isSaving) {
		mWiFiIntentLogSaving = isSaving;
	}

	public void setAutoLogSaving (boolean isSaving) {
		mAutoLogSaving = isSaving;
	}

}
