/*
 * Hosts a chat screen whose flow is run by a ChatManager, with this fragment as the manager's
 * protocol implementation. In onCreate it stores the opening message from arguments and registers
 * for LivePerson events, and in onActivityCreated it starts the chat and sends text. The manager
 * then calls back into the fragment to fetch a chat JWT, a welcome message or a device token, to
 * get init parameters, and to show errors or refresh the header. Each network action adds the
 * manager as an observer of its store before action() runs, so results go back to the manager.
 */
package com.lanretix.cs.views.chat

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.google.firebase.messaging.FirebaseMessaging
import com.lanretix.auuqcommon.apputil.ChatUtil
import com.lanretix.auuqcommon.apputil.protocol.OnBackFragmentProtocol
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import app.ifaction.LolaLoginAction as LOLaLoginAction
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.views.chat.ChatManager
import com.lanretix.cs.app001.R
import app.bridge.DialogBridge as AlertUtil
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.flux.action.IFAction
import com.lanretix.cs.common.flux.fragment.BaseFragment
import com.lanretix.cs.common.logic.logics.ChatLogic
import com.lanretix.cs.common.views.dialog.AlertCloseDialogClickListener
import com.lanretix.cs.newui.activty.NewUIMyauActivity

class ChatManageFragment : BaseFragment(), ChatManager.ChatManageProtocol, OnBackFragmentProtocol {
    /**
     * Built at field initialization with this fragment as its protocol, so it exists before
     * onCreate registers events through it.
     */
    private val manager = ChatManager(this)
    /**
     * Stays empty until onUpdateAgentName, and getHeaderTitle shows the default chat title while
     * it is blank.
     */
    private var agentName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //引数で渡された最初のメッセージを保持する
        val intentMessage = arguments?.getString("intent") ?: ""
        // A missing "intent" argument saves an empty string.
        CommonDataProvider.saveChatIntentMessage(intentMessage)

        // The non-null cast assumes the fragment is attached to an activity by onCreate.
        manager.registerToLivePersonEvents(activity as Activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        manager.startChat()
        // lifecycleScope ties the send work to this fragment's lifecycle, and it runs after
        // startChat.
        manager.sendTextIfNeeded(lifecycleScope)
    }

    override fun onResume() {
        super.onResume()
        // チャット画面が起動された時(アプリが他のアプリの後ろに潜っている場合はアプリが表示された時)
        // バッジ・通知欄の通知を消す
        ChatLogic.hideNotification()
        ChatUtil.updateBadge(0)
    }

    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun getHeaderTitle(): String {
        // getString needs an attached context, so a detached fragment returns an empty title.
        if (!isAdded) return ""
        // An agent name of "  " is blank, so the title falls back to header_title_chat.
        return agentName.takeIf { it.isNotBlank() } ?: getString(R.string.header_title_chat)
    }

    override fun getCustomHeaderCloseVisibility() = View.GONE
    override fun getCustomHeaderCloseLeftVisibility() = View.GONE
    override fun getCustomHeaderTelVisibility() = View.GONE
    override fun getCustomHeaderShopVisibility() = View.INVISIBLE
    /**
     * Only a NewUIMyauActivity host lets the manager decide; any other host gets INVISIBLE.
     */
    override fun getCustomHeaderChatVisibility(): Int? =
        if (activity is NewUIMyauActivity) {
            manager.getCustomHeaderChatVisibility()
        } else {
            View.INVISIBLE
        }

    override fun getCustomHeaderTitlePaddingVisibility(): Boolean = false

    override fun onUpdateAgentName(agentName: String) {
        this.agentName = agentName
        // The refresh recomputes the title through getHeaderTitle on the UI thread.
        onRefreshHeader()
    }

    /**
     * With a valid cookie this requests the JWT via IF_API_CHAT. Without one, it logs in again if
     * a retry is allowed, or else shows an auth error. A host that is not NewUIMyauActivity makes
     * this a no-op.
     */
    override fun startGettingJwtForChat(canRetryLogin: Boolean) {
        val activity = activity as? NewUIMyauActivity ?: return
        if (MyauUtil.isExistValidCookie()) {
            // (JWT取得のため)IF通信実行
            IFAction(
                ActionType.IFAction,
                ActionName.IF_API_CHAT,
                manager.delegator(),
                activity
            ).apply {
                // The observer is added before action() so the manager receives the store's
                // result.
                store.addObserver(manager)
                action()
            }
        } else {
            // (チャットJWT取得前に)窓口認証が必要な場合
            if (canRetryLogin) {
                // 再度ログインを行う
                executeLolaReLoginAction()
            } else {
                // Closing this dialog backs out of the chat screen through showErrorDialog's
                // listener.
                showErrorDialog(R.string.msg_err_chat_auth)
            }
        }
    }

    /**
     * Unlike the other actions, any host activity is accepted here.
     */
    private fun executeLolaReLoginAction() {
        val activity = activity ?: return
        LOLaLoginAction(
            ActionType.LOLaLoginAction,
            ActionName.LOLA_LOGIN,
            manager.delegator(),
            activity,
            manager
        ).apply {
            val loginControlInfo = LOLaLoginAction.LoginControlInfo(true)
            // The login control info, built with true, is stored under "loginControlInfo" as entry
            // "info" before the action starts.
            DataMapper.saveData(
                "loginControlInfo",
                hashMapOf(
                    "info" to loginControlInfo
                )
            )
            store.addObserver(manager)
            action()
        }
    }

    override fun startGetWelcomeMessage() {
        val activity = activity as? NewUIMyauActivity ?: return
        IFAction(
            ActionType.IFAction,
            ActionName.CHAT_WELCOME_MESSAGE,
            manager.delegator(),
            activity
        ).apply {
            store.addObserver(manager)
            action()
        }
    }

    override fun getDeviceToken(onSuccess: (deviceToken: String) -> Unit) {
        if (activity == null) return
        // The token arrives asynchronously. onSuccess is called only on success, and failures are
        // only logged, so the caller gets no callback then.
        FirebaseMessaging.getInstance().token.addOnCompleteListener{
            log("get instance id callback result: isSuccessful = ${it.isSuccessful}, isCanceled = ${it.isCanceled}, isComplete = ${it.isComplete}")

            if (it.isSuccessful) {
                onSuccess( it.result )
            } else {
                it.exception?.let { exception -> log(throwable = exception) }
            }
        }
    }


    override fun onInitFragment(initFragment: (trackingId: String, initFragmentId: Int) -> Unit) {
        initFragment("UA-00000000-0", R.id.contentRoot)
    }

    override fun getInitializeChatParams(callback: (lpNumber: String, appName: String, monitorId: String?, appInstallId: String?) -> Unit) {
        callback("00000000", "com.lanretix.cs.app001", null, null)
    }

    /**
     * Resolves the resource to text and then uses the String overload.
     */
    private fun showErrorDialog(@StringRes messageResId: Int) = showErrorDialog(ContextUtil.getString(messageResId))

    override fun showErrorDialog(message: String) {
        val activity = activity as? NewUIMyauActivity ?: return
        AlertUtil.showAlert(
            activity,
            message = message,
            positiveText = ContextUtil.getString(R.string.dlg_msg_close),
            positiveListener = object : AlertCloseDialogClickListener() {
                override fun onClick(dialog: DialogInterface) {
                    // Closing the dialog pops the host's current fragment.
                    activity.backFragment()
                }
            })
    }

    override fun onRefreshHeader() {
        // If the fragment has no activity, the refresh is skipped.
        activity?.runOnUiThread {
            refreshHeader()
        }
    }

    /**
     * Back handling is left to the manager's back stack.
     */
    override fun onBackFragment(): Boolean = manager.popBackStackIfNeeded()
}
