/*
 * Turns each recognised broadcast into one listener call: app and system actions go to
 * MgrServiceReceiverListener, while the single action_fms_event action carries an "event" string
 * extra that onReceiveFmsEvent maps onto a FmsEventListener method. Both listeners are fixed at
 * construction and shared by every delivery. The owner must call registReceiver before any
 * broadcast can arrive, and unregist to stop delivery. Registration uses two filters: one kept
 * private to the app and one open to outside senders. Actions or event strings that match no
 * branch are dropped without any callback.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lanretix.android.cheis.utils.Log;

public class MgrServiceReceiver extends BroadcastReceiver {

    // ログに出力するTAG.
    private static final String TAG = "MgrServiceReceiver";

    /*
     * インターフェース定義
     */
    public interface MgrServiceReceiverListener {
        /**
         * 切断(ACTION_CALL_END)イベント通知
         *
         * @param intent
         */
        void onActionCallEnd(Intent intent);

        /**
         * NULL検出(ACTION_DETECTED_NULL)イベント通知
         */
        void onActionDetectedNull();

        /**
         * ログ破棄(ACTION_LOG_DESTRUCTION)イベント通知
         */
        void onActionLogDestruction();

        /**
         * 計測制限(UNRESTRICT_STARTLOG)イベント通知
         *
         * @param intent
         */
        void onUnrestrictStartLog(Intent intent);

        /**
         * 開始(WIFI_CONNECT)イベント通知
         *
         * @param intent
         */
        void onWifiConnect(Intent intent);

        /**
         * 停止(WIFI_DISCONNECT)イベント通知
         *
         * @param intent
         */
        void onWifiDissconnect(Intent intent);

        /**
         * 画面ON(SCREEN_ON)イベント通知
         *
         * @param intent
         */
        void onScreenOn(Intent intent);

        /**
         * 画面OFF(SCREEN_OFF)イベント通知
         *
         * @param intent
         */
        void onScreenOff(Intent intent);

        /**
         * 国内/海外判定切り替わりイベント通知
         *
         * @param intent
         */
        void onRoamingChange(Intent intent);

        /**
         * DataBase更新完了(DB_UPDATE)イベント通知
         */
        void onDbUpdate();

        /**
         * 電源OFF通知(ACTION_SHUTDOWN)イベント通知
         */
        void onActionShutdown();

        /**
         * 機内モード通知(ACTION_AIRPLANE_MODE_CHANGED)イベント通知
         */
        void onActionAirplaneModeChanged();

        /**
         * ログファイル数チェック
         */
        void onDebugLogCountCheck();
    }

    /*
     * インターフェース定義
     */
    public interface FmsEventListener {
        /**
         * カタログ読み込み完了
         */
        void onCatalogLoaded();

        /**
         * カタログエラー
         */
        void onCatalogError();

        /**
         * ダウンロードエラー
         */
        void onCatalogDownloadError();

        /**
         * パラメータ自動更新
         *
         * @param intent
         */
        void onCatalogAutoUpdate(Intent intent);

        /**
         * ダウンロード完了
         *
         * @param intent
         */
        void onCatalogDownloadCompleted(Intent intent);

        /**
         * 送信開始
         */
        void onSendLogStart();

        /**
         * 再送開始
         *
         */
        void onReSendLogStart();

        /**
         * 代表送信開始
         */
        void onSubSendLogStart();

        /**
         * 送信完了
         *
         * @param intent
         */
        void onSendLogCompleted(Intent intent);

        /**
         * ログ送信結果NG
         *
         * @param intent
         */
        void onSendLogNg(Intent intent);

        /**
         * ログ保存タイムアウト
         */
        void onMakeLogTimeout();

        /**
         * ログ共有用データエントリ
         *
         * @param intent
         */
        void onEntrySharedLog(Intent intent);

        /**
         * ログ共有データ受信完了
         */
        void onReceivedSharedLog();

        /**
         * MgrService利用不可
         */
        void onMgrServiceUnavailable();

        /**
         * 通話ログ開始
         */
        void onDebugContinuousOffhookLog();

        /**
         * 着信ログ開始
         */
        void onDebugContinuousRingingLog();
    }

    /**
     * Receives the sub-events decoded from action_fms_event; it is never null-checked, so it must
     * be non-null before such a broadcast arrives.
     */
    private final FmsEventListener mFmsListener;

    /**
     * Receives every other matched action; like mFmsListener it is used without a null check.
     */
    private final MgrServiceReceiverListener mListener;

    /**
     * Both listeners are stored as given and never replaced, so one receiver instance always
     * reports to the same pair for its whole life.
     */
    public MgrServiceReceiver(MgrServiceReceiverListener l, FmsEventListener f) {
        super();
        mListener = l;
        mFmsListener = f;
    }

    /**
     * 内部イベントを受信した場合の処理
     */
    private void onReceiveFmsEvent(Intent intent)
    {
        // A missing extra yields null; every comparison below is written as literal.equals(event),
        // so null matches no branch and the broadcast is silently ignored.
        final String event = intent.getStringExtra("event");
        Log.d(TAG, "onReceiveFmsEvent(): ACTION_FMS_EVENT event = " + event);

        // Exact, case-sensitive string matching; the first equal branch wins, and an unknown event
        // string falls through every branch with no callback.
        if ("cfg_loaded".equals(event)) {
            mFmsListener.onCatalogLoaded();
        } else if ("cfg_error".equals(event)
                || "cfg_checker_off".equals(event)) {
            mFmsListener.onCatalogError();
        } else if ("cfg_download_error".equals(event)) {
            mFmsListener.onCatalogDownloadError();
        } else if ("cfg_auto_update".equals(event)) {
            mFmsListener.onCatalogAutoUpdate(intent);
        } else if ("cfg_download_completed"
                .equals(event)) {
            mFmsListener.onCatalogDownloadCompleted(intent);
        } else if ("sendlog_completed".equals(event)) {
            mFmsListener.onSendLogCompleted(intent);
        } else if ("sendlog_ng".equals(event)) {
            mFmsListener.onSendLogNg(intent);
        } else if ("sendlog_start".equals(event)) {
            mFmsListener.onSendLogStart();
        } else if ("resendlog_start".equals(event)) {
            mFmsListener.onReSendLogStart();
        } else if ("subsendlog_start".equals(event)) {
            mFmsListener.onSubSendLogStart();
        } else if ("make_log_timeout".equals(event)) {
            mFmsListener.onMakeLogTimeout();
        } else if ("entry_shared_log".equals(event)) {
            mFmsListener.onEntrySharedLog(intent);
        } else if ("received_shared_log".equals(event)) {
            mFmsListener.onReceivedSharedLog();
        } else if ("mgr_service_unavailable".equals(event)) {
            mFmsListener.onMgrServiceUnavailable();
        } else if ("debug_offhook_log_start".equals(event)) {
            mFmsListener.onDebugContinuousOffhookLog();
        } else if ("debug_ringing_log_start".equals(event)) {
            mFmsListener.onDebugContinuousRingingLog();
        }
    }

    /**
     * レシーバ受信時、受信した情報に応じたイベント処理を行う.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Called on the main thread, because both registerReceiver calls pass no Handler; listener
        // callbacks therefore run there too and should return quickly.
        Log.d(TAG, "onReceive(): " + intent);
        String action = intent.getAction();
        // A broadcast without an action cannot match any branch, so it is logged and dropped
        // before any listener is touched.
        if (action == null) {
            Log.d(TAG, "action == null");
            return;
        }

        // Actions are compared by exact string equality in a fixed else-if order, so each
        // broadcast triggers at most one callback. An action that no branch matches, even one
        // added to a filter in registReceiver, produces no callback.
        if (action.equals("com.lanretix.android.checker_android.MgrService.action_call_end")) {
            Log.d(TAG, "start - onReceive(Context,Intent) ACTION_CALL_END");

            // 切断(ACTION_CALL_END)イベント通知
            mListener.onActionCallEnd(intent);

        } else if (action.equals("com.lanretix.android.checker_android.MgrService.action_detected_null")) {
            Log.d(TAG, "start - onReceive(Context,Intent) ACTION_DETECTED_NULL");

            // NULL検出(ACTION_DETECTED_NULL)イベント通知
            mListener.onActionDetectedNull();

        } else if (action.equals("com.lanretix.android.checker_android.MgrService.action_log_destruction")) {
            Log.d(TAG, "start - onReceive(Context,Intent) ACTION_LOG_DESTRUCTION");

            // ログ破棄(ACTION_LOG_DESTRUCTION)イベント通知
            mListener.onActionLogDestruction();

        } else if (action.equals("com.lanretix.android.checker_android.UNRESTRICT_STARTLOG")) {
            Log.d(TAG, "start - onReceive(Context,Intent) UNRESTRICT_STARTLOG");

            // 計測制限(UNRESTRICT_STARTLOG)イベント通知
            mListener.onUnrestrictStartLog(intent);

        } else if (action.equals("com.lanretix.android.checker_android.MgrService.action_fms_event")) {
            Log.d(TAG, "内部イベント受信 ACTION_FMS_EVENT");
            // Decoding of the "event" extra is delegated, so one action fans out into many
            // FmsEventListener callbacks.
            onReceiveFmsEvent(intent);
        } else if (action.equals("com.lanretix.android.checker_android.WIFI_CONNECT")) {
            Log.d(TAG, "au WiFi接続ツールからの接続終了IntentのAction");

            // 開始(WIFI_CONNECT)

            mListener.onWifiConnect(intent);

        } else if (action.equals("com.lanretix.android.checker_android.WIFI_DISCONNECT")) {
            Log.d(TAG, "au WiFi接続ツールからの切断IntentのAction");

            // 停止(WIFI_DISCONNECT)

            mListener.onWifiDissconnect(intent);

        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            Log.d(TAG, "バックライト点灯イベント");

            // 画面点灯イベント
            mListener.onScreenOn(intent);

        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d(TAG, "バックライト消灯イベント");

            // 画面消灯イベント
            mListener.onScreenOff(intent);

        } else if (action.equals("com.lanretix.android.checker_android.ROAMING_CHANGE")) {
            Log.d(TAG, "国内/海外判定切り替わりイベント");

            // 国内/海外判定切り替わりイベント
            mListener.onRoamingChange(intent);
        } else if (action.equals("com.lanretix.android.checker_android.DB_UPDATE")) {
            Log.d(TAG, "DataBase更新完了通知イベント");

            // DataBase更新完了 通知イベント
            mListener.onDbUpdate();
        } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
            Log.d(TAG, "電源OFF通知イベント");

            // 電源OFF通知イベント
            mListener.onActionShutdown();
        } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            Log.d(TAG, "機内モード通知イベント");

            // 機内モード通知イベント
            mListener.onActionAirplaneModeChanged();
        } else if (action.equals("com.lanretix.android.checker_android.DEBUG_LOG_COUNT_CHECK")) {
            // ログファイル数チェック
            mListener.onDebugLogCountCheck();
        }
    }

    /**
     * レシーバ登録.
     *
     * @param context Contextオブジェクト
     */
    public void registReceiver(Context context) {
        // Holds only the actions that this app's own code raises, so it can be registered as not
        // exported.
        IntentFilter internalFilter = new IntentFilter();

        internalFilter.addAction("com.lanretix.android.checker_android.MgrService.action_fms_event");// FMSからの内部イベント

        internalFilter.addAction("com.lanretix.android.checker_android.MgrService.action_detected_null");
        internalFilter.addAction("com.lanretix.android.checker_android.MgrService.action_log_destruction");
        internalFilter.addAction("com.lanretix.android.checker_android.MgrService.action_call_end");

        // From API 33 the app-internal filter is registered with RECEIVER_NOT_EXPORTED, so other
        // apps cannot reach it. Older releases take no flag, and the two-argument overload is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, internalFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, internalFilter);
        }

        // A second filter covering system actions and custom actions that may come from other
        // senders; it is registered on the same receiver instance, so all deliveries go through
        // one onReceive.
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.lanretix.android.checker_android.SELF_RESTART");

        filter.addAction("com.lanretix.android.checker_android.AUTO_SEND_TIME");
        filter.addAction("com.lanretix.android.checker_android.AUTO_LOG_TIME");
        filter.addAction("com.lanretix.android.checker_android.TP_LOG_TIME");

        filter.addAction("com.lanretix.android.checker_android.UNRESTRICT_STARTLOG");

        filter.addAction("com.lanretix.android.checker_android.WIFI_CONNECT");
        filter.addAction("com.lanretix.android.checker_android.WIFI_DISCONNECT");
        filter.addAction(Intent.ACTION_SCREEN_ON);// 画面ON
        filter.addAction(Intent.ACTION_SCREEN_OFF);// 画面OFF
        filter.addAction("make_log_timeout");

        filter.addAction("com.lanretix.android.checker_android.ROAMING_CHANGE");
        filter.addAction("com.lanretix.android.checker_android.DB_UPDATE");
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

        filter.addAction("com.lanretix.android.checker_android.REBOOT_CHCECKER");
        filter.addAction("entry_shared_log");

        filter.addAction("com.lanretix.android.checker_android.DEBUG_LOG_COUNT_CHECK");

        // On API 34 and above the open filter is explicitly marked exported, so broadcasts from
        // outside the app still arrive; below that the flag-less overload is used.
        if (Build.VERSION.SDK_INT >= 34) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    /**
     * レシーバ登録解除.
     *
     * @param context Contextオブジェクト
     */
    public void unregist(Context context) {
        // unregisterReceiver removes every filter this instance was registered with, so one call
        // undoes both registrations. An exception, such as when the receiver was never registered
        // or is already unregistered, is only logged, so calling this twice is harmless.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Log.d(TAG, "unregist(): " + e);
        }
    }
}
