package com.lanretix.auuqcommon.util

/** キャメルケースをスネークケースにする（例: "mainTitle" -> "main_title"）。 */
fun String.toSnakeCase(): String = replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()

/** 文字列をそのままログに出す（log(this)）。 */
fun String.log() = log(this)
