/*
 * Maps phases and applicability to string codes ("0" to "9" and "0" or "1"), and exposes the nine
 * non-zero phase codes through a static getter.
 */
package app.theme

abstract class PhaseCodes {
    enum class Phase(val code: String) {
        NOT_APPLICABLE("0"),
        PHASE_1("1"),
        PHASE_2("2"),
        PHASE_3("3"),
        PHASE_4("4"),
        PHASE_5("5"),
        PHASE_6("6"),
        PHASE_7("7"),
        PHASE_8("8"),
        PHASE_9("9"),
    }

    enum class Applicability(val code: String) {
        NOT_APPLICABLE("0"),
        APPLICABLE("1"),
    }

    companion object {
        /**
         * Excludes NOT_APPLICABLE, so it holds "1" through "9" in phase order.
         */
        private val phaseCodes = arrayOf(
            Phase.PHASE_1.code,
            Phase.PHASE_2.code,
            Phase.PHASE_3.code,
            Phase.PHASE_4.code,
            Phase.PHASE_5.code,
            Phase.PHASE_6.code,
            Phase.PHASE_7.code,
            Phase.PHASE_8.code,
            Phase.PHASE_9.code,
        )
        private val laterPhaseCodes = arrayOf(
            Phase.PHASE_2.code,
            Phase.PHASE_3.code,
            Phase.PHASE_4.code,
            Phase.PHASE_5.code,
            Phase.PHASE_6.code,
            Phase.PHASE_7.code,
            Phase.PHASE_8.code,
            Phase.PHASE_9.code,
        )

        /**
         * Returns the stored array itself, so a caller writing into it changes what every later
         * call sees.
         */
        @JvmStatic
        fun getPhaseCodes() = phaseCodes
    }
}
