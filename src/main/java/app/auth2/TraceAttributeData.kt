package app.auth2

import app.sela.status.TriggerCondition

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

/** A [TriggerCondition] as a trace attribute; it gives way to a newer entry when the condition matches it. */
class ConditionAttributeData(private val condition: TriggerCondition) : AttributeEntry {
    override fun key(): String = condition.key
    override fun value(): String = condition.label
    override fun shouldReplace(newValue: AttributeEntry): Boolean =
        newValue !is ConditionAttributeData || condition.matches(newValue.condition)
}
