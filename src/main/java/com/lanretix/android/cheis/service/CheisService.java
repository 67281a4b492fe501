/*
 * Runs a started, unbound service that, when the device supports it, registers receivers for
 * candidate probes, notifications and location requests, and keeps a self-repeating probe
 * broadcast on the main looper about once a day. On first start, or when asked, it loads a catalog
 * file whose per-package priority feeds both the receiver and every probe broadcast. If the
 * catalog is missing or not fully enabled, the service stops itself, and onDestroy cancels the
 * timer and unregisters the receivers. Each onStartCommand can reset the timer, reload the catalog
 * or request an immediate probe through boolean extras.
 */
package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.receiver.CheisReceiver;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.cheis.v1.receiver.RequestLocationReceiver;

public class CheisService extends Service {
	private static final String LOG_TAG = "CheisService";

	public static final String INTENT_EXTRA_REQUEST_PROBE_CHEISER_CANDIDATE = "com.lanretix.android.cheis.extra.REQUEST_PROBE_CHEISER_CANDIDATE";
	public static final String INTENT_EXTRA_RESET_PERIODICAL_PROBE_CHEISER_CANDIDATE = "com.lanretix.android.cheis.extra.RESET_PERIODICAL_PROBE_CHEISER_CANDIDATE";
	public static final String INTENT_EXTRA_RELOAD_CATALOG = "com.lanretix.android.cheis.extra.RELOAD_CATALOG";

	public static final int CHEIS_PRIORITY_DEFAULT = 1000;
	private static final int MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE = 1;

	private CheisReceiver mCheisReceiver;
	private RequestLocationReceiver mRequestLocationReceiver;
	private boolean mIsServiceStarted;
	private CatalogParameter mCatalogParam = new CatalogParameter();
	/**
	 * Each periodic message sends one probe broadcast and posts the next, so a single chain of
	 * messages repeats until it is removed in onDestroy or reset in onStartCommand.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			final String METHOD_NAME = "handleMessage(): ";
			Log.d(LOG_TAG, METHOD_NAME + msg.what);

			if (msg.what == MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE) {
				InterCheisCommunication.sendProbeCheiserCandidateBroadcast(CheisService.this, CommonUtils.isCheiserAvailable(CheisService.this), getCheisPriority());
				mHandler.sendEmptyMessageDelayed(MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE, getPeriodicalProbeCheiserCandidateTime());
			}

			return true;
		}
	});

	private int getCheisPriority() {

		final String METHOD_NAME = "getCheisPriority(): ";
		int priority;

		// The priority comes from the catalog map keyed by this app's package name. Before a
		// catalog loads, or when the package is not listed, the default of 1000 is used.
		if (mCatalogParam.paramCheisPriority.containsKey(getPackageName())) {
			priority = mCatalogParam.paramCheisPriority.get(getPackageName()).intValue();
		} else {
			priority = CHEIS_PRIORITY_DEFAULT;
		}

		Log.d(LOG_TAG, METHOD_NAME + "priority = " + priority);
		return priority;
	}

	// One day in milliseconds plus a random offset of up to 1/24 of a day.
	private static long getPeriodicalProbeCheiserCandidateTime() {

		// For example, if getSecondsOfADay returns 86400, the delay is 86,400,000 ms plus a random
		// amount from 0 up to about 3,600,000 ms.
		return TimeUtils.getSecondsOfADay() * 1000 + CommonUtils.nextRandomInt(0, TimeUtils.getSecondsOfADay() * 1000 / 24);
	}

	private void loadCatalogFile() {

		final String METHOD_NAME = "loadCatalogFile()";
		Log.d(LOG_TAG, METHOD_NAME);

		if (!CatalogUtils.existCatalog(this)) {
			Log.d(LOG_TAG, METHOD_NAME + ": do not have CatalogFile");
			return;
		}

		try {
			CatalogParameter catalogParam = CatalogUtils.loadCatalogFile(getApplicationContext());

			// A catalog that fails to load, or that throws, leaves the previous parameters in
			// place, so the initial empty CatalogParameter stays until a load succeeds.
			if (catalogParam.catalogLoaded) {
				mCatalogParam = catalogParam;
			}

		} catch (Exception e) {
			Log.e(LOG_TAG, METHOD_NAME, e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can obtain an interface, so the service is controlled
		// only through start intents.
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy()");
		mHandler.removeMessages(MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE);

		if (mCheisReceiver != null) {

			try {
				// Unregistering is wrapped because a registration that failed in onStartCommand
				// still leaves the field set, and unregistering a receiver that was never
				// registered throws.
				unregisterReceiver(mCheisReceiver);
			} catch (Exception e) {
				Log.e(LOG_TAG, "onDestroy()", e);
			}
		}

		if (mRequestLocationReceiver != null) {
			try {
				unregisterReceiver(mRequestLocationReceiver);
			} catch (Exception e) {
				Log.e(LOG_TAG, "onDestroy()", e);
			}
		}
	}

	@Override
	public int onStartCommand(@Nullable Intent intent, int flags, int startId) {

		final String METHOD_NAME = "onStartCommand(): ";
		Log.init(this);
		Log.d(LOG_TAG, METHOD_NAME + intent + ", " + flags + ", " + startId);

		// CHEIS enabled device.
		if (CommonUtils.isCheisServiceAvailable(this)) {
			if (mCheisReceiver == null) {

				mCheisReceiver = new CheisReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.lanretix.android.cheis.action.PROBE_CHEISER_CANDIDATE");
				filter.addAction("com.lanretix.android.cheis.action.NOTIFY_CHEISER");
				// A random priority between -1000 and 1000 changes where this receiver sits among
				// ordered-broadcast receivers each time it is registered.
				filter.setPriority(CommonUtils.nextRandomInt(-1000, 1000));

				try {
					// From Android 14, a receiver for non-system broadcasts must declare whether
					// it is exported, so the flagged overload is used there.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
						registerReceiver(mCheisReceiver, filter, Context.RECEIVER_EXPORTED);
					} else {
						registerReceiver(mCheisReceiver, filter);
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "onStartCommand()", e);
				}
			}

			if (CommonUtils.isLocationServiceAvailable(this) && (mRequestLocationReceiver == null)) {

				mRequestLocationReceiver = new RequestLocationReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.lanretix.android.cheis.action.REQUEST_LOCATION");

				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
						registerReceiver(mRequestLocationReceiver, filter, Context.RECEIVER_EXPORTED);
					} else {
						registerReceiver(mRequestLocationReceiver, filter);
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "onStartCommand()", e);
				}
			}

			// The chain is restarted when nothing is pending, as on first start, or when the reset
			// extra is set. Removing first keeps at most one message pending.
			if (!mHandler.hasMessages(MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE) || ((intent != null) && intent.getBooleanExtra(INTENT_EXTRA_RESET_PERIODICAL_PROBE_CHEISER_CANDIDATE, false))) {
				Log.d(LOG_TAG, METHOD_NAME + "Reset periodical probe cheiser candidate.");
				mHandler.removeMessages(MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE);
				mHandler.sendEmptyMessageDelayed(MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE, getPeriodicalProbeCheiserCandidateTime());
			}

			// mIsServiceStarted makes the catalog load once per service instance unless the reload
			// extra asks again. The new priority is then pushed to the receiver, which was created
			// above in this same branch.
			if ((!mIsServiceStarted) || ((intent != null) && intent.getBooleanExtra(INTENT_EXTRA_RELOAD_CATALOG, false))) {
				Log.d(LOG_TAG, METHOD_NAME + "reload catalog.");
				loadCatalogFile();
				mCheisReceiver.setCheisPriority(getCheisPriority());
				mIsServiceStarted = true;
			}

			if (!mCatalogParam.catalogLoaded || !mCatalogParam.isAllFeatureEnabled()) {
				Log.d(LOG_TAG, METHOD_NAME + "Catalog unloaded or catalog all feature off.");
				// stopSelf does not return early, so the probe request below can still be sent
				// during this call.
				stopSelf();
			}
		} else {
			Log.d(LOG_TAG, METHOD_NAME + "CheisService is unavailable.");
			stopSelf();
		}

		// A null intent, as when the system restarts a START_STICKY service with no pending start,
		// triggers a probe just like the explicit extra does, even if the service was found
		// unavailable above.
		if ((intent == null) || intent.getBooleanExtra(INTENT_EXTRA_REQUEST_PROBE_CHEISER_CANDIDATE, false)) {
			Log.d(LOG_TAG, METHOD_NAME + "Request probe cheiser candidate.");
			InterCheisCommunication.sendProbeCheiserCandidateBroadcast(this, CommonUtils.isCheiserAvailable(this), getCheisPriority());
		}

		return START_STICKY;
	}
}
