package app.sela.status

/** The user's KLoP agreement (stored value as in PPMConst.MyauAgreementFlg): not asked yet, agreed, refused. */
enum class AgreementState(val value: String) {
    NONE(""), AGREED("1"), DISAGREED("0");

    companion object {
        fun fromValue(value: String?): AgreementState = entries.firstOrNull { it.value == value } ?: NONE
    }
}
