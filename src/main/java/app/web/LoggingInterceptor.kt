/*
 * Logs each request's URL, connection and headers before it is sent, then the response headers
 * with the elapsed time.
 */
package app.web

import okhttp3.Interceptor

class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val request: okhttp3.Request = chain.request()

        val t1 = System.nanoTime()
        // chain.connection() is null for an application interceptor, so "null" is printed there.
        var msg = String.format("Sending request %s on %s%n%s", request.url, chain.connection(), request.headers)
        AppLog.logEvent("request", msg, LogLevel2.START)

        val response = chain.proceed(request)

        val t2 = System.nanoTime()
        // Nanoseconds are divided by 1e6; 12,345,678 ns prints as 12.3ms.
        msg = String.format("Received response for %s in %.1fms%n%s", response.request.url, (t2 - t1) / 1e6, response.headers)
        AppLog.logEvent("response", msg, LogLevel2.START)

        return response
    }
}
