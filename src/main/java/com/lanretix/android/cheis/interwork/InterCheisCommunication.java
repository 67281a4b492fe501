/*
 * Exchanges role information between apps that hold the CHEISER permission, using ordered
 * broadcasts on Android 10 and later; on older versions both send methods do nothing.
 * getCheisMajorVersion picks the version number this app advertises. sendNotifyCheiserBroadcast
 * announces a package and a version. sendProbeCheiserCandidateBroadcast starts a probe, and the
 * final collected result reaches CheiserCandidateResultReceiver. The action strings and keys below
 * are what receivers read.
 */
package com.lanretix.android.cheis.interwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.receiver.CheiserCandidateResultReceiver;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class InterCheisCommunication {

	private static final String LOG_TAG = "InterCheisCommunication";

	/**
	 * The bundle keys below name the fields of the probe's initial result extras.
	 */
	public static final String INTENT_ACTION_PROBE_CHEISER_CANDIDATE = "com.lanretix.android.cheis.action.PROBE_CHEISER_CANDIDATE";
	public static final String BUNDLE_KEY_PACKAGE_NAME               = "package_name";
	public static final String BUNDLE_KEY_CHEIS_MAJOR_VERSION        = "cheis_major_version";
	public static final String BUNDLE_KEY_CATALOG_LAST_MODIFIED      = "catalog_last_modified";
	public static final String BUNDLE_KEY_CHEIS_PRIORITY             = "cheis_priority";

	/**
	 * Placed in the version key by a probe from an app that is not a candidate.
	 */
	public static final int CHEIS_STATUS_NOT_CHEISER = 0;
	public static final int CHEIS_STATUS_CHEISER     = 1;

	public static final String INTENT_ACTION_NOTIFY_CHEISER = "com.lanretix.android.cheis.action.NOTIFY_CHEISER";
	public static final String INTENT_EXTRA_KEY_PACKAGE_NAME = "com.lanretix.android.cheis.extra.PACKAGE_NAME";
	public static final String INTENT_EXTRA_KEY_CHEIS_MAJOR_VERSION = "com.lanretix.android.cheis.extra.CHEIS_MAJOR_VERSION";

	/** Signature permission a receiver of both broadcasts has to hold (declared in the manifest). */
	public static final String PERMISSION_CHEISER = "com.lanretix.android.cheis.permission.CHEISER";

	/**
	 * Checks in a fixed order. CommonUtils.isLqcAvailable() being true gives 200; otherwise an
	 * installed checker V3 gives 1; otherwise the result is 55.
	 */
	public static int getCheisMajorVersion(@NonNull Context context) {
		int cheisMajorVersion;
		if (CommonUtils.isLqcAvailable()) {
			cheisMajorVersion = 200;
		} else if (CommonUtils.isCheckerV3Installed(context)) {
			cheisMajorVersion = 1;
		} else {
			// If there is no service, use CHEIS version.
			cheisMajorVersion = 55;
		}

		Log.d(LOG_TAG, "getCheisMajorVersion(): " + cheisMajorVersion);
		return cheisMajorVersion;
	}

	public static void sendNotifyCheiserBroadcast(@NonNull Context context, String packageName, int cheisMajorVersion) {
		Log.d(LOG_TAG, "sendNotifyCheiserBroadcast()");
		// Below API 29 nothing is sent and no debug echo follows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Intent intent = new Intent(INTENT_ACTION_NOTIFY_CHEISER);
			intent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
			intent.putExtra(INTENT_EXTRA_KEY_CHEIS_MAJOR_VERSION, cheisMajorVersion);
			// Ordered broadcast to the receivers holding PERMISSION_CHEISER, with no result
			// receiver. The intent names no package.
			context.sendOrderedBroadcast(intent, PERMISSION_CHEISER);

			// Echoes the same package and version to the debug channel after the broadcast is
			// sent.
			DebugIntent.sendNotifyCheiserCommunicationBroadcast(context, packageName, cheisMajorVersion);
		}
	}

	public static void sendProbeCheiserCandidateBroadcast(@NonNull Context context, boolean isCheiserQuartet, int servicePriority) {
		Log.d(LOG_TAG, "sendProbeCheiserCandidateBroadcast(): cheisServiceRunning = " + isCheiserQuartet + ", priority = " + servicePriority);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Intent intent = new Intent(INTENT_ACTION_PROBE_CHEISER_CANDIDATE);

			Bundle bundle = new Bundle();

			// A candidate advertises its own package, its computed major version, the stored
			// catalog time and the priority passed in.
			if (isCheiserQuartet) {
				bundle.putString(BUNDLE_KEY_PACKAGE_NAME, context.getPackageName());
				bundle.putInt(BUNDLE_KEY_CHEIS_MAJOR_VERSION, getCheisMajorVersion(context));
				bundle.putLong(BUNDLE_KEY_CATALOG_LAST_MODIFIED, SharedPreferencesUtils.getCatalogLastModified(context));
				bundle.putInt(BUNDLE_KEY_CHEIS_PRIORITY, servicePriority);
			} else {
				// A non-candidate sends placeholders: an empty package, version 0, catalog time 0
				// and priority Integer.MAX_VALUE.
				bundle.putString(BUNDLE_KEY_PACKAGE_NAME, "");
				bundle.putInt(BUNDLE_KEY_CHEIS_MAJOR_VERSION, CHEIS_STATUS_NOT_CHEISER);
				bundle.putLong(BUNDLE_KEY_CATALOG_LAST_MODIFIED, 0L);
				bundle.putInt(BUNDLE_KEY_CHEIS_PRIORITY, Integer.MAX_VALUE);
			}

			// The bundle is the initial result extras, with code RESULT_OK. Each ordered receiver
			// holding PERMISSION_CHEISER may replace them, and CheiserCandidateResultReceiver receives
			// the final result.
			context.sendOrderedBroadcast(intent, PERMISSION_CHEISER, new CheiserCandidateResultReceiver(), null, Activity.RESULT_OK, null, bundle);
		}
	}
}
