/*
 * Records timestamps in one SharedPreferences store obtained from Preference: the end of the last
 * automatic update for each class name, plus single entries for the rll permission status send,
 * the login status send, log file creation and the top screen display. Getters read through
 * Preference.findDate and may return null. The no-argument save methods stamp the current time,
 * while the others store the value they are given.
 */
package com.lanretix.auuqcommon.dao

import android.content.SharedPreferences

import java.util.Date

/**
 * 日付情報保持クラス。
 */
class DateDataProvider {

    companion object {

        /**
         * 自動更新のクラス名から前回終了日時を取得。
         */
        fun getLastUpdateEndDate(className: String): Date? {
            // For className "Foo" the key is "pref_last_auto_update_date_Foo"; the save and clear
            // methods build the same key, so all three must be given the same name.
            val key: String = "pref_last_auto_update_date_" + className
            return Preference.findDate(key, getSharedPreference())
        }

        /**
         * 自動更新のクラス名から前回終了日時を保存。
         */
        fun saveLastUpdateEndDate(className: String) {
            val key: String = "pref_last_auto_update_date_" + className
            // Date() is taken at the moment of the call, so this records when the caller finished
            // rather than a time it passes in.
            Preference.save(key, Date(), getSharedPreference())
        }

        /**
         * 自動更新のクラス名から前回終了日時を削除。
         */
        fun clearLastUpdateEndDate(className: String) {
            val key: String = "pref_last_auto_update_date_" + className
            Preference.removeObject(key, getSharedPreference())
        }

        /**
         * 自動更新の前回終了日時を全て削除。
         */
        fun clearLastUpdateEndDate() {
            // This string has no trailing underscore, and it is a prefix of every key built by the
            // per-class methods above.
            val prefix: String = "pref_last_auto_update_date"
            Preference.removeKeys(prefix, getSharedPreference())
        }

        /**
         * rllへの権限許可状態の送信完了日を取得。
         */
        fun getLastSendRllPermissionStatusDate(): Date? {
            return Preference.findDate(
                "pref_last_send_rll_permission_status",
                getSharedPreference()
            )
        }

        /**
         * rllへの権限許可状態の送信完了日を保存。
         */
        fun saveLastSendRllPermissionStatusDate() {
            Preference.save(
                "pref_last_send_rll_permission_status",
                Date(),
                getSharedPreference()
            )
        }

        /**
         * ログインステータス送信日時の取得。
         */
        fun getLastSendLoginStatusDate(): Date? {
            return Preference.findDate(
                "pref_last_send_login_status", getSharedPreference()
            )
        }

        /**
         * ログインステータス送信日時を保存。
         */
        fun setLastSendLoginStatusDate(value: String) {
            // Stores the caller's String exactly as given; no current time is taken here, unlike
            // the no-argument save methods.
            Preference.save("pref_last_send_login_status", value, getSharedPreference())
        }

        /**
         * ログファイル作成日時を取得。
         */
        fun getSendLogFileCreateDate(): Date? {
            return Preference.findDate(
                "send_log_file_create_date",
                getSharedPreference()
            )
        }

        /**
         * ログファイル作成日時の保存
         */
        fun saveSendLogFileCreateDate(value: Date) {
            Preference.save(
                "send_log_file_create_date",
                value,
                getSharedPreference()
            )
        }

        /**
         * TOP画面表示日時の取得。
         */
        fun getLastShowTopScreenDate(): Date? {
            return Preference.findDate(
                "pref_last_show_top_screen", getSharedPreference()
            )
        }

        /**
         * TOP画面表示日時の保存。
         */
        fun setLastShowTopScreenDate(value: String) {
            Preference.save("pref_last_show_top_screen", value, getSharedPreference())
        }

        /**
         * 日付情報用のSharedPreferencesを取得。
         */
        private fun getSharedPreference(): SharedPreferences {
            // Every method in this class goes through this accessor, so moving the data to another
            // store needs only this change.
            return Preference.getDateDataSharedPreference()
        }
    }

}
