/*
 * Maps initialization result strings to entries. UNEXPECTED is the fallback, and its code is the
 * text form of SelaResultCode.UNEXPECTED.
 */
package app.sela.status

enum class SelaInitCode(
    val code: String
) {
    SUCCESS("SUCCESS"),
    INIT_UNEXPECTED_EXCEPTION("UnexpectedException"),
    INIT_INVALID_PARAMETER_EXCEPTION("InvalidParameterException"),
    GET_INSTANCE_NOT_INITIALIZED_EXCEPTION("NotInitializedException"),
    UNEXPECTED(SelaResultCode.UNEXPECTED.code.toString());

    companion object {
        fun fromCode(code: String?): SelaInitCode {
            // Null or unmatched text yields UNEXPECTED, and "10001" lands there too through its
            // own code.
            return SelaInitCode.entries.firstOrNull { it.code == code } ?: SelaInitCode.UNEXPECTED
        }
    }
}
