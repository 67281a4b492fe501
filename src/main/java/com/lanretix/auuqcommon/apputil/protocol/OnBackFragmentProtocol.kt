/*
 * Lets a screen intercept the back key before the host applies its own handling.
 */
package com.lanretix.auuqcommon.apputil.protocol

/** A screen that handles the back key itself: true keeps it open. */
interface OnBackFragmentProtocol {
    fun onBackFragment(): Boolean
}
