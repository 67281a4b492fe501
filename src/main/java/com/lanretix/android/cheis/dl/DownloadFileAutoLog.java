package com.lanretix.android.cheis.dl;

import com.lanretix.android.cheis.utils.Log;

/**
 * ファイルのダウンロードAutoLogクラス。
 */
public abstract class DownloadFileAutoLog {
    private static final String LOG_TAG = "DownloadFileAutoLog";
    /** 結果：正常 */
    public static final int RESULT_OK = 0;
    /** 結果：中断 */
    public static final int RESULT_ABORT = -1;
    /** 結果：コネクションタイムアウト */
    public static final int RESULT_CONNECT_TIMEOUT = 1;
    /** 結果：ダウンロードタイムアウト */
    public static final int RESULT_DOWNLOAD_TIMEOUT = 2;
    /** 結果：ダウンロードIO例外 */
    public static final int RESULT_IO_EXCEPTION = 3;
    /** 結果：URL生成例外 */
    public static final int RESULT_MALFORMED_URL_EXCEPTION = 4;
    /** 結果：SSL例外 */
    public static final int RESULT_SSL_EXCEPTION = 5;
    /** RTTエラーコード：正常 */
    protected static final int RTT_ERROR_CODE_OK = 0;
    /** RTTエラーコード：タイムアウト */
    protected static final int RTT_ERROR_CODE_TIMEOUT = 1;
    /** RTTエラーコード：その他 */
    protected static final int RTT_ERROR_CODE_OTHER = 9;
    /** 結果通知リスナ */
    protected ResultListener mResultListener;
    /**
     * 結果通知リスナインタフェース。
     */
    public interface ResultListener {
        /**
         * 終了したときの処理。<br>
         * @param errorCode 結果コード
         * @param totalDataSize 合計データサイズ
         * @param firstHttpByteTime 最初のHTTP受信時刻[ms]
         */
        void onEndTask(int errorCode, long totalDataSize, long firstHttpByteTime);
        /**
         * TCP/TLSセッション確立開始時の処理。<br>
         * @param time 開始時刻
         */
        void onStartTcpTlsSessionEstablishment(long time);
        /**
         * TCP/TLSセッション確立終了時の処理。<br>
         * @param time 終了時刻
         */
        void onEndTcpTlsSessionEstablishment(long time);
        /**
         * HTTPボディダウンロード開始時の処理。<br>
         * @param contentLength HTTPボディサイズ[Byte]
         * @param time 開始時刻
         */
        void onStartHttpBodyDownload(long contentLength, long time);
        /**
         * HTTPボディダウンロード中の処理。<br>
         * @param totalDownloadSize 現在の合計ダウンロードサイズ[byte]
         */
        void onHttpBodyDownloading(long totalDownloadSize);
        /**
         * HTTPヘッダダウンロード終了時の処理。<br>
         * @param time 終了時刻
         * @param responseCode HTTPレスポンスコード
         */
        void onEndHttpHeaderDownload(long time, int responseCode);
    }
    /**
     * リスナを設定する。
     * @param listener 設定するリスナ
     */
    public void setResultListener(ResultListener listener) {
        Log.d(LOG_TAG, "setResultListener()");
        // Only one listener is held at a time. Setting a new one replaces the previous one.
        mResultListener = listener;
    }
    /**
     * リスナをクリアする。
     */
    public void clearResultListener() {
        Log.d(LOG_TAG, "clearResultListener()");
        mResultListener = null;
    }
    /**
     * ダウンロード処理を開始する。
     */
    public abstract void execute();
    /**
     * ダウンロード処理を終了する。
     */
    public abstract void cancel();
}
