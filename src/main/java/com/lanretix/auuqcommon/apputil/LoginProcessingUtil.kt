/*
 * Shows a full-screen "logging in" overlay on a caller-supplied parent ViewGroup, styled from a
 * LoginProcessingViewContent, and later restyles or removes it. The overlay is tagged, and the
 * other calls find it again by scanning the parent's direct children for that tag; if it is not
 * there, they return without doing anything. A single isProcessing flag shared across all callers
 * lets show add only one overlay until dismiss clears the flag. Every change to the parent's
 * children runs through runOnUiThread.
 */
package com.lanretix.auuqcommon.apputil

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lanretix.auuqcommon.R
import app.ifaction.LolaLoginAction as LOLaLoginAction
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil

/**
 * ログイン中画面を表示する
 */
object LoginProcessingUtil {

    private const val TAG_LOGIN_PROCESSING_VIEW = "loginProcessingView"

    /**
     * Set to true by show before the overlay is attached and to false by dismiss. Because it lives
     * on the object, one overlay shown for any parent blocks show for every other parent.
     */
    var isProcessing: Boolean = false

    /**
     * ログイン中画面を表示
     */
    fun show(activity: AppCompatActivity, parent: ViewGroup?, loginProcessingViewContent: LoginProcessingViewContent) {
        if (parent == null) {
            return
        }

        if (isProcessing) {
            return
        }

        // The flag is set before the add is posted, so a second show arriving before the overlay
        // is attached is still rejected.
        isProcessing = true

        val loginProcessingView = createLoginProcessingView(activity)

        // Each lookup uses a safe call, so if an id is absent from the inflated layout, only that
        // styling step is skipped.
        loginProcessingView.findViewById<FrameLayout>(R.id.layout_header)
            ?.setBackgroundColor(loginProcessingViewContent.headerColor)
        loginProcessingView.findViewById<View>(R.id.header_bottom_line)
            ?.setBackgroundColor(loginProcessingViewContent.headerBottomColor)
        loginProcessingView.findViewById<TextView>(R.id.text_title)
            ?.setTextColor(loginProcessingViewContent.titleColor)
        loginProcessingView.findViewById<ImageView>(R.id.image_icon)
            ?.setImageDrawable(loginProcessingViewContent.centerIcon)
        loginProcessingView.findViewById<ProgressBar>(R.id.progressBar)
            ?.indeterminateDrawable
            ?.colorFilter = PorterDuffColorFilter(loginProcessingViewContent.indicatorColor, PorterDuff.Mode.SRC_IN)
        loginProcessingView.findViewById<ImageView>(R.id.image_close)
            ?.setImageDrawable(loginProcessingViewContent.closeIcon)

        loginProcessingView.findViewById<TextView>(R.id.text_close)?.text =
            ResourceManager.getLocalizedGeneralData("LOGIN_PROCESSING_MSG_CLOSE")

        // runOnUiThread runs the block at once on the UI thread and otherwise posts it, so the
        // page view is recorded only once the overlay has been added.
        activity.runOnUiThread {
            parent.addView(
                loginProcessingView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            val pagePath = ContextUtil.getString(R.string.pv_login_processing)

            // ページビューを送信
            AccessTotalUtil.trackPage(pagePath, activity = activity)
        }
    }

    /**
     * 閉じるボタンの表示/非表示を切り替える
     *
     * @param isVisible 表示する場合にtrue 非表示にする場合false
     */
    fun setCloseButtonVisibility(activity: AppCompatActivity, parent: ViewGroup?, isVisible: Boolean) {
        if (parent == null) {
            return
        }

        val loginProcessingView = findLoginProcessingView(parent) ?: return

        activity.runOnUiThread {
            loginProcessingView.findViewById<ImageView>(R.id.image_close)
                ?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
            loginProcessingView.findViewById<TextView>(R.id.text_close)
                ?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * 閉じるボタンのクリックリスナーにLOLaLoginActionを設定する
     *
     * @param loLaLoginAction LOLaログインに失敗した場合のAction
     */
    fun setCloseButtonClickListener(
        activity: AppCompatActivity,
        parent: ViewGroup?,
        loLaLoginAction: LOLaLoginAction,
    ) {
        if (parent == null) {
            return
        }

        val loginProcessingView = findLoginProcessingView(parent) ?: return

        activity.runOnUiThread {
            // Only the close icon gets the listener; the close text stays non-clickable.
            loginProcessingView.findViewById<ImageView>(R.id.image_close)?.setOnClickListener {
                loLaLoginAction.notifyEasyLoginFailure(null) {

                    // ページビューを送信
                    AccessTotalUtil.trackPage("ログイン中", "閉じる", "")

                    // dismiss runs before dispatch, so isProcessing is already false when the
                    // action is dispatched.
                    dismiss(activity, parent)
                    Dispatcher.dispatch(loLaLoginAction)
                }
            }
        }
    }

    fun isShowingLoginProcessingView(): Boolean {
        return isProcessing
    }

    /**
     * ログイン中画面を非表示
     */
    fun dismiss(activity: AppCompatActivity, parent: ViewGroup?) {
        // The flag is cleared before the null and lookup checks, so a later show is allowed even
        // if no overlay is found to remove.
        isProcessing = false

        if (parent == null) {
            return
        }

        val loginProcessingView = findLoginProcessingView(parent) ?: return

        activity.runOnUiThread {
            parent.removeView(loginProcessingView)
        }
    }

    /**
     * ログイン中画面のViewを取得する
     *
     * An overlay still in the parent is left to its pending removal; a new one is inflated.
     *
     * @param context Context
     * @return ログイン中画面のレイアウト
     */
    private fun createLoginProcessingView(context: Context): FrameLayout {
        // The tag is set on the wrapping FrameLayout, not on the inflated layout inside it, and
        // findLoginProcessingView matches that wrapper.
        return FrameLayout(context).apply {
            View.inflate(context, R.layout.view_login_processing, this)
            tag = TAG_LOGIN_PROCESSING_VIEW
        }
    }

    /**
     * ログイン中画面のViewを親View内から取得する
     *
     * @param parent 親View
     * @return ログイン中画面のViewが存在する場合はそれを返す そうでない場合はnullを返す
     */
    private fun findLoginProcessingView(parent: ViewGroup): View? {
        // The scan runs from the last child to the first. With two tagged overlays at indices 1
        // and 3, it returns the one at index 3, the most recently added.
        for (index in parent.childCount - 1 downTo 0) {
            val child = parent.getChildAt(index)
            if (child.tag == TAG_LOGIN_PROCESSING_VIEW) return child
        }
        return null
    }
}
