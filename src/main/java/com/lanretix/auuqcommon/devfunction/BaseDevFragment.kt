/*
 * Subclasses supply only a layout resource and a title. devFunction and navigationTitle are public
 * and stay null until something assigns them.
 */
package com.lanretix.auuqcommon.devfunction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * 開発者メニューの各画面の基底。getLayoutId() のレイアウトを表示し、表示中は getHeaderTitle() を画面タイトルにする。
 */
abstract class BaseDevFragment : Fragment() {

    /** アプリ固有の開発者機能 */
    var devFunction: DevFunctionProtocol? = null

    /** この画面を開いた元の画面のタイトル（次の画面へ引き継ぐ） */
    var navigationTitle: String? = null

    abstract fun getHeaderTitle(): String

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onResume() {
        super.onResume()
        // Set on every resume rather than once, so returning from a later screen restores this
        // screen's title. When activity is null, nothing is set.
        activity?.title = getHeaderTitle()
    }
}
