/*
 * Wraps a dotted version string and orders versions by their numeric parts, while equality and
 * hashing use the raw string as given.
 */
package app.auth2

class VersionInfo(private val originalString: String) : Comparable<VersionInfo> {

    private val numberPattern = Regex("\\d+")

    private fun parseParts(): List<Int> {
        // Each dot-separated part keeps its first run of digits, or 0 if there is none; for
        // example "1.2b.x" gives [1, 2, 0].
        return originalString.split(".").map { part ->
            numberPattern.find(part)?.value?.toIntOrNull() ?: 0
        }
    }

    fun compareVersions(other: VersionInfo): Int {
        val thisParts = this.parseParts()
        val otherParts = other.parseParts()

        val maxLength = maxOf(thisParts.size, otherParts.size)

        // The shorter list is padded with 0, so "1.2" compares as 0 against "1.2.0" even though
        // equals between them returns false.
        for (i in 0 until maxLength) {
            val thisPart = thisParts.getOrElse(i) { 0 }
            val otherPart = otherParts.getOrElse(i) { 0 }

            if (thisPart != otherPart) {
                // Returns the difference, not just its sign; for example 3 against 1 gives 2.
                return thisPart - otherPart
            }
        }

        return 0
    }

    override fun compareTo(other: VersionInfo): Int {
        return compareVersions(other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VersionInfo) return false
        return originalString == other.originalString
    }

    override fun hashCode(): Int {
        return originalString.hashCode()
    }

    override fun toString(): String {
        return "AppVersion(originalString=$originalString)"
    }
}
