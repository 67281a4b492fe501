/*
 * Stores developer-menu values in a private SharedPreferences file of their own, apart from
 * Preference's files, so clear can wipe all of them without touching app data. Values are strings
 * keyed by fixed names or by a prefix plus a name. Reads return an empty string until a value is
 * saved, structured values are kept as JSON text through JSONUtil, and every write commits
 * synchronously.
 */
package com.lanretix.auuqcommon.devfunction

import android.content.Context
import android.content.SharedPreferences
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.JSONUtil

/**
 * 開発者メニュー用の保存データ（デバッグ設定、SDK呼び出し結果、IFレスポンス、アクセスログ）。
 */
object DevDataProvider {

    /**
     * Shared by saveIfResponse, getIfResponse, ifResponses and clearIFResponseData; changing it
     * leaves responses saved under the old prefix unreachable.
     */
    private const val IF_RESPONSE_PREFIX = "dev_if_response_"
    private const val URL_SELECTED_PREFIX = "dev_url_selected_"

    /**
     * Fetched on every call, not cached.
     */
    private fun sp(): SharedPreferences =
        ContextUtil.getApplicationContext().getSharedPreferences("pref_dev_data", Context.MODE_PRIVATE)

    /**
     * A missing key gives an empty string; a non-string value under the key would throw
     * ClassCastException.
     */
    private fun get(key: String): String = sp().getString(key, "") ?: ""

    private fun put(key: String, value: String) {
        sp().edit().putString(key, value).commit()
    }

    private fun removePrefix(prefix: String) {
        val editor = sp().edit()
        // Collects the matching keys first and removes them through one editor, so the deletion is
        // a single commit.
        sp().all.keys.filter { it.startsWith(prefix) }.forEach { editor.remove(it) }
        editor.commit()
    }

    /**
     * 保存データを全て消す。
     */
    fun clear() {
        // Clears every key in pref_dev_data, including debug settings such as use_append_text,
        // which then read as unset.
        sp().edit().clear().commit()
    }

    /**
     * Returns the raw setting text, and callers compare it themselves; for example, SendLogUtil
     * treats only "1" as on.
     */
    fun getDebugData(key: String): String = get(key)

    fun saveDebugData(key: String, value: String) = put(key, value)

    /**
     * Example: the key A is stored as dev_cdx_detail_A.
     */
    fun getCdxDetailData(key: String): String = get("dev_cdx_detail_$key")

    fun saveCdxDetailData(key: String, value: String) = put("dev_cdx_detail_$key", value)

    /**
     * IFレスポンス（アクションの DATA 状態）をアクション名ごとに保存する。
     */
    fun saveIfResponse(action: BaseAction) {
        (action.getState(StateKey.DATA) as? String)?.let { put(IF_RESPONSE_PREFIX + action.actionName.rawValue, it) }
    }

    /**
     * Reads the key that saveIfResponse writes: IF_RESPONSE_PREFIX plus the action name's
     * rawValue. An action whose DATA state was not a String is never saved, so it reads as an
     * empty string. ifResponses strips the prefix, turns values into strings and sorts by action
     * name.
     */
    fun getIfResponse(actionName: String): String = get(IF_RESPONSE_PREFIX + actionName)

    /** 保存済みのIFレスポンス（アクション名 → レスポンス、名前順） */
    val ifResponses: Map<String, String>
        get() = sp().all.filterKeys { it.startsWith(IF_RESPONSE_PREFIX) }
            .map { it.key.removePrefix(IF_RESPONSE_PREFIX) to it.value.toString() }.toMap().toSortedMap()

    /**
     * Removes every saved IF response in one commit, so ifResponses becomes empty.
     */
    fun clearIFResponseData() = removePrefix(IF_RESPONSE_PREFIX)

    fun clearUrlSelectedDict() = removePrefix(URL_SELECTED_PREFIX)

    /** URL設定で選んだURL（未設定なら空文字） */
    fun getUrlSelected(key: String): String = get(URL_SELECTED_PREFIX + key)

    /**
     * Example: the key K stores the URL under dev_url_selected_K, and clearUrlSelectedDict removes
     * every such key.
     */
    fun saveUrlSelected(key: String, url: String) = put(URL_SELECTED_PREFIX + key, url)

    /**
     * アクセス解析イベントのログを追記する。
     */
    fun saveAccessEventLog(log: String) {
        val logs = accessEventLogs
        logs.add(log)
        // Reads the whole list, appends to it and writes it all back as one JSON string, so each
        // call rewrites every earlier entry and the stored text grows with the log.
        put("dev_access_event_log", JSONUtil.toString(logs))
    }

    /**
     * When the stored text does not parse to a list, the result is an empty list; the elements are
     * turned into strings.
     */
    val accessEventLogs: ArrayList<String>
        get() = ArrayList((JSONUtil.toJSONMap(get("dev_access_event_log")).data as? ArrayList<*>)?.map { it.toString() } ?: emptyList())

    val appInstanceId: String get() = get("dev_app_instance_id")

    fun saveAppInstanceId(value: String) = put("dev_app_instance_id", value)

    // KLoP2 の呼び出し結果（JSON文字列）
    val klop2InitTime: String get() = get("dev_klop2_init_time")
    fun saveKlop2InitTime(value: String) = put("dev_klop2_init_time", value)

    val klop2NoticeApplicationLaunchedData: String get() = get("dev_klop2_notice_application_launched")
    fun saveKlop2NoticeApplicationLaunchedData(value: String) = put("dev_klop2_notice_application_launched", value)

    val klop2SetUserAgreementData: String get() = get("dev_klop2_set_user_agreement")
    fun saveKlop2SetUserAgreementData(value: String) = put("dev_klop2_set_user_agreement", value)

    val klop2SetAuIdTokenData: String get() = get("dev_klop2_set_au_id_token")
    fun saveKlop2SetAuIdTokenData(value: String) = put("dev_klop2_set_au_id_token", value)

    val klop2ClearAuIdTokenData: String get() = get("dev_klop2_clear_au_id_token")
    fun saveKlop2ClearAuIdTokenData(value: String) = put("dev_klop2_clear_au_id_token", value)

    // NAZS API の送受信
    val nazsApiRequestInfo: Map<String, Any> get() = JSONUtil.toJSONMapDirect(get("dev_nazs_request")) ?: emptyMap()
    /**
     * Replaces the previous request info as a whole. The getter returns an empty map when the
     * stored JSON cannot be turned into a map.
     */
    fun saveNazsApiRequestInfo(value: Map<String, Any?>) = put("dev_nazs_request", JSONUtil.toString(value))

    val nazsApiResponseInfo: Map<String, Any> get() = JSONUtil.toJSONMapDirect(get("dev_nazs_response")) ?: emptyMap()
    fun saveNazsApiResponseInfo(value: Map<String, Any?>) = put("dev_nazs_response", JSONUtil.toString(value))

    /** 位置通知（ジオフェンス）状態の JSON */
    var storedJson: String
        get() = get("dev_stored_json")
        set(value) = put("dev_stored_json", value)

    // プッシュ・KPP・LivePerson SDK の記録
    var pushReceivedPayload: String
        get() = get("dev_push_received_payload")
        set(value) = put("dev_push_received_payload", value)

    /**
     * These SDK records are kept as free text, and each setter overwrites the previous value
     * instead of keeping a history.
     */
    var deviceTokenTime: String
        get() = get("dev_device_token_time")
        set(value) = put("dev_device_token_time", value)

    var kppProviTime: String
        get() = get("dev_kpp_provi_time")
        set(value) = put("dev_kpp_provi_time", value)

    var kppProviSuccessTime: String
        get() = get("dev_kpp_provi_success_time")
        set(value) = put("dev_kpp_provi_success_time", value)

    var kppDeproviTime: String
        get() = get("dev_kpp_deprovi_time")
        set(value) = put("dev_kpp_deprovi_time", value)

    var lpSdkInitializeTime: String
        get() = get("dev_lp_sdk_initialize_time")
        set(value) = put("dev_lp_sdk_initialize_time", value)

    var lpSdkLogoutTime: String
        get() = get("dev_lp_sdk_logout_time")
        set(value) = put("dev_lp_sdk_logout_time", value)
}
