/*
 * Keeps one wake-up alarm for trying a disabled checker again. setRebootTime stores a target time,
 * setRebootAlarm arms AlarmReceiver for the stored time and records the state as set, and
 * checkRebootTime re-arms at startup while the checker stays disabled. cancelRebootAlarm clears
 * only the state, so the stored time outlives it.
 */
package com.lanretix.android.cheis.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.util.Date;

/**
 * チェッカー再起動アラーム (REBOOT_CHCECKER → AlarmReceiver)
 * While the catalog has the checker off, the checker is tried again after checker_reboot_day days.
 */
public class AlarmRebootChecker {
	private static final String TAG = "AlarmRebootChecker";

	private static final String ACTION_REBOOT_CHECKER = "com.lanretix.android.checker_android.REBOOT_CHCECKER";

	/** 再起動時刻(今から再起動日数後)を決めてアラームを設定する */
	public static void setRebootTime(Context context) {
		int day = SharedPreferencesUtils.getCheckerRebootDay(context);
		// A negative day count means no retry; a count of 0 arms the alarm for now.
		if (day < 0) {
			Log.d(TAG, "setRebootTime(): no reboot day");
			return;
		}
		// The 24L keeps the product in long: in int arithmetic day 25 would reach 2,160,000,000
		// and overflow. Day 3 gives now + 259,200,000 ms.
		long time = System.currentTimeMillis() + day * 24L * 60 * 60 * 1000;
		SharedPreferencesUtils.setCheckerRebootAlarmTime(context, time);
		setRebootAlarm(context);
	}

	/** @return false: 再起動時刻が決まっていない */
	public static boolean setRebootAlarm(Context context) {
		long time = SharedPreferencesUtils.getCheckerRebootAlarmTime(context);
		// A time of 0 or less means none has been stored yet.
		if (time <= 0) {
			return false;
		}
		SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, time, pendingIntent(context));
		SharedPreferencesUtils.setCheckerRebootAlarmState(context, SharedPreferencesUtils.ALARM_STATE_ALREADY_SET);
		Log.d(TAG, "setRebootAlarm(): " + new Date(time));
		return true;
	}

	public static void cancelRebootAlarm(Context context) {
		SystemServices.cancelAlarm(context, pendingIntent(context));
		SharedPreferencesUtils.setCheckerRebootAlarmState(context, SharedPreferencesUtils.ALARM_STATE_NOT_SET);
	}

	/**
	 * 起動時の確認: チェッカー無効中ならアラームを設定し直す
	 *
	 * @return true: チェッカー有効 false: 無効中(再起動アラームを設定した)
	 */
	public static boolean checkRebootTime(Context context) {
		if (SharedPreferencesUtils.getCheckerEnable(context)) {
			return true;
		}
		// A stored time is reused, so restarting does not push the retry further out; only when
		// none is stored is a new one counted from now.
		if (!setRebootAlarm(context)) {
			setRebootTime(context);
		}
		return false;
	}

	private static PendingIntent pendingIntent(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ACTION_REBOOT_CHECKER);
		// Request code 0 with this action names the PendingIntent, so set and cancel reach the
		// same one; an explicit mutability flag such as FLAG_IMMUTABLE is required from Android 12
		// on.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
