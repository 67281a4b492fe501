/*
 * Gathers every alarm owner, so callers can re-arm all saved alarms, stop them all, or stop all
 * but the log-send alarms. It also reports when the next send or sub send is due, from the stored
 * times and states.
 */
package com.lanretix.android.cheis.alarm;

import android.content.Context;

import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

/**
 * アラームの一括復元・停止
 */
public class AlarmUtils {

	/** 保存済みの全アラームを設定し直す (正確なアラームの許可変更時など) */
	public static void restoreAlarm(Context context) {
		// Each call re-arms from that owner's stored state; AlarmSendLog's re-arms only alarms
		// recorded as set, at their recorded times.
		AlarmSendLog.restoreAlarm(context);
		AlarmAutoLog.restoreAlarm(context);
		AlarmNrBoostLog.restoreAlarm(context);
		AlarmChargeBoostLog.restoreAlarm(context);
		SharedLog.restoreAlarm(context);
		WiFiQuality.restoreAlarm(context);
		MgrService.restoreRestrictSpanTimeAlarm(context);
		if (SharedPreferencesUtils.getTPMonitoringAlarmState(context) == SharedPreferencesUtils.ALARM_STATE_ALREADY_SET) {
			// The TP alarm is re-armed at its stored start time, and AlarmTPMonitoring.set stores
			// that same time back and records its state as set.
			AlarmTPMonitoring.set(context, SharedPreferencesUtils.getTPMonitoringStartAlarmTime(context));
		}
		if (SharedPreferencesUtils.getCheckerRebootAlarmState(context) == SharedPreferencesUtils.ALARM_STATE_ALREADY_SET) {
			// setRebootAlarm does nothing and returns false when no time is stored, so its result
			// can be ignored here.
			AlarmRebootChecker.setRebootAlarm(context);
		}
	}

	public static void stopAllAlarms(Context context) {
		// The send and sub-send alarms are the only difference between the two stop methods.
		stopAllAlarmsExceptSendLog(context);
		AlarmSendLog.cancelAlarms(context);
	}

	public static void stopAllAlarmsExceptSendLog(Context context) {
		AlarmAutoLog.cancelAutoLogAlarm(context);
		AlarmNrBoostLog.cancelNrBoostLogAlarm(context);
		AlarmChargeBoostLog.cancelChargeBoostLogAlarm(context);
		SharedLog.cancelSharedLogRestrictAlarm(context);
		AlarmTPMonitoring.cancel(context);
	}

	/** @return now以降で最も近い送信アラーム時刻。無ければLong.MAX_VALUE */
	public static long getNearSendLogAlarm(Context context, long now) {
		// With now at 10:00, a send at 12:00 and a sub send at 10:05, the result is 10:05; a time
		// equal to now still counts, an earlier one is skipped, and an alarm whose state is not
		// set is ignored whatever its time.
		long near = Long.MAX_VALUE;
		if (SharedPreferencesUtils.getSendLogAlarmState(context) == SharedPreferencesUtils.ALARM_STATE_ALREADY_SET) {
			long t = SharedPreferencesUtils.getSendLogAlarmTime(context);
			if (t >= now) {
				near = Math.min(near, t);
			}
		}
		if (SharedPreferencesUtils.getSubSendLogAlarmState(context) == SharedPreferencesUtils.ALARM_STATE_ALREADY_SET) {
			long t = SharedPreferencesUtils.getSubSendLogAlarmTime(context);
			if (t >= now) {
				near = Math.min(near, t);
			}
		}
		return near;
	}
}
