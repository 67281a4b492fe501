/*
 * Turns calls from the module host into broadcasts within this app and writes to
 * SharedPreferences. init stores the context that most other methods need. Before init, the
 * int-returning methods that need the context return 3, and getUserAgreement returns false. User
 * ID, agreement and foreground-service changes go by explicit broadcast to their receivers and are
 * also echoed through DebugIntent. Wi-Fi events go out as action-only broadcasts limited to this
 * package, and the family policy is written straight to preferences. Success is reported as 0.
 */
package com.lanretix.android.cheis.interfaces;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.receiver.ForegroundServiceStatusReceiver;
import com.lanretix.android.cheis.receiver.UserAgreementStatusReceiver;
import com.lanretix.android.cheis.receiver.UserIdReceiver;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.module.ModuleIFBase;

public class CheisModuleInterface extends ModuleIFBase {

	private static final String LOG_TAG = "CheisModuleInterface";

	/**
	 * Null until init runs; the null checks below cover calls made before that.
	 */
	private Context mContext;

	/**
	 * Sends the same USER_ID broadcast as setUserId with an empty string, so receivers get ""
	 * rather than a missing extra.
	 */
	@Override
	public int clearUserId() {
		Log.init(mContext);
		Log.d(LOG_TAG, "clearUserId()");

		if (mContext == null) {
			Log.d(LOG_TAG, "clearUserId(): mContext = null");
			return 3;
		}

		Intent intent = new Intent(mContext, UserIdReceiver.class);
		intent.setAction("com.lanretix.android.cheis.action.USER_ID");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("com.lanretix.android.cheis.extra.USER_ID", "");
		mContext.sendBroadcast(intent);

		// Echoes the cleared ID to the debug channel with "" in the user ID position and every
		// other value null.
		DebugIntent.sendCheisIfBroadcast(mContext, null, null, "", null);

		return 0;
	}

	@Override
	public String getModuleInfo() {
		// Example after init: "Cheis, com.lanretix.android.cheis, 55.02.40, agreement = true". Before
		// init it ends with "agreement = before init.".
		return "Cheis, " +
				"com.lanretix.android.cheis" + ", " +
				"55.02.40" + ", " +
				(mContext != null ? "agreement = " + getUserAgreement() : "agreement = before init.");
	}

	/**
	 * Reads the stored agreement status from preferences, and returns false when no context has
	 * been set yet.
	 */
	@Override
	public boolean getUserAgreement() {
		if (mContext == null) {
			Log.d(LOG_TAG, "getUserAgreement(): mContext = null");
			return false;
		}

		return SharedPreferencesUtils.getUserAgreementStatus(mContext);
	}

	/**
	 * Log is initialised with the new context before mContext is set. The debug echo passes true
	 * only in its last argument.
	 */
	@Override
	public void init(Context context, boolean isFirst, Notification notification) {
		Log.init(context);
		Log.d(LOG_TAG, "init(): context = " + context);
		mContext = context;
		DebugIntent.sendCheisIfBroadcast(mContext, null, null, null, true);
	}

	/**
	 * Only logs and returns 0; it never reads mContext, so it also returns 0 before init.
	 */
	@Override
	public int noticeApplicationLaunched() {
		Log.d(LOG_TAG, "noticeApplicationLaunched(): ");
		return 0;
	}

	@Override
	public int noticeWifiConnected(String ssid, String bssid, String connectTime) {
		Log.init(mContext);
		Log.d(LOG_TAG, "wifiConnected(): ssid = " + ssid + " bssid = " + bssid + " connectTime = " + connectTime);

		if (mContext == null) {
			Log.d(LOG_TAG, "noticeWifiConnected(): mContext = null");
			return 3;
		}

		// An action-only intent, limited by setPackage to this app's package, so only this app's
		// receivers for this action get it.
		Intent intent = new Intent("com.lanretix.android.checker_android.WIFI_CONNECT");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("wifi_connect_ssid", ssid);
		intent.putExtra("wifi_connect_bssid", bssid);
		intent.putExtra("wifi_connect_time", connectTime);
		mContext.sendBroadcast(intent);

		return 0;
	}

	@Override
	public int noticeWifiDisconnected(String ssid, String bssid, int disconnectRssi) {
		Log.init(mContext);
		Log.d(LOG_TAG, "wifiDisconnected(): ssid = " + ssid + " bssid = " + bssid + " disconnectRssi = " + disconnectRssi);

		if (mContext == null) {
			Log.d(LOG_TAG, "noticeWifiDisconnected(): mContext = null");
			return 3;
		}

		Intent intent = new Intent("com.lanretix.android.checker_android.WIFI_DISCONNECT");
		intent.setPackage(mContext.getPackageName());
		// The disconnect broadcast reuses the connect extra keys for SSID and BSSID, so a receiver
		// reads both events with the same keys; only the third extra differs.
		intent.putExtra("wifi_connect_ssid", ssid);
		intent.putExtra("wifi_connect_bssid", bssid);
		intent.putExtra("wifi_disconnect_rssi", disconnectRssi);
		mContext.sendBroadcast(intent);

		return 0;
	}

	@Override
	public int setFamilyPolicy(int type) {
		Log.init(mContext);
		Log.d(LOG_TAG, "setFamilyPolicy(): type = " + type);

		if (mContext == null) {
			return 3;
		}

		// Unlike the other setters, the type is stored directly, with no broadcast or debug echo,
		// and any int is passed through unchanged.
		SharedPreferencesUtils.setFamilyPolicy(mContext, type);
		return 0;
	}

	@Override
	public int setForegroundServiceStatus(boolean foreground) {
		Log.init(mContext);
		Log.d(LOG_TAG, "setForegroundServiceStatus(): " + foreground);

		if (mContext == null) {
			Log.d(LOG_TAG, "setForegroundServiceStatus(): mContext = null");
			return 3;
		}

		// An explicit component intent, so only ForegroundServiceStatusReceiver in this package
		// receives it.
		Intent intent = new Intent(mContext, ForegroundServiceStatusReceiver.class);
		intent.setAction("com.lanretix.android.cheis.action.FOREGROUND_SERVICE_STATUS");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("com.lanretix.android.cheis.extra.FOREGROUND_SERVICE_STATUS", foreground);
		mContext.sendBroadcast(intent);

		// Each debug echo fills only the value that changed and leaves the rest null; the
		// positions are agreement, foreground status, user ID, then the flag init passes.
		DebugIntent.sendCheisIfBroadcast(mContext, null, foreground, null, null);

		return 0;
	}

	@Override
	public int setUserAgreement(boolean agreement) {
		Log.d(LOG_TAG, "setUserAgreementStatus(): " + agreement);

		if (mContext == null) {
			Log.d(LOG_TAG, "setUserAgreementStatus(): mContext = null");
			return 3;
		}

		// Same pattern as the foreground status: an explicit broadcast to
		// UserAgreementStatusReceiver, then a debug echo in the agreement position.
		Intent intent = new Intent(mContext, UserAgreementStatusReceiver.class);
		intent.setAction("com.lanretix.android.cheis.action.USER_AGREEMENT_STATUS");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("com.lanretix.android.cheis.extra.USER_AGREEMENT_STATUS", agreement);
		mContext.sendBroadcast(intent);

		DebugIntent.sendCheisIfBroadcast(mContext, agreement, null, null, null);

		return 0;
	}

	@Override
	public int setUserId(String userId) {
		Log.init(mContext);
		Log.d(LOG_TAG, "setUserId(): userId = " + userId);

		if (mContext == null) {
			Log.d(LOG_TAG, "setUserId(): mContext = null");
			return 3;
		}

		// Any string, null included, is put into the extra unchanged; clearUserId sends "" through
		// the same action.
		Intent intent = new Intent(mContext, UserIdReceiver.class);
		intent.setAction("com.lanretix.android.cheis.action.USER_ID");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("com.lanretix.android.cheis.extra.USER_ID", userId);
		mContext.sendBroadcast(intent);

		DebugIntent.sendCheisIfBroadcast(mContext, null, null, userId, null);

		return 0;
	}
}
