package com.lanretix.auuqcommon.const_

/**
 * プライバシーポリシー（PPM）関連の定数。
 */
class PPMConst {
    /**
     * 同意フラグ（保存値は rawValue）。
     */
    enum class MyauAgreementFlg(val rawValue: String) {
        NONE(""),
        AGREED("1"),
        DISAGREED("0");

        companion object {
            fun fromRawValue(value: String?): MyauAgreementFlg = values().firstOrNull { it.rawValue == value } ?: NONE
        }
    }

    /**
     * PPM 同意要求の状態。
     */
    enum class PPMRequestStatus(val rawValue: String) {
        READY_COMP("READY_COMP"),
        DONE("DONE"),
    }
}
