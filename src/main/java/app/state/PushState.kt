/*
 * A single process-wide flag; @Volatile makes a write from one thread visible to reads on other
 * threads without locking.
 */
package app.state

/**
 * Whether a push (KPP/OPO or Repro) has been received since the process started. Held in memory
 * only: a new process starts with none.
 */
object PushState {
    @Volatile
    private var received = false

    fun setPushReceived(value: Boolean) {
        received = value
    }

    fun isPushReceived(): Boolean = received
}
