/*
 * Performs an HTTP GET through a Firebase Performance–instrumented connection and returns the
 * response body as text. It applies fixed timeouts, disables connection reuse and caching, and
 * optionally adds Basic authentication. Any status other than 200 becomes an IOException. The
 * reader and the connection are released in the finally block whether the call succeeds or throws.
 */
package com.lanretix.android.cheis.dl;

import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.android.cheis.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP通信の共通クライアントクラス。
 */
public class CommonHttpClient {
    private static final String LOG_TAG = "CommonHttpClient";
    /** 接続タイムアウト[ms] */
    private static final int CONNECT_TIMEOUT = 10000;
    /** 読み込みタイムアウト[ms] */
    private static final int READ_TIMEOUT = 5000;
    /** User-Agent */
    private static final String USER_AGENT = "android_alc";
    /**
     * 文字列のダウンロードを行う。<br>
     * ダウンロード開始時とダウンロード完了時に、ログ出力する。<br>
     * @param url ダウンロードするURL
     * @param username Basic認証のユーザ名
     * @param password Basic認証のパスワード
     * @return ダウンロードした文字列
     * @throws IOException 例外が発生した場合
     */
    public static String downloadString(URL url, String username, String password) throws IOException {
        Log.d(LOG_TAG, "downloadString(): " + url);
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader = null;
        try {
            // HTTP接続を設定
            httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            // タイムアウト設定
            httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
            httpURLConnection.setReadTimeout(READ_TIMEOUT);
            // 接続を使い回さない
            httpURLConnection.setRequestProperty("Connection", "close");
            // User-Agentを設定する。
            httpURLConnection.setRequestProperty("User-Agent", USER_AGENT);
            // キャッシュ廃止の設定
            httpURLConnection.setRequestProperty("Cache-Control", "no-store");
            // Basic認証がある場合は、HTTPヘッダにBasic認証を設定する。
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                // Basic authentication is added only when both values are non-empty. For example,
                // "user" and "pass" give "user:pass", encoded as "dXNlcjpwYXNz". NO_WRAP keeps a
                // line break out of the header value.
                String auth = Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
                httpURLConnection.setRequestProperty("Authorization", "Basic " + auth);
            }
            // getResponseCode sends the request and reads the status line.
            int responseCode = httpURLConnection.getResponseCode();
            // Only 200 is accepted. Every other code, including other 2xx codes, throws with the
            // code in the message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                // No charset is given, so the platform default is used, which is UTF-8 on Android.
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line ends with "\n", so CRLF line endings become LF and a final line
                    // without a terminator gains one. An empty body yields "".
                    stringBuilder.append(line + "\n");
                }
                Log.d(LOG_TAG, "downloadString(): Downloaded string length is " + stringBuilder.length());
            } else {
                throw new IOException("HTTP response code is " + responseCode);
            }
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    // A close failure is only logged, so it neither replaces an exception already
                    // thrown nor discards a downloaded result.
                    Log.w(LOG_TAG, "downloadString()", e);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Reached only after a 200 response has been read in full.
        return stringBuilder.toString();
    }
}
