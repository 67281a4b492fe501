/*
 * Wraps TelephonyManager, Settings.Global and SubscriptionManager lookups in static helpers that
 * first check for a missing service and for runtime permissions, then fall back to sentinel values
 * (-1, NETWORK_TYPE_UNKNOWN, null, empty strings) instead of throwing. The two cell-info methods
 * share a class-level lock, a request timestamp and a one-thread executor. On Android Q and later
 * they ask the platform for a fresh scan at most once per second, and otherwise read the cached
 * getAllCellInfo result. The list they produce can be passed to getRegisteredCellInfoLte or
 * getRegisteredCellInfoNr, while getSimOperator feeds isJpSim through isJpCode.
 */
package com.lanretix.android.cheis.telephony;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.cheis.compat.ContextCompatUtils;
import com.lanretix.android.cheis.utils.IgnoreExceptionThreadFactory;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 携帯端末関する機能のAPIを提供するクラス。
 */
public abstract class TelephonyUtils {
    /** データロミングがオフ */
    public static final int DATA_ROAMING_OFF = 0;
    /** データロミングがオン */
    private static final int DATA_ROAMING_ON = 1;

    /** MCC_MNC_AU に一致するネットワークの場合 */
    public static final int AU_NETWORK_JUDGEMENT_RESULT_AU = 0;
    /** MCC_MNC_AU に一致しないネットワークの場合 */
    public static final int AU_NETWORK_JUDGEMENT_RESULT_OTHER = 1;
    /** 判定不可 */
    public static final int AU_NETWORK_JUDGEMENT_RESULT_UNKNOWN = 2;

    /** 日本の国コード */
    private static final String MCC_JP1 = "440";
    /** 日本の国コード */
    private static final String MCC_JP2 = "441";
    /** 判定対象のMCC+MNC */
    private static final String[] MCC_MNC_AU = {"44050", "44051", "44054"};


    /** LTEネットワークモード */
    private static final int NETWORK_MODE_LTE_GSM_WCDMA = 9;

    /** ネットワークモード(gsm/wcdma自動切り替え）*/
    private static final int NETWORK_MODE_WCDMA_PREF = 0;

    /** ネットワークモード(5G連携のLTE/GSM/WCDMA優先) */
    private static final int NETWORK_MODE_NR_LTE_GSM_WCDMA = 26;
    /** CellInfo 更新コールバックの待ち時間 */
    private static final long REQUEST_CELL_INFO_WAIT_TIME_MILLISECONDS = 50;

    /** CellInfo の取得リクエストの最小リクエスト間隔 */
    private static final long REQUEST_CELL_INFO_INTERVAL_MILLISECONDS = 1000;

    /**
     * Wall-clock time of the last requestCellInfoUpdate made by either cell-info method. The
     * initial 0 makes the first call on Q and later always request an update. The field is read
     * and written only inside the synchronized methods.
     */
    private static long sLastRequestedCellInfoTime = 0;

    // コールバックで受け取った CellInfo の一時保存
    private static List<CellInfo> sAllCellInfoTemp = null;

    private static final String LOG_TAG = "TelephonyUtils";

    /** 使用するスレッドは同時に一つ */
    private static final ThreadPoolExecutor sCellInfoExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(1), new IgnoreExceptionThreadFactory());

    /**
     * Called on the executor thread by the getAllCellInfoSync callback. The value is read back
     * only after the latch wait succeeds, and the latch count-down makes this write visible to the
     * waiting thread.
     */
    static void setAllCellInfoTemp(List<CellInfo> cellInfo) {
        sAllCellInfoTemp = cellInfo;
    }

    /**
    * 周辺のセルの測定結果を取得し、コールバックで通知する。
    *
    * @param context   Context
    * @param callback  {@link TelephonyUtils.ICellInfoCallback}
    */

    public static synchronized void getAllCellInfoCallback(Context context, ICellInfoCallback callback) {
        // Runs under the class lock shared with getAllCellInfoSync, so the two never overlap.
        // Without a TelephonyManager it returns without calling the callback, and without
        // ACCESS_FINE_LOCATION it reports null. On Q and later the callback may run on the
        // executor thread rather than the caller's thread. Because the wait below lasts only 50
        // ms, a late platform result still reaches the callback after this method has returned.
        Log.d(LOG_TAG, "getAllCellInfoCallback()");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            return;
        } else if(ContextCompatUtils.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onCellInfo(null);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Example: with the last request at 10000 ms, a call at 10800 gives a gap of 800,
                // within 1000, so the cached list is used; a call at 11500 makes a new request. If
                // the clock moved backwards (now below the stored time), the second test fails and
                // a fresh request resets the timestamp.
                long currentTime = System.currentTimeMillis();

                // 前回の request から一定時間以内の場合は、即時に getAllCellInfo の結果をコールバックする
                if (currentTime - sLastRequestedCellInfoTime <= REQUEST_CELL_INFO_INTERVAL_MILLISECONDS &&
                        currentTime >= sLastRequestedCellInfoTime) {
                    if (callback != null) {
                        callback.onCellInfo(tm.getAllCellInfo());
                    }
                } else {
                    // The time is stamped before the request, so a request that errors or times
                    // out still counts toward the one-second interval.
                    sLastRequestedCellInfoTime = currentTime;
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    tm.requestCellInfoUpdate(
                            sCellInfoExecutor,
                            new TelephonyManager.CellInfoCallback() {
                                @Override
                                public void onCellInfo(@Nullable List<CellInfo> cellInfo) {
                                    Log.d(LOG_TAG, "getAllCellInfoCallback(): onCellInfo(): " + cellInfo);
                                    if (callback != null) {
                                        callback.onCellInfo(cellInfo);
                                    }
                                    // Both branches count down, so the waiting thread returns as
                                    // soon as either outcome arrives.
                                    countDownLatch.countDown();
                                }
                                @Override
                                public void onError(int errorCode, Throwable detail) {
                                    Log.e(LOG_TAG, "getAllCellInfoCallback(): onError(): errorCode = " + errorCode + ", detail = " + detail);
                                    if (callback != null) {
                                        callback.onCellInfo(null);
                                    }
                                    countDownLatch.countDown();
                                }
                            }
                    );
                    try {
                        // Blocks the caller for at most 50 ms. A timeout is only logged, and an
                        // interruption is caught and logged here too, so neither reaches the
                        // caller.
                        boolean timeoutNotOccurredFlag = countDownLatch.await(
                                REQUEST_CELL_INFO_WAIT_TIME_MILLISECONDS, TimeUnit.MILLISECONDS);
                        if (!timeoutNotOccurredFlag) {
                            Log.d(LOG_TAG, "getAllCellInfoCallback(): Callback timeout.");
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "getAllCellInfoCallback()", e);
                    }
                }
            }else {
                // Below Q there is no update request, so the cached getAllCellInfo list is passed
                // on directly and the throttle timestamp is left unchanged.
                if (callback != null) {
                    List<CellInfo> el10Cellinfo = tm.getAllCellInfo();
                    callback.onCellInfo(el10Cellinfo);
                }
            }
        }
    }

    /**
     * Blocking counterpart of getAllCellInfoCallback, with the same permission check and
     * one-second throttle. It returns null when the service or the permission is missing. On Q and
     * later it throws TimeoutException when no result arrives within 50 ms, and
     * InterruptedException if the wait is interrupted. A null list can also come back from the
     * platform or after onError.
     */
    public static synchronized List<CellInfo> getAllCellInfoSync(Context context)
            throws InterruptedException, TimeoutException {
        Log.d(LOG_TAG, "getAllCellInfoSync()");
        List<CellInfo> cellInfo = null;

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        if (ContextCompatUtils.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The timestamp is shared with getAllCellInfoCallback, so a request made by either
            // method within the last second makes this call read the cached list.
            long currentTime = System.currentTimeMillis();

            // 前回の request から一定時間以内の場合は、即時に getAllCellInfo の結果を返す
            if (currentTime - sLastRequestedCellInfoTime <= REQUEST_CELL_INFO_INTERVAL_MILLISECONDS &&
                    currentTime >= sLastRequestedCellInfoTime) {
                cellInfo = tm.getAllCellInfo();
            } else {
                sLastRequestedCellInfoTime = currentTime;

                final CountDownLatch countDownLatch = new CountDownLatch(1);
                tm.requestCellInfoUpdate(
                        sCellInfoExecutor,
                        new TelephonyManager.CellInfoCallback() {
                            @Override
                            public void onCellInfo(@Nullable List<CellInfo> cellInfo) {
                                Log.d(LOG_TAG, "getAllCellInfoSync(): onCellInfo(): " + cellInfo);
                                // The result goes through the static field because the anonymous
                                // callback cannot assign the enclosing local variable.
                                setAllCellInfoTemp(cellInfo);
                                countDownLatch.countDown();
                            }
                            @Override
                            public void onError(int errorCode, Throwable detail) {
                                Log.e(LOG_TAG, "getAllCellInfoSync(): onError(): errorCode = " + errorCode + ", detail = " + detail);
                                setAllCellInfoTemp(null);
                                countDownLatch.countDown();
                            }

                        }
                );

                boolean timeoutNotOccurredFlag = countDownLatch.await(REQUEST_CELL_INFO_WAIT_TIME_MILLISECONDS, TimeUnit.MILLISECONDS);
                if (timeoutNotOccurredFlag) {
                    // Read only after the latch reached zero, that is, after this request's
                    // callback has stored its result.
                    cellInfo = sAllCellInfoTemp;
                } else {
                    // Q 以降のみで、requestCellInfoUpdate を行った場合対応のみで、timeout の例外をなげる
                    Log.d(LOG_TAG, "getAllCellInfoSync(): Callback timeout.");
                    // A timeout leaves sLastRequestedCellInfoTime set, so a retry within one
                    // second reads getAllCellInfo instead of requesting again.
                    throw new TimeoutException();
                }
            }


        }else {
            cellInfo = tm.getAllCellInfo();
        }

        return cellInfo;
    }


    /**
     * Returns a TelephonyManager.NETWORK_TYPE_* value for the data bearer. It returns
     * NETWORK_TYPE_UNKNOWN when the service is absent, when READ_PHONE_STATE is not granted, or
     * when the call throws.
     */
    public static int getDataNetworkType(Context context) {
        int iRet = TelephonyManager.NETWORK_TYPE_UNKNOWN;

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    iRet = tm.getDataNetworkType();
                } catch (Exception e) {
                    Log.d(LOG_TAG, "getDataNetworkType()", e);
                }

            } else {
                Log.d(LOG_TAG, "getDataNetworkType(): READ_PHONE_STATE permission deny");
            }

        }
        Log.d(LOG_TAG, "getDataNetworkType(): " + iRet);
        return iRet;
    }

    /**
    * データロミング設定の取得APIを提供する。
    *
    * @param context   コンテキスト
    * @return int  {@link #DATA_ROAMING_OFF}、{@link #DATA_ROAMING_ON}、取得できない場合は -1
    */
    public static int getDataRoaming(Context context) {
        // -1 is kept when the value cannot be read. From API 33 the enabled flag is read from
        // TelephonyManager under READ_PHONE_STATE and mapped to 1 or 0. On earlier versions the
        // Settings.Global value is returned exactly as stored, with no mapping.
        int iRet = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        iRet = (telephonyManager.isDataRoamingEnabled())?DATA_ROAMING_ON:DATA_ROAMING_OFF;
                    }
                    else {
                        Log.d(LOG_TAG, "getDataRoaming(): READ_PHONE_STATE is not granted.");
                    }
                } catch (Exception e) {
                    Log.w(LOG_TAG, "getDataRoaming(): ", e);
                }
            } else {
                Log.d(LOG_TAG, "getDataRoaming(): TelephonyManager is null");
            }
        } else {
            try {
                iRet = Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.DATA_ROAMING);
            } catch (Settings.SettingNotFoundException e) {
                Log.e(LOG_TAG, "getDataRoaming(): Setting could not be found.");
            }
        }
        Log.d(LOG_TAG, "getDataRoaming(): " + iRet);
        return iRet;
    }

    /**
    * 電話番号の取得APIを提供する。
    *
    * @param context コンテキスト
    * @return 電話番号
    */
    public static String getPhoneNumber(Context context) {
        // Stays null when READ_PHONE_NUMBERS is missing, when the family policy from
        // SharedPreferencesUtils is not 0, or when no TelephonyManager exists. getLine1Number
        // itself may also return null.
        String strRet = null;

        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(LOG_TAG, "getPhoneNumber(): permission denied READ_PHONE_NUMBERS");
        } else {
            if(SharedPreferencesUtils.getFamilyPolicy(context) == 0) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    strRet = tm.getLine1Number();
                    Log.d(LOG_TAG, "getPhoneNumber(): getLine1Number");
                }
            } else {
                // ファミリーポリシーが0以外の時は電話番号を取得しない
                Log.d(LOG_TAG, "getPhoneNumber(): ファミリーポリシーが0以外の時は空文字を返す");
            }
        }

        Log.d(LOG_TAG, "getPhoneNumber(): " + strRet);
        return strRet;
    }

    /**
     * Returns -1 on Android 12 and later, and whenever neither settings key can be read. Otherwise
     * the per-subscription key is tried first, for example "preferred_network_mode1" when the
     * default subscription ID is 1, and then the plain key. The result is the input expected by
     * convertPreferredNetworkModeForCheckerLog.
     */
    public static int getPreferredNetworkMode(Context context) {
        int mode = -1;

        // Android 11 以前のみ設定値から取得する
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            try {
                mode = Settings.Global.getInt(
                        context.getContentResolver(),
                        "preferred_network_mode" +
                                SubscriptionManager.getDefaultSubscriptionId() );
            } catch (Exception e) {
                Log.d(LOG_TAG, "getPreferredNetworkMode(): Fallback to get mode without subscription ID.");
                try {
                    mode = Settings.Global.getInt(
                        context.getContentResolver(),
                        "preferred_network_mode" );
                } catch (Exception e2) {
                    Log.d(LOG_TAG, "getPreferredNetworkMode(): No settings found.");
                }
            }

        }
        Log.d(LOG_TAG, "getPreferredNetworkMode(): " + mode);
        return mode;
    }

    /**
     * ネットワーク接続モード設定値をチェッカーログ用の数値へ変換する。
     * @param preferredNetworkMode ネットワーク接続モード設定値
     * @return 変換後の値（該当なしの場合は 99）
     */
    public static int convertPreferredNetworkModeForCheckerLog(int preferredNetworkMode) {
        // Maps only the three modes held as constants above: 0 to 3, 9 to 1 and 26 to 2. Every
        // other input, including the -1 from getPreferredNetworkMode, becomes 99.
        int convertedValue;
        switch (preferredNetworkMode) {
            case TelephonyUtils.NETWORK_MODE_WCDMA_PREF:
                convertedValue = 3;
                break;
            case TelephonyUtils.NETWORK_MODE_LTE_GSM_WCDMA:
                convertedValue = 1;
                break;
            case TelephonyUtils.NETWORK_MODE_NR_LTE_GSM_WCDMA:
                convertedValue = 2;
                break;
            default:
                convertedValue = 99;
        }

        Log.d(LOG_TAG, "convertPreferredNetworkModeForCheckerLog(): " + preferredNetworkMode + " -> " + convertedValue);

        return convertedValue;
    }

    /**
     * Returns the first LTE entry flagged as registered, in list order. It returns null for a null
     * or empty list or when no LTE cell is registered, and later entries are not examined once a
     * match is found.
     */
    public static CellInfoLte getRegisteredCellInfoLte(@Nullable List<CellInfo> allCellInfo) {
        CellInfoLte cellInfoLte = null;

        // getAllCellInfo の結果から isRegistered の最初の CellInfoLte を返す

        if(allCellInfo != null) {
            for (CellInfo cell : allCellInfo) {
                if ((cell instanceof CellInfoLte) && cell.isRegistered()) {
                    cellInfoLte = (CellInfoLte)cell;
                    break;
                }
            }
        }

        Log.d(LOG_TAG, "getRegisteredCellInfoLte(): " + cellInfoLte);
        return cellInfoLte;
    }

    public static CellInfoNr getRegisteredCellInfoNr(@Nullable List<CellInfo> allCellInfo) {
        CellInfoNr cellInfoNr = null;

        // CellInfoNr exists only from Q onward, so on earlier versions the list is ignored and
        // null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // getAllCellInfo の結果から isRegistered の最初の CellInfoNr を返す

            if(allCellInfo != null) {
                for (CellInfo cell : allCellInfo) {
                    if ((cell instanceof CellInfoNr) && cell.isRegistered()) {
                        cellInfoNr = (CellInfoNr)cell;
                        break;
                    }
                }
            }
        }

        Log.d(LOG_TAG, "getRegisteredCellInfoNr(): " + cellInfoNr);
        return cellInfoNr;
    }

    /**
     * Returns a new two-element array holding MCC then MNC, never null. Both elements stay empty
     * when there is no TelephonyManager, when the SIM operator is null or shorter than three
     * characters, or when it starts with 0, 1 or 8. Example: "44012" splits into "440" and "12",
     * and a three-character value gives an empty MNC.
     */
    public static String[] getSimOperator(Context context)  {
        String[] mccMnc = { "",  "" };
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            Log.w(LOG_TAG, "getSimOperator(): TelephonyManager is null.");
            return mccMnc;
        }

        String simOperator = tm.getSimOperator();
        // 先頭が 0, 1, 8 の場合は MCC/MNC を空とする

        if (simOperator == null) {
            Log.w(LOG_TAG, "getSimOperator(): MCC+MNC is null");
        } else if (simOperator.length() >= 3) { // mcc 長さ 3 桁以上を担保
            String operatorNumHeader = simOperator.substring(0, 1);
            if (operatorNumHeader.equals("0") || operatorNumHeader.equals("1") || operatorNumHeader.equals("8")) {
                mccMnc = new String[] { "", "" };
            } else {
                mccMnc[0] = simOperator.substring(0, 3);
                mccMnc[1] = simOperator.substring(3);
            }
        }

        Log.d(LOG_TAG, "getSimOperator() MCC = " + mccMnc[0] + ", MNC = " + mccMnc[1]);
        return mccMnc;
    }

    /**
     * Same checks and fallbacks as getDataNetworkType, but reads the voice bearer through
     * getVoiceNetworkType.
     */
    public static int getVoiceNetworkType(Context context) {
        int iRet = TelephonyManager.NETWORK_TYPE_UNKNOWN;

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    iRet = tm.getVoiceNetworkType();
                } catch (Exception e) {
                    Log.d(LOG_TAG, "getVoiceNetworkType()", e);
                }

            } else {
                Log.d(LOG_TAG, "getVoiceNetworkType(): READ_PHONE_STATE permission deny");
            }

        }
        Log.d(LOG_TAG, "getVoiceNetworkType(): " + iRet);
        return iRet;
    }


    /**
     * Judges the currently registered network from getNetworkOperator, not the SIM. Returns
     * UNKNOWN when the service is missing or the operator string is null or empty, and AU only on
     * an exact match with an entry of MCC_MNC_AU. Every other value gives OTHER, so a string with
     * extra characters also counts as OTHER.
     */
    public static int isAuNetwork(Context context) {
        int iRet = AU_NETWORK_JUDGEMENT_RESULT_UNKNOWN;

        TelephonyManager telephonyManager =
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null) {
            String sOpNumeric = telephonyManager.getNetworkOperator();
            if (sOpNumeric == null || sOpNumeric.isEmpty()) {
                iRet = AU_NETWORK_JUDGEMENT_RESULT_UNKNOWN;
            } else {
                iRet = AU_NETWORK_JUDGEMENT_RESULT_OTHER;
                for (String auMccMnc : MCC_MNC_AU) {
                    if (auMccMnc.equals(sOpNumeric)) {
                        iRet = AU_NETWORK_JUDGEMENT_RESULT_AU;
                        break;
                    }
                }
            }
        }

        Log.d(LOG_TAG, "isAuNetwork(): " + iRet);
        return iRet;
    }


    // isJpSim() との差分は parameter が String 型である点
    public static boolean isJpCode(@NonNull String mccStr)  {
        // Exact string comparison with the two MCC constants. An empty string, such as the unknown
        // result of getSimOperator, gives false, and a null argument throws NullPointerException
        // at equals.
        boolean bRet = mccStr.equals(MCC_JP1) || mccStr.equals(MCC_JP2);
        Log.d(LOG_TAG, "isJpCode(): " + bRet);
        return bRet;
    }

    /**
     * getSimOperator always supplies a non-null first element, so a missing SIM or service does
     * not throw here; each case in which that element is left empty yields false.
     */
    public static boolean isJpSim(Context context)  {
        String[] mccMnc = getSimOperator(context);
        boolean bRet = isJpCode(mccMnc[0]);

        Log.d(LOG_TAG, "isJpSim(): " + bRet);
        return bRet;
    }

    /** CellInfo の取得結果を受け取るコールバック */
    public interface ICellInfoCallback {
        /**
         * Receives null when the location permission is missing or when the update request reports
         * an error. It may also receive whatever list or null the platform returns.
         */
        public void onCellInfo(List<CellInfo> cellInfo);
    }
}
