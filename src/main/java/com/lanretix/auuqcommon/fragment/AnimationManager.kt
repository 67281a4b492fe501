/*
 * Keeps the set of transition animations currently running for one fragment: the inner listener
 * adds an animation on start and removes it on end, and init() empties the set when the view is
 * rebuilt. Each step logs with the manager or listener class name.
 */
package com.lanretix.auuqcommon.fragment

import android.view.animation.Animation
import com.lanretix.auuqcommon.util.log

/**
 * Tracks the screen-transition animations of one fragment; init() forgets those still running
 * (the fragment rebuilds its view). Its log lines carry the class and listener names.
 */
class AnimationManager {

    private val running = mutableSetOf<Animation>()

    fun init() {
        log("init running=${running.size}", AnimationManager::class.java.simpleName)
        // Clears rather than waits: an animation still running later calls onAnimationEnd, and
        // removing an element that is absent changes nothing.
        running.clear()
    }

    /** Set on a transition animation so the manager knows while it runs. */
    inner class AnimationManageListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            running.add(animation)
            log("start", "${AnimationManager::class.java.simpleName}\$AnimationManageListener")
        }

        override fun onAnimationEnd(animation: Animation) {
            running.remove(animation)
            log("end", "${AnimationManager::class.java.simpleName}\$AnimationManageListener")
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }
}
