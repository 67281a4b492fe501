package com.lanretix.cs.common.views.dynamic.protocol

import android.view.View

/**
 * 動的レイアウトのパーツ選択（タップ）を受ける画面側の処理。
 */
interface ViewPartsDelegate {
    /** 選択時処理前。false なら以降の処理をしない */
    fun willSelect(view: View): Boolean

    /** 選択時処理（パーツのアクションの後） */
    fun didSelect(view: View)

    /** 選択時後処理。true なら画面側が lateEventListener のアクションを後で実行するため、ここでは実行しない */
    fun lateSelect(view: View, lateEventListener: ViewPartsClickListener): Boolean
}
