/*
 * Keeps flags and the last APN in static fields for the life of the process, with getters and
 * setters that log each value. Nothing is persisted, so every value returns to its default when
 * the process restarts.
 */
package com.lanretix.android.cheis.utils;

public abstract class VolatilePreferences {
  private static final String LOG_TAG = VolatilePreferences.class.getSimpleName();

  private static String sLastConnectedApn = null;
  private static boolean sIsNrBoosted = false;
  private static boolean sIsChargeBoosted = false;
  private static boolean sIsSetForegroundServiceStatus = false;
  /**
   * Boxed so that null means never set; unboxing getIsDualSim() before setIsDualSim is called
   * throws NullPointerException.
   */
  private static Boolean sIsDualSim = null;

  public static boolean getIsChargeBoosted() {
    Log.d(LOG_TAG, "getIsChargeBoosted(): " + sIsChargeBoosted);

    return sIsChargeBoosted;
  }

  public static Boolean getIsDualSim() {
    Log.d(LOG_TAG, "getIsDualSim(): " + sIsDualSim);

    return sIsDualSim;
  }

  public static boolean getIsNrBoosted() {
    Log.d(LOG_TAG, "getIsNrBoosted(): " + sIsNrBoosted);

    return sIsNrBoosted;
  }

  public static boolean getIsSetForegroundServiceStatus() {
    Log.d(LOG_TAG, "getIsSetForegroundServiceStatus(): " + sIsSetForegroundServiceStatus);

    return sIsSetForegroundServiceStatus;
  }

  public static String getLastConnectedApn() {
    Log.d(LOG_TAG, "getLastConnectedApn(): " + sLastConnectedApn);

    return sLastConnectedApn;
  }

  public static void setIsChargeBoosted(boolean isChargeBoosted) {
    Log.d(LOG_TAG, "setIsChargeBoosted(): " + isChargeBoosted);

    sIsChargeBoosted = isChargeBoosted;
  }

  public static void setIsDualSim(boolean isDualSim) {
    Log.d(LOG_TAG, "setIsDualSim(): " + isDualSim);

    sIsDualSim = isDualSim;
  }

  public static void setIsNrBoosted(boolean isNrBoosted) {
    Log.d(LOG_TAG, "setIsNrBoosted(): " + isNrBoosted);

    sIsNrBoosted = isNrBoosted;
  }

  public static void setIsSetForegroundServiceStatus(boolean isSetForegroundServiceStatus) {
    Log.d(LOG_TAG, "setIsSetForegroundServiceStatus(): " + isSetForegroundServiceStatus);

    sIsSetForegroundServiceStatus = isSetForegroundServiceStatus;
  }

  public static void setLastConnectedApn(String lastConnectedApn) {
    Log.d(LOG_TAG, "setLastConnectedApn(): " + lastConnectedApn);

    sLastConnectedApn = lastConnectedApn;
  }
}
