/*
 * Confirms that the required dangerous permissions are granted, picking the list by whether
 * CommonUtils.isCheckerV3Installed returns true. The first missing permission is logged and
 * reported through DebugIntent, and the method then returns false without checking the rest. It
 * returns true only when every permission in the chosen list is granted.
 */
package com.lanretix.android.cheis.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanretix.android.cheis.compat.ContextCompatUtils;
import com.lanretix.android.cheis.debug.DebugIntent;

public class PermissionUtils {
  private static final String LOG_TAG = PermissionUtils.class.getSimpleName();

  /** CheckerV3がインストールされている場合に必須の権限 */
  private static final String [] MANDATORY_DANGEROUS_PERMISSIONS_V1 = new String [] {
      Manifest.permission.ACCESS_FINE_LOCATION
  };

  /** それ以外の場合に必須の権限 */
  private static final String [] MANDATORY_DANGEROUS_PERMISSIONS = new String [] {
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.READ_PHONE_STATE
  };

  public static boolean checkPermissions(Context context) {
    Log.d(LOG_TAG, "checkPermissions()");

    // When this check is true, only ACCESS_FINE_LOCATION is required; otherwise READ_PHONE_STATE
    // is required as well.
    if (CommonUtils.isCheckerV3Installed(context)) {
      for (String permission : MANDATORY_DANGEROUS_PERMISSIONS_V1) {
        if (ContextCompatUtils.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
          Log.d(LOG_TAG, "checkPermissions(): " + permission + " is not granted.");
          DebugIntent.sendPermissionDeniedBroadcast(context, permission);
          return false;
        }
      }
    } else {
      for (String permission : MANDATORY_DANGEROUS_PERMISSIONS) {
        if (ContextCompatUtils.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
          Log.d(LOG_TAG, "checkPermissions(): " + permission + " is not granted.");
          DebugIntent.sendPermissionDeniedBroadcast(context, permission);
          return false;
        }
      }
    }

    return true;
  }
}
