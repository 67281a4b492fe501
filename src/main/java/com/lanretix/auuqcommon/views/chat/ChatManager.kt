/*
 * Drives one chat session for a screen fragment that implements ChatManageProtocol.
 * registerToLivePersonEvents must run before startChat, because it stores the application context
 * that startChat needs. Store results reach stored(), which either shows the conversation fragment
 * or, after a re-login, requests the JWT once more with canRetryLogin false. conversationShown is
 * the flag that showConversation sets and that sendTextIfNeeded polls.
 */
package com.lanretix.auuqcommon.views.chat

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.flux.base.StoreDelegate
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.log
import com.liveperson.infra.InitLivePersonProperties
import com.liveperson.infra.auth.LPAuthenticationParams
import com.liveperson.infra.callbacks.InitLivePersonCallBack
import com.liveperson.messaging.sdk.api.ConversationViewParams
import com.liveperson.messaging.sdk.api.LivePerson
import com.liveperson.messaging.sdk.api.LivePersonIntents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * チャット（LivePerson）の会話を進める。流れ: startChat で SDK を初期化 → 画面に JWT 取得を頼む
 * （IF_API_CHAT、未ログインなら LOLa 再ログイン後にもう一度）→ JWT で会話画面を出す → ウェルカム
 * メッセージを取得させる。画面（ChatManageProtocol）はストアの結果をこのクラスに届ける。
 */
class ChatManager(private val protocol: ChatManageProtocol) : StoreDelegate {

    /** チャット画面が実装する、会話の各段階で呼ばれる処理 */
    interface ChatManageProtocol {
        fun onUpdateAgentName(agentName: String)
        /**
         * canRetryLogin is true for the request made after SDK initialisation and false for the
         * request made after a successful LOLA_LOGIN.
         */
        fun startGettingJwtForChat(canRetryLogin: Boolean)
        fun startGetWelcomeMessage()
        fun getDeviceToken(onSuccess: (deviceToken: String) -> Unit)
        /**
         * The screen passes back a tracking id and the id of the container view where the
         * conversation fragment is placed.
         */
        fun onInitFragment(initFragment: (trackingId: String, initFragmentId: Int) -> Unit)
        /**
         * Only lpNumber and appName are used here; monitorId and appInstallId are ignored.
         */
        fun getInitializeChatParams(callback: (lpNumber: String, appName: String, monitorId: String?, appInstallId: String?) -> Unit)
        fun showErrorDialog(message: String)
        fun onRefreshHeader()
    }

    private var context: Context? = null
    /**
     * Set once the conversation fragment is committed and never reset in this class.
     */
    private var conversationShown = false

    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Registration uses the all-events filter, so every event arrives here, but only agent
            // detail changes are acted on.
            if (intent.action == LivePersonIntents.ILivePersonIntentAction.LP_ON_AGENT_DETAILS_CHANGED_INTENT_ACTION) {
                protocol.onUpdateAgentName(LivePersonIntents.getAgentName(intent))
            }
        }
    }

    /** LivePerson の会話イベント（担当者名の変更）を受け取り始める */
    fun registerToLivePersonEvents(activity: Activity) {
        // Stored for startChat, which returns without doing anything while this is null.
        context = activity.applicationContext
        val broadcastManager = LocalBroadcastManager.getInstance(activity)
        // The receiver is unregistered on the fragment's ON_DESTROY when protocol is a Fragment.
        broadcastManager.registerReceiver(eventReceiver, LivePersonIntents.getIntentFilterForAllEvents())
        (protocol as? Fragment)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) broadcastManager.unregisterReceiver(eventReceiver)
        })
    }

    /** SDK を初期化し、成功したらプッシュ登録と JWT 取得へ進む */
    fun startChat() {
        val context = context ?: return
        protocol.getInitializeChatParams { lpNumber, appName, _, _ ->
            LivePerson.initialize(context, InitLivePersonProperties(lpNumber, appName, object : InitLivePersonCallBack {
                override fun onInitSucceed() {
                    // Push registration and the JWT request start together; the JWT request does
                    // not wait for the device token.
                    protocol.getDeviceToken { token -> LivePerson.registerLPPusher(lpNumber, appName, token) }
                    protocol.startGettingJwtForChat(true)
                }

                override fun onInitFailed(e: Exception) {
                    log(throwable = e)
                    // A null exception message shows an empty dialog text.
                    protocol.showErrorDialog(e.message ?: "")
                }
            }))
        }
    }

    /** 画面に渡された最初のメッセージを、会話画面が出たら一度だけ送る */
    fun sendTextIfNeeded(scope: CoroutineScope) {
        scope.launch {
            // Checks every 500 ms until showConversation has run. If it never runs, the loop ends
            // only when scope is cancelled.
            while (!conversationShown) delay(500)
            val text = CommonDataProvider.getChatIntentMessage()
            if (text.isNotEmpty()) {
                LivePerson.sendTextMessage(text)
                // Clearing the stored message keeps a later call from sending it again.
                CommonDataProvider.saveChatIntentMessage("")
            }
        }
    }

    /** チャット画面ではヘッダのチャットボタンは出さない */
    fun getCustomHeaderChatVisibility(): Int? = View.GONE

    /** 会話画面内で戻れるなら戻って true */
    fun popBackStackIfNeeded(): Boolean {
        // Only a Fragment that is still added can pop, and only from its child fragment manager.
        val fragmentManager = (protocol as? Fragment)?.takeIf { it.isAdded }?.childFragmentManager ?: return false
        if (fragmentManager.backStackEntryCount == 0) return false
        fragmentManager.popBackStack()
        return true
    }

    override fun stored(action: BaseAction) {
        // Only actions whose target equals delegator() are handled.
        if (action.target != delegator()) return
        when (action.actionName) {
            ActionName.IF_API_CHAT -> {
                val errorInfo = action.errorInfo
                if (errorInfo != null) {
                    protocol.showErrorDialog(errorInfo.errorMessage)
                    return
                }
                val data = action.getState(StateKey.DATA) as? String ?: ""
                // The data may be JSON with a jwt field or the token itself. For example,
                // {"jwt":"abc"} gives abc, and plain abc does not parse to a map, so it is used as
                // is.
                val jwt = JSONUtil.toJSONMapDirect(data)?.get("jwt") as? String ?: data
                showConversation(jwt)
                // showConversation may only queue its work on the UI thread, so this request does
                // not wait for the conversation to appear.
                protocol.startGetWelcomeMessage()
            }

            // 再ログイン後は、もう一度だけ JWT を取りにいく
            ActionName.LOLA_LOGIN -> {
                val errorInfo = action.errorInfo
                if (errorInfo != null) {
                    protocol.showErrorDialog(errorInfo.errorMessage)
                } else {
                    // false marks this as the request after re-login.
                    protocol.startGettingJwtForChat(false)
                }
            }

            else -> {}
        }
    }

    private fun showConversation(jwt: String) {
        val host = protocol as? Fragment ?: return
        // Nothing happens when the fragment has no activity. isAdded is checked again inside
        // because the fragment can detach before the queued block runs.
        host.activity?.runOnUiThread {
            if (!host.isAdded) return@runOnUiThread
            protocol.onInitFragment { trackingId, initFragmentId ->
                log("chat conversation start trackingId=$trackingId")
                val fragment = LivePerson.getConversationFragment(
                    LPAuthenticationParams().setHostAppJWT(jwt),
                    ConversationViewParams(false)
                )
                // commitAllowingStateLoss lets the replace go through even after the activity has
                // saved its state.
                host.childFragmentManager.beginTransaction().replace(initFragmentId, fragment).commitAllowingStateLoss()
                conversationShown = true
                protocol.onRefreshHeader()
            }
        }
    }
}
