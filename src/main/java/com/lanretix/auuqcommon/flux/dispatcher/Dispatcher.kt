/*
 * Hands each action to its store on the main thread: inline when already there, otherwise posted
 * to the main looper, in which case dispatch returns before the store runs.
 */
package com.lanretix.auuqcommon.flux.dispatcher

import android.os.Handler
import android.os.Looper
import com.lanretix.auuqcommon.flux.base.BaseAction

/**
 * アクションをそのストアへ渡す。ストアとデリゲートはメインスレッドで動かす。
 */
object Dispatcher {
    fun dispatch(action: BaseAction) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.store.onDispatch(action)
        } else {
            Handler(Looper.getMainLooper()).post { action.store.onDispatch(action) }
        }
    }
}
