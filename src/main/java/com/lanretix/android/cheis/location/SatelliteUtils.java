/*
 * Shared contract of GpsUtils and GnssUtils: start, read the satellite list and its timestamp,
 * then stop.
 */
package com.lanretix.android.cheis.location;

import com.lanretix.android.cheis.system.SystemServices;

import java.util.ArrayList;

public abstract class SatelliteUtils {

	public abstract ArrayList<SystemServices.GpsSatellite> getGpsSatellites();

	public abstract long getTime();

	public abstract void start();

	public abstract void stop();
}
