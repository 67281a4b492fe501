/*
 * Stores interface data strings in a SharedPreferences store from Preference, under keys built as
 * "pref_if_data_" plus the interface name, alongside a string list and a news receive flag. The
 * parameter getters layer a DataMapper cache over the store. They first return any map that
 * DataMapper already holds. Otherwise they parse the stored JSON with JSONUtil, save the resulting
 * map to DataMapper and return it. Clearing removes every prefixed key except those excluded, then
 * resets the developer IF response data.
 */
package com.lanretix.auuqcommon.dao

import android.content.SharedPreferences

import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.ToJSONResult

import java.util.ArrayList
import java.util.HashMap

/**
 * IF情報保持クラス。
 */
class IFDataProvider {

    companion object {

        /**
         * IF情報を保存する。
         * @param ifName 保存するIFの名前
         * @param value 保存する文字列。
         */
        fun saveIFData(ifName: String, value: String) {
            // For ifName "newsReceiveFlg" the key becomes "pref_if_data_newsReceiveFlg".
            val key: String = createIFKey(ifName, "pref_if_data")
            Preference.save(key, value, getSharedPreference())
        }

        /**
         * IF情報をDBから取得する。
         * @param ifName 取得するIFの名前
         */
        fun getIFData(ifName: String): String {
            val key: String = createIFKey(ifName, "pref_if_data")
            // An absent key yields the empty string passed as the default, which getNewsReceiveFlg
            // treats as unset.
            return Preference.find(key, "", getSharedPreference())
        }

        /**
         * IF保存キーの一覧を取得する。
         */
        fun getIfNameList(): ArrayList<String> {
            return Preference.findStringArray(
                "pref_if_name_list",
                getSharedPreference()
            )
        }

        /**
         * IF保存キーの一覧を保存する。
         */
        fun saveIfNameList(value: ArrayList<String>) {
            Preference.save(
                "pref_if_name_list",
                value,
                getSharedPreference()
            )
        }

        /**
         * キーをそのまま指定して、IF情報をDBから取得する。
         * @param key IF情報のキー
         */
        fun getIFDataWithOriginalKey(key: String): String {
            // The key is used as is, so it must already include the "pref_if_data_" prefix to
            // reach data written by saveIFData.
            return Preference.find(key, "", getSharedPreference())
        }

        /**
         * IF情報をDBからクリアする。
         * @param excludeList クリア対象外リスト
         */
        fun clearIFData(excludeList: ArrayList<String> = ArrayList()) {
            val pref: SharedPreferences = getSharedPreference()

            pref.all.keys.forEach {
                // Exclusions are compared with full keys, so an entry must be "pref_if_data_X" and
                // not the bare IF name X. Keys without the prefix, such as "pref_if_name_list",
                // are left in place.
                if (it.startsWith("pref_if_data") && !excludeList.contains(it)) {
                    // Each matching key is removed with its own synchronous commit, so there is
                    // one write per key.
                    pref.edit().remove(it).commit()
                }
            }

            // 開発者向け機能 IFレスポンスデータ保存用初期化
            DevDataProvider.clearIFResponseData()
        }

        /**
         * IF情報をDBから削除する。
         * @param ifName クリア対象のIF名。
         */
        fun clearIFData(ifName: String) {
            // This overload takes a single IF name. Calling clearIFData() with no argument
            // resolves to the list overload with an empty exclusion list, which clears every
            // prefixed key.
            Preference.removeObject(createIFKey(ifName, "pref_if_data"), getSharedPreference())
        }

        /**
         * IF用のキーを作成する。
         * @param key ifName IF名
         * @param prefix IF種別を表すprefix
         */
        fun createIFKey(key: String, prefix: String = ""): String {
            // The underscore separator is always added, so with the default empty prefix the key
            // "A" becomes "_A".
            return "${prefix}_${key}"
        }

        /**
         * IF情報用のSharedPreferencesを取得。
         */
        fun getSharedPreference(): SharedPreferences {
            // Every read and write in this class goes through this store, including the direct key
            // listing and editing in clearIFData.
            return Preference.getIfDataSharedPreference()
        }

        /**
         * ニュース受取設定を保存。
         */
        fun saveNewsReceiveFlg(value: String) {
            saveIFData("newsReceiveFlg", value)
        }

        /**
         * ニュース受取設定を取得。
         * 空の場合はデフォルトで1で登録。
         */
        fun getNewsReceiveFlg(): String {
            val flg = getIFData("newsReceiveFlg")
            // The first read of an unset flag writes "1", so later reads find a stored value
            // instead of applying the default here.
            if (flg.isEmpty()) {
                saveNewsReceiveFlg("1")
                return "1"
            }
            return flg
        }

        /**
         * 定数パラメーター(OIFWBWOI0248)を取得
         * @return パラメータのディクショナリ
         */
        fun getOIFWBWOI0248(): HashMap<String, Any> {
            // DataMapperに保存されている場合は、それを返す
            val dataMap = DataMapper.getDataMap(ActionName.IF_API_OIFWBWOI_0248.rawValue)
            // When DataMapper returns a map, the stored string is not read at all, so a newer
            // value written by saveIFData is not reflected while that map is held.
            if (dataMap != null) {
                log("getOIFWBWOI0248() ロード済みデータ取得")
                return dataMap
            }

            // DBから取得、PARSEに成功したら返却
            val output = JSONUtil.toJSONMap(getIFData(ActionName.IF_API_OIFWBWOI_0248.rawValue))
            if (output.result != ToJSONResult.PARSE_ERROR) {
                // as? checks only that the data is a HashMap; the key and value types are not
                // checked at run time.
                val map = output.data as? HashMap<String, Any>
                if (map != null) {
                    DataMapper.saveData(ActionName.IF_API_OIFWBWOI_0248.rawValue, map)
                    log("getOIFWBWOI0248() DBからロードしたデータ取得")
                    return map
                }

                // Reached when parsing did not fail but the data is not a HashMap. The empty map
                // is saved to DataMapper under the same key that the first step reads.
                val result = HashMap<String, Any>()
                DataMapper.saveData(ActionName.IF_API_OIFWBWOI_0248.rawValue, result)
                log("getOIFWBWOI0248() 新規データ取得")
                return result
            }

            // On a parse error nothing is saved to DataMapper, so each later call parses the
            // stored string again and gets a new empty map.
            log("getOIFWBWOI0248() 新規データ取得 jsonError")
            return HashMap()
        }

        /**
         * 定数パラメーター(OIFWBWOI0249)を取得
         * @return パラメータのディクショナリ
         */
        fun getOIFWBWOI0249(): HashMap<String, Any> {
            // DataMapperに保存されている場合は、それを返す
            val dataMap = DataMapper.getDataMap(ActionName.IF_API_OIFWBWOI_0249.rawValue)
            // Follows the same steps as getOIFWBWOI0248, keyed by
            // ActionName.IF_API_OIFWBWOI_0249.rawValue.
            if (dataMap != null) {
                log("getOIFWBWOI0249() ロード済みデータ取得")
                return dataMap
            }

            // DBから取得、PARSEに成功したら返却
            val output = JSONUtil.toJSONMap(getIFData(ActionName.IF_API_OIFWBWOI_0249.rawValue))
            if (output.result != ToJSONResult.PARSE_ERROR) {
                val map = output.data as? HashMap<String, Any>
                if (map != null) {
                    DataMapper.saveData(ActionName.IF_API_OIFWBWOI_0249.rawValue, map)
                    log("getOIFWBWOI0249() DBからロードしたデータ取得")
                    return map
                }

                val result = HashMap<String, Any>()
                DataMapper.saveData(ActionName.IF_API_OIFWBWOI_0249.rawValue, result)
                log("getOIFWBWOI0249() 新規データ取得")
                return result
            } else {
                log("getOIFWBWOI0249() 新規データ取得 jsonError")
                return HashMap()
            }
        }

        /**
         * 定数パラメーター(OIFWBWII0423)を取得
         * @return パラメータのディクショナリ
         */
        fun getOIFWBWII0423(): HashMap<String, Any> {
            // DataMapperに保存されている場合は、それを返す
            val dataMap = DataMapper.getDataMap(ActionName.IF_API_OIFWBWII_0423.rawValue)
            // Follows the same steps as getOIFWBWOI0248, keyed by
            // ActionName.IF_API_OIFWBWII_0423.rawValue.
            if (dataMap != null) {
                log("getOIFWBWII0423() ロード済みデータ取得")
                return dataMap
            }

            // DBから取得、PARSEに成功したら返却
            val output = JSONUtil.toJSONMap(getIFData(ActionName.IF_API_OIFWBWII_0423.rawValue))
            if (output.result != ToJSONResult.PARSE_ERROR) {
                val map = output.data as? HashMap<String, Any>
                if (map != null) {
                    DataMapper.saveData(ActionName.IF_API_OIFWBWII_0423.rawValue, map)
                    log("getOIFWBWII0423() DBからロードしたデータ取得")
                    return map
                }

                val result = HashMap<String, Any>()
                DataMapper.saveData(ActionName.IF_API_OIFWBWII_0423.rawValue, result)
                log("getOIFWBWII0423() 新規データ取得")
                return result
            }

            log("getOIFWBWII0423() 新規データ取得 jsonError")
            return HashMap()
        }

        /**
         * IF名を指定してパラメーター取得
         * @return パラメータのディクショナリ
         */
        fun getIfFromKey(key: String) : HashMap<String, Any> {
            // DataMapperに保存されている場合は、それを返す
            val dataMap = DataMapper.getDataMap(key)
            // key is the bare IF name: it serves directly as the DataMapper key and gains the
            // "pref_if_data_" prefix only inside getIFData.
            if (dataMap != null) {
                log("getIfFromKey() ロード済みデータ取得")
                return dataMap
            }

            // DBから取得、PARSEに成功したら返却
            val output = JSONUtil.toJSONMap(getIFData(key))
            if (output.result != ToJSONResult.PARSE_ERROR) {
                val map = output.data as? HashMap<String, Any>
                if (map != null) {
                    DataMapper.saveData(key, map)
                    log("getIfFromKey() DBからロードしたデータ取得")
                    return map
                }

                val result = HashMap<String, Any>()
                DataMapper.saveData(key, result)
                log("getIfFromKey() 新規データ取得")
                return result
            } else {
                // A parse error returns a fresh empty map every time and leaves DataMapper
                // unchanged.
                log("getIfFromKey() 新規データ取得 jsonError")
                return HashMap()
            }
        }
    }

}
