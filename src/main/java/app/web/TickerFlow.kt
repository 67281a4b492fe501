/*
 * Cold Flow that emits Unit count times, and each new collector starts its own timing from
 * scratch.
 */
package app.web

import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// initialDelay後、period間隔でcount回Unitを流す
fun tickerFlow(
    period: Duration,
    count: UInt,
    initialDelay: Duration = Duration.ZERO,
): Flow<Unit> = flow {
    delay(initialDelay)
    if (count == 0u) {
        return@flow
    }

    for (current in 0u until count) {
        // For example, count 3 emits at initialDelay, initialDelay+period and
        // initialDelay+2×period, with no wait after the last emission.
        if (current > 0u) {
            delay(period)
        }
        emit(Unit)
    }
}
