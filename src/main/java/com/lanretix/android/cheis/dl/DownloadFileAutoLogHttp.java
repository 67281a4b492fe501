/*
 * Measures one HTTP download for automatic communication logging on its own thread and reports
 * timestamps for each phase to the result listener. The listener is called in a fixed order:
 * session start and end around connect, then header end after the response code, then body start
 * with a received-bytes snapshot. Cumulative byte counts follow for each chunk, and onEndTask
 * comes last with the result code. cancel may run on another thread; it shares the volatile flag
 * and connection with the worker, and disconnecting makes a blocked read fail so the worker ends
 * with an abort result.
 */
package com.lanretix.android.cheis.dl;

import android.net.TrafficStats;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.android.cheis.crypt.EncryptedDataUtils;
import com.lanretix.android.cheis.debug.DebugConfig;
import com.lanretix.android.cheis.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.SSLException;

/**
 * 自動通信測定のHTTPダウンロード。
 * The URL is debug_config.xml's auto_log_download_url when set, else the auto-log master URL.
 * Listener values follow MgrService: onEndHttpHeaderDownload(time, rttErrorCode),
 * onStartHttpBodyDownload(time, rxBytesBefore), onEndTask(result, endTime, rxBytesAfter), where
 * the byte counts are TrafficStats.getTotalRxBytes() snapshots.
 */
public class DownloadFileAutoLogHttp extends DownloadFileAutoLog {
    private static final String LOG_TAG = "DownloadFileAutoLogHttp";

    private final String mUrl;
    private final int mRequestTimeout;
    private final int mEndJudgeTime;
    private volatile boolean mCancelled;
    private volatile HttpURLConnection mConnection;

    /**
     * @param requestTimeout 接続・読み込みタイムアウト[ms]
     * @param endJudgeTime 終了判定時間[ms] (判定はMgrServiceのタイマーが行う)
     */
    public DownloadFileAutoLogHttp(int requestTimeout, int endJudgeTime) {
        // The URL is resolved once here, so a later change to the debug setting does not affect an
        // existing instance.
        this(autoLogUrl(), requestTimeout, endJudgeTime);
    }

    /**
     * A null or empty url is accepted here and only fails later in download, with the
     * malformed-URL result.
     */
    DownloadFileAutoLogHttp(String url, int requestTimeout, int endJudgeTime) {
        mUrl = url;
        mRequestTimeout = requestTimeout;
        mEndJudgeTime = endJudgeTime;
    }

    private static String autoLogUrl() {
        String url = DebugConfig.getAutoLogDownloadUrl();
        // An empty debug value counts as unset, so the master URL is used.
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            return EncryptedDataUtils.getAutoLogServerMasterUrl();
        } catch (Exception | LinkageError e) {
            Log.e(LOG_TAG, "autoLogUrl()", e);
            return null;
        }
    }

    @Override
    public void execute() {
        Log.d(LOG_TAG, "execute(): endJudgeTime = " + mEndJudgeTime);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, LOG_TAG).start();
    }

    @Override
    public void cancel() {
        Log.d(LOG_TAG, "cancel()");
        mCancelled = true;
        // The field is copied to a local so the null check and disconnect act on the same
        // connection. If cancel comes before any connection exists, only the flag acts: the read
        // loop stops at once and the task ends with RESULT_ABORT.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void download() {
        int result = RESULT_OK;
        long total = 0;
        InputStream in = null;
        int rttErrorCode = RTT_ERROR_CODE_OK;
        boolean headerDone = false;
        try {
            if (TextUtils.isEmpty(mUrl)) {
                throw new MalformedURLException("no auto log url");
            }
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(mUrl).openConnection());
            mConnection = connection;
            connection.setConnectTimeout(mRequestTimeout);
            connection.setReadTimeout(mRequestTimeout);
            connection.setUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-store");
            notifyStartSession(System.currentTimeMillis());
            connection.connect();
            notifyEndSession(System.currentTimeMillis());
            int code = connection.getResponseCode();
            // Set only once a response code has arrived, so a timeout before this point counts as
            // a connect timeout and one after it as a download timeout.
            headerDone = true;
            notifyHeader(System.currentTimeMillis(), rttErrorCode);
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP response code is " + code);
            }
            notifyStartBody(System.currentTimeMillis(), TrafficStats.getTotalRxBytes());
            in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The flag is checked before each read. total is cumulative, so a 20000-byte body read
            // in 8192-byte chunks reports 8192, 16384, then 20000.
            while (!mCancelled && (read = in.read(buffer)) != -1) {
                total += read;
                ResultListener listener = mResultListener;
                if (listener != null) {
                    listener.onHttpBodyDownloading(total);
                }
            }
            if (mCancelled) {
                result = RESULT_ABORT;
            }
        } catch (MalformedURLException e) {
            result = RESULT_MALFORMED_URL_EXCEPTION;
        } catch (SocketTimeoutException e) {
            result = headerDone ? RESULT_DOWNLOAD_TIMEOUT : RESULT_CONNECT_TIMEOUT;
            rttErrorCode = RTT_ERROR_CODE_TIMEOUT;
        } catch (SSLException e) {
            result = RESULT_SSL_EXCEPTION;
            rttErrorCode = RTT_ERROR_CODE_OTHER;
        } catch (IOException e) {
            // A read that fails because cancel disconnected the connection lands here, and the
            // flag turns it into RESULT_ABORT instead of an I/O error.
            result = mCancelled ? RESULT_ABORT : RESULT_IO_EXCEPTION;
            rttErrorCode = RTT_ERROR_CODE_OTHER;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "download(): close " + e);
                }
            }
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
        // Keeps onEndHttpHeaderDownload firing exactly once: if the failure came before the
        // response code, it is sent here with the error code the catch set.
        if (!headerDone) {
            notifyHeader(System.currentTimeMillis(), rttErrorCode);
        }
        Log.d(LOG_TAG, "download(): result = " + result + ", size = " + total);
        ResultListener listener = mResultListener;
        if (listener != null) {
            // This snapshot pairs with the one taken at body start; both are device-wide totals,
            // so their difference counts everything received in between.
            listener.onEndTask(result, System.currentTimeMillis(), TrafficStats.getTotalRxBytes());
        }
    }

    /**
     * Each notify helper reads the listener once into a local, so the object that passed the null
     * check is the one that gets called.
     */
    private void notifyStartSession(long time) {
        ResultListener listener = mResultListener;
        if (listener != null) {
            listener.onStartTcpTlsSessionEstablishment(time);
        }
    }

    private void notifyEndSession(long time) {
        ResultListener listener = mResultListener;
        if (listener != null) {
            listener.onEndTcpTlsSessionEstablishment(time);
        }
    }

    private void notifyHeader(long time, int rttErrorCode) {
        ResultListener listener = mResultListener;
        if (listener != null) {
            listener.onEndHttpHeaderDownload(time, rttErrorCode);
        }
    }

    private void notifyStartBody(long time, long rxBytes) {
        ResultListener listener = mResultListener;
        if (listener != null) {
            listener.onStartHttpBodyDownload(time, rxBytes);
        }
    }
}
