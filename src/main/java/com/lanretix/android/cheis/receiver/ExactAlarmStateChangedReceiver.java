/*
 * When the exact-alarm permission state changes on Android S or later, marks exact alarms as
 * available and reschedules the app's alarms.
 */
package com.lanretix.android.cheis.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanretix.android.cheis.alarm.AlarmUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

/**
 * alarm manager exact動作切替レシーバー
 */
public class ExactAlarmStateChangedReceiver extends BroadcastReceiver {
	private final static String TAG = "ExactAlarmStateChangedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.init(context);
		Log.d(TAG, "onReceive(): " + intent);
		String action = intent.getAction();

		if (AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED.equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// The flag is saved before restoring, so the rescheduled alarms can use the exact
			// state.
			SharedPreferencesUtils.setExactAlarmState(context, true);

			AlarmUtils.restoreAlarm(context);
		}
	}
}
