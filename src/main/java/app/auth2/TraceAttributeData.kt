package app.auth2

/** A key-value trace attribute implementation. */
data class TraceAttributeData(
    val attributeKey: String,
    val attributeValue: String
) : AttributeEntry {
    override fun key(): String = attributeKey
    override fun value(): String = attributeValue
    /**
     * Always true, so storeAttribute keeps the newest value for a key.
     */
    override fun shouldReplace(newValue: AttributeEntry): Boolean = true // Always latest
}
