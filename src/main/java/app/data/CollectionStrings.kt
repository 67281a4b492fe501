/*
 * Joins the elements of any collection with the given delimiter, each wrapped in double quotes.
 */
package app.data

fun Collection<*>.joinWithQuotes(
    delimiter: CharSequence
): String {
    return joinToString(delimiter) { "\"$it\"" }
}
