/*
 * Shows a full-screen loading overlay on top of an activity's content view and keeps its progress
 * bar and message in step with the launch stage. Subclasses build the overlay and locate its bar
 * and text, while this class holds the one overlay reference and the loading flag. updateProgress
 * does nothing until show has attached an overlay. hide detaches the overlay and clears both.
 */
package com.lanretix.auuqcommon.apputil

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lanretix.auuqcommon.const_.AppConst

/**
 * 起動時のローディング画面（スケルトン表示と進捗）。表示部品はアプリ側の実装が作る。
 */
abstract class AbstractLoadingImageUtil {

    private var skeletonView: FrameLayout? = null

    private var loading = false

    abstract fun createSkeletonView(activity: FragmentActivity, defaultMessage: String): FrameLayout

    abstract fun findProgressBar(parentView: View): ProgressBar?

    abstract fun findProgressTextView(parentView: View): TextView?

    abstract fun progressMessageText(step: AppConst.AppLaunchLoadStep): String

    /**
     * ローディング画面を Activity の最前面に表示する。
     */
    fun show(activity: FragmentActivity, step: AppConst.AppLaunchLoadStep = AppConst.AppLaunchLoadStep.PROGRESS_LIBRARY_INIT) {
        // Removes any overlay left from an earlier show, so at most one is attached at a time.
        hide()
        val view = createSkeletonView(activity, progressMessageText(step))
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(
            view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        skeletonView = view
        loading = true
        updateProgress(step)
    }

    /**
     * 進捗（0〜100）とメッセージを更新する。value は進捗値を指定するステップ用。
     */
    fun updateProgress(step: AppConst.AppLaunchLoadStep, value: Int? = null) {
        val view = skeletonView ?: return
        // Only the first element of what progressValue returns is shown; value lets a caller pass
        // its own number for stages that take one.
        findProgressBar(view)?.progress = step.progressValue(value).first()
        findProgressTextView(view)?.text = progressMessageText(step)
    }

    /**
     * ローディング画面を消す。
     */
    fun hide() {
        skeletonView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        skeletonView = null
        loading = false
    }

    /**
     * Checks attachment, not the flag: if the overlay was detached by other code, this is false
     * while isLoading can still be true.
     */
    fun isShowingSkeletonView(): Boolean = skeletonView?.parent != null

    fun isLoading(): Boolean = loading

    protected fun <T : View> View.findView(id: Int): T? = findViewById(id)
}
