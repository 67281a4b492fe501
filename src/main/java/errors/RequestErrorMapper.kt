/*
 * Turns an optional error code into label text: 42 gives "42", and null gives an empty label.
 */
package errors

/**
 * Text of a LOLa error code for the analytics label of a failed login step. The maker's code-to-text table is
 * not in the tree, so the label carries the code itself ("" when there is no code).
 */
object RequestErrorMapper {
    fun toMessage(code: Int?): String = code?.toString() ?: ""
}
