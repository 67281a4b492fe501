package app.auth2

/** One pending trace attribute of TraceManager: its key, its value, and whether a newer entry for the key replaces it. */
interface AttributeEntry {
    fun key(): String
    fun value(): String
    fun shouldReplace(newValue: AttributeEntry): Boolean
}
