/*
 * Collects per-second traffic measurements for one logging session and turns them into three
 * outputs: a detail log (a 121-slot ring of timestamped cumulative byte totals), an aggregated
 * result with average throughput, and an optional learned traffic-pattern record. startLog
 * snapshots the starting counters, writes the first row and starts a repeating timer. Each tick is
 * forwarded through a main-looper Handler to logRepeatTimerFired, which refreshes the TrafficStats
 * counters, writes a detail row every mGap ticks and feeds chkTrafficBehavior. chkTrafficBehavior
 * builds cumulative per-second traffic arrays and, once the stored record count reaches 30, tests
 * each second against stored percentiles and history through QualityChecker. stopLog must come
 * next: it stops the timer, settles the degradation verdict, and derives the end time, error code
 * and throughput into the caller's CMLogData. Only after that do getLogDetail, clearLog and
 * getTrafficBehaviorData accept calls.
 */
package com.lanretix.android.cheis.log;

import quality.QualityChecker;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.battery.BatteryInfo;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.data.TrafficBehaviorCtrlData;
import com.lanretix.android.cheis.data.TrafficBehaviorData;
import com.lanretix.android.cheis.data.TrafficBehaviorOperation;
import com.lanretix.android.cheis.data.TrafficBehaviorPercentileData;
import com.lanretix.android.cheis.data.TrafficBehaviorTrdatData;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.service.PackageInfo;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.RepeatTimer;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * One instance is reused across sessions: startLog or startAutoLog reset the counters, arrays and
 * flags a session uses, and mStatus decides which public calls are accepted.
 */
public class CMLog {
    private static final String TAG = "CMLog";

    // --------------------------------------------------------------------------------
    // 定数定義
    // --------------------------------------------------------------------------------
    public static final int SUCCESS = 0;                    // ret:成功
    /**
     * Return codes shared by the public methods; EBADSTATE means the call arrived in the wrong
     * mStatus or mTrState, and EFAILED covers bad input or a failed lookup.
     */
    public static final int EFAILED = 3;                    // ret:失敗
    public static final int EBADSTATE = 2;                  // ret:状態不正

    public static final int BYTE_BIT_MULTIPLIER = 8;        // 8bit
    public static final int KBYTE_DIVISION = 1024;          // KB（1024byte）換算用
    public static final int MBYTE_DIVISION = 1048576;       // MB（1048576byte）換算用
    /**
     * TP_INVALID marks throughput for the three special package names checked throughout this
     * class; DATA_SIZE_INVALID marks byte totals once total-size reading has been switched off.
     */
    public static final int TP_INVALID = -2;                // 無効な測定期間のTP
    public static final int DATA_SIZE_INVALID = -3;         // 無効なデータ量

    // 詳細ログ出力range
    private static final int LOG_RANGE_MAX = 121;
    // 詳細ログ単位の測定パラメータのサイズ
    private static final int TP_ARRAY_MAX = 3720;
    // トラフィック変動量 保持件数最大
    private static final int TR_ARRAY_MAX = 3600; // 3600=60[min]*60[s]
    // トラフィック変動量 値の種類
    private static final int TRAFFIC_AMOUNT_KIND_RX = 1;            // 下り
    /**
     * Selects which direction's cumulative value chkTrafficBehavior compares with the stored
     * percentiles; getTrafficBehaviorData picks one of the two for the next session.
     */
    private static final int TRAFFIC_AMOUNT_KIND_TX = 2;            // 上り

    // TP種別
    private static final int TP_KIND_RX = 0;               // 下り TP
    /**
     * Selector for getTp: RX and TX average their own sample arrays, and INVALID only stores
     * TP_INVALID in both result fields.
     */
    private static final int TP_KIND_TX = 1;               // 上り TP
    private static final int TP_KIND_INVALID = 2;          // 無効

    /**
     * Compared with the package's output name in makeLogDetail to switch on the browser
     * data-volume cutoff.
     */
    private static final String OUTPUTNAME_BROWSER = "ﾌﾞﾗｳｻﾞ通信";

    // 障害有無
    public static final int NETWORK_DETERIORATION_NORMAL_END = 0;
    /**
     * Values getErrorCode can write to mNetworkDeterioration: link loss outranks a degradation
     * verdict, and the study-phase value is used when neither the operation phase nor a special
     * package name applies.
     */
    public static final int NETWORK_DETERIORATION_NETWORK_ERR = 1;
    public static final int NETWORK_DETERIORATION_TRAFFIC_BEHAVIOR = 2;
    public static final int NETWORK_DETERIORATION_STUDY_PHASE = 9;
    public static final int NETWORK_DETERIORATION_LINK_LOST = 10;

    // 自動測定 障害有無
    public static final int AUTO_LOG_NORMAL_END = 0;                        // 正常終了：無回線障害
    public static final int AUTO_LOG_NETWORK_ERR = 1;                       // エラー：無回線障害
    public static final int AUTO_LOG_CONNECT_ERR = 3;                       // エラー：回線接続
    public static final int AUTO_LOG_NORMAL_END_LINK_LOST = 10;             // 正常終了：無回線リンクロスト
    public static final int AUTO_LOG_NETWORK_ERR_LINK_LOST = 11;            // エラー：無回線リンクロスト
    public static final int AUTO_LOG_CONNECT_ERR_LINK_LOST = 13;            // エラー：回線接続リンクロスト
    public static final int AUTO_LOG_PROTOCOL_INVALID_CATALOG_PARAMS = 99;  // プロトコル不正(カタログ値の種類不整合)

    // 回線制限モード
    public static final int NETWORK_MODE_LTE_GSM_WCDMA = 1;
    public static final int NETWORK_MODE_WCDMA_PREF = 3;
    public static final int NETWORK_MODE_NR_LTE_GSM_WCDMA = 2;
    public static final int NETWORK_MODE_OTHERS = 99;

    // 算出時刻のウィンドウ間隔
    private static final int TR_TIME_WINDOW_GAP = 1;                // 単位 秒
    // 運用フェーズに移行する保存件数
    private static final int TR_OPERATION_PHASE_COUNT = 30;         // 計30回

    // トラフィック学習状態の定義（mTrState）
    private static final int TR_STATE_STOP = 0;            // トラフィック変動量 算出停止状態
    /**
     * mTrState normally goes from STOP to DATA_COLLECTION in startChkTrafficBehavior, to
     * END_DECISION once mSCycleNum reaches mTrafficStopTime, to CYCLE_STOP in
     * chkTrafficBehaviorCycleStop and to SAVE in getTrafficBehaviorData; clearTrafficStudyData
     * resets to STOP only from CYCLE_STOP or STOP.
     */
    private static final int TR_STATE_DATA_COLLECTION = 1; // トラフィック変動量 算出中状態
    private static final int TR_STATE_END_DECISION = 2;    // 終話ロス判定 実施中状態
    private static final int TR_STATE_CYCLE_STOP = 3;      // トラフィック変動量 算出停止状態（定周期待機中）
    private static final int TR_STATE_SAVE = 4;            // トラフィック変動量（学習データ）保存中状態

    // ログ収集状態（mStatus）
    private static final int STOP_DONE = 2;
    /**
     * mStatus starts at BEFORE_START, becomes BEFORE_STOP when a session starts and STOP_DONE
     * after stopLog; start methods refuse BEFORE_STOP, while clearLog and getLogDetail accept only
     * STOP_DONE.
     */
    private static final int BEFORE_START = 0;
    private static final int BEFORE_STOP = 1;

    /**
     * The only message code the repeat-timer thread posts; the Handler turns it into a
     * logRepeatTimerFired call.
     */
    private static final int HANDLER_MESSAGE_LOG_REPEAT_TIMER_FIRED = 1;

    // パラメータ
    private PackageInfo mAppPackage;

    /**
     * Replaced by startLog's argument; the constructor's fresh instance carries whatever defaults
     * CMLogTrafficStudyParam has until then, and startAutoLog keeps the current one.
     */
    private CMLogTrafficStudyParam mTrParam;
    private final Context mContext;// Context

    // その他
    private final CMLogDetail[] mDetailArray;// 詳細ログ用
    /**
     * Snapshot of the detail ring taken once mSCycleNum reaches mTrafficStopTime;
     * mDetailArrayTrafficSize counts its valid leading entries, and zero means no snapshot exists
     * yet.
     */
    private final CMLogDetail[] mDetailArrayTraffic;// 詳細ログ用(終話ロス 定周期算出分)
    private int mDetailArrayTrafficSize;
    /**
     * mGap is the number of timer ticks between detail rows and also the divisor in per-row
     * throughput; together with mRange it decides how many recent rows getLogDetail returns.
     */
    private final int mGap;// 詳細ログ単位[s]
    private final int mRange;// 詳細ログ出力range[pt]

    private CMLogResult mResultData;// 集約ログ用

    private MgrService mService;// サービス
    private TelephonyManager mTelephonyManager;// TelephonyManager

    // TP測定の配列
    private double[] mTpArray;// 1件あたり[Kbps]
    /**
     * Per-row throughput samples in kbps, appended by makeLogDetail without wrapping and averaged
     * by getTp; -1 marks rows written before the start delay passed.
     */
    private double[] mTxTpArray;// 1件あたり[Kbps]

    // TR:ネットワークトラヒック変動量の算出
    private final long[] mRxTrArray;// 経過秒ごとの累積値
    /**
     * Cumulative traffic per elapsed window: entry i holds the sum of window values 0..i, so
     * window values 100, 50 and 0 give entries 100, 150 and 150.
     */
    private final long[] mTxTrArray;// 経過秒ごとの累積値

    /**
     * Per-window QualityChecker verdicts, indexed like the traffic arrays;
     * chkTrafficBehaviorCycleStop counts the true entries among the first
     * mTrafficChkDataSaveEnableCnt.
     */
    private final boolean[] mQualityCheckerRetArray;// 劣化ありと判定されたかどうかのフラグ配列

    private int mTrState;// トラフィック学習状態
    private int mCurTrIdx;// TR:現在のindex
    /**
     * Seconds subtracted from the current time for the end timestamp in stopLog and from
     * mSCycleNum when sizing the savable data; each start method resets it to 0.
     */
    private int mEndLogDecisionTime;// 終話ロス判定時刻[sec]
    private int mSCycleNum;// 定周期の実行回数[sec]
    /**
     * 1-based window number; window n is due once n seconds have passed since mMakeLogStartTime.
     */
    private int mCurWinNr;// ウィンドウの番号
    /**
     * Packet and byte counters at the end of the previous computed traffic window; each window's
     * deltas are taken against these four values.
     */
    private long mRxTotalPacketsBase;
    private long mTxTotalPacketsBase;
    private long mRxTotalDataSizeBaseTraffic;
    private long mTxTotalDataSizeBaseTraffic;
    private int mDeteriorationCnt;// 劣化個数集計用
    private long mMakeLogStartTime;// ログ生成処理の開始時刻
    /**
     * The operation flag is set when the stored count reaches 30; the study flag lets ticks call
     * chkTrafficBehavior, and the quality-check flag lets it call QualityChecker in the operation
     * phase.
     */
    private boolean mTrafficChkOperationFlg;// 運用フェーズフラグ
    private boolean mTrafficChkStudyFlg;
    private boolean mTrafficChkQualityCheckFlg;
    private boolean mIsDegradationFlg;// 劣化検知フラグ
    private boolean mIsLinkLostFlg;// リンクロストフラグ
    /**
     * Chooses Rx or Tx cumulative values for the percentile test; loaded from the stored control
     * data in startChkTrafficBehavior.
     */
    private int mTrafficAmountKind;// トラフィック変動量の種類
    private TrafficBehaviorOperation mTrafficOperation;// 終話ロス
    /**
     * Number of leading windows that getTrafficBehaviorData will write, computed in
     * chkTrafficBehaviorCycleStop; zero or less makes getTrafficBehaviorData return null.
     */
    private int mTrafficChkDataSaveEnableCnt;// DBに保存可能なデータ数
    private int mTrafficChkDataStoreCnt;// DBから取得した保存しているデータ数
    /**
     * Set from the package's base network type on the first detail row and used as part of the
     * traffic database key; -1 means not known yet.
     */
    private int mStartCommSystem;// ログ収集開始時のcommSystem
    private WifiInfo mWifiInfo;

    private RepeatTimer mRepeatTimer;

    /**
     * Bound to the main looper, so logRepeatTimerFired and the state it changes run on the main
     * thread even though RepeatTimer fires elsewhere; returning true marks every message as
     * handled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    Log.d(TAG, "handleMessage(): " + message);
                    if (message.what == HANDLER_MESSAGE_LOG_REPEAT_TIMER_FIRED) {
                        logRepeatTimerFired();
                    }
                    return true;
                }
            });

    // 前回値
    private long mRxTotalDataSizeShare;
    /**
     * Latest counter readings accepted by getDataSize; each may never decrease between reads, and
     * the start methods seed them from the package's own counters.
     */
    private long mTxTotalDataSizeShare;
    private long mRxTotalPacketsShare;
    private long mTxTotalPacketsShare;

    /**
     * The row totals last written, in KB, used for the browser cutoff and copied into the result
     * by stopLog; the Base fields are the byte counters at session start that totals are measured
     * from.
     */
    private long mTotalDataSize;
    private long mTxTotalDataSize;
    private long mTotalDataSizeBase;
    private long mTxTotalDataSizeBase;

    // 変数
    private int mCurDetailIdx;// 詳細ログ:現在のindex
    private int mMakeLogNum;// ログ出力回数
    private int mCurTpIdx;// Rx測定用:現在のindex
    private int mRecTpNum;// Rx測定用:記録件数
    private int mCurTxTpIdx;// Tx測定用:現在のindex
    private int mRecTxTpNum;// Tx測定用:記録件数
    /**
     * Seconds after start during which per-row throughput stays -1; makeLogDetail compares it with
     * mMakeLogNum*mGap.
     */
    private int mTpDelay;// TP算出開始までの遅延[s]
    private ConnectivityManager mConnectivityManager;// ConnectivityManager
    private int mCommSystem;
    /**
     * Timestamp of the first row whose browser total crossed the threshold; once set it stays
     * until the next start and overrides the end time in stopLog.
     */
    private String mBrowserOverTime;// ﾌﾞﾗｳｻﾞ通信で規定のデータ利用量を超えた時刻
    private String mApn;
    /**
     * Passed to SystemServices.getCommSystem; the constructor's default is replaced by the
     * package's value in each start method.
     */
    private int mNetworkRoaming;// 回線のローミング有効無効フラグ
    private int mStatus;// ステータス
    /**
     * Cleared only for the two package names that getRxDataSize also checks, when a counter read
     * fails; afterwards logRepeatTimerFired skips getDataSize and rows carry DATA_SIZE_INVALID.
     */
    private boolean mIsOutputTotalDataSize = true; // トータルデータ量の出力フラグ

    // コンストラクタ
    public CMLog(Context context, MgrService service, int gap, int range) {
        // Allocates every buffer once at a fixed size so later sessions reuse them; gap and range
        // stay fixed for the instance's life, and mStatus starts at BEFORE_START.
        Log.d(TAG, "createInstance()");

        mService = service;
        mContext = context;
        // Default roaming flag used by getCommSystem until a start method copies the package's own
        // value.
        mNetworkRoaming = 2;

        mResultData = new CMLogResult();
        mDetailArray = new CMLogDetail[LOG_RANGE_MAX];
        for (int i = 0; i < LOG_RANGE_MAX; i++) {
            if (mDetailArray[i] == null) {
                mDetailArray[i] = new CMLogDetail();
            }
        }

        mDetailArrayTraffic = new CMLogDetail[LOG_RANGE_MAX];
        for (int i = 0; i < LOG_RANGE_MAX; i++) {
            if (mDetailArrayTraffic[i] == null) {
                mDetailArrayTraffic[i] = new CMLogDetail();
            }
        }
        mDetailArrayTrafficSize = 0;

        mTpArray = new double[TP_ARRAY_MAX];
        mTxTpArray = new double[TP_ARRAY_MAX];

        mTrParam = new CMLogTrafficStudyParam();
        mTrafficOperation = null;

        mRxTrArray = new long[TR_ARRAY_MAX];
        mTxTrArray = new long[TR_ARRAY_MAX];
        mQualityCheckerRetArray = new boolean[TR_ARRAY_MAX];

        mGap = gap;
        mRange = range;

        mTelephonyManager = null;

        mStatus = 0;
        mCurDetailIdx = 0;
        mMakeLogNum = 0;
        mCurTpIdx = 0;
        mRecTpNum = 0;
        mCurTxTpIdx = 0;
        mRecTxTpNum = 0;

        // 通信方式未取得
        mCommSystem = -1;
        mStartCommSystem = -1;

        mTotalDataSize = 0;
        mTxTotalDataSize = 0;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief 終話ロス
     */
    private void chkTrafficBehavior() {
        // Called from logRepeatTimerFired in DATA_COLLECTION or END_DECISION. It computes at most
        // one traffic window per call and only in DATA_COLLECTION, paced by real elapsed time
        // rather than by the tick count; in END_DECISION nothing changes.
        Log.d(TAG, "chkTrafficBehavior()");
        Log.d(TAG, "trState = " + mTrState);

        if (mTrafficOperation == null) {
            Log.d(TAG, "chkTrafficBehavior(): mTrafficOperation is null");
            return;
        }

        // 最新の累積値を取得
        long tmpRxTotalDataSizeShare = mRxTotalDataSizeShare;
        long tmpTxTotalDataSizeShare = mTxTotalDataSizeShare;
        long tmpRxTotalPacketsShare = mRxTotalPacketsShare;
        long tmpTxTotalPacketsShare = mTxTotalPacketsShare;

        long curTime = System.currentTimeMillis();
        boolean WindowTimeOverFlg = false;

        // 経過時間が現在のウィンドウの時刻に達しているかをチェック
        long winTime = (long) mCurWinNr * TR_TIME_WINDOW_GAP; // 単位 秒
        // Window n is due after n*1000 ms since mMakeLogStartTime, so the third window needs 3000
        // ms elapsed. A tick arriving earlier computes nothing and leaves the bases unchanged, so
        // its bytes fall into the next window.
        if (curTime - mMakeLogStartTime >= (winTime * 1000)) {
            // 算出中状態の場合のみ変動量を算出
            if (mTrState == TR_STATE_DATA_COLLECTION) {
                // ウィンドウのインクリメント
                mCurWinNr++;

                // 前回値からのトラフィック変動量を算出
                long rxTrafficCurrentValue = 0;
                long txTrafficCurrentValue = 0;
                // The Rx value is the byte delta scaled by the Rx/Tx packet ratio: 10000 bytes
                // with 20 Rx and 5 Tx packets gives 10000*20/5 = 40000. With no new Tx packets the
                // division is skipped and the same input gives 200000; no new Rx packets gives 0.
                if (0 < tmpTxTotalPacketsShare - mTxTotalPacketsBase) {
                    rxTrafficCurrentValue = (tmpRxTotalDataSizeShare - mRxTotalDataSizeBaseTraffic)
                            * (tmpRxTotalPacketsShare - mRxTotalPacketsBase)
                            / (tmpTxTotalPacketsShare - mTxTotalPacketsBase);
                } else {
                    rxTrafficCurrentValue = (tmpRxTotalDataSizeShare - mRxTotalDataSizeBaseTraffic)
                            * (tmpRxTotalPacketsShare - mRxTotalPacketsBase);
                }
                // Tx mirrors the Rx formula with the roles swapped, dividing by the Rx packet
                // delta only when it is positive.
                if (0 < tmpRxTotalPacketsShare - mRxTotalPacketsBase) {
                    txTrafficCurrentValue = (tmpTxTotalDataSizeShare - mTxTotalDataSizeBaseTraffic)
                            * (tmpTxTotalPacketsShare - mTxTotalPacketsBase)
                            / (tmpRxTotalPacketsShare - mRxTotalPacketsBase);
                } else {
                    txTrafficCurrentValue = (tmpTxTotalDataSizeShare - mTxTotalDataSizeBaseTraffic)
                            * (tmpTxTotalPacketsShare - mTxTotalPacketsBase);
                }

                // Guards the fixed 3600-entry arrays; an index past them stops the study instead
                // of writing.
                if (mCurTrIdx < mRxTrArray.length && mCurTrIdx < mTxTrArray.length) {
                    // トラフィック変動量加算(累積値の保持)
                    if (1 <= mCurTrIdx) {
                        mRxTrArray[mCurTrIdx] = rxTrafficCurrentValue
                                + mRxTrArray[mCurTrIdx - 1];
                        mTxTrArray[mCurTrIdx] = txTrafficCurrentValue
                                + mTxTrArray[mCurTrIdx - 1];
                    } else {
                        mRxTrArray[mCurTrIdx] = rxTrafficCurrentValue;
                        mTxTrArray[mCurTrIdx] = txTrafficCurrentValue;
                    }
                    Log.d(TAG, "RxTraffic(" + (mCurTrIdx + 1) + "s), "
                            + mRxTrArray[mCurTrIdx] + ", (+"
                            + rxTrafficCurrentValue + ")");
                    Log.d(TAG, "TxTraffic(" + (mCurTrIdx + 1) + "s), "
                            + mTxTrArray[mCurTrIdx] + ", (+"
                            + txTrafficCurrentValue + ")");

                    // 劣化判定（運用フェーズかつ、劣化判定有効時のみ判定）
                    if (mTrafficChkOperationFlg && mTrafficChkQualityCheckFlg) {
                        double fncFactor = 0.0;
                        long qualityCurrentValue = 0;

                        TrafficBehaviorPercentileData percentileData = mTrafficOperation
                                .getTrafficBehaviorPercentileData(mCurTrIdx);
                        // Without percentile data for this index both values stay 0, the
                        // comparison below is false and no check runs.
                        if (percentileData != null) {
                            // 各パラメータ取得
                            if (TRAFFIC_AMOUNT_KIND_RX == mTrafficAmountKind) {
                                qualityCurrentValue = mRxTrArray[mCurTrIdx];
                                fncFactor = percentileData.mRx;
                            } else {
                                qualityCurrentValue = mTxTrArray[mCurTrIdx];
                                fncFactor = percentileData.mTx;
                            }
                        }

                        // パーセンタイル値を下回った場合のみ劣化判定を行う
                        if ((double) qualityCurrentValue < fncFactor) {
                            ArrayList<TrafficBehaviorTrdatData> list = mTrafficOperation
                                    .getTrafficBehaviorTrdatData(mCurTrIdx);
                            if (list != null) {
                                int i = 0;
                                int listSize = list.size();

                                // 劣化判定ロジック
                                if (listSize > 0) {
                                    // The array holds every stored history value for this second
                                    // with the current value as its last element, so 29 history
                                    // rows give 30 elements.
                                    double[] values = new double[listSize + 1];
                                    Iterator<TrafficBehaviorTrdatData> it = list
                                            .iterator();
                                    while (it.hasNext()) {
                                        TrafficBehaviorTrdatData data = it.next();
                                        if (TRAFFIC_AMOUNT_KIND_RX == mTrafficAmountKind) {
                                            values[i] = (double) data.mRx;
                                        } else {
                                            values[i] = (double) data.mTx;
                                        }
                                        i++;
                                    }
                                    values[listSize] = qualityCurrentValue;
                                    // An exception from QualityChecker is logged and leaves this
                                    // index's verdict as it was, which is false after
                                    // clearTrafficStudyData.
                                    try {
                                        mQualityCheckerRetArray[mCurTrIdx] = QualityChecker
                                                .work(values);
                                        Log.d(TAG, "QualityChecker.work()-ret: "
                                                + mQualityCheckerRetArray[mCurTrIdx]);
                                        Log.d(TAG, "trArray:"
                                                + Arrays.toString(values));

                                        // The result flag is not set here;
                                        // chkTrafficBehaviorCycleStop recounts the verdict array
                                        // and sets mIsDegradationFlg, so this running count only
                                        // feeds the log line.
                                        if (mQualityCheckerRetArray[mCurTrIdx]) {
                                            mDeteriorationCnt++;

                                            if (mDeteriorationCnt >= mTrParam.mDegradationCount) {
                                                Log.d(TAG,
                                                        "chkTrafficBehavior(): 劣化検知：暫定");
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.w(TAG, "Exception1", e);
                                        Log.w(TAG, "QualityChecker.work()-Exception");
                                        Log.w(TAG, "trArray:"
                                                + Arrays.toString(values));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // An index beyond the arrays ends the study for this session: the database is
                    // closed and the state moves to CYCLE_STOP.
                    chkTrafficBehaviorCycleStop();
                    Log.e(TAG, "chkTrafficBehavior(): トラフィック変動量 保持エリア超過");
                }

                WindowTimeOverFlg = true;
            }
        } else {
            // 算出回数に対して経過時間が不足している場合
            if (AppOption.isDebug()) {
                String toastMsg = "\uff84\uff97\uff8c\uff68\uff6f\uff78\u5909\u52d5\u91cf\uff81\uff6a\uff6f\uff78\u306b\u304a\u3044\u3066\u3001\u7b97\u51fa\u56de\u6570\u306b\u5bfe\u3057\u3066\u7d4c\u904e\u6642\u9593\u304c\u4e0d\u8db3\u3057\u3066\u3044\u307e\u3059";
                Toast.makeText(mContext,
                        toastMsg,
                        Toast.LENGTH_SHORT).show();
            }
            Log.w(TAG, "chkTrafficBehavior(): count unmatched");
        }

        // 算出停止時間以上経過した場合、終話ロス判定 実施中状態に移行する
        if (mTrState == TR_STATE_DATA_COLLECTION
                && mSCycleNum >= mTrParam.mTrafficStopTime) {
            Log.d(TAG, "chkTrafficBehavior(): 算出停止時間経過");
            mTrState = TR_STATE_END_DECISION;
        }

        // Bases move only when a window was computed, so each delta covers exactly the bytes since
        // the previous computed window.
        if (WindowTimeOverFlg) {
            /* 今回の値をベースに更新 */
            mTxTotalPacketsBase = tmpTxTotalPacketsShare;
            mRxTotalPacketsBase = tmpRxTotalPacketsShare;
            mRxTotalDataSizeBaseTraffic = tmpRxTotalDataSizeShare;
            mTxTotalDataSizeBaseTraffic = tmpTxTotalDataSizeShare;
            // The index stops at 3599; reaching that limit stops the study rather than moving past
            // the arrays.
            if (mCurTrIdx < (mRxTrArray.length - 1)) {
                mCurTrIdx++;
            } else {
                Log.e(TAG, "chkTrafficBehavior(): トラフィック変動量 経過時間 最大値超過");
                chkTrafficBehaviorCycleStop();
            }
        }

    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief 詳細ログ用のエリアをクリアします。
     */
    // ----------------------------------------------------------------------------------------------------
    private void clearDetailArray(CMLogDetail[] ca) {
        // Resets only the fields makeLogDetail writes; the array must have LOG_RANGE_MAX non-null
        // entries, which the constructor provides.
        Log.d(TAG, "clearDetailArray()");

        for (int i = 0; i < LOG_RANGE_MAX; i++) {
            ca[i].mDateTime = null;
            ca[i].mUnalteredDataSize = 0;// トータルデータ量（単位:byte）
            ca[i].mDataSize = 0;// トータルデータ量（単位:KB）
            ca[i].mUnalteredTxDataSize = 0;
            ca[i].mTxDataSize = 0;
        }
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief 終話ロス
     */
    private void closeChkTrafficDataBase() {
        // The reference is nulled after closing, so a second call does nothing, and
        // chkTrafficBehavior treats the null as "no study running".
        Log.d(TAG, "closeChkTrafficDataBase()");
        if (mTrafficOperation != null) {
            mTrafficOperation.closeDataBase();
            mTrafficOperation = null;
        }
    }

    /**
     * 生成された詳細ログ配列のトップ位置を算出
     *
     * @param index 要求件数
     * @return トップ位置
     */
    private int getDetailTopIdx(int index) {
        // Returns the ring slot of the oldest of the newest `index` rows, so reading forward with
        // wrap-around yields them oldest first; curIdx is the slot last written. Without wrap: 5
        // rows written, mCurDetailIdx 5, curIdx 4, and index 3 gives 4-3+1 = 2, covering slots 2
        // to 4. Asking for 5 or more returns 0.
        int rtn = 0;

        Log.d(TAG, "getDetailTopIdx(): num = " + index);
        int curIdx = mCurDetailIdx == 0 ? LOG_RANGE_MAX - 1 : mCurDetailIdx - 1;
        if (mMakeLogNum == 0) {
            curIdx = 0;
        }
        // After the ring has filled: with 200 rows written and mCurDetailIdx 10, curIdx is 9;
        // asking for 20 gives 122-(20-9) = 111, so reading runs through 111..120 and then 0..9,
        // twenty rows.
        if (mMakeLogNum >= LOG_RANGE_MAX) {
            if (index > curIdx + 1) {
                rtn = LOG_RANGE_MAX + 1 - (index - curIdx);
            } else {
                rtn = curIdx - index + 1;
            }
        } else {
            if (index >= mMakeLogNum) {
                rtn = 0;
            } else {
                rtn = curIdx - index + 1;
            }
        }
        Log.d(TAG, "getDetailTopIdx(): " + rtn);
        return rtn;

    }

    private int getErrorCode() {
        // Link loss comes first. Otherwise the degradation verdict decides when the operation
        // phase was reached or the package is one of the three special names, and the study-phase
        // value applies to everyone else. Special names cannot reach the operation phase or set
        // the degradation flag, so they get 0 unless link loss was reported.
        int error = NETWORK_DETERIORATION_NETWORK_ERR;

        // リンクロストの場合
        if (mIsLinkLostFlg) {
            error = NETWORK_DETERIORATION_LINK_LOST;
        }
        // 終話ロスを実施している場合
        else if (mTrafficChkOperationFlg
                || mAppPackage.mPackageName.equals("音声発信")
                || mAppPackage.mPackageName.equals("音声着信")
                || mAppPackage.mPackageName.equals("自動通信")) {
            // 障害発生の場合
            if (mIsDegradationFlg) {
                error = NETWORK_DETERIORATION_TRAFFIC_BEHAVIOR;
            } else {
                error = NETWORK_DETERIORATION_NORMAL_END;
            }
        } else {
            error = NETWORK_DETERIORATION_STUDY_PHASE;
        }

        // ログ出力
        Log.d(TAG, "getErrorCode(): " + error);

        return error;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief 詳細ログ要求件数を算出します。
     * @param range 詳細ログ出力range
     * @retval 要求件数
     */
    // ----------------------------------------------------------------------------------------------------
    private int getReturnDetailDataNum(int range) {
        // Rows needed to cover range seconds at one row per mGap ticks, counting both ends: range
        // 120 with gap 1 gives 121, and range 60 with gap 2 gives 31. The result is capped by the
        // rows actually written.
        int rtn = 0;

        Log.d(TAG, "getReturnDetailDataNum()");

        rtn = range / mGap + 1;
        if (mMakeLogNum < rtn) {
            rtn = mMakeLogNum;
        }

        return rtn;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief RxDataSizeを取得します。
     * @retval RxDataSize
     */
    // ----------------------------------------------------------------------------------------------------
    private long getRxDataSize() {
        // The two voice-related package names read mobile-interface counters only; every other
        // package reads the device-wide totals TrafficStats reports.
        long rxDataSize;

        if (mAppPackage.mPackageName.equals("音声着信") || mAppPackage.mPackageName.equals("音声発信")) {
            rxDataSize = TrafficStats.getMobileRxBytes();
        } else {
            rxDataSize = TrafficStats.getTotalRxBytes();
        }

        return rxDataSize;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief 日付文字列より時刻を計算します。
     * @param time 日付文字列（yyyyMMddHHmmssSSS、不足桁は0で補完）
     * @retval 時刻（ミリ秒）
     */
    // ----------------------------------------------------------------------------------------------------
    public static long getStringTime(String time) {

        // Short inputs are right-padded with zeros to the 17-digit pattern, so an 8-digit
        // date-only string gets nine zeros and parses as midnight in the default time zone. Parse
        // failures and null input are caught, leaving the result 0.
        Log.d(TAG, "getStringTime(): time = " + time);

        long retTime = 0;
        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS",
                Locale.JAPAN);
        Date date = null;
        try {
            String targetTime = time;
            if (17 > time.length()) {
                int insertCount = 17 - time.length();
                StringBuilder addTime = new StringBuilder(time);
                for (int i = 0; i < insertCount; i++) {
                    addTime.append("0");
                }
                targetTime = addTime.toString();

            }

            date = formatter.parse(targetTime);
            Calendar cal = Calendar.getInstance();

            if (date != null) {
                cal.setTime(date);
                retTime = cal.getTimeInMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "getStringTime(): retTime = " + retTime);
        return retTime;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief 時刻より日付文字列を計算します。
     * @param time ：Date.getTimeの結果値
     * @retval 日付文字列
     */
    // ----------------------------------------------------------------------------------------------------
    public static String getTimeString(long time) {

        // Produces 15 digits: yyyyMMddHHmmss in the default time zone plus tenths of a second,
        // taken as the first digit of the milliseconds. 345 ms appends 3 and 999 appends 9, while
        // anything under 100 appends 0 because a one- or two-digit value's first digit is not the
        // tenths digit.
        long curTime = time;

        Date date = new Date(curTime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int tmpMilliSec = cal.get(Calendar.MILLISECOND);
        int MilliSec = tmpMilliSec;
        String retString;
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);

        if (MilliSec < 100) {
            retString = format.format(date) + "0";
        } else {
            retString = format.format(date) + Integer.toString(MilliSec)
                    .charAt(0);
        }

        Log.d(TAG, "getTimeString(): time:" + time + "->" + retString);
        return retString;
    }

    /**
     * 最終TPを算出して、集約ログに格納します。
     *
     * @param kind TP種別
     */
    private void getTp(int kind) {
        // Averages one direction's per-row throughput over the active part of the session into
        // mResultData; TP_KIND_INVALID stores TP_INVALID in both directions instead. Leading rows
        // up to the first positive sample and trailing rows below the direction's threshold
        // (mLogCollectRxThroughput or mLogCollectTxThroughput) are excluded.
        Log.d(TAG, "getTp()");

        int depResult = 0;
        double[] tpResult = null;
        int effectiveDownloadTraffic = 0;
        int recNum = 0;
        double tpAve;

        switch (kind) {
            case TP_KIND_RX:
                depResult = mRecTpNum;
                tpResult = mTpArray;
                // 有効とみなすDL速度
                effectiveDownloadTraffic = mTrParam.mLogCollectRxThroughput;
                // 初期化
                mResultData.mTPave = 0.0;
                break;

            case TP_KIND_TX:
                depResult = mRecTxTpNum;
                tpResult = mTxTpArray;
                // 有効とみなすUL速度
                effectiveDownloadTraffic = mTrParam.mLogCollectTxThroughput;
                // 初期化
                mResultData.mTxTPave = 0.0;

                break;
            default:
            case TP_KIND_INVALID:

            {
                // recNum is still 0 here, so an invalid or unknown kind returns right after
                // storing its marker; an unknown kind stores 0.0.
                depResult = recNum;
                // 無効値を代入
                if (kind != TP_KIND_INVALID) {
                    mResultData.mTPave = 0.0;
                    mResultData.mTxTPave = 0.0;
                } else {
                    mResultData.mTPave = TP_INVALID;
                    mResultData.mTxTPave = TP_INVALID;
                }

                break;
            }
        }
        recNum = depResult;
        // With no samples the average stays at the 0.0 set above.
        if (recNum == 0) {
            Log.d(TAG, "getTp(): recNum is 0");
            return;
        }

        // 測定期間中全てマイナスの場合は、測定自体が正常に行われていないと判断し
        // 無効な値を代入だけする
        boolean isAllMinus = true;

        int startIndex = recNum;
        // 0より大きい値を持つ測定値が出てくるまで読み飛ばす
        for (int i = 0; i < recNum; i++) {
            if (tpResult[i] >= 0) {
                isAllMinus = false;
            }
            if (tpResult[i] > 0) {
                // 0より大きい場合、そこからが適切な測定値である
                startIndex = i;
                break;
            }
        }
        // 測定期間中全てマイナスの場合
        if (startIndex == recNum && isAllMinus) {
            tpAve = 989898.9;
        } else {
            // 正常値の中最後から有効と判断されるDL速度でない値は読み飛ばす
            int num = recNum - startIndex;
            // Walks back from the end dropping samples below the threshold: with threshold 100 the
            // example drops 20 and 50, stops at 800 and leaves num at 2.
            for (int i = recNum - 1; i >= startIndex; i--, num--) {
                if (tpResult[i] >= effectiveDownloadTraffic) {
                    break;
                }
            }
            if (num <= 0) {
                Log.d(TAG, "getTp(): calcNum under 0");
                return;
            }

            double retVal = 0.0;
            // Sums num samples from startIndex: (500+800)/2 = 650 kbps for the example. Samples
            // between startIndex and the last kept one count even when they are below the
            // threshold.
            for (int i = 0; i < TP_ARRAY_MAX; i++) {
                if (i < num) {
                    retVal += tpResult[i + startIndex];
                }
            }

            tpAve = retVal / num;
        }

        switch (kind) {
            case TP_KIND_RX:
                mResultData.mTPave = tpAve;
                break;

            case TP_KIND_TX:
                mResultData.mTxTPave = tpAve;
                break;

            default:
            case TP_KIND_INVALID:
                break;
        }
    }



    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief TxDataSizeを取得します。
     * @retval TxDataSize
     */
    // ----------------------------------------------------------------------------------------------------
    private long getTxDataSize() {
        // Uses the same package-name split as getRxDataSize, so both directions are read from the
        // same interface scope.
        long txDataSize;

        if (mAppPackage.mPackageName.equals("音声着信") || mAppPackage.mPackageName.equals("音声発信")) {
            txDataSize = TrafficStats.getMobileTxBytes();
        } else {
            txDataSize = TrafficStats.getTotalTxBytes();
        }

        return txDataSize;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief 詳細ログなどの測定を行います。
     */
    // ----------------------------------------------------------------------------------------------------
    private void logRepeatTimerFired() {

        // Runs on the main thread once per handled tick. mSCycleNum advances even when the read
        // fails, so the gap and stop-time checks count ticks, not successful reads.
        Log.d(TAG, "logRepeatTimerFired()");

        mSCycleNum++;// 測定実行回数
        // Once mIsOutputTotalDataSize is false the && skips getDataSize, so every later tick takes
        // the error branch below; for the voice names that branch still writes rows.
        if (mIsOutputTotalDataSize && getDataSize() == SUCCESS) {

            // 設定した測定間隔を満たしている時だけGET
            if (mSCycleNum % mGap == 0) {
                makeLogDetail();
            }
            // 終話ロス
            if (mTrafficChkStudyFlg
                    && (mTrState == TR_STATE_DATA_COLLECTION || mTrState == TR_STATE_END_DECISION)) {
                chkTrafficBehavior();
            }
        } else {
            Log.e(TAG, "logRepeatTimerFired(): Data size error.");
            // For the two voice package names a failed read switches to writing DATA_SIZE_INVALID
            // rows instead of ending the session; the return skips the broadcast.
            if (mAppPackage.mPackageName.equals("音声発信")
                    || mAppPackage.mPackageName.equals("音声着信")) {
                mIsOutputTotalDataSize = false;
                // 設定した測定間隔を満たしている時だけGET
                if (mSCycleNum % mGap == 0) {
                    makeLogDetail();
                }
                return;
            }

            // データ量に問題が生じているため
            // 現在のログ取得を中断させる
            Intent intent = new Intent(
                    "com.lanretix.android.checker_android.MgrService.action_log_destruction");
            intent.setPackage(mContext.getPackageName());
            SendBroadcastWrapper.sendBroadcast(mContext, intent);
        }

    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief 終話ロス
     */
    private int openChkTrafficDataBase(boolean readOnly) {
        // Assigns a new TrafficBehaviorOperation keyed by the package UID and mStartCommSystem, so
        // callers close the previous one first.
        Log.d(TAG, "openChkTrafficDataBase(): ReadOnly = " + readOnly);
        int ret = 0;

        mTrafficOperation = new TrafficBehaviorOperation(mContext,
                mAppPackage.mUID, mStartCommSystem);
        mTrafficOperation.openDataBase(readOnly);
        return ret;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief 終話ロスのStart
     */
    private int startChkTrafficBehavior(int CommSystem) {
        // Requires mTrState STOP and a known start network (not -1); the three special package
        // names are refused. On success the study database stays open read-only for
        // chkTrafficBehavior's percentile and history lookups, and collection begins.
        int ret = 0;

        Log.d(TAG, "startChkTrafficBehavior(): currentSystem = " + CommSystem);

        if (mTrState != TR_STATE_STOP) {
            Log.d(TAG, "startChkTrafficBehavior(): mTrState is not TR_STATE_STOP");
            return EBADSTATE;
        }

        // 通信方式の NODATA等のチェック
        if (CommSystem == -1) {
            Log.d(TAG, "startChkTrafficBehavior(): currentSystem is NO_COMM");
            return EFAILED;
        }

        // 測定定義の確認
        if (mAppPackage.mPackageName.equals("音声発信")
                || mAppPackage.mPackageName.equals("音声着信")
                || mAppPackage.mPackageName.equals("自動通信")) {
            Log.d(TAG, "startChkTrafficBehavior(): phone or auto logging");
            return EFAILED;// 後の処理に移行しないように
        }

        if (openChkTrafficDataBase(true) != 0) {
            Log.d(TAG, "startChkTrafficBehavior(): DB open failed");
            return EFAILED;// 後の処理に移行しないように
        }

        // 運用データの有無の判定
        mTrafficChkDataStoreCnt = 0;
        String tableName;
        TrafficBehaviorCtrlData ctrlData = mTrafficOperation
                .getTrafficBehaviorCtrlData();
        if (ctrlData == null) {
            tableName = "trdat"
                    + mAppPackage.mUID + "_" + CommSystem;
            Log.d(TAG, "startChkTrafficBehavior(): no ctrl tble. trad = "
                    + tableName);
        } else {
            tableName = ctrlData.mTableName;
            mTrafficChkDataStoreCnt = ctrlData.mStoreCnt;
            mTrafficAmountKind = ctrlData.mTrafficAmountKind;

            // 運用フェーズに移行判定
            if (TR_OPERATION_PHASE_COUNT <= mTrafficChkDataStoreCnt) {
                mTrafficChkOperationFlg = true;
                Log.d(TAG, "startChkTrafficBehavior(): 運用フェーズ");
            } else {
                mTrafficChkOperationFlg = false;
                Log.d(TAG, "startChkTrafficBehavior(): 学習フェーズ");

            }
        }

        Log.d(TAG,
                "startChkTrafficBehavior(): " + "trafficChkDataTable:"
                        + tableName + " " + "trafficChkDataStoreCnt:"
                        + mTrafficChkDataStoreCnt + " "
                        + "trafficTimeWindowMax:"
                        + mTrParam.mTrafficStopTime + " "
                        + "trafficAmountKind:"
                        + mTrafficAmountKind);

        // 算出中状態に変更
        mTrState = TR_STATE_DATA_COLLECTION;

        Log.d(TAG, "startChkTrafficBehavior(): トラフィック学習機能開始成功");

        return ret;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * @brief トラフィック変動量 算出結果の終話ロス
     */
    // ----------------------------------------------------------------------------------------------------
    public void chkTrafficBehaviorCycleStop() {
        // Closes the study database and, only from DATA_COLLECTION or END_DECISION, moves to
        // CYCLE_STOP and fixes the savable window count. In any other state it only closes and
        // logs, so a later call (stopLog after an array-full stop) does not recount.
        Log.d(TAG,
                "chkTrafficBehaviorCycleStop(): mTrState = " + mTrState);

        closeChkTrafficDataBase();

        if (mTrState == TR_STATE_DATA_COLLECTION
                || mTrState == TR_STATE_END_DECISION) {
            // 定周期 算出停止状態に移行
            mTrState = TR_STATE_CYCLE_STOP;

            // 保存可能件数を算出停止時間までに制限して設定
            if ((mSCycleNum - mEndLogDecisionTime) >= mTrParam.mTrafficStopTime) {
                mTrafficChkDataSaveEnableCnt = mTrParam.mTrafficStopTime;
            } else {
                mTrafficChkDataSaveEnableCnt = mSCycleNum
                        - mEndLogDecisionTime;
                if (mTrafficChkDataSaveEnableCnt < 0) {
                    mTrafficChkDataSaveEnableCnt = 0;
                }
            }
            Log.d(TAG, "mSCycleNum = " + mSCycleNum
                    + " mEndLogDecisionTime = " + mEndLogDecisionTime
                    + " mCurTrIdx = " + mCurTrIdx);

            // Degradation is decided from the savable verdicts only: with mDegradationCount 3,
            // true verdicts at windows 2, 7 and 9 set mIsDegradationFlg once the third is counted,
            // and verdicts past the savable count are ignored.
            if (mTrafficChkOperationFlg) {
                int deteriorationCount = 0;

                for (int i = 0; i < mTrafficChkDataSaveEnableCnt; i++) {
                    if (mQualityCheckerRetArray[i]) {
                        deteriorationCount++;
                        if (deteriorationCount >= mTrParam.mDegradationCount) {
                            Log.d(TAG, "劣化検知");
                            mIsDegradationFlg = true;
                        }
                    }
                }

                Log.d(TAG, "mQualityCheckerRetArray:"
                        + Arrays.toString(mQualityCheckerRetArray).substring(
                        0, 40));
            }

        }

        Log.d(TAG,
                "chkTrafficBehaviorCycleStop(): TrafficChkDataSaveEnableCnt = "
                        + mTrafficChkDataSaveEnableCnt);
    }

    /**
     * サービスの参照を解放します。
     */
    public void clear() {
        // Afterwards makeLogDetail returns immediately, getCommSystem returns -1 and both start
        // methods fail with EFAILED.
        mService = null;
    }

    /**
     * ログを削除します。
     *
     * @return 処理結果
     */
    public int clearLog() {
        // Allowed only after stopLog; the traffic arrays are left alone here and are reset by
        // clearTrafficStudyData.
        Log.d(TAG, "clearLog()");

        int ret = EFAILED;

        if (STOP_DONE == mStatus) {// ログ取得停止状態

            // ログエリアクリア
            clearDetailArray(mDetailArray);
            clearDetailArray(mDetailArrayTraffic);
            mDetailArrayTrafficSize = 0;
            for (int i = 0; i < TP_ARRAY_MAX; i++) {
                mTpArray[i] = 0.0;
                mTxTpArray[i] = 0.0;
            }

            ret = SUCCESS;

        } else {
            Log.d(TAG, "clearLog(): BAD STATE");
            ret = EBADSTATE;
        }
        return ret;
    }

    /**
     * 終話ロス
     *
     * @return 処理結果
     */
    public int clearTrafficStudyData() {
        // Refused in DATA_COLLECTION, END_DECISION and SAVE; the start methods set STOP
        // beforehand, so their own call always passes this check.
        Log.d(TAG, "clearTrafficStudyData()");

        int ret = SUCCESS;

        if (mTrState != TR_STATE_CYCLE_STOP && mTrState != TR_STATE_STOP) {
            Log.d(TAG,
                    "clearTrafficStudyData(): BAD STATE");
            return EBADSTATE;
        }

        for (int i = 0; i < TR_ARRAY_MAX; i++) {
            mRxTrArray[i] = 0;
            mTxTrArray[i] = 0;
            mQualityCheckerRetArray[i] = false;
        }
        mTrState = TR_STATE_STOP;

        return ret;
    }

    /**
     * 通信方式を返します。
     *
     * @return 処理結果
     */
    public int getCommSystem() {
        // Returns the second element of the array SystemServices reports, or -1 when the service
        // was released or the lookup throws NullPointerException; -1 is the same "no network"
        // value startChkTrafficBehavior rejects.
        if (mService == null) {
            Log.d(TAG, "getCommSystem(): mService null");
            return -1;
        }

        int nowCommSystem;

        try {
            nowCommSystem = SystemServices.getCommSystem(mService,
                    mAppPackage.mPackageName, mNetworkRoaming, false)[1];
        } catch (NullPointerException e) {
            Log.d(TAG, "getCommSystem(): Err = " + e);
            return -1;
        }

        return nowCommSystem;

    }

    /**
     * データ量を取得します。
     *
     * @return 処理結果
     */
    public int getDataSize() {
        // Reads the byte counters and then the packet counters, accepting each only if it has not
        // dropped below the last accepted reading. The checks stop at the first failure and return
        // EFAILED, so counters checked earlier may already hold new values.
        long rxDataSize = getRxDataSize();

        if (rxDataSize < mRxTotalDataSizeShare) { // データ量が既に算出した前回値より少ないとき
            Log.d(TAG, "getDataSize(): Error mRxTotalDataSizeShare : " + rxDataSize);
            return EFAILED;
        } else {
            mRxTotalDataSizeShare = rxDataSize;
        }

        long txDataSize = getTxDataSize();

        if (txDataSize < mTxTotalDataSizeShare) { // データ量が既に算出した前回値より少ないとき
            Log.d(TAG, "getDataSize(): Error mTxTotalDataSizeShare : " + txDataSize);
            return EFAILED;
        } else {
            mTxTotalDataSizeShare = txDataSize;
        }

        // Packet counts are device totals for every package name, unlike the byte counters chosen
        // above.
        long rxTotalPacketShare = TrafficStats.getTotalRxPackets();
        if (rxTotalPacketShare < mRxTotalPacketsShare) {
            Log.d(TAG, "getDataSize(): Error mRxTotalPacketsShare : " + rxTotalPacketShare);
            return EFAILED;
        } else {
            mRxTotalPacketsShare = rxTotalPacketShare;
        }

        long txTotalPacketShare = TrafficStats.getTotalTxPackets();
        if (txTotalPacketShare < mTxTotalPacketsShare) {
            Log.d(TAG, "getDataSize(): Error mTxTotalPacketsShare : " + txTotalPacketShare);
            return EFAILED;
        } else {
            mTxTotalPacketsShare = txTotalPacketShare;
        }

        Log.d(TAG, "getDataSize(): Size:" + "RxDataSize = "
                + mRxTotalDataSizeShare + "(byte) " + "txDataSize = "
                + mTxTotalDataSizeShare + "(byte) " + "RxPackets = "
                + mRxTotalPacketsShare + " " + "txPackets = "
                + mTxTotalPacketsShare);
        return SUCCESS;
    }

    /**
     * 詳細ログを取得します。
     *
     * @param ld ログデータ
     * @return 処理結果
     */
    public int getLogDetail(CMLogData ld) {
        // Fills ld.detail with cloned rows after stopLog. Normally it uses the traffic snapshot
        // taken at the stop time; it uses the ring's most recent rows when the session ended by
        // link loss or no snapshot was taken.
        int ret = EFAILED;

        Log.d(TAG, "getLogDetail()");

        if (ld == null) {
            Log.d(TAG, "getLogDetail(): log data is null");
            return EFAILED;
        }

        if (STOP_DONE == mStatus) {// ログ取得停止状態

            List<CMLogDetail> list = new ArrayList<CMLogDetail>();
            CMLogDetail detail = null;
            // リンクロストの場合は詳細ログをとる必要がない
            // 以下の終話ロスロジックが動いていて
            // 詳細ログが生成されている場合のみ使用する
            if (NETWORK_DETERIORATION_LINK_LOST == getErrorCode()
                    || mDetailArrayTrafficSize <= 0) {
                // Reads getNum rows forward from the oldest one, wrapping from slot 120 to 0.
                int getNum = getReturnDetailDataNum(mRange);// 要求件数
                int curIdx = getDetailTopIdx(getNum);// マイナス時注意

                for (int i = 0; i < getNum; i++) {
                    if (curIdx >= LOG_RANGE_MAX) {
                        curIdx = 0;
                    }

                    detail = mDetailArray[curIdx].clone();

                    list.add(detail);

                    curIdx++;
                }
            } else {
                for (int i = 0; i < mDetailArrayTrafficSize; i++) {
                    detail = mDetailArrayTraffic[i].clone();

                    list.add(detail);
                }
                Log.d(TAG,
                        "トラフィック変動量算出区間用エリアを出力");
                Log.d(TAG, "output mDetailArrayTraffic");

            }

            ld.detail = list;

            ret = SUCCESS;
        } else {
            Log.d(TAG, "getLogDetail(): BAD STATE");
            ret = EBADSTATE;
        }
        return ret;
    }

    /**
     * 終話ロス
     *
     * @return 保存用のトラフィック変動量データ
     */
    public TrafficBehaviorData getTrafficBehaviorData() {
        // Builds the record to persist after stopLog: it needs a positive savable count and
        // CYCLE_STOP, then moves to SAVE, so a second call returns null. It reopens the database
        // writable, decides the dominant direction, copies the first mTrafficChkDataSaveEnableCnt
        // cumulative values and closes the database before returning.
        TrafficBehaviorData trafficChkData = null;

        Log.d(TAG, "getTrafficBehaviorData()");

        if (mTrafficChkDataSaveEnableCnt <= 0) {
            Log.d(TAG,
                    "getTrafficBehaviorData(): mTrafficChkDataSaveEnableCnt under 0");
            return null;
        }

        if (mTrState != TR_STATE_CYCLE_STOP) {
            Log.d(TAG, "getTrafficBehaviorData(): mTrState is not TR_STATE_CYCLE_STOP");
            return null;
        } else {
            mTrState = TR_STATE_SAVE;
        }

        // オペレーション再生成
        closeChkTrafficDataBase();

        // Reopened writable for the save; the earlier read-only operation is closed just before.
        if (openChkTrafficDataBase(false) != 0) {
            Log.d(TAG, "getTrafficBehaviorData(): DB open failed");
            return null;
        }

        if (mTrafficOperation == null) {
            Log.d(TAG,
                    "getTrafficBehaviorData(): mTrafficOperation is null");
            return null;
        }

        long trdatSum = 0;
        long traffibSum = 0;
        long trdatRxSum = 0;
        long traffibRxSum = 0;

        // クラス生成
        trafficChkData = new TrafficBehaviorData(mAppPackage.mUID,
                mStartCommSystem);

        // パラメータセット
        trafficChkData.mCMLogTrafficStudyParam = mTrParam;

        // コントロールデータ設定
        trafficChkData.mCtrl.mStoreCnt = mTrafficChkDataStoreCnt;
        // Stored history is read only when records exist; the stored values for the last savable
        // window are summed per direction.
        if (trafficChkData.mCtrl.mStoreCnt > 0) {
            ArrayList<TrafficBehaviorTrdatData> list = mTrafficOperation.getTrafficBehaviorTrdatData(mTrafficChkDataSaveEnableCnt - 1);
            if (list.size() > 0) {
                // 向きの判定
                Iterator<TrafficBehaviorTrdatData> it = list.iterator();
                while (it.hasNext()) {
                    TrafficBehaviorTrdatData data = it.next();
                    trdatRxSum += data.mRx;
                    trdatSum += data.mTx;
                }
            }
        }

        if (mTrafficChkDataSaveEnableCnt - 1 > mRxTrArray.length
                || mTrafficChkDataSaveEnableCnt - 1 > mTxTrArray.length) {
            closeChkTrafficDataBase();
            Log.e(TAG, "getTrafficBehaviorData(): 最終タイムウインドウ範囲外");
            return null;
        }

        traffibRxSum = mRxTrArray[mTrafficChkDataSaveEnableCnt - 1];
        traffibSum = mTxTrArray[mTrafficChkDataSaveEnableCnt - 1];

        // The direction with more traffic at the last savable window, this session plus stored
        // history, is chosen, with ties going to Rx: 5000+20000 for Rx against 3000+30000 for Tx
        // selects Tx.
        if (traffibRxSum + trdatRxSum >= traffibSum + trdatSum) {
            trafficChkData.mCtrl.mTrafficAmountKind = TRAFFIC_AMOUNT_KIND_RX;
        } else {
            trafficChkData.mCtrl.mTrafficAmountKind = TRAFFIC_AMOUNT_KIND_TX;
        }

        // Entry i is the cumulative value at window i, tagged with the stored record count.
        for (int i = 0; i < mTrafficChkDataSaveEnableCnt; i++) {
            trafficChkData.addTrdatData(i, mTrafficChkDataStoreCnt,
                    mRxTrArray[i], mTxTrArray[i]);
        }

        closeChkTrafficDataBase();

        return trafficChkData;
    }

    /**
     * 定周期の実行回数をインクリメントします。
     */
    public void incrementRepeatTimerCount() {
        // Advances the same tick counter that logRepeatTimerFired increments, shifting both the
        // mGap row schedule and the stop-time checks.
        mSCycleNum++;
    }

    /**
     * 詳細ログを生成します。
     */
    public synchronized void makeLogDetail() {
        // Writes one row into ring slot mCurDetailIdx, appends one throughput sample per
        // direction, advances the ring and row count and, when due, snapshots the ring for the
        // traffic study. It does nothing unless a session is running (BEFORE_STOP) with a service.
        Log.d(TAG, "makeLogDetail(): Thread name = " + Thread.currentThread().getName());
        Log.d(TAG, "@@@ 詳細ログ生成");
        double tp = TP_INVALID;
        double txTp = TP_INVALID;
        long calcTrDataSize = 0;
        long calcTxTrDataSize = 0;
        if (mService == null || mStatus != BEFORE_STOP) {
            Log.d(TAG, "makeLogDetail(): Service does not exist.");
            return;
        }
        long curTime = System.currentTimeMillis();

        mDetailArray[mCurDetailIdx].mDateTime = getTimeString(curTime);

        // 現在の通信方式取得 , 通信切断時 null 返却対応
        if (mMakeLogNum == 0) {
            mStartCommSystem = mAppPackage.mBaseNetworkType;// 起動時の通信方式
            mCommSystem = mStartCommSystem;
        } else {
            try {
                mCommSystem = SystemServices.getCommSystem(mService,
                        mAppPackage.mPackageName, mNetworkRoaming, false)[1];
            } catch (NullPointerException e) {
                Log.d(TAG, "makeLogDetail(): Err = " + e);
                return;
            }
        }

        // The first row has no measured data yet, so its totals are -1 and the running totals
        // start at -1.
        if (mMakeLogNum == 0) {
            // トータルデータ量
            mDetailArray[mCurDetailIdx].mUnalteredDataSize = -1;

            // トータルデータ量
            mDetailArray[mCurDetailIdx].mDataSize = -1;
            mTotalDataSize = mDetailArray[mCurDetailIdx].mDataSize;

            // トータルデータ量(送信)
            mDetailArray[mCurDetailIdx].mUnalteredTxDataSize = -1;

            // トータルデータ量 (送信)
            mDetailArray[mCurDetailIdx].mTxDataSize = -1;
            mTxTotalDataSize = mDetailArray[mCurDetailIdx].mTxDataSize;
        } else {
            if (mIsOutputTotalDataSize) {

                // トータルデータ量
                mDetailArray[mCurDetailIdx].mUnalteredDataSize = (mRxTotalDataSizeShare - mTotalDataSizeBase);

                mDetailArray[mCurDetailIdx].mDataSize = mDetailArray[mCurDetailIdx].mUnalteredDataSize
                        / 1024;

                Log.d(TAG,
                        "makeLogDetail(): mRxDataSize(" + mCurDetailIdx + "s), "
                                + mDetailArray[mCurDetailIdx].mDataSize + "KB, (+"
                                + (mDetailArray[mCurDetailIdx].mDataSize - mTotalDataSize) + "KB)");
                mTotalDataSize = mDetailArray[mCurDetailIdx].mDataSize;

                // トータルデータ量(送信)
                mDetailArray[mCurDetailIdx].mUnalteredTxDataSize = (mTxTotalDataSizeShare - mTxTotalDataSizeBase);

                mDetailArray[mCurDetailIdx].mTxDataSize = mDetailArray[mCurDetailIdx].mUnalteredTxDataSize
                        / 1024;

                Log.d(TAG,
                        "makeLogDetail(): mTxDataSize(" + mCurDetailIdx + "s), "
                                + mDetailArray[mCurDetailIdx].mTxDataSize + "KB, (+"
                                + (mDetailArray[mCurDetailIdx].mTxDataSize - mTxTotalDataSize) + "KB)");
            } else {
                // エラー値を設定
                mDetailArray[mCurDetailIdx].mUnalteredDataSize = DATA_SIZE_INVALID;
                mDetailArray[mCurDetailIdx].mDataSize = DATA_SIZE_INVALID;
                mTotalDataSize = DATA_SIZE_INVALID;

                mDetailArray[mCurDetailIdx].mUnalteredTxDataSize = DATA_SIZE_INVALID;
                mDetailArray[mCurDetailIdx].mTxDataSize = DATA_SIZE_INVALID;
            }
            mTxTotalDataSize = mDetailArray[mCurDetailIdx].mTxDataSize;

        }

        // ----------- ブラウザ通信終了時刻 START ------------
        if (mAppPackage.mOutPutName.equals(OUTPUTNAME_BROWSER)) {
            // The browser cutoff compares KB totals with mBrowserDatasize and is off when that
            // value is 0 or less; the first crossing row's timestamp is kept and becomes the
            // session end time.
            if ((mTotalDataSize > mTrParam.mBrowserDatasize || mTxTotalDataSize > mTrParam.mBrowserDatasize)
                    && mTrParam.mBrowserDatasize > 0) {
                if (mBrowserOverTime == null) {
                    mBrowserOverTime = mDetailArray[mCurDetailIdx].mDateTime;
                }
            }
        }
        // ----------- ブラウザ通信終了時刻 END ------------

        // 詳細ログTh.p算出
        if (mAppPackage.mPackageName.equals("音声発信")
                || mAppPackage.mPackageName.equals("音声着信")
                || mAppPackage.mPackageName.equals("自動通信")) {
            tp = TP_INVALID;
            txTp = TP_INVALID;
        } else {
            // 算出開始前は-1
            tp = -1.0;
            txTp = -1.0;

            if (mMakeLogNum * mGap > mTpDelay && mMakeLogNum != 0) {
                // Th.下り
                if (mMakeLogNum > 0 && mCurDetailIdx == 0) {
                    calcTrDataSize = mDetailArray[mCurDetailIdx].mUnalteredDataSize
                            - mDetailArray[LOG_RANGE_MAX - 1].mUnalteredDataSize;
                    calcTxTrDataSize = mDetailArray[mCurDetailIdx].mUnalteredTxDataSize
                            - mDetailArray[LOG_RANGE_MAX - 1].mUnalteredTxDataSize;

                } else if (mMakeLogNum == 1) {
                    calcTrDataSize = mDetailArray[mCurDetailIdx].mUnalteredDataSize;
                    calcTxTrDataSize = mDetailArray[mCurDetailIdx].mUnalteredTxDataSize;
                } else {
                    calcTrDataSize = mDetailArray[mCurDetailIdx].mUnalteredDataSize
                            - mDetailArray[mCurDetailIdx - 1].mUnalteredDataSize;
                    calcTxTrDataSize = mDetailArray[mCurDetailIdx].mUnalteredTxDataSize
                            - mDetailArray[mCurDetailIdx - 1].mUnalteredTxDataSize;
                }

                // Byte delta to kbps: 128000 bytes over gap 1 gives 128000*8/1/1024 = 1000.
                tp = (double) calcTrDataSize * BYTE_BIT_MULTIPLIER
                        / (double) mGap / KBYTE_DIVISION;
                txTp = (double) calcTxTrDataSize * BYTE_BIT_MULTIPLIER
                        / (double) mGap / KBYTE_DIVISION;

            }
        }

        // 下り測定TP格納
        if (mCurTpIdx < TP_ARRAY_MAX) {
            mTpArray[mCurTpIdx] = tp;
            mCurTpIdx++;
            mRecTpNum++;
        }
        // 上り測定TP格納
        if (mCurTxTpIdx < TP_ARRAY_MAX) {
            mTxTpArray[mCurTxTpIdx] = txTp;
            mCurTxTpIdx++;
            mRecTxTpNum++;
        }
        // When either sample array is full the timer is cancelled and the study stopped, so no
        // further ticks arrive; the session stays in BEFORE_STOP until stopLog.
        if (mCurTpIdx >= TP_ARRAY_MAX || mCurTxTpIdx >= TP_ARRAY_MAX) {
            // Tp測定配列上限設定回数超:到達
            if (null != mRepeatTimer) {
                mRepeatTimer.cancel();
            }
            mRepeatTimer = null;

            // -------- 定周期 算出停止 --------
            // トラフィック変動量 算出中状態の場合は、算出停止状態に移行
            chkTrafficBehaviorCycleStop();

        }

        // Advance the ring slot, wrapping from 120 back to 0.
        if (mCurDetailIdx + 1 >= LOG_RANGE_MAX) {
            mCurDetailIdx = 0;
        } else {
            mCurDetailIdx++;
        }

        mMakeLogNum++;

        // Ordinary packages take one snapshot of the most recent rows when the tick count reaches
        // mTrafficStopTime; a nonzero mDetailArrayTrafficSize blocks later overwrites, so
        // getLogDetail reports the rows up to that point.
        if (!mAppPackage.mPackageName.equals("音声発信")
                && !mAppPackage.mPackageName.equals("音声着信")
                && !mAppPackage.mPackageName.equals("自動通信")) {
            // 定周期算出数が最大周期数に到達した場合
            if (mSCycleNum >= mTrParam.mTrafficStopTime
                    && mTrParam.mTrafficStopTime > 0 && mDetailArrayTrafficSize == 0) {
                int getNum = getReturnDetailDataNum(mRange);// 要求件数
                int curIdx = getDetailTopIdx(getNum);// マイナス時注意
                for (int i = 0; i < getNum; i++) {
                    if (curIdx >= LOG_RANGE_MAX) {
                        curIdx = 0;
                    }

                    mDetailArrayTraffic[i] = mDetailArray[curIdx].clone();

                    curIdx++;
                }

                mDetailArrayTrafficSize = getNum;
                Log.d(TAG, "makeLogDetail(): トラフィック変動量算出区間用エリアへコピー完了");
                Log.d(TAG, "makeLogDetail(): copy mDetailArray to mDetailArrayTraffic finish.");
                // ---- 終話ロス 判定用のエリアを汎用エリアにコピーして、以降触らない
            }

        }

        // The SIM's MCC/MNC replace the stored pair when none is stored, when the stored MCC fails
        // TelephonyUtils.isJpCode, or when the new MCC passes it; a stored code that passes is not
        // replaced by one that fails.
        String[] mccMnc = TelephonyUtils.getSimOperator(mContext);
        // MCC,MNC
        if (mResultData != null) {
            if (mResultData.mMCC == null || TelephonyUtils.isJpCode(mResultData.mMCC) == false
                    || TelephonyUtils.isJpCode(mccMnc[0]) == true) {
                mResultData.mMCC = mccMnc[0];
                mResultData.mMNC = mccMnc[1];
            }
        }

        Log.d(TAG, "makeLogDetail(): Done.");
    }

    /**
     * 詳細ログを１行だけ生成します。
     *
     * @return 処理結果
     */
    public int makeLogDetailOneLine() {
        // Cancels the repeating timer first so no further ticks write rows, then records one final
        // row; the session stays BEFORE_STOP for stopLog.
        Log.d(TAG, "makeLogDetailOneLine()");
        int rtn;

        if (BEFORE_STOP != mStatus) { // 状態不正
            Log.d(TAG, "makeLogDetailOneLine(): Bad status.");
            return EBADSTATE;
        }

        // 定周期タイマを停止
        releaseMakeLogResource();
        // ログ取得
        makeLogDetail();
        rtn = SUCCESS;

        return rtn;
    }

    /**
     * 定周期実行で使用したResourceを開放します。
     */
    public void releaseMakeLogResource() {
        // Clearing the field lets a later startLog create a fresh RepeatTimer, since startLog only
        // allocates one when the field is null.
        Log.d(TAG, "releaseMakeLogResource()");

        if (mRepeatTimer != null) {
            mRepeatTimer.cancel();
            Log.d(TAG, "releaseMakeLogResource(): Timer count " + mRepeatTimer.purge());
            mRepeatTimer = null;
        }
    }

    public void setApn(String apn) {
        mApn = apn;
    }

    /**
     * 終話要因を設定します。
     *
     * @param logEndKind ログ取得要因
     * @return 処理結果
     */
    public int setLogEndKind(int logEndKind) {
        // Accepted only during a session. The value 5 sets the link-loss flag, which getErrorCode
        // ranks above every other outcome and which makes getLogDetail read the ring; only a start
        // method clears it.
        int ret = EFAILED;

        Log.d(TAG, "setLogEndKind(): logEndKind = " + logEndKind);

        if (BEFORE_STOP != mStatus) {
            Log.d(TAG, "setLogEndKind(): BAD STATE. mStatus = " + mStatus);
            return EBADSTATE;
        }

        // リンクロスト検出
        if (logEndKind == 5) {
            mIsLinkLostFlg = true;
        }

        ret = SUCCESS;
        return ret;
    }

    /**
     * 回線のローミング有効無効フラグを設定します。
     *
     * @param networkRoaming ローミング有効無効フラグ
     */
    public void setNetworkRoaming(int networkRoaming) {
        // A later start method overwrites this with the package's own value.
        Log.d(TAG, "setNetworkRoaming(): networkRoaming = " + networkRoaming);
        mNetworkRoaming = networkRoaming;
    }

    /**
     * 自動測定開始時の無線情報を収集します。
     *
     * @param appPackage 測定対象パッケージ情報
     * @return 処理成否
     */
    public int startAutoLog(PackageInfo appPackage) {
        // One-shot variant of startLog: it validates the package, gets the telephony and
        // connectivity managers, resets session state, records a single detail row and the
        // start-time network info, but starts no timer and no traffic study. mTpDelay and mTrParam
        // keep their earlier values.
        Log.d(TAG, "startAutoLog()");
        Log.d(TAG, "@@@ 自動測定 無線情報収集開始");

        int ret = SUCCESS;
        if (appPackage == null) {
            return EFAILED;
        }

        mAppPackage = appPackage;
        mNetworkRoaming = mAppPackage.mNetworkRoaming;
        Log.d(TAG, "============= startAutoLog appName=" + appPackage.mPackageName);

        if (mAppPackage.mPackageName == null) { // プロトコル無し
            Log.d(TAG, "startAutoLog(): PackageName is null");
            return EFAILED;
        }
        if (mAppPackage.mOutPutName == null) { // プロトコル無し
            Log.d(TAG, "startAutoLog(): OutPutName is null");
            return EFAILED;
        }

        // Rejected while a session is collecting; from BEFORE_START or STOP_DONE a new session may
        // begin.
        if (BEFORE_STOP == mStatus) { // 状態不正
            Log.d(TAG, "startAutoLog(): BAD STATE");
            return EBADSTATE;
        }

        // サービスの判定
        if (null != mService) {
            try {
                mTelephonyManager = (TelephonyManager) mService
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (mTelephonyManager == null) {
                    Log.d(TAG, "startAutoLog(): TelephonyManager is null");
                    return EFAILED;
                }
                mConnectivityManager = (ConnectivityManager) mService
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (mConnectivityManager == null) {
                    Log.d(TAG,
                            "startAutoLog(): EFAILED. ConnectivityManager null");
                    return EFAILED;
                }
            } catch (NullPointerException e) {
                Log.d(TAG, "startAutoLog(): EFAILED. Err = " + e);
                return EFAILED;
            }
        } else {
            Log.d(TAG, "startAutoLog(): EFAILED. mService null");
            return EFAILED;
        }

        // [終話ロス]全項目を初期化
        closeChkTrafficDataBase();

        mTrafficChkOperationFlg = false;// 終話ロス 運用フェーズ判定
        mTrafficChkDataSaveEnableCnt = 0;// DB書込み可能数
        mDeteriorationCnt = 0;// 劣化判定カウント
        mIsLinkLostFlg = false;// リンクロストフラグ
        mIsDegradationFlg = false;// 劣化判定フラグ
        mEndLogDecisionTime = 0;
        mTrState = TR_STATE_STOP;// トラフィック学習状態
        mTrafficChkStudyFlg = true;// トラフィック学習機能処理フラグ
        mTrafficChkQualityCheckFlg = true;

        // 詳細ログデータクリア
        clearDetailArray(mDetailArray);
        clearDetailArray(mDetailArrayTraffic);
        mDetailArrayTrafficSize = 0;

        // 測定データクリア
        for (int i = 0; i < TP_ARRAY_MAX; i++) {
            mTpArray[i] = 0.0;
            mTxTpArray[i] = 0.0;
        }

        // 今回のインデックスを初期化
        mCurDetailIdx = 0;
        // Rx記録数初期化
        mMakeLogNum = 0;
        // Rx:Th算出用の現在のindex
        mCurTpIdx = 0;
        // 測定期間内のRx測定点記録数
        mRecTpNum = 0;
        // Tx:Th算出用の現在のindex
        mCurTxTpIdx = 0;
        // 測定期間内のTx測定点記録数
        mRecTxTpNum = 0;

        // トラフィック変動量

        mCurWinNr = 1;
        // 定周期算出数
        mSCycleNum = 0;

        // mTrState was set to STOP above, which clearTrafficStudyData requires; from SAVE it would
        // be refused.
        clearTrafficStudyData();

        // 今回のインデックスを初期化
        mCurTrIdx = 0;

        // パケット数
        mRxTotalPacketsBase = 0;
        mTxTotalPacketsBase = 0;
        // データ量
        mRxTotalDataSizeBaseTraffic = 0;
        mTxTotalDataSizeBaseTraffic = 0;

        mDeteriorationCnt = 0;
        mMakeLogStartTime = System.currentTimeMillis();
        mCommSystem = -1;

        mStartCommSystem = -1;

        mWifiInfo = null;
        mTotalDataSize = 0;
        mTxTotalDataSize = 0;
        mIsOutputTotalDataSize = true;
        mBrowserOverTime = null;

        // Seed the counter snapshots from the package info, so the first getDataSize compares
        // against them and detail totals start from these bases.
        mRxTotalDataSizeShare = mAppPackage.mRxBytes;
        mTxTotalDataSizeShare = mAppPackage.mTxbytes;
        mRxTotalPacketsShare = mAppPackage.mRxPackets;
        mTxTotalPacketsShare = mAppPackage.mTxPackets;
        mTotalDataSizeBase = mRxTotalDataSizeShare;
        mTxTotalDataSizeBase = mTxTotalDataSizeShare;
        mResultData.mMCC = mAppPackage.mMCC;
        mResultData.mMNC = mAppPackage.mMNC;

        mResultData.mWiFiSetting = SystemServices.getWiFiSetting(mContext);

        // ===================== 各種初期化終了 ============================//

        mStatus = BEFORE_STOP;// 自動ログ開始状態へ

        // 詳細ログ取得
        makeLogDetail();

        // 開始時刻・ネットワーク情報
        mResultData.mStartDateTime = mDetailArray[0].mDateTime;
        // The start time read just above comes from slot 0 of the row makeLogDetail just wrote,
        // which is why mStatus must be BEFORE_STOP before that call.
        mResultData.networkMode = TelephonyUtils.getPreferredNetworkMode(mContext);
        mResultData.nrModeSwitch = CommonUtils.getNrModeSwitch(mContext);
        try {
            mResultData.overrideNetworkTypeStart = mService.getOverrideNetworkType();
        } catch (NullPointerException e) {
            Log.d(TAG, "startAutoLog(): EFAILED. Err = " + e);
            return EFAILED;
        }
        mResultData.linkDownstreamBandwidthKbpsStart = CommonUtils.getLinkDownstreamBandwidthKbps(mConnectivityManager);
        mResultData.linkUpstreamBandwidthKbps = CommonUtils.getLinkUpstreamBandwidthKbps(mConnectivityManager);
        mResultData.backlightState = CommonUtils.getBacklightState(mContext);

        // Traffic study and quality checks stay off for automatic measurement.
        mTrafficChkStudyFlg = false;
        mTrafficChkQualityCheckFlg = false;
        return ret;
    }

    /**
     * 無線情報を収集します。
     *
     * @param appPackage   測定対象パッケージ情報
     * @param delayMeasure mTpDelay
     * @param param        トラフィック学習パラメータ
     * @param catalogParam カタログパラメータ
     * @return 処理成否
     */
    public int startLog(PackageInfo appPackage, int delayMeasure, CMLogTrafficStudyParam param, @NonNull CatalogParameter catalogParam) {
        // Starts a timed session: validates input, resets state, applies the study parameters,
        // seeds counter bases, writes the first row, starts the traffic study when enabled and
        // schedules the one-second timer. Failures before the system managers are obtained leave
        // mStatus unchanged, but the earlier session's detail data is already cleared by then.
        Log.d(TAG, "startLog()");
        Log.d(TAG, "@@@ 無線情報収集開始");

        int ret = SUCCESS;

        if (appPackage == null) {
            return EFAILED;
        }

        mAppPackage = appPackage;
        mNetworkRoaming = mAppPackage.mNetworkRoaming;
        Log.d(TAG, "============= startLog appName=" + appPackage.mPackageName + " =============");

        mTpDelay = delayMeasure;

        if (mAppPackage.mPackageName == null) { // プロトコル無し
            return EFAILED;
        }
        if (mAppPackage.mOutPutName == null) { // プロトコル無し
            return EFAILED;
        }

        if (BEFORE_STOP == mStatus) { // 状態不正
            Log.d(TAG, "startLog(): BAD STATE");
            return EBADSTATE;
        }

        // [終話ロス]全項目を初期化
        closeChkTrafficDataBase();

        mTrafficChkOperationFlg = false;// 終話ロス 運用フェーズ判定
        mTrafficChkDataSaveEnableCnt = 0;// DB書込み可能数
        mDeteriorationCnt = 0;// 劣化判定カウント
        mIsLinkLostFlg = false;// リンクロストフラグ
        mIsDegradationFlg = false;// 劣化判定フラグ
        mEndLogDecisionTime = 0;
        mTrState = TR_STATE_STOP;// トラフィック学習状態

        mTrParam = param;
        mTrafficChkStudyFlg = true;// トラフィック学習機能処理フラグ
        mTrafficChkQualityCheckFlg = true;
        mTrafficOperation = null;

        // A zero study count or zero stop time disables both the study and the quality checks; a
        // zero degradation count disables only the checks.
        if (mTrParam.mStudyMaxCount == 0) {
            mTrafficChkStudyFlg = false;
            mTrafficChkQualityCheckFlg = false;
        }

        if (mTrParam.mTrafficStopTime == 0) {
            mTrafficChkStudyFlg = false;
            mTrafficChkQualityCheckFlg = false;
        }

        if (mTrParam.mDegradationCount == 0) {
            mTrafficChkQualityCheckFlg = false;
        }

        // 詳細ログデータクリア
        clearDetailArray(mDetailArray);
        clearDetailArray(mDetailArrayTraffic);
        mDetailArrayTrafficSize = 0;
        // Rx測定データクリア
        for (int i = 0; i < TP_ARRAY_MAX; i++) {
            mTpArray[i] = 0.0;
        }
        // Tx測定データクリア
        for (int i = 0; i < TP_ARRAY_MAX; i++) {
            mTxTpArray[i] = 0.0;
        }

        // 今回のインデックスを初期化
        mCurDetailIdx = 0;
        // Rx記録数初期化
        mMakeLogNum = 0;
        // Rx:Th算出用の現在のindex
        mCurTpIdx = 0;
        // 測定期間内のRx測定点記録数
        mRecTpNum = 0;
        // Tx:Th算出用の現在のindex
        mCurTxTpIdx = 0;
        // 測定期間内のTx測定点記録数
        mRecTxTpNum = 0;

        // トラフィック変動量

        mCurWinNr = 1;
        // 定周期算出数
        mSCycleNum = 0;

        // mTrState was set to STOP above, which clearTrafficStudyData requires; from SAVE it would
        // be refused.
        clearTrafficStudyData();

        // 今回のインデックスを初期化
        mCurTrIdx = 0;

        // パケット数
        mRxTotalPacketsBase = 0;
        mTxTotalPacketsBase = 0;
        // データ量
        mRxTotalDataSizeBaseTraffic = 0;
        mTxTotalDataSizeBaseTraffic = 0;

        mDeteriorationCnt = 0;
        mMakeLogStartTime = System.currentTimeMillis();
        mCommSystem = -1;

        mStartCommSystem = -1;

        mWifiInfo = null;
        mTotalDataSize = 0;
        mTxTotalDataSize = 0;
        mIsOutputTotalDataSize = true;
        mBrowserOverTime = null;

        // サービスの判定
        if (null != mService) {
            try {
                mTelephonyManager = (TelephonyManager) mService
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (mTelephonyManager == null) {
                    return EFAILED;
                }
                mConnectivityManager = (ConnectivityManager) mService
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (mConnectivityManager == null) {
                    Log.d(TAG, "startLog(): EFAILED. ConnectivityManager null");
                    return EFAILED;
                }
            } catch (NullPointerException e) {
                Log.d(TAG, "startLog(): EFAILED. Err = " + e);
                return EFAILED;
            }
        } else {
            Log.d(TAG, "startLog(): EFAILED. mService null");
            return EFAILED;
        }

        mRxTotalDataSizeShare = mAppPackage.mRxBytes;
        mTxTotalDataSizeShare = mAppPackage.mTxbytes;
        mRxTotalPacketsShare = mAppPackage.mRxPackets;
        mTxTotalPacketsShare = mAppPackage.mTxPackets;
        mTotalDataSizeBase = mRxTotalDataSizeShare;
        mTxTotalDataSizeBase = mTxTotalDataSizeShare;
        // Unlike startAutoLog, the traffic bases also start at the seeded counters, so the first
        // window measures only traffic after the start.
        mRxTotalDataSizeBaseTraffic = mRxTotalDataSizeShare;
        mTxTotalDataSizeBaseTraffic = mTxTotalDataSizeShare;
        mRxTotalPacketsBase = mRxTotalPacketsShare;
        mTxTotalPacketsBase = mTxTotalPacketsShare;

        // MCC,MNC
        mResultData.mMCC = mAppPackage.mMCC;
        mResultData.mMNC = mAppPackage.mMNC;

        mResultData.mWiFiSetting = SystemServices.getWiFiSetting(mContext);

        mStatus = BEFORE_STOP;// ログ開始状態へ

        // The active APN is read at start and copied into the result by stopLog.
        mApn = CommonUtils.getActiveApn(mContext);

        // 詳細ログ取得
        makeLogDetail();

        // 開始時刻・ネットワーク情報
        mResultData.mStartDateTime = mDetailArray[0].mDateTime;
        mResultData.networkMode = TelephonyUtils.getPreferredNetworkMode(mContext);
        mResultData.nrModeSwitch = CommonUtils.getNrModeSwitch(mContext);
        try {
            mResultData.overrideNetworkTypeStart = mService.getOverrideNetworkType();
        } catch (NullPointerException e) {
            Log.d(TAG, "startLog(): EFAILED. Err = " + e);
            return EFAILED;
        }
        mResultData.linkDownstreamBandwidthKbpsStart = CommonUtils.getLinkDownstreamBandwidthKbps(mConnectivityManager);
        mResultData.linkUpstreamBandwidthKbps = CommonUtils.getLinkUpstreamBandwidthKbps(mConnectivityManager);
        mResultData.backlightState = CommonUtils.getBacklightState(mContext);

        // [終話ロス]運用中フラグリセット
        if (!mTrafficChkStudyFlg
                || startChkTrafficBehavior(mStartCommSystem) != SUCCESS) {
            // Reached when the study is disabled or startChkTrafficBehavior refused it; that call
            // relies on mStartCommSystem, which the first makeLogDetail row sets. Clearing both
            // flags makes ticks skip chkTrafficBehavior.
            mTrafficChkStudyFlg = false;
            mTrafficChkQualityCheckFlg = false;
            Log.d(TAG,
                    "startLog(): trafficChkOperationFlg = false, TrafficChkQualityCheckFlg = false");
        }

        // 定周期にgetDatasizeを行うためのタイマ起動
        // （TP・終話にも対応のため、定周期で起動させる）
        Log.d(TAG, "startLog(): Start repeat timer.");
        // Each tick posts a message only if none is pending, so slow main-thread handling merges
        // ticks instead of queueing them, and mSCycleNum then advances once per handled message.
        if (null == mRepeatTimer) {
            mRepeatTimer = new RepeatTimer(true);
        }
        // Delay and period are 1000 ms; the fourth argument is the catalog's paramLogEndJudgeTime
        // multiplied by 1000, and RepeatTimer decides how it is used.
        mRepeatTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "startLog(): Repeat timer fired.");

                if (!mHandler.hasMessages(HANDLER_MESSAGE_LOG_REPEAT_TIMER_FIRED)) {
                    mHandler.sendEmptyMessage(HANDLER_MESSAGE_LOG_REPEAT_TIMER_FIRED);
                } else {
                    Log.d(TAG, "startLog(): Skip to send handler message.");
                }
            }
        }, 1000, 1000, ((long) catalogParam.paramLogEndJudgeTime) * 1000);

        return ret;
    }

    /**
     * 無線情報の収集を停止します。
     *
     * @param ld ログデータ
     * @return 処理成否
     */
    public int stopLog(CMLogData ld) {
        // Order matters: releasing the timer stops further ticks, and chkTrafficBehaviorCycleStop
        // then fixes the savable count and the degradation flag that getErrorCode reads below.
        Log.d(TAG, "stopLog(): ld = " + ld);
        Log.d(TAG, "@@@ 無線情報収集停止");

        int ret = SUCCESS;

        if (ld == null) {
            Log.d(TAG, "stopLog(): log data is null");
            return EFAILED;
        }

        if (BEFORE_STOP != mStatus) {
            Log.d(TAG, "stopLog(): bad status");
            return EBADSTATE;
        }

        // 定周期実行で使用したリソースを開放
        releaseMakeLogResource();

        // [終話ロス]トラフィック変動量 算出結果の終話ロス
        chkTrafficBehaviorCycleStop();

        // 収集されるログは以下
        mResultData.wifiInfo = mWifiInfo;
        mResultData.mOutputName = mAppPackage.mOutPutName;// 出力名
        if (mBrowserOverTime != null) {
            mResultData.mEndDateTime = mBrowserOverTime;// ブラウザ通信で規定量を超えた場合
        } else if (mEndLogDecisionTime == 0) {
            // 終了時刻（最後の詳細ログの時刻）
            if (mCurDetailIdx == 0) {
                mResultData.mEndDateTime = mDetailArray[LOG_RANGE_MAX - 1].mDateTime;
            } else {
                mResultData.mEndDateTime = mDetailArray[mCurDetailIdx - 1].mDateTime;
            }

        } else {

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.SECOND, -mEndLogDecisionTime);
            long retTime = cal.getTimeInMillis();
            mResultData.mEndDateTime = CMLog.getTimeString(retTime);
        }
        mResultData.batteryInfo = BatteryInfo.getBatteryInfo(mContext);
        mResultData.cpuUsage = CommonUtils.getCpuUsage();
        mResultData.memoryUsage = CommonUtils.getMemoryUsage(mContext);

        // 異常終了要因
        mResultData.mNetworkDeterioration = getErrorCode();

        // トータルデータ量
        if (mIsOutputTotalDataSize) {
            mResultData.mTotalDataSize = mTotalDataSize;
            mResultData.mTxTotalDataSize = mTxTotalDataSize;
        } else {
            mResultData.mTotalDataSize = DATA_SIZE_INVALID;
            mResultData.mTxTotalDataSize = DATA_SIZE_INVALID;
        }

        // スループット算出
        if (mAppPackage.mPackageName.equals("音声発信")
                || mAppPackage.mPackageName.equals("音声着信")
                || mAppPackage.mPackageName.equals("自動通信")) {
            getTp(TP_KIND_INVALID);
        } else {
            getTp(TP_KIND_RX);
            getTp(TP_KIND_TX);
        }

        // 終了時点の通信方式
        mResultData.mCommSystem = mCommSystem;
        mResultData.mStartCommSystem = mStartCommSystem;
        mResultData.mAPN = mApn;

        if (null != mService) {
            try {
                mResultData.overrideNetworkTypeEnd = mService.getOverrideNetworkType();
            } catch (NullPointerException e) {
                Log.d(TAG, "stopLog(): Err = " + e);
            }


        } else {
            Log.d(TAG, "stopLog(): mService null");
        }
        mResultData.linkDownstreamBandwidthKbpsEnd = CommonUtils.getLinkDownstreamBandwidthKbps(mConnectivityManager);
        // ログを格納
        ld.result = mResultData.clone();

        // STOP_DONE enables getLogDetail and clearLog and lets a start method begin a new session.
        mStatus = STOP_DONE;

        Log.d(TAG, "ログ収集終了");
        return ret;
    }

    /**
     * 終話ロス 関連パラメータ
     */
    public static class CMLogTrafficStudyParam {

        /**
         * Compared with KB totals in makeLogDetail; 0 or less turns the browser cutoff off.
         */
        public int mBrowserDatasize; // ブラウザ通信終了判定データ量
        /**
         * Minimum number of degraded windows among the savable ones; 0 turns quality checks off in
         * startLog.
         */
        public int mDegradationCount; // 劣化判定設定(この個数以上を、障害有と判定する)
        /**
         * getTp drops trailing samples below this threshold before averaging.
         */
        public int mLogCollectRxThroughput;// [Kbps]
        public int mLogCollectTxThroughput;// [Kbps]
        public int mPercent; // 上下限値設定
        /**
         * Zero turns the traffic study off in startLog.
         */
        public int mStudyMaxCount; // 学習点数
        /**
         * Ticks of collection before the study stops; it also caps the savable windows and
         * triggers the detail snapshot, and 0 turns the study off.
         */
        public int mTrafficStopTime; // 終話ロス有効時間設定(sec)
    }

}
