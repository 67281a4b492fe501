package com.lanretix.android.cheis.catalog;

import android.os.Build;

import com.lanretix.android.cheis.utils.Log;

import java.util.HashMap;

/**
 * カタログのパラメータを保持するクラス
 */
public class CatalogParameter {
	/**
	 * Most fields start at 0, false or null. The exceptions are paramEnableAll (true),
	 * paramLogRestrictSpanCountHome (3), paramLogSendNumParDay (4), paramLinkLossJudgeTime (1) and
	 * paramTPLogRestrictSpan (-1). The arrays, map and paramAutoLogAddress start empty.
	 */
	private static final String TAG = CatalogParameter.class.getSimpleName();

	/**
	 * Starts false; nothing in this class sets it.
	 */
	public boolean catalogLoaded = false;

	/** 全機能有効化 */
	public boolean paramEnableAll = true;
	/** Taikanエンハンス利用有効化 */
	public boolean paramEnableTaikanEnhance;
	/** モデルブラックリスト */
	public String[] paramModelBlacklist = new String[0];
	/** Cheis Priority */
	public HashMap<String, Integer> paramCheisPriority = new HashMap<String, Integer>();
	/** APNホワイトリスト */
	public String[] paramApnWhitelist = new String[0];

	/** ログ送信先 */
	public String paramAutoLogAddress = "";
	/** ログプロトコル種別 */
	public int paramAutoLogProtocol;


	/** カタログファイルバージョン */
	public String catalogVersion;

	/** パラメータ整合性チェック結果. 通常の場合=false */
	public boolean isParamConsistencyError;
	public String catalogErrorParam;

	/** AutoLog直近更新日数 */
	public int paramAutoLogGpsDayCount;
	/** 直近更新日数(home) */
	public int paramGpsDayCount;

	/** ChargeBoostLog直近更新日数 */
	public int paramChargeBoostLogGpsDayCount;
	/** NRBoostLog直近更新日数 */
	public int paramNrBoostLogGpsDayCount;
	/** 直近更新最大件数 */
	public int paramLogKeepCount;
	/** 直近更新保持日数 */
	public int paramLogKeepDayCountHome;
	/** ChargeBoostLog保持日数 */
	public int paramChargeBoostLogKeepDayCount;
	/** NRBoostLog保持日数 */
	public int paramNrBoostLogKeepDayCount;

	/** 記録制限期間(home) */
	public int paramLogRestrictSpanHome;

	/** 記録制限期間内の記録回数(home) */
	public int paramLogRestrictSpanCountHome = 3;
	/** 記録ロス判定時間(home) */
	public int paramLogEndJudgeTime;

	/** ChargeBoostLog 記録開始残量閾値 */
	public int paramChargeBoostLogRemainingThreshold;

	/** ChargeBoostLog 記録制限 */
	public int paramChargeBoostLogRestrictSpan;

	/** NRBoostLog 記録制限 */
	public int paramNrBoostLogRestrictSpan;


	/** 1日あたりのログ送信数 */
	public int paramLogSendNumParDay = 4;

	/** ログ送信失敗回数 */
	public int paramLogSendFailCount;
	/** 日本ユーザ判定回数 */
	public int paramNotJpUserCount;


	/** Taikanエンハンス閾値 */
	public int paramTaikanEnhanceThreshold;
	/** Taikan終了判定時間 */
	public int paramTaikanEndJudgeTime;
	/** 最大履歴保持数 */
	public int paramTaikanKeepCount;
	/** 記録制限期間 */
	public int paramTaikanCollectRestrictSpan;
	/** 記録ロス判定時間 */
	public int paramAutoLogEndJudgeTime;


	/** Amase AutoLog待ち時間 */
	public int paramAmaseAutoLogDelayTime;

	/** Link Loss判定時間 */
	public int paramLinkLossJudgeTime = 1;

	/** AutoLog保持日数 */
	public int paramAutoLogKeepDayCount;
	public int paramAutoLogPeriodicKeepDayCount;

	/** AutoLog記録制限 */
	public int paramAutoLogRestrictSpan;

	/** AutoLog記録率制限[%] */
	public int paramAutoLogRestrict;

	/** AutoLog許容時間 */
	public int paramAutoLogRequestTimeout;

	/** LogChecker有効化 */
	public boolean paramEnableLogChecker;

	/** AutoLog有効化 */
	public boolean paramEnableLogCheckerAutoLog;

	/** Shared Log有効化 */
	public boolean paramEnableLogCheckerSharedLog;

	/** User Log有効化 */
	public boolean paramEnableLogCheckerUserLog;

	/** Out of Service Log有効化 */
	public boolean paramEnableLogCheckerOutOfServiceLog;

	/** Charge Boost Log有効化 */
	public boolean paramEnableLogCheckerChargeBoostLog;

	/** NR Boost Log有効化 */
	public boolean paramEnableLogCheckerNrBoostLog;

	/** ShareLog 緯度経度記録精度(H) */
	public int mSharedLogAccuracyH;
	/** ShareLog 記録制限 */
	public int mSharedLogRestrictSpan;
	/** ShareLog 保持日数 */
	public int mSharedLogKeepDayCount;

	/** Wifi Log有効化 */
	public boolean paramEnableLogWifi;

	public int paramDailyLogCountOutOfService;

	/** 再起動実行日数 */
	public int paramCheckerRebootDay;

	/** 記録制限期間中(home)の強制音声ログ有効化 */
	public boolean paramEnableForcedVoiceLogDuringRestrictSpanHome;

	/** Wi-Fi接続時のログ保持数 */
	public int paramLogKeepWifiConnectCount;

	/** Wi-Fi非接続時のログ保持数 */
	public int paramLogKeepWifiDisconnectCount;

	/** ロードバランシングの有効化可否設定 */
	public boolean paramEnableLoadBalancing;

	/** TrafficProfile 監視間隔 */
	public long paramTPMonitoringSpan;

	/** TrafficProfile 収集間隔 */
	public long paramTPCollectionSpan;

	/** TrafficProfile 収集タイムアウト */
	public long paramTPCollectionTimeout;

	/** TrafficProfile-DownLink 開始判定閾値(Mbps) */
	public long paramTPStartThresholdDL;

	/** TrafficProfile-UpLink 開始判定閾値(Mbps) */
	public long paramTPStartThresholdUL;

	/** TrafficProfile-DownLink 終了判定閾値(kbps) */
	public int paramTPEndThresholdDL;

	/** TrafficProfile-UpLink 終了判定閾値(kbps) */
	public int paramTPEndThresholdUL;

	/** TrafficProfile-DownLink 無効値 */
	public int paramTPInvalidValueDL;

	/** TrafficProfile-UpLink 無効値 */
	public int paramTPInvalidValueUL;

	/** TrafficProfile 記録制限 */
	public int paramTPLogRestrictSpan = -1;

	/** TrafficProfile 保持日数 */
	public int paramTPLogKeepDayCount;

	/** TrafficProfile 直近更新日数 */
	public int paramTPLogGpsDayCount;

	/** TrafficProfile ログ送信可否 */
	public boolean paramEnableLogTPLog;

	/**
	 * @return true = すべての機能が有効
	 */
	public boolean isAllFeatureEnabled() {
		// The blacklist is consulted only when the master switch is on. A false paramEnableAll
		// disables everything regardless of model.
		boolean result = paramEnableAll;
		if ( result ) {
			// Exact, case-sensitive match against Build.MODEL. An empty blacklist leaves the
			// result unchanged.
			outer: for (String modle : paramModelBlacklist) {
				if ( Build.MODEL.equals(modle) ) {
					// One match is enough to disable all features, so the scan stops at the first
					// hit.
					result = false;
					break outer;
				}
			}
		}
		Log.d(TAG, "isAllFeatureEnabled(): " + result);
		return result;
	}

}
