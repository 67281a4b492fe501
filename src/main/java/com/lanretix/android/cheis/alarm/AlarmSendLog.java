/*
 * Schedules the main log-send alarm and a one-off sub send, both delivered to AlarmReceiver, and
 * keeps their times and states in SharedPreferencesUtils so they can be restored, checked at boot
 * or cancelled. setAlarm picks the time with getNextSendTime and does nothing while a future alarm
 * is recorded. onCatalogUpdate clears that record, so the next setAlarm computes a new time.
 * checkBootAlarm handles a send time that passed without firing by arming the sub send.
 */
package com.lanretix.android.cheis.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.util.Date;

/**
 * ログ送信アラーム (AUTO_SEND_TIME / AUTO_SUBSEND_TIME → AlarmReceiver)
 * The day is cut into paramLogSendNumParDay slots; each send falls at a random second inside the
 * next slot, so the devices spread their uploads.
 */
public class AlarmSendLog {
	private static final String TAG = "AlarmSendLog";

	static final String ACTION_AUTO_SEND_TIME = "com.lanretix.android.checker_android.AUTO_SEND_TIME";
	static final String ACTION_AUTO_SUBSEND_TIME = "com.lanretix.android.checker_android.AUTO_SUBSEND_TIME";

	/** カタログが無い場合も含めて送信アラームを設定する(受信機用) */
	public static void staticSetAlarm(Context context) {
		CatalogParameter param = new CatalogParameter();
		try {
			// Without a stored catalog, or when loading throws, the defaults of a fresh
			// CatalogParameter decide the send count.
			if (CatalogUtils.existCatalog(context)) {
				param = CatalogUtils.loadCatalogFile(context);
			}
		} catch (Exception e) {
			Log.e(TAG, "staticSetAlarm()", e);
		}
		// force is false, so an already recorded future alarm is kept.
		new AlarmSendLog().setAlarm(context, param, false);
	}

	/**
	 * 送信アラームを設定する。設定済みで未来の時刻なら何もしない。
	 *
	 * @param force true: 設定済みでも次の送信時刻に設定し直す
	 * @return false: 送信回数が不正で設定できない
	 */
	public boolean setAlarm(Context context, CatalogParameter catalogParameter, boolean force) {
		long now = System.currentTimeMillis();
		long alarmTime = SharedPreferencesUtils.getSendLogAlarmTime(context);
		// force skips this check, which lets a caller replace a recorded future time.
		if (!force && SharedPreferencesUtils.getSendLogAlarmState(context) == SharedPreferencesUtils.ALARM_STATE_ALREADY_SET
				&& alarmTime > now) {
			Log.d(TAG, "setAlarm(): already set " + new Date(alarmTime));
			return true;
		}
		long next = getNextSendTime(now, catalogParameter.paramLogSendNumParDay);
		// For a count of 0 or less nothing is armed or stored, and any earlier record stays as it
		// was.
		if (next < 0) {
			Log.d(TAG, "setAlarm(): invalid send count per day " + catalogParameter.paramLogSendNumParDay);
			return false;
		}
		set(context, ACTION_AUTO_SEND_TIME, next);
		SharedPreferencesUtils.setSendLogAlarmTime(context, next);
		SharedPreferencesUtils.setSendLogAlarmState(context, SharedPreferencesUtils.ALARM_STATE_ALREADY_SET);
		return true;
	}

	/** @return 次の送信枠内のランダムな時刻。numPerDayが0以下なら-1 */
	static long getNextSendTime(long now, int numPerDay) {
		if (numPerDay <= 0) {
			return -1;
		}
		// Slots are counted from the epoch, so they line up with UTC midnight rather than with the
		// local day.
		long dayMs = TimeUtils.getSecondsOfADay() * 1000L;
		long slotMs = dayMs / numPerDay;
		// If getSecondsOfADay returns 86400 and numPerDay is 4, slotMs is 21,600,000 (6 h) and
		// slots start at 00:00, 06:00, 12:00 and 18:00 UTC; a now of 07:30 UTC gives slotStart
		// 12:00, so the send never falls in the current slot, even at its very start.
		long slotStart = (now / slotMs + 1) * slotMs;
		// The offset is whole seconds, taken from CommonUtils.nextRandomInt of the slot length in
		// seconds (21,600 in the example) and turned back into ms.
		return slotStart + CommonUtils.nextRandomInt((int) (slotMs / 1000)) * 1000L;
	}

	/**
	 * 起動時のアラーム確認: 送信時刻を過ぎたのに発火していない(端末停止中など)送信アラームがあれば、すぐに補助送信する
	 */
	public void checkBootAlarm(Context context, CatalogParameter catalogParameter, int activeLogType) {
		long now = System.currentTimeMillis();
		long alarmTime = SharedPreferencesUtils.getSendLogAlarmTime(context);
		// A recorded main alarm counts as missed only when its time has passed and no sub send is
		// armed yet, so later starts keep the first sub-send time.
		if (SharedPreferencesUtils.getSendLogAlarmState(context) == SharedPreferencesUtils.ALARM_STATE_ALREADY_SET
				&& alarmTime > 0 && alarmTime <= now
				&& SharedPreferencesUtils.getSubSendLogAlarmState(context) != SharedPreferencesUtils.ALARM_STATE_ALREADY_SET) {
			// A log being taken finishes first: the sub send goes a minute later.
			long subTime = now + (activeLogType == 1000 ? 0L : 60 * 1000L);
			Log.d(TAG, "checkBootAlarm(): missed send alarm " + new Date(alarmTime) + ", sub send at " + new Date(subTime));
			set(context, ACTION_AUTO_SUBSEND_TIME, subTime);
			SharedPreferencesUtils.setSubSendLogAlarmTime(context, subTime);
			// The start time records when the miss was noticed, kept apart from the sub send's own
			// alarm time.
			SharedPreferencesUtils.setSubSendLogStartTime(context, now);
			SharedPreferencesUtils.setSubSendLogAlarmState(context, SharedPreferencesUtils.ALARM_STATE_ALREADY_SET);
		}
	}

	/** カタログ更新時: 送信回数が変わるので送信アラームを取り消し、次回設定し直す */
	public void onCatalogUpdate(Context context) {
		cancel(context, ACTION_AUTO_SEND_TIME);
		// Setting -1 together with NOT_SET makes the next setAlarm compute a time from the new
		// catalog, even without force.
		SharedPreferencesUtils.setSendLogAlarmTime(context, -1);
		SharedPreferencesUtils.setSendLogAlarmState(context, SharedPreferencesUtils.ALARM_STATE_NOT_SET);
	}

	static void restoreAlarm(Context context) {
		// Alarms are re-armed at their recorded times as they stand, including times already past,
		// and no state is changed.
		if (SharedPreferencesUtils.getSendLogAlarmState(context) == SharedPreferencesUtils.ALARM_STATE_ALREADY_SET) {
			set(context, ACTION_AUTO_SEND_TIME, SharedPreferencesUtils.getSendLogAlarmTime(context));
		}
		if (SharedPreferencesUtils.getSubSendLogAlarmState(context) == SharedPreferencesUtils.ALARM_STATE_ALREADY_SET) {
			set(context, ACTION_AUTO_SUBSEND_TIME, SharedPreferencesUtils.getSubSendLogAlarmTime(context));
		}
	}

	static void cancelAlarms(Context context) {
		cancel(context, ACTION_AUTO_SEND_TIME);
		cancel(context, ACTION_AUTO_SUBSEND_TIME);
		SharedPreferencesUtils.setSendLogAlarmState(context, SharedPreferencesUtils.ALARM_STATE_NOT_SET);
		SharedPreferencesUtils.setSubSendLogAlarmState(context, SharedPreferencesUtils.ALARM_STATE_NOT_SET);
	}

	private static PendingIntent pendingIntent(Context context, String action, long time) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(action);
		// extra_time gives AlarmReceiver the scheduled time. Extras take no part in PendingIntent
		// matching, so cancel() with time 0 finds an alarm that was set with a real time, and only
		// the action tells the main alarm from the sub alarm.
		intent.putExtra("extra_time", time);
		// FLAG_UPDATE_CURRENT replaces the extra of an existing PendingIntent, so re-arming
		// carries the new time.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void set(Context context, String action, long time) {
		SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, time, pendingIntent(context, action, time));
		Log.d(TAG, "set(): " + action + " " + TimeUtils.getTimeFormatDebug(time));
	}

	private static void cancel(Context context, String action) {
		SystemServices.cancelAlarm(context, pendingIntent(context, action, 0L));
	}
}
