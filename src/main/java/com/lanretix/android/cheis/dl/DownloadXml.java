/*
 * Fetches the catalog XML from the log server over HTTPS as a conditional GET. execute picks the
 * server domain, runs download on the shared cached thread pool, then posts the result to the main
 * thread. There the listener is called unless cancel ran first. download returns the body text, an
 * empty string for 304, or null for any other status or exception, and it stores the catalog's
 * last-modified time on success.
 */
package com.lanretix.android.cheis.dl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.android.cheis.BuildConfig;
import com.lanretix.android.cheis.crypt.EncryptedDataUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;

/**
 * カタログ(外部定義XML)のダウンロード
 * GET https://&lt;ログサーバ&gt;/&lt;カタログ名&gt; with If-Modified-Since (when a last-modified time is
 * known). The listener gets the XML text, "" when not modified (304), or null on error; it is
 * called on the main thread.
 */
public class DownloadXml {
    private static final String LOG_TAG = "DownloadXml";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;

    /** ダウンロード結果リスナ */
    public interface onResultListener {
        void onDownloaded(String catalog);
    }

    private final Context mContext;
    /**
     * The value -1 means no condition, and so does 0, because download sets If-Modified-Since only
     * for values above 0.
     */
    private long mLastModified = -1;
    private onResultListener mListener;
    private Future<?> mFuture;
    private volatile boolean mCancelled;

    public DownloadXml(Context context) {
        // The application context is kept when one exists, so the background task does not keep a
        // shorter-lived context such as an Activity reachable.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** @param lastModified 保存中カタログの最終更新時刻(-1以下: 無条件で取得) */
    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public void setResultListener(onResultListener listener) {
        mListener = listener;
    }

    /** @return false: ダウンロードを開始できなかった */
    public boolean execute(final String catalogName) {
        final String domain;
        try {
            // Builds with TEST_SERVER set use the debug domain. An exception or LinkageError from
            // the domain source, like a null or empty domain, returns false before any task is
            // submitted.
            domain = BuildConfig.TEST_SERVER ? EncryptedDataUtils.getLogServerDebugDomain() : EncryptedDataUtils.getLogServerDomain();
        } catch (Exception | LinkageError e) {
            Log.e(LOG_TAG, "execute(): no server", e);
            return false;
        }
        if (domain == null || domain.isEmpty()) {
            Log.d(LOG_TAG, "execute(): no server");
            return false;
        }
        mFuture = CommonUtils.COMMON_CACHED_THREAD_POOL.submit(new Runnable() {
            @Override
            public void run() {
                final String result = download("https://" + domain + "/" + catalogName);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery time, so a cancel issued after
                        // the download finished but before this runnable ran still stops the
                        // callback.
                        if (!mCancelled && mListener != null) {
                            mListener.onDownloaded(result);
                        }
                    }
                });
            }
        });
        return true;
    }

    public void cancel() {
        mCancelled = true;
        if (mFuture != null) {
            // The interrupt targets the running task, but it is the flag that keeps the listener
            // from being called.
            mFuture.cancel(true);
        }
    }

    private String download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            if (mLastModified > 0) {
                connection.setIfModifiedSince(mLastModified);
            }
            int code = connection.getResponseCode();
            Log.d(LOG_TAG, "download(): " + code);
            // An unchanged catalog gives an empty string, kept apart from the null used for
            // errors.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return "";
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            long lastModified = connection.getLastModified();
            // Saved on the worker thread before the listener sees the text. With no Last-Modified
            // header, getLastModified returns 0 and the current time is stored instead.
            SharedPreferencesUtils.setCatalogLastModified(mContext, lastModified > 0 ? lastModified : System.currentTimeMillis());
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(LOG_TAG, "download()", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
