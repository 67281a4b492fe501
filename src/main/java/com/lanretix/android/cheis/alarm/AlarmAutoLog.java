/*
 * Schedules the automatic measurement alarm as an RTC_WAKEUP broadcast to AlarmReceiver, and keeps
 * its start time and state (1 set, 0 cleared) in shared preferences so restoreAlarm can set it
 * again. setAlarmAutoLog picks the time in one of several ways. It uses now for continuous debug
 * logging, or when LQC is available and there are no parameters. It uses a random offset when no
 * time is stored, and keeps a stored future time as is. A stored past time is moved forward by
 * whole spans. If the moved time falls at or after the nearest send-log alarm, both stored values
 * are cleared and no alarm is set. setAlarm is the only writer of state 1.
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

public class AlarmAutoLog {
	private static final String TAG = "AlarmAutoLog";
	/**
	 * Kept only in memory; restoreAlarm does not update it, so after a process restart it stays 0
	 * until setAlarmAutoLog runs.
	 */
	private static long sNextAlarmTime = 0L;
	
	/**
	 * 自動測定開始アラームキャンセル
	 * 
	 * <pre>
	 * 自動測定開始アラームをキャンセルします。
	 * </pre>
	 * 
	 * @param context
	 */
	public static void cancelAutoLogAlarm(Context context) {
		
		// 自動測定開始アラームを取得
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.AUTO_LOG_TIME");
		// Request code 0 and the same action as setAlarm make this match the scheduled
		// PendingIntent; extras play no part in the match, so the stored time need not be added.
		PendingIntent displayIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// 自動測定開始アラームをキャンセル
		SystemServices.cancelAlarm(context, displayIntent);
		Log.d(TAG, "cancelAutoLogAlarm(): cancel alarm action = " + intent.getAction());
		Log.d(TAG, "@@@ 自動測定アラームキャンセル");
		
		// 自動測定アラーム状態を保存
		SharedPreferencesUtils.setAutoLogAlarmState(context, 0);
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
	 * 自動測定アラームが設定されていれば、アラームに再設定します。
	 * </pre>
	 * @param context
	 */
	public static void restoreAlarm(Context context){
		
		// 自動測定アラーム状態を取得する
		int autoLogAlarmState = SharedPreferencesUtils.getAutoLogAlarmState(context);
		
		// アラームが設定されていない場合は何もしない
		if(autoLogAlarmState != 1) {
			// Any state other than 1, including 0 after a cancel, leaves the alarm unset; with
			// state 1 the stored time is used as is, even if it has passed.
			return;
		}
		
		// アラームを設定
		setAlarm(context, SharedPreferencesUtils.getAutoLogStartAlarmTime(context));		
	}
	
	/**
	 * アラームの設定
	 * @param context
	 */
	private static void setAlarm(Context context, long startTime) {
		
		// アラーム設定
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.AUTO_LOG_TIME");
		intent.putExtra("extra_log_time", startTime);
		
		// AlarmReceiverを呼び出す
		PendingIntent displayIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with this action carry the newest
		// extra_log_time value.
		SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, startTime, displayIntent);
		Log.d(TAG, "setAlarm(): action = " + intent.getAction() + " time = " + new Date(startTime));
		Log.d(TAG, "Alarm設定契機 - 自動通信測定開始タイマ AlarmReceiver向け");
		
		Log.d(TAG, "@@@ 自動測定アラーム設定 " + TimeUtils.getTimeFormatDebug(startTime));
		
        // 自動測定開始アラーム時間の保存
        SharedPreferencesUtils.setAutoLogStartAlarmTime(context, startTime);
        
        // アラーム状態を保存する
		SharedPreferencesUtils.setAutoLogAlarmState(context, 1);
	}
	
	/**
	 * 自動測定アラームの設定
	 * 
	 * <pre>
	 * 保存されたアラーム時刻が未来の場合は、そのアラーム時刻を再設定する。
	 * 
	 * 保存されたアラーム時刻が過去の場合
	 *  - 前回測定開始時点から有効期間の整数倍の経過分だけ未来の時刻をアラーム時刻に設定する
	 *  　例：	前回測定開始して30分経過時に有効期間が60分の場合 → 次回測定開始時刻は30分後
	 *            前回測定開始して120分経過時に有効期間が60分の場合 → 次回測定開始時刻は60分後
	 *  - 算出結果が送信アラーム時刻以降の場合は、アラームを設定しない
	 * 
	 * パラメータ
	 * paramAutoLogRestrictSpan 有効時間（秒）
	 * </pre>
	 * 
	 * @param context
	 * @param catalogParameter
	 * @param setAlarmStartTimeZero 自動測定開始アラーム時刻をクリアしてから設定する場合はtrue
	 * @return 有効時間が不正な場合はfalse、それ以外はtrue
	 */
	public static boolean setAlarmAutoLog(Context context, CatalogParameter catalogParameter, boolean setAlarmStartTimeZero) {
		Log.d(TAG, "setAlarmAutoLog()");
		
		// Checkerログが利用できない場合はアラーム設定しない
		if (!CommonUtils.isCheckerLogAvailable(context)) {
			Log.d(TAG, "setAlarmAutoLog(): Checker log is unavailable.");
			// This and the other skip paths return true; false comes only from the random-offset
			// branch.
			return true;
		}

		// 次回自動測定開始時間
		long nextAutoLogTime = 0L;
		long currentTime;

		
		// 現在時刻の取得
		currentTime = System.currentTimeMillis();

		// 連続自動測定を行う場合のアラーム時刻を設定（現在時刻のもの）
		if (SharedPreferencesUtils.getEnableDebugContinuousLog(context)) {
			// Continuous debug logging fires at the current time and skips the span, random and
			// send-log checks.
			nextAutoLogTime = currentTime;
		}
		// LQCが有効でパラメータがない場合、アラーム時刻を設定（現在時刻のもの）
		else if (CommonUtils.isLqcAvailable() && catalogParameter == null) {
			nextAutoLogTime = currentTime;
		}
		else {
			// 有効時間が0秒以下に設定されている場合は抑制する
			if (catalogParameter.paramAutoLogRestrictSpan <= 0) {
				// A span of 0 or less would divide by zero or go negative below, so no alarm is
				// set and the stored state is left unchanged.
				Log.d(TAG, "setAlarmAutoLog(): AutoLogRestrictSpan is 0 or less");
				return true;
			}

			// 自動測定開始アラームを設定しなおす場合は「自動測定開始アラーム時刻」をクリアする
			if(setAlarmStartTimeZero) {
				// Clearing the stored time sends the code into the no-stored-time branch below, so
				// a fresh start time is chosen.
				SharedPreferencesUtils.setAutoLogStartAlarmTime(context, 0);
			}
		
			// 次回送信アラーム時刻を取得する
			long nextSendLogAlarm = AlarmUtils.getNearSendLogAlarm(context, currentTime);
		
			// 保存されたアラーム時間を取得する
			long alarmStartTime = SharedPreferencesUtils.getAutoLogStartAlarmTime(context);
			// 0 means no start time is stored.
			if( alarmStartTime == 0) {
				// LQCが有効な場合は「現在時刻=次回アラーム実行時刻」となる、ランダムは加算しない
				if (CommonUtils.isLqcAvailable()) {
					// With LQC available the alarm fires now, with no random offset.
					nextAutoLogTime = currentTime;
				}
				// アラーム時刻（ランダム値）を計算する
				else {
					// The random value is in seconds and is scaled to milliseconds; for example,
					// 1200 gives an alarm 20 minutes from now.
					long nextRamdomSec = CommonUtils.nextRandomInt((int)(catalogParameter.paramAutoLogRestrictSpan)) * 1000L;
					if (nextRamdomSec == -1) {
						Log.d(TAG, "setAlarmAutoLog(): invalid AutoLogRestrictSpan");
						return false;
					}
					
					// 次回自動測定開始時間を設定
					nextAutoLogTime = currentTime + nextRamdomSec;
				}
			}
			else {
				// アラーム時刻が過ぎているかを判断
				if (alarmStartTime <= currentTime) {
					
					Log.d(TAG, "old alarmTime = " + alarmStartTime + ", date = " + new Date(alarmStartTime));

					// 有効期間の整数倍を算出（つねに1回目以降の有効期間とするため＋1する）
					long paramAutoLogRestrictSpan = catalogParameter.paramAutoLogRestrictSpan;
					// Whole spans elapsed plus one, so the new time is always later than now. Span
					// 3600 s with 30 min elapsed: 1,800,000 / 3600 / 1000 = 0, so term 1 and the
					// alarm is 30 min from now. With 120 min elapsed, term 3 and the alarm is 60
					// min from now. With exactly 60 min elapsed, term 2 and the alarm is a full
					// span ahead.
					long term = (long)(((currentTime - alarmStartTime) / paramAutoLogRestrictSpan / 1000) + 1);
					
					// 新しい測定開始時刻
					// ○秒後ではなく前回測定からn回後の有効時間開始の時刻とする
					alarmStartTime += (term * paramAutoLogRestrictSpan * 1000);
					Log.d(TAG, "currentTime = " + currentTime + ", date = " + new Date(currentTime));
					Log.d(TAG, "term = " + term);
					Log.d(TAG, "new alarmTime = " + alarmStartTime + ", date = " + new Date(alarmStartTime));

					// 算出後の時刻が送信アラーム時刻以降の場合
					if (nextSendLogAlarm <= alarmStartTime) {
						// 自動測定開始アラーム時刻をクリアし、アラームは設定しない
						SharedPreferencesUtils.setAutoLogStartAlarmTime(context, 0);
						// State 0 also keeps restoreAlarm from setting this alarm again until a
						// later call schedules it.
						SharedPreferencesUtils.setAutoLogAlarmState(context, 0);
						Log.d(TAG, "setAlarmAutoLog(): Future than send log alarm");
						return true;
					}
				}

				// 保存されたアラーム時刻（過ぎていた場合は算出後の時刻）を次回自動測定時間につかう
				nextAutoLogTime = alarmStartTime;
			}
		}

		// アラーム設定
		setAlarm(context, nextAutoLogTime);
		
		// 次回アラーム実行時刻を保存する
		sNextAlarmTime = nextAutoLogTime;
		
		// A stored time still in the future reaches here unchanged, without being compared to the
		// send-log alarm.
		return true;
	}
}
