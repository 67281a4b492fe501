/*
 * Looks up an index and returns null instead of throwing. A negative or too-large n gives null,
 * and so does any argument that is not an ArrayList, even another List.
 */
package app.web

abstract class ListUtils {
    companion object ListHelpers {
        fun getOrNull(list: Any?, n: Int): Any? {
            if (n < 0) return null
            if (!(list is ArrayList<*>)) return null

            return if (n < list.count()) {
                list.get(n)
            } else {
                null
            }
        }
    }
}
