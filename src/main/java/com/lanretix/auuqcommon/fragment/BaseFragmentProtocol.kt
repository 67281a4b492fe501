/*
 * Fragments expose their AnimationManager so shared code can reach their transition state.
 */
package com.lanretix.auuqcommon.fragment

/** What the shared code needs from a screen fragment. */
interface BaseFragmentProtocol {
    val animationManager: AnimationManager
}
