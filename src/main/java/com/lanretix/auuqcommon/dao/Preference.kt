/*
 * Opens the app's named SharedPreferences files and reads and writes string, date and string-list
 * values in them. Dates and lists are flattened into strings before saving, and each save or
 * removal commits synchronously. Every helper takes the store as its last parameter, which
 * defaults to the common file, so the same code serves all three files.
 */
package com.lanretix.auuqcommon.dao

import android.content.Context
import android.content.SharedPreferences
import com.lanretix.auuqcommon.util.ContextUtil
import org.json.JSONArray
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * SharedPreferences の読み書き。日付は "yyyy/MM/dd HH:mm:ss" の文字列で保存する。
 */
object Preference {

    /**
     * Reads and writes both use this pattern with Locale.JAPAN, so parsing accepts exactly what
     * save(key, Date) writes.
     */
    private const val DATE_FORMAT = "yyyy/MM/dd HH:mm:ss"

    fun getCommonSharedPreference(): SharedPreferences = open("pref_common_data")

    fun getDateDataSharedPreference(): SharedPreferences = open("pref_date_data")

    fun getIfDataSharedPreference(): SharedPreferences = open("pref_if_data")

    /**
     * The application context keeps each store independent of any activity, and MODE_PRIVATE
     * limits the file to this app.
     */
    private fun open(name: String): SharedPreferences =
        ContextUtil.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun find(key: String, defaultValue: String, sp: SharedPreferences = getCommonSharedPreference()): String =
        sp.getString(key, defaultValue) ?: defaultValue

    fun findDate(key: String, sp: SharedPreferences = getCommonSharedPreference()): Date? {
        // A missing key gives null. Text that does not match DATE_FORMAT raises ParseException,
        // which is caught and also gives null.
        val value = sp.getString(key, null) ?: return null
        return try {
            // A new SimpleDateFormat is created per call, so no formatter instance is shared
            // between threads.
            SimpleDateFormat(DATE_FORMAT, Locale.JAPAN).parse(value)
        } catch (e: ParseException) {
            null
        }
    }

    fun findStringArray(key: String, sp: SharedPreferences = getCommonSharedPreference()): ArrayList<String> {
        // An unsaved key gives an empty list. Otherwise the text is parsed as the JSON array that
        // save(key, ArrayList) writes.
        val value = sp.getString(key, null) ?: return ArrayList()
        val array = JSONArray(value)
        // Example: ["a","b"] becomes the list a, b in the same order.
        return ArrayList((0 until array.length()).map { array.getString(it) })
    }

    fun save(key: String, value: String, sp: SharedPreferences = getCommonSharedPreference()) {
        sp.edit().putString(key, value).commit()
    }

    fun save(key: String, value: Date, sp: SharedPreferences = getCommonSharedPreference()) {
        save(key, SimpleDateFormat(DATE_FORMAT, Locale.JAPAN).format(value), sp)
    }

    fun save(key: String, value: ArrayList<String>, sp: SharedPreferences = getCommonSharedPreference()) {
        save(key, JSONArray(value).toString(), sp)
    }

    fun removeObject(key: String, sp: SharedPreferences = getCommonSharedPreference()) {
        sp.edit().remove(key).commit()
    }

    fun removeKeys(prefix: String, sp: SharedPreferences = getCommonSharedPreference()) {
        val editor = sp.edit()
        // Matches by prefix, so removeKeys("x_A") removes x_A and x_A:1 and also x_AB. All
        // removals go through one editor and are written in one commit.
        sp.all.keys.filter { it.startsWith(prefix) }.forEach { editor.remove(it) }
        editor.commit()
    }
}
