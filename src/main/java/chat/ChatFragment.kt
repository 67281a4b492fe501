/*
 * Chat screen fragment that serves both as the view for ChatPresenter and as its ChatHost. The
 * presenter drives the flow and calls back here to connect, show messages, set the agent name,
 * open links and fetch the push token. connect runs the chat API action when the user is logged
 * in, and otherwise runs a login action at most once before showing an error. Startup traces begin
 * in onCreate and are dropped or stopped when the screen stops or the user presses back. The
 * startup overlay comes from createOverlay and moves through the phases the presenter sets.
 */
package chat

import android.content.DialogInterface
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.action.ActionType
import app.action.ActionType2
import app.auth2.DeviceChecks
import app.auth2.ExternalBrowserLauncher
import app.auth2.MessageProvider
import app.auth2.TraceManager
import app.base.BaseFragment
import app.bridge.AppStateHelper
import app.bridge.ComponentBridge
import app.bridge.DialogBridge
import app.host.ChatHost
import app.ifaction.LolaLoginAction
import app.launch.ChatPushNotification
import app.memo.JsonParser
import app.prefs.AppPrefs
import app.presenter.ChatPresenter
import app.presenter.OverlayListener
import app.presenter.OverlayPhase
import app.sela.status.StartEvent
import app.sela.status.TriggerCondition
import app.update.ActionRequest
import app.web.AppLog
import app.web.AppResources
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.lanretix.auuqcommon.R
import com.lanretix.cs.common.views.dialog.AlertDialogClickListener
import com.lanretix.cs.newui.activty.NewUIMyauActivity

class ChatFragment : BaseFragment(), ChatPresenter.View, ChatHost {

    /**
     * The presenter is created together with the fragment. It gets the activity in onCreate and
     * the lifecycle scope in onActivityCreated.
     */
    private val presenter = ChatPresenter(this)
    /**
     * The agent name used as the screen title; while it is blank, getTitle uses the default
     * support message instead.
     */
    private var message = ""

    private fun startLogin() {
        // Without an attached activity, no login is started.
        val activity = getActivity() ?: return

        // 1) IFアクション
        val action = LolaLoginAction(
            ActionType2.LOLaLoginAction,
            ActionType.LOLA_LOGIN,
            presenter.delegator(),
            activity,
            presenter
        )

        // 2) ログイン制御情報を保存
        val parcel = hashMapOf("info" to LolaLoginAction.LoginControlInfo(true))
        // The login control info is stored before the action is executed.
        JsonParser.putMemo("loginControlInfo", parcel)

        // 3) リスナ接続 ＋ 実行
        action.createRenderer().setActionStepListener(presenter)
        // The listener is attached before execute so that the presenter receives every step of the
        // action.
        action.execute()

        // 4) オーバーレイのフェーズを更新
        presenter.setPhase(OverlayPhase.REFRESHING_TOKEN_IF_NEEDED)
    }

    /**
     * Looks up the text by its message id, with the string resource as fallback, shows it in the
     * error dialog and then tells the presenter it was shown.
     */
    private fun showMessage(yamlId: String, messageResId: Int) {
        showErrorDialog(MessageProvider.getMessage(yamlId, AppResources.getString(messageResId)))
        presenter.onMessageShown()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val traceManager = TraceManager
        traceManager.startTraceIfNamed(StartEvent.CHAT_START_1)
        traceManager.startTraceIfNamed(StartEvent.CHAT_START_3)
        // A missing "intent" argument is stored as an empty string.
        val intent = getArguments()?.getString("intent") ?: ""
        AppPrefs.setChatIntent(intent)
        presenter.setActivity(getActivity())
    }

    override fun getContentMode(): Int? = 4

    override fun getTitle(): String {
        // Returns an empty string while the fragment is not attached, without any message lookup.
        if (!isAdded) return ""
        return message.ifBlank { MessageProvider.getMessage("MessageSupport.Message.Message1", AppResources.getString(R.string.messageSupport_message_message1)) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.onActivityCreated()
        // The scope is handed over after onActivityCreated has been forwarded to the presenter.
        presenter.setScope(this.lifecycleScope)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        // Pending chat push notifications are cleared whenever the chat screen becomes visible.
        ChatPushNotification.clear()
        DeviceChecks.setBrightnessPercent(0)
    }

    override fun getToolbarVisibility(): Int? = android.view.View.GONE

    override fun isHeaderEnabled(): Boolean? = false

    override fun getHeaderVisibility(): Int? = android.view.View.GONE

    override fun getBottomNavVisibility(): Int? = android.view.View.GONE

    /**
     * Only NewUIMyauActivity lets the presenter choose the mode; any other host gets 4.
     */
    override fun getStatusBarMode(): Int? {
        val activity = getActivity()

        if (activity !is NewUIMyauActivity) {
            return 4
        }

        return presenter.getStatusBarMode()
    }

    override fun getOverlayViewId(): Int = com.lanretix.cs.app001.R.id.contentOverlay

    override fun setupContentRoot(initFragment: (Int) -> Unit) {
        initFragment(com.lanretix.cs.app001.R.id.contentRoot)
    }

    /**
     * Traces 1 and 2 are discarded. Trace 3, if still running, is stopped with a user-cancel
     * attribute, so leaving before startup finishes is recorded.
     */
    override fun onStop() {
        super.onStop()
        val traceManager = TraceManager
        traceManager.removeTrace(StartEvent.CHAT_START_1)
        traceManager.removeTrace(StartEvent.CHAT_START_2)
        val trace = StartEvent.CHAT_START_3
        if (traceManager.isTraceActive(trace)) {
            traceManager.addAttributes(TriggerCondition.UserCancelTrigger(true))
            traceManager.stopTracesArray(trace)
        }

    }
    /**
     * Runs the same trace cleanup as onStop, then returns whatever the presenter decides about
     * handling back.
     */
    override fun handleBack(): Boolean {
        val traceManager = TraceManager
        traceManager.removeTrace(StartEvent.CHAT_START_1)
        traceManager.removeTrace(StartEvent.CHAT_START_2)
        val trace = StartEvent.CHAT_START_3
        if (traceManager.isTraceActive(trace)) {
            traceManager.addAttributes(TriggerCondition.UserCancelTrigger(true))
            traceManager.stopTracesArray(trace)
        }
        return presenter.onBackPressed()
    }

    override fun getLayoutResId() = com.lanretix.cs.app001.R.layout.fragment_main_overlay

    /**
     * Stores the name as the title and redraws the screen.
     */
    override fun setAgentName(name: String) {
        this.message = name
        refreshView()
    }

    override fun refreshView() {
        // Posts the redraw to the UI thread so that it can be requested from any thread. Nothing
        // happens when the activity is gone.
        getActivity()?.runOnUiThread { refreshUi() }
    }

    override fun showErrorDialog(message: String) {
        // The dialog is shown only when the host is NewUIMyauActivity. Confirming it calls that
        // activity's onErrorDialogConfirmed.
        val activity = getActivity() as? NewUIMyauActivity ?: return
        val buttonText = MessageProvider.getMessage(
            "Common.Message.Message3",
            AppResources.getString(R.string.common_message_message3)
        )
        DialogBridge.DialogActions.showAlert(
            activity,
            message = message,
            positiveButtonText = buttonText,
            positiveButtonListener = object : AlertDialogClickListener() {

                override fun onClick(dialogInterface: DialogInterface?) {
                    activity.onErrorDialogConfirmed()
                }
            })
    }

    override fun connect(canRetryLogin: Boolean) {
        // Nothing is done without a NewUIMyauActivity host.
        val activity = getActivity() as? NewUIMyauActivity ?: return

        if (AppStateHelper.isLoggedIn()) {
            // 既ログイン: IFアクション(connect)
            val action = ActionRequest(
                ActionType2.IFAction,
                ActionType.IF_API_CHAT,
                presenter.delegator(),
                activity
            )
            action.createRenderer().setActionStepListener(presenter)
            action.execute()
        } else {
            // 未ログイン: 1回だけログイン→再接続
            if (!canRetryLogin) {
                // When login may not be retried, for example on a second failed attempt, the user
                // sees message 3 instead of another login.
                showMessage("MessageSupport.Message.Message3", R.string.messageSupport_message_message3)
            } else {
                startLogin()
            }
        }
    }

    /**
     * A new overlay fragment is created on each call.
     */
    override fun createOverlay(): OverlayListener {
        return ChatStartupOverlayFragment()
    }

    override fun provideAppInfo(callback: (String, String, String?, String?) -> Unit) {
        // Passes fixed account and app id strings, with null for both optional values.
        return callback("YOUR_ACCOUNT_ID", "YOUR_APP_ID", null, null)
    }

    override fun openUri(
        uri: String?,
        isOpenInternal: Boolean
    ){
        // A null uri or a missing activity makes this a no-op. Otherwise the link opens inside the
        // app or in an external browser, depending on isOpenInternal.
        if (uri == null) {
            return
        }
        val activity = getActivity()
        if (activity == null) {
            return
        }
        if (isOpenInternal) {
            ComponentBridge.openInternal(activity, uri)
            return
        }
        ExternalBrowserLauncher.open(activity, uri)
    }

    override fun requestFcmToken(onSuccess: (String) -> Unit) {
        // Without an activity no token is requested, and onSuccess is never called.
        if (getActivity() == null) {
            return
        }
        // The token arrives asynchronously, and onInstanceIdResult receives the finished task.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener()
            { task -> this.onInstanceIdResult(onSuccess, task) }

    }

    override fun showWelcomeMessage() {
        // Like connect, this runs only when the host is NewUIMyauActivity, and the presenter
        // receives the action's steps.
        val activity = getActivity() as? NewUIMyauActivity ?: return

        // IFアクション（ウェルカム）
        val action = ActionRequest(
            ActionType2.IFAction,
            ActionType.CHAT_WELCOME_MESSAGE,
            presenter.delegator(),
            activity
        )
        val renderer = action.createRenderer()
        renderer.setActionStepListener(presenter)
        action.execute()
    }

    /**
     * onSuccess is called only for a successful task. A failed or cancelled task is only logged,
     * along with its exception if there is one, and the caller gets no callback.
     */
    private fun onInstanceIdResult(onSuccess: (String) -> Unit, result: Task<String>) {
        AppLog.logObject(
            "get instance id callback result: isSuccessful = " + result.isSuccessful()
                    + ", isCanceled = " + result.isCanceled()+ ", isComplete = " + result.isComplete()
        )
        if (result.isSuccessful()) {
            val s = result.getResult()
            onSuccess(s)
            return
        }
        val exception = result.getException()
        if (exception !== null) {
            AppLog.logError(throwable = exception)
        }
    }
}
