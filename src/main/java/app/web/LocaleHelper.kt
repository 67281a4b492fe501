/*
 * Returns the language code of the JVM default locale, such as "en".
 */
package app.web

import java.util.Locale

object LocaleHelper {

    fun getLanguage2(): String {
        val locale = Locale.getDefault()
        val language = locale.language
        return language
    }

}
