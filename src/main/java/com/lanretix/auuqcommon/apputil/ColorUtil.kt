/*
 * Turns comma-separated colour text into an ARGB int: "255,0,0" gives opaque red, and in
 * "255,0,0,128" the fourth field is alpha.
 */
package com.lanretix.auuqcommon.apputil

import android.graphics.Color

/**
 * 色指定文字列の変換。
 */
object ColorUtil {

    /**
     * "R,G,B" または "R,G,B,A"（各 0〜255）を色にする。解析できない場合は null。
     */
    fun getColor(colorText: String): Int? {
        // The return inside map leaves getColor at once, so a single non-numeric field gives null.
        val values = colorText.split(",").map { it.trim().toIntOrNull() ?: return null }
        return when (values.size) {
            3 -> Color.rgb(values[0], values[1], values[2])
            4 -> Color.argb(values[3], values[0], values[1], values[2])
            else -> null
        }
    }
}
