/*
 * Arms a single wake-up alarm for AlarmReceiver that starts throughput monitoring, and records its
 * time and state. The recorded time doubles as the last start, which the next setAlarmTPMonitoring
 * counts its span from.
 */
package com.lanretix.android.cheis.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.util.Date;

/**
 * TP(スループット)監視開始アラーム (TP_LOG_TIME → AlarmReceiver)
 * Monitoring starts again throughput_log_restrict_span seconds after the last start.
 */
public class AlarmTPMonitoring {
	private static final String TAG = "AlarmTPMonitoring";

	static final String ACTION_TP_LOG_TIME = "com.lanretix.android.checker_android.TP_LOG_TIME";

	public static void setAlarmTPMonitoring(Context context, CatalogParameter catalogParameter) {
		// A negative span means no alarm is set.
		if (catalogParameter.paramTPLogRestrictSpan < 0) {
			Log.d(TAG, "setAlarmTPMonitoring(): no restrict span");
			return;
		}
		long now = System.currentTimeMillis();
		// With a last start at 10:00 and a span of 3,600 s the alarm goes to 11:00; if it is
		// already 12:00, max() moves it to now rather than into the past.
		long time = Math.max(now, SharedPreferencesUtils.getTPMonitoringStartAlarmTime(context)
				+ catalogParameter.paramTPLogRestrictSpan * 1000L);
		set(context, time);
	}

	static void set(Context context, long time) {
		SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, time, pendingIntent(context));
		// The armed time is stored as the new start time, so each alarm counts from the one
		// before.
		SharedPreferencesUtils.setTPMonitoringStartAlarmTime(context, time);
		SharedPreferencesUtils.setTPLogAlarmState(context, SharedPreferencesUtils.ALARM_STATE_ALREADY_SET);
		Log.d(TAG, "set(): " + new Date(time));
	}

	static void cancel(Context context) {
		SystemServices.cancelAlarm(context, pendingIntent(context));
		// Only the state is cleared; the stored time stays for the next setAlarmTPMonitoring.
		SharedPreferencesUtils.setTPLogAlarmState(context, SharedPreferencesUtils.ALARM_STATE_NOT_SET);
	}

	private static PendingIntent pendingIntent(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ACTION_TP_LOG_TIME);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
