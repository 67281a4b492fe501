/*
 * Resets the app after it has been replaced by an update, on API 29 and above only. It stops
 * MgrService, wipes stored settings, local files, both databases and the debug log, and may mark
 * the foreground-service setting as background. It then starts the services again through
 * CommonUtils. The stop, wipe and restart order matters: the service is started only after its
 * data is gone.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.data.TrafficBehaviorOperation;
import com.lanretix.android.cheis.sector.SectorOperation;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;

public class MyPackageReplacedReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "MyPackageReplacedReceiver";

    /**
     * Wipe order: preferences first, then the local directory, then the two databases through
     * their operation classes, and last the debug log file. Whether the two values set first
     * survive clearPreferencesForAppUpdate depends on that method.
     */
    private void clearData(final Context context) {

        Log.d(LOG_TAG, "clearData()");

        // チェッカーを有効にする
        SharedPreferencesUtils.setCheckerEnable(context, true);
        // 再起動アラーム時刻をクリア
        SharedPreferencesUtils.setCheckerRebootAlarmTime(context, -1L);
        // 共有プリファレンス削除
        SharedPreferencesUtils.clearPreferencesForAppUpdate(context);
        // ローカルディレクトリ内ファイル削除
        FileUtils.removeAll(FileUtils.getLocalDir(context));
        // データベース削除
        TrafficBehaviorOperation trafficBehaviorOperation = new TrafficBehaviorOperation(context);
        trafficBehaviorOperation.deleteDatabase();
        SectorOperation sectorOperation = new SectorOperation(context);
        sectorOperation.deleteDatabase();
        // デバッグログファイル削除
        FileUtils.removeLogDebugFile(context);

        Log.d(LOG_TAG, "clearData(): Done");

    }

    @Override
    public void onReceive(@NonNull Context context, Intent intent) {
        // Logging is initialised from the context before the first log call, because this receiver
        // can run without any other app code having set it up.
        Log.init(context);
        Log.d(LOG_TAG, "onReceive(): " + intent);

        // Android Q以上の場合のみ
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // Any other action, and any release below API 29, leaves the receiver doing nothing at
            // all.
            if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
                // チェッカーアプリ停止
                context.stopService(new Intent(context, MgrService.class));
                // クリーンデータ
                clearData(context);
                // The stored foreground status is forced to false only when the volatile flag
                // reports it was not set. Otherwise the stored value is kept for the restart
                // below.
                if (!VolatilePreferences.getIsSetForegroundServiceStatus()) {
                    // チェッカーアプリバックグラウンドに変更
                    SharedPreferencesUtils.setForegroundServiceStatus(context, false);
                }
                // チェックアプリをスタート
                CommonUtils.startOrStopServices(context, true, false);
            }
        }
    }
}
