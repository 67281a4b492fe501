package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.alarm.AlarmNrBoostLog;
import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.TrafficBehaviorService;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.observation.Observation;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.IgnoreExceptionThreadFactory;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener, MgrServiceReceiver.FmsEventListener {


	/** ログ収集開始時の返り値 */
	public enum StartLogResult {
		/** ログ収集開始 */
		OK,
		/** ユーザーログが上限に達しているため利用不可 */
		NG_REACHED_MAX,
		/** ログ収集中 */
		NG_ALREADY_COLLECTING,
		/** ユーザーログ機能OFF */
		NG_LOG_ENABLE_OFF,
		/** 保護期間中でありログ収集を停止 */
		NG_DURING_GUARD_TIME,
		/** レート制約により取得できない */
		NG_RATE_RESTRICT,
		/** チェッカーログ機能OFF */
		NG_CHECKER_LOG_OFF,
		/** ログ送信中 */
		NG_SENDING_LOG,
		/** データセーバー ON */
		NG_DATA_SAVER,
		/** AirPlaneMode */
		NG_AIR_PLANE_MODE,
		/** OS省電力系の機能が有効になるため開始しない */
		NG_APP_STANDBY,
		/** チェーサー未サービスのため利用不可 */
		NG_NOT_CHEISER,
		/** カタログ未受信のため利用不可 **/
		NG_CATALOG_NOT_LOADED,
		/** ローミング中 **/
		NG_ROAMING,
		/** 日本ユーザーでは無い為動作させない **/
		NG_NOT_JP_USER,
		/** ログ収集禁止をカタログパラメータで受信した **/
		NG_LOG_COLLECTION_PROHIBITION,
		/** GPS ONにできず利用不可 */
		NG_GPS_DISABLED,
		/** GPS ON取得上限で利用不可 */
		NG_GPS_REACHED_MAX,
		/** 電波見えず上限で利用不可 */
		NG_NO_COMM,
		/** MgrServiceが状態系不正、もしくは未初期化時及び終了処理中 */
		NG_MGR_SERVICE_NOT_RUNNING,
		/** CM開始失敗 */
		NG_CM_START_ERROR,
		/** both checker feature and mvno feature are off **/
		NG_ALL_OFF,
		/** already start system wide monitoring **/
		NG_ALREADY_MONITORING,
		/** その他の場合 */
		NG_OTHERS,
	}

	private Timer m_logTimer = null;

	//alarm send log
	private final AlarmSendLog mSendAlarm = new AlarmSendLog();

	private CatalogParameter mCatalogParam = new CatalogParameter();

	/** ログ収集停止判定用のローミング状態 */
	int mEndNetworkRoaming = 2;

	// ログ収集中のローミング状態
	private boolean mRoaming = false;

	CMLog m_log;

	private Observation m_observation;

	boolean m_running = false;

	boolean m_logging = false;

	// 収集中のログタイプ
	private static int m_activeLogType = 1000;

	/** ログ自動停止用タイマー */
	private Timer m_StopLogTimer = null;

	/** 保護期間中のログ収集制限フラグ */
	private boolean mRestrictStartLog = false;
	/** カタログ指定によるログ収集禁止フラグ */
	private boolean mDisabledStartLogCatalogVersion = false;

	/** 位置情報によるログ収集禁止フラグ */
	private boolean mDisabledStartLogGPSLocation = false;

	private CommonLog mCommonLog;
	private MgrSendLog m_MgrSendLog;

	private SignalStrengthsListener mSignalStrengthsListener;

	@RequiresApi(api = Build.VERSION_CODES.S)
	private class SignalStrengthsListener extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
		@Override
		public void onSignalStrengthsChanged(@NonNull SignalStrength signalStrength) {
			Log.d("MgrService", "onSignalStrengthsChanged(): " + signalStrength);
			// When the charge boost flag is already set, the reading is skipped but the listener
			// is still removed.
			if (!VolatilePreferences.getIsChargeBoosted()) {
				invokeCheckNrBoost(MgrService.this, signalStrength);
			}
			final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The callback is one-shot: it handles a single signal reading and then unregisters
			// itself. A later reading needs a new startListenSignalStrength call.
			manager.unregisterTelephonyCallback(getSignalStrengthsListener(MgrService.this));
		}
	}

	private SignalStrengthsPhoneStateListener mSignalStrengthsPhoneStateListener;

	@RequiresApi(api = Build.VERSION_CODES.Q)
	private class SignalStrengthsPhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			Log.d("MgrService", "onSignalStrengthsChanged(): " + signalStrength);
			if (!VolatilePreferences.getIsChargeBoosted()) {
				invokeCheckNrBoost(MgrService.this, signalStrength);
			}
			final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			manager.listen(getSignalStrengthsPhoneStateListener(MgrService.this), PhoneStateListener.LISTEN_NONE);
		}
	}

	private void startListenSignalStrength() {
		Log.d("MgrService", "startListenSignalStrength()");
		try {
			if (CommonLog.canBecomeNrBoost(this, mCatalogParam)) {
				final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				if (manager != null) {
					// API S and later use TelephonyCallback, and Q through R use
					// PhoneStateListener. Below Q, nothing is registered.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						// The listener object is created once and reused by every later
						// registration.
						if (mSignalStrengthsListener == null) {
							mSignalStrengthsListener = new SignalStrengthsListener();
						}
						// Each registration creates a fresh cached pool, and the callback runs on
						// its threads rather than the main thread.
						manager.registerTelephonyCallback(Executors.newCachedThreadPool(new IgnoreExceptionThreadFactory()), mSignalStrengthsListener);
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						if (mSignalStrengthsPhoneStateListener == null) {
							mSignalStrengthsPhoneStateListener = new SignalStrengthsPhoneStateListener();
						}
						manager.listen(mSignalStrengthsPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
					}
				}
			}
		} catch (Exception e) {
			Log.w("MgrService", "startSignalStrength()", e);
		}
	}

	/**
	 ユーザーログ収集を開始する
	 @param packageInfo ログ収集対象の情報
	 @return 開始結果
	 */
	private StartLogResult startLog(final PackageInfo packageInfo) {
		Log.d("MgrService", "startLog()");

		Log.d("MgrService", "@@@ \u30e6\u30fc\u30b6\u30fc\u30ed\u30b0\u958b\u59cb");

		// Observation is stopped before any check, so it is stopped even when this start is
		// rejected.
		stopObservation();

		if (null == packageInfo) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): PackageInfo is null !");
			return StartLogResult.NG_OTHERS;
		}

		Log.d("MgrService",
				"Roaming:" + packageInfo.mNetworkRoaming
						+ " CommSys:" + packageInfo.mBaseNetworkType
						+ " MMC:" + packageInfo.mMCC
						+ " MNC:" + packageInfo.mMNC);

		Context context = getApplicationContext();

		// ////////////////////////////////////////
		// 各種条件確認

		if (SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
			m_activeLogType = 1000;

			// データセーバーONのためサービスを停止する
			stopServiceDataSaver(getApplicationContext());

			Log.d("MgrService", "startLog(): DataSaver ON");
			return StartLogResult.NG_DATA_SAVER;
		}

		if (!isRunningState()) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): startLog skipped by non ready state !");
			return StartLogResult.NG_MGR_SERVICE_NOT_RUNNING;
		}

		// ログ収集禁止フラグが両方ONの場合
		if (mDisabledStartLogCatalogVersion && mDisabledStartLogGPSLocation) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): startLog skipped by startLog disabled flag is on !");
			return StartLogResult.NG_LOG_COLLECTION_PROHIBITION;
		}

		// 位置情報が利用できない場合
		if (!canUsePositioning()) {
			m_activeLogType = 1000;
			Log.d("MgrService", "end3 - startLog()");
			return StartLogResult.NG_GPS_DISABLED;
		}

		// 保護期間中のログ収集かの判定
		if (mRestrictStartLog) {

			if (!mCatalogParam.paramEnableForcedVoiceLogDuringRestrictSpanHome) {
				m_activeLogType = 1000;
				Log.d("MgrService", "startLog(): during RestrictSpanHome and paramEnableForcedVoiceLogDuringRestrictSpanHome is OFF");
				return StartLogResult.NG_DURING_GUARD_TIME;
			}
			if (!CommonUtils.isCollectLogTypeVoiceCall(packageInfo.mPackageName)) {
				// 保護期間中に音声通話以外のログタイプで収集しようとした場合はエラー返却
				m_activeLogType = 1000;
				Log.d("MgrService", "startLog(): during RestrictSpanHome and logType is not VoiceCall");
				return StartLogResult.NG_DURING_GUARD_TIME;
			}
		}

		// 日本ユーザーでない場合
		if (CheckJpUserUtils.getJpUserState(context) == 2) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): Not jp user");
			return StartLogResult.NG_NOT_JP_USER;
		}

		// カタログから抑制される場合
		if (!mCatalogParam.paramEnableLogChecker) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): Catalog checker log OFF.");
			return StartLogResult.NG_CHECKER_LOG_OFF;
		}

		// カタログからユーザログ抑制される場合
		if (!mCatalogParam.paramEnableLogCheckerUserLog) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): Catalog user log OFF.");
			return StartLogResult.NG_LOG_ENABLE_OFF;
		}


		// 送信中の場合
		if ((m_MgrSendLog != null) && (m_MgrSendLog.getSendLogStart())) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): exist SendLogTask !");
			return StartLogResult.NG_SENDING_LOG;
		}

		// CMLog が実行中
		if (m_running) {
			Log.d("MgrService", "startLog(): already running !");
			return StartLogResult.NG_ALREADY_COLLECTING;
		}

		// ////////////////////////////////////////
		// ローミング状態の保持

		mEndNetworkRoaming = packageInfo.mNetworkRoaming;

		mRoaming = mEndNetworkRoaming != 0;

		// //////////////////////////////////////////
		// ユーザーログ最大数チェック
		if (LogFileUtil.isUserLogCountReachedMax(context, mCatalogParam)) {
			Log.d("MgrService", "startLog(): detail log reached max count !");
			return StartLogResult.NG_REACHED_MAX;
		}

		// ////////////////////////////////////////
		// 不明なログタイプの場合
		if ((m_activeLogType != 0)
				&& (m_activeLogType != 1)
				&& (m_activeLogType == -1)) {
			Log.d("MgrService", "startLog(): unknown log type");
			return StartLogResult.NG_OTHERS;
		}

		Log.d("MgrService", "startLog(): \u30ed\u30b0\u53ce\u96c6\u958b\u59cb type = " + m_activeLogType + ", " + m_activeLogType);
		// ////////////////////////////////////////
		// CM ログ開始
		if (m_log == null) {
			Log.d("MgrService", "startLog(): CMLog is null");
			m_activeLogType = 1000;
			return StartLogResult.NG_CATALOG_NOT_LOADED;
		}

		// //////////////////////////////////////////
		// トラフィック検知のパラメータセット
		CMLog.CMLogTrafficStudyParam param = new CMLog.CMLogTrafficStudyParam();

		// These values match the ones startTrafficService stores: 200 records, 20 percent and 5
		// for the end judge time.
		param.mStudyMaxCount = 200;
		param.mPercent = 20;
		param.mTrafficStopTime = 5;

		param.mDegradationCount = 4;

		param.mBrowserDatasize = 0;

		// スループット判定値
		param.mLogCollectTxThroughput = 100;
		// スループット判定値
		param.mLogCollectRxThroughput = 100;

		// Any nonzero result from CMLog is a start failure.
		int result = m_log.startLog(packageInfo, 0, param, mCatalogParam);
		if (0 != result) {
			m_activeLogType = 1000;
			Log.d("MgrService", "startLog(): start log fail. reason: " + result);

			return StartLogResult.NG_CM_START_ERROR;
		}

		// The flags are set only after CMLog has started successfully.
		m_running = true;
		m_logging = true;

		Log.d("MgrService", "MAIN thread name:" + Thread.currentThread().getName());

		// The task runs on the Timer's own thread and only sends a make_log_timeout event.
		// Collection is stopped wherever that event is handled, not here.
		m_logTimer = new Timer();
		m_logTimer.schedule(
				new TimerTask() {
					@Override
					public void run() {

						Log.d("MgrService", "start - run()");
						Log.d("MgrService", "SUB thread name:" + Thread.currentThread().getName());

						Log.d("MgrService", "\u30ed\u30b0\u53ce\u96c6\u7d42\u4e86\u6642\u9593\u7d4c\u904e\u306b\u3088\u308b\u7121\u7dda\u30ed\u30b0\u53ce\u96c6\u7d42\u4e86");

						// Broadcast送信
						Intent safeIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
						safeIntent.putExtra("event", "make_log_timeout");
						// Restricting the broadcast to this package keeps the timeout event inside
						// the app.
						safeIntent.setPackage(getApplicationContext().getPackageName());

						//fms系のイベントを発行
						SendBroadcastWrapper.sendBroadcast(getApplicationContext(), safeIntent);

						Log.d("MgrService", "end1 - run()");
					}
				}
				, mCatalogParam.paramLogEndJudgeTime * 1000L);

		// 観測開始
		if ((0 == m_activeLogType) || (1 == m_activeLogType)) {
			m_observation.callObservationThread(packageInfo.mNetworkRoaming);
		}

		Log.d("MgrService", "startLog(): \u30ed\u30b0\u53ce\u96c6\u958b\u59cb\u6210\u529f");
		return StartLogResult.OK;
	}

	/** トラフィック学習パラメータを保存し、トラフィック挙動サービスを開始する */
	private void startTrafficService() {
		boolean recordCountChanged;
		// Each preference is written only when it differs, and the changed flags tell
		// TrafficBehaviorService which learning values are new.
		if (200 != SharedPreferencesUtils.getTrafficRecordCount(this)) {
			SharedPreferencesUtils.setTrafficRecordCount(this, 200);
			recordCountChanged = true;
		} else {
			recordCountChanged = false;
		}
		boolean percentageChanged;
		if (20 != SharedPreferencesUtils.getDeteriorationJudgePercentage(this)) {
			SharedPreferencesUtils.setDeteriorationJudgePercentage(this, 20);
			percentageChanged = true;
		} else {
			percentageChanged = false;
		}
		boolean judgeTimeChanged;
		if (5 != SharedPreferencesUtils.getLeaningEndJudgeTime(this)) {
			SharedPreferencesUtils.setLeaningEndJudgeTime(this, 5);
			judgeTimeChanged = true;
		} else {
			judgeTimeChanged = false;
		}
		new TrafficBehaviorService(this, judgeTimeChanged, recordCountChanged, percentageChanged, new PackageInfo[0], 200, 5, 20)
				.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL, new String[0]);
	}

	private void stopCallLogTimer() {
		Log.d("MgrService", "start - stopCallLogTimer()");

		// Setting the field to null after cancel makes repeated calls harmless.
		if (null != m_StopLogTimer) {
			m_StopLogTimer.cancel();
			m_StopLogTimer = null;
		}
		Log.d("MgrService", "end1 - stopCallLogTimer()");
	}

	/** ログ収集タイムアウトタイマーを停止する */
	private void stopTimoutTimer() {
		Log.d("MgrService", "start - stopTimoutTimer()");

		// A cancelled Timer cannot be rescheduled, so the field is reset to null and startLog
		// creates a new Timer.
		if (null != m_logTimer) {
			m_logTimer.cancel();
			m_logTimer = null;
		}
		Log.d("MgrService", "end1 - stopTimoutTimer()");
	}

	/**
	 * ログ収集停止
	 *
	 * @param isLogClear    ログファイル削除の必要性についての指示・true=ログクリア
	 * @param isTrafficClear トラフィックデータのクリア指示・true＝クリア
	 * @return 停止結果
	 */
	private StopLogResult stopLog(boolean isLogClear, boolean isTrafficClear) {

		Log.d("MgrService", "stopLog()");

		Log.d("MgrService", "\u30ed\u30b0\u53ce\u96c6\u7d42\u4e86\u51e6\u7406\u958b\u59cb - isLogClear=" + isLogClear + ": isTrafficClear=" + isTrafficClear);

		Log.d("MgrService", "@@@ \u30e6\u30fc\u30b6\u30fc\u30ed\u30b0\u505c\u6b62");

		if (!m_running) {
			Log.d("MgrService", "stopLog(): not started");
			m_activeLogType = 1000;
			return StopLogResult.NG_NOT_STARTED;
		}
		Context context = getApplicationContext();
		// These two early returns clear m_running without calling m_log.stopLog.
		if (!CommonUtils.isCheckerLogAvailable(context)) {
			m_running = false;
			m_activeLogType = 1000;
			Log.d("MgrService", "stopLog(): Checker log is unavailable.");
			return StopLogResult.NG_NOT_CHEISER;
		}

		if (SystemServices.isRestrictBackgroundStatus(context)) {
			m_running = false;
			m_activeLogType = 1000;
			stopServiceDataSaver(context);
			Log.d("MgrService", "stopLog(): DataSaver ON");
			return StopLogResult.NG_DATA_SAVER;
		}

		stopObservation();

		// ログ収集の停止
		m_logging = false;

		// ログ収集停止タイマーをこの時点で停止する
		stopTimoutTimer();

		CMLogData detailData = new CMLogData();
		int result = m_log.stopLog(detailData);

		if (result != 0) {
			// Every nonzero result discards the traffic study data. Only result 2 is reported
			// separately as a bad state.
			switch (result) {
				case 2:
					m_running = false;
					m_log.clearTrafficStudyData();
					m_activeLogType = 1000;
					Log.d("MgrService", "stopLog(): cm stopLog is Bad status");
					return StopLogResult.NG_STOP_LOG_BAD_STATE;
				default:
					m_running = false;
					m_log.clearTrafficStudyData();
					m_activeLogType = 1000;
					Log.d("MgrService", "stopLog(): cm stopLog is failed");
					return StopLogResult.NG_STOP_LOG_FAILED;
			}
		}

		// ***************************************
		// トラフィック情報クリア
		// ***************************************
		if (isTrafficClear) {
			m_log.clearTrafficStudyData();
		}

		// ***************************************
		// ログ情報削除
		// ***************************************
		if (isLogClear) {
			m_log.clearLog();
			m_running = false;
			// Learning data must be updated before it is cleared. When isTrafficClear was true, it
			// was already cleared above, so nothing is updated.
			if (!isTrafficClear) {
				// トラフィック学習データを更新してからクリアする
				trafficBehaviorDataUpdate();
				m_log.clearTrafficStudyData();
			}
			m_activeLogType = 1000;
			Log.d("MgrService", "stopLog(): log clear");
			return StopLogResult.NG_END_TIME_ELAPSED;
		}

		// ログ保存の対象となり、ログ保存を行う場合に通る処理

		// ログ収集禁止フラグが両方ONの場合
		if (mDisabledStartLogCatalogVersion && mDisabledStartLogGPSLocation) {
			m_log.clearTrafficStudyData();
			m_activeLogType = 1000;
			Log.d("MgrService", "stopLog(): skipped by startLog disabled flag was on !");
			return StopLogResult.NG_LOG_COLLECTION_PROHIBITION;
		}

		// The detail is read before clearLog, and clearLog runs whether or not the read succeeded.
		result = m_log.getLogDetail(detailData);
		m_log.clearLog();
		if (result != 0) {
			switch (result) {
				case 2:
					m_running = false;
					m_log.clearTrafficStudyData();
					m_activeLogType = 1000;
					Log.d("MgrService", "stopLog(): cm getLogDetail is Bad status");
					return StopLogResult.NG_GET_LOG_DETAIL_BAD_STATE;
				default:
					m_running = false;
					m_log.clearTrafficStudyData();
					m_activeLogType = 1000;
					Log.d("MgrService", "stopLog(): cm getLogDetail is failed");
					return StopLogResult.NG_GET_LOG_DETAIL_FAILED;
			}
		}

		Log.d("MgrService", "stopLog(): \u30ed\u30b0\u53ce\u96c6\u7d42\u4e86 type = " + m_activeLogType);

		Log.d("MgrService", "\u30ed\u30b0\u4fdd\u5b58\u5bfe\u8c61\u5224\u5b9a - \u6b63\u5e38\u547c\u7121\u7dda\u30ed\u30b0\u53ce\u96c6\u30d5\u30e9\u30b0\u5224\u5b9a - OK \u307e\u305f\u306f\u7570\u5e38\u547c\uff08\u570f\u5916\u7d42\u4e86\uff09");

		// エリア品質情報の取得
		try {
			mCommonLog.getAreaQualityInfo(detailData);

		} catch (Exception err) {
			Log.d("MgrService", "stopLog(): err = " + err);
		}

		return StopLogResult.OK;
	}


	/** データセーバーONのためサービスを停止する */
	public static void stopServiceDataSaver(Context context) {
		Log.d("MgrService", "start - stopServiceDataSaver(Context)");
		// The data saver file is removed before the service is stopped.
		removeDataSaverFile(context);
		SystemServices.stopService(context);
		Log.d("MgrService", "end - stopServiceDataSaver(Context)");
	}

	/** MVNO機能停止時の処理
	 *
	 * @param needSendAlarm アラーム送信が必要か
	 */
	private void stopServiceMvno(boolean needSendAlarm) {

		Log.d("MgrService", "start - stopServiceMvno(boolean)");

		removeMvnoDataFile(getApplicationContext());

		// An alarm failure is only logged, and the shutdown continues.
		boolean isSuccess = mSendAlarm.setAlarm(this, mCatalogParam, needSendAlarm);
		if (!isSuccess) {
			Log.d("MgrService", "setAlarm faile setAlarm stopServiceMvno(boolean)");
		}

		//auto起動のアラームの解除
		Context context = getApplicationContext();
		// Both the auto log alarm and the NR boost alarm are cancelled, so neither restarts
		// collection after this service stops.
		AlarmAutoLog.cancelAutoLogAlarm(context);
		AlarmNrBoostLog.cancelNrBoostLogAlarm(context);

		stopSelf();

		DebugIntent.sendCheckerAndroidStopBroadcast(this);

		// The state changes only after stopSelf and the stop broadcast have been issued.
		changeState(4);

		Log.d("MgrService", "end - stopServiceMvno(boolean)");
	}

	static StopLogResult invokeCreateWifiLog(MgrService service, Intent intent) {
		return service.createWifiLog(intent);
	}

	static boolean invokeIsWiFiQualityStart(MgrService service, Context context, Intent intent) {
		return service.isWiFiQualityStart(context, intent);
	}

	/** カタログの全機能有効フラグに従ってチェッカーのON/OFFを更新する */
	private boolean updateCheckerOnOff(Context context) {
		// The enable flag is stored on both paths before the branch.
		SharedPreferencesUtils.setCheckerEnable(context, mCatalogParam.isAllFeatureEnabled());
		if (!mCatalogParam.isAllFeatureEnabled()) {
			// The reboot day is stored before setRebootTime schedules the alarm.
			SharedPreferencesUtils.setCheckerRebootDay(context, mCatalogParam.paramCheckerRebootDay);
			AlarmRebootChecker.setRebootTime(context);
			Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
			intent.putExtra("event", "cfg_checker_off");
			intent.setPackage(context.getPackageName());
			SendBroadcastWrapper.sendBroadcast(context, intent);
			Log.d("MgrService", "updateCheckerOnOff(): false");
			return false;
		}
		// When the checker is enabled, the stored reboot alarm time is set to -1 and the alarm is
		// cancelled.
		SharedPreferencesUtils.setCheckerRebootAlarmTime(context, -1L);
		AlarmRebootChecker.cancelRebootAlarm(context);
		Log.d("MgrService", "updateCheckerOnOff(): true");
		return true;
	}

}
