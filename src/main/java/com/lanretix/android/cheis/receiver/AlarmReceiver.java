/*
 * Routes alarm broadcasts by action. Most branches first record state 2 for that alarm in shared
 * preferences, so the state is saved even when the service cannot start. If MgrService is
 * available, the branch then forwards the same action to it with startService. Any exception from
 * building or starting that service intent is caught and logged, so the receiver does not crash.
 * SELF_RESTART records no state. UNRESTRICT_SHARED_LOG does not go to the service; it hands off to
 * SharedLog directly.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.service.CheckerAction;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

/**
 * PendingIntentでセットしたアラームでコールされるレシーバー
 */
public class AlarmReceiver extends BroadcastReceiver {
	private final static String TAG = "AlarmReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.init(context);
		Log.d(TAG, "onReceive(): " + intent);
		String action = intent.getAction();
		
		// Any send-log action lands here. AUTO_SEND_TIME updates the main send-log alarm state,
		// and every other send-log action updates the sub state.
		if (CheckerAction.isSendLogAction(action)) {
			// ログ送信
			if ("com.lanretix.android.checker_android.AUTO_SEND_TIME".equals(action)) {
				SharedPreferencesUtils.setSendLogAlarmState(context, 2);
			} else {
				SharedPreferencesUtils.setSubSendLogAlarmState(context, 2);
			}
			if (CommonUtils.isMgrServiceAvailable(context)) {
				try {
					Intent serviceIntent = new Intent(context, MgrService.class);
					serviceIntent.setAction(action);
					// Both extras are copied with defaults: false when the debug flag is absent,
					// -1 when no time was supplied. MgrService therefore always receives both
					// keys.
					serviceIntent.putExtra("extra_debug_send_log_request", intent.getBooleanExtra("extra_debug_send_log_request", false));
					serviceIntent.putExtra("extra_time", intent.getLongExtra("extra_time", -1));
					context.startService(serviceIntent);
				} catch (Exception e) {
					Log.w(TAG, "onReceive(): " + e);
				}
			}
		}
		// Checker再起動
		else if ("com.lanretix.android.checker_android.REBOOT_CHCECKER".equals(action)) {
			// Records the reboot alarm state before the service check, even if the forward is then
			// skipped.
			SharedPreferencesUtils.setCheckerRebootAlarmState(context, 2);
			if (CommonUtils.isMgrServiceAvailable(context)) {
				try {
					Intent serviceIntent = new Intent(context, MgrService.class);
					serviceIntent.setAction("com.lanretix.android.checker_android.REBOOT_CHCECKER");
					context.startService(serviceIntent);
				} catch (Exception e) {
					Log.w(TAG, "onReceive(): " + e);
				}
			}
		}
		// Checker再起動
		else if ("com.lanretix.android.checker_android.SELF_RESTART".equals(action)) {
			// Forwards the restart request without touching any stored alarm state.
			if (CommonUtils.isMgrServiceAvailable(context)) {
				try {
					Intent serviceIntent = new Intent(context, MgrService.class);
					serviceIntent.setAction("com.lanretix.android.checker_android.SELF_RESTART");
					context.startService(serviceIntent);
				} catch (Exception e) {
					Log.w(TAG, "onReceive(): " + e);
				}
			}
		}
		// 定期ログ記録
		else if ("com.lanretix.android.checker_android.AUTO_LOG_TIME".equals(action)) {
			SharedPreferencesUtils.setAutoLogAlarmState(context, 2);
			if (CommonUtils.isMgrServiceAvailable(context)) {
				try {
					Intent serviceIntent = new Intent(context, MgrService.class);
					serviceIntent.setAction("com.lanretix.android.checker_android.AUTO_LOG_TIME");
					// The scheduled log time passes through unchanged, and -1 is sent when the
					// alarm carried none. The NR and charge branches below follow the same
					// pattern.
					serviceIntent.putExtra("extra_log_time", intent.getLongExtra("extra_log_time", -1));
					context.startService(serviceIntent);
				} catch (Exception e) {
					Log.w(TAG, "onReceive(): " + e);
				}
			}
		}
		// NR接続測定
		else if ("com.lanretix.android.checker_android.NR_BOOST_LOG_TIME".equals(action)) {
			SharedPreferencesUtils.setNrBoostLogAlarmState(context, 2);
			if (CommonUtils.isMgrServiceAvailable(context)) {
				try {
					Intent serviceIntent = new Intent(context, MgrService.class);
					serviceIntent.setAction("com.lanretix.android.checker_android.NR_BOOST_LOG_TIME");
					serviceIntent.putExtra("extra_log_time", intent.getLongExtra("extra_log_time", -1));
					context.startService(serviceIntent);
				} catch (Exception e) {
					Log.w(TAG, "onReceive(): " + e);
				}
			}
		}
		// 給電試験
		else if ("com.lanretix.android.checker_android.CHARGE_BOOST_LOG_TIME".equals(action)) {
			SharedPreferencesUtils.setChargeBoostLogAlarmState(context, 2);
			if (CommonUtils.isMgrServiceAvailable(context)) {
				try {
					Intent serviceIntent = new Intent(context, MgrService.class);
					serviceIntent.setAction("com.lanretix.android.checker_android.CHARGE_BOOST_LOG_TIME");
					serviceIntent.putExtra("extra_log_time", intent.getLongExtra("extra_log_time", -1));
					context.startService(serviceIntent);
				} catch (Exception e) {
					Log.w(TAG, "onReceive(): " + e);
				}
			}
		}
		// 共用ログ送信制限時間満了
		else if (action.equals("com.lanretix.android.checker_android.UNRESTRICT_SHARED_LOG")) {
			SharedPreferencesUtils.setSharedLogRestrictAlarmState(context, 2);
			// Once the shared-log restriction has expired, the entry is sent through SharedLog
			// instead of MgrService.
			SharedLog.sendEntrySharedLogIntent(context);
		} else if ("com.lanretix.android.checker_android.TP_LOG_TIME".equals(action)) {
			// The TP log branch records its state and forwards the action with no extras.
			SharedPreferencesUtils.setTPLogAlarmState(context, 2);

			if (CommonUtils.isMgrServiceAvailable(context)) {
				try {
					Intent serviceIntent = new Intent(context, MgrService.class);
					serviceIntent.setAction("com.lanretix.android.checker_android.TP_LOG_TIME");
					context.startService(serviceIntent);
				} catch (Exception e) {
					Log.w(TAG, "onReceive(): " + e);
				}
			}
		}
	}
}
