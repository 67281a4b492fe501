/*
 * Resumes the wrapped continuation unchanged while reporting a different coroutine context, and
 * joins the debug stack-frame chain through the delegate.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Continuation that reports [context] while resuming [delegate].
 */
private class ContinuationWrapper(
    private val delegate: Continuation<Unit>,
    override val context: CoroutineContext,
) : Continuation<Unit>, CoroutineStackFrame {
    /**
     * Null when the delegate is not a stack frame, which ends the chain here.
     */
    override val callerFrame: CoroutineStackFrame?
        get() = delegate as? CoroutineStackFrame

    override fun getStackTraceElement(): StackTraceElement? = null

    override fun resumeWith(result: Result<Unit>) {
        delegate.resumeWith(result)
    }
}
