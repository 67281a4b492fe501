/*
 * URL helpers built on java.net.URI that append query pairs, force an https scheme and detect PDF
 * paths. Each helper turns a parse failure into a fallback instead of throwing: the input string,
 * null or false.
 */
package app.web

import java.net.URI
import java.net.URISyntaxException

abstract class UrlUtils {
    companion object UrlHelpers {
        /**
         * New pairs follow any existing raw query, so an existing a=1 plus {b:2} becomes a=1&b=2.
         * Keys and values are not encoded, and any exception returns the input unchanged.
         */
        fun appendQuery(urlStr: String, queries: Map<String, String>): String {
            var url = urlStr

            try {
                val joined = queries.map { entry -> entry.key + "=" + entry.value }.joinToString("&")
                val uri1 = URI(urlStr)

                var add_query: String? = joined
                val rawQuery = uri1.rawQuery
                if (!rawQuery.isNullOrEmpty()) {
                    add_query = "$rawQuery&$joined"
                }

                // A null query tells the URI constructor to leave out the "?" entirely.
                if (add_query.isNullOrEmpty()) add_query = null

                // The fragment is added back by hand because scheme plus scheme-specific part does
                // not include it.
                val fragment = if (!uri1.fragment.isNullOrEmpty()) "#" + uri1.fragment else ""
                val uri2 = URI(uri1.scheme, uri1.authority ?: "", uri1.path, add_query, uri1.fragment)
                url = uri2.scheme + ":" + uri2.schemeSpecificPart + fragment
            } catch (e: Exception) {
            }

            return url
        }

        fun normalizeHttps(u: String?): String? {
            if (u == null) return null
            val s = u.replace(Regex("(?i)^http://"), "https://")
            return try { URI(s).toString() } catch (e: URISyntaxException) { null }
        }

        /**
         * Checks only the last path segment, ignoring case, so "?f=a.pdf" in the query does not
         * count. Blank or unparsable input gives false.
         */
        fun isPdfUrl(u: String?): Boolean {
            if (u.isNullOrBlank()) return false
            return try {
                val path = URI(u).path
                val name = path?.substringAfterLast("/")
                name?.endsWith(".pdf", ignoreCase = true) == true
            } catch (e: Exception) {
                false
            }
        }

    }
}
