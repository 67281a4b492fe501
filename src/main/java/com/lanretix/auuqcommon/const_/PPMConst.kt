/*
 * Holds the privacy-policy agreement values: MyauAgreementFlg converts between stored strings and
 * the three agreement states, and PPMRequestStatus names the states of an agreement request.
 */
package com.lanretix.auuqcommon.const_

/**
 * プライバシーポリシー（PPM）関連の定数。
 */
class PPMConst {
    /**
     * 同意フラグ（保存値は rawValue）。
     */
    enum class MyauAgreementFlg(val rawValue: String) {
        /**
         * NONE is also the fallback, so unsaved, unknown or null input reads back as NONE.
         */
        NONE(""),
        AGREED("1"),
        DISAGREED("0");

        companion object {
            /**
             * Example: "1" gives AGREED, "0" gives DISAGREED, and null or "2" gives NONE.
             */
            fun fromRawValue(value: String?): MyauAgreementFlg = values().firstOrNull { it.rawValue == value } ?: NONE
        }
    }

    /**
     * ポリシーコード（plyCode は固定値 PPM_VER_LIST・API 応答のコード）。定数はどの呼び出し元も
     * 名指ししていないため未定義: 定義が無いコードは保存されない（MyauUtil.getPpmVerData）。
     */
    enum class PPMPlyCode(val plyCode: String)

    /**
     * PPM 同意要求の状態。
     */
    enum class PPMRequestStatus(val rawValue: String) {
        READY_COMP("READY_COMP"),
        DONE("DONE"),
    }
}
