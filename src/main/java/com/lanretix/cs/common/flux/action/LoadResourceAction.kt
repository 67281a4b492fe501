/*
 * Runs the resource-loading step: it calls the base action, runs app version-up preprocessing,
 * records an APP file I/O error if that preprocessing returns false, then always dispatches the
 * action.
 */
package com.lanretix.cs.common.flux.action

import android.content.Context
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.const_.SysId
import com.lanretix.auuqcommon.error.ErrorInfo
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import com.lanretix.cs.common.flux.store.LoadResourceStore
import com.lanretix.cs.common.logic.logics.AppVersionUpLogic

/**
 * リソース読込に関するアクション
 *
 * @param type          アクションタイプ
 * @param actionName    アクション名
 * @param target        ターゲット
 * @param context       コンテキスト
 */
class LoadResourceAction(type: ActionType
                       , actionName: ActionName
                       , target: String
                       , context: Context) : BaseAction(type, actionName, target, context) {
    /**
     * このアクションを行うストアを取得する。
     */
    override fun getStore() : BaseStore {
        // Creates a new LoadResourceStore on every call.
        return LoadResourceStore()
    }

    /**
     * アクションを行う。
     */
    override fun action() {
        // Base action processing runs before the version-up step.
        super.action()

        // ●アプリバージョンアップ時の前処理を呼び出す。
        if (AppVersionUpLogic.processVersionUpBeforeResourceDownload(this.context!!) == false) {
            // アプリバージョンアップ時の前処理 でエラーが発生した場合は、アプリのエラーとして扱う。
            this.errorInfo = ErrorInfo(this.screenId, SysId.APP, FuncId.GET_ZIP_FILE, ReasonId.FILE_INPUT_OUTPUT)
        }

        // ○フラックス制御
        Dispatcher.dispatch(this)
    }
}
