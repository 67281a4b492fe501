/*
 * Judges whether the device is in a given service state, records that judgement with a retry start
 * time and an unknown counter in SharedPreferences, and starts a resend-log broadcast while the
 * judgement stays unknown. checkJpUser writes JP_USER, UNKNOWN_JP_USER or NOT_JP_USER and sets or
 * clears the retry time. checkAndStartRetrySend later reads both values to decide whether to
 * broadcast. The static phone state set by setPhoneState must be 0 for a positive judgement.
 */
package com.lanretix.android.cheis.utils;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.system.SystemServices;

public class CheckJpUserUtils {
  private static final String TAG = CheckJpUserUtils.class.getSimpleName();

  public static final int JP_USER = 0;
  public static final int UNKNOWN_JP_USER = 1;
  public static final int NOT_JP_USER = 2;

  /**
   * Shared phone state that is written only through setPhoneState; it starts at 0, and checkJpUser
   * judges JP_USER only while it is 0.
   */
  private static int mPhoneState = 0;

  public static boolean checkAndStartRetrySend(Context context, int phoneState, int lastPhoneState) {
    boolean resend = false;

    if (checkStartRetrySend(context, phoneState, lastPhoneState)) {
      // setPackage limits delivery of the resend event to this app's own package.
      Intent intentResend = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
      intentResend.putExtra("event", "resendlog_start");
      intentResend.setPackage(context.getPackageName());
      SendBroadcastWrapper.sendBroadcast(context, intentResend);
      resend = true;
    }

    Log.d(TAG, "checkAndStartRetrySend(): " + resend);

    return resend;
  }

  public static boolean checkJpUser(Context context, CatalogParameter parameter, boolean noRetry, boolean countInc) {
    // With no catalog, the method returns true and leaves every stored value unchanged.
    boolean isJpUser = true;
    Log.d(TAG, "checkJpUser()");

    if (CatalogUtils.existCatalog(context)) {
      isJpUser = false;
      int[] cequivalentInfo = SystemServices.getCommSystem(context, "", -1, true);

      // All three conditions must hold: mPhoneState is 0, the first element of the getCommSystem
      // result is 0, and the second element is 4, 9 or 2.
      if (mPhoneState == 0
          && cequivalentInfo[0] == 0
          && (cequivalentInfo[1] == 4
          || cequivalentInfo[1] == 9
          || cequivalentInfo[1] == 2)) {
        Log.d(TAG, "checkJpUser(): judge Jp User");
        // A positive judgement resets the unknown counter and clears the retry time, so
        // checkStartRetrySend stops firing.
        SharedPreferencesUtils.setJpContractUnknownCount(context, 0);
        SharedPreferencesUtils.setRetrySendLogState(context, JP_USER);
        clearRetryTime(context);
        isJpUser = true;

      } else if (noRetry) {
        // 所定のサービス以外の状態の場合（異常）、または再送しない場合
        SharedPreferencesUtils.setRetrySendLogState(context, UNKNOWN_JP_USER);
        Log.d(TAG, "checkJpUser(): judge Unknown Jp User. and not retry");

      } else {
        // 所定のサービス以外の状態の場合（異常）
        setRetryTime(context);
        int count = SharedPreferencesUtils.getJpContractUnknownCount(context);
        if (countInc) {
          count++;
          SharedPreferencesUtils.setJpContractUnknownCount(context, count);
        }
        int thresCount = parameter.paramNotJpUserCount;
        // A threshold of 0 never yields NOT_JP_USER. For example, with a threshold of 3, a stored
        // count of 2 and countInc true, the count becomes 3 and the state is NOT_JP_USER; with
        // countInc false the count stays 2 and the state is UNKNOWN_JP_USER.
        if (thresCount != 0 && count >= thresCount) {
          // 所定のサービス以外の状態（不一致）
          SharedPreferencesUtils.setRetrySendLogState(context, NOT_JP_USER);
          Log.d(TAG, "checkJpUser(): judge Not Jp User");
        } else {
          // 所定のサービス以外の状態（不明）
          SharedPreferencesUtils.setRetrySendLogState(context, UNKNOWN_JP_USER);
          Log.d(TAG, "checkJpUser(): judge Unknown Jp User");
        }
      }
    }

    Log.d(TAG, "checkJpUser(): " + isJpUser);

    return isJpUser;
  }

  public static void setPhoneState(int phoneState) {
    mPhoneState = phoneState;
  }

  private static boolean checkStartRetrySend(Context context, int phoneState, int lastPhoneState) {
    boolean start = false;

    // Either the current or the last phone state may be 4 or 9. On top of that, a retry time must
    // be set and the stored state must be UNKNOWN_JP_USER.
    if ((phoneState == 4 || phoneState == 9)
        || (lastPhoneState == 4 || lastPhoneState == 9)) {
      if (isRetrySendState(context)) {
        int userState = getJpUserState(context);
        if (userState == UNKNOWN_JP_USER) {
          start = true;
        }
      }
    }

    Log.d(TAG, "checkStartRetrySend(): " + start);

    return start;
  }

  public static void clearRetryTime(Context context) {
    Log.d(TAG, "clearRetryTime()");
    SharedPreferencesUtils.setRetrySendLogStartTime(context, 0);
  }

  public static int getJpUserState(Context context) {
    return SharedPreferencesUtils.getRetrySendLogState(context);
  }

  private static boolean isRetrySendState(Context context) {
    long start = SharedPreferencesUtils.getRetrySendLogStartTime(context);
    // clearRetryTime writes 0, so only a positive stored time counts as being in the retry state.
    if (0 < start) {
      return true;
    } else {
      return false;
    }
  }

  public static void setRetryTime(Context context) {
    Log.d(TAG, "setRetryTime()");
    SharedPreferencesUtils.setRetrySendLogStartTime(context, System.currentTimeMillis());
  }
}
