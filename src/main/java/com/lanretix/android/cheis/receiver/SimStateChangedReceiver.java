/*
 * Reacts to SIM state broadcasts and re-evaluates whether the app's services should run. A SIM
 * status other than "READY" first clears the remembered APN. Then exactly one of three paths
 * follows: missing permissions schedule the log-send alarm, an active data saver stops MgrService,
 * and otherwise CommonUtils starts or stops the services. Every other action returns at once.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.PermissionUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;

/**
 * SIMカードのステータス変更イベントを受信する<br>
 */
public class SimStateChangedReceiver extends BroadcastReceiver {

    // ログに出力するTAG.
    private static final String TAG = "SimStateChangedReceiver";

    /**
     * レシーバ受信時、受信した情報に応じたイベント処理を行う.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.init(context);
        Log.d(TAG, "onReceive(): " + intent);

        String action = intent.getAction();
        if (Intent.ACTION_SIM_STATE_CHANGED.equals(action)) {

            // The status is read from the "ss" string extra; a missing extra gives null.
            String status = intent.getStringExtra("ss");
            Log.d(TAG, "onReceive(): status = " + status);
            String reason = intent.getStringExtra("reason");
            Log.d(TAG, "onReceive(): reason = " + reason);

            // Null or any status other than "READY" clears the last connected APN, so a removed or
            // locked SIM never leaves a stale APN behind.
            if (!"READY".equals(status)) {
                // APNをクリアする
                VolatilePreferences.setLastConnectedApn(null);
            }
        } else {
            return;
        }

        // The checks run in a fixed order. Permissions come before data saver, so without
        // permissions only the send-log alarm is armed and the data saver state is never examined.
        if (!PermissionUtils.checkPermissions(context)) {
            // パーミッション未許可
            Log.d(TAG, "onReceive(): Permission denied.");
            // ログ送信アラームを設定する
            AlarmSendLog.staticSetAlarm(context);
            return;
        }

        // When background data is restricted, the service is stopped instead of being started, and
        // the method returns before startOrStopServices can run.
        if (SystemServices.isRestrictBackgroundStatus(context)) {

            Log.d(TAG, "onReceive(): Data saver on.");

            // サービスを停止する
            // データセーバーが有効
            MgrService.stopServiceDataSaver(context);

            return;
        }

        // チェッカーアプリのサービスを開始または停止する
        CommonUtils.startOrStopServices(context, false, false);
    }
}
