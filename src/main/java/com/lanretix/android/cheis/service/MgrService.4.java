package com.lanretix.android.cheis.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.lanretix.android.checker_android.KSLException;
import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.alarm.AlarmUtils;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.interfaces.CheisModuleInterface;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.klop2.module.ModuleIFBase;
import java.util.Date;
import java.util.Timer;

/**
 * Service that loads the catalog, prepares send-log requests, fills HTTP result metrics, sets the
 * restart and restrict-span alarms, and removes stored logs and data. It also receives its own
 * receiver and FMS events.
 */
public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener, MgrServiceReceiver.FmsEventListener {

	// Romaing Flag
	private boolean mRoaming = false;

	private MgrSendLog m_MgrSendLog;
	// WiFiQuality
	private WiFiQuality m_WifiQuality;

	/**
	 * Holds default values until loadCatalogFile succeeds, so every reader sees a non-null
	 * parameter set even without a catalog.
	 */
	private CatalogParameter mCatalogParam = new CatalogParameter ();
	// Log number
	private static int m_activeLogType = 1000;

	// Log save timer
	private Timer m_StopLogTimer = null;
	private Handler m_StopLogHandler = null;
	private int m_StopLogCount = 0;

	// WiFiQuality thread
	private HandlerThread m_WiFiThread;

	//auto log http result log field
	long mDownloadSize;
	/**
	 * Timing and size markers for the result setters below. Zero means "not recorded", except the
	 * TLS end time, which uses Long.MIN_VALUE for that.
	 */
	long mStartTcpTlsSessionEstablishmentTime;
	long mEndTcpTlsSessionEstablishmentTime;
	long mEndHttpHeaderDownloadTime;
	long mStartHttpBodyDownloadRxDataSize;
	long mRttErrorCode;

	/************************************************************************/
	/*																																			*/
	/*											MgrService																					*/
	/*																																			*/
	/************************************************************************/

	private boolean mAutoSendTimeLoadCatalogResult = true;

	/**
	 * カタログファイルを読み込む。
	 */
	private void loadCatalogFile (boolean isSendAction) {
		Log.d ("MgrService", "loadCatalogFile(): isSendAction = " + isSendAction);

		if (!CatalogUtils.existCatalog (this)) {
			// カタログファイルがなければ読み込まない。
			Log.d ("MgrService", "loadCatalogFile(): do not have CatalogFile");
			return;
		}

		try {
			// カタログファイルを読み込む。
			CatalogParameter parameter = CatalogUtils.loadCatalogFile (getApplicationContext ());
			// Only a loaded catalog returns early. Every other outcome falls through to the error
			// handling at the end.
			if (parameter.catalogLoaded) {
				// カタログファイルの読み込みが成功した。
				mCatalogParam = parameter;

				// トラフィック取得サービスを起動する。
				startTrafficService ();

				if (!LogFileUtil.existsKeepLogCount (this)) {
					// 取得日数ファイルがなければカタログ保持日数をセーブする。
					CatalogUtils.setCatalogSaveTime (this);
				}

				// コンフィグロード完了を通知イベントを送る。
				Intent intent = new Intent ("com.lanretix.android.checker_android.MgrService.action_fms_event");
				intent.putExtra ("event", "cfg_loaded");
				intent.setPackage (this.getPackageName ());
				SendBroadcastWrapper.sendBroadcast(this, intent);
				return;
			}
		} catch (ExceptionInInitializerError | NoClassDefFoundError e1) {
			Log.e ("MgrService", "loadCatalogFile()", e1);
			MgrService.initializeDataAndStopService (this);
			SharedPreferencesUtils.clearPreferenceCatalogError (this);
			AlarmRebootChecker.cancelRebootAlarm(this);
			return;
		} catch (KSLException e2) {
			int errorCode = e2.getErrorCode ();
			Log.e ("MgrService", "loadCatalogFile(): KSLException " + errorCode, e2);
			// Error code 5 wipes the whole local directory. Flow still continues to the error
			// notification below.
			if (5 == errorCode) {
				FileUtils.removeAll (FileUtils.getLocalDir (this));
				SharedPreferencesUtils.clearPreferenceCatalogError (this);
				AlarmRebootChecker.cancelRebootAlarm(this);
			}
		} catch (Exception e3) {
			Log.e ("MgrService", "loadCatalogFile()", e3);
		}

		// From the send action no cfg_error broadcast is sent. Only the result flag is cleared for
		// the send-log path.
		if (!isSendAction) {
			// イベントをreceiverに通知
			Intent intent = new Intent ("com.lanretix.android.checker_android.MgrService.action_fms_event");
			intent.putExtra ("event", "cfg_error");
			intent.setPackage (this.getPackageName ());
			SendBroadcastWrapper.sendBroadcast(this, intent);

			Log.d ("MgrService", "loadCatalogFile(): parse error");
		} else {
			mAutoSendTimeLoadCatalogResult = false;
			Log.d ("MgrService", "loadCatalogFile(): parse error before sendlog alarm");
		}

		return;
	}

	private boolean prepareSendLogRequest(Context context) {
		boolean ret = true;
		Log.d("MgrService", "prepareSendLogRequest()");
		int mgrSrvState = getState();
		// States 6 and 7 mean a send is already running. Returning false keeps the caller from
		// starting a second one.
		if (6 == mgrSrvState
				|| 7 == mgrSrvState) {
			Log.d("MgrService", "prepareSendLogRequest(): already send log start !!!");
			ret = false;
		} else {
			// クラス生成
			if(m_MgrSendLog == null){
				m_MgrSendLog = MgrSendLog.getInstance ();
				m_MgrSendLog.setInstance (context, mCatalogParam);
			}

			// SEND_LOG以外、ますは取得中のログをクリアする
			if(m_activeLogType == 1000) {
				clearInnerStatus();
			}

			// 状態を設定
			if (m_activeLogType == 1000
					|| !(m_MgrSendLog.getDataLogSaving () ||
					m_MgrSendLog.getWiFiIntentLogSaving () ||
					m_MgrSendLog.getAutoLogSaving ()) ) {
				changeState(6);
			}

			if( m_MgrSendLog != null ){
				// 品質ログ保存中ではない
				if(!m_MgrSendLog.getWiFiQualityLogSaving()){
					// WiFi 品質ログを停止する。
					if (null != m_WifiQuality) {
						m_WifiQuality.forceStopWiFiQuality(false);
					}
				}
			}

			Log.d("MgrService", "prepareSendLogRequest()");
		}
		return ret;
	}

	/**
	 * Each interval is used only when both ends are nonzero and in order. Otherwise connect time
	 * and data size become 0 and download time becomes -1. Example: start 1000 ms, post end 1350
	 * ms gives a connect time of 350 ms.
	 */
	private void setAutoLogHttpResult (CMLogResult httpResult, int httpStatus, long postEndTime, long downloadEndTime, long downloadSize) {

		//コネクションタイム
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != postEndTime && mStartTcpTlsSessionEstablishmentTime < postEndTime)
			httpResult.mConnectTime = (int)(postEndTime - mStartTcpTlsSessionEstablishmentTime);
		else
			httpResult.mConnectTime = 0;

		//通信データ量
		if (0 != mStartHttpBodyDownloadRxDataSize && 0 != downloadSize && mStartHttpBodyDownloadRxDataSize < downloadSize)
			httpResult.mTotalDataSize = (downloadSize - mStartHttpBodyDownloadRxDataSize) / 1024;
		else
			httpResult.mTotalDataSize = 0;

		//平均通信スループット
		double mTPave = 0;
		// Bytes per second times 8 gives bit/s, and the /1024 below gives kbit/s. Example:
		// 1,048,576 bytes over 2000 ms gives 4,194,304 bit/s, stored as 4096.
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != downloadEndTime && mStartTcpTlsSessionEstablishmentTime < downloadEndTime)
			mTPave = ((double)mDownloadSize / ((double)(downloadEndTime - mStartTcpTlsSessionEstablishmentTime) / 1000)) * 8;
		httpResult.mTPave = mTPave / 1024;
		// Without a TLS end time, the TLS time, connection time and rtt keep their previous
		// values. rtt additionally needs a header end time.
		if (mEndTcpTlsSessionEstablishmentTime != Long.MIN_VALUE) {
			httpResult.tlsSessionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime;
			if (0 != mStartTcpTlsSessionEstablishmentTime) {
				httpResult.connectionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime - mStartTcpTlsSessionEstablishmentTime;
			}
			if (0 != mEndHttpHeaderDownloadTime) {
				httpResult.rtt = mEndHttpHeaderDownloadTime - mEndTcpTlsSessionEstablishmentTime;
			}
		}
		httpResult.rttErrorCode = mRttErrorCode;

		//ステータスコード
		httpResult.mStatusCode = httpStatus;

		//DownloadTimeDownloadData
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != downloadEndTime && mStartTcpTlsSessionEstablishmentTime < downloadEndTime)
			httpResult.downloadTimeMsec = (int)(downloadEndTime - mStartTcpTlsSessionEstablishmentTime);
		else
			httpResult.downloadTimeMsec = -1;
		// Rounded, not truncated. For example, 1536 bytes gives 1.5, stored as 2 KB.
		httpResult.downloadDataKb = Math.round((double)mDownloadSize / 1024);

		return;
	}

	/**
	 * Connect timeout, status 1. Only the connect and TLS times are filled. Size, throughput and
	 * rtt are left as they are.
	 */
	private void setAutoLogHttpResultConnectTimeout(CMLogResult httpResult, long postEndTime) {
		//コネクションタイム
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != postEndTime && mStartTcpTlsSessionEstablishmentTime < postEndTime)
			httpResult.mConnectTime = (int)(postEndTime - mStartTcpTlsSessionEstablishmentTime);
		else
			httpResult.mConnectTime = 0;

		if (mEndTcpTlsSessionEstablishmentTime != Long.MIN_VALUE) {
			httpResult.tlsSessionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime;
			if (0 != mStartTcpTlsSessionEstablishmentTime) {
				httpResult.connectionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime - mStartTcpTlsSessionEstablishmentTime;
			}
		}

		//ステータスコード (接続タイムアウト)
		httpResult.mStatusCode = 1;

		return;
	}

	/**
	 * Download timeout, status 2. The connect time runs up to the header end here rather than to
	 * the post end.
	 */
	private void setAutoLogHttpResultDownloadTimeout(CMLogResult httpResult, long downloadEndTime, long downloadSize) {
		//コネクションタイム
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != mEndHttpHeaderDownloadTime && mStartTcpTlsSessionEstablishmentTime < mEndHttpHeaderDownloadTime)
			httpResult.mConnectTime = (int)(mEndHttpHeaderDownloadTime - mStartTcpTlsSessionEstablishmentTime);
		else
			httpResult.mConnectTime = 0;

		//通信データ量
		if (0 != mStartHttpBodyDownloadRxDataSize && 0 != downloadSize && mStartHttpBodyDownloadRxDataSize < downloadSize)
			httpResult.mTotalDataSize = (downloadSize - mStartHttpBodyDownloadRxDataSize) / 1024;
		else
			httpResult.mTotalDataSize = 0;

		//平均通信スループット
		double mTPave = 0;
		if (0 != mStartTcpTlsSessionEstablishmentTime && 0 != downloadEndTime && mStartTcpTlsSessionEstablishmentTime < downloadEndTime)
			mTPave = ((double)mDownloadSize / ((double)(downloadEndTime - mStartTcpTlsSessionEstablishmentTime) / 1000)) * 8;
		httpResult.mTPave = mTPave / 1024;
		if (mEndTcpTlsSessionEstablishmentTime != Long.MIN_VALUE) {
			httpResult.tlsSessionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime;
			if (0 != mStartTcpTlsSessionEstablishmentTime) {
				httpResult.connectionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime - mStartTcpTlsSessionEstablishmentTime;
			}
			if (0 != mEndHttpHeaderDownloadTime) {
				httpResult.rtt = mEndHttpHeaderDownloadTime - mEndTcpTlsSessionEstablishmentTime;
			}
		}
		httpResult.rttErrorCode = mRttErrorCode;

		//ステータスコード (ダウンロードタイムアウト)
		httpResult.mStatusCode = 2;

		return;
	}
	// 自動再起動アラームをセットする
	private void setAutoRestartAlarm(Context context, int delayMillis) {
		Log.d("MgrService", "setAutoRestartAlarm()");

		// 自動再起動をセットする
		long now = System.currentTimeMillis();
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.SELF_RESTART");
		// The same action and request code 0 are used on every call, so repeated calls produce the
		// same PendingIntent, updated in place.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		Context appContext = getApplicationContext();
		long spanTime = now + delayMillis;
		SystemServices.setAlarm(appContext, AlarmManager.RTC, spanTime, pendingIntent);
		Log.d("MgrService", "set alarm: action=" + intent.getAction() + " time=" + new Date(spanTime));
		Log.d("MgrService", "Alarm設定契機 - 自動再起動タイマ");

		// アラーム登録ログ
		Log.d("MgrService", "@@@ 自動再起動アラーム設定 " + TimeUtils.getTimeFormatDebug(spanTime));
	}

	private void setCatalogDownloadReservedTime() {
		int oneday = TimeUtils.getSecondsOfADay();
		long dayStartTime = TimeUtils.getDayStartTime(System.currentTimeMillis());
		int second = CommonUtils.nextRandomInt(oneday);
		// Start of tomorrow plus a random number of seconds. Example: with a random value of 3600,
		// the time is tomorrow's day start + 86,400,000 + 3,600,000 ms (assuming 86,400 seconds
		// per day), i.e. 01:00 tomorrow.
		long downloadReservedTime = dayStartTime + oneday * 1000L + (long)second * 1000L;

		SharedPreferencesUtils.setCatalogDownloadReservedTime(
				getApplicationContext(),
				downloadReservedTime);
		// カタログダウンロード予定日時をブロードキャスト
		DebugIntent.sendCatalogDownloadReservedTimeBroadcast(this,
			downloadReservedTime,
			mCatalogParam.paramEnableLoadBalancing,
			SharedPreferencesUtils.getSendLogAlarmTime(this),
			mCatalogParam.paramLogSendNumParDay
		);
		Log.d("MgrService", "setCatalogDownloadReservedTime(): downloadTime = " + TimeUtils.getTimeFormatDebug(downloadReservedTime));
	}

	private boolean setRestrictSpanTimeAlarm(Context context) {
		Log.d("MgrService", "setRestrictSpanTimeAlarm()");

		long almTime;
		// While roaming the span is 0, so no alarm is set and false is returned.
		if (!mRoaming) {
			almTime = mCatalogParam.paramLogRestrictSpanHome;
		} else {
			almTime = 0;
		}
		if (almTime == 0) {
			Log.d("MgrService", "setRestrictSpanTimeAlarm(): afterMin is zero");
			return false;
		}

		long nowTime = System.currentTimeMillis() + 1;
		// The catalog value is in minutes. For example, 30 becomes 1,800,000 ms.
		almTime = almTime * 60000; // [ms]
		setRestrictSpanTimeAlarm(context, nowTime + almTime);
		return true;
	}

	/**
	 * リストリクト解除アラームが設定中であれば、保存済みの時刻で再設定する。
	 */
	public static void restoreRestrictSpanTimeAlarm(Context context) {
		// State 1 means a restrict-release alarm was pending. It is set again for the stored time,
		// which may already be past.
		if (SharedPreferencesUtils.getRestrictSpanTimeAlarmState(context) == 1) {
			setRestrictSpanTimeAlarm(context, SharedPreferencesUtils.getUnrestrictSpanTime(context));
		}
	}

	private boolean setRestrictSpanTimeAlarmInit(Context context) {
		Log.d("MgrService", "setRestrictSpanTimeAlarmInit()");

		long nowTime = System.currentTimeMillis() + 1;
		long almTime = SharedPreferencesUtils.getUnrestrictSpanTime(context);
		// A stored time that is not later than now sets nothing.
		if (almTime <= nowTime) {
			Log.d("MgrService", "setRestrictSpanTimeAlarmInit(): almTime is the past");
			return false;
		}

		setRestrictSpanTimeAlarm(context, almTime);
		return true;
	}

	/**
	 * デバッグ用連続ログが有効であれば、Wi-Fi接続/切断の通知を再度行う。
	 * ログ件数が上限に達した場合は連続ログを無効にする。
	 */
	private void restartDebugContinuousWifiLog(int eventId) {
		// On each connect or disconnect event the notification is sent again until the log count
		// check fails. Then continuous logging is switched off. A missing WifiInfo also switches
		// it off.
		if(!SharedPreferencesUtils.getEnableDebugContinuousLog(this)) {
			return;
		}
		if(eventId == 5) {
			if(LogFileUtil.checkLogCount(this,
					5,
					mCatalogParam.paramLogKeepWifiConnectCount)) {
				WifiInfo wi = CommonUtils.getWifiConnectionInfo(this);
				if(wi == null){
					Log.d("MgrService", "restartDebugWifiLog(): WifiInfo is null.");
					SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
					return;
				}
				ModuleIFBase mIFModule = new CheisModuleInterface();
				mIFModule.init(this, true, null);
				mIFModule.noticeWifiConnected(
						"au_Wi-Fi",
						wi.getBSSID(),
						"10.1");
			} else {
				SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
			}
		} else if(eventId == 6) {
			if(LogFileUtil.checkLogCount(this,
					6,
					mCatalogParam.paramLogKeepWifiDisconnectCount)) {
				ModuleIFBase mIFModule = new CheisModuleInterface();
				mIFModule.init(this, true, null);
				mIFModule.noticeWifiDisconnected(
						"au_Wi-Fi",
						"11:11:11:11:11:11",
						-10);
			} else {
				SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
			}
		}
	}

	static private void removeDataSaverFile(Context context) {
		Log.d("MgrService", "start - removeDataSaverFile(Context)");

		// アラーム停止
		AlarmUtils.stopAllAlarms(context);

		// The stored reboot alarm time is read after stopAllAlarms and written back later. This
		// way the alarm for the current mode is rebuilt once the files are gone.
		long nextAlarmTime = 0;
		boolean isCheierOn = SharedPreferencesUtils.getCheckerEnable(context);
		if(!isCheierOn) {
			// 次回アラーム時刻を退避
			nextAlarmTime = SharedPreferencesUtils.getCheckerRebootAlarmTime (context);
		}

		// 個人情報の削除
		SharedPreferencesUtils.clearPreferenceMvnoImsi(context);

		// ログファイルの削除
		FileUtils.removeWiFiLogs(context);
		FileUtils.removeAllComLogs(context);
		FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(context));

		if(!isCheierOn) {
			// 次回再起動アラームを再セット
			SharedPreferencesUtils.setCheckerRebootAlarmTime(context, nextAlarmTime);
			if ( !AlarmRebootChecker.setRebootAlarm(context) ) {
				Log.d("MgrService", "setAlarm faile setAlarm removeDataSaverFile(Context)" );
			}
		} else {
			// A fresh CatalogParameter is passed, so the send-log alarm uses default values rather
			// than a loaded catalog.
			if ( !new AlarmSendLog().setAlarm(context, new CatalogParameter(), false) ) {
				Log.d("MgrService", "setAlarm faile setAlarm removeDataSaverFile(Context)" );
			}
		}

		Log.d("MgrService", "end - removeDataSaverFile(Context)");
	}

	private void removeMvnoDataFile( Context context ) {
		Log.d("MgrService", "start - removeMvnoDataFile(Context))");

		// 個人情報の削除
		SharedPreferencesUtils.clearPreferenceMvnoImsi(context);

		// ログファイルの削除
		FileUtils.removeWiFiLogs(context);
		FileUtils.removeAllComLogs(context);
		FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(this));

		Log.d("MgrService", "end2 - removeMvnoDataFile(Context))");
	}

	private boolean removeOldDataFile( Context context ) {
		Log.d("MgrService", "start - removeOldDataFile(Context))");

		boolean ret = false;

		// ファイルディレクトリ取得
		String fileDir = FileUtils.getLocalDir(context);

		// データログのカウント
		int logCount = SharedPreferencesUtils.getLogCount(context, "log_count_data");
		// ログカウントのデクリメント
		if( logCount > 0 ) {
			// The count is decremented and saved first. If record removal then returns nonzero,
			// the whole local directory and all log counts are cleared and false is returned. The
			// method returns true only after a successful single-record removal.
			logCount--;
			if( SharedPreferencesUtils.setLogCount(context, "log_count_data", logCount) ) {
				String filePath = fileDir + "/commList-data.csv";
				if( FileUtils.removeRecord(context, filePath) != 0 ) {
					// ログファイルの削除
					FileUtils.removeAll(fileDir);
					LogFileUtil.clearLogCount(context);
					Log.d("MgrService", "end3 - removeOldDataFile(Context))");
				} else {
					ret = true;
				}
			} else {
				Log.d("MgrService", "end2 - removeOldDataFile(Context))");
			}
		} else {
			Log.d("MgrService", "end not found log file - removeOldDataFile(Context)) logCount = " + logCount);
		}

		if( ret ) {
			Log.d("MgrService", "end1 - removeOldDataFile(Context))");
		}

		return ret;
	}

	/**
	 * Clears the checker-off flag, then deletes the same Wi-Fi, communication and send-directory
	 * files as the other removal methods.
	 */
	private void removeCheckerOff( Context context ){
		Log.d("MgrService", "removeCheckerOff()");

		// チェッカーオフフラグを削除
		SharedPreferencesUtils.clearPreferenceCheckerOff(context);

		// ログファイルの削除
		FileUtils.removeWiFiLogs(context);
		FileUtils.removeAllComLogs(context);
		FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(this));

	}

	private void removeDataWhenNotCheiser( Context context ) {
		Log.d("MgrService", "removeDataWhenNotCheiser()");

		// ログファイルの削除
		FileUtils.removeWiFiLogs(context);
		FileUtils.removeAllComLogs(context);
		FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(context));
	}
}
