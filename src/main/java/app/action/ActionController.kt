package app.action

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.StoreDelegate

/**
 * アクションを優先度（小さい順、同じなら追加順）に一つずつ実行する制御（アプリ起動処理）。
 * addAction で積み、action(context) で実行を始める。実行中のアクションの結果がストアから届くと、
 * 派生クラスの stored() が受け取り、続けて次のアクションを実行する。
 */
abstract class ActionController : StoreDelegate {

    private val queue = ArrayList<Pair<Int, BaseAction>>()
    private var runningAction: BaseAction? = null
    private val handler = Handler(Looper.getMainLooper())

    /** 実行中のアクションの結果を受けたら次へ進める（派生クラスの stored() の後に登録される） */
    private val next = object : StoreDelegate {
        override fun delegator(): String = this@ActionController.delegator()
        override fun stored(action: BaseAction) {
            if (action !== runningAction) return
            runningAction = null
            handler.post { execute() }
        }
    }

    fun addAction(action: BaseAction, priority: Int = 0) = synchronized(this) {
        val index = queue.indexOfFirst { it.first > priority }
        queue.add(if (index < 0) queue.size else index, priority to action)
    }

    /** 積まれたアクションの実行を始める */
    fun action(context: Context?) = execute()

    /** 実行中のアクションがなければ次のアクションを実行する */
    fun execute() {
        val action = synchronized(this) {
            if (runningAction != null || queue.isEmpty()) return
            queue.removeAt(0).second.also { runningAction = it }
        }
        action.store.addObserver(this)
        action.store.addObserver(next)
        action.action()
    }

    fun getRunningAction(): BaseAction? = runningAction

    /** 実行中と待ちのアクション */
    fun getActionList(): List<BaseAction> = synchronized(this) { listOfNotNull(runningAction) + queue.map { it.second } }

    fun clearActions() = synchronized(this) {
        queue.clear()
        runningAction = null
    }

    fun getHandler(): Handler = handler
}
