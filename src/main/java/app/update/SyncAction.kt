/*
 * When run, the action reloads resources with ResourceManager.loadResource(true) and dispatches
 * itself so the result reaches target. If a LoadResourceAction was attached with
 * setLoadResourceAction before action() runs, and AppLaunchController still lists it, the sync is
 * put off: an observer on that action's store waits for the store to report that very action.
 * execAsync moves the whole run onto another thread through AppVersionUtils.runAsync.
 */
package app.update

import android.content.Context
import app.auth2.AppVersionUtils
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.base.StoreDelegate
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.cs.common.flux.action.LoadResourceAction
import com.lanretix.cs.main.AppLaunchController

/**
 * 同期アクション（アプリ起動時・自動更新後）。設定データ更新で保存されたマスタをメモリへ読み直し、結果を target へ渡す。
 * リソース読込アクションが渡されていて、まだ AppLaunchController で待ち・実行中なら、その結果を待ってから同期する。
 */
class SyncAction(
    type: ActionType,
    actionName: ActionName,
    target: String,
    context: Context?,
) : BaseAction(type, actionName, target, context) {

    private var loadResourceAction: LoadResourceAction? = null

    fun setLoadResourceAction(action: LoadResourceAction) {
        loadResourceAction = action
    }

    override fun getStore(): BaseStore = BaseStore()

    override fun action() {
        super.action()
        val load = loadResourceAction
        // A null load, or one no longer in the launch list, leaves nothing to wait for, so the
        // sync runs at once.
        if (load == null || !AppLaunchController.getActionList().contains(load)) {
            sync()
            return
        }
        // リソース読込の結果がストアから届いたら同期する
        load.store.addObserver(object : StoreDelegate {
            override fun stored(action: BaseAction) {
                // The store may report other actions; only the attached one triggers the sync, and
                // the observer removes itself first so the sync runs once.
                if (action !== load) return
                load.store.removeObserver(this)
                sync()
            }
        })
    }

    /** action() を別スレッドで実行する */
    fun execAsync() = AppVersionUtils.runAsync { action() }

    private fun sync() {
        ResourceManager.loadResource(true)
        Dispatcher.dispatch(this)
    }
}
