/*
 * Sends a list of ApiRequests through HttpClient.helper and reports once, after every request has
 * answered. Each success, failure or error callback records its result and then calls
 * onRequestDone. onRequestDone counts answers in completedCount and fires success with all
 * responses only when every request succeeded; otherwise it fires failure with the failed ones
 * keyed by URL.
 */
package app.web

class MultiRequestDispatcher (
) {

    /**
     * Shared instance state that sendAll resets, so one dispatcher tracks one batch at a time.
     */
    private var completedCount = 0

    fun sendAll(
        requests: List<ApiRequest>,
        success: (List<SuccessResponse>) -> Unit,
        failure: (Map<String, ErrorResponse>) -> Unit
    ) {
        completedCount = 0
        if (requests.isEmpty()) {
            // An empty list is rejected, because no callback would ever reach the count and
            // neither result would fire.
            throw IllegalArgumentException("Requests must not empty.")
        }
        val responses = mutableListOf<SuccessResponse>()
        val failures = mutableMapOf<String, ErrorResponse>()
        val errors = mutableMapOf<String, ErrorResponse>()
        val self = this
        // Binds the batch's collections once, so every callback updates the same lists and maps.
        val onRequestDone = {
            self.onRequestDone(requests, responses, success, failure, failures, errors)
        }
        requests.forEach { request ->
            HttpClient.helper.send(
                request = request,
                success = { res -> addResponse(responses, onRequestDone, res) },
                failure = { err -> putFailure(failures, request, onRequestDone, err) },
                error = { err -> putErrorResult(errors, request, onRequestDone, err) },
            )
        }
    }

    private fun onRequestDone(
        requests: List<ApiRequest>,
        responses: List<SuccessResponse>,
        success: (List<SuccessResponse>) -> Unit,
        failure: (Map<String, ErrorResponse>) -> Unit,
        failures: Map<String, ErrorResponse>,
        errors: Map<String, ErrorResponse>
    ) {
        completedCount += 1
        if (completedCount < requests.size) {
            return
        }

        // Any failure or error leaves responses short of requests.size; for example, 3 requests
        // with 2 successes take the failure path.
        if (responses.size >= requests.size) {
            success(responses)
        } else {
            // On a key clash, map plus keeps the entry from errors; the successful responses are
            // not passed on in this case.
            val err = failures + errors
            failure(err)
        }
    }

    private fun addResponse(
        responses: MutableList<SuccessResponse>,
        onRequestDone: () -> Unit,
        response: SuccessResponse
    ) {
        responses.add(response)
        onRequestDone()
    }

    private fun putFailure(
        failures: MutableMap<String, ErrorResponse>,
        request: ApiRequest,
        onRequestDone: () -> Unit,
        response: ErrorResponse
    ) {
        // Keyed by URL, so two failing requests with the same url keep only the later answer.
        failures[request.url] = response
        onRequestDone()
    }

    private fun putErrorResult(
        errors: MutableMap<String, ErrorResponse>,
        request: ApiRequest,
        onRequestDone: () -> Unit,
        response: ErrorResponse
    ) {
        errors[request.url] = response
        onRequestDone()
    }
}
