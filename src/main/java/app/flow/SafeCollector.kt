/*
 * Forwards each emitted value to the wrapped collector via ContextPreserver.preserve, passing the
 * stored context, a value computed once from it at construction, and a reusable emit lambda.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext
import y7.J_2

/**
 * Wraps a FlowCollector to preserve context during emission.
 */
private class SafeCollector(private val collector: FlowCollector<Any?>, private val context: CoroutineContext) :
    FlowCollector<Any?> {
    private val countOrElement = J_2.g(context)
    private val emitBlock: suspend (Any?) -> Unit = {
        collector.emit(it)
    }

    override suspend fun emit(value: Any?) = ContextPreserver.preserve(context, value, countOrElement, emitBlock)
}
