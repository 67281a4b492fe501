/*
 * Numeric result codes, with a lookup that falls back to UNEXPECTED.
 */
package app.sela.status

enum class SelaResultCode(
    val code: Int
) {
    RESULT00(0),
    RESULT01(1),
    RESULT02(2),
    RESULT03(3),
    RESULT04(4),
    OTHER21(121),
    OTHER22(122),
    OTHER23(123),
    OTHER24(124),
    PERMISSION_DENY1(301),
    SYSTEM_ERROR(401),
    NETWORK_SYSTEM_ERROR(501),
    NETWORK_UNKNOWN_ERROR(502),
    UNKNOWN(901),
    UNEXPECTED(10001);

    companion object {
        fun fromCode(code: Int): SelaResultCode {
            // The codes are distinct, so at most one entry matches. An unlisted number such as 5
            // returns UNEXPECTED.
            return entries.firstOrNull { it.code == code } ?: UNEXPECTED
        }
    }
}
