/*
 * Reads one value from the first row of a cursor and falls back to a default when that row is
 * absent.
 */
package app.data

import android.database.Cursor

fun Cursor.getIntOrDefault(columnIndex: Int = 0, default: Int): Int {
    // use closes the cursor when the block ends, even if it throws, so the cursor cannot be read
    // again afterwards; an empty cursor yields null and so the default.
    return use {
        if (moveToFirst()) getInt(columnIndex) else null
    } ?: default
}

fun Cursor.getBooleanOrDefault(columnIndex: Int = 0, defaultValue: Boolean): Boolean {
    return use {
        // Any positive int counts as true; zero and negative values give false.
        if (moveToFirst()) getInt(columnIndex).let {
            it > 0
        } else null
    } ?: defaultValue
}

fun Cursor.getStringOrDefault(columnIndex: Int = 0, defaultValue: String): String {
    return use {
        if (moveToFirst()) getString(columnIndex) else null
    } ?: defaultValue
}

fun Cursor.getLongOrDefault(columnIndex: Int = 0, defaultValue: Long): Long {
    return use {
        if (moveToFirst()) getLong(columnIndex) else null
    } ?: defaultValue
}

fun Cursor.getFloatOrDefault(columnIndex: Int = 0, defaultValue: Float): Float {
    return use {
        if (moveToFirst()) getFloat(columnIndex) else null
    } ?: defaultValue
}
