/*
 * Holds the JSON content-type string and the GET and POST methods.
 */
package com.lanretix.auuqcommon.util

/**
 * リクエスト・レスポンスのコンテンツタイプ。
 */
enum class ContentType(val rawValue: String) {
    JSON("application/json"),
}

/**
 * HTTPメソッド。
 */
enum class HttpMethod {
    GET,
    POST,
}
