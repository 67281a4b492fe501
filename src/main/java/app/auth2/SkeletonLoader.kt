/*
 * Base class for a full-screen skeleton progress view that is added to a container during launch.
 * Subclasses supply the layout, the progress bar, the title view and the step text.
 * showSkeletonView builds the layout, tags it "skeletonView" and posts the add to the UI thread,
 * and updateProgress and hideSkeletonView later find the view by that tag. The skeletonShown flag
 * is held per instance and blocks a second show until hideSkeletonView clears it. Hiding runs an
 * 800 ms fade whose frames set the alpha and record launch metrics, and FadeOutListener removes
 * the view when the fade ends.
 */
package app.auth2

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.metrics.LaunchMetrics
import app.prefs.AppPrefs
import app.sela.status.LaunchStatus.EventType2
import app.sela.status.LaunchStatus.ProgressStep
import app.sela.status.ScreenEvent
import app.sela.status.ScreenId
import app.sela.status.StartEvent
import app.sela.status.TriggerCondition
import app.web.AppLog
import app.web.LogLevel2

/**
 * スケルトンビュー制御を担当するクラス.
 *
 * プログレスビューをActivityのViewGroupに追加/削除します.
 */
abstract class SkeletonLoader {

    /**
     * These helpers take all their state as parameters, so every subclass instance shares them.
     */
    companion object {

        private fun onSkeletonAnimationUpdate(skeleton: View, animation: ValueAnimator) {
            // A non-Float value ends this frame early and skips both the alpha change and the
            // metrics below.
            val alpha: Float = animation.animatedValue as? Float ?: return
            // The alpha change is posted to the view's queue rather than applied inside the
            // listener.
            skeleton.post {
                setViewAlpha(skeleton, alpha)
            }

            // 新UI起動時速度測定
            val config: LaunchMetrics = LaunchMetrics.getInstance()
            val isLoggedIn: Boolean = AppPrefs.accessor.isAuIdLoggedIn()
            config.addTrigger(TriggerCondition.LoggedInTrigger(isLoggedIn))
            config.recordEvents(arrayOf(StartEvent.APP_START_1, StartEvent.APP_START_2))
        }

        /**
         * Viewのalphaプロパティに値をセットする.
         *
         * @param view 対象View
         * @param value alpha値（Float変換可能な型）
         */
        private fun setViewAlpha(view: View, value: Any?) {
            // A value that is not a Number throws ClassCastException; the only caller passes a
            // Float.
            view.alpha = (value as Number).toFloat()
        }

        /**
         * スケルトンビューをルートViewグループに追加し、インジケータ画面表示イベントを送信する.
         *
         * @param container ルートViewグループ
         * @param skeleton 追加するスケルトンビュー
         */
        private fun addSkeletonAndShowIndicator(container: ViewGroup, skeleton: FrameLayout) {
            // Full-screen params cover the container; the view is added as the last child, so
            // reverse searches find it first.
            container.addView(
                skeleton,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // インジケータ画面表示
            val screenEventIndicator: ScreenEvent = ScreenEvent(ScreenId.SHOW_INDICATOR_SCREEN)
            // The indicator-screen event is sent right after the add, within the same UI-thread
            // run.
            LaunchMetrics.getInstance().sendEvent(
                screenEventIndicator.name(),
                screenEventIndicator.category(),
                screenEventIndicator.label(),
                EventType2.CLICK
            )
        }
    }

    /**
     * スケルトンビュー表示済みフラグ
     */
    private var skeletonShown: Boolean = false

    /**
     * スケルトンビューを非表示にする.
     *
     * - skeletonShown を false にリセット
     * - 新UIアプリ起動時速度計測のログを記録
     * - ViewGroupからスケルトンビューを検索してフェードアウトアニメーション後に削除
     *
     * @param container スケルトンビューを含むViewGroup（findSkeletonViewによる検索対象）
     */
    fun hideSkeletonView(container: ViewGroup?) {
        // The flag is cleared before the fade starts, so showSkeletonView may add a new skeleton
        // while the old one is still fading.
        skeletonShown = false

        // 新UI起動時速度測定（終了）
        AppLog.log("【アプリ起動】 インジケータ画面表示フラグ=false")
        // 新UIアプリ起動時速度計測（中間）
        AppLog.logEvent("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)
        AppLog.logEvent("", "【性能試験用】アプリ起動時速度内訳の累計時間", LogLevel2.HALFWAY, "インジケータ表示完了")

        if (container != null) {
            // With no tagged view nothing fades, but the flag reset and the logs above still take
            // effect.
            val skeleton: View = findSkeletonView(container) ?: return
            // フェードアウトアニメーション（800ms）
            val fadeOut: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 800
                addUpdateListener { animation ->
                    onSkeletonAnimationUpdate(skeleton, animation)
                }
                // The view is removed in FadeOutListener when the animation ends, not here.
                addListener(FadeOutListener(skeleton, container))
            }
            fadeOut.start()
        }
    }

    /**
     * ViewGroupの子Viewを逆順に走査し、スケルトンビュー（tag == "skeletonView"）を検索する.
     *
     * @param container 検索対象のViewGroup
     * @return スケルトンビューが見つかった場合はそのView、見つからない場合はnull
     */
    fun findSkeletonView(container: ViewGroup): View? {
        // Reverse order returns the most recently added skeleton when more than one is present.
        for (i in (0..<container.childCount).reversed()) {
            val child: View = container.getChildAt(i)
            if (child.tag == "skeletonView") return child
        }
        return null
    }

    /**
     * 指定したIDのViewをスケルトンビュー内から検索する.
     *
     * @param root 検索対象のルートView（ViewGroupでない場合はnull）
     * @param id 検索するViewのID
     * @return 見つかった場合はそのView、見つからない場合はnull
     */
    protected fun findSkeletonViewById(root: View?, id: Int): View? {
        // A null or non-ViewGroup root gives null, and the id is searched only inside the
        // skeleton, not across the whole root.
        if (root !is ViewGroup) return null
        val skeletonView: View = findSkeletonView(root) ?: return null
        return skeletonView.findViewById(id)
    }

    /**
     * スケルトンが表示中かどうかを確認する.
     *
     * @return skeletonShown の値
     */
    fun isSkeletonShowing(): Boolean {
        // isSkeletonShowing and isSkeletonShown both return this same flag.
        return skeletonShown
    }

    val isSkeletonShown: Boolean
        get() = skeletonShown

    /**
     * プログレスビューを追加表示する.
     *
     * - 多重表示防止（フラグチェック）
     * - レイアウト生成（サブクラスの実装を使用）
     * - LayoutParams（MATCH_PARENT × MATCH_PARENT で画面全体をカバー）
     * - ルートViewGroupに追加
     * - メインスレッドで実行
     */
    fun showSkeletonView(activity: FragmentActivity, container: ViewGroup?) {
        AppLog.log("showSkeletonView start")
        // A null container returns before the flag is set, so it does not block later calls.
        if (container == null) {
            return  // containerがnullの場合は処理しない
        }

        if (skeletonShown) {
            return
        }

        AppLog.log("【アプリ起動】 インジケータ画面表示フラグ=true")
        // The flag is set before the add is posted to the UI thread, so a repeat call made before
        // that add runs is still rejected.
        skeletonShown = true

        // The layout is built on the calling thread and starts with the library-init step text.
        val skeleton: FrameLayout = createSkeletonLayout(activity, getStepText(ProgressStep.PROGRESS_LIBRARY_INIT))
        // Any tag the subclass set is replaced here, and findSkeletonView depends on this value.
        skeleton.tag = "skeletonView"

        activity.runOnUiThread{
            addSkeletonAndShowIndicator(container, skeleton)
        }

        // 新UIアプリ起動時速度計測
        AppLog.logEvent("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)
    }

    /**
     * プログレスビューの進捗を更新する.
     *
     * @param skeleton     スケルトンビュー（tag == "skeletonView" のView）
     * @param state        更新後の状態
     * @param step         状態に応じた進捗値の算出に使う値
     * @param activity     アクティビティ
     */
    fun updateProgress(skeleton: View?, state: ProgressStep, step: Int?, activity: FragmentActivity? = null) {
        // When findProgressBar returns null, for example for a null skeleton, the call does
        // nothing.
        val progress: ProgressBar? = findProgressBar(skeleton)
        if (progress != null) {
            val oldValue: Int = progress.progress
            // step may be null and is passed to progressValues unchanged.
            val newValues: Array<Int> = state.progressValues(step)

            AppLog.log("【進捗更新】" + state.toString())

            // 値を順に試し、旧値より大きい値があれば進捗を更新する
            for (newValue in newValues) {
                // Example: with the bar at 30 and values [20, 40, 60], 20 is skipped, 40 is set
                // and the loop stops; with [10, 20] nothing changes. Progress never moves down
                // here.
                if (newValue > oldValue) {
                    progress.setProgress(newValue)
                    // The step text changes only when the bar moves.
                    updateStepText(skeleton, state, activity)

                    AppLog.log("【進捗更新】progress: $oldValue -> $newValue")

                    break   // 最初に条件を満たした値を採用
                }
            }
        }
    }

    /**
     * レイアウトを生成して返す.
     *
     * @return 生成したFrameLayout
     */
    abstract fun createSkeletonLayout(activity: FragmentActivity, initialTitle: String): FrameLayout

    /**
     * プログレスバーを検索して返す.
     *
     * @param skeleton スケルトンビュー
     * @return プログレスバー、見つからない場合は null
     */
    abstract fun findProgressBar(skeleton: View?): ProgressBar?

    /**
     * ステップテキストを更新する.
     *
     * @param skeleton スケルトンビュー
     * @param state  状態
     * @param activity アクティビティ
     */
    open fun updateStepText(
        skeleton: View?,
        state: ProgressStep,
        activity: FragmentActivity?
    ) {
        val textView: TextView? = findTitleView(skeleton)
        // Without a title view, neither the text nor the log changes.
        if (textView == null) return
        val text: String = getStepText(state)
        textView.text = text
        AppLog.log("updateProgress " + text)
    }

    abstract fun findTitleView(skeleton: View?): TextView?

    abstract fun getStepText(action: ProgressStep): String

    /**
     * フェードアウトアニメーション終了時にスケルトンビューを削除するリスナー.
     *
     * @property skeleton フェードアウト対象のスケルトンビュー
     * @property container スケルトンビューを削除するViewGroup
     */
    internal class FadeOutListener(
        private val skeleton: View,
        private val container: ViewGroup,
    ) : Animator.AnimatorListener {

        /**
         * Start, repeat and cancel need no action here; only onAnimationEnd removes the view.
         */
        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            // The removal is posted to the skeleton's queue after the alpha updates that earlier
            // frames already queued, so it runs after them.
            skeleton.post {
                removeViewSafely(container, skeleton)
            }
        }

        companion object {
            /**
             * ViewGroupから指定Viewを削除する.
             *
             * @param container 削除対象のViewGroup
             * @param view 削除するView
             */
            private fun removeViewSafely(container: ViewGroup, view: View) {
                // The view is removed from the container captured when the fade began.
                container.removeView(view)
            }
        }
    }
}
