package app.sela.status

/**
 * "code" values of the OPO report/permission API responses that PushMessageHelper tells apart.
 * The token-expiry codes 1001/1002 are checked as literals in PushMessageHelper.isSpecificErrorCode.
 * SYSTEM_ERROR's value is not written anywhere in the tree: "9999" is assumed.
 */
enum class ErrorCodeType(val code: String) {
    SYSTEM_ERROR("9999")
}
