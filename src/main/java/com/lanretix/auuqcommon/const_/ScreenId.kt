/*
 * Gives each error source a string id, even for work that has no screen.
 */
package com.lanretix.auuqcommon.const_

/**
 * エラー発生元の画面種別（画面を持たない処理の識別にも使う）。
 */
enum class ScreenId(val rawValue: String) {
    AUTO_UPDATE("AUTO_UPDATE"),
}
