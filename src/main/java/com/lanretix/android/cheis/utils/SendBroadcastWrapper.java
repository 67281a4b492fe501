/*
 * Logs the Intent and then sends it through Context.sendBroadcast, giving one entry point for
 * broadcasts such as CheckJpUserUtils' resend event.
 */
package com.lanretix.android.cheis.utils;

import android.content.Context;
import android.content.Intent;

public class SendBroadcastWrapper {
  private static final String TAG = SendBroadcastWrapper.class.getSimpleName();

  public static void sendBroadcast(Context context, Intent intent) {
    Log.d(TAG, "sendBroadcast(): " + intent);
    context.sendBroadcast(intent);
  }
}
