package com.lanretix.android.cheis.compat;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * ContextCompatUtils
 *
 */
public abstract class ContextCompatUtils {

    /**
     * checkSelfPermission call
     *
     * @param context context used for the check
     * @param permission permission name
     * @return result of Context#checkSelfPermission
     */
    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        // Returns the platform result unchanged, so callers compare it with
        // PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        int type = context.checkSelfPermission(permission);
        return type;
    }
}
