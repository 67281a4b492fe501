/*
 * Takes part in an ordered broadcast that picks one app as Cheiser, and reacts to the broadcast
 * that announces the winner. On a probe, the current best candidate is read from the shared result
 * bundle. If this app ranks higher, the bundle is overwritten with this app's values so the next
 * receiver compares against them. On a notify, this app's Cheis status is saved and its services
 * are restarted or stopped to match.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

/**
 * CHEIS通信で利用される受信機
 */
public class CheisReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = CheisReceiver.class.getSimpleName();

	/** CHEISのプライオリティ */
	private int mCheisPriority = 1000;

	/**
	 * CheisReceiver#onReceive()
	 */
	@Override
	public void onReceive(@NonNull Context context, @NonNull Intent intent) {
		Log.init(context);
		Log.d(LOG_TAG, "onReceive(): " + intent);

		String action = intent.getAction();
		if ("com.lanretix.android.cheis.action.PROBE_CHEISER_CANDIDATE".equals(action)) {
			// 自身の方が優先される場合はresultData(Bundle)のデータを更新

			Bundle bundle = getResultExtras(true);
			String bundledPackageName = bundle.getString("package_name", "");
			int bundledCheisVersion = bundle.getInt("cheis_major_version", 0);
			long bundledCatalogLastModified = bundle.getLong("catalog_last_modified", 0);
			int bundledCheisPriority = bundle.getInt("cheis_priority", Integer.MAX_VALUE);
			Log.d(LOG_TAG, "onReceive(): " + bundledPackageName + ", Major version " +
					bundledCheisVersion + ", Catalog Last Modified " + bundledCatalogLastModified +
					", Priority " + bundledCheisPriority);

			// Only an app that can currently act as Cheiser competes; otherwise the bundle is
			// passed on untouched.
			if (CommonUtils.isCheiserAvailable(context)) {
				String currentPackageName = context.getPackageName();
				int currentCheisVersion = InterCheisCommunication.getCheisMajorVersion(context);
				long currentCatalogLastModified = SharedPreferencesUtils.getCatalogLastModified(context);

				boolean isUpdate = false;
				// CHEISバージョン比較
				if (currentCheisVersion > bundledCheisVersion) {
					isUpdate = true;
				} else if (currentCheisVersion == bundledCheisVersion) {
					// Catalog Last Modifiedを比較
					if (currentCatalogLastModified > bundledCatalogLastModified) {
						isUpdate = true;
					} else if (currentCatalogLastModified == bundledCatalogLastModified) {
						// 優先順位比較
						if (mCheisPriority < bundledCheisPriority) {
							isUpdate = true;
						} else if (mCheisPriority == bundledCheisPriority) {
							// パッケージ名比較
							if (currentPackageName.compareTo(bundledPackageName) < 0) {
								isUpdate = true;
							}
						}
					}
				}

				if (isUpdate) {
					Log.d(LOG_TAG, "onReceive(): Update bundle.");
					bundle.putString("package_name", currentPackageName);
					bundle.putInt("cheis_major_version", currentCheisVersion);
					bundle.putLong("catalog_last_modified", currentCatalogLastModified);
					bundle.putInt("cheis_priority", mCheisPriority);
					// Stores the updated bundle as the result carried to the next receiver in the
					// ordered broadcast.
					setResultExtras(bundle);
				}
			}
		} else if ("com.lanretix.android.cheis.action.NOTIFY_CHEISER".equals(action)) {

			String cheiserPackageName = intent.getStringExtra("com.lanretix.android.cheis.extra.PACKAGE_NAME");
			Log.d(LOG_TAG, "onReceive(): " + cheiserPackageName);

			if (context.getPackageName().equals(cheiserPackageName)) {
				// Become Cheiser
				SharedPreferencesUtils.setCheisStatus(context, 1);
				DebugIntent.sendDebugMessageInternalBroadcast(context, "Become cheiser");
			} else {
				// Become not Cheiser
				SharedPreferencesUtils.setCheisStatus(context, 0);
				DebugIntent.sendDebugMessageInternalBroadcast(context, "Become not cheiser");
			}
			// Runs after the status is saved, so the service restart or stop sees the new role.
			CommonUtils.startOrStopServices(context, false, true);
		}
	}

	/**
	 * CHEISのプライオリティを設定する
	 * @param priority プライオリティ
	 */
	public void setCheisPriority(int priority) {
		mCheisPriority = priority;
	}
}
