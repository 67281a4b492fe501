/*
 * Tracks satellite status through the GnssStatus callback API. start registers the callback on the
 * main looper, but only when fine location is granted and the GPS provider is on. Each callback
 * replaces the stored status and its timestamp, and getGpsSatellites and getTime read them. All
 * shared fields are guarded by the instance monitor, which the callback also takes.
 */
package com.lanretix.android.cheis.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.lanretix.android.cheis.compat.ContextCompatUtils;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.Log;

import java.util.ArrayList;

public class GnssUtils extends SatelliteUtils {

	private static final String LOG_TAG = "GnssUtils";

	private Context             mContext;
	private GnssStatus          mGnssStatus;
	private long                mGnssStatusTime;
	/**
	 * True only after a successful registration; it stops start from registering twice and lets
	 * stop skip when nothing is registered.
	 */
	private boolean             mIsCallbackRegistered;

	public GnssUtils(Context context) {
		// Keeps the application context rather than the context that was passed in.
		mContext = context.getApplicationContext();
	}

	/**
	 * Runs on the main thread through the Handler given at registration; the lock keeps the status
	 * and its time in step for readers on other threads.
	 */
	private GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus gnssStatus) {
			Log.d(LOG_TAG, "onSatelliteStatusChanged(): " + gnssStatus.getSatelliteCount());
			synchronized (GnssUtils.this) {
				mGnssStatus = gnssStatus;
				mGnssStatusTime = System.currentTimeMillis();
			}
		}
	};

	@Override
	public ArrayList<SystemServices.GpsSatellite> getGpsSatellites() {

		synchronized (GnssUtils.this) {
			// Builds a new list on each call and skips non-GPS constellations. For example, a
			// status with 10 satellites of which 4 are GPS gives 4 entries holding their C/N0
			// values. The list is empty before the first callback.
			ArrayList<SystemServices.GpsSatellite> gpsSatellites = new ArrayList<>();

			if (mGnssStatus != null) {
				for (int num = 0; num < mGnssStatus.getSatelliteCount(); num++) {
					if (mGnssStatus.getConstellationType(num) == GnssStatus.CONSTELLATION_GPS) {
						// getCn0DbHz() requires Android 7.0.
						gpsSatellites.add(new SystemServices.GpsSatellite(mGnssStatus.getCn0DbHz(num)));
					}
				}
			}

			Log.d(LOG_TAG, "getGpsSatellites(): " + gpsSatellites.size());
			return gpsSatellites;
		}
	}

	@Override
	public long getTime() {
		// Stays 0 until the first callback, because only the callback sets it.
		synchronized (GnssUtils.this) {
			Log.d(LOG_TAG, "getTime(): " + mGnssStatusTime);
			return mGnssStatusTime;
		}
	}

	@SuppressWarnings("PMD.AvoidCatchingGenericException")
	@Override
	public void start() {
		Log.d(LOG_TAG, "start()");
		synchronized (GnssUtils.this) {
			if (!mIsCallbackRegistered) {

				if (ContextCompatUtils.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Log.d(LOG_TAG, "start(): Permission denied.");
					return;
				}

				LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

				if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Log.d(LOG_TAG, "start(): GPS provider is disabled.");
					return;
				}

				try {
					// The flag is set only after registration returns, so a failure leaves it
					// false and a later start tries again.
					locationManager.registerGnssStatusCallback(mGnssStatusCallback, new Handler(Looper.getMainLooper()));
					mIsCallbackRegistered = true;
				} catch (Exception e) {
					Log.e(LOG_TAG, "start()", e);
				}
			}
		}
	}

	@SuppressWarnings("PMD.AvoidCatchingGenericException")
	@Override
	public void stop() {
		Log.d(LOG_TAG, "stop()");
		synchronized (GnssUtils.this) {
			if (mIsCallbackRegistered) {
				LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
				// With the provider off, this returns before unregistering, so the callback and
				// the true flag both remain and a later stop tries again.
				if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					return;
				}

				try {
					locationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
					mIsCallbackRegistered = false;
				} catch (Exception e) {
					Log.e(LOG_TAG, "stop()", e);
				}
			}
		}
	}
}
