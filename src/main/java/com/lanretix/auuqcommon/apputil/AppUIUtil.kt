/*
 * Finds the fragment now on screen: the app setting may supply its own FragmentManager, otherwise
 * the activity's is used, and the last visible fragment in its list wins.
 */
package com.lanretix.auuqcommon.apputil

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lanretix.auuqcommon.setting.SettingManager

/**
 * 画面（Activity / Fragment）まわりの共通処理。
 */
object AppUIUtil {

    /**
     * 表示中の最前面の Fragment。アプリ設定が指定する FragmentManager（なければ Activity のもの）から探す。
     */
    fun getCurrentFragment(activity: FragmentActivity): Fragment? {
        val manager = SettingManager.appProjectSetting?.getSupportFragmentManager(activity) ?: activity.supportFragmentManager
        return manager.fragments.lastOrNull { it.isVisible }
    }
}
