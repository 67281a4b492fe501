/*
 * value is the bare MIME type, with no charset parameter.
 */
package app.web

/** Content types of API responses; ResponseParser assumes JSON when the caller gives none. */
enum class ResponseType(val value: String) {
    JSON("application/json")
}
