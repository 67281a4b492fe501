/*
 * action() runs the base step, calls Repro.enableInAppMessagesOnForegroundTransition and only then
 * dispatches itself, so whatever listens for this action hears of it only after messages are
 * allowed.
 */
package app.update

import android.content.Context
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import io.repro.android.Repro

/**
 * Repro のアプリ内メッセージ表示アクション（アプリ起動処理の一つ）。
 * MyAuApplication は Repro.setup 前に前面復帰時の表示を止めている（disableInAppMessagesOnForegroundTransition）ので、
 * 起動処理の順番が来たところで表示を許可し、結果を target へ渡す。
 */
class ReproMessageAction(
    type: ActionType,
    actionName: ActionName,
    target: String,
    context: Context?,
) : BaseAction(type, actionName, target, context) {

    /**
     * A new, empty BaseStore is made on every call; the action keeps no data of its own.
     */
    override fun getStore(): BaseStore = BaseStore()

    override fun action() {
        super.action()
        Repro.enableInAppMessagesOnForegroundTransition()
        Dispatcher.dispatch(this)
    }
}
