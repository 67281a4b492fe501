/*
 * Records which connectivity or call event happened most recently, so that an out-of-service log
 * can report it with the time that has passed since. The static status holder is shared by every
 * instance and guarded by one lock. The static setter and the mobile data observer write into it,
 * and setRecentOccurrenceEventToTemp moves its contents into this instance's temporary fields and
 * then empties it. The observer is registered on construction only when all three catalog switches
 * allow it, and unregisterReceiverForOutOfServiceLog removes it again.
 */
package com.lanretix.android.cheis.service.outofservice;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class OutOfServiceLog {
    private static final String TAG = OutOfServiceLog.class.getSimpleName();

    public static final String OCCURRENCE_EVENT_AIRPLANE_OFF = "100";//航空機モード無効
    public static final String OCCURRENCE_EVENT_AIRPLANE_ON = "101";//航空機モード有効
    public static final String OCCURRENCE_EVENT_POWER_ON = "110";//電源ON状態
    public static final String OCCURRENCE_EVENT_CALL_IDLE = "120";//無通話
    public static final String OCCURRENCE_EVENT_CALL_RINGING = "121";//着信中状態
    public static final String OCCURRENCE_EVENT_CALL_OFFHOOK = "122";//発信中、通話中状態
    private static final String OCCURRENCE_EVENT_MOBILE_DATA_SETTING_OFF = "130";//モバイルデータの設定状態が無効
    private static final String OCCURRENCE_EVENT_MOBILE_DATA_SETTING_ON = "131";//モバイルデータの設定状態が有効

    public static final int INHIBITION_PERIOD_POWER_ON = 60 * 1000;//電源ONの抑止期間 60秒
    public static final int INHIBITION_PERIOD_AIRPLANE_MODE_OFF = 60 * 1000;//航空機モードの抑止期間 60秒

    private static final String URI_SETTINGS_GLOBAL = "content://settings/global/";

    /**
     * Used for shared preferences, the settings content resolver and the alarm; the observer reads
     * it through the enclosing instance.
     */
    private Context mContext = null;
    @NonNull
    private final CatalogParameter mCatalogParameter;

    /**
     * Static, so one lock covers the static status no matter how many instances exist.
     */
    private static final Object LOCK_OCCURRENCE_EVENT = new Object();
    /**
     * Per-instance copy of the event code, taken by setRecentOccurrenceEventToTemp; null after
     * clearOutOfService.
     */
    private String mTempRecentOccurrenceEvent;

    /**
     * Seconds between the event and the moment it was copied to temp, kept as a fraction; null
     * until first computed and after clearOutOfService.
     */
    private Double mTempOccurrenceEventElapsedTime;

    /**
     * Holds at most one pending event: a later setRecentOccurrenceEvent overwrites an earlier one
     * that was not yet taken.
     */
    private static OutOfServiceStatus sOutOfServiceStatus = new OutOfServiceStatus();

    /**
     * Non-null only while registered; the null check in register and the reset in unregister keep
     * it from being registered twice.
     */
    private MobileDataSettingObserver mMobileDataSettingObserver = null;

    public OutOfServiceLog(Context context, @NonNull CatalogParameter catalogParameter) {
        Log.d(TAG, "OutOfService\u30ed\u30b0\u30af\u30e9\u30b9\u751f\u6210");
        mContext = context;
        mCatalogParameter = catalogParameter;
        // Registration happens during construction, so the catalog switches are read only once
        // here unless register is called again.
        registerReceiverForOutOfServiceLog(context);
    }

    /**
     * Compares the stored daily out-of-service count with the catalog limit; with a limit of 3, a
     * count of 3 or more gives true.
     */
    private boolean isLogCountReachedMax() {
        int logCount = SharedPreferencesUtils.getLogCount(mContext, "log_count_out_of_service");
        Log.d(TAG, "isLogCountReachedMax(): " + logCount);
        return (logCount >= mCatalogParameter.paramDailyLogCountOutOfService);
    }

    /**
     * A null event is ignored and leaves the earlier event and its time in place, so callers
     * cannot clear the status this way.
     */
    public static void setRecentOccurrenceEvent(String event, long occurrenceEventTime) {
        Log.d(TAG, "start setRecentOccurrenceEvent(String, long)");
        synchronized (LOCK_OCCURRENCE_EVENT) {
            if (null != event) {
                sOutOfServiceStatus.recentOccurrenceEvent = event;
                sOutOfServiceStatus.occurrenceEventTime = occurrenceEventTime;
                Log.d(TAG, "recentOccurrenceEvent = " + sOutOfServiceStatus.recentOccurrenceEvent +
                        ", occurrenceEventTime = " + sOutOfServiceStatus.occurrenceEventTime);
            } else {
                Log.d(TAG, "event is null.");
            }
        }
        Log.d(TAG, "end setRecentOccurrenceEvent()");
    }

    /**
     * Resets only the per-instance copies; the static status is not touched.
     */
    public void clearOutOfService() {
        Log.d(TAG, "clearOutOfService()");
        mTempRecentOccurrenceEvent = null;
        mTempOccurrenceEventElapsedTime = null;
    }

    public Double getOccurrenceEventTimeTemp() {
        return mTempOccurrenceEventElapsedTime;
    }

    public String getRecentOccurrenceEventTemp() {
        return mTempRecentOccurrenceEvent;
    }

    /**
     * Registers the observer for the mobile data setting.
     *
     * @param context Context
     */
    public void registerReceiverForOutOfServiceLog(Context context) {
        Log.d(TAG, "start registerReceiverForOutOfServiceLog(Context)");
        if (!mCatalogParameter.isAllFeatureEnabled()) {
            Log.d(TAG, "end registerReceiverForOutOfServiceLog() - paramEnableAll false");
            return;
        } else if (!mCatalogParameter.paramEnableLogChecker) {
            Log.d(TAG, "end registerReceiverForOutOfServiceLog() - paramEnableLogChecker false");
            return;
        } else if (!mCatalogParameter.paramEnableLogCheckerOutOfServiceLog) {
            Log.d(TAG, "end registerReceiverForOutOfServiceLog() - paramEnableOutOfServiceLog false");
            return;
        }

        if (mMobileDataSettingObserver == null) {
            // The handler on the main looper makes onChange run on the main thread, whichever
            // thread registered the observer.
            mMobileDataSettingObserver = new MobileDataSettingObserver(new Handler(Looper.getMainLooper()));
            // Watches the whole global settings tree with descendants, so every global setting
            // change arrives and onChange filters for mobile data itself.
            context.getContentResolver().registerContentObserver(Uri.parse(URI_SETTINGS_GLOBAL), true, mMobileDataSettingObserver);
        }
        Log.d(TAG, "end registerReceiverForOutOfServiceLog()");
    }

    /**
     * Acts only when the debug continuous log flag is on and the given type is 12: at the daily
     * limit it turns the flag off, otherwise it arms the auto log alarm again.
     */
    public void restartDebugOutOfServiceLog(int currentLogType) {
        if (SharedPreferencesUtils.getEnableDebugContinuousLog(mContext)) {
            if (12 == currentLogType) {
                if (isLogCountReachedMax()) {
                    SharedPreferencesUtils.setEnableDebugContinuousLog(mContext, false);
                } else {
                    AlarmAutoLog.setAlarmAutoLog(mContext, null, false);
                }
            }
        }
    }

    public void setRecentOccurrenceEventToTemp() {
        Log.d(TAG, "start setRecentOccurrenceEventToTemp()");
        synchronized (LOCK_OCCURRENCE_EVENT) {
            mTempRecentOccurrenceEvent = sOutOfServiceStatus.recentOccurrenceEvent;
            Log.d(TAG, "mTempRecentOccurrenceEvent = " + mTempRecentOccurrenceEvent);

            // The event code is copied even when the time is missing, but the elapsed time is
            // recomputed only when both are present. For example, an event at 10,000 ms read at
            // 12,500 ms gives 2.5 seconds.
            if ((null != mTempRecentOccurrenceEvent) && (null != sOutOfServiceStatus.occurrenceEventTime)) {
                long currentTimeMillis = System.currentTimeMillis();
                Log.d(TAG, "\u30a4\u30d9\u30f3\u30c8\u767a\u751f\u6642\u523b\uff1a" + sOutOfServiceStatus.occurrenceEventTime
                        + ", \u30ed\u30b0\u53d6\u5f97\u958b\u59cb\u6642\u523b\uff1a" + currentTimeMillis);
                mTempOccurrenceEventElapsedTime =
                        (currentTimeMillis - sOutOfServiceStatus.occurrenceEventTime) / 1000.0;
            } else {
                Log.d(TAG, "mTempRecentOccurrenceEvent or sOutOfServiceStatus.occurrenceEventTime is null.");
            }
            // Emptying the shared status after the copy means each event is handed to temp at most
            // once.
            sOutOfServiceStatus.recentOccurrenceEvent = null;
            sOutOfServiceStatus.occurrenceEventTime = null;
        }
        Log.d(TAG, "end setRecentOccurrenceEventToTemp()");
    }

    /**
     * Unregisters the observer for the mobile data setting.
     *
     * @param context Context
     */
    public void unregisterReceiverForOutOfServiceLog(Context context) {
        Log.d(TAG, "start unregisterReceiverForOutOfServiceLog(Context)");
        if (mMobileDataSettingObserver != null) {
            context.getContentResolver().unregisterContentObserver(mMobileDataSettingObserver);
            // Cleared so that a later register call creates and registers a fresh observer.
            mMobileDataSettingObserver = null;
        }
        Log.d(TAG, "end unregisterReceiverForOutOfServiceLog()");
    }

    /**
     * Inner class rather than static, because it reads the enclosing instance's context.
     */
    public class MobileDataSettingObserver extends ContentObserver {
        public MobileDataSettingObserver(Handler handler) {
            super(handler);
        }

        /**
         * Records a mobile data setting change as the recent occurrence event.
         *
         * @param selfChange true if this is a self-change notification.
         * @param uri The Uri of the changed content.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "start onChange(boolean, Uri)");
            String paramName = "";
            if (null != uri) {
                paramName = uri.toString().replace(URI_SETTINGS_GLOBAL, "");
            } else {
                Log.d(TAG, "onChange(): uri = null");
            }

            Log.d(TAG, "paramName : " + paramName);

            // The prefix test also accepts setting names that only start with "mobile_data" and
            // carry a suffix.
            if (paramName.startsWith("mobile_data")) {
                try {
                    int mobileDataValue = Settings.Global.getInt(mContext.getContentResolver(), paramName);
                    // Only the value 1 counts as enabled; any other value records the disabled
                    // event.
                    boolean isAvailable = (mobileDataValue == 1);
                    Log.d(TAG, "\u30e2\u30d0\u30a4\u30eb\u30c7\u30fc\u30bf\u901a\u4fe1\u8a2d\u5b9a\u5024\uff1a" + isAvailable);

                    if (isAvailable) {
                        setRecentOccurrenceEvent(OCCURRENCE_EVENT_MOBILE_DATA_SETTING_ON, System.currentTimeMillis());
                    } else {
                        setRecentOccurrenceEvent(OCCURRENCE_EVENT_MOBILE_DATA_SETTING_OFF, System.currentTimeMillis());
                    }

                } catch (Settings.SettingNotFoundException e) {
                    Log.d(TAG, e.toString());
                }
            }
            Log.d(TAG, "end onChange()");
        }
    }

    /**
     * Most recent occurrence event and its time.
     */
    public static class OutOfServiceStatus {
        /**
         * Occurrence event code.
         */
        public String recentOccurrenceEvent = null;
        /**
         * Time the event occurred, in milliseconds.
         */
        public Long occurrenceEventTime = null;
    }
}
