/*
 * Maps the code returned by LocaleHelper.getLanguage2() to a Language value, and any code that
 * matches neither Japanese nor English falls back to Japanese.
 */
package app.web

object LanguageHelper {
    fun getLanguage(): Language {
        val lang: String = LocaleHelper.getLanguage2()
        return when(lang) {
            Language.Japanese.code -> Language.Japanese
            Language.English.code -> Language.English
            else -> Language.Japanese
        }
    }
}
