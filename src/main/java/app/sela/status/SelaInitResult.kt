/*
 * Pairs an initialization code with an optional exception, with equality over both.
 */
package app.sela.status

class SelaInitResult(
    val id: SelaInitCode,
    private val e: java.lang.Exception?
) {
    constructor(selaInitCode: SelaInitCode) : this(selaInitCode, null)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SelaInitResult) {
            return false
        }
        // Exceptions compare with ==, so distinct exception objects make results differ unless
        // their type overrides equals.
        return this.id == other.id && this.e == other.e
    }

    /**
     * A null exception hashes to 0 through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int = (this.id.hashCode() * 31) + this.e.hashCode()
    override fun toString(): String = "SELaInitResult(id=${this.id}, exception=${this.e})"
}
