/*
 * Gives typed accessors over the common SharedPreferences file opened through Preference, each
 * pairing a fixed or prefixed key with a getter and a saver. Strings go through Preference.find
 * and Preference.save, while flags, ints and longs use the SharedPreferences API directly, and
 * every write is committed synchronously. Unsaved keys read back as an empty string, false, 0 or
 * an enum's NONE rather than null, except where a getter states otherwise. Key families built from
 * a prefix plus an id are wiped together with Preference.removeKeys, so a prefix must not be
 * shared with unrelated keys.
 */
package com.lanretix.auuqcommon.dao

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.PPMConst
import com.lanretix.auuqcommon.const_.PPMConst.MyauAgreementFlg
import com.lanretix.auuqcommon.const_.PPMConst.PPMPlyCode
import com.lanretix.auuqcommon.const_.PreferenceConst
import com.lanretix.auuqcommon.util.JSONUtil

/**
 * アプリ共通の保存データ（フラグ・インターバル・ログイン状態など）。SharedPreferences に保存する。
 */
object CommonDataProvider {

    /**
     * Fetched on every call rather than cached in a field, so this object holds no state of its
     * own.
     */
    private fun sp(): SharedPreferences = Preference.getCommonSharedPreference()

    /**
     * Returns an empty string for an unsaved key. SharedPreferences.getString throws
     * ClassCastException when the key holds a non-string value, so each key must always be written
     * with one type.
     */
    private fun getString(key: String): String = Preference.find(key, "", sp())

    private fun saveString(key: String, value: String) = Preference.save(key, value, sp())

    /**
     * Defaults to false, so an unsaved flag reads as off.
     */
    private fun getFlg(key: String): Boolean = sp().getBoolean(key, false)

    private fun saveFlg(key: String, value: Boolean) {
        // commit writes to disk before returning; its Boolean result is discarded here and in the
        // other savers.
        sp().edit().putBoolean(key, value).commit()
    }

    /**
     * キーを指定して保存値を取得する（未保存は null）。
     */
    fun getValueForKey(key: String): Any? = sp().all[key]

    /** Web のアプリデータ（キーはそのまま）を保存する。getValueForKey で読む */
    fun saveCorrectAppData(key: String, value: String) = saveString(key, value)

    /** Firebase Remote Config の値（キーはそのまま）を保存する。getValueForKey で読む */
    fun saveRemoteConfig(key: String, value: String) = saveString(key, value)

    /**
     * 旧アプリ（App1: Unity 製）の保存データ。Unity は PlayerPrefs を SharedPreferences
     * "<パッケージ名>.v2.playerprefs" に保存する。旧アプリのデータが無ければ null。
     */
    fun getApp1RllPermissionSharedPreferences(): SharedPreferences? {
        // Uses the application context, so the result does not depend on any activity.
        val context = com.lanretix.auuqcommon.util.ContextUtil.getApplicationContext()
        val name = context.packageName + ".v2.playerprefs"
        // getSharedPreferences returns an empty store for a name that has no file, so the XML file
        // is checked first to tell missing data from an empty store. Example: for package a.b, the
        // file checked is shared_prefs/a.b.v2.playerprefs.xml under the app's data directory.
        if (!java.io.File(context.applicationInfo.dataDir, "shared_prefs/$name.xml").exists()) return null
        return context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE)
    }

    /** チャットの未読メッセージ数（未取得は null） */
    fun getChatUnreadMessage(): Int? = sp().all[PreferenceConst.PREF_CHAT_UNREAD_MESSAGE] as? Int

    /**
     * Stored with putInt, so the Int cast in getChatUnreadMessage succeeds; a value of any other
     * type under this key would read back as null.
     */
    fun saveChatUnreadMessage(count: Int) {
        sp().edit().putInt(PreferenceConst.PREF_CHAT_UNREAD_MESSAGE, count).commit()
    }

    /**
     * Removes the key entirely, so getChatUnreadMessage returns null again rather than 0.
     */
    fun clearUnreadMessage() = Preference.removeObject(PreferenceConst.PREF_CHAT_UNREAD_MESSAGE, sp())

    /** チャットプッシュ（LivePerson）の最新メッセージID */
    fun saveLPMessageId(id: String) = saveString(PreferenceConst.PREF_LP_MESSAGE_ID, id)

    /** チャット画面に渡された最初のメッセージ（ChatManager が会話開始時に送る） */
    fun saveChatIntentMessage(message: String) = saveString(PreferenceConst.PREF_INTENT_MESSAGE, message)

    /**
     * Returns an empty string when no message has been saved.
     */
    fun getChatIntentMessage(): String = getString(PreferenceConst.PREF_INTENT_MESSAGE)

    /** 同意処理完了後にウィジェットを更新するか（"true"/"false"） */
    fun saveShouldUpdateWidgetAfterCompletePermission(value: String) =
        saveString(PreferenceConst.PREF_SHOULD_UPDATE_WIDGET_AFTER_COMPLETE_PERMISSION, value)

    /** 端末の既定 UserAgent */
    var defaultUserAgent: String
        get() = getString("pref_default_user_agent")
        set(value) = saveString("pref_default_user_agent", value)

    /** Web資材のビルドバージョン */
    var webBuildVersion: String
        get() = getString(PreferenceConst.WEB_BUILD_VERSION)
        set(value) = saveString(PreferenceConst.WEB_BUILD_VERSION, value)

    /** プッシュのデバイストークン */
    var deviceToken: String
        get() = getString("pref_device_token")
        set(value) = saveString("pref_device_token", value)

    // インターバル（次回実行可能日時 "yyyy/MM/dd HH:mm:ss"）
    fun getIntervalValue(key: String): String = getString("pref_interval_$key")

    /**
     * The key is pref_interval_ plus key. Example: saveIntervalValue("A", v) writes
     * pref_interval_A, which getIntervalValue("A") reads back.
     */
    fun saveIntervalValue(key: String, value: String) = saveString("pref_interval_$key", value)

    /**
     * key で始まるインターバルを全て消す（"KEY" と "KEY:sub"）。
     */
    fun clearIntervals(key: String) = Preference.removeKeys("pref_interval_$key", sp())

    // 計測管理番号
    fun getMeasureManagementNum(): String = getString("pref_measure_management_num")

    fun saveMeasureManagementNum(value: String) = saveString("pref_measure_management_num", value)

    // KLoP 同意フラグ
    fun getKlopFlg(): MyauAgreementFlg = MyauAgreementFlg.fromRawValue(sp().getString(PreferenceConst.PREF_KLOP_AGREE_FLAG, null))

    /**
     * Stores rawValue, which getKlopFlg turns back into the enum. The getter passes null as the
     * default for an unsaved key, so that case reads as NONE.
     */
    fun saveKlopFlg(value: MyauAgreementFlg) = saveString(PreferenceConst.PREF_KLOP_AGREE_FLAG, value.rawValue)

    // RLL 同意フラグ
    fun getRllFlg(): MyauAgreementFlg = MyauAgreementFlg.fromRawValue(sp().getString("pref_rll_flg", null))

    /**
     * Same round trip as the KLoP flag, under the key pref_rll_flg.
     */
    fun saveRllFlg(value: MyauAgreementFlg) = saveString("pref_rll_flg", value.rawValue)

    // KLoP アップデートダイアログ表示判定用の回数
    fun getShowKlopUpdateDialogCount(): Int = sp().getInt("pref_show_klop_update_dialog_count", 0)

    fun saveShowKlopUpdateDialogCount(value: Int) {
        // Stored as an Int; getShowKlopUpdateDialogCount reads 0 until a value is saved.
        sp().edit().putInt("pref_show_klop_update_dialog_count", value).commit()
    }

    // auID ログイン状態
    fun isAuIdLogin(): Boolean = getFlg(PreferenceConst.PREF_AU_ID_LOGIN_STATUS)

    /**
     * Backed by getFlg, so an unsaved status reads as false.
     */
    fun saveAuIdLogin(value: Boolean) = saveFlg(PreferenceConst.PREF_AU_ID_LOGIN_STATUS, value)

    // 自動更新
    fun getAutoUpdateProcessing(): Boolean = getFlg("pref_auto_update_processing")

    fun saveAutoUpdateProcessing(value: Boolean) = saveFlg("pref_auto_update_processing", value)

    // 自動更新の開始時刻: AppPrefs と同じ Long（ミリ秒、未開始は 0）で持つ。空文字は未開始
    fun getAutoUpdateStartTime(): String = sp().getLong(PreferenceConst.PREF_AUTO_UPDATE_START_TIME, 0L).let { if (it == 0L) "" else "$it" }

    /**
     * Non-numeric text is stored as 0, which the getter turns into an empty string. Example: "123"
     * stores 123L and reads back as "123", while "abc" stores 0 and reads back as "". The key
     * holds a Long, so no string accessor may read or write it.
     */
    fun saveAutoUpdateStartTime(value: String) = sp().edit().putLong(PreferenceConst.PREF_AUTO_UPDATE_START_TIME, value.toLongOrNull() ?: 0L).commit()

    /**
     * Keeps one flag per job id. Example: jobId 3 uses the key pref_job_already_setting_3.
     */
    fun getJobAlreadySetting(jobId: Int): Boolean = getFlg("pref_job_already_setting_$jobId")

    fun saveJobAlreadySetting(jobId: Int, value: Boolean) = saveFlg("pref_job_already_setting_$jobId", value)

    // リソース読込フラグ
    fun getLoadCdxResourceFlg(): Boolean = getFlg("pref_load_cdx_resource_flg")

    /**
     * Each resource flag has its own key and reads false until it is saved.
     */
    fun saveLoadCdxResourceFlg(value: Boolean) = saveFlg("pref_load_cdx_resource_flg", value)

    fun getRenewResourceDataSaveFlg(): Boolean = getFlg("pref_renew_resource_data_save_flg")

    fun saveRenewResourceDataSaveFlg(value: Boolean) = saveFlg("pref_renew_resource_data_save_flg", value)

    fun getLoadBundleYamlFlg(): Boolean = getFlg("pref_load_bundle_yaml_flg")

    fun saveLoadBundleYamlFlg(value: Boolean) = saveFlg("pref_load_bundle_yaml_flg", value)

    fun getCdxBundleStaticFileUpdateFlg(): Boolean = getFlg("pref_cdx_bundle_static_file_update_flg")

    fun saveCdxBundleStaticFileUpdateFlg(value: Boolean) = saveFlg("pref_cdx_bundle_static_file_update_flg", value)

    fun getCdxBundleImageUpdateFlg(): Boolean = getFlg("pref_cdx_bundle_image_update_flg")

    fun saveCdxBundleImageUpdateFlg(value: Boolean) = saveFlg("pref_cdx_bundle_image_update_flg", value)

    fun saveZipDownloadFlg(value: Boolean) = saveFlg("pref_zip_download_flg", value)

    // 新規インストールフラグ（"true"/"false"）
    fun getNewInstalledFlg(): String = getString("pref_new_installed_flg")

    /**
     * Stored as text, so an unsaved value comes back as an empty string, which is neither "true"
     * nor "false".
     */
    fun saveNewInstalledFlg(value: String) = saveString("pref_new_installed_flg", value)

    // 同意処理完了
    fun getIsCompleteAgreementProcess(): Boolean = getFlg("pref_is_complete_agreement_process")

    fun saveIsCompleteAgreementProcess(value: Boolean) = saveFlg("pref_is_complete_agreement_process", value)

    // 旧UIスキーム
    fun getOldUIScheme(): String = getString("pref_old_ui_scheme")

    fun saveOldUIScheme(value: String) = saveString("pref_old_ui_scheme", value)

    // ビルド設定名
    fun getBuildSettingName(): String = getString("pref_build_setting_name")

    fun saveBuildSettingName(value: String) = saveString("pref_build_setting_name", value)

    // コントラスト設定
    fun getContrastSetting(): Boolean = getString(PreferenceConst.CONTRAST_SETTING) == PreferenceConst.PREF_CODE_TRUE

    // ウィジェット用の汎用データ（JSON文字列）
    fun getWidgetGeneralData(key: String): String = getString("pref_widget_general_data_$key")

    // 選択情報・認証トークン（MyauUtil の取得・ログアウト時の削除）
    fun removeSelectedData() = Preference.removeObject(PreferenceConst.PREF_SELECTED_DATA, sp())
    /**
     * For these values, each get returns an empty string when unsaved, and the matching clear
     * removes the key so later gets return an empty string again.
     */
    fun getACST(): String = getString(PreferenceConst.PREF_ACST)
    fun saveACST(value: String) = saveString(PreferenceConst.PREF_ACST, value)
    fun clearACST() = Preference.removeObject(PreferenceConst.PREF_ACST, sp())
    fun getCCAANCH(): String = getString(PreferenceConst.PREF_CCAANCH)
    fun saveCCAANCH(value: String) = saveString(PreferenceConst.PREF_CCAANCH, value)
    fun clearCCAANCH() = Preference.removeObject(PreferenceConst.PREF_CCAANCH, sp())
    fun getCCAAUTKT(): String = getString(PreferenceConst.PREF_CCAAUTKT)
    fun saveCCAAUTKT(value: String) = saveString(PreferenceConst.PREF_CCAAUTKT, value)
    fun clearCCAAUTKT() = Preference.removeObject(PreferenceConst.PREF_CCAAUTKT, sp())
    fun clearVTKT() = Preference.removeObject(PreferenceConst.PREF_VTKT, sp())
    fun clearDscrRsl() = Preference.removeObject(PreferenceConst.PREF_DSCRRSL_FLAG, sp())
    /**
     * Compares the stored string with each DscrRslType.rawValue and falls back to NONE when the
     * value is unsaved or unknown. saveDscrRsl stores rawValue, so the two round-trip.
     */
    fun getDscrRsl(): AppConst.DscrRslType = getString(PreferenceConst.PREF_DSCRRSL_FLAG).let { v -> AppConst.DscrRslType.values().firstOrNull { it.rawValue == v } ?: AppConst.DscrRslType.NONE }
    fun saveDscrRsl(type: AppConst.DscrRslType) = saveString(PreferenceConst.PREF_DSCRRSL_FLAG, type.rawValue)
    /**
     * Deletes the processing flag key, so getIf0248ProcessingFlg reads false afterwards.
     */
    fun clearIf0248ProcessingFlg() = Preference.removeObject(PreferenceConst.PREF_IF_0248_PROCESSING_FLG, sp())
    /**
     * Removes every key that starts with PREF_OPO_RETRY_DATA_PREFIX, in a single commit.
     */
    fun clearRetryOpoData() = Preference.removeKeys(PreferenceConst.PREF_OPO_RETRY_DATA_PREFIX, sp())
    fun clearNewUIAppScheme() = Preference.removeObject(PreferenceConst.NEW_UI_APP_SCHEME, sp())
    /**
     * Returns an empty string until a scheme is saved, and again after clearNewUIAppScheme removes
     * it.
     */
    fun getNewUIAppScheme(): String = getString(PreferenceConst.NEW_UI_APP_SCHEME)
    // スキーム起動で渡されたスキーム（TerminalActivity が保存し、MyAuActivity.onSchemeLaunch が読んで消す）
    fun getIntentScheme(): String = getString(PreferenceConst.INTENT_SCHEME)
    /**
     * Overwrites any earlier scheme, so only the latest one is kept.
     */
    fun saveIntentScheme(value: String) = saveString(PreferenceConst.INTENT_SCHEME, value)
    fun saveClearNewsDataFlg(value: Boolean) = saveFlg(PreferenceConst.PREF_CLEAR_NEWS_DATA_FLG, value)
    /**
     * Returns 0 when no mode has been saved.
     */
    fun getLastUiMode(): Int = sp().getInt(PreferenceConst.PREF_LAST_UI_MODE, 0)
    fun saveLastUiMode(value: Int) {
        sp().edit().putInt(PreferenceConst.PREF_LAST_UI_MODE, value).commit()
    }
    /**
     * Coordinates are saved as strings, not numbers, so callers format and parse them themselves.
     */
    fun saveLastGotLocationLatitude(value: String) = saveString(PreferenceConst.PREF_LAST_GOT_LOCATION_LATITUDE, value)
    fun saveLastGotLocationLongitude(value: String) = saveString(PreferenceConst.PREF_LAST_GOT_LOCATION_LONGITUDE, value)
    fun clearNewUIExternalBrowserScheme() = Preference.removeObject(PreferenceConst.NEW_UI_EXTERNAL_BROWSER_SCHEME, sp())
    // NewUI初回表示フラグ・適用テーマ（AppCompatDelegate の夜間モード値）
    fun getNewUIFirstDisplayFlg(): Boolean = getFlg(PreferenceConst.PREF_IS_NEW_UI_FIRST_DISPLAY_FLG)
    fun saveNewUIFirstDisplayFlg(value: Boolean) = saveFlg(PreferenceConst.PREF_IS_NEW_UI_FIRST_DISPLAY_FLG, value)
    // WebView位置情報の説明ダイアログを出すか（初期値 true、一度出すと false）
    fun getShouldShowWebViewLocationDialogFlg(): Boolean = sp().getBoolean(PreferenceConst.PREF_SHOULD_SHOW_WEB_VIEW_LOCATION_DIALOG_FLG, true)
    /**
     * The getter calls getBoolean with a default of true instead of using getFlg, whose default is
     * false. This saver goes through saveFlg, so both use the same Boolean key.
     */
    fun saveShouldShowWebViewLocationDialogFlg(value: Boolean) = saveFlg(PreferenceConst.PREF_SHOULD_SHOW_WEB_VIEW_LOCATION_DIALOG_FLG, value)
    // 未読お知らせ件数（文字列、未保存は空）
    fun getUnreadNotificationCount(): String = getString(PreferenceConst.PREF_UNREAD_NOTIFICATIONS)
    // WebViewのページをアクセス解析するか
    fun getAccessTotalFlg(): Boolean = getFlg(PreferenceConst.PREF_WEBVIEW_ACCESS_TOTAL_FLG)
    /**
     * Paired with clearIf0248ProcessingFlg: saving false and clearing the key both make the getter
     * return false.
     */
    fun saveIf0248ProcessingFlg(value: Boolean) = saveFlg(PreferenceConst.PREF_IF_0248_PROCESSING_FLG, value)
    fun getIf0248ProcessingFlg(): Boolean = getFlg(PreferenceConst.PREF_IF_0248_PROCESSING_FLG)
    // NewUIのコーチマーク・チュートリアル表示済みフラグ（"true"/"false"）
    fun saveNewUICoachMarkFlg(value: String) = saveString(PreferenceConst.NEW_UI_COACHMARK_FLG, value)
    fun saveNewUITutorialFlg(value: String) = saveString(PreferenceConst.NEW_UI_TUTORIAL_FLG, value)
    /**
     * Written as an Int, so getApplyingTheme can read it back with getInt.
     */
    fun saveApplyingTheme(value: Int) {
        sp().edit().putInt(PreferenceConst.PREF_THEME, value).commit()
    }
    /** 適用中のテーマ（AppCompatDelegate.MODE_NIGHT_*、未保存は MODE_NIGHT_UNSPECIFIED） */
    fun getApplyingTheme(): Int = sp().getInt(PreferenceConst.PREF_THEME, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)

    // PPM 同意（ポリシーコード毎）
    fun savePpmAgreedVerCode(plyCode: PPMPlyCode, value: String) =
        saveString(PreferenceConst.PREF_PPM_AGREED_VER_CODE_PREFIX + plyCode.plyCode, value)
    /**
     * The key is PREF_PPM_VER_AGREEMENT_FLG_PREFIX plus the policy's plyCode, so each policy keeps
     * its own flag next to its agreed version code.
     */
    fun savePpmAgreementFlg(plyCode: PPMPlyCode, value: MyauAgreementFlg) =
        saveString(PreferenceConst.PREF_PPM_VER_AGREEMENT_FLG_PREFIX + plyCode.plyCode, value.rawValue)
    // PPM 権限リクエスト状況（PPM バージョン毎）
    fun savePpmRequestStatus(ppmVersion: String, status: PPMConst.PPMRequestStatus) =
        saveString(PreferenceConst.PREF_PPM_ID_PREFIX + ppmVersion, status.rawValue)

    /** 旧形式の回線番号並び順（電話番号のリスト） */
    fun getTelNumSort(): ArrayList<String> = Preference.findStringArray(PreferenceConst.PREF_SORTED_TEL_NUM_LIST, sp())

    /** ダウンロードした CDX 画像のバージョン（PREF_IMAGE_VERSION_CDX_PREFIX + 画像パス） */
    fun saveCdxImageVersion(image: String, version: Int) {
        // Keeps one Int per image path under PREF_IMAGE_VERSION_CDX_PREFIX plus the path, which
        // lets clearCdxImageVersion remove all of them by prefix. After that, every image reads as
        // version 0.
        sp().edit().putInt(PreferenceConst.PREF_IMAGE_VERSION_CDX_PREFIX + image, version).commit()
    }

    /** 保存済みの CDX 画像のバージョン（未保存なら 0） */
    fun getCdxImageVersion(image: String): Int = sp().getInt(PreferenceConst.PREF_IMAGE_VERSION_CDX_PREFIX + image, 0)

    /** ダウンロードした PDF の最終ダウンロード時刻（PREF_PDF_LAST_DOWNLOAD_TIME_PREFIX + ファイル名、ミリ秒） */
    fun savePdfLastDownloadTime(fileName: String, time: Long) {
        // Stored as a Long in milliseconds, under one key per file name.
        sp().edit().putLong(PreferenceConst.PREF_PDF_LAST_DOWNLOAD_TIME_PREFIX + fileName, time).commit()
    }

    /** CDX画像の最新バージョン（画像毎）を全て消す */
    fun clearCdxImageVersion() = Preference.removeKeys(PreferenceConst.PREF_IMAGE_VERSION_CDX_PREFIX, sp())

    // www バージョンアップ毎に叩く API の実行済み www バージョン（API 名 → バージョン、JSON）
    fun getExecutedIfInfoByVerUp(): HashMap<String, String> = HashMap(
        JSONUtil.toJSONMapDirect(getString(PreferenceConst.PREF_EXECUTED_IF_INFO_BY_VERUP))
            ?.mapValues { it.value.toString() } ?: emptyMap())
    /**
     * Serializes the whole map and replaces the previous JSON, so callers must read with
     * getExecutedIfInfoByVerUp, change entries and save the full map back; entries left out are
     * lost. The getter turns each value into its toString form and returns an empty map when
     * JSONUtil.toJSONMapDirect gives null.
     */
    fun saveExecutedIfInfoByVerUp(value: HashMap<String, String>) =
        saveString(PreferenceConst.PREF_EXECUTED_IF_INFO_BY_VERUP, JSONUtil.toString(value))
}
