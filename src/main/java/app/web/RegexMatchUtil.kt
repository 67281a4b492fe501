/*
 * Checks whether each pattern finds a match in at least one string of a list.
 */
package app.web

abstract class RegexMatchUtil {

    companion object RegexMatcher {

        /**
         * 全ての正規表現にマッチした場合のみtrueが返る
         * @param regex マッチさせる正規表現のリスト
         * @param comparisonList 照合する文字列リスト
         */
        fun allRegexesMatch(regex: List<Regex>, comparisonList: List<String>): Boolean {
            var matchedCount = 0

            for (pattern in regex) {
                var matchedText: String? = null
                for (target in comparisonList) {
                    val match = pattern.find(target)
                    // A non-null match always has its whole match in groupValues, so any find
                    // counts; different patterns may match the same string.
                    if (match?.groupValues?.isNotEmpty() == true) {
                        matchedText = target
                        break
                    }
                }

                if (matchedText != null) {
                    matchedCount += 1
                }
            }

            // An empty regex list gives 0 == 0 and returns true; for example, [a, b] against
            // ["ab"] also returns true.
            val allMatched = matchedCount == regex.size

            return allMatched
        }
    }
}
