/*
 * Runs startup checks after a boot broadcast, but only on Android Q or later and only for
 * ACTION_BOOT_COMPLETED or the quickboot power-on action. It first resets persisted flags. It then
 * stops at the first failing check: user state, permissions, data saver and reboot timing. Only
 * when every check passes is a boot event recorded for the out-of-service log.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.PermissionUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;

/**
 * デバイス起動で実行される
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = BootCompletedReceiver.class.getSimpleName();

	@Override
	public void onReceive(@NonNull Context context, Intent intent) {
		Log.init(context);
		Log.d(LOG_TAG, "onReceive(): " + intent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String action = intent.getAction();
			if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
					"com.htc.intent.action.QUICKBOOT_POWERON".equals(action)) {

				// The foreground status is reset to false unless a status was already received
				// during this process's lifetime. ForegroundServiceStatusReceiver sets that
				// volatile flag, and without this check the reset would overwrite the received
				// value.
				if (!VolatilePreferences.getIsSetForegroundServiceStatus()) {
					SharedPreferencesUtils.setForegroundServiceStatus(context, false);
				}
				SharedPreferencesUtils.setIsRunningPassiveLocation(context, false);
				SharedPreferencesUtils.setIsRunningGnssStatus(context, false);

				// 国内ユーザーでない場合は起動しない
				if (CheckJpUserUtils.getJpUserState(context) == 2) {
					Log.d(LOG_TAG, "onReceive(): Not jp user.");
					return;
				}
				// パーミッション不足の場合は起動しない
				if (!PermissionUtils.checkPermissions(context)) {
					// Even with permissions missing, the send-log alarm is still armed before
					// returning.
					AlarmSendLog.staticSetAlarm(context);
					Log.d(LOG_TAG, "onReceive(): Permission denied.");
					return;
				}
				// データセーバーONの場合は起動しない
				if (SystemServices.isRestrictBackgroundStatus(context)) {
					Log.d(LOG_TAG, "onReceive(): Data saver is on.");
					// With data saver on, the manager service is stopped before giving up.
					MgrService.stopServiceDataSaver(context);
					return;
				}

				// リブート判定
				if (!AlarmRebootChecker.checkRebootTime(context)) {
					Log.d(LOG_TAG, "onReceive(): Set reboot alarm.");
					return;
				}
				// ブート完了記録
				OutOfServiceLog.setRecentOccurrenceEvent("110", System.currentTimeMillis());
			}
		}
	}
}
