/*
 * Checks and reshapes loosely typed JSON results, such as maps from Gson, into HashMaps with
 * String keys. The two checkers return the same map object, cast, when all its keys (and, for the
 * second, all its values) are Strings, null when they are not, and an empty map for null input.
 * The other helpers pull nested error items, copy Gson LinkedTreeMaps into HashMaps and merge one
 * map into another.
 */
package app.web

import com.google.gson.internal.LinkedTreeMap

abstract class JsonUtils {
    companion object {
        fun Any?.toStringKeyMap(): HashMap<Any, Any>? {
            if (this == null) {
                return HashMap()
            }
            // A LinkedTreeMap or any other map that is not a HashMap fails this check and gives
            // null.
            val isHashMap = this is HashMap<*, *>
            if (!isHashMap) {
                // hash map じゃないなら処理できないので
                return null
            }
            // Stops at the first non-String key; otherwise the map is returned as the same object,
            // not a copy.
            for ((k, _) in this as Map<*, *>) {
                if (k !is String) {
                    return null
                }
            }
            if (isHashMap) {
                return this as HashMap<Any, Any>
            } else {
                return null
            }
        }

        fun Any?.toStringValueMap(): HashMap<Any, Any>? {
            if (this == null) {
                return HashMap()
            }
            val isHashMap = this is HashMap<*, *>
            if (!isHashMap) {
                // hash map じゃないなら処理できないので
                return null
            }
            for ((k, v) in this as Map<*, *>) {

                if (k !is String) {
                    return null
                }
                if (v !is String) {
                    return null
                }
            }
            if (isHashMap) {
                return this as HashMap<Any, Any>
            } else {
                return null
            }
        }

        fun HashMap<Any, Any>?.getErrorItems(): ArrayList<*>? {
            // Takes errors[0].items; a missing errors list, an empty list or a missing items list
            // gives null.
            val errorList: ArrayList<*>? = this?.get("errors") as? ArrayList<*>//get errors
            val errors = errorList?.firstOrNull() as HashMap<Any, Any>? //get error for item 1
            return errors?.get("items") as? ArrayList<*>
        }

        fun convertToMaps(arrayList: ArrayList<*>): ArrayList<HashMap<String, Any?>> {
            val list = ArrayList<HashMap<String, Any?>>()
            for (item in arrayList) {
                // Every element must be a LinkedTreeMap with String keys, or the casts throw
                // ClassCastException.
                val map = toHashMap(item as LinkedTreeMap<*, *>)
                list.add(map)
            }
            return list
        }

        fun toHashMap(linkedTreeMap: LinkedTreeMap<*, *>): HashMap<String, Any?> {
            val map = HashMap<String, Any?>()
            for ((key, value) in linkedTreeMap) {
                // Shallow copy: nested maps and lists are kept as the same objects.
                map[key as String] = value
            }
            return map
        }

        fun mergeInto(srcDict: HashMap<String, Any>, targetDict: HashMap<String, Any>, force: Boolean = true) {
            // srcDict is the map that gets changed. With src {a:1} and target {a:2,b:3}, force
            // gives {a:2,b:3}; without force, a key already holding a non-null value is kept,
            // giving {a:1,b:3}.
            if (force) {
                srcDict.putAll(targetDict)
            } else {
                for ((k, v) in targetDict) {
                    if (srcDict[k] == null) {
                        srcDict[k] = v
                    }
                }
            }
        }
    }
}
