/*
 * Builds an RGBA color for a color role in light or dark mode: hexFor picks a fixed hex string,
 * and the init block splits it into 0–255 channels. A string of the wrong length leaves opaque
 * black (0, 0, 0, 255), and a bad digit stops parsing at that channel.
 */
package app.theme

/**
 * Simple RGBA wrapper. Parses #RRGGBB or #RRGGBBAA; alpha defaults to 255.
 */
class ThemeColor(
    name: ColorRole,
    isDark: Boolean,
) {
    var red: Int = 0
        private set
    var green: Int = 0
        private set
    var blue: Int = 0
        private set
    var alpha: Int = 255
        private set

    init {
        // For example "#0000001A" becomes "0000001A", length 8, giving red 0, green 0, blue 0 and
        // alpha 0x1A = 26.
        val hex = hexFor(name, isDark).removePrefix("#")
        // toInt(16) throws NumberFormatException on a non-hex pair; channels parsed before it keep
        // their values and later ones keep their defaults.
        try {
            when (hex.length) {
                6 -> {
                    red = hex.substring(0, 2).toInt(16)
                    green = hex.substring(2, 4).toInt(16)
                    blue = hex.substring(4, 6).toInt(16)
                }
                // Only the eight-digit form sets alpha; six digits keep 255.
                8 -> {
                    red = hex.substring(0, 2).toInt(16)
                    green = hex.substring(2, 4).toInt(16)
                    blue = hex.substring(4, 6).toInt(16)
                    alpha = hex.substring(6, 8).toInt(16)
                }
                else -> {}
            }
        } catch (e: Exception) {
            // Keep defaults
        }
    }

    private fun hexFor(
        name: ColorRole,
        isDark: Boolean,
    ): String {
        // Neither when has an else, so every ColorRole must be covered; a new role fails to
        // compile until both tables get a branch.
        if (isDark) {
            return when (name) {
                ColorRole.APP_BG, ColorRole.HEADER_BG -> "#121212"
                ColorRole.HEADER_TITLE, ColorRole.HEADER_BTN -> "#F7F7F7"
                ColorRole.MAIN_TEXT -> "#B0B0B0"
                ColorRole.AU_ORANGE -> "#EB5505"
                ColorRole.DIALOG_TEXT -> "#F7F7F7"
                ColorRole.DIALOG_BG -> "#1B1B1B"
                ColorRole.PRIM_BTN_LINE -> "#D23A00"
                ColorRole.PRIM_BTN_TEXT -> "#FFFFFF"
                ColorRole.PRIM_BTN_BG -> "#D23A00"
                ColorRole.SECOND_BTN_LINE -> "#EB5505"
                ColorRole.SECOND_BTN_TEXT -> "#EB5505"
                ColorRole.SECOND_BTN_BG -> "#1B1B1B"
                ColorRole.FOOTER_BG -> "#2D2D2D"
                ColorRole.FOOTER_BTN_ACTIVE -> "#EB5505"
                ColorRole.FOOTER_BTN_DISABLED -> "#676767"
                ColorRole.PROGRESS_BAR_BG -> "#484848"
                ColorRole.PDF_BTN_TEXT -> "#F7F7F7"
                ColorRole.PDF_BTN_BG -> "#333333"
            }
        }
        return when (name) {
            ColorRole.APP_BG, ColorRole.HEADER_BG -> "#FFFFFF"
            ColorRole.HEADER_TITLE, ColorRole.HEADER_BTN -> "#1B1B1B"
            ColorRole.MAIN_TEXT -> "#676767"
            ColorRole.AU_ORANGE -> "#EB5505"
            ColorRole.DIALOG_TEXT -> "#1B1B1B"
            ColorRole.DIALOG_BG -> "#FFFFFF"
            ColorRole.PRIM_BTN_LINE -> "#D23A00"
            ColorRole.PRIM_BTN_TEXT -> "#FFFFFF"
            ColorRole.PRIM_BTN_BG -> "#D23A00"
            ColorRole.SECOND_BTN_LINE -> "#D23A00"
            ColorRole.SECOND_BTN_TEXT -> "#D23A00"
            ColorRole.SECOND_BTN_BG -> "#FFFFFF"
            ColorRole.FOOTER_BG -> "#FFFFFF"
            ColorRole.FOOTER_BTN_ACTIVE -> "#EB5505"
            // The only eight-digit entry: black at alpha 26 of 255, a faint overlay rather than a
            // solid color.
            ColorRole.FOOTER_BTN_DISABLED -> "#0000001A"
            ColorRole.PROGRESS_BAR_BG -> "#D2D2D2"
            ColorRole.PDF_BTN_TEXT -> "#FFFFFF"
            ColorRole.PDF_BTN_BG -> "#484848"
        }
    }
}
