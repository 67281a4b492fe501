/*
 * Saves a user ID taken from a broadcast extra into shared preferences. It acts only on the exact
 * USER_ID action with the extra present, and unlike the agreement receiver it does not touch the
 * services.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class UserIdReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "UserIdReceiver";

    public static final String INTENT_ACTION_USER_ID =
            "com.lanretix.android.cheis.action.USER_ID";
    public static final String INTENT_EXTRA_USER_ID =
            "com.lanretix.android.cheis.extra.USER_ID";

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        Log.init(context);
        Log.d(LOG_TAG, "onReceive(): " + intent);
        if (INTENT_ACTION_USER_ID.equals(intent.getAction())) {
            // If the extra key is present but holds a null or non-string value, getStringExtra
            // returns null and that null is what gets stored.
            if (intent.hasExtra(INTENT_EXTRA_USER_ID)) {
                SharedPreferencesUtils.setUserId(
                        context, intent.getStringExtra(INTENT_EXTRA_USER_ID));
            }
        }
    }
}
