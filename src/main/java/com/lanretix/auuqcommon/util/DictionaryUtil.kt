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
        val errors = errorInfo?.get("errors") as? List<*>
        val first = errors?.firstOrNull() as? Map<String, Any?>
        return (first?.get("items") as? List<*>)?.filterIsInstance<Map<String, Any?>>()
    }
}
