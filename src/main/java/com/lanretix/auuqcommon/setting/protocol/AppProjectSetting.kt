package com.lanretix.auuqcommon.setting.protocol

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.lanretix.auuqcommon.const_.RConst

/**
 * アプリ固有の設定（コンテキスト、文字列リソースID、FragmentManager）。アプリが実装して登録する。
 */
interface AppProjectSetting {
    fun applicationContext(): Context
    fun isNewUIMyauActivity(activity: Context): Boolean
    fun string(key: RConst): Int
    fun getSupportFragmentManager(activity: FragmentActivity): FragmentManager?
}
