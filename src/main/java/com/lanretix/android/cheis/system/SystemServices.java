/*
 * Static helpers that read Android system services and turn their results into the values the rest
 * of the app uses: alarms, Wi-Fi state and scans, LTE cell identity and signal metrics, location
 * updates, background-data and standby status, and a roaming class plus communication-system code.
 * Each helper fetches its system service on each call and keeps no state between calls. When a
 * service comes back null, most helpers call stopService, which broadcasts an action back to this
 * package, and then return a neutral value. getCommSystem classifies roaming with isNetworkRoaming
 * first and feeds that result into transNetworkType, directly or through
 * getCommSystemConnectivityManager.
 */
package com.lanretix.android.cheis.system;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;

import java.util.List;
import java.util.concurrent.TimeoutException;

public class SystemServices {
    private static final String TAG = "SystemServices";
    /**
     * Roaming classes returned by isNetworkRoaming and carried in slot 0 of getCommSystem's
     * result; transNetworkType branches on them.
     */
    public static final int ROAMING_CHECK_JP = 0;
    public static final int ROAMING_CHECK_ROAMING = 1;
    public static final int ROAMING_CHECK_UNKNOWN = 2;
    public static final int CHECK_COMM_SYSTEM_ROAMING = 0;
    public static final int CHECK_COMM_SYSTEM_NETWORK_TYPE = 1;
    /**
     * Package-level accessor so the nested GpsSatellite class can log under the same tag.
     */
    static String getTag() {
        return TAG;
    }
    /**
     * A null AlarmManager leaves the alarm in place and triggers the stopService broadcast
     * instead.
     */
    public static void cancelAlarm(Context context, PendingIntent intent) {
        Log.d(TAG, "cancelAlarm()");
        AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alm != null) {
            alm.cancel(intent);
        } else {
            Log.d(TAG, "cancelAlarm(): Alarm manager is null.");
            stopService(context);
        }
    }
    public static boolean checkAirPlaneModeOn(Context context) {
        // Stays 0 when the setting is missing, so a missing setting reads as airplane mode off.
        int nSettingModeValue = 0;
        try {
            nSettingModeValue = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
        } catch(Settings.SettingNotFoundException e) {
            Log.e(TAG, "checkAirPlaneModeOn(): Setting could not be found.");
        }
        Log.d(TAG, "checkAirPlaneModeOn(): " + nSettingModeValue);
        if (nSettingModeValue == 1) return true;
        return false;
    }
    /**
     * Returns the stored signal level for the given comm-system code, or Integer.MAX_VALUE when
     * the info is null, the code is not handled, or the needed sub-record is null. For codes 4,
     * 100 or 99 with a null cellularData4G, control falls through to the NR check, which does not
     * match, so the result is Integer.MAX_VALUE.
     */
    public static int getAntennaPict(int commSystem, AreaQualityInfo areaQualityInfo) {
        if (areaQualityInfo != null) {
            // 2: Wi-Fi
            if (commSystem == 2) {
                // A Wi-Fi system with no connected Wi-Fi info yields level 0, not the
                // Integer.MAX_VALUE sentinel.
                int level = 0;
                if (areaQualityInfo.connectedWifiInfo != null) {
                    level = areaQualityInfo.connectedWifiInfo.signalLevel;
                }
                Log.d(TAG, "getAntennaPict(): WiFi " + level);
                return level;
            } else if (commSystem == 4
                    || commSystem == 100
                    || commSystem == 99) {
                if (areaQualityInfo.cellularData4G != null) {
                    int level = areaQualityInfo.cellularData4G.level;
                    Log.d(TAG, "getAntennaPict(): LTE " + level);
                    return level;
                }
            }
            // 9: NR
            if (commSystem == 9) {
                if (areaQualityInfo.cellularData5G != null) {
                    int level = areaQualityInfo.cellularData5G.level;
                    Log.d(TAG, "getAntennaPict(): NR " + level);
                    return level;
                }
            }
        }
        Log.d(TAG, "getAntennaPict(): Unknown cell info.");
        return Integer.MAX_VALUE;
    }
    public static List<ScanResult> getApScanResult(Context context) {
        Log.d(TAG, "getApScanResult()");
        // The application context is used for the Wi-Fi service here; a null manager gives a null
        // list after the stopService broadcast.
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            return wifiMgr.getScanResults();
        } else {
            stopService(context);
            Log.w(TAG, "getApScanResult(): WifiManager is null.");
            return null;
        }
    }
    public static int getCellId(@Nullable CellInfoLte cellInfoLte) {
        // Integer.MIN_VALUE marks "no LTE cell"; the other LTE getters use the same sentinel.
        int value = Integer.MIN_VALUE;
        if (cellInfoLte != null) {
            value = cellInfoLte.getCellIdentity().getCi();
        }
        Log.d(TAG, "getCellId(): " + value);
        return value;
    }
    /**
     * Returns a two-element array: slot 0 holds the roaming class and slot 1 holds the comm-system
     * code from transNetworkType, 99, or the connectivity-based code. callId must be non-null
     * because equals is called on it.
     */
    public static int[] getCommSystem(Context context, String callId, int roamingCheckType,
                                      boolean isRoamingChanged) {
        Log.d(TAG, "getCommSystem()");
        // Slot 1 starts at -1 and every branch below overwrites it.
        int[] retValue = {roamingCheckType, -1}; // set defaults
        // Roaming is re-queried only when the caller's class is not JP and a roaming change was
        // flagged; a JP input stays JP even when isRoamingChanged is true.
        if ((roamingCheckType != ROAMING_CHECK_JP) && isRoamingChanged) {
            retValue[0] = isNetworkRoaming(context);
        }
        // Two fixed call identifiers take the voice-network path; every other callId takes the
        // active-data-network path.
        if (callId.equals("\u97f3\u58f0\u767a\u4fe1") ||
                callId.equals("\u97f3\u58f0\u7740\u4fe1")) {
            if (retValue[0] == ROAMING_CHECK_JP) {
                retValue[1] = transNetworkType(
                        TelephonyUtils.getVoiceNetworkType(context), retValue[0]);
            } else
            if (ROAMING_CHECK_ROAMING == retValue[0]) {
                // While roaming, a data-roaming value of 0 forces 99 without consulting the voice
                // network type.
                if (TelephonyUtils.getDataRoaming(context) == 0) {
                    retValue[1] = 99;
                } else {
                    retValue[1] = transNetworkType(
                            TelephonyUtils.getVoiceNetworkType(context), retValue[0]);
                }
            } else {
                // Reached only for ROAMING_CHECK_UNKNOWN, so the code is 99, the same result
                // transNetworkType would give for that class.
                retValue[1] = 99;
            }
        } else {
            retValue[1] = getCommSystemConnectivityManager(context, retValue[0]);
        }
        Log.d(TAG, "getCommSystem(): Roaming = " + retValue[0] + ", CommSystem = " + retValue[1]);
        return retValue;
    }
    /**
     * Returns -1 when there is no ConnectivityManager, no active network, no capabilities, or a
     * transport that is neither cellular nor Wi-Fi. Cellular is tested before Wi-Fi, so a network
     * reporting both maps through transNetworkType.
     */
    private static int getCommSystemConnectivityManager(Context l_Context, int roamingCheckType) {
        int retValue = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                l_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network network = connectivityManager.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities networkCapabilities = connectivityManager
                        .getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        retValue = transNetworkType(
                                TelephonyUtils.getDataNetworkType(l_Context), roamingCheckType);
                    } else
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        // 2 matches the Wi-Fi code that getAntennaPict checks.
                        retValue = 2;
                    }
                }
            }
        }
        Log.d(TAG, "getCommSystemConnectivityManager(): " + retValue);
        return retValue;
    }
    public static int getLteEarfcn(@Nullable CellInfoLte cellInfoLte) {
        int value = Integer.MIN_VALUE;
        if (cellInfoLte != null) {
            value = cellInfoLte.getCellIdentity().getEarfcn();
        }
        Log.d(TAG, "getLteEarfcn(): " + value);
        return value;
    }
    /**
     * Blocks on a synchronous cell-info query and may throw InterruptedException or
     * TimeoutException; the registered LTE cell, possibly null, goes to the CellInfoLte overload,
     * which then yields Integer.MIN_VALUE.
     */
    public static int getPci(Context context) throws InterruptedException, TimeoutException {
        return getPci(TelephonyUtils.getRegisteredCellInfoLte(TelephonyUtils.getAllCellInfoSync(context)));
    }
    public static int getRsrp(@Nullable CellInfoLte cellInfoLte) {
        int value = Integer.MIN_VALUE;
        if (cellInfoLte != null) {
            // RSRP is read through getDbm of the LTE signal strength.
            value = cellInfoLte.getCellSignalStrength().getDbm();
        }
        Log.d(TAG, "getRsrp(): " + value);
        return value;
    }
    /**
     * Below API Q, or when no LTE entry exists, the result stays Integer.MIN_VALUE; only the first
     * LTE entry in the list is used.
     */
    public static int getRsrq(@NonNull SignalStrength sigStrength) {
        int value = Integer.MIN_VALUE;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            List<CellSignalStrength> list = sigStrength.getCellSignalStrengths();
            for (CellSignalStrength strength : list) {
                if (strength instanceof CellSignalStrengthLte) {
                    value = ((CellSignalStrengthLte) strength).getRsrq();
                    break;
                }
            }
        }
        Log.d(TAG, "getRsrq(): " + value);
        return value;
    }
    public static List<ActivityManager.RunningServiceInfo> getRunningServices(Context context) {
        Log.d(TAG, "getRunningServices()");
        List<ActivityManager.RunningServiceInfo> list = null;
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            list = activityManager.getRunningServices(Integer.MAX_VALUE);
        } else {
            stopService(context);
            Log.d(TAG, "getRunningServices(): ActivityManager is null.");
        }
        return list;
    }
    public static int getSinr(@NonNull SignalStrength sigStrength) {
        int value = Integer.MIN_VALUE;
        // Same search as getRsrq: the first LTE entry wins and anything below API Q returns
        // Integer.MIN_VALUE.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            List<CellSignalStrength> list = sigStrength.getCellSignalStrengths();
            for (CellSignalStrength strength : list) {
                if (strength instanceof CellSignalStrengthLte) {
                    value = ((CellSignalStrengthLte) strength).getRssnr();
                    // On API R and later a real reading is scaled by ten, so an RSSNR of 15 is
                    // returned as 150; the MIN_VALUE and MAX_VALUE sentinels pass through
                    // unscaled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (value != Integer.MIN_VALUE && value != Integer.MAX_VALUE) {
                            value *= 10;
                        }
                    }
                    break;
                }
            }
        }
        Log.d(TAG, "getSinr(): " + value);
        return value;
    }
    /**
     * Holds one SNR value; its getter logs each time it is read.
     */
    public static class GpsSatellite {
        private float mSnr;
        public GpsSatellite(float snr) {
            mSnr = snr;
        }
        @Override
        @NonNull
        public String toString() {
            return "snr = " + mSnr;
        }
        public float getSnr() {
            Log.d(getTag(), "getSnr(): " + mSnr);
            return mSnr;
        }
    }
    public static int getTrackingAreaCode(@Nullable CellInfoLte cellInfoLte) {
        int value = Integer.MIN_VALUE;
        if (cellInfoLte != null) {
            value = cellInfoLte.getCellIdentity().getTac();
        }
        Log.d(TAG, "getTrackingAreaCode(): " + value);
        return value;
    }
    /**
     * ENABLED and DISABLING both count as on; ENABLING, DISABLED and any other state count as off.
     * A null WifiManager returns false without the stopService broadcast.
     */
    public static boolean getWiFiSetting(Context context) {
        boolean isWifiOn = false;
        WifiManager proxymanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (proxymanager == null) {
            Log.d(TAG, "getWiFiSetting(): WifiManager is null");
            return isWifiOn;
        }
        switch (proxymanager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
            case WifiManager.WIFI_STATE_DISABLING:
                isWifiOn = true;
                break;
            default:
                isWifiOn = false;
                break;
        }
        Log.d(TAG, "getWiFiSetting(): " + isWifiOn);
        return isWifiOn;
    }
    public static boolean isAppStandby(Context context) {
        boolean isIdle = false;
        // Below API M standby is never reported, so the method returns false.
        if (!CommonUtils.isAtLeastM()) {
            Log.d(TAG, "isAppStandby(): api level is less than M");
        } else {
            UsageStatsManager usageStatsManager = (UsageStatsManager)
                    context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager != null) {
                // Asks whether this app's own package is currently inactive.
                isIdle = usageStatsManager.isAppInactive(context.getPackageName());
            } else {
                Log.d(TAG, "isAppStandby(): UsageStatsManager is null");
            }
        }
        Log.d(TAG, "isAppStandby(): " + isIdle);
        return isIdle;
    }
    /**
     * The first three characters of the network operator string are taken as the country code. A
     * null manager, a null operator or an operator shorter than three characters yields
     * ROAMING_CHECK_UNKNOWN, and a null manager also skips the stopService broadcast.
     */
    public static int isNetworkRoaming(Context context) {
        int retValue = ROAMING_CHECK_UNKNOWN;
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String operator = telephonyManager.getNetworkOperator();
            Log.d(TAG, "isNetworkRoaming(): Network operator is " + operator);
            if (operator != null) {
                if (operator.length()>=3) {
                    String mcc = operator.substring(0, 3);
                    if (TelephonyUtils.isJpCode(mcc)) {
                        retValue = ROAMING_CHECK_JP;
                    } else {
                        // For a non-JP code, the first digit decides the class: for example,
                        // operator "12345" gives code "123" and first digit "1", so the class is
                        // UNKNOWN if isJpCode rejects "123". Any first digit other than 0, 1 or 8
                        // gives ROAMING.
                        String nation = mcc.substring(0, 1);
                        if(nation.equals("0") || nation.equals("1") || nation.equals("8")) {
                            retValue = ROAMING_CHECK_UNKNOWN;
                        } else {
                            retValue = ROAMING_CHECK_ROAMING;
                        }
                    }
                }
            }
        } else {
            Log.d(TAG, "isNetworkRoaming(): TelephonyManager is null.");
            return retValue;
        }
        Log.d(TAG, "isNetworkRoaming(): " + retValue);
        return retValue;
    }
    public static boolean isProviderEnabled(Context context, String provider) {
        boolean ret = false;
        LocationManager locationMgr = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        if (locationMgr != null) {
            ret = locationMgr.isProviderEnabled(provider);
            // For the GPS provider only, a debug preference pair can force the result to false
            // even when the system reports the provider enabled; both preferences must be set for
            // the override to apply.
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                if (SharedPreferencesUtils.getEnableDebugContinuousLog(context)) {
                    if (SharedPreferencesUtils.getDebugContinuousAutoLogGpsDisabled(context)) {
                        ret = false;
                    }
                }
            }
        } else {
            // A null LocationManager returns false after the stopService broadcast.
            stopService(context);
            Log.d(TAG, "isProviderEnabled(): LocationManager is null");
            return false;
        }
        Log.d(TAG, "isProviderEnabled(): provider = " + provider + ", ret = " + ret);
        return ret;
    }
    public static boolean isRestrictBackgroundStatus(Context l_Context) {
        boolean retValue = false;
        ConnectivityManager cm = (ConnectivityManager)
                l_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int nNetWorkStatus;
        if (cm != null) {
            nNetWorkStatus = cm.getRestrictBackgroundStatus();
        } else {
            Log.d(TAG, "isRestrictBackgroundStatus(): cm = null");
            return retValue;
        }
        // Only RESTRICT_BACKGROUND_STATUS_ENABLED gives true; disabled, whitelisted and any
        // unlisted status give false.
        switch (nNetWorkStatus) {
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                retValue = false;
                break;
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                retValue = false;
                break;
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                retValue = true;
                break;
            default:
                break;
        }
        Log.d(TAG, "isRestrictBackgroundStatus(): " + retValue);
        return retValue;
    }
    public static boolean isRunning(Context ctx) {
        // Null is rejected up front because getRunningServices dereferences the context.
        if (ctx == null) throw new IllegalArgumentException("Bad argument");
        List<ActivityManager.RunningServiceInfo> list = getRunningServices(ctx);
        // Matching compares MgrService's canonical name with each running service's class name, so
        // a null list or null name reads as not running.
        String checkClassName = MgrService.class.getCanonicalName();
        if ((list == null) || (checkClassName == null)) {
            Log.d(TAG, "isRunning(): false");
            return false;
        }
        for (ActivityManager.RunningServiceInfo runningInfo : list) {
            String className = runningInfo.service.getClassName();
            if (checkClassName.equals(className)) {
                Log.d(TAG, "isRunning(): true");
                return true;
            }
        }
        Log.d(TAG, "isRunning(): false");
        return false;
    }
    public static boolean isScreenOn(Context context) {
        // backlight state 1 means the screen is on
        boolean isON = (CommonUtils.getBacklightState(context) == 1);
        Log.d(TAG, "isScreenOn():" + isON);
        return isON;
    }
    /**
     * Exceptions from listen are logged and swallowed, so callers get no signal that registration
     * failed; a null TelephonyManager triggers the stopService broadcast.
     */
    public static void registerPhoneStateListener(Context mContext,
                                                  PhoneStateListener listener, int eventId) {
        Log.d(TAG, "registerPhoneStateListener()");
        TelephonyManager telephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                telephonyManager.listen(listener, eventId);
            } catch (Exception e) {
                Log.w(TAG, "registerPhoneStateListener()", e);
            }
        } else {
            stopService(mContext);
            Log.d(TAG, "registerPhoneStateListener(): TelephonyManager is null");
        }
    }
    /**
     * Both a null LocationManager and an exception from removeUpdates lead to the stopService
     * broadcast and an early return.
     */
    public static void removeUpdates(Context context, LocationListener listener) {
        Log.d(TAG, "start - removeUpdates(Context, LocationListener)");
        LocationManager locationMgr = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        if (locationMgr != null) {
            try {
                locationMgr.removeUpdates(listener);
            } catch (Exception e) {
                stopService(context);
                Log.d(TAG, e.getMessage());
                Log.d(TAG, "end2 - removeUpdates(Context, LocationListener)");
                return;
            }
        } else {
            stopService(context);
            Log.d(TAG, "end1 - removeUpdates(Context, LocationListener)");
            return;
        }
        Log.d(TAG, "end - removeUpdates(Context, LocationListener)");
        return;
    }
    public static void requestLocationUpdates(Context context, String provider,
                                              final long minTime, final float minDistance,
                                              final LocationListener listener, final Looper looper) {
        Log.d(TAG, "start - requestLocationUpdates(Context, String, long, float, LocationListener, Looper)");
        LocationManager locationMgr = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        if (locationMgr != null) {
            try {
                // On failure the method returns before the looper is touched; on success the
                // looper's thread name is logged, so the looper must be non-null on that path.
                locationMgr.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
            } catch (Exception e) {
                stopService(context);
                Log.d(TAG, e.getMessage());
                Log.d(TAG, "end2 - requestLocationUpdates(Context, String, long, float, LocationListener, Looper)");
                return;
            }
        } else {
            stopService(context);
            Log.d(TAG, "end1 - requestLocationUpdates(Context, String, long, float, LocationListener, Looper)");
            return;
        }
        final String thread_name = looper.getThread().getName();
        Log.d(TAG, "looper=" + thread_name);
        Log.d(TAG, "end - requestLocationUpdates(Context, String, long, float, LocationListener, Looper)");
        return;
    }
    public static void setAlarm(Context context, int alarmType, long triggerAtTime,
                                PendingIntent intent) {
        Log.d(TAG, "setAlarm()");
        final AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alm == null) {
            Log.d(TAG, "setAlarm(): Alarm manager is null.");
            stopService(context);
            return;
        }
        // From API S, exact alarms are used only when the app may schedule them; otherwise an
        // inexact set is used. Below S the exact idle-allowed call is always used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alm.canScheduleExactAlarms()) {
                Log.d(TAG, "setAlarm(): set exact alarm.");
                alm.setExactAndAllowWhileIdle(alarmType, triggerAtTime, intent);
            } else {
                Log.d(TAG, "setAlarm(): set inexact alarm.");
                alm.set(alarmType, triggerAtTime, intent);
            }
        } else {
            alm.setExactAndAllowWhileIdle(alarmType, triggerAtTime, intent);
        }
    }
    /**
     * Broadcasts a fixed action limited to this app's package; every helper here that meets a null
     * system service, except isNetworkRoaming, getWiFiSetting, isAppStandby and
     * isRestrictBackgroundStatus, calls this.
     */
    public static void stopService(Context context) {
        Log.d(TAG, "stopService()");
        Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_detected_null");
        intent.setPackage(context.getPackageName());
        SendBroadcastWrapper.sendBroadcast(context, intent);
    }
    /**
     * Maps a TelephonyManager network type and roaming class to a comm-system code. UNKNOWN
     * roaming always gives 99. Otherwise, for example, LTE gives 4 under JP and 100 under ROAMING,
     * NR gives 9 for either class, and CDMA or 1xRTT give 0 under JP and 101 under ROAMING.
     */
    public static int transNetworkType(int telephonyNetworkType, int roaming) {
        Log.d(TAG, "transNetworkType(): networkType = " + telephonyNetworkType
                + ", roaming = " + roaming);
        int retValue;   // default value is 99 (unknown)
        if (roaming == ROAMING_CHECK_UNKNOWN) {
            retValue = 99;
            Log.d(TAG, "transNetworkType(): ret = " + retValue);
            return retValue;
        }
        switch (telephonyNetworkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                retValue = 102;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                retValue = 103;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                retValue = (roaming == ROAMING_CHECK_JP) ? 0 : 101;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                // EVDO and eHRPD types get their own code only under JP; under ROAMING they give
                // 99.
                retValue = (roaming == ROAMING_CHECK_JP) ? 1 : 99;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                retValue = (roaming == ROAMING_CHECK_JP) ? 4 : 100;
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                retValue = 9;
                break;
            default:
                retValue = 99;
                break;
        }
        Log.d(TAG, "transNetworkType(): ret = " + retValue);
        return retValue;
    }
    /**
     * Receives the LTE cell chosen by the Context overload; a null cell yields Integer.MIN_VALUE.
     */
    public static int getPci(@Nullable CellInfoLte cellInfoLte) {
        int value = Integer.MIN_VALUE;
        if (cellInfoLte != null) {
            value = cellInfoLte.getCellIdentity().getPci();
        }
        Log.d(TAG, "getPci(): " + value);
        return value;
    }
}
