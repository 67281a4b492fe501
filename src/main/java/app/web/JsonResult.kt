/*
 * The enum holds no detail: a caller learns only success or a parse error.
 */
package app.web

/** Whether a JsonUtil conversion succeeded. */
enum class JsonResult {
    SUCCESS,
    PARSE_ERROR,
}
