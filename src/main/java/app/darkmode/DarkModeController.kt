package app.darkmode

/** The dark-mode flag KlopColors.applyDarkModeFlag sets at start; nothing in the tree reads it yet. */
object DarkModeController {
    var isDarkMode: Boolean = false
        private set

    fun setDarkMode(flag: Boolean) {
        isDarkMode = flag
    }
}
