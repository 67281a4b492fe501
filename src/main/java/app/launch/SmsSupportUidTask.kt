/*
 * Posts a "not supported" report for a uid to a support server in the background and passes a text
 * summary to a callback. doInBackground starts the summary with the uid and sends a POST carrying
 * protocol-version and uid headers. It maps the status code, plus the error-code header on a 400,
 * to one result line and always disconnects. onPostExecute logs that summary and forwards it to
 * the callback.
 */
package app.launch

import android.os.AsyncTask
import app.web.AppLog
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.lanretix.auuqcommon.resource.ResourceManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class SmsSupportUidTask(private val mCallback: ResultCallback?) :
    AsyncTask<String, Void, String>() {

    interface ResultCallback {
        fun onResult(result: String)
    }

    /**
     * The parameter type allows null, but construction fails with IllegalArgumentException if it
     * is null.
     */
    init {
        @Suppress("SENSELESS_COMPARISON")
        require(mCallback != null) { "mCallback must be not null." }
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg smsSupportUids: String): String {

        // Only the first argument is read.
        val smsSupportUid = smsSupportUids[0]
        // Example: uid "abc" with status 200 yields "Sms-Support-Uid:[abc]\nNotSupport API
        // [SUCCESS]".
        val resultBuf = StringBuilder()
        resultBuf.append("Sms-Support-Uid:[")
        resultBuf.append(smsSupportUid)
        resultBuf.append("]\n")

        // Declared outside try so the finally block can disconnect it even when a later step
        // throws.
        var conn: HttpURLConnection? = null
        try {
            // URL 設定
            val url = ResourceManager.getURL("URL_SMS_SUPPORT_NOT_SUPPORT").ifEmpty { null }?.let { URL(it) }
                ?: URL("https", "support-admin.example", 443, "/client/sms_support/not_support")

            // 接続先 URL を設定
            conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            // 接続に使用するHTTPメソッドを設定 (POST)
            conn.requestMethod = "POST"
            // リクエストのボディ送信を許可する
            conn.doOutput = true
            // プロトコルバージョンをヘッダーに付加
            conn.setRequestProperty(
                "X-Optimal-Remote-Protocol-Version",
                "1.5.0.0"
            )
            // SMSサポートUIDを付加
            conn.setRequestProperty("X-Optimal-Remote-Sms-Support-Uid", smsSupportUid)
            // 接続
            conn.connect()
            // Reading responseCode sends the request and waits for the reply; network failures
            // surface here as IOException.
            val status: Int = conn.responseCode
            when (status) {
                200 -> resultBuf.append("NotSupport API [SUCCESS]")

                400 -> {
                    val errorCode = conn.getHeaderField("X-Optimal-Remote-Error-Code")
                    // The 400 branch reads the error-code header. A missing or non-numeric value
                    // falls to the else branch.
                    val errorCodeValue = errorCode?.toIntOrNull()
                    when (errorCodeValue) {
                        // A 400 with no error-code header ends up as "Unexpected Error: null".
                        3900 -> resultBuf.append("NotSupport API [UID NOT FOUND]")
                        else -> resultBuf.append("NotSupport API [Unexpected Error: $errorCodeValue]")
                    }
                }
                else -> resultBuf.append("NotSupport API [Unexpected Response Code: $status]")
            }


        } catch (e: IOException) {
            // I/O failures never reach the caller; they are appended to the summary instead.
            e.printStackTrace()
            resultBuf.append("IOException Error: ")
            resultBuf.append(e.toString())
        } finally {
            conn?.disconnect()
        }

        return resultBuf.toString()
    }

    override fun onPostExecute(result: String) {
        deliverResult(result)
    }

    /**
     * Runs on the main thread via onPostExecute, so the callback may touch UI.
     */
    private fun deliverResult(result: String) {
        super.onPostExecute(result)
        AppLog.log("エラー送信ログ：$result")
        mCallback?.onResult(result)
    }

    companion object
}
