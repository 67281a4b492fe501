/*
 * Runs a dynamic-layout part's tap through the screen's ViewPartsDelegate; each subclass supplies
 * the part's own action.
 */
package com.lanretix.cs.common.views.dynamic.protocol

import android.view.View

/**
 * パーツのタップ処理。delegate の willSelect → lateSelect → doActionMain → didSelect の順に呼ぶ。
 */
abstract class ViewPartsClickListener(
    val partsData: HashMap<String, Any?>,
    val delegate: ViewPartsDelegate
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!delegate.willSelect(v)) return
        if (delegate.lateSelect(v, this)) return
        doActionMain(v)
        // Runs only when the action ran here, never after a veto or a deferral.
        delegate.didSelect(v)
    }

    /** パーツのアクション */
    abstract fun doActionMain(v: View?)
}
