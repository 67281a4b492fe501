/*
 * Every reading and writing method is @Synchronized on the object, so calls from several threads
 * run one at a time and the data lasts for the process lifetime. getDataMap returns the stored map
 * itself, not a copy, so changes made through it bypass that lock.
 */
package com.lanretix.auuqcommon.datamapper

import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.util.JSONUtil

/**
 * 解析済みのIFデータなどをキーごとに保持するメモリ上のストア。
 * getData / getString はドット区切りのパス（"OIFWBWOI0248.updateTime" など）で入れ子のマップを辿る。
 */
object DataMapper {

    private val dataMap = HashMap<String, Any>()

    @Synchronized
    fun saveData(key: String, data: Any) {
        dataMap[key] = data
    }

    /**
     * 複数キーをまとめて保存する。
     */
    @Synchronized
    fun saveData(map: Map<String, Any?>) {
        // A null value removes the key. Example: saveData(mapOf("k" to null)) deletes k instead of
        // storing null.
        map.forEach { (key, value) -> if (value != null) dataMap[key] = value else dataMap.remove(key) }
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun getDataMap(key: String): HashMap<String, Any>? = dataMap[key] as? HashMap<String, Any>

    /**
     * ドット区切りのパスで値を取得する。途中にマップ以外があれば null。
     */
    @Synchronized
    fun getData(path: String): Any? {
        var current: Any? = dataMap
        for (part in path.split(".")) {
            // Example: the path a.b returns dataMap[a][b]. A missing segment, a null value or a
            // non-map value partway along ends the walk with null.
            current = (current as? Map<*, *>)?.get(part) ?: return null
        }
        return current
    }

    fun getString(path: String): String? = getData(path) as? String

    @Suppress("UNCHECKED_CAST")
    fun getArray(path: String): ArrayList<Any>? = getData(path) as? ArrayList<Any>

    /**
     * 保存済みのIF情報（キー "pref_if_data_<IF名>"）を解析して IF名 のキーで保持し直す。
     * 解析できない場合は何もしない。
     */
    @Synchronized
    fun loadIfData(prefKey: String) {
        val data = JSONUtil.toJSONMap(IFDataProvider.getIFDataWithOriginalKey(prefKey)).data ?: return
        // The entry is held under the preference key with the prefix built by
        // IFDataProvider.createIFKey removed, so it is stored under a shorter name than its
        // preference key.
        dataMap[prefKey.removePrefix(IFDataProvider.createIFKey("", "pref_if_data"))] = data
    }

    /**
     * 保存済みのIF情報を全て読み込む。
     */
    @Synchronized
    fun loadData() {
        // Loads each matching stored entry in turn; entries that fail to parse are skipped by
        // loadIfData, and keys already held that have no stored entry stay as they are.
        IFDataProvider.getSharedPreference().all.keys.filter { it.startsWith("pref_if_data_") }.forEach { loadIfData(it) }
    }

    @Synchronized
    fun clearData(key: String) {
        dataMap.remove(key)
    }

    @Synchronized
    fun clearData() {
        dataMap.clear()
    }
}
