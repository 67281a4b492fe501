/*
 * Stores a user agreement flag sent by broadcast and then re-runs the app's service start/stop
 * decision, so a change takes effect at once. The broadcast must carry the exact action and the
 * extra; otherwise nothing is stored or restarted.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class UserAgreementStatusReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "UserAgreementStatusReceiver";

    /**
     * The action and extra names are public so senders can build the matching intent from these
     * constants.
     */
    public static final String INTENT_ACTION_USER_AGREEMENT_STATUS =
            "com.lanretix.android.cheis.action.USER_AGREEMENT_STATUS";
    public static final String INTENT_EXTRA_USER_AGREEMENT_STATUS =
            "com.lanretix.android.cheis.extra.USER_AGREEMENT_STATUS";

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        Log.init(context);
        Log.d(LOG_TAG, "onReceive(): " + intent);
        if (INTENT_ACTION_USER_AGREEMENT_STATUS.equals(intent.getAction())) {
            // A missing extra is ignored rather than treated as false, so the stored agreement is
            // left unchanged.
            if (intent.hasExtra(INTENT_EXTRA_USER_AGREEMENT_STATUS)) {

                // The default false is used only when the extra is present but not a boolean.
                boolean isAgreement = intent.getBooleanExtra(INTENT_EXTRA_USER_AGREEMENT_STATUS, false);
                SharedPreferencesUtils.setUserAgreementStatus(context, isAgreement);

                // Runs after the flag is saved, so the start/stop decision sees the new agreement
                // value.
                CommonUtils.startOrStopServices(context, true, false);
            }
        }
    }
}
