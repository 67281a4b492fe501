package concurrent.lock

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Simple lock proxy that always performs work directly on the delegate.
 */
open class DelegatingLock(
    private val lock: Lock = ReentrantLock()
) : LockStrategy {
    /**
     * The default ReentrantLock lets the owning thread lock again. unlock from a non-owner throws
     * IllegalMonitorStateException.
     */
    override fun lock() = lock.lock()

    override fun unlock() = lock.unlock()

    /**
     * Exposed for subclasses that need to layer behaviour on top of the delegate lock.
     */
    protected fun getLock(): Lock = lock
}
