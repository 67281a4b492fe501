/*
 * Acts as the final receiver of the Cheiser probe. It reads the winner that the ordered broadcast
 * left in the result bundle, saves whether this app won as status 1 or 0, and announces the
 * winner's package name and major version to the other apps. The catalog timestamp in the bundle
 * is not used here.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

/**
 * Cheiser候補探索の結果を受け取り，選ばれたCheiserを通知する
 */
public class CheiserCandidateResultReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = CheiserCandidateResultReceiver.class.getSimpleName();

	/**
	 * CheiserCandidateResultReceiver#onReceive()
	 */
	@Override
	public void onReceive(@NonNull Context context, @NonNull Intent intent) {
		Log.init(context);
		Log.d(LOG_TAG, "onReceive(): " + intent);

		String action = intent.getAction();
		if ("com.lanretix.android.cheis.action.PROBE_CHEISER_CANDIDATE".equals(action)) {
			// 一番最後に戻ってくる探索結果を受け取る

			BaseBundle bundle = getResultExtras(true);
			String cheiserCandidatePackageName = bundle.getString("package_name", "");
			int cheiserCandidateVersion = bundle.getInt("cheis_major_version", 0);
			int cheiserCandidatePriority = bundle.getInt("cheis_priority", Integer.MAX_VALUE);
			Log.d(LOG_TAG, "onReceive(): " + cheiserCandidatePackageName +
					", Major version " + cheiserCandidateVersion +
					", Priority " + cheiserCandidatePriority);

			// If no app updated the bundle, the default package name matches no app, so this app
			// records status 0.
			boolean isCheiser = cheiserCandidatePackageName.equals(context.getPackageName());
			SharedPreferencesUtils.setCheisStatus(context, isCheiser ? 1 : 0);

			InterCheisCommunication.sendNotifyCheiserBroadcast(context, cheiserCandidatePackageName, cheiserCandidateVersion);
		}
	}
}
