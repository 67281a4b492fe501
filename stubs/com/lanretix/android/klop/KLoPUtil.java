package com.lanretix.android.klop;

import android.content.Context;

/**
 * Stand-in for the maker's KLoP utility (not in the tree, not served). The engine stand-in runs
 * inside the app (KLoP2Manager), so there is no separate engine app that could need an update.
 */
public final class KLoPUtil {
    private KLoPUtil() {
    }

    public static boolean isKlopAppUpdate(Context context) {
        return false;
    }
}
