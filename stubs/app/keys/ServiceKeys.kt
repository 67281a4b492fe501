package app.keys

/**
 * Stand-in for the app's hidden service-key holder (native library, not available). It hands
 * back nothing: no Repro or Adjust key is held here.
 */
object ServiceKeys {
    fun reproKey(): String = ""

    fun adjustKey(): String = ""
}
