/*
 * Observer hub for Flux stores: every BaseStore shares the one top-level delegate list, so a
 * delegate registered through any store hears every dispatched action. onDispatch runs the store's
 * mainStore first, then calls stored() on every registered delegate whatever the action's target,
 * leaving each delegate to filter.
 */
package com.lanretix.auuqcommon.flux.base

/**
 * 登録中の StoreDelegate（全ストア共通）。
 */
val delegateList: ArrayList<StoreDelegate> = ArrayList()

/**
 * ストアの結果を受け取る側。
 */
interface StoreDelegate {
    /**
     * アクションの target と照合する名前（既定はクラスの単純名）。
     */
    fun delegator(): String = this.javaClass.name.split(".").last()

    /**
     * AST ログイン完了アクションの target と照合する名前（既定は delegator()）。
     */
    fun delegatorForAst(): String = delegator()

    /**
     * ストアで処理されたアクションを受け取る。
     */
    fun stored(action: BaseAction)
}

/**
 * Flux のストア。mainStore() でアクションの結果を処理し、登録中の StoreDelegate へ通知する。
 */
open class BaseStore {

    fun addObserver(delegate: StoreDelegate) {
        synchronized(delegateList) {
            // Duplicate registrations are ignored, so a delegate receives each action only once.
            if (!delegateList.contains(delegate)) delegateList.add(delegate)
        }
    }

    fun removeObserver(delegate: StoreDelegate, completion: (() -> Unit)? = null) {
        synchronized(delegateList) { delegateList.remove(delegate) }
        // completion runs after the lock is released, on the caller's thread, even when the
        // delegate was not registered.
        completion?.invoke()
    }

    /**
     * 条件に合うデリゲートをまとめて登録解除する。
     */
    fun removeObserverAll(predicate: (StoreDelegate) -> Boolean) {
        synchronized(delegateList) { delegateList.removeAll(predicate) }
    }

    /**
     * アクション結果の処理（各ストアで実装）。
     */
    open fun mainStore(action: BaseAction) {}

    /**
     * Dispatcher から呼ばれる。処理後、登録中のデリゲートに通知する。
     */
    fun onDispatch(action: BaseAction) {
        mainStore(action)
        // Snapshot taken under the lock so a delegate can add or remove observers inside stored()
        // without a ConcurrentModificationException.
        val delegates = synchronized(delegateList) { ArrayList(delegateList) }
        delegates.forEach { it.stored(action) }
    }
}
