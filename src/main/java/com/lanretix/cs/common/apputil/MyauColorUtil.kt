/*
 * Turns the app's color names into Android color resources, color ints or "r,g,b" strings.
 * getColorResId is the one name-to-resource table, and both getColor and getColorString go through
 * it. A name that has no branch in that table resolves to nothing. The orange is theme-aware:
 * getAuOrangeId picks a contrast variant in light mode when the contrast setting is on, and that
 * choice reaches both lookups through the "auOrange" key.
 */
package com.lanretix.cs.common.apputil

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.lanretix.auuqcommon.apputil.ColorUtil
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.cs.app001.R

class MyauColorUtil {

    companion object {

        /**
         * A null name gives null. A name containing a comma, such as "255,128,0", is treated as a
         * color value and handed to ColorUtil. Any other name is looked up as a key, and an
         * unknown key gives null.
         */
        fun getColor(context: Context, colorName: String?): Int? {
            if (colorName == null) {
                return null
            }
            return if (colorName.indexOf(",") >= 0) {
                ColorUtil.getColor(colorName)
            } else {
                getColorResId(colorName, context)?.let { ContextCompat.getColor(context, it) }
            }
        }

        @ColorRes
        fun getAuOrangeId(context: Context): Int {
            // Dark mode always gets the regular orange, even when the contrast setting is on.
            return if (!CommonUtil.isDarkMode(context) && CommonDataProvider.getContrastSetting()) {
                R.color.color_au_contrast_orange
            } else {
                R.color.color_au_orange
            }
        }

        /**
         * These keys are the names accepted by getColor and getColorString, and each one needs a
         * branch in getColorResId or it resolves to null in getColor and to black in
         * getColorString.
         */
        const val KEY_COLOR_MOUSE_GRAY = "mouseGray"
        const val KEY_COLOR_MOONLIGHT = "moonLight"
        const val KEY_COLOR_MIDNIGHT = "midnight"
        const val KEY_COLOR_DARKEST_SILVER = "darkestSilver"
        const val KEY_COLOR_DARKEST_SILVER_TEXT = "darkestSilverText"
        const val KEY_COLOR_DARK_SILVER = "darkSilver"
        const val KEY_COLOR_MEDIUM_SILVER = "mediumSilver"
        const val KEY_COLOR_LIGHT_SILVER = "lightSilver"
        const val KEY_COLOR_AU_ORANGE = "auOrange"
        const val KEY_COLOR_AU_ORANGE_DISABLE = "auOrangeDisable"
        const val KEY_COLOR_WHITE_TEXT = "whiteText"
        const val KEY_COLOR_WHITE = "white"
        const val KEY_COLOR_BLACK = "black"
        const val KEY_COLOR_PINK = "pink"
        const val KEY_COLOR_GREEN = "green"
        const val KEY_COLOR_BLUE = "blue"
        const val KEY_COLOR_PURPLE = "purple"
        const val KEY_COLOR_TANGERINE = "tangerine"
        const val KEY_COLOR_APRICOT = "apricot"
        const val KEY_COLOR_DROPDOWN = "dropdown"
        const val KEY_COLOR_PEACH = "peach"
        const val KEY_COLOR_TEAL = "teal"
        const val KEY_COLOR_PIT = "pit"

        // for the contrast setting
        const val KEY_COLOR_CONTRAST_AU_ORANGE = "auContrastOrange"

        /**
         * Unknown names fall back to black instead of failing, so the result is always three
         * decimal numbers joined by commas.
         */
        fun getColorString(context: Context, colorName: String): String {
            val color = getColorResId(colorName, context)?.let {
                ContextCompat.getColor(context, it)
            } ?: ContextCompat.getColor(context, R.color.color_black)
            // Each shift moves a channel into the low byte and the 0xFF mask drops the alpha and
            // sign bits. For example, 0xFFFF8000 gives red 255, green 128 and blue 0, so the
            // result is "255,128,0".
            val red = color shr 16 and 0xFF
            val green = color shr 8 and 0xFF
            val blue = color and 0xFF

            return "$red,$green,$blue"
        }

        /**
         * There is no branch here for KEY_COLOR_CONTRAST_AU_ORANGE, so "auContrastOrange" resolves
         * to null, and the contrast orange is reached only through "auOrange".
         */
        @ColorRes
        private fun getColorResId(name: String, context: Context): Int? {
            return when (name) {
                KEY_COLOR_MOUSE_GRAY -> R.color.color_mouse_gray
                KEY_COLOR_MOONLIGHT -> R.color.color_moonlight
                KEY_COLOR_MIDNIGHT -> R.color.color_midnight
                KEY_COLOR_DARKEST_SILVER -> R.color.color_darkest_silver
                KEY_COLOR_DARKEST_SILVER_TEXT -> R.color.color_darkest_silver_text
                KEY_COLOR_DARK_SILVER -> R.color.color_dark_silver
                KEY_COLOR_MEDIUM_SILVER -> R.color.color_medium_silver
                KEY_COLOR_LIGHT_SILVER -> R.color.color_light_silver
                KEY_COLOR_AU_ORANGE -> {
                    // The orange is resolved on each call from the current theme and contrast
                    // setting, so it follows changes without any cached value.
                    getAuOrangeId(context)
                }
                KEY_COLOR_AU_ORANGE_DISABLE -> R.color.color_au_orange_disable
                KEY_COLOR_WHITE_TEXT -> R.color.color_white_text
                KEY_COLOR_WHITE -> R.color.color_white
                KEY_COLOR_BLACK -> R.color.color_black
                KEY_COLOR_PINK -> R.color.color_pink
                KEY_COLOR_GREEN -> R.color.color_green
                KEY_COLOR_BLUE -> R.color.color_blue
                KEY_COLOR_PURPLE -> R.color.color_purple
                KEY_COLOR_TANGERINE -> R.color.color_tangerine
                KEY_COLOR_APRICOT -> R.color.color_apricot
                KEY_COLOR_DROPDOWN -> R.color.color_dropdown
                KEY_COLOR_PEACH -> R.color.color_peach
                KEY_COLOR_TEAL -> R.color.color_teal
                KEY_COLOR_PIT -> R.color.color_pit
                else -> null
            }
        }
    }
}
