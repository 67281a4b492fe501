/*
 * Bundles an OkHttp response with optional body bytes, location URL and download path.
 */
package app.web

import okhttp3.HttpUrl
import okhttp3.Response

data class SuccessResponse(
    val response: Response,
    val data: ByteArray?,
    val location: HttpUrl?,
    val downloadPath: String?
)
