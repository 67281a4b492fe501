/*
 * Makes threads for an executor that log any uncaught throwable through their own handler instead
 * of the default one, which on Android would end the process. Every thread it makes gets the same
 * name.
 */
package com.lanretix.android.cheis.utils;

import java.util.concurrent.ThreadFactory;

/**
 * 未捕捉例外でプロセスを落とさないスレッドを作るファクトリ
 */
public class IgnoreExceptionThreadFactory implements ThreadFactory {

    private static final String LOG_TAG = "IgnoreExceptionThreadFactory";

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "cheis-worker");
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(LOG_TAG, "uncaughtException(): " + t.getName(), e);
            }
        });
        return thread;
    }
}
