/*
 * Schedules the charge boost measurement alarm as an RTC_WAKEUP broadcast to AlarmReceiver, and
 * stores its start time and state in shared preferences so restoreAlarm can set it again.
 * setAlarmChargeBoostLog reuses a stored time while the stored state is non-zero, moving a past
 * time forward by whole spans. Otherwise it starts one full span from now, with no random offset.
 * If the moved time falls at or after the nearest send-log alarm, both values are cleared and no
 * alarm is set. The span is checked before any time is read.
 */
package com.lanretix.android.cheis.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.util.Date;

public class AlarmChargeBoostLog {
	
	private static final String TAG = "AlarmChargeBoostLog";
	/**
	 * Kept in memory only; restoreAlarm leaves it unchanged, so it reads 0 after a restart until
	 * setAlarmChargeBoostLog runs.
	 */
	private static long sNextAlarmTime = 0L;
	
	/**
	 * 充電ブースト測定開始アラームキャンセル
	 * 
	 * <pre>
	 * 充電ブースト測定開始アラームをキャンセルします。
	 * </pre>
	 * 
	 * @param context
	 */
	public static void cancelChargeBoostLogAlarm(Context context) {
		
		// 充電ブースト測定開始アラームを取得
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.CHARGE_BOOST_LOG_TIME");
		// Matches the PendingIntent from setAlarm through request code 0 and the action; each
		// alarm class uses its own action, so this cancel touches only the charge boost alarm.
		PendingIntent displayIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// 充電ブースト測定開始アラームをキャンセル
		SystemServices.cancelAlarm(context, displayIntent);
		Log.d(TAG, "cancelChargeBoostLogAlarm(): cancel alarm action = " + intent.getAction());
		Log.d(TAG, "@@@ 充電ブースト測定アラームキャンセル");
		
		// 充電ブースト測定アラーム状態を保存
		SharedPreferencesUtils.setChargeBoostLogAlarmState(context, 0);
	}
	
	/**
	 * 次回アラーム実行時時間取得
	 * @return 次回アラーム実行時刻
	 */
	public static long getNextAlarmTime() {
		return sNextAlarmTime;
	}
	
	/**
	 * アラームの復元
	 * <pre>
	 * 充電ブースト測定アラームが設定されていれば、アラームに再設定します。
	 * </pre>
	 * @param context
	 */
	public static void restoreAlarm(Context context) {
		// 充電ブースト測定アラーム状態を取得する
		int chargeBoostAlarmState = SharedPreferencesUtils.getChargeBoostLogAlarmState(context);
		
		// アラームが設定されていない場合は何もしない
		if(chargeBoostAlarmState != 1) {
			// Only state 1 restores; the stored time is passed on as is, without being moved
			// forward even if it has passed.
			return;
		}
		
		// アラームを設定
		setAlarm(context, SharedPreferencesUtils.getChargeBoostLogStartAlarmTime(context));
	}
	
	/**
	 * アラームの設定
	 * @param context
	 */
	private static void setAlarm(Context context, long startTime) {
		
		// アラーム設定
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.CHARGE_BOOST_LOG_TIME");
		intent.putExtra("extra_log_time", startTime);
		
		// AlarmReceiverを呼び出す
		PendingIntent displayIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The start time travels in the extra_log_time extra, and FLAG_UPDATE_CURRENT makes an
		// existing PendingIntent carry the newest value.
		SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, startTime, displayIntent);
		Log.d(TAG, "setAlarm(): action = " + intent.getAction() + " time = " + new Date(startTime));
		Log.d(TAG, "Alarm設定契機 - 充電ブースト測定開始タイマ AlarmReceiver向け");
		Log.d(TAG, "@@@ 充電ブースト測定アラーム設定 " + TimeUtils.getTimeFormatDebug(startTime));
		
        // 充電ブースト測定開始アラーム時間の保存
        SharedPreferencesUtils.setChargeBoostLogStartAlarmTime(context, startTime);
        
        // アラーム状態を保存する
		SharedPreferencesUtils.setChargeBoostLogAlarmState(context, 1);
	}
	
	/**
	 * 充電ブースト測定アラームの設定
	 * <pre>
	 * パラメータ
	 * paramChargeBoostLogRestrictSpan 有効時間（秒）
	 * </pre>
	 * 
	 * @param context
	 */
	public static boolean setAlarmChargeBoostLog(Context context, CatalogParameter catalogParameter) {
		Log.d(TAG, "setAlarmChargeBoostLog()");
		
		// Checkerログが利用できない場合はアラーム設定しない
		if (!CommonUtils.isCheckerLogAvailable(context)) {
			Log.d(TAG, "setAlarmChargeBoostLog(): Checker log is unavailable.");
			// Every path of this method returns true, so callers cannot tell a skip from a
			// scheduled alarm.
			return true;
		}

		// 有効時間が0秒以下に設定されている場合は抑制する
		if(catalogParameter.paramChargeBoostLogRestrictSpan <= 0) {
			Log.d(TAG, "setAlarmChargeBoostLog(): ChargeBoostLogRestrictSpan is 0 or less");
			// Checked before the division below, so a span of 0 never reaches it; a null
			// catalogParameter is not checked.
			return true;
		}
		
		// 現在時刻を変数に格納
		long currentTime = System.currentTimeMillis();
		
		
		// 次回充電ブースト測定開始時間   
		long nextChargeBoostTime = 0L;
		
		// 保存されたアラーム時間を取得する
		long alarmTime = SharedPreferencesUtils.getChargeBoostLogStartAlarmTime(context);

		// 保存されたアラーム時間が0でなく、アラーム状態がOFFでない場合は
		// そのアラーム時刻を再設定する
		if( alarmTime != 0 && SharedPreferencesUtils.getChargeBoostLogAlarmState(context) != 0) {
			
			// アラーム時間が過ぎているかを判断
			if (alarmTime <= currentTime) {
				Log.d(TAG, "setAlarmChargeBoostLog(): old alarmTime = " + alarmTime + ", date = " + new Date(alarmTime));

				// 過ぎさったアラーム時間を未来のアラーム時間に設定しなおす。
				// 有効期間の整数倍を算出
				long paramChargeBoostLogRestrictSpan = catalogParameter.paramChargeBoostLogRestrictSpan;
				// Span 600 s with the alarm 25 min in the past: 1,500,000 / 600 / 1000 = 2, so
				// term 3, and the new alarm is 30 min after the old one, 5 min from now.
				long term = (long)(((currentTime - alarmTime) / paramChargeBoostLogRestrictSpan / 1000) + 1);

				// 新しい測定開始時刻
				// ○秒後ではなく前回測定からn回後の有効時間開始の時刻とする
				alarmTime += (term * paramChargeBoostLogRestrictSpan * 1000);
				Log.d(TAG, "setAlarmChargeBoostLog(): currentTime = " + currentTime + ", date = " + new Date(currentTime));
				Log.d(TAG, "setAlarmChargeBoostLog(): term = " + term);
				Log.d(TAG, "setAlarmChargeBoostLog(): new alarmTime = " + alarmTime + ", date = " + new Date(alarmTime));

				// 次回送信アラーム時間を取得
				long nearSendLogAlarm = AlarmUtils.getNearSendLogAlarm(context, currentTime);

				// 算出後の時刻が送信アラーム時刻以降の場合
				if (nearSendLogAlarm <= alarmTime) {
					// 充電ブースト測定開始アラーム時刻をクリアし、アラームは設定しない
					SharedPreferencesUtils.setChargeBoostLogStartAlarmTime(context, 0);
					// Once both values are cleared, the next call takes the else branch and starts
					// a full span from now.
					SharedPreferencesUtils.setChargeBoostLogAlarmState(context, 0);
					Log.d(TAG, "setAlarmChargeBoostLog(): Future than send log alarm");
					return true;
				}
			}
			// A stored future time is kept without comparing it to the send-log alarm. With no
			// stored time, or with state 0, the start is now plus one span; for example, 900 s
			// gives 15 minutes.
			nextChargeBoostTime = alarmTime;
		}else {
			// 保存されたアラーム時間がなければ現在時刻から有効時間後を開始とする、ランダムは加算しない
			nextChargeBoostTime = currentTime + (catalogParameter.paramChargeBoostLogRestrictSpan * 1000L);
		}
		
		// アラーム設定
		setAlarm(context, nextChargeBoostTime);
		
		// 次回アラーム実行時刻を保存する
		sNextAlarmTime = nextChargeBoostTime;
		return true;
	}
}
