/*
 * Serves RandomSource from the calling thread's ThreadLocalRandom, and nextInt excludes until.
 */
package util.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {
    override fun getRandom(): Random = ThreadLocalRandom.current()

    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
}
