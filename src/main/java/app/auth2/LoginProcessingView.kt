/*
 * Singleton that builds, shows and removes a full-screen "login in progress" overlay and wires up
 * its close button. showLoginProcessing inflates a view tagged "loginProcessingView" or reuses
 * one, fills in its colours and messages from the content object, and posts the attach to the UI
 * thread. Later calls find that view by its tag among the container's children. The
 * loginProcessingShown flag blocks a second show until hideLoginProcessing clears it.
 * showCloseButton only binds the click, and setCloseButtonVisible decides whether the icon and
 * label can be seen.
 */
package app.auth2

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.api.ApiRequest
import app.ifaction.LolaLoginAction
import app.web.AppResources
import com.lanretix.auuqcommon.R

/**
 * ログイン処理中を表す表示を生成・制御するオブジェクト。
 */
object LoginProcessingView {

    /**
     * Shared by every caller because this is an object; it is set before attaching and cleared
     * before removal, so it tracks requests rather than what is on screen.
     */
    private var loginProcessingShown: Boolean = false

    private fun createLoginProcessingLayout(context: Context, cont: ViewGroup?): FrameLayout =
        if (cont != null) {
            // With a container, an existing FrameLayout tagged there is reused instead of
            // inflating a second copy; a tagged view of another type is ignored and a new layout
            // is built.
            val loading = findLoginProcessingView(cont)
            val frame = (loading as? FrameLayout) ?: run {
                val layout = FrameLayout(context)
                // The inflated content becomes a child of the new FrameLayout, so the layout's ids
                // are found through that frame.
                View.inflate(context, R.layout.view_login_processing, layout)
                layout.run {
                    // findLoginProcessingView locates the overlay by this tag, so hiding, closing
                    // and visibility changes all depend on it.
                    tag = "loginProcessingView"
                    this
                }
            }
            frame
        } else {
            val layout = FrameLayout(context)
            View.inflate(context, R.layout.view_login_processing, layout)
            layout.run {
                tag = "loginProcessingView"
                this
            }
        }

    private fun removeLoginProcessingView(activity: AppCompatActivity, view: View) {
        OverlayHelper.removeOverlay(activity, view)
    }

    // 子Viewを逆順に走査し、ログイン処理中ビューを検索する
    private fun findLoginProcessingView(cont: ViewGroup): View? {
        // Searching from the last child returns the most recently added match first.
        for (i in (0..<cont.childCount).reversed()) {
            val child: View = cont.getChildAt(i)
            if (child.tag == "loginProcessingView") return child
        }
        return null
    }

    private fun bindCloseClick(
        view: View,
        loLaLoginAction: LolaLoginAction,
        activity: AppCompatActivity,
        container: ViewGroup?,
    ) {
        // This replaces any earlier listener on the close icon; the text label gets no listener
        // here.
        view.findViewById<ImageView>(R.id.image_close)
            .setOnClickListener { clicked -> onCloseClicked(loLaLoginAction, activity, container, clicked) }
    }

    private fun onCloseClicked(
        loLaLoginAction: LolaLoginAction,
        activity: AppCompatActivity,
        container: ViewGroup?,
        view: View,
    ) {
        // The overlay is closed only inside the failure callback, so it stays up until
        // notifyEasyLoginFailure calls back.
        loLaLoginAction.notifyEasyLoginFailure(null) {
            closeLoginProcessing(activity, container, loLaLoginAction)
        }
    }

    private fun closeLoginProcessing(
        activity: AppCompatActivity,
        container: ViewGroup?,
        loLaLoginAction: LolaLoginAction,
    ) {
        // The close is logged first, then the overlay is hidden, then the login action is
        // dispatched.
        ActionLogger.logEvent("ログイン中", "閉じる", "")
        hideLoginProcessing(activity, container)
        ApiRequest.dispatch(loLaLoginAction)
    }

    /**
     * 閉じるボタンの表示・非表示コントロール
     * @param loginProcessing ログイン処理中ビュー本体
     * @param visible 表示の場合はtrue、非表示の場合はfalse
     */
    private fun setCloseVisibility(loginProcessing: View, visible: Boolean) {
        // INVISIBLE rather than GONE keeps the icon's and label's space, so the layout does not
        // shift when they are toggled.
        loginProcessing.findViewById<ImageView>(R.id.image_close)
            .visibility = if (visible) View.VISIBLE else View.INVISIBLE
        loginProcessing.findViewById<TextView>(R.id.text_close)
            .visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * @param motionEvent MotionEvent オブジェクト
     * @return `true` を返すことで、イベントが消費されることを示す
     */
    private fun consumeTouch(view: View, motionEvent: MotionEvent): Boolean = true

    private fun attachLoginProcessing(activity: AppCompatActivity, layout: FrameLayout) {
        // The overlay is attached through OverlayHelper at full-screen size, and the screen view
        // is logged right after on the same UI-thread run.
        OverlayHelper.addOverlay(activity, layout,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                               ViewGroup.LayoutParams.MATCH_PARENT))
        val pageViewTitle: String = AppResources.string(R.string.pv_login_processing)
        ActionLogger.logScreen(pageViewTitle, activity)
    }

    /**
     * ログイン処理中表示を隠す。
     * @param activity アクティビティ
     * @param container コンテナ
     */
    fun hideLoginProcessing(
        activity: AppCompatActivity,
        container: ViewGroup?,
    ) {
        // The flag is cleared even when the container is null or no view is found, so a later show
        // can go ahead.
        loginProcessingShown = false

        container?.let {
            // With no tagged view this returns from hideLoginProcessing; when a view is found, its
            // removal is posted to the UI thread.
            val viewLogin = findLoginProcessingView(container) ?: return
            activity.runOnUiThread { removeLoginProcessingView(activity, viewLogin) }
        }
    }

    /**
     * ログイン処理中表示状態かを取得する。
     * @return 表示中の場合はtrue
     */
    val isLoginProcessingShown: Boolean
        get() = loginProcessingShown

    /**
     * 閉じるボタンのクリック処理を設定する
     * @param activity アクティビティ
     * @param container コンテナ
     * @param loLaLoginAction ログインアクション
     */
    fun showCloseButton(
        activity: AppCompatActivity,
        container: ViewGroup?,
        loLaLoginAction: LolaLoginAction,
    ) {
        container?.let {
            // If no tagged view is found in the container, no click is bound.
            val viewLoading = findLoginProcessingView(container) ?: return
            activity.runOnUiThread {
                bindCloseClick(
                    viewLoading,
                    loLaLoginAction,
                    activity,
                    container
                )
            }
        }
    }

    /**
     * ログイン中画面の閉じるボタン表示・非表示をUIスレッド上で切り替える。
     * @param activity アクティビティ
     * @param container ログイン処理中ビューが配置されたコンテナ
     * @param visible 表示する場合はtrue
     */
    fun setCloseButtonVisible(
        activity: AppCompatActivity,
        container: ViewGroup?,
        visible: Boolean,
    ) {
        container?.let {
            val viewLoading = findLoginProcessingView(container) ?: return
            activity.runOnUiThread { setCloseVisibility(viewLoading, visible) }
        }
    }

    /**
     * ログイン処理中画面を表示する。
     *
     * @param activity AppCompatActivity
     * @param container ログイン処理中ビューを配置するコンテナ
     * @param loginProcessingViewContent LoginProcessingViewContent
     */
    fun showLoginProcessing(
        activity: AppCompatActivity,
        container: ViewGroup?,
        loginProcessingViewContent: LoginProcessingViewContent,
    ) {
        // A null container returns before the flag is set, so it does not block later calls; a
        // repeat call while shown is ignored.
        if (container == null || loginProcessingShown) return

        // The flag is set before the layout is built and attached, so a second call that arrives
        // in between is rejected.
        loginProcessingShown = true

        val layout = createLoginProcessingLayout(activity, container)

        val backgroundColor = loginProcessingViewContent.backGroundColor
        // The root background is set only when a colour is given; otherwise the inflated layout
        // keeps its own background.
        backgroundColor?.let {
            layout.findViewById<LinearLayout>(R.id.layout_root).setBackgroundColor(it.toInt())
        }

        layout.findViewById<FrameLayout>(R.id.layout_header)
            .setBackgroundColor(loginProcessingViewContent.headerColor)
        layout.findViewById<View>(R.id.header_bottom_line)
            .setBackgroundColor(loginProcessingViewContent.headerBottomColor)
        layout.findViewById<ImageView>(R.id.image_icon)
            .setImageDrawable(loginProcessingViewContent.centerIcon)
        // SRC_IN tints the spinner drawable with the indicator colour while keeping its shape.
        layout.findViewById<ProgressBar>(R.id.progressBar)
            .indeterminateDrawable.colorFilter =
            PorterDuffColorFilter(loginProcessingViewContent.indicatorColor, PorterDuff.Mode.SRC_IN)
        layout.findViewById<ImageView>(R.id.image_close)
            .setImageDrawable(loginProcessingViewContent.closeIcon)
        // The title view is optional; if its id is absent, both its colour and its text are
        // skipped.
        val textTitle: TextView? = layout.findViewById<TextView>(R.id.text_title)?.apply {
            setTextColor(loginProcessingViewContent.titleColor)
        }
        textTitle?.let {
            it.text = MessageProvider.getMessage(
                "Login.Message.Message5",
                AppResources.string(R.string.login_message_message5)
            )
        }

        val textProgress: TextView? = layout.findViewById<TextView>(R.id.text_progress)?.apply{
            text = MessageProvider.getMessage(
                "Login.Message.Message1",
                AppResources.string(R.string.login_message_message1)
            )
        }

        val textClose: TextView? = layout.findViewById<TextView>(R.id.text_close)?.apply{
            text = MessageProvider.getMessage(
                "Login.Message.Message2",
                AppResources.string(R.string.login_message_message2)
            )
        }

        // textColor applies only to the progress and close labels; the title keeps titleColor.
        loginProcessingViewContent.textColor?.let {
            val textColor = it.toInt()
            textProgress?.setTextColor(textColor)
            textClose?.setTextColor(textColor)
        }

        // The listener returns true for every touch, so touches that reach the overlay are
        // consumed there and not passed on.
        layout.setOnTouchListener { view, motionEvent -> consumeTouch(view, motionEvent) }

        // Only the attach runs on the UI thread; the building above runs on the calling thread.
        activity.runOnUiThread { attachLoginProcessing(activity, layout) }
    }
}
