/*
 * Base for Flux actions: a subclass does its work in action(), fills args, state and errorInfo,
 * and names its store through getStore(). Dispatcher then hands the action to that store, and the
 * store notifies the registered delegates.
 */
package com.lanretix.auuqcommon.flux.base

import android.content.Context
import com.lanretix.auuqcommon.error.ErrorInfo

/**
 * Flux のアクション。action() で処理を行い、Dispatcher 経由で getStore() のストアへ渡す。
 *
 * @param target 結果を受け取る StoreDelegate の delegator()
 */
abstract class BaseAction(
    val type: ActionType,
    val actionName: ActionName,
    val target: String,
    val context: Context?,
) {
    /** アクションを起こした画面のID */
    var screenId: String = ""

    /** エラー情報（エラーがなければ null） */
    var errorInfo: ErrorInfo? = null

    /** アプリ起動処理のID */
    var appStartProcessId: Int = 0

    /** アクションへの引数 */
    @get:JvmName("argsMap")
    val args: HashMap<String, Any?> = HashMap()

    /**
     * Per-action scratch values keyed by StateKey; a missing key reads as null, the same as a
     * stored null.
     */
    private val state: HashMap<StateKey, Any?> = HashMap()

    /** このアクションを扱うストア */
    @get:JvmName("storeInstance")
    val store: BaseStore by lazy { getStore() }

    abstract fun getStore(): BaseStore

    /**
     * Clears errorInfo first so an action that is run again does not carry an earlier error; an
     * override that skips super keeps the previous errorInfo.
     */
    open fun action() {
        errorInfo = null
    }

    fun getArgs(): HashMap<String, Any?> = args

    fun setState(key: StateKey, value: Any?) {
        state[key] = value
    }

    fun getState(key: StateKey): Any? = state[key]
}
