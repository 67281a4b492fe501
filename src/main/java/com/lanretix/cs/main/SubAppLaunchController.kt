/*
 * Tracks which queued sub-launch actions are still awaiting results and relays version-check state
 * between them. onAsyncAction copies the queued list into a name-keyed map. stored removes each
 * finished action and hands its VER_UP_ERROR state to the next queued action. After the
 * settings-data update, it also runs the post-download version-up step and records the
 * version-check status.
 */
package com.lanretix.cs.main

import app.action.ActionController
import app.prefs.AppPrefs
import app.sela.status.AppConstants.VersionCheckStatus
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.common.logic.logics.AppVersionUpLogic
import com.lanretix.cs.newui.activty.NewUIMyauActivity

/**
 * サブアプリ起動処理（バージョンチェック・設定データ更新・起動時同期）を AppLaunchController と並行して順に実行する制御。
 * 積み終えたら onAsyncAction() で非同期実行の対象にし、onResume で action(context) により実行を始める。
 */
object SubAppLaunchController : ActionController() {

    val instance: SubAppLaunchController get() = this

    /** 非同期実行の対象で、まだ結果の届いていないアクション（アクション名 → アクション） */
    private val dispatchBeanMap = LinkedHashMap<ActionName, BaseAction>()

    /**
     * Returns a copy taken under the lock, so callers can iterate while stored removes entries on
     * another thread.
     */
    fun getDispatchBeanMap(): Map<ActionName, BaseAction> = synchronized(dispatchBeanMap) { LinkedHashMap(dispatchBeanMap) }

    /** 積まれているアクションを非同期実行の対象にする */
    fun onAsyncAction() = synchronized(dispatchBeanMap) {
        // The map is keyed by action name, so two queued actions with the same name leave only the
        // later one.
        getActionList().forEach { dispatchBeanMap[it.actionName] = it }
    }

    override fun stored(action: BaseAction) {
        if (action.target != delegator()) return
        log("【アプリ起動】SubAppLaunchController.stored() actionName=${action.actionName}")
        synchronized(dispatchBeanMap) { dispatchBeanMap.remove(action.actionName) }

        // バージョンチェックの結果は次のアクション（設定データ更新）へ引き継ぎ、設定データ更新の後に保存する
        val status = action.getState(StateKey.VER_UP_ERROR)
        // The first queued action other than this one receives the state, even when that state is
        // null.
        getActionList().firstOrNull { it !== action }?.setState(StateKey.VER_UP_ERROR, status)
        if (action.actionName == ActionName.SETTING_DATA_UPDATE) {
            // 設定データ（資材）ダウンロード後のバージョンアップ処理（新UI画面は AppLaunchController が行う）
            AppVersionUpLogic.processVersionUpAfterResourceDownload(action.context as? NewUIMyauActivity)
            AppPrefs.setVersionCheckStatus(
                (status as? AppConst.VersionCheckStatus)
                    ?.let { VersionCheckStatus.fromString(it.rawValue) } ?: VersionCheckStatus.NONE)
        }
    }
}
