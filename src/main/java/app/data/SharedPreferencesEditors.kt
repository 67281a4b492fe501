/*
 * Writes values of mixed types into a SharedPreferences editor, picking the typed put from the
 * runtime type; committing or applying the editor is left to the caller.
 */
package app.data

import android.content.ContentValues
import android.content.SharedPreferences

fun SharedPreferences.Editor.putValue(
    key: String,
    value: Any?
) = apply {
    when (value) {
        // A null value removes the key rather than storing anything.
        null -> remove(key)
        is Int -> putInt(key, value)
        is Boolean -> putBoolean(key, value)
        is Float -> putFloat(key, value)
        is String -> putString(key, value)
        is Long -> putLong(key, value)
        is Set<*> -> putStringSet(
            key,
            value.map { it.toString() }.toSet()
        )

        else -> throw UnsupportedOperationException()
    }
}

fun SharedPreferences.Editor.putAllValues(
    contentValues: ContentValues
) = apply {
    // Entries are put in turn, so an entry of an unsupported type throws after the entries before
    // it were already staged.
    for ((key, value) in contentValues.valueSet()) {
        putValue(key, value)
    }
}
