/*
 * Carries a screen-open request through the Flux dispatcher to StartStore, together with the URL
 * to open and whether the launch is a retry.
 */
package com.lanretix.cs.common.flux.action

import android.content.Context
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import com.lanretix.cs.common.flux.store.StartStore

/**
 * 画面起動（スキーマ／URLで画面を開く）アクション。結果を受けた AppLaunchController が url の画面を開く。
 *
 * @param url     開く画面のスキーマ／URL（空なら既定の画面）
 * @param isRetry 再試行の起動か
 */
class StartAction(
    type: ActionType,
    actionName: ActionName,
    target: String,
    context: Context?,
    val url: String = "",
    val isRetry: Boolean = false,
) : BaseAction(type, actionName, target, context) {

    override fun getStore(): BaseStore = StartStore

    override fun action() {
        // BaseAction.action() runs to completion before this instance is handed to the Dispatcher.
        super.action()
        Dispatcher.dispatch(this)
    }
}
