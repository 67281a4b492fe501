/*
 * Pairs a JsonResult with an arbitrary nullable data payload.
 */
package app.web

data class JsonOutput(
    val result: JsonResult,
    val data: Any?
)
