/*
 * Supplies satellite signal readings like GnssUtils, but through the deprecated GpsStatus listener
 * API. start adds the listener once, when fine location is granted and the GPS provider is on. On
 * each status event the listener pulls a new GpsStatus from LocationManager and records when it
 * arrived. getGpsSatellites and getTime read that snapshot under the instance monitor.
 */
package com.lanretix.android.cheis.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.lanretix.android.cheis.compat.ContextCompatUtils;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.Log;

import java.util.ArrayList;

public class GpsUtils extends SatelliteUtils {

	private static final String LOG_TAG = "GpsUtils";

	private Context         mContext;
	private GpsStatus       mGpsStatus;
	private long            mGpsStatusTime;
	/**
	 * True only after the listener has been added; start and stop check it so they act at most
	 * once each.
	 */
	private boolean         mIsListenerAdded;
	@SuppressWarnings("deprecation")
	private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {

		@SuppressWarnings("synthetic-access")
		@Override
		public void onGpsStatusChanged(int event) {
			Log.d(LOG_TAG, "onGpsStatusChanged(): " + event);
			synchronized (this) {
				// Each event checks the permission and the provider again; if either check fails,
				// the previous snapshot and time are kept.
				if (ContextCompatUtils.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}

				LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					return;
				}

				try {
					// Passing null makes LocationManager allocate a new GpsStatus, so each event
					// replaces the stored object instead of filling it in.
					mGpsStatus = locationManager.getGpsStatus(null);
					mGpsStatusTime = System.currentTimeMillis();
				} catch (Exception e) {
					Log.e(LOG_TAG, "onGpsStatusChanged()", e);
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	public GpsUtils(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	@SuppressWarnings("deprecation")
	public ArrayList<SystemServices.GpsSatellite> getGpsSatellites() {
		synchronized (GpsUtils.this) {
			ArrayList<SystemServices.GpsSatellite> gpsSatellites = new ArrayList<>();
			// Includes every satellite in the snapshot, with its SNR as the signal value; unlike
			// GnssUtils, it does not filter by constellation. The list is empty before the first
			// event.
			if (mGpsStatus != null) {
				Iterable<GpsSatellite> satellites = mGpsStatus.getSatellites();
				for (GpsSatellite satellite : satellites) {
					gpsSatellites.add(new SystemServices.GpsSatellite(satellite.getSnr()));
				}
			}
			Log.d(LOG_TAG, "getGpsSatellites(): " + gpsSatellites.size());
			return gpsSatellites;
		}
	}

	@Override
	public long getTime() {
		synchronized (GpsUtils.this) {
			Log.d(LOG_TAG, "getTime(): " + mGpsStatusTime);
			// Stays 0 until an event has stored a status.
			return mGpsStatusTime;
		}
	}

	@SuppressWarnings({"deprecation" })
	@Override
	public void start() {
		Log.d(LOG_TAG, "start()");
		synchronized (GpsUtils.this) {
			if (!mIsListenerAdded) {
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
					locationManager.addGpsStatusListener(mGpsStatusListener);
					// The flag is set only after the listener is added, so an exception leaves it
					// false and a later start tries again.
					mIsListenerAdded = true;
				} catch (Exception e) {
					Log.e(LOG_TAG, "start()", e);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void stop() {
		Log.d(LOG_TAG, "stop()");
		synchronized (GpsUtils.this) {
			if (mIsListenerAdded) {
				LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
				// With the provider off, this returns before removing the listener and the flag
				// stays true.
				if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					return;
				}

				try {
					locationManager.removeGpsStatusListener(mGpsStatusListener);
					mIsListenerAdded = false;
				} catch (Exception e) {
					Log.e(LOG_TAG, "stop()", e);
				}
			}
		}
	}
}
