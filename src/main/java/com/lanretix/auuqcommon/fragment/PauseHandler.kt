/*
 * Buffers main-thread messages while paused and replays them in arrival order on resume; it starts
 * paused, so nothing is processed before the first resume().
 */
package com.lanretix.auuqcommon.fragment

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Main-thread handler that holds messages back while its owner is paused: a message that
 * arrives paused is kept when storeMessage says so and handed to processMessage on resume().
 */
abstract class PauseHandler : Handler(Looper.getMainLooper()) {

    private val buffer = mutableListOf<Message>()

    private var paused = true

    fun resume() {
        paused = false
        while (buffer.isNotEmpty()) {
            // Re-sent through the queue rather than processed directly, so each replayed message
            // passes handleMessage again and is buffered again if pause() comes first.
            sendMessage(buffer.removeAt(0))
        }
    }

    fun pause() {
        paused = true
    }

    protected abstract fun storeMessage(message: Message): Boolean

    protected abstract fun processMessage(message: Message)

    final override fun handleMessage(msg: Message) {
        if (paused) {
            if (storeMessage(msg)) {
                // A copy is kept because the looper recycles the original once handleMessage
                // returns.
                buffer.add(Message.obtain(msg))
            }
        } else {
            processMessage(msg)
        }
    }
}
