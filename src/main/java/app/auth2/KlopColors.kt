/*
 * Provides static helpers that read the dark-mode setting through AppVersionUtils. One stores the
 * inverse of that setting in DarkModeController. The other builds an ARGB int from a ThemeColor
 * chosen by role and night flag.
 */
package app.auth2

import android.content.Context
import android.graphics.Color
import app.config.AppConfig
import app.darkmode.DarkModeController
import app.theme.ColorRole
import app.theme.ThemeColor

abstract class KlopColors {

    companion object ColorCompanion {

        /**
         * 設定値を反転したダークモードのフラグを設定する。
         */
        fun applyDarkModeFlag() {
            // The .not() means DarkModeController receives the opposite of what AppVersionUtils
            // reports.
            val isDarkMode: Boolean = AppVersionUtils.isDarkMode(AppConfig.getContext()).not()
            DarkModeController.setDarkMode(isDarkMode)
        }

        // ARGB形式のカラー値を取得する。
        fun resolveColor(context: Context, name: ColorRole): Int {
            val isNight = AppVersionUtils.isDarkMode(context)

            // 色を取得する。
            val color = ThemeColor(name, isNight)
            return Color.argb(
                color.alpha,
                color.red,
                color.green,
                color.blue
            )
        }
    }
}
