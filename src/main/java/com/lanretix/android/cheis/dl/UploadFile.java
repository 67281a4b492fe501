/*
 * Uploads every saved log file whose name starts with commList-data or wifi, sending one HTTP POST
 * per file, unless the stored user state marks a non-domestic user. sendData scans the local log
 * directory and looks up the server domain and API key once, on the first matching file. It then
 * calls post for each file, and the first failed file stops the loop with RESULT_NG. post sends
 * the file's raw bytes and appends the server's reply to the caller's StringBuilder, so message
 * gathers the replies of every file sent so far. No file is deleted by this class.
 */
package com.lanretix.android.cheis.dl;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.android.cheis.BuildConfig;
import com.lanretix.android.cheis.crypt.EncryptedDataUtils;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * 保存ログのアップロード
 * Each saved log file (commList-data*, wifi*) is POSTed as is (already encrypted) to
 * https://&lt;ログサーバ&gt;/&lt;ファイル名&gt; with the API key header.
 */
public class UploadFile {
    private static final String LOG_TAG = "UploadFile";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /** 送信成功 */
    public static final int RESULT_OK = 0;
    /** 送信失敗 */
    public static final int RESULT_NG = -1;
    /** 送信するログが無い */
    public static final int RESULT_NO_LOG = -2;
    /** 国内ユーザーでないため送信しない */
    public static final int RESULT_NOT_JP_USER = -3;

    /**
     * @param message サーバの応答を追記する
     * @return RESULT_OK / RESULT_NG / RESULT_NO_LOG / RESULT_NOT_JP_USER
     */
    public int sendData(Context context, StringBuilder message) {
        // This check runs before any file access, so a non-domestic user gets RESULT_NOT_JP_USER
        // even when log files exist.
        if (CheckJpUserUtils.getJpUserState(context) == CheckJpUserUtils.NOT_JP_USER) {
            return RESULT_NOT_JP_USER;
        }
        // listFiles returns null when the directory is missing or unreadable. count then stays 0
        // and the result is RESULT_NO_LOG. The order of files is not defined.
        File[] files = new File(FileUtils.getLocalDir(context)).listFiles();
        int count = 0;
        String domain = null;
        String apiKey = null;
        if (files != null) {
            for (File file : files) {
                if (!file.isFile() || !(file.getName().startsWith("commList-data") || file.getName().startsWith("wifi"))) {
                    continue;
                }
                count++;
                // The server settings are read only once, and only after a matching file is found,
                // so an empty directory never reaches EncryptedDataUtils.
                if (domain == null) {
                    try {
                        domain = BuildConfig.TEST_SERVER ? EncryptedDataUtils.getLogServerDebugDomain() : EncryptedDataUtils.getLogServerDomain();
                        apiKey = EncryptedDataUtils.getLogServerApiKey();
                    } catch (Exception | LinkageError e) {
                        Log.e(LOG_TAG, "sendData(): no server", e);
                        return RESULT_NG;
                    }
                    if (domain == null || domain.isEmpty()) {
                        return RESULT_NG;
                    }
                }
                // Files sent before the failing one stay on disk, so a later call sends them
                // again.
                if (!post("https://" + domain + "/" + file.getName(), apiKey, file, message)) {
                    return RESULT_NG;
                }
            }
        }
        // Example: two wifi files both answered with 200 give count 2 and RESULT_OK. A directory
        // with only other files gives RESULT_NO_LOG.
        return count == 0 ? RESULT_NO_LOG : RESULT_OK;
    }

    private boolean post(String url, String apiKey, File file, StringBuilder message) {
        HttpURLConnection connection = null;
        try {
            // instrument wraps the connection for Firebase Performance monitoring. The cast holds
            // because the URL always uses https.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The header is left out when the key is null or empty, and the request is still sent.
            if (apiKey != null && !apiKey.isEmpty()) {
                connection.setRequestProperty("x-api-key", apiKey);
            }
            OutputStream out = connection.getOutputStream();
            // The whole file is read into memory and written as the request body unchanged.
            out.write(Files.readAllBytes(file.toPath()));
            out.close();
            int code = connection.getResponseCode();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    code < 400 ? connection.getInputStream() : connection.getErrorStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                message.append(line);
            }
            reader.close();
            Log.d(LOG_TAG, "post(): " + file.getName() + " -> " + code);
            // Only 2xx counts as success. For example, 304 has its body read but returns false,
            // and sendData stops.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Log.e(LOG_TAG, "post()", e);
            return false;
        } finally {
            // disconnect runs on both the success and the exception path, which releases the
            // connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
