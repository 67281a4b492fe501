/*
 * Sends one POST request that reports an SMS support uid as not supported. The request runs on a
 * background thread, and a readable summary of the outcome is handed to the callback on the main
 * thread. doInBackground builds that summary line by line. The uid comes first, followed by a
 * status line taken from the HTTP response code and error header, or by the text of an
 * IOException. onPostExecute logs the summary and forwards it. A non-null callback is required at
 * construction.
 */
package com.lanretix.cs.common.logic.logics

import android.annotation.SuppressLint
import android.os.AsyncTask
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.lanretix.auuqcommon.util.log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** AsyncTask for not support API */
@SuppressLint("StaticFieldLeak")
class NotSupportAsyncTask(private val mCallback: ICallback?) : AsyncTask<String, Void?, String>() {

    companion object {
        // Request
        private const val SCHEME = "https"
        private const val WEBAPI_HOSTNAME = "remote-support.example"
        private const val PORT = 443

        private const val URI_SMS_NOTSUPPORT = "/client/sms_support/not_support"
        private const val HEADER_SMSSUPPORTUID = "X-Optimal-Remote-Sms-Support-Uid"
        private const val HEADER_PROTOCOLVER = "X-Optimal-Remote-Protocol-Version"
        private const val HEADER_ERRORCODE = "X-Optimal-Remote-Error-Code"
        private const val PROTOCOL_VER = "1.5.0.0"

        private const val ERRORCODE_SMSSUPPORTUID_NOTFOUND = 3900
    }

    interface ICallback {
        fun onPostExecute(result: String)
    }

    /**
     * Construction fails with IllegalArgumentException when no callback is given, so every task
     * that is created has a callback to receive its result.
     */
    init {
        if (mCallback == null) {
            throw IllegalArgumentException("mCallback must be not null.")
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg smsSupportUids: String?): String {
        // Callers must pass at least one uid to execute; only the first one is read.
        val smsSupportUid = smsSupportUids[0]
        val value = StringBuilder()
        value.append("Sms-Support-Uid:[$smsSupportUid]\n")
        try {
            // The outer try catches failures while opening the connection, before myConn exists.
            // The inner try catches request failures, and its finally disconnects the connection.
            val myConn = FirebasePerfUrlConnection.instrument(URL(SCHEME, WEBAPI_HOSTNAME, PORT, URI_SMS_NOTSUPPORT).openConnection()) as HttpURLConnection

            try {
                myConn.requestMethod = "POST"
                // No request body is written; the uid and the protocol version travel only as
                // headers.
                myConn.doOutput = true

                // リクエストヘッダの設定
                myConn.setRequestProperty(HEADER_PROTOCOLVER, PROTOCOL_VER)
                myConn.setRequestProperty(HEADER_SMSSUPPORTUID, smsSupportUid)
                myConn.connect()

                // Success Response
                val responseCode = myConn.responseCode
                // Example: a 400 response whose error header is 3900 appends the uid-not-found
                // line. A 400 with a missing or non-numeric header appends "Unexpected Error:
                // null". A 500 appends the unexpected response code line.
                when (responseCode) {
                    HttpURLConnection.HTTP_OK -> value.append("NotSupport API [SUCCESS]")
                    HttpURLConnection.HTTP_BAD_REQUEST -> {
                        // Error Response
                        val errorCode = myConn.getHeaderField(HEADER_ERRORCODE)?.toIntOrNull()
                        when (errorCode) {
                            ERRORCODE_SMSSUPPORTUID_NOTFOUND -> value.append("NotSupport API [UID NOT FOUND]")
                            else -> value.append("NotSupport API [Unexpected Error: $errorCode]")
                        }
                    }
                    else -> value.append("NotSupport API [Unexpected Response Code: $responseCode]")
                }
            } catch (e: IOException) {
                e.printStackTrace()
                value.append("IOException Error: ").append(e.toString())
            } finally {
                myConn.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            value.append("IOException Error: ").append(e.toString())
        }

        return value.toString()
    }

    override fun onPostExecute(result: String) {
        super.onPostExecute(result)
        // This runs on the main thread after doInBackground returns, and the summary is logged
        // before the callback receives it.
        log("エラー送信ログ：$result")
        mCallback?.onPostExecute(result)
    }
}
