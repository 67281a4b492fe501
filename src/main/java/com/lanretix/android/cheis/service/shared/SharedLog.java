/*
 * Decides whether shared log collection may wait for or start a log, and keeps a restrict alarm
 * that ends the pause after each shared log. isSharedLogWaitStart checks catalog switches, service
 * state, the pause since the previous log, daily and file limits, roaming and location providers,
 * and returns a StartLogResult. isSharedLogStart checks conditions at runtime and broadcasts a
 * distinct debug code for each refusal. The public setSharedLogRestrictAlarm stores the log time
 * and schedules the alarm, saving its time and an armed state of 1 in preferences. restoreAlarm
 * re-arms from those preferences, and cancelSharedLogRestrictAlarm cancels the alarm and sets the
 * state to 0.
 */
package com.lanretix.android.cheis.service.shared;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.service.CommonLog;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;

import java.util.Date;

public class SharedLog {
    private static final String TAG = SharedLog.class.getSimpleName();
    private final Context mContext;
    private final CatalogParameter mCatalogParameter;
    /**
     * Supplies the active log type, running flag and state that the start checks read.
     */
    private final MgrService mMgrService;


    public SharedLog(Context context, MgrService mgrService, CatalogParameter catalogParameter) {
        mContext = context;
        mMgrService = mgrService;
        mCatalogParameter = catalogParameter;
    }

    /**
     * Builds the same action, request code 0 and flags as the private setter, so the PendingIntent
     * matches the one that was scheduled and can be cancelled.
     */
    public static void cancelSharedLogRestrictAlarm(Context context) {
        Log.d(TAG, "cancelSharedLogRestrictAlarm()");
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.lanretix.android.checker_android.UNRESTRICT_SHARED_LOG");
        SystemServices.cancelAlarm(context, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Log.d(TAG, "cancelSharedLogRestrictAlarm(): cancel alarm action = " + intent.getAction());
        Log.d(TAG, "@@@ \u4ed6\u30a2\u30d7\u30ea\u6e2c\u4f4d\u30ed\u30b0\u53ce\u96c6\u30a2\u30e9\u30fc\u30e0\u30ad\u30e3\u30f3\u30bb\u30eb");

        // State 0 stops restoreAlarm from re-arming; the stored alarm time is left as it is.
        SharedPreferencesUtils.setSharedLogRestrictAlarmState(context, 0);
    }

    /**
     * Checks whether the shared log restrict alarm may be set.
     *
     * @param context Context
     * @param catalogParameter catalog parameters
     * @return true if the log count has not reached its maximum
     */
    private static boolean isSetSharedLogRestrictAlarm(Context context, CatalogParameter catalogParameter) {
        Log.d(TAG, "isSetSharedLogRestrictAlarm()");

        // The type 11 file count is checked against the catalog keep count; at the limit no alarm
        // is set.
        if (!LogFileUtil.checkLogCount(context, 11, catalogParameter.paramLogKeepCount)) {
            Log.d(TAG, "isSetSharedLogRestrictAlarm():Reach Max LogCount");
            return false;
        }

        return true;
    }

    /**
     * Re-schedules at the stored absolute time only when the saved state is 1, i.e. after a set
     * without a later cancel.
     */
    public static void restoreAlarm(Context context) {
        if (SharedPreferencesUtils.getSharedLogRestrictAlarmState(context) == 1) {
            setSharedLogRestrictAlarm(context, SharedPreferencesUtils.getSharedLogRestrictAlarmTime(context));
        }
    }

    /**
     * Broadcasts the shared log entry event to this package.
     *
     * @param context Context
     */
    public static void sendEntrySharedLogIntent(Context context) {
        Log.d(TAG, "sendEntrySharedLogIntent()");

        Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
        intent.putExtra("event", "entry_shared_log");
        // Limiting the intent to this app's package keeps the broadcast within the app.
        intent.setPackage(context.getPackageName());
        SendBroadcastWrapper.sendBroadcast(context, intent);
    }

    /**
     * Records the log time and sets the shared log restrict alarm.
     *
     * @param context Context
     * @param catalogParameter catalog parameters
     * @return true if the alarm was set
     */
    public static boolean setSharedLogRestrictAlarm(Context context, CatalogParameter catalogParameter) {
        Log.d(TAG, "setSharedLogRestrictAlarm()");

        // The file count is checked before the span, so at the file limit the log time is not
        // stored either.
        if (!isSetSharedLogRestrictAlarm(context, catalogParameter)) {
            Log.d(TAG, "setSharedLogRestrictAlarm():not match conditions.");
            return false;
        }

        // The span is multiplied by 1000 below, so it is treated as seconds; a span of 0 stores no
        // log time, sets no alarm and returns false.
        long afterMin = catalogParameter.mSharedLogRestrictSpan;
        if (afterMin == 0) {
            Log.d(TAG, "setSharedLogRestrictAlarm():" + "afterMin = " + 0);
            return false;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // One millisecond is added before storing, and the same value is the base for both the
        // stored log time and the alarm. For example, now = 1,000,000 and span = 300 store
        // 1,000,001 and set the alarm for 1,300,001.
        currentTimeMillis = currentTimeMillis + 1;

        SharedPreferencesUtils.setLogTimeSharedLog(context, currentTimeMillis);
        long time = currentTimeMillis + (afterMin * 1000);

        setSharedLogRestrictAlarm(context, time);

        return true;
    }

    /**
     * Each check returns false on the first failure after broadcasting its own code, so the order
     * decides which code is reported.
     */
    public boolean isSharedLogStart(AreaQualityInfo areaQualityInfo) {
        Log.d(TAG, "isSharedLogStart()");

        if (!CommonUtils.isCheiser(mContext)) {
            Log.d(TAG, "isSharedLogStart(): Not cheiser.");
            DebugIntent.sendSharedLogStartBroadcast(mContext, 16);
            return false;
        }

        // Another location log is being collected
        int activeLogType = mMgrService.getActiveLogType();
        // A running log of type 9, 17 or 18 is reported as code 10 here, before the general
        // running check below, which would otherwise report code 2.
        if (((activeLogType == 9) || (activeLogType == 17)
                || (activeLogType == 18))
                && mMgrService.getRunning()) {
            Log.d(TAG, "isSharedLogWaitStart(): MeasurementLocation");
            DebugIntent.sendSharedLogStartBroadcast(mContext, 10);
            return false;
        }
        if (mMgrService.isDisabledStartLogGPSLocation()) {
            Log.d(TAG, "isSharedLogWaitStart(): MeasurementLocation");
            DebugIntent.sendSharedLogStartBroadcast(mContext, 10);
            return false;
        }

        int state = mMgrService.getState();
        if ((state == 6) || (state == 7)) {
            Log.d(TAG, "isSharedLogWaitStart(): already send log start !!!");
            DebugIntent.sendSharedLogStartBroadcast(mContext, 11);
            return false;
        }

        if (CommonLog.getLocationDataForSharedLog(mMgrService, areaQualityInfo, mCatalogParameter.mSharedLogAccuracyH) == null) {
            Log.d(TAG, "isSharedLogStart(): All locationData is invalid");
            DebugIntent.sendSharedLogStartBroadcast(mContext, 12);
            return false;
        }

        if (SystemServices.isRestrictBackgroundStatus(mContext)) {
            // Data saver also stops the service through MgrService before refusing.
            MgrService.stopServiceDataSaver(mContext);
            Log.d(TAG, "isSharedLogStart(): DataSaver ON");
            DebugIntent.sendSharedLogStartBroadcast(mContext, 13);
            return false;
        }

        if (SystemServices.checkAirPlaneModeOn(mContext)) {
            Log.d(TAG, "isSharedLogStart(): AirPlaneMode On");
            DebugIntent.sendSharedLogStartBroadcast(mContext, 14);
            return false;
        }

        if (SystemServices.isAppStandby(mContext)) {
            Log.d(TAG, "isSharedLogStart(): AppStandby");
            DebugIntent.sendSharedLogStartBroadcast(mContext, 15);
            return false;
        }

        // Checked last, so any other running log type that reached here is refused with code 2.
        if (mMgrService.getRunning()) {
            Log.d(TAG, "isSharedLogStart(): Collecting log");
            DebugIntent.sendSharedLogStartBroadcast(mContext, 2);
            return false;
        }

        return true;
    }

    /**
     * Checks run in order and the first failure gives its result, so for example a disabled
     * catalog switch hides every later condition.
     */
    public MgrService.StartLogResult isSharedLogWaitStart() {
        Log.d(TAG, "isSharedLogWaitStart()");

        if (!mCatalogParameter.paramEnableAll) {
            Log.d(TAG, "isSharedLogWaitStart(): Disable All");
            return MgrService.StartLogResult.NG_ALL_OFF;
        }

        if (!mCatalogParameter.paramEnableLogChecker) {
            Log.d(TAG, "isSharedLogWaitStart(): Disable CheckerLog");
            return MgrService.StartLogResult.NG_CHECKER_LOG_OFF;
        }

        if (!mCatalogParameter.paramEnableLogCheckerSharedLog) {
            Log.d(TAG, "isSharedLogWaitStart(): Disable SharedLog");
            return MgrService.StartLogResult.NG_LOG_ENABLE_OFF;
        }

        int state = mMgrService.getState();
        if ((state == 6) || (state == 7)) {
            Log.d(TAG, "isSharedLogWaitStart(): already send log start !!!");
            return MgrService.StartLogResult.NG_SENDING_LOG;
        }

        long currentTime = System.currentTimeMillis();
        long prevLogTime = SharedPreferencesUtils.getLogTimeSharedLog(mMgrService);
        // Guard time since the previous shared log
        if ((prevLogTime != 0) && (currentTime < (prevLogTime + (mCatalogParameter.mSharedLogRestrictSpan * 1000)))) {
            Log.d(TAG, "isSharedLogWaitStart(): PrevLogTime = " + new Date(prevLogTime));
            return MgrService.StartLogResult.NG_DURING_GUARD_TIME;
        }

        // The daily limit counts as reached once the stored count equals it; a limit of 5 refuses
        // at a count of 5.
        if (mCatalogParameter.mSharedLogKeepDayCount <= SharedPreferencesUtils.getLogCount(mMgrService, "log_count_shared_log")) {
            Log.d(TAG, "isSharedLogWaitStart(): Reach Max LogCount SharedLog");
            return MgrService.StartLogResult.NG_REACHED_MAX;
        }

        // Gives the same NG_REACHED_MAX result as the daily count, so callers cannot tell the two
        // limits apart.
        if (!LogFileUtil.checkLogCount(mMgrService, 11, mCatalogParameter.paramLogKeepCount)) {
            Log.d(TAG, "isSharedLogWaitStart(): Reach Max LogCount");
            return MgrService.StartLogResult.NG_REACHED_MAX;
        }

        int roamingState = SystemServices.isNetworkRoaming(mMgrService);
        Log.d(TAG, "isSharedLogWaitStart():roaming check=" + roamingState);
        // Only a roaming value of 1 refuses; every other value the helper returns is let through.
        if (roamingState == 1) {
            Log.d(TAG, "isSharedLogWaitStart(): Roaming");
            return MgrService.StartLogResult.NG_ROAMING;
        }

        boolean isGPSOn = SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER);
        boolean isNetworkOn = SystemServices.isProviderEnabled(mMgrService, LocationManager.NETWORK_PROVIDER);

        // Either the GPS or the network provider is enough; both must be off to refuse.
        if ((!isGPSOn) && (!isNetworkOn)) {
            Log.d(TAG, "isSharedLogWaitStart(): PositioningSystem OFF");
            return MgrService.StartLogResult.NG_GPS_DISABLED;
        }

        return MgrService.StartLogResult.OK;
    }

    /**
     * Sets the shared log restrict alarm.
     *
     * @param context     Context
     * @param when        alarm time in milliseconds
     */
    private static void setSharedLogRestrictAlarm(Context context, long when) {
        Log.d(TAG, "setSharedLogRestrictAlarm()");

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.lanretix.android.checker_android.UNRESTRICT_SHARED_LOG");
        SystemServices.setAlarm(context, 0, when, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Log.d(TAG, "setSharedLogRestrictAlarm(): action = " + intent.getAction() + " time = " + new Date(when));
        Log.d(TAG, "@@@ \u4ed6\u30a2\u30d7\u30ea\u6e2c\u4f4d\u30ed\u30b0\u53ce\u96c6\u30a2\u30e9\u30fc\u30e0\u8a2d\u5b9a " + TimeUtils.getTimeFormatDebug(when));

        SharedPreferencesUtils.setSharedLogRestrictAlarmTime(context, when);
        SharedPreferencesUtils.setSharedLogRestrictAlarmState(context, 1);
    }
}
