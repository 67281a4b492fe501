/*
 * Exercises a PauseHandler subclass that records the what codes it handles and gives the same
 * storeMessage answer for every message. Messages pass through the main looper, so each send or
 * resume is followed by idle() before the assertions.
 */
package com.lanretix.auuqcommon.fragment

import android.os.Looper
import android.os.Message
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Back-stack actions sent while a screen is paused wait for resume(); unkept ones are dropped. */
@RunWith(RobolectricTestRunner::class)
class PauseHandlerTest {

    /**
     * keep is what storeMessage returns. It decides whether a message arriving while paused is
     * held for later or dropped.
     */
    private class Recorder(private val keep: Boolean) : PauseHandler() {
        val handled = mutableListOf<Int>()
        override fun storeMessage(message: Message) = keep
        override fun processMessage(message: Message) { handled.add(message.what) }
    }

    @Test
    fun messagesWaitWhilePausedAndRunAfterResume() {
        val h = Recorder(keep = true)
        // A new handler starts out paused, so message 1 is held rather than processed.
        h.sendMessage(h.obtainMessage(1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Int>(), h.handled)

        h.resume()
        h.sendMessage(h.obtainMessage(2))
        shadowOf(Looper.getMainLooper()).idle()
        // resume() first replays held message 1 and then lets 2 through, keeping send order.
        assertEquals(listOf(1, 2), h.handled)

        h.pause()
        h.sendMessage(h.obtainMessage(3))
        shadowOf(Looper.getMainLooper()).idle()
        // After pause(), message 3 is held again and stays unprocessed until the next resume().
        assertEquals(listOf(1, 2), h.handled)
    }

    @Test
    fun unkeptMessagesAreDroppedWhilePaused() {
        val h = Recorder(keep = false)
        h.sendMessage(h.obtainMessage(1))
        shadowOf(Looper.getMainLooper()).idle()
        h.resume()
        shadowOf(Looper.getMainLooper()).idle()
        // With keep false, message 1 was dropped while paused, so resume() has nothing to replay.
        assertEquals(emptyList<Int>(), h.handled)
    }
}
