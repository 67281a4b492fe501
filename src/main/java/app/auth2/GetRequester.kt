/*
 * Sends a GET request to the given URL through HttpClient.request2 and only logs the outcome. The
 * success payload and both kinds of ErrorResponse are each passed unchanged to AppLog.logObject,
 * and nothing is returned to the caller.
 */
package app.auth2

import app.web.AppLog
import app.web.ApiRequest
import app.web.ErrorResponse
import app.web.HttpClient
import app.web.HttpMethod
import app.web.SuccessResponse

abstract class GetRequester {
    companion object {
        private fun logResult(data: SuccessResponse) {
            AppLog.logObject(data)
        }

        private fun logFailure(data: ErrorResponse) {
            AppLog.logObject(data)
        }

        private fun logError(data: ErrorResponse) {
            AppLog.logObject(data)
        }

        fun fetch(url: String) {
            val request = ApiRequest()
            request.url = url
            request.method = HttpMethod.GET

            // The lambdas are passed in the order success, then two ErrorResponse handlers. All
            // three helpers call the same logger, so the log does not show which path ran.
            HttpClient.request2(
                request,
                { data: SuccessResponse ->
                    logResult(
                        data
                    )
                },
                { data: ErrorResponse ->
                    logFailure(
                        data
                    )
                },
                { data: ErrorResponse ->
                    logError(
                        data
                    )
                }
            )
        }
    }
}
