/*
 * Reads a one-off battery snapshot from the sticky ACTION_BATTERY_CHANGED broadcast and exposes it
 * through getters. getBatteryInfo is the only way to build an instance. It fills the four fields
 * from intent extras and turns raw level and scale into a percentage. It returns null when no
 * broadcast is available, so callers must null-check.
 */
package com.lanretix.android.cheis.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.lanretix.android.cheis.utils.Log;

/**
 * バッテリー情報を保持するクラス
 */
public class BatteryInfo {

	private static final String TAG = BatteryInfo.class.getSimpleName();
	/**
	 * The -1 sentinels mark a level, status or plug source that could not be read; the
	 * BatteryManager status and plug constants are non-negative, so -1 cannot collide with them.
	 */
	private static final int BATTERY_LEVEL_INVALID = -1;
	private static final int BATTERY_STATUS_INVALID = -1;
	private static final int BATTERY_PLUGGED_INVALID = -1;

	private int mBatteryLevel;
	private int mBatteryStatus;
	private int mBatteryPlugged;
	private int mBatteryTemperature;

	private BatteryInfo() {
		super();
	}

	/**
	 * バッテリー情報を取得する
	 * @param context コンテキスト
	 * @return バッテリー情報
	 */
	public static BatteryInfo getBatteryInfo(Context context) {
		BatteryInfo batteryInfo = new BatteryInfo();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			// Passing a null receiver registers nothing and just returns the current sticky
			// intent, or null if none exists; API 34 and later call the overload with an explicit
			// export flag.
			intent = context.registerReceiver(null, intentFilter, Context.RECEIVER_EXPORTED);
		} else {
			intent = context.registerReceiver(null, intentFilter);
		}
		if (intent != null) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// A missing extra defaults to -1, and a zero scale would divide by zero, so either
			// case yields the -1 level instead.
			if (level < 0 || scale <= 0) {
				batteryInfo.mBatteryLevel = BATTERY_LEVEL_INVALID;
				Log.d(TAG, "getBatteryInfo(): level or scale is invalid value");
			} else {
				// Integer percentage, truncated: level 45 of scale 50 gives 90, and level 1 of
				// scale 3 gives 33.
				batteryInfo.mBatteryLevel = level * 100 / scale;
			}
			batteryInfo.mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BATTERY_STATUS_INVALID);
			batteryInfo.mBatteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BATTERY_PLUGGED_INVALID);
			// Defaults to Integer.MIN_VALUE rather than -1, since a real reading in tenths of a
			// degree can itself be negative.
			batteryInfo.mBatteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
		} else {
			Log.d(TAG, "getBatteryInfo(): intent is null");
			// The whole result becomes null rather than an object holding invalid fields.
			batteryInfo = null;
		}
		Log.d(TAG, "getBatteryInfo(): " + batteryInfo);
		return batteryInfo;
	}

	/**
	 * バッテリー残量を取得する。
	 * 0～100（%）で取得できる。-1の時は値を取得できなかった状態。
	 * @return 0～100の数値 / 無効な値の場合は-1
	 */
	public int getBatteryLevel() {
		return mBatteryLevel;
	}

	/**
	 * バッテリーの電力元情報を取得する。
	 * @return <br>
	 * android.os.BatteryManager.BATTERY_PLUGGED_AC(1):ACで駆動中<br>
	 * android.os.BatteryManager.BATTERY_PLUGGED_USB(2):USBで駆動中<br>
	 * android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS(4):ワイヤレス駆動中<br>
	 * 0:バッテリで駆動中<br>
	 * -1:有効な値でなかった
	 */
	public int getBatteryPlugged() {
		return mBatteryPlugged;
	}

	/**
	 * バッテリーの状態そのもの(充電か放電かなど)を取得する。
	 * @return 
	 * android.os.BatteryManager.BATTERY_STATUS_CHARGING(2):充電中<br>
	 * android.os.BatteryManager.BATTERY_STATUS_DISCHARGING(3):放電中<br>
	 * android.os.BatteryManager.BATTERY_STATUS_FULL(5):フル充電中<br>
	 * android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING(4):充電していない ※ 充電中でもAC(USB)ライン
	 * 外している時はこの状態になることもある<br>
	 * android.os.BatteryManager.BATTERY_STATUS_UNKNOWN(1):不明<br>
	 * -1:有効な値でなかった
	 */
	public int getBatteryStatus() {
		return mBatteryStatus;
	}
	
	/**
	 * バッテリーの温度を取得する。
	 * @return 0.1℃単位で取得する
	 */
	public int getBatteryTemperature() {
		return mBatteryTemperature;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(BatteryInfo.class.getSimpleName());
		builder.append(" {");
		builder.append("level = ");
		builder.append(mBatteryLevel);
		builder.append(", ");
		builder.append("status = ");
		builder.append(mBatteryStatus);
		builder.append(", ");
		builder.append("plugged = ");
		builder.append(mBatteryPlugged);
		builder.append(", ");
		builder.append("temperature = ");
		builder.append(mBatteryTemperature);
		builder.append('}');
		return builder.toString();
	}
}
