/*
 * Holds the intent action strings, extra keys and event names that the checker service and its
 * receivers exchange, plus two helpers that sort an incoming action into a log-creating group or a
 * log-sending group. Actions are full package-qualified strings, while extra keys and EVENT_ names
 * are short plain words. Both helpers compare with equals against fixed constants, so an action
 * must match exactly, including case, to be classified.
 */
package com.lanretix.android.cheis.service;

import com.lanretix.android.cheis.utils.Log;

/**
 * アクション定義クラス
 *
 * 項目設定値一覧
 */
public class CheckerAction {
	
	private static final String TAG = "CheckerAction";

	/**
	 * This is the same text as the leading part of ACTION_DETECTED_NULL, ACTION_FMS_EVENT,
	 * ACTION_CALL_END and ACTION_LOG_DESTRUCTION, which write it out in full instead of
	 * concatenating this constant.
	 */
	private static final String ACTION_PREFIX = "com.lanretix.android.checker_android.MgrService.";
	
	/**
	 * 自動ログ生成 Action
	 */
	public static final String AUTO_LOG_TIME = "com.lanretix.android.checker_android.AUTO_LOG_TIME";
	
	/**
	 * ログ送信 Action
	 */
	public static final String AUTO_SEND_TIME = "com.lanretix.android.checker_android.AUTO_SEND_TIME";
	
	/**
	 * 充電ブーストログ生成 Action
	 */
	public static final String CHARGE_BOOST_LOG_TIME = "com.lanretix.android.checker_android.CHARGE_BOOST_LOG_TIME";
	
	/**
	 * DB更新 Action
	 */
	public static final String DB_UPDATE = "com.lanretix.android.checker_android.DB_UPDATE";
	
	/**
	 * NWブーストログ生成 Action
	 */
	public static final String NR_BOOST_LOG_TIME = "com.lanretix.android.checker_android.NR_BOOST_LOG_TIME";
	
	/**
	 * 退避ログ送信 Action
	 */
	public static final String AUTO_SUBSEND_TIME = "com.lanretix.android.checker_android.AUTO_SUBSEND_TIME";
	
	/**
	 * アプリ再起動 Action
	 */
	public static final String SELF_RESTART = "com.lanretix.android.checker_android.SELF_RESTART";
	
	/**
	 * フォアグラウンド制限ログ生成 Action
	 */
	public static final String UNRESTRICT_STARTLOG = "com.lanretix.android.checker_android.UNRESTRICT_STARTLOG";

	/**
	 * WIFI接続 Action
	 */
	public static final String WIFI_CONNECT = "com.lanretix.android.checker_android.WIFI_CONNECT";

	/**
	 * WIFI切断 Action
	 */
	public static final String WIFI_DISCONNECT = "com.lanretix.android.checker_android.WIFI_DISCONNECT";

	/**
	 * TPログ生成 Action
	 */
	public static final String TP_LOG_TIME = "com.lanretix.android.checker_android.TP_LOG_TIME";

	/**
	 * 自動ログ生成 Action 送信ログ時刻付き
	 */
	public static final String EXTRA_AUTO_LOG_TIME = "extra_log_time";
	
	/**
	 * 自動ログ送信 Action 送信ログ時刻付き
	 */
	public static final String EXTRA_AUTO_SEND_TIME = "extra_time";
	
	/**
	 * 再開Action
	 */
	public static final String REBOOT_CHECKER = "com.lanretix.android.checker_android.REBOOT_CHCECKER";

	/**
	 * 共有ログ フォアグラウンド制限解除Action
	 */
	public static final String ACTION_UNRESTRICT_SHARED_LOG = "com.lanretix.android.checker_android.UNRESTRICT_SHARED_LOG";
	
	/**
	 * ネットワーク情報取得エラーイベント
	 */
	public static final String ACTION_DETECTED_NULL = "com.lanretix.android.checker_android.MgrService.action_detected_null";

	/**
	 * ローミング状態変更 Action
	 */
	public static final String ROAMING_CHANGE = "com.lanretix.android.checker_android.ROAMING_CHANGE";

	/***************************************
	 * Configモジュール関係Intent一覧
	 ***************************************/
	public static final String ACTION_LQC_CATALOG_DOWNLOAD = "com.lanretix.android.checker_android.ACTION_LQC_CATALOG_DOWNLOAD";
	/**
	 * The EVENT_ values from here on are bare names rather than package-qualified actions, so
	 * their values never equal any of the broadcast action strings above.
	 */
	public static final String EVENT_CFG_DOWNLOAD_COMPLETED = "cfg_download_completed";
	public static final String EVENT_CFG_DOWNLOAD_ERROR = "cfg_download_error";
	public static final String EVENT_CFG_ERROR = "cfg_error";
	public static final String EVENT_CFG_LOADED = "cfg_loaded";
	public static final String EVENT_CFG_CHECKER_OFF = "cfg_checker_off";
	public static final String EVENT_CFG_AUTO_UPDATE = "cfg_auto_update";

	/**
	 * Log sending has separate start events for a normal send, a resend and a send of the
	 * set-aside log, while only one failure name and one completion name are defined.
	 */
	public static final String EVENT_SENDLOG_START = "sendlog_start";
	public static final String EVENT_SENDLOG_NG = "sendlog_ng";
	public static final String EVENT_SENDLOG_COMPLETED = "sendlog_completed";
	public static final String EVENT_RESENDLOG_START = "resendlog_start";
	public static final String EVENT_SUBSENDLOG_START = "subsendlog_start";
	public static final String EVENT_MGR_SERVICE_UNAVAILABLE = "mgr_service_unavailable";
	public static final String EVENT_MAKE_LOG_TIMEOUT = "make_log_timeout";

	/** 共有ログ関連 */
	public static final String EVENT_ENTRY_SHARED_LOG = "entry_shared_log";	// 共有ログ登録リクエストをIntentで受け取ったとき
	public static final String EVENT_RECEIVED_SHARED_LOG = "received_shared_log";	// いずれかのタイミングで共有ログをIntentで受け取ったとき

	/**
	 * デバッグ開始イベント
	 */
	public static final String DEBUG_LOG_COUNT_CHECK = "com.lanretix.android.checker_android.DEBUG_LOG_COUNT_CHECK";
	/**
	 * DEBUG_LOG_COUNT_CHECK above is a full action, but these two are short event names for debug
	 * logging started on ringing and on off-hook.
	 */
	public static final String EVENT_DEBUG_RINGING_LOG_START = "debug_ringing_log_start";
	public static final String EVENT_DEBUG_OFFHOOK_LOG_START = "debug_offhook_log_start";

	/**
	 * Unlike ACTION_FMS_EVENT below, this is a short word rather than a package-qualified action.
	 */
	public static final String FMS_EVENT = "event";
	public static final String ACTION_FMS_EVENT = "com.lanretix.android.checker_android.MgrService.action_fms_event";

	/** 通話終了検知 */
	public static final String ACTION_CALL_END = "com.lanretix.android.checker_android.MgrService.action_call_end";

	/** ログ破棄 */
	public static final String ACTION_LOG_DESTRUCTION = "com.lanretix.android.checker_android.MgrService.action_log_destruction";

	// ログ生成アクションかどうかを判定する
	public static boolean isLogAction(String action) {

		final String METHOD_NAME = "isLogAction(): ";
		
		// A null action, such as from an intent with no action set, is never a log action.
		if (action == null) {
			Log.d(TAG, METHOD_NAME + "action null");
			return false;
		}
		
		// Only the periodic, NW boost and charge boost log timers count here. TP_LOG_TIME and
		// UNRESTRICT_STARTLOG also name log creation, but they return false.
		if (!action.equals(AUTO_LOG_TIME) && !action.equals(NR_BOOST_LOG_TIME)
			&& !action.equals(CHARGE_BOOST_LOG_TIME)) {
			Log.d(TAG, METHOD_NAME + "false");
			return false;
		}
		
		Log.d(TAG, METHOD_NAME + "true");
		return true;
	}
	
	// ログ送信アクションかどうかを判定する
	public static boolean isSendLogAction(String action) {
		
		final String METHOD_NAME = "isSendLogAction(): ";
		
		// Null is checked first because the comparisons below call equals on the action itself.
		if (action == null) {
			Log.d(TAG, METHOD_NAME + "action null");
			return false;
		}
		
		// Both the regular send timer and the set-aside log send timer count as send actions.
		// Resending exists only as an event name, not as an action, so it is not checked.
		if (!action.equals(AUTO_SEND_TIME) && !action.equals(AUTO_SUBSEND_TIME)) {
			Log.d(TAG, METHOD_NAME + "false");
			return false;
		}
			
		Log.d(TAG, METHOD_NAME + "true");
		return true;
	}
}
