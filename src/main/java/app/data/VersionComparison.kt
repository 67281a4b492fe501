/*
 * Decides whether one version string is newer than another by comparing up to three leading
 * numeric parts.
 */
package app.data

private val VERSION_PATTERN = Regex("^\\d+(\\.\\d+)?(\\.\\d+)?")

/**
 * レシーバーのバージョンが value より新しいか判定する。
 * major.minor.patch の部分で比較を行う（数値でない・足りないところは Int.MAX_VALUE 扱い）。
 */
fun String.isNewerThan(value: String): Boolean {
    // 片方が空の場合は先に判定する
    if (!isBlank() && VERSION_PATTERN.containsMatchIn(this) && value.isBlank()) return true
    // A blank receiver is not newer than a non-blank value that has a version at its start.
    if (isBlank() && !value.isBlank() && VERSION_PATTERN.containsMatchIn(value)) return false
    if (this == value) return false

    val onlineParts = parseVersionParts(this)
    val currentParts = parseVersionParts(value)

    val max = maxOf(onlineParts.size, currentParts.size)
    for (i in 0 until max) {
        // A missing part counts as Int.MAX_VALUE; for example "1.2".isNewerThan("1.2.3") compares
        // MAX_VALUE with 3 at the third part and returns true.
        val onlinePart = onlineParts.getOrNull(i)?.toIntOrNull() ?: Int.MAX_VALUE
        val currentPart = currentParts.getOrNull(i)?.toIntOrNull() ?: Int.MAX_VALUE
        if (onlinePart > currentPart) return true
        if (onlinePart < currentPart) return false
    }
    return false
}

/**
 * "1.2.3" → ["1","2","3"] / "1.2" → ["1","2"] の形で返す
 */
private fun parseVersionParts(version: String): List<String> {
    // Text without a leading version becomes a single Int.MIN_VALUE part; for example "abc" ranks
    // below any numbered version.
    val result = VERSION_PATTERN.find(version)?.value ?: return listOf(Int.MIN_VALUE.toString())
    println(result)
    return result.split(".")
}
