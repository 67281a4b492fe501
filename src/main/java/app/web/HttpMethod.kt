/*
 * The enum has just two constants, so code that branches on it need only handle GET and POST.
 */
package app.web

/** The HTTP method of an ApiRequest: GET sends queryItems in the URL, POST sends a body. */
enum class HttpMethod {
    GET,
    POST,
}
