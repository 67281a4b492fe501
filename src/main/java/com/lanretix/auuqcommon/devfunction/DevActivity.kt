/*
 * Guards and hosts the developer menu: creation ends at once unless
 * DevFunctionUtil.isDevToolEnabled allows it, and otherwise it sets the layout and shows the
 * feature list.
 */
package com.lanretix.auuqcommon.devfunction

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.lanretix.auuqcommon.R

/**
 * 開発者メニューの画面（リリース以外のビルド、または閲覧専用ビルドのみ）。開くと機能一覧（DevDialogFragment）を出し、各機能の画面は navigation_wrapper に置く。
 */
class DevActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // リリースビルド（閲覧専用ビルドを除く）では開かない
        if (!DevFunctionUtil.isDevToolEnabled()) {
            finish()
            // The return keeps setContentView and the dialog from running after finish.
            return
        }
        setContentView(R.layout.activity_dev_func)
        // Runs only on a fresh start, so the list is not shown a second time when the activity is
        // recreated.
        if (savedInstanceState == null) {
            DevDialogFragment.showFragment(this)
        }
    }
}
