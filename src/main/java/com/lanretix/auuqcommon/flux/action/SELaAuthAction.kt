/*
 * Reads the app-link URL from args and passes it to the SELa wrapper's api4.
 * HttpUtil.isDuringSELaAuth stays true while the call runs. finish always clears that flag and the
 * AppPrefs SELa flag, stores the SELaResult in DATA and dispatches, whether the result came from
 * api4 or from a missing input.
 */
package com.lanretix.auuqcommon.flux.action

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.SELaResult
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import com.lanretix.auuqcommon.manager.FactoryManager
import com.lanretix.auuqcommon.util.HttpUtil

/**
 * SE-LA 認証アクション。args の selaAuthUrl（SELa のアプリリンクで起動されたURL）を SE-LA 詳細API④ へ渡し、
 * 結果（SELaResult）をステート DATA に入れて target へ渡す。認証の間は SE-LA 認証中に止めるリクエストを止める。
 */
class SELaAuthAction(
    type: ActionType,
    actionName: ActionName,
    target: String,
    context: Context?,
) : BaseAction(type, actionName, target, context) {

    override fun getStore(): BaseStore = BaseStore()

    override fun action() {
        super.action()
        val url = args[AppConst.SELA_AUTH_URL] as? String
        val activity = context as? AppCompatActivity
        // The URL must be a String and the context an AppCompatActivity. Otherwise the action ends
        // at once with UNEXPECTED, and the in-progress flag is never set to true.
        if (url == null || activity == null) {
            finish(SELaResult.UNEXPECTED)
            return
        }
        // The flag is set before api4 starts, so requests checked against it during authentication
        // see it already set.
        HttpUtil.isDuringSELaAuth = true
        FactoryManager.selaFactory.createSELaWrapper().api4(url, activity) { finish(it) }
    }

    private fun finish(result: SELaResult) {
        // Both flags are cleared on every outcome, including the early UNEXPECTED path.
        HttpUtil.isDuringSELaAuth = false
        AppPrefs.setDuringSelaAuth(false)
        setState(StateKey.DATA, result)
        Dispatcher.dispatch(this)
    }
}
