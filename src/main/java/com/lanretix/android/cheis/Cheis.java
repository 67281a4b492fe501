/*
 * Holds one static hook, debugLogCountCheck, whose body is empty.
 */
package com.lanretix.android.cheis;

import android.content.Context;

public abstract class Cheis {
	private static final String LOG_TAG = "Cheis";

	public static void debugLogCountCheck(Context context) {}
}
