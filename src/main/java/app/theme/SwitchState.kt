/*
 * value() returns the stored text, which equals the constant's name.
 */
package app.theme

/** An on/off setting as the text sent in logs and user properties. */
enum class SwitchState(private val text: String) {
    ON("ON"), OFF("OFF");

    fun value(): String = text
}
