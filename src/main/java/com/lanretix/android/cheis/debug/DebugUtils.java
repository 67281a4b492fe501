/*
 * Reads the debug configuration and reports the outcome in a short toast, and schedules a wake-up
 * alarm that sends the alarm receiver a broadcast asking for a debug log send. Both methods are
 * static and keep no state between calls.
 */
package com.lanretix.android.cheis.debug;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;

import java.util.Date;

/**
 * デバッグ用ユーティリティクラス。
 */
public class DebugUtils {
    private static final String LOG_TAG = "DebugUtils";
    /**
     * デバッグコンフィグファイルを読み込みパラメータ値をアップデートする。
     * @param context コンテキスト
     */
    public static void readDebugConfigFile(Context context) {
        String message = "デバッグコンフィグファイル読み込み失敗";
        // The toast text depends on the outcome. A true return gets the restart message, an
        // IllegalArgumentException gets the parameter error message, and any other exception
        // leaves the initial failure message in place.
        try {
            // デバッグコンフィグファイル読み込み
            boolean restart = DebugConfig.readDebugConfigFile(true);
            // トースト表示用のメッセージ作成
            message = (restart ? "アプリ再起動が必要なパラメータが変更されたため、アプリを終了してください" : "デバッグコンフィグファイル読み込み成功");
        } catch (IllegalArgumentException e) {
            // トースト表示用のメッセージ作成
            message = "デバッグコンフィグファイルパラメータエラー";
        } catch (Exception e) {
            // その他の例外は読み込み失敗のメッセージのままとする
        }
        // LQCモードでない場合は、読み込み結果を画面にトースト表示する
        if (!CommonUtils.isLqcAvailable()) {
            // When LQC is available, the result is dropped without being shown or logged.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * ログ送信アラームを設定する。
     * @param context コンテキスト
     * @param delay 遅延時間[ms]
     */
    public static void setSendLogAlarm(Context context, long delay) {
        // RTC_WAKEUP compares against wall-clock time, so the delay is added to currentTimeMillis.
        // For example, a delay of 60000 fires the alarm about one minute from now.
        long time = System.currentTimeMillis() + delay;
        Log.d(LOG_TAG, "setSendLogAlarm(): Set alarm: time = " + new Date(time));
        Intent intentBroadcast = new Intent(context, AlarmReceiver.class);
        intentBroadcast.setAction("com.lanretix.android.checker_android.AUTO_SEND_TIME");
        // The extras carry the scheduled time and a flag that marks the broadcast as a debug log
        // send request.
        intentBroadcast.putExtra("extra_time", time);
        intentBroadcast.putExtra("extra_debug_send_log_request", true);
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT means repeated calls match the same
        // PendingIntent and overwrite its extras instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentBroadcast, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }
}
