package com.lanretix.auuqcommon.flux.action

import android.content.Context
import com.lanretix.auuqcommon.error.ErrorInfo
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher

/**
 * IF API のアクション。action() はアクション名に応じた API 呼び出しへ振り分け、
 * 結果は failure() / 各APIの success でストアへ渡す。
 */
abstract class BaseIFAction(type: ActionType, actionName: ActionName, target: String, context: Context?) :
    BaseAction(type, actionName, target, context) {

    override fun action() {
        super.action()
        when (actionName) {
            ActionName.SCALEOUT_NEW_UI -> scaleoutNewUI()
            ActionName.IF_API_OPO_APP_PERMISSION -> doOpoPermissionNotificationApi()
            ActionName.IF_API_CHAT -> ifApiChat()
            ActionName.REPRO_GET_NEWS_FEEDS -> reproGetNewFeeds()
            else -> Dispatcher.dispatch(this)
        }
    }

    open fun scaleoutNewUI() = Dispatcher.dispatch(this)

    open fun doOpoPermissionNotificationApi() = Dispatcher.dispatch(this)

    open fun ifApiChat() = Dispatcher.dispatch(this)

    open fun reproGetNewFeeds() = Dispatcher.dispatch(this)

    /**
     * エラー情報を付けてストアへ渡す。
     */
    open fun failure(errorInfo: ErrorInfo) {
        this.errorInfo = errorInfo
        Dispatcher.dispatch(this)
    }
}
