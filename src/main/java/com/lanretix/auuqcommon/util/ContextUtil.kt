/*
 * Reaches the application context through app() and builds string and package-info lookups on it;
 * each call fetches the context again from app().
 */
package com.lanretix.auuqcommon.util

import android.content.Context
import android.content.pm.PackageInfo
import com.lanretix.auuqcommon.setting.app

/**
 * アプリケーションコンテキストを使う処理のまとめ。コンテキストは登録済みの AppProjectSetting から得る。
 */
object ContextUtil {

    @JvmStatic
    fun getApplicationContext(): Context = app().applicationContext()

    @JvmStatic
    fun getString(resId: Int): String = getApplicationContext().getString(resId)

    @JvmStatic
    fun getString(resId: Int, vararg formatArgs: Any?): String = getApplicationContext().getString(resId, *formatArgs)

    /**
     * @throws android.content.pm.PackageManager.NameNotFoundException パッケージ情報が取れない場合
     */
    @JvmStatic
    fun getPackageInfo(): PackageInfo {
        val context = getApplicationContext()
        // Flags 0 asks for no optional fields, so only the basic package info comes back.
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }
}
