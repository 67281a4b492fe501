/*
 * Carries a login-complete notice to its target without any network call. The constructor copies
 * params into both args and DATA and presets RESULT_OPTION to "LOGIN". action() dispatches
 * immediately, and every instance shares the single LoginCompleteStore object.
 */
package com.lanretix.auuqcommon.flux.action

import android.content.Context
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher

/**
 * AST（auID）ログイン完了を呼び出し元の画面へ知らせるアクション。params（例: isInvalidVtkt）は args と DATA に入り、
 * 結果（RESULT_OPTION）は呼び出し元が別の結果をセットしない限り LOGIN。呼び出し元がセットした errorInfo はそのまま渡す。
 */
class LOLaLoginCompleteAction(
    type: ActionType,
    actionName: ActionName,
    target: String,
    context: Context?,
    params: HashMap<String, Any?> = HashMap()
) : BaseAction(type, actionName, target, context) {

    init {
        args.putAll(params)
        setState(StateKey.DATA, params)
        setState(StateKey.RESULT_OPTION, "LOGIN")
    }

    /**
     * This returns the same object every time, unlike the other actions, which create a new
     * BaseStore per call.
     */
    override fun getStore(): BaseStore = LoginCompleteStore

    override fun action() {
        Dispatcher.dispatch(this)
    }

    /** ログイン完了を登録中のデリゲートへそのまま通知するストア */
    object LoginCompleteStore : BaseStore()
}
