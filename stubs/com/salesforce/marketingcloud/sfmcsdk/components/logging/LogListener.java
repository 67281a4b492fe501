package com.salesforce.marketingcloud.sfmcsdk.components.logging;

import android.util.Log;

/** Stand-in for SFMC SDK's log listener and its Android logger (sfmcsdk, not served). */
public interface LogListener {
    void out(LogLevel level, String tag, String message, Throwable throwable);

    class AndroidLogger implements LogListener {
        @Override
        public void out(LogLevel level, String tag, String message, Throwable throwable) {
            if (level == LogLevel.ERROR) Log.e(tag, message, throwable);
            else if (level == LogLevel.WARN) Log.w(tag, message, throwable);
            else Log.d(tag, message, throwable);
        }
    }
}
