/*
 * Decides whether an automatic log run goes ahead, based on the current data activity and a stored
 * setting, and broadcasts measurement results to a fixed package.
 * checkAndSetLqcAutoLogDataActivity stores the activity in a static field that
 * sendMeasurementResult later puts into its Intent, so it must run first for that value to belong
 * to the current run. A skipped run is reported at once with AUTO_LOG_SKIPPED as its deterioration
 * value. Both public methods do nothing when CommonUtils.isLqcAvailable() is false.
 */
package com.lanretix.android.cheis.utils;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lanretix.android.cheis.log.CMLogFormatCheck;

public abstract class LqcUtils {
  private static final String LOG_TAG = LqcUtils.class.getSimpleName();

  /**
   * Intentを送信するパッケージ名
   */
  private static final String AMASE_PACKAGE_NAME = "com.lanretix.android.checker_android";

  /**
   * 計測結果を送信するブロードキャストIntentのAction名
   */
  private static final String ACTION_LQC_MEASUREMENT_RESULT = "com.lanretix.android.cheis.action.LQC_MR";

  /**
   * ブロードキャストIntentのエクストラ名
   */
  private static final String EXTRA_LQC_MR_START_TIME = "ex_lqc_mr_start_time";
  private static final String EXTRA_LQC_MR_END_TIME = "ex_lqc_mr_end_time";
  private static final String EXTRA_LQC_MR_CONNECT_TIME = "ex_lqc_mr_connect_time";
  private static final String EXTRA_LQC_MR_NETWORK_DETERIORATION = "ex_lqc_mr_network_deterioration";
  private static final String EXTRA_LQC_MR_DATA_ACTIVITY = "ex_lqc_mr_data_activity";
  private static final String EXTRA_LQC_MR_LOG_TYPE = "ex_lqc_mr_log_type";

  /** 自動ログをスキップした場合の値 */
  private static final int AUTO_LOG_SKIPPED = -1;

  /** 現在実行中の自動ログのデータアクティビティ */
  private static int mLqcDataActivityOfCurrentAutoLog;

  /**
   * 自動ログのデータアクティビティを確認して保持する
   * 設定と異なる場合は計測結果を送信する
   */
  public static boolean checkAndSetLqcAutoLogDataActivity(Context context, int autoLogType, int autoLogCategory) {
    // Also returns false, without sending anything, when LQC is unavailable or the stored running
    // flag is off.
    boolean setEnable = false;

    // 測定レポートAPI、および自動ログの有効判定が有効の場合
    if (CommonUtils.isLqcAvailable()
        && SharedPreferencesUtils.getEnableLqcLogRunning(context)) {

      // Falls back to DATA_ACTIVITY_NONE when no TelephonyManager is available.
      int dataActivity = TelephonyManager.DATA_ACTIVITY_NONE;
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
        dataActivity = telephonyManager.getDataActivity();
      }

      // Stored before the check so that the skip report below carries this run's activity.
      mLqcDataActivityOfCurrentAutoLog = dataActivity;
      if (checkAutoLogDataActivity(context, dataActivity)) {
        setEnable = true;

      } else {
        String now = TimeUtils.getTimeStringFlatHundredMillis(System.currentTimeMillis());
        // The skip report has the current time as its start, a null end, Integer.MIN_VALUE as the
        // abnormal connect time and -1 as the deterioration value.
        LqcUtils.sendMeasurementResult(context, now, null, Integer.MIN_VALUE, AUTO_LOG_SKIPPED, autoLogType, autoLogCategory);
        Log.d(LOG_TAG, "checkAndSetLqcAutoLogDataActivity(): DataActivity is different from setting.");
      }
    }

    return setEnable;
  }

  private static boolean checkAutoLogDataActivity(Context context, int dataActivity) {
    boolean enable;

    // 設定値 1: アイドル時はスキップ、2: アクティブ時はスキップ
    int setting = SharedPreferencesUtils.getLqcDataActivitySetting(context);
    // For example, setting 1 with DORMANT skips the run, setting 2 with DATA_ACTIVITY_IN skips it,
    // and setting 2 with DORMANT runs; any other setting value always runs.
    if (setting == 1
        && dataActivity == TelephonyManager.DATA_ACTIVITY_DORMANT) {
      enable = false;
      Log.d(LOG_TAG, "checkAutoLogDataActivity(): Skip auto log on idle.");

    } else if (setting == 2
        && dataActivity != TelephonyManager.DATA_ACTIVITY_DORMANT) {
      enable = false;
      Log.d(LOG_TAG, "checkAutoLogDataActivity(): Skip auto log on active.");

    } else {
      enable = true;
      Log.d(LOG_TAG, "checkAutoLogDataActivity(): OK.");
    }

    return enable;
  }

  private static String convertLogTypeString(int autoLogType, int autoLogCategory) {
    String convertString = null;
    // Only type 9 gets a label: category 0 gives the plain label and any other category gives the
    // "S" label. Every other type leaves the extra null.
    if (autoLogType == 9) {
      if (autoLogCategory == 0) {
        convertString = "現地自動測定";
      } else {
        convertString = "現地自動測定S";
      }
    }

    return convertString;
  }

  /**
   * 計測結果をブロードキャストする
   *
   * @param startTime 実際に計測を開始した時間
   * @param endTime   計測完了直前の時刻
   * @param connectTime   アクセス接続時間 異常値の場合は{@code Integer.MIN_VALUE}を設定する
   * @param networkDeterioration   ネットワーク劣化判定
   * @param autoLogType 現地自動測定か否か
   * @param autoLogCategory 自動ログのカテゴリ
   */
  public static void sendMeasurementResult(Context context, String startTime, String endTime, int connectTime, int networkDeterioration, int autoLogType, int autoLogCategory) {
    if (!CommonUtils.isLqcAvailable()) {
      return;
    }

    Intent intent = new Intent(ACTION_LQC_MEASUREMENT_RESULT);
    // Restricts delivery of the result to that single package.
    intent.setPackage(AMASE_PACKAGE_NAME);

    intent.putExtra(EXTRA_LQC_MR_START_TIME, startTime);
    intent.putExtra(EXTRA_LQC_MR_END_TIME, endTime);

    // When CMLogFormatCheck.checkCMLogParams rejects connectTime against the arguments 0, 99999999
    // and 9, the value is replaced with Integer.MIN_VALUE, the abnormal-value marker named in the
    // javadoc.
    if (!CMLogFormatCheck.checkCMLogParams(connectTime, 0, 99999999, 9)) {
      connectTime = Integer.MIN_VALUE;
    }
    intent.putExtra(EXTRA_LQC_MR_CONNECT_TIME, connectTime);
    intent.putExtra(EXTRA_LQC_MR_NETWORK_DETERIORATION, networkDeterioration);
    // Comes from the last checkAndSetLqcAutoLogDataActivity call; it is 0, the int default, if
    // that method has never run.
    intent.putExtra(EXTRA_LQC_MR_DATA_ACTIVITY, mLqcDataActivityOfCurrentAutoLog);
    intent.putExtra(EXTRA_LQC_MR_LOG_TYPE, convertLogTypeString(autoLogType, autoLogCategory));

    context.sendBroadcast(intent);
  }
}
