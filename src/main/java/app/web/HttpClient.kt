/*
 * Wraps one shared OkHttpClient. request2 derives a per-call client carrying the request's
 * timeout, enqueues the request built by ApiRequest.build2() and routes OkHttp's asynchronous
 * outcome to one of three callbacks, which run on OkHttp's background threads, not on the
 * caller's. The returned Call lets the caller cancel; a cancelled call ends in the cancel
 * callback. send is the same call under another name.
 */
package app.web

import com.lanretix.auuqcommon.util.ErrorReason
import com.lanretix.auuqcommon.util.HttpUtil
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Sends an ApiRequest with OkHttp and answers through exactly one callback: success for a 2xx
 * answer, failure for any other answer or a failed connection, cancel when the call was
 * cancelled.
 */
class HttpClient {
    companion object {
        /**
         * The client is built on first use; clients made from it with newBuilder() share its
         * connection pool and dispatcher, so each per-call copy is cheap.
         */
        private val client: OkHttpClient by lazy { OkHttpClient() }

        /** Callers that name the sender HttpClient.helper reach the same one. */
        val helper: Companion get() = this

        fun request2(
            request: ApiRequest,
            success: (SuccessResponse) -> Unit,
            failure: (ErrorResponse) -> Unit,
            cancel: (ErrorResponse) -> Unit,
        ): Call {
            // callTimeout bounds the whole call, from connecting to reading the body, in seconds;
            // in OkHttp a timeout of 0 means no limit.
            val call = client.newBuilder()
                .callTimeout(request.timeout, TimeUnit.SECONDS)
                .build()
                .newCall(request.build2())
            call.enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // The body is read in full before either callback, so callbacks get bytes
                    // rather than a stream; bytes() also closes the body.
                    val body = response.body?.bytes()
                    if (response.isSuccessful) {
                        success(SuccessResponse(response, body, response.request.url, null))
                    } else {
                        // A non-2xx answer, for example a 404, goes to failure with
                        // HttpUtil.reasonOf(404) and the code, and the body bytes still travel as
                        // data.
                        failure(ErrorResponse(response, null, HttpUtil.reasonOf(response.code), response.code, data = body))
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    // OkHttp also calls onFailure after cancel(); isCanceled() separates a
                    // cancelled call from a failed one, and both report code 0 with no response.
                    if (call.isCanceled()) {
                        cancel(ErrorResponse(null, e, ErrorReason.CANCEL, 0))
                    } else {
                        failure(ErrorResponse(null, e, ErrorReason.NO_RESPONSE_EXCEPT_CANCEL, 0))
                    }
                }
            })
            return call
        }

        /**
         * The last callback is named error here, but it is passed as request2's cancel, so it only
         * receives cancelled calls.
         */
        fun send(
            request: ApiRequest,
            success: (SuccessResponse) -> Unit,
            failure: (ErrorResponse) -> Unit,
            error: (ErrorResponse) -> Unit,
        ): Call = request2(request, success, failure, error)
    }
}
