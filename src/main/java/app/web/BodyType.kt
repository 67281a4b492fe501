/*
 * Each constant holds a fixed MIME string: JSON and FORM declare UTF-8, while IMAGE uses a
 * wildcard subtype.
 */
package app.web

/** How an ApiRequest's body is sent; contentType() is its Content-Type header. */
enum class BodyType(private val mime: String) {
    JSON("application/json; charset=utf-8"),
    FORM("application/x-www-form-urlencoded; charset=utf-8"),
    IMAGE("image/*"),
    ;

    fun contentType(): String = mime
}
