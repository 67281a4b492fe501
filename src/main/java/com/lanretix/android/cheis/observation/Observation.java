/*
 * Watches roaming state on a background timer while call observation runs, and broadcasts an
 * app-internal ROAMING_CHANGE intent whenever the reading differs from the last known value.
 * Observation is the owner: callObservationThread creates an ObservationThread, seeds its baseline
 * value and starts it; stopObservationThread clears the thread's flag and drops the reference. The
 * thread's run() only creates and schedules a Timer, so all polling happens on the Timer's own
 * thread. The continue flag and the stored roaming value are shared between the owner's calls, the
 * thread and the timer task.
 */
package com.lanretix.android.cheis.observation;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class Observation {
	
	private static final String TAG = "Observation";
	
	/** 監視パターン */
	public enum ObservationPattern {
		/** コール系 */
		callObservation,
	}
	
	/*** 監視機能のパラメータ ***/
	/** コンテキスト */
	private Context mContext = null;
	/** 監視パターンの種別 */
	public ObservationPattern mPattern = null;
	/** 監視スレッド */
	private ObservationThread mObservationThread = null;
	
	/**
	 * 監視機能のコンストラクタ
	 * @param context		Context情報
	 */
	public Observation(Context context) {
		Log.d(TAG, "Observation()");
		
		mContext = context;
	}
	
	/**
	 * 監視スレッドを開始する
	 * @param networkRoaming 国内/海外判定結果
	 */
	public void callObservationThread(int networkRoaming) {
		Log.d(TAG, "callObservation(): main thread name = " + Thread.currentThread().getName());
		
		mPattern = ObservationPattern.callObservation;
		
		// 監視スレッドの作成
		mObservationThread = new ObservationThread(mContext, mPattern);
		// Seeds the baseline before start so the first tick compares against the caller's value;
		// without it the first comparison would use the field default of 2.
		ObservationThread.setNetworkRoaming(mObservationThread, networkRoaming);
		// start() runs run() on a new thread, which only schedules the timer and then returns.
		mObservationThread.start();
		Log.d(TAG, "callObservation(): Done.");
	}
	
	/**
	 * 監視サービスの稼働状態を返す
	 * @return 監視サービスの稼働/停止状態
	 */
	public boolean getIsActive(){
		// Active only means a thread object is held. That is true from callObservationThread until
		// stopObservationThread clears it, whatever the timer is doing.
		boolean isActive = mObservationThread != null;
		Log.d(TAG, "getIsActive(): " + isActive);
		return isActive;
	}
	
	/**
	 * 監視スレッドを停止する
	 */
	public void stopObservationThread() {
		Log.d(TAG, "stopObservationThread()");
		
		if(mObservationThread != null) {
			try {
				// Clearing the flag comes first. join() waits only for run(), which ends right
				// after scheduling, so the timer stops itself on its next tick, up to about one
				// period later.
				ObservationThread.runStopObservationThread(mObservationThread);
				mObservationThread.join();
			} catch(InterruptedException e) {
				e.printStackTrace();
			} finally {
				// The reference is dropped in finally even if join is interrupted, so getIsActive
				// reports false afterwards.
				mObservationThread = null;
			}
		}
		
		Log.d(TAG, "stopObservationThread(): Done.");
	}
	
	/**
	 * 監視サービスのメインクラス
	 */
	public static class ObservationThread extends Thread {
		private static final String TAG = "ObservationThread";
		
		/*** 監視機能のメンバパラメータ ***/
		/** コンテキスト */
		private Context mContext = null;
		/** 監視パターンの種別 */
		private ObservationPattern mPattern = null;
		/** 循環監視の継続フラグ */
		private boolean mIsObservation = true;
		/** タイマー */
		private Timer mTimer = null;
		/*** 監視状態保持用変数 ***/
		/**国内/海外の状態*/
		private int mNetworkRoaming = 2;
		
		/**
		 * 監視機能のコンストラクタ
		 * @param context  コンテキスト情報
		 * @param pettern  監視パターンの種別
		 */
		private ObservationThread(Context context, ObservationPattern pettern) {
			Log.d(TAG, "ObservationThread()");
			
			// コンテキストを保持
			mContext = context;
			// 監視パターンを保持
			mPattern = pettern;
		}
		
		/**
		 * Static package-level setter. It lets the enclosing class write the private baseline of a
		 * given thread instance before start().
		 */
		static void setNetworkRoaming(ObservationThread observationThread, int networkRoaming) {
			observationThread.mNetworkRoaming = networkRoaming;
		}
		
		/**
		 * 監視ループを停止する
		 */
		private void stopObservationThread() {
			Log.d(TAG, "ObservationThread#StopObservationThread()");
			mIsObservation = false;
		}
		
		/**
		 * タイマースレッド呼び出しのループ処理
		 */
		@Override
		public void run() {
			Log.d(TAG, "ObservationThread#run(): sub thread name = " + Thread.currentThread().getName());
			
			// Stops a second Timer from being scheduled if run() is entered again on the same
			// instance.
			if (mTimer != null) {
				Log.d(TAG, "ObservationThread#run(): Timer already exists.");
				return;
			}
			
			//タイマー処理の生成
			mTimer = new Timer();
			//監視間隔の設定
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.d(TAG, "run(): Timer name = " + Thread.currentThread().getName());
					// Timer.schedule with delay 0 and period 1000 runs the first tick at once,
					// then every second with fixed delay. Once the flag is cleared, a tick cancels
					// the timer instead of polling, which ends the timer thread.
					if(getIsObservation(ObservationThread.this)) {
						checkCycleObservation();
					}
					else if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
				}
			}, 0, mPeriodObservationTimer);
		}
		
		/**
		 * 国内/海外の状態の監視
		 */
		private void checkCycleObservation() {
			Log.d(TAG, "checkCycleObservation()");
			
			// Every tick polls the current state, whatever value is stored.
			if(mPattern.equals(ObservationPattern.callObservation)) {
				int networkRoaming = SystemServices.isNetworkRoaming(mContext);
				// Example: with a baseline of 0 and a reading of 1, one broadcast carries 1 and 1
				// is stored. If the next reading is also 1, nothing is sent.
				if(mNetworkRoaming != networkRoaming) {
					Log.d(TAG, "checkCycleObservation(): MgrServiceへ国内/海外判定の変更を通知(音声通話)");
					Intent roamingChangeIntent = new Intent("com.lanretix.android.checker_android.ROAMING_CHANGE");
					roamingChangeIntent.putExtra("NetworkRoaming", networkRoaming);
					// setPackage limits delivery to receivers in this app's own package.
					roamingChangeIntent.setPackage(mContext.getPackageName());
					SendBroadcastWrapper.sendBroadcast(mContext, roamingChangeIntent);
					// The value is stored only after sending, so each distinct change is broadcast
					// exactly once.
					mNetworkRoaming = networkRoaming;
				}
			}
			
			Log.d(TAG, "checkCycleObservation(): Done");
		}
		
		/** 判定間隔 ミリ秒設定 */
		private static final int mPeriodObservationTimer = 1000;
		
		/** 監視ループを行うかの判定フラグを返す */
		static boolean getIsObservation(ObservationThread observationThread){
			// Read by the timer task on every tick. It is cleared only through
			// runStopObservationThread.
			return observationThread.mIsObservation;
		}
		
		/** タイマー */
		static Timer getTimer(ObservationThread observationThread) {
			return observationThread.mTimer;
		}
		
		/** タイマー */
		static void setTimer(ObservationThread observationThread, Timer timer) {
			observationThread.mTimer = timer;
		}
		
		/** 監視ループの中身を呼び出す */
		static void runCheckCycleObservation(ObservationThread observationThread) {
			observationThread.checkCycleObservation();
		}
		
		/** 監視ループを停止する */
		static void runStopObservationThread(ObservationThread observationThread) {
			observationThread.stopObservationThread();
		}
	}
}
