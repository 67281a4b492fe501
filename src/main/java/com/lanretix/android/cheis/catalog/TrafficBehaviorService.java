/*
 * Runs traffic-behaviour database updates on an AsyncTask background thread and reports the
 * outcome as a DB_UPDATE broadcast. Each constructor fixes one mode. The two-argument one writes a
 * TrafficBehaviorData record. The other applies catalog changes (whitelist, record count, learning
 * period, deterioration percentage) through TrafficBehaviorOperation. doInBackground picks the
 * work from the mode and ends by broadcasting a boolean result.
 */
package com.lanretix.android.cheis.catalog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanretix.android.cheis.data.TrafficBehaviorData;
import com.lanretix.android.cheis.data.TrafficBehaviorOperation;
import com.lanretix.android.cheis.service.PackageInfo;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;

/**
 * トラヒック行動判定機能 DB更新 非同期タスククラス
 */
public class TrafficBehaviorService extends AsyncTask<String, Void, Void> {
	private static final String TAG = "TrafficBehaviorService";
	/** コンテキスト */
	private Context mContext = null;

	/** 対象データ */
	private TrafficBehaviorData mTrafficBehaviorData = null;


	/** 処理種別 */
	public enum DbAction {
		/** トラヒック行動判定データ更新 */
		dataUpdate,

		/** カタログファイル更新 */
		catalogFileUpdate
	}
	/**
	 * Both constructors set this, so doInBackground never sees it null; the -1 fields below stay
	 * unused in dataUpdate mode.
	 */
	private DbAction mAction;
	/** 学習期間変更判定 */
	private boolean mIsLeaningEndJudgeTimeChange = false;
	/** 必要レコード数変更判定 */
	private boolean mIsTtrafficRecordCountChange = false;
	/** 悪化判定率変更判定 */
	private boolean mIsDeteriorationJudgePercentageChange = false;
	/** ホワイトリスト */
	private PackageInfo[] mWhiteList = null;
	/** 必要レコード数 */
	private int mTrafficRecordCount = -1;
	/** 学習期間 */
	private int mLeaningEndJudgeTime = -1;
	/** 悪化判定率 */
	private int mDeteriorationJudgePercentage = -1;




	/**
	 * トラヒック行動判定機能 DB更新 実行
	 * @param context Context
	 * @param target 更新対象データ
	 */
	public TrafficBehaviorService(Context context, TrafficBehaviorData target) {
		mAction = DbAction.dataUpdate;

		// メンバ変数セット
		mContext = context;
		mTrafficBehaviorData = target;
	}

	/**
	 * トラヒック行動判定機能 カタログファイル更新
	 * @param context Context
	 * @param isLeaningEndJudgeTimeChange カタログファイル変更判定 学習期間変更有無
	 * @param isTtrafficRecordCountChange カタログファイル変更判定 必要レコード数変更有無
	 * @param isDeteriorationJudgePercentageChange カタログファイル変更判定 悪化判定率変更有無
	 * @param whiteList カタログファイル変更系データ 対象ホワイトリスト
	 * @param trafficRecordCount カタログファイル変更系データ 必要レコード数最新値
	 * @param leaningEndJudgeTime カタログファイル変更系データ 学習期間(日)
	 * @param deteriorationJudgePercentage カタログファイル変更系データ 悪化判定率(%)
	 */
	public TrafficBehaviorService(Context context, boolean isLeaningEndJudgeTimeChange, boolean isTtrafficRecordCountChange,
			boolean isDeteriorationJudgePercentageChange, PackageInfo[] whiteList,
			int trafficRecordCount, int leaningEndJudgeTime, int deteriorationJudgePercentage) {

		// メンバ変数セット
		mContext = context;
		mAction = DbAction.catalogFileUpdate;
		mIsLeaningEndJudgeTimeChange = isLeaningEndJudgeTimeChange;
		mIsTtrafficRecordCountChange = isTtrafficRecordCountChange;
		mIsDeteriorationJudgePercentageChange = isDeteriorationJudgePercentageChange;
		mWhiteList = whiteList;
		mTrafficRecordCount = trafficRecordCount;
		mLeaningEndJudgeTime = leaningEndJudgeTime;
		mDeteriorationJudgePercentage = deteriorationJudgePercentage;
	}

	@Override
	protected  Void doInBackground(String... arg0) {
		Log.d(TAG, "start - doInBackground(String... arg0)");
		boolean ret = false;
		// A dataUpdate task with a null record does no work and broadcasts false.
		if(mAction.equals(DbAction.dataUpdate)) {
			if(mTrafficBehaviorData != null) {
				TrafficBehaviorOperation dataUpdate = new TrafficBehaviorOperation(mContext, mTrafficBehaviorData);
				ret = dataUpdate.dataUpdate();
				// The caller's record is cleared after the write, whether or not the write
				// succeeded, so the same object must not be reused in the expectation that it
				// keeps its old contents.
				mTrafficBehaviorData.clear();
			}
		}else if(mAction.equals(DbAction.catalogFileUpdate)) {
			TrafficBehaviorOperation dataUpdate = new TrafficBehaviorOperation(mContext);

			// 学習期間の変更判定
			if(mIsLeaningEndJudgeTimeChange) {

				// A learning-period change resets everything via systemUpdateAllClear. It skips
				// the whitelist and count updates and reports success without checking a result.
				dataUpdate.systemUpdateAllClear();
				ret = true;

			}else {
				// The whitelist update runs first, and a false result skips the remaining steps.
				// If both the record count and the percentage changed, only systemUpdateStudyCount
				// runs, and it also receives the percentage.
				ret = dataUpdate.systemUpdateWhiteList(mWhiteList);

				if(ret && mIsTtrafficRecordCountChange) {

					ret = dataUpdate.systemUpdateStudyCount(mTrafficRecordCount, mLeaningEndJudgeTime, mDeteriorationJudgePercentage);

				}else if(ret && mIsDeteriorationJudgePercentageChange) {

					ret = dataUpdate.systemUpdatePercentile(mLeaningEndJudgeTime, mDeteriorationJudgePercentage);
				}
			}
		}else {
			ret = false;
		}

		// Sent from the background thread; receivers read the result from the extra key spelled
		// DbUpdateResponce, which must match exactly.
		innerBroadcastEvent(mContext, ret);

		Log.d(TAG, "end - doInBackground(String... arg0)");
		return null;
	}

	/**
	 * トラヒック行動判定 DB更新結果の通知
	 * @param context Context
	 * @param isResponse 処理結果
	 */
	private void innerBroadcastEvent(Context context, boolean isResponse) {
		Intent serviceWork = new Intent("com.lanretix.android.checker_android.DB_UPDATE");
		serviceWork.putExtra("DbUpdateResponce", isResponse);
		serviceWork.setPackage(context.getPackageName());
		SendBroadcastWrapper.sendBroadcast(context, serviceWork);
	}
}
