/*
 * Reads and merges the nested maps that parsed responses arrive as. getErrorItems follows one
 * fixed path into an error block. The merge functions copy a source map into a mutable target,
 * each handling existing values differently.
 */
package com.lanretix.auuqcommon.util

/**
 * IFレスポンスのマップ操作。
 */
object DictionaryUtil {

    /**
     * errorInfo の最初のエラー（errors[0]）の items を返す。なければ null。
     */
    @Suppress("UNCHECKED_CAST")
    fun getErrorItems(errorInfo: Map<String, Any?>?): List<Map<String, Any?>>? {
        // Every cast is a safe cast. A missing key, a value of the wrong type or an empty errors
        // list yields null instead of throwing, and items entries that are not maps are dropped.
        val errors = errorInfo?.get("errors") as? List<*>
        val first = errors?.firstOrNull() as? Map<String, Any?>
        return (first?.get("items") as? List<*>)?.filterIsInstance<Map<String, Any?>>()
    }

    /**
     * Map の各キー・値を文字列にしたマップを返す。Map でなければ null。
     */
    fun convertToStringMap(value: Any?): Map<String, String>? =
        (value as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value.toString() }

    /** source の値で target を上書きする（浅いマージ）。 */
    fun merge(target: HashMap<String, Any>, source: Map<String, Any>) {
        target.putAll(source)
    }

    /** source の値で target を上書きする。リストの値は target のまま残す（呼び出し側が要素ごとにマージする）。 */
    fun mergeUpdate(target: HashMap<String, Any>, source: Map<String, Any>) {
        // A list in source is skipped only when target already holds a list under that key. For
        // example, target {a=[1]} with source {a=[2], b=3} keeps a as [1] and sets b to 3.
        source.forEach { (key, value) -> if (!(value is List<*> && target[key] is List<*>)) target[key] = value }
    }

    /** source を target に再帰的にマージする。両方がマップのキーは中身をマージし、それ以外は上書きする。 */
    @Suppress("UNCHECKED_CAST")
    fun mergeR(target: HashMap<String, Any>, source: Map<String, Any>) {
        source.forEach { (key, value) ->
            val current = target[key]
            // Recursion happens only when the existing value is a HashMap, because it is changed
            // in place. Any other existing value is overwritten by source's value.
            if (current is HashMap<*, *> && value is Map<*, *>) {
                mergeR(current as HashMap<String, Any>, value as Map<String, Any>)
            } else {
                target[key] = value
            }
        }
    }

    /** エラー情報（errorInfo）を取り除く。 */
    fun removeErrorInfo(target: HashMap<String, Any>) {
        target.remove("errorInfo")
    }
}
