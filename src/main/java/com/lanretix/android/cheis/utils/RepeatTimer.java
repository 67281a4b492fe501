/*
 * Wraps java.util.Timer to run a Runnable at a fixed rate, with an optional time-to-live after
 * which the task cancels itself on its next run.
 */
package com.lanretix.android.cheis.utils;

import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

public class RepeatTimer {
  private static final String LOG_TAG = RepeatTimer.class.getSimpleName();

  private static class RepeatTimerTask extends TimerTask {
    private Runnable mRunnable;
    /**
     * Absolute deadline on the elapsedRealtime clock, where 0 means no limit.
     */
    private long mTimeToLive;

    public RepeatTimerTask(Runnable runnable, long timeToLive) {
      mRunnable = runnable;
      mTimeToLive = 0;

      // A ttl of 0 or less means no limit. For example, a ttl of 60000 at an elapsed time of
      // 1,000,000 sets the deadline to 1,060,000, and the first run after that cancels the task.
      if (timeToLive > 0) {
        mTimeToLive = SystemClock.elapsedRealtime() + timeToLive;
      }
    }

    @Override
    public void run() {
      if (mTimeToLive > 0 && SystemClock.elapsedRealtime() > mTimeToLive) {
        Log.d(LOG_TAG, "run(): TTL expired.");
        // TimerTask.cancel stops only this task; the shared Timer keeps running any others.
        cancel();
        return;
      }

      if (mRunnable != null) {
        mRunnable.run();
      }
    }
  }

  private Timer     mTimer;

  public RepeatTimer() {
    mTimer = new Timer();
  }

  /**
   * A daemon timer thread does not keep the process alive on its own.
   */
  public RepeatTimer(boolean isDaemon) {
    mTimer = new Timer(isDaemon);
  }

  public void cancel() {
    Log.d(LOG_TAG, "cancel()");
    mTimer.cancel();
  }

  public int purge() {
    Log.d(LOG_TAG, "purge()");
    return mTimer.purge();
  }

  public void scheduleAtFixedRate(Runnable runnable, long delay, long period, long ttl) {
    Log.d(LOG_TAG, "scheduleAtFixedRate(): Delay " + delay + ", Period " + period + ", TTL " + ttl);
    try {
      mTimer.scheduleAtFixedRate(new RepeatTimerTask(runnable, ttl), delay, period);
    } catch (IllegalStateException e) {
      Log.d(LOG_TAG, "scheduleAtFixedRate(): Err = " + e);
    }
  }
}
