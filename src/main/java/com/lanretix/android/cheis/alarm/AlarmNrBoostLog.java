/*
 * Schedules the 5G boost measurement alarm as an RTC_WAKEUP broadcast to AlarmReceiver, and stores
 * its start time and state in shared preferences so restoreAlarm can set it again.
 * setAlarmNrBoostLog keeps a stored time while the stored state is non-zero, moving a past time
 * forward by whole spans. Otherwise it schedules one span from now, with no random offset. If the
 * moved time falls at or after the nearest send-log alarm, both stored values are cleared and
 * nothing is scheduled.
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

public class AlarmNrBoostLog {
	
	private static final String TAG = "AlarmNrBoostLog";
	/**
	 * In memory only; restoreAlarm leaves it unchanged, so after a restart it reads 0 until
	 * setAlarmNrBoostLog runs.
	 */
	private static long sNextAlarmTime = 0L;
	
	/**
	 * 5Gブースト測定開始アラームキャンセル
	 * 
	 * <pre>
	 * 5Gブースト測定開始アラームをキャンセルします。
	 * </pre>
	 * 
	 * @param context
	 */
	public static void cancelNrBoostLogAlarm(Context context) {
		
		// 5Gブースト測定開始アラームを取得
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.NR_BOOST_LOG_TIME");
		// Request code 0 plus this action identify the PendingIntent set in setAlarm; extras are
		// ignored in the match.
		PendingIntent displayIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// 5Gブースト測定開始アラームをキャンセル
		SystemServices.cancelAlarm(context, displayIntent);
		Log.d(TAG, "cancelNrBoostLogAlarm(): cancel alarm action = " + intent.getAction());
		Log.d(TAG, "@@@ 5Gブースト測定アラームキャンセル");
		
		// 5Gブースト測定アラーム状態を保存
		SharedPreferencesUtils.setNrBoostLogAlarmState(context, 0);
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
	 * 
	 * <pre>
	 * 5Gブースト測定アラームが設定されていれば、アラームに再設定します。
	 * </pre>
	 * @param context
	 */
	public static void restoreAlarm(Context context) {
		// 5Gブースト測定アラーム状態を取得する
		int nrBoostAlarmState = SharedPreferencesUtils.getNrBoostLogAlarmState(context);
		
		// アラームが設定されていない場合は何もしない
		if(nrBoostAlarmState != 1) {
			// Any state but 1 leaves the alarm unset; with state 1 the stored time is reused
			// unchanged, even if it has passed.
			return;
		}
		
		// アラームを設定
		setAlarm(context, SharedPreferencesUtils.getNrBoostLogStartAlarmTime(context));
	}
	
	/**
	 * アラームの設定
	 * @param context
	 */
	private static void setAlarm(Context context, long startTime) {
		
		// アラーム設定
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.NR_BOOST_LOG_TIME");
		intent.putExtra("extra_log_time", startTime);
		
		// AlarmReceiverを呼び出す
		PendingIntent displayIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// FLAG_UPDATE_CURRENT updates the extras of an existing PendingIntent for this action, so
		// the alarm carries the latest start time.
		SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, startTime, displayIntent);
		Log.d(TAG, "setAlarm(): action = " + intent.getAction() + " time = " + new Date(startTime));
		Log.d(TAG, "Alarm設定契機 - 5Gブースト測定開始タイマ AlarmReceiver向け");
		
		Log.d(TAG, "@@@ 5Gブースト測定アラーム設定 " + TimeUtils.getTimeFormatDebug(startTime));
		
        // 5Gブースト測定開始アラーム時間の保存
        SharedPreferencesUtils.setNrBoostLogStartAlarmTime(context, startTime);
        
        // アラーム状態を保存する
		SharedPreferencesUtils.setNrBoostLogAlarmState(context, 1);
	}
	
	/**
	 * 5Gブースト測定アラームの設定
	 * 
	 * <pre>
	 * パラメータ
	 * paramNrBoostLogRestrictSpan 有効時間（秒）
	 * </pre>
	 * 
	 * @param context
	 */
	public static boolean setAlarmNrBoostLog(Context context, CatalogParameter catalogParameter) {
		Log.d(TAG, "setAlarmNrBoostLog()");
		
		// Checkerログが利用できない場合はアラーム設定しない
		if (!CommonUtils.isCheckerLogAvailable(context)) {
			Log.d(TAG, "setAlarmNrBoostLog(): Checker log is unavailable.");
			// Every return in this method is true.
			return true;
		}

		// 有効時間が0秒以下に設定されている場合は抑制する
		if(catalogParameter.paramNrBoostLogRestrictSpan <= 0) {
			Log.d(TAG, "setAlarmNrBoostLog(): NrBoostLogRestrictSpan is 0 or less");
			// Guards the division below against a zero span; the parameters object itself must not
			// be null.
			return true;
		}
		
		// 現在時刻を変数に格納
		long currentTime = System.currentTimeMillis();
		
		
		// 次回5Gブースト測定開始時間   
		long nextNrBoostTime = 0L;
		
		// 保存されたアラーム時間を取得する
		long alarmTime = SharedPreferencesUtils.getNrBoostLogStartAlarmTime(context);

		// 保存されたアラーム時間が0でなく、アラーム状態がOFFでない場合は
		// そのアラーム時刻を再設定する
		if( alarmTime != 0 && SharedPreferencesUtils.getNrBoostLogAlarmState(context) != 0) {
			
			// アラーム時間が過ぎているかを判断
			if (alarmTime <= currentTime) {
				Log.d(TAG, "setAlarmNrBoostLog(): old alarmTime = " + alarmTime + ", date = " + new Date(alarmTime));

				// 過ぎさったアラーム時間を未来のアラーム時間に設定しなおす。
				// 有効期間の整数倍を算出
				long paramNrBoostLogRestrictSpan = catalogParameter.paramNrBoostLogRestrictSpan;
				// Span 1800 s with the alarm 70 min in the past: 4,200,000 / 1800 / 1000 = 2, so
				// term 3, and the new alarm is 90 min after the old one, 20 min from now.
				long term = (long)(((currentTime - alarmTime) / paramNrBoostLogRestrictSpan / 1000) + 1);

				// 新しい測定開始時刻
				// ○秒後ではなく前回測定からn回後の有効時間開始の時刻とする
				alarmTime += (term * paramNrBoostLogRestrictSpan * 1000);
				Log.d(TAG, "setAlarmNrBoostLog(): currentTime = " + currentTime + ", date = " + new Date(currentTime));
				Log.d(TAG, "setAlarmNrBoostLog(): term = " + term);
				Log.d(TAG, "setAlarmNrBoostLog(): new alarmTime = " + alarmTime + ", date = " + new Date(alarmTime));

				// 次回送信アラーム時間を取得
				long nearSendLogAlarm = AlarmUtils.getNearSendLogAlarm(context, currentTime);

				// 算出後の時刻が送信アラーム時刻以降の場合
				if (nearSendLogAlarm <= alarmTime) {
					// 5Gブースト測定開始アラーム時刻をクリアし、アラームは設定しない
					SharedPreferencesUtils.setNrBoostLogStartAlarmTime(context, 0);
					// With both values cleared, the next call starts one span from now.
					SharedPreferencesUtils.setNrBoostLogAlarmState(context, 0);
					Log.d(TAG, "setAlarmNrBoostLog(): Future than send log alarm");
					return true;
				}
			}
			// A stored future time is used as is. With no stored time, or with state 0, the start
			// is now plus one span; for example, 300 s gives 5 minutes.
			nextNrBoostTime = alarmTime;
		}else {
			// 保存されたアラーム時間がなければ現在時刻から有効時間後を開始とする、ランダムは加算しない
			nextNrBoostTime = currentTime + (catalogParameter.paramNrBoostLogRestrictSpan * 1000L);
		}
		
		// アラーム設定
		setAlarm(context, nextNrBoostTime);
		
		// 次回アラーム実行時刻を保存する
		sNextAlarmTime = nextNrBoostTime;
		return true;
	}
}
