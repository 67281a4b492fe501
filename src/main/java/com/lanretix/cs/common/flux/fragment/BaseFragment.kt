/*
 * Base class for screen fragments. It supplies the content view, either from an optional
 * ViewBinding or from a layout id. On each resume it handles a pending old-UI scheme redirect,
 * records one page view per instance, rebinds and resumes the pause handler, updates the chat
 * badge flag and reloads the view. reloadView runs the prepare hook, the main hook, a conditional
 * header refresh and the post hook, in that order. Back-stack requests from doAction go as
 * Messages through MyAuPauseHandler, which onPause and onResume pause and resume, and reach
 * doActionCallback through processMessage.
 */
package com.lanretix.cs.common.flux.fragment

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding

import app.auth2.AppVersionUtils
import app.auth2.ViewUtils
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.AppUIUtil
import com.lanretix.auuqcommon.apputil.ChatUtil
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.base.StoreDelegate
import com.lanretix.auuqcommon.flux.base.delegateList
import com.lanretix.auuqcommon.fragment.AnimationManager
import com.lanretix.auuqcommon.fragment.BaseFragmentProtocol
import com.lanretix.auuqcommon.fragment.PauseHandler
import com.lanretix.auuqcommon.util.Measure
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.HeaderUtil
import com.lanretix.cs.common.views.dialog.ModalDialogFragment as CommonModalL
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.views.ast.WebBrowserAuIdFragment

import java.util.HashMap

abstract class BaseFragment: Fragment(), BaseFragmentProtocol {

    companion object {
        const val BUNDLE_KEY_SCREEN_SCHEME = "scheme"
    }

    override val animationManager = AnimationManager()

    /**
     * Set on the first onResume that passes the scheme check, so page tracking happens at most
     * once per fragment instance; nothing here resets it.
     */
    var isFinishedScreenView = false
    /**
     * Caches the inflated layout so later onCreateView calls on the same instance return the same
     * view instead of inflating again.
     */
    private var contentsView: View? = null

    // region store setting
    private val pauseHandler = MyAuPauseHandler()
    /**
     * Bound to the main looper, so callbacks posted through async() run on the UI thread after the
     * current work.
     */
    private val asyncProcessCallbackHandler = Handler(Looper.getMainLooper())
    // endregion

    // region ViewBinding support
    protected var _binding: ViewBinding? = null

    /**
     * Subclasses return a binding to use its root as the content view; the default null falls back
     * to inflating getLayoutId().
     */
    open fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding? = null
    // endregion

    abstract fun getLayoutId(): Int
    abstract fun getHeaderTitle(): String

    /**
     * Returning false skips the first-resume page view tracking.
     */
    open fun viewDidLoadIsTrackPage(): Boolean {
        return true
    }

    open fun shouldAstHandlingOnResume(): Boolean {
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        log("【アプリ起動】BaseFragment.onCreateView()")
        log("", "新UIアプリ起動時速度計測", Measure.HALFWAY)

        // ViewBinding の初期化
        if (_binding == null) {
            // Created at most once; it is cleared only in onDestroy, not onDestroyView, so a
            // recreated view reuses the same binding root.
            _binding = createViewBinding(inflater, container)
        }

        // A binding root takes priority; contentsView is used only when createViewBinding returned
        // null.
        return _binding?.root ?: run {
            if (contentsView == null) {
                contentsView = inflater.inflate(getLayoutId(), container, false)
            }
            contentsView
        }
    }

    override fun onResume() {
        log("【アプリ起動】BaseFragment.onResume()")
        log("", "新UIアプリ起動時速度計測", Measure.HALFWAY)
        super.onResume()
        log("onResume fragment=" + this.javaClass.name)
        // A stored old-UI scheme takes priority. The activity is cast to NewUIMyauActivity to open
        // it, the stored value is replaced with an empty string, and this resume returns before
        // tracking, handler resume and reload.
        if(!StringUtil.isEmpty(CommonDataProvider.getOldUIScheme())){
            (activity as NewUIMyauActivity).startFragmentByScheme(CommonDataProvider.getOldUIScheme())
            CommonDataProvider.saveOldUIScheme("")
            return
        }

        if (!isFinishedScreenView) {
            isFinishedScreenView = true
            if(viewDidLoadIsTrackPage()) {
                accessTotalScreenView(getPageViewTitle())
            }
        }

        // Everything below needs a host activity; without one the remaining resume work is
        // skipped.
        val activity = this.activity ?: return

        // WebBrowserAuIdFragment keeps its existing window background; every other fragment sets
        // white.
        if(this !is WebBrowserAuIdFragment) activity.window?.setBackgroundDrawableResource(R.color.color_white)

        // Rebinds the handler to this instance before resuming it, so processed messages call this
        // fragment's doActionCallback.
        pauseHandler.setFragment(this)
        pauseHandler.resume()

        ViewUtils.hideKeyboard(view, activity)

        updateChatBadgeFlg()

        ChatUtil.setPushNotificationTapped()

        reloadView()
    }

    override fun onPause() {
        super.onPause()
        pauseHandler.pause()
    }

    override fun onDetach() {
        super.onDetach()
        // StoreDelegate の場合はストアの監視を解除する
        if (this is StoreDelegate) {
            // Removes this fragment as a store observer, passing a predicate that checks whether
            // delegateList still contains it.
            BaseStore().removeObserver(this) { delegateList.contains(this) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the binding so the next onCreateView builds a new one.
        _binding = null
    }

    open fun reloadView() {
        log("【アプリ起動】BaseFragment.reloadView()")
        log("", "新UIアプリ起動時速度計測", Measure.HALFWAY)
        // Guards against reloading after the fragment was removed, since hooks and header refresh
        // need a host.
        if (!isAdded) return
        onReloadViewPrepare()
        onReloadViewMain()
        // The header is refreshed only inside a CommonModalL parent or a NewUIMyauActivity host.
        // It runs between the main and post hooks, so onReloadViewPost sees the updated header.
        if (parentFragment is CommonModalL
            || activity is NewUIMyauActivity) {
            refreshHeader()
        }
        onReloadViewPost()

    }

    protected open fun onReloadViewPrepare() {
        // Resets the animation manager at the start of every reload.
        animationManager.init()
    }

    protected open fun onReloadViewMain() {
    }

    protected open fun onReloadViewPost() {

    }

    //region header
    open fun getCustomHeaderTitlePaddingVisibility(): Boolean? {
        return null
    }

    open fun refreshHeader() {
        if (!isAdded) return
        HeaderUtil.refreshHeader(this)
    }

    open fun getHeaderVisibility(): Int {
        return View.VISIBLE
    }
    open fun getCustomHeaderTelVisibility(): Int? {
        return null
    }

    open fun getCustomHeaderTelNumSortVisibility(): Int? {
        return null
    }

    open fun isCustomHeaderTelNumSortEnabled(): Boolean {
        return false
    }

    open fun getCustomHeaderBackVisibility(): Int? {
        return null
    }

    open fun getCustomHeaderBackListener(): View.OnClickListener? {
        return null
    }

    open fun getCustomHeaderReloadListener(): View.OnClickListener? {
        return null
    }

    open fun getCustomHeaderMenuVisibility(): Int? {
        return null
    }

    open fun getCustomHeaderChatVisibility(): Int? {
        return null
    }

    open fun getCustomHeaderCloseVisibility(): Int? {
        return null
    }

    open fun getCustomHeaderCloseListener(): View.OnClickListener? {
        return null
    }

    open fun getCustomHeaderShopVisibility(): Int? {
        return null
    }

    open fun getCustomHeaderCloseLeftVisibility(): Int? {
        return null
    }

    open fun getCustomHeaderLogoVisibility(): Int? {
        return null
    }

    /**
     * Defaults to the header title; a blank result makes accessTotalScreenView skip tracking.
     */
    open fun getPageViewTitle(): String {
        return getHeaderTitle()
    }

    fun getHeaderViewId(): Int {
        return R.id.header_wrapper
    }

    //endregion

    fun isAttached(): Boolean {
        // Logs which condition failed before returning false, to help trace aborted work.
        val activity = this.activity
        return if (activity == null || !this.isAdded) {
            log("attach状態でないため処理中断. reasons ::: activity == null: ${this.activity == null} , isAdded: ${this.isAdded}")
            false
        } else {
            true
        }
    }

    fun getNewUIMyauActivity(): NewUIMyauActivity? {
        return if (activity is NewUIMyauActivity) {
            activity as NewUIMyauActivity
        } else {
            null
        }
    }

    /**
     * A blank tag sends a null bundle, so the top entry is popped. A non-blank tag, for example
     * "home", is put under "popBackStackTag", and the back stack is popped up to and including the
     * entry named "home".
     */
    fun doAction(action: FragmentAction, popBackStackTag: String = "") {
        if(popBackStackTag.isNotBlank()){
            val bundle = Bundle().also {
                it.putString("popBackStackTag", popBackStackTag)
            }
            doAction(action, bundle)
        }else{
            doAction(action, null)
        }
    }

    fun doAction(action: FragmentAction, bundle: Bundle?) {
        // The message code is the action's resource id, which doActionCallback compares against.
        val message = pauseHandler.obtainMessage(action.action)
        bundle?.also {
            message.data = it
        }
        pauseHandler.sendMessage(message)
    }

    /**
     * Forwards processed messages to whichever fragment was last set; the field is reassigned on
     * every onResume.
     */
    class MyAuPauseHandler : PauseHandler() {
        private var fragment: BaseFragment? = null
        fun setFragment(fragment: BaseFragment) {
            this.fragment = fragment
        }

        override fun processMessage(message: Message) {
            fragment?.doActionCallback(message)
        }

        /**
         * Returns true for every message, whatever its code.
         */
        override fun storeMessage(message: Message): Boolean {
            return true
        }
    }

    private fun updateChatBadgeFlg() {
        CommonDataProvider.getChatUnreadMessage()?.also { unreadCount ->
            if (unreadCount > 0) {
                DataMapper.saveData("chatUnreadMessageFlg", "true")
            } else {
                DataMapper.saveData("chatUnreadMessageFlg", "false")
            }
        }
    }

    /**
     * POP_BACK_STACK uses the activity's support fragment manager, casting the activity to
     * NewUIMyauActivity. DIALOG_POP_BACK_STACK uses the parent fragment's child manager, and
     * nothing happens when there is no parent. Other codes are ignored.
     */
    private fun doActionCallback(message: Message) {
        val activity = activity ?: return
        if (message.what == FragmentAction.POP_BACK_STACK.action) {
            popBackStack((activity as NewUIMyauActivity).getSupportFragmentManager(), message)
        } else if (message.what == FragmentAction.DIALOG_POP_BACK_STACK.action) {
            popBackStack(this.parentFragment?.childFragmentManager, message)
        }
    }

    private fun popBackStack(fragmentManager: FragmentManager?, message: Message) {
        fragmentManager ?: return
        // With a tag, the pop runs synchronously and inclusively to that tag. Without one,
        // popBackStack pops only the top entry.
        if (message.data != null && message.data!!.getString("popBackStackTag") != null) {
            fragmentManager.popBackStackImmediate(message.data!!.getString("popBackStackTag"), FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            fragmentManager.popBackStack()
        }
    }
    /**
     * Each action's integer is a string resource id, which serves as the Message what code.
     */
    enum class FragmentAction(var action: Int) {
        POP_BACK_STACK(R.string.fragment_action_pop_back_stack),
        DIALOG_POP_BACK_STACK(R.string.fragment_action_dialog_pop_back_stack)
    }

    fun accessTotalScreenView(screenView: String) {
        // Tracking runs through AppVersionUtils.runAsync. Blank names are skipped, and so is any
        // class whose package name contains "debug".
        AppVersionUtils.runAsync {
            if (screenView.isNotBlank()) {
                if(this.javaClass?.`package`?.name?.contains("debug") == true) return@runAsync
                AccessTotalUtil.trackPage(
                    screenView,
                    getCustomDimensionParams(),
                    activity = activity
                )
            }
        }
    }

    /**
     * Treats the fragment tag as a URI and returns its "p" query parameter. A tag of
     * "screen?p=top" yields "top"; a null tag or a missing parameter yields an empty string.
     */
    fun getScreenId(): String {
        if (tag == null) {
            return ""
        } else {
            val uri = Uri.parse(tag)
            return uri.getQueryParameter("p").orEmpty()
        }
    }

    open fun getCustomDimensionParams(): HashMap<Int, String>?{
        return null
    }

    /**
     * Posts to the main looper, so the callback runs later on the UI thread, not inline.
     */
    fun async(callback: () -> Unit) {
        asyncProcessCallbackHandler.post(callback)
    }
}
