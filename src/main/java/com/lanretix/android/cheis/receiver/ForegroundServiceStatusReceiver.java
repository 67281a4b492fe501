/*
 * Receives a foreground-service on/off state sent by another app. It persists that state, marks it
 * as received for the current process, and starts or stops the services to match. An intent
 * without the status extra is ignored, so an absent value is never stored as false.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;

/**
 * 他アプリとのフォアグラウンドサービスの状態をやり取りするレシーバー
 */
public class ForegroundServiceStatusReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = ForegroundServiceStatusReceiver.class.getSimpleName();

	/** フォアグラウンドサービスの動作状態を受信するインテントアクション */
	public static final String INTENT_ACTION_FOREGROUND_SERVICE_STATUS = "com.lanretix.android.cheis.action.FOREGROUND_SERVICE_STATUS";
	/** フォアグラウンドサービスの動作状態インテントのExtraキー */
	public static final String INTENT_EXTRA_FOREGROUND_SERVICE_STATUS = "com.lanretix.android.cheis.extra.FOREGROUND_SERVICE_STATUS";

	/**
	 * ForegroundServiceStatusReceiver#onReceive()
	 */
	@Override
	public void onReceive(@NonNull Context context, @NonNull Intent intent) {
		Log.init(context);
		Log.d(LOG_TAG, "onReceive(): " + intent);

		String action = intent.getAction();
		if (INTENT_ACTION_FOREGROUND_SERVICE_STATUS.equals(action)) {
			if (intent.hasExtra(INTENT_EXTRA_FOREGROUND_SERVICE_STATUS)) {
				boolean isStart = intent.getBooleanExtra(INTENT_EXTRA_FOREGROUND_SERVICE_STATUS, false);
				SharedPreferencesUtils.setForegroundServiceStatus(context, isStart);
				// Marks the status as received in this process. BootCompletedReceiver checks this
				// flag so it does not reset the stored status to false.
				VolatilePreferences.setIsSetForegroundServiceStatus(true);

				// 保存した状態に応じてサービスを起動/停止する
				CommonUtils.startOrStopServices(context, true, false);
			}
		}
	}
}
