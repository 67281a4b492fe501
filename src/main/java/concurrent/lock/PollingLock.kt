package concurrent.lock

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Lock strategy that polls for the lock and runs a caller supplied
 * cancellation check between attempts.
 */
class PollingLock(
    lock: Lock,
    private val checkCancelled: Runnable,
    private val interruptedHandler: (InterruptedException) -> Unit
) : DelegatingLock(lock) {

    constructor(
        checkCancelled: Runnable,
        interruptedHandler: (InterruptedException) -> Unit
    ) : this(ReentrantLock(), checkCancelled, interruptedHandler)

    override fun lock() {
        try {
            // Each attempt waits up to 50 ms, so checkCancelled runs about every 50 ms. It can
            // abort the wait only by throwing.
            while (!getLock().tryLock(50L, TimeUnit.MILLISECONDS)) {
                // Give the caller a chance to cancel while waiting for the lock.
                checkCancelled.run()
            }
        } catch (e: InterruptedException) {
            // The lock is not held here. lock() returns without it unless the handler throws.
            interruptedHandler(e)
        }
    }
}
