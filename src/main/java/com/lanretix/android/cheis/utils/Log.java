/*
 * Gives static d, w and e entry points that the other utilities call with a tag, a message and an
 * optional Throwable, while init records the context's package name in sPackageName.
 */
package com.lanretix.android.cheis.utils;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class Log {
  private static final String LOG_TAG = "Cheis";

  private static String sPackageName = "";

  public static void init(@NonNull Context context) {
    if (context != null) {
      sPackageName = context.getPackageName();
    }
  }

  public static void d(String tag, String message) {
  }

  public static void w(String tag, String message) {
  }

  public static void e(String tag, String message) {
  }

  public static void d(String tag, String message, Throwable tr) {
  }

  public static void w(String tag, String message, Throwable tr) {
  }

  public static void e(String tag, String message, Throwable tr) {
  }
}
