package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmUtils;
import com.lanretix.android.cheis.catalog.CatalogDownload;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadFileAutoLog;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.observation.Observation;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.service.tp.TPLog;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.RepeatTimer;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import java.util.ArrayList;
import java.util.Timer;

@SuppressWarnings("deprecation")
public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener,
		MgrServiceReceiver.FmsEventListener {
	/**
	 * Static, so the value is shared by every instance of the service and outlives a destroyed
	 * one.
	 */
	private static int m_activeLogType = 1000;

	CMLog m_log;		// 各ログを管理するクラス
	DownloadFileAutoLog mDownloadFileAutoLog;
	CMLog mCmlogAutoLog;	// ContinuousLog用

	private MgrServiceReceiver m_receiver;

	boolean m_logging = false;			// 呼ログ採取が動いているか
	private Observation m_observation;

	private PhoneStateListener m_phoneStateListener;

	private WiFiQuality m_WifiQuality;
	private HandlerThread m_WiFiThread;
	private CatalogDownload mCatalogDownload;
	private MgrSendLog m_MgrSendLog;

	private boolean mCatalogUpdated;
	private CatalogParameter mCatalogParam = new CatalogParameter();
	private RepeatTimer mAutoLogRepeatTimer;
	private OutOfServiceLog mOutOfServiceLog;
	private SharedLog mSharedLog;
	private CommonLog mCommonLog;
	private TPLog mTPLog;
	private ConnectivityNetworkCallback mConnectivityNetworkCallback;

	int mEndNetworkRoaming = 2;

	private Timer m_StopLogTimer = null;
	/**
	 * FIFO queue of shared area-quality entries. onReceivedSharedLog takes from the front, and
	 * onDestroy empties it.
	 */
	private ArrayList<AreaQualityInfo> mSharedAqiTemp = new ArrayList<AreaQualityInfo>();

	public enum StartLogResult {
		OK,
		NG_REACHED_MAX,
		NG_ALREADY_COLLECTING,
		NG_LOG_ENABLE_OFF,
		NG_DURING_GUARD_TIME,
		NG_RATE_RESTRICT,
		NG_CHECKER_LOG_OFF,
		NG_SENDING_LOG,
		NG_DATA_SAVER,
		NG_AIR_PLANE_MODE,
		NG_APP_STANDBY,
		NG_NOT_CHEISER,
		NG_CATALOG_NOT_LOADED,
		NG_ROAMING,
		NG_NOT_JP_USER,
		NG_LOG_COLLECTION_PROHIBITION,
		NG_GPS_DISABLED,
		NG_GPS_REACHED_MAX,
		NG_NO_COMM,
		NG_MGR_SERVICE_NOT_RUNNING,
		NG_CM_START_ERROR,
		NG_ALL_OFF,
		NG_ALREADY_MONITORING,
		NG_OTHERS
	}

	//////////////////////////////////////////////////////////////////////
	//
	//		メイン
	//
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("MgrService", "onDestroy()");
		// The collecting log is stopped and saved only when the log timer is still set. If the
		// timer was already cleared, m_log is left as it is.
		if (m_logTimer != null) {
			m_logTimer.cancel();
			m_logTimer = null;
			// ログ保存
			CMLogData cmlogData = new CMLogData();
			if (m_log != null) {
				m_log.stopLog(cmlogData);
				m_log.clear();
				m_log = null;
			}
		}

		if (mAutoLogRepeatTimer != null) {
			mAutoLogRepeatTimer.cancel();
			mAutoLogRepeatTimer = null;
		}
		stopObservation();

		if (m_WifiQuality != null) {
			m_WifiQuality.forceStopWiFiQuality(true);
			m_WifiQuality = null;
		}

		if (m_StopLogTimer != null) {
			stopCallLogTimer();
		}

		// Message 1 is the one the handler turns into an auto-log repeat timer fire. Removing it,
		// along with the runnables, keeps main-looper work from reaching this service after it is
		// destroyed.
		mHandler.removeMessages(1);
		mHandler.removeCallbacks(mAutoLogTimeoutRunnable);
		mHandler.removeCallbacks(mAutoLogEndJudgeRunnable);
		if (mWiFiConnectWaitRunnable != null) {
			mHandler.removeCallbacks(mWiFiConnectWaitRunnable);
			mWiFiConnectWaitRunnable = null;
		}

		mSharedAqiTemp.clear();

		try {
			if (mCommonLog != null) {
				mCommonLog.clear();
				mCommonLog = null;
			}
		} catch (Exception e) {
			Log.d("MgrService", "onDestroy(): err = " + e);
		}

		if (mCmlogAutoLog != null) {
			try{
				CMLogData cmlogData = new CMLogData();
				mCmlogAutoLog.stopLog(cmlogData);
				mCmlogAutoLog.clear();
				mCmlogAutoLog = null;
			} catch (NullPointerException e) {
				Log.d("MgrService","onDestroy(): Err = " + e);
			}
		}

		if (mDownloadFileAutoLog != null) {
			mDownloadFileAutoLog.cancel();
			mDownloadFileAutoLog.clearResultListener();
			mDownloadFileAutoLog = null;
		}

		if (m_WiFiThread != null) {
			m_WiFiThread.quit();
			m_WiFiThread = null;
		}

		if (m_MgrSendLog != null) {
			m_MgrSendLog.cancel();
			m_MgrSendLog = null;
		}

		if (m_receiver != null) {
			m_receiver.unregist(getApplicationContext());
			m_receiver = null;
		}

		if (mConnectivityNetworkCallback != null) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// ConnectivityManager throws if the callback is not registered. The failure is logged
			// and the field is still cleared.
			try {
				cm.unregisterNetworkCallback(mConnectivityNetworkCallback);
			} catch (Exception e) {
				Log.e("MgrService", "onDestroy()", e);
			}
			mConnectivityNetworkCallback = null;
		}
		if (m_phoneStateListener != null) {
			// Re-registering the listener with LISTEN_NONE is how telephony listening is stopped.
			SystemServices.registerPhoneStateListener(getApplicationContext(), m_phoneStateListener, PhoneStateListener.LISTEN_NONE);
			m_phoneStateListener = null;
		}

		if (mOutOfServiceLog != null) {
			mOutOfServiceLog.unregisterReceiverForOutOfServiceLog(getApplicationContext());
			mOutOfServiceLog = null;
		}

		mSharedLog = null;
		if (mTPLog != null) {
			mTPLog.clear();
			mTPLog = null;
		}

		changeState(5);

		// checker，wifiどちらも動かせない場合
		if(!CommonUtils.isCheckerLogAvailable(getApplicationContext()) && !CommonUtils.isWifiLogAvailable(getApplicationContext())){
			// アプリケーションデータ削除
			removeDataWhenNotCheiser(getApplicationContext());
			// ログ送信以外の全てのAlarmを止める
			AlarmUtils.stopAllAlarmsExceptSendLog(getApplicationContext());
			Log.d("MgrService", "onDestroy(): Checker/Wifi log is unavailable.");

		}
		else if (CheckJpUserUtils.getJpUserState(getApplicationContext()) == 2){
			// 本番確認の結果、cancelユーザーのため
			// 次回起動アラームを設定しない。
			// 全てのアラームを止める
			AlarmUtils.stopAllAlarms(getApplicationContext());
			Log.d("MgrService", "onDestroy(): jp cancel user.");
		}
		// カタログダウンロードされ、アップデートがあった場合
		else if (mCatalogUpdated ){
			// 無条件で再起動アラームを設定
			Log.d("MgrService", "onDestroy(): CatalogUpdated set AutoRestartAlarm !");
			setAutoRestartAlarm(getApplicationContext(), 100);
		}		// checkerが無効状態
		else if (!SharedPreferencesUtils.getCheckerEnable(getApplicationContext())) {
			removeCheckerOff(getApplicationContext());
			// 全てのAlarmを止める
			AlarmUtils.stopAllAlarms(getApplicationContext());
			// 再起動アラームを設定
			AlarmRebootChecker.setRebootAlarm(getApplicationContext());
			Log.d("MgrService", "onDestroy(): reboot alarm set end.");
		}

		// Both debug continuous-log flags are reset on every destroy, so a debug setting never
		// carries into the next start.
		SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
		SharedPreferencesUtils.setDebugContinuousAutoLogGpsDisabled(this, false);
	}

	private Timer m_logTimer;
	private Runnable mWiFiConnectWaitRunnable;
	/**
	 * Bound to the main looper, so messages and the runnables below run on the UI thread and not
	 * on m_WiFiThread.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Log.d("MgrService", "handleMessage(): " + msg);
					switch (msg.what) {
					case 1:
						invokeAutoLogRepeatTimerFired(MgrService.this);
						break;
					default:
						break;
					}
					return true;
				}
			});

	@Override
	public void onRebind(Intent intent) {
		Log.d("MgrService", "onRebind()");
	}


	//旧)ScreenOn
	@Override
	public void onScreenOn(Intent intent){
		Log.d("MgrService","onScreenOn()");
	}

	//旧)ScreenOff
	@Override
	public void onScreenOff(Intent intent){
		Log.d("MgrService", "onScreenOff(): バックライト消灯イベント: m_activeLogType = " + m_activeLogType);
		stopObservation();
	}

	// ロガータイムアウト
	@Override
	public void onMakeLogTimeout() {
		Log.d("MgrService", "onMakeLogTimeout(): ログ収集終了時間経過");

		// 呼ログのみ有効。呼ログを終了させる
		if (m_logging) {
			// ログ保存
			m_log.setLogEndKind(10);
			// With debug continuous logging on, data lock is disabled for this stop.
			boolean enableDataLock = !SharedPreferencesUtils.getEnableDebugContinuousLog(this);
			StopLogResult stopResult = stopLog(enableDataLock, false);
			// On a failed stop, the end broadcast is sent here and the inner state is reset.
			// Otherwise the service could stay marked as collecting.
			if (stopResult != StopLogResult.OK) {
				int result = DebugIntent.convertStopLogResult(stopResult);
				DebugIntent.sendPhoneCallLogEndBroadcast(this, result, null);
				clearInnerStatus();
			}
		}
	}

	@Override
	public void onMgrServiceUnavailable() {
		Log.d("MgrService", "onMgrServiceUnavailable()");
		// The catalog download is cancelled even when a send in progress keeps the service
		// running.
		if (mCatalogDownload != null) {
			mCatalogDownload.cancel();
			mCatalogDownload = null;
		}
		// ログ送信中であれば停止しない
		if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
			return;
		}
		changeState(4);
		stopSelf();
		DebugIntent.sendCheckerAndroidStopBroadcast(this);
	}

	@Override
	public void onEntrySharedLog(Intent intent) {
		Log.d("MgrService", "onEntrySharedLog()");
		try {
			if ((mSharedLog == null) || (mCommonLog == null)) {
				Log.d("MgrService", "onEntrySharedLog(): mSharedLog or mCommonLog is null");
				return;
			}
			else if (mCommonLog.isRegisteredSharedLog()) {
				Log.d("MgrService", "onEntrySharedLog(): Already registered");
				return;
			}

			StartLogResult startlogResult = mSharedLog.isSharedLogWaitStart();
			if (startlogResult == StartLogResult.OK){
				if (mCommonLog.registerSharingAreaQualityInfoListener()){
					DebugIntent.sendSharedLogWaitStartBroadcast(this, 0);
				} else {
					// 0 reports success. 28 reports that the listener could not be registered even
					// though the start check passed.
					DebugIntent.sendSharedLogWaitStartBroadcast(this, 28);
				}
			} else {
				int result = DebugIntent.convertStartLogResult(startlogResult);
				DebugIntent.sendSharedLogWaitStartBroadcast(this, result);
			}
		} catch (Exception e) {
			Log.d("MgrService", "onEntrySharedLog(): err = " + e);
		}
	}

	@Override
	public void onReceivedSharedLog() {
		Log.d("MgrService", "onReceivedSharedLog()");
		if (mSharedAqiTemp.size() == 0){
			Log.d("MgrService", "onReceivedSharedLog(): mSharedAqiTemp.size() = 0");
			return;
		}
		// The oldest queued entry is always consumed, even when it is null or the logs are not
		// ready, so a skipped entry is dropped and not retried.
		AreaQualityInfo areaQualityInfo = mSharedAqiTemp.remove(0);
		if (areaQualityInfo == null){
			Log.d("MgrService", "onReceivedSharedLog(): areaQualityInfo is not shared.");
			return;
		}

		try {
			if ((mCommonLog == null) || (mSharedLog == null)) {
				return;
			}
			if (mSharedLog.isSharedLogStart(areaQualityInfo)) {
				DebugIntent.sendSharedLogStartBroadcast(this, 0);
				// The listener is unregistered before the shared log starts, so later shared info
				// does not trigger a second start.
				mCommonLog.unregisterSharingAreaQualityInfoListener();
				SharedLog.setSharedLogRestrictAlarm(this, mCatalogParam);
				mCommonLog.startSharedLog(areaQualityInfo);
			}
		} catch (Exception e) {
			Log.d("MgrService", "onReceivedSharedLog(): err = " + e);
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onRoamingChange(Intent intent) {
		Log.d("MgrService","国内/海外判定切り替わりイベント");

		if (m_observation == null || m_observation.mPattern == null) {
			Log.d("MgrService", "end20 - onRoamingChange(Intent)");
			return;
		}

		switch (m_observation.mPattern) {
		case callObservation:

			// 収集中であれば、ログに記録しておく
			if (m_logging) {
				// 2 is used when the extra is absent, the same as the field's initial value.
				mEndNetworkRoaming = intent.getIntExtra("NetworkRoaming", 2);
				m_log.setNetworkRoaming(mEndNetworkRoaming);
				Log.d("MgrService", "EndNetworkRoaming: " + mEndNetworkRoaming);
			}
			break;
		}
	}

	@Override
	public void onSendLogNg(Intent intent){
		int sendType = intent.getIntExtra("sendRequestType", 0);
		Log.d("MgrService", "onSendLogNg(): sendRequestType = " + sendType);

		Context context = getApplicationContext();
		// MgrService使用不可の場合
		if(!CommonUtils.isMgrServiceAvailable(context)){
			int errorCode = intent.getIntExtra("send_result", 0);
			// A zero (unset) send_result is replaced so the end broadcast never reports success on
			// this failure path: 4 when the service is unavailable, 11 otherwise.
			if(errorCode == 0){ errorCode = 4; }
			int result = DebugIntent.convertSendLogType(sendType);
			DebugIntent.sendSendLogEndBroadcast(context, result, errorCode);
			changeState(4);
			stopSelf();
			DebugIntent.sendCheckerAndroidStopBroadcast(this);
		}
		else{
			boolean isSendTask = intent.getBooleanExtra("isSendTask", false);
			int errorCode = intent.getIntExtra("send_result", 0);
			if(errorCode == 0){ errorCode = 11; }
			int result = DebugIntent.convertSendLogType(sendType);
			DebugIntent.sendSendLogEndBroadcast(context, result, errorCode);

			// データセーバーがオン状態
			if(SystemServices.isRestrictBackgroundStatus(getApplicationContext())){
				Log.e("MgrService", "onSendLogNg(): DataSaver ON");
				// catalogLoaded is cleared before stopping under data saver, so a later start has
				// to load the catalog again.
				mCatalogParam.catalogLoaded = false;
				stopServiceDataSaver(getApplicationContext());
			}
			else{
				sendlogAbortedClearCount1Day();
				Log.d("MgrService", "onSendLogNg(): isSendTask = " + isSendTask + "; sendRequestType = " + sendType);
				Log.d("MgrService", "@@@ ログ送信失敗");
				if(isSendTask){
					// Only request type 0 counts toward the failure limit. Reaching it means
					// exceeding it: with paramLogSendFailCount = 3 and a stored count of 3, the
					// new count 4 deletes all Wi-Fi and common logs and resets the count to 0.
					if(sendType == 0){
						int sendLogFailureCount = SharedPreferencesUtils.getSendLogFailureCount(context);
						sendLogFailureCount++;
						Log.d("MgrService", "onSendLogNg(): sendLogFailureCount = " + sendLogFailureCount);
						Log.d("MgrService", "onSendLogNg(): paramLogSendFailCount = " + mCatalogParam.paramLogSendFailCount);
						if(sendLogFailureCount > mCatalogParam.paramLogSendFailCount){
							Log.d("MgrService", "onSendLogNg(): sendLogFailureCount is max, log delete. sendLogFailureCount=" + sendLogFailureCount);
							FileUtils.removeWiFiLogs(context);
							FileUtils.removeAllComLogs(context);
							LogFileUtil.clearLogCount(context);
							SharedPreferencesUtils.setSendLogFailureCount(context, 0);
						}else{
							SharedPreferencesUtils.setSendLogFailureCount(context, sendLogFailureCount);
						}
					}
					// 本人確認結果の確認
					int cancelUserNow = CheckJpUserUtils.getJpUserState(context);
					// 本番確認待ち
					if(cancelUserNow == 0 &&
							LogFileUtil.existsKeepLogCount(context)){
						// ログが残っていれば、再送する
						changeState(3);
						Log.d("MgrService", "onSendLogNg(): log exist. changeState STS_RUNNING");
					}
					// キャンセルユーザ以外の場合
					else if(cancelUserNow != 2){
						// カタログのダウンロード
						if(isCatalogDownloadStart(sendType)){
							// The catalog download is started by a package-scoped fms_event
							// broadcast, not by a direct call.
							Intent intentFmsEvent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
							intentFmsEvent.putExtra("event", "cfg_auto_update");
							intentFmsEvent.putExtra("sendRequestType", sendType);
							intentFmsEvent.setPackage(context.getPackageName());
							SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intentFmsEvent);
							Log.d("MgrService", "onSendLogNg(): catalog download start");
						}
						// MVNO向けの呼び出し処理
						else if(CommonUtils.isMvnoApn(getApplicationContext(), mCatalogParam)){
							stopServiceMvno(false);
							Log.d("MgrService", "onSendLogNg(): mvno judge");
						}
						else{
							changeState(3);
							Log.d("MgrService", "onSendLogNg(): not catalog dl. changeState STS_RUNNING");
						}
					}
					// 本人確認結果がキャンセルユーザの場合
					else{
						SystemServices.stopService(context);
						Log.d("MgrService", "onSendLogNg(): jp cancel user judge end");
					}
				}
				else{
					changeState(3);
					Log.d("MgrService", "end2 - changeState STS_RUNNING onSendLogNg(Intent)");
				}
			}
		}
	}

	@Override
	public void onSendLogCompleted(Intent intent){
		// 終了通知
		int sendType = intent.getIntExtra("sendRequestType", 0);
		Log.d("MgrService", "onSendLogCompleted(): sendType = " + sendType);
		// MgrService使用不可の場合
		if(!CommonUtils.isMgrServiceAvailable(getApplicationContext())){
			int errorCode = 4;
			int result = DebugIntent.convertSendLogType(sendType);
			DebugIntent.sendSendLogEndBroadcast(this, result, errorCode);
			changeState(4);
			stopSelf();
			DebugIntent.sendCheckerAndroidStopBroadcast(this);
		}
		else{
			int errorCode = 0;
			int result = DebugIntent.convertSendLogType(sendType);
			DebugIntent.sendSendLogEndBroadcast(this, result, errorCode);
			Log.d("MgrService", "@@@ ログ送信完了");
			// fms_event通知パラメータ
			Intent intentFmsEvent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
			// Either way, an fms_event goes out after a successful send. Without a catalog
			// download, it reports a completed, unchanged download marked skipped.
			if(isCatalogDownloadStart(sendType)){
				intentFmsEvent.putExtra("event", "cfg_auto_update");
			}
			else{
				intentFmsEvent.putExtra("event", "cfg_download_completed");
				intentFmsEvent.putExtra("updated", false);
				// カタログダウンロードはスキップする
				intentFmsEvent.putExtra("catalogDlSkip", true);
			}
			intentFmsEvent.putExtra("sendRequestType", sendType);
			intentFmsEvent.setPackage(getPackageName());
			SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intentFmsEvent);
		}
	}

	@Override
	public void onReSendLogStart(){
		if(prepareSendLogRequest(getApplicationContext())){
			// ログ再送リトライ時間クリア
			CheckJpUserUtils.clearRetryTime(getApplicationContext());
			// The retry time is cleared before the retry request. If there is no sender, the end
			// broadcast reports 99 so the receiver can tell it apart from a failed preparation,
			// which reports 6.
			if(m_MgrSendLog != null){
				m_MgrSendLog.requestRetrySendLog(mCatalogParam);
			}
			else{
				DebugIntent.sendSendLogEndBroadcast(this, 5, 99);
			}
		}else{
			DebugIntent.sendSendLogEndBroadcast(this,
					5,
					6);
		}
	}

}
