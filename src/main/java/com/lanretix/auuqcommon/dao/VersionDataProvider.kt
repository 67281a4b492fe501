/*
 * Keeps app and resource version strings in the common preferences through Preference, under fixed
 * keys or under a key plus a file type. Reads return an empty string until the matching save, and
 * getMyauVersion decodes the JSON map that saveMyauVersion encodes.
 */
package com.lanretix.auuqcommon.dao

import com.lanretix.auuqcommon.util.JSONUtil

/**
 * アプリ・リソース（zip）のバージョン情報の保存。
 */
object VersionDataProvider {

    private fun get(key: String): String = Preference.find(key, "")

    private fun save(key: String, value: String) = Preference.save(key, value)

    /** インストール済みのアプリバージョン */
    fun getInstalledAppVersion(): String = get("pref_installed_app_version")

    fun saveInstalledAppVersion(version: String) = save("pref_installed_app_version", version)

    /** リソースダウンロード後に記録したアプリバージョン */
    fun getInstalledAppVersionAfterResourceDownload(): String = get("pref_installed_app_version_after_resource_download")

    fun saveInstalledAppVersionAfterResourceDownload(version: String) =
        save("pref_installed_app_version_after_resource_download", version)

    /** ローカルのバージョン情報（myauversion の内容） */
    fun getMyauVersion(): HashMap<String, Any> = JSONUtil.toJSONMapDirect(get("pref_myau_version")) ?: HashMap()

    /**
     * Replaces the whole stored JSON. getMyauVersion returns an empty map when
     * JSONUtil.toJSONMapDirect yields null.
     */
    fun saveMyauVersion(data: HashMap<String, Any>) = save("pref_myau_version", JSONUtil.toString(data))

    /** ローカルのファイル（zip）バージョン */
    val zipFileVersion: String get() = get("pref_zip_file_version")

    fun saveZipFileVersion(version: String) = save("pref_zip_file_version", version)

    /** ファイル種別（"www"、"screeninfo"）ごとのバージョン */
    fun getZipFileDetailVersion(name: String): String = get("pref_zip_file_detail_version_$name")

    /**
     * Example: the name "www" writes the key pref_zip_file_detail_version_www.
     */
    fun saveZipFileDetailVersion(name: String, version: String) = save("pref_zip_file_detail_version_$name", version)

    /** 任意アップデートの対象バージョン */
    fun saveOptionalVersion(version: String) = save("pref_optional_version", version)
}
