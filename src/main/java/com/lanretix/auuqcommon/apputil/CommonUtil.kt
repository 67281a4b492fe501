/*
 * Collects small app-wide helpers: a build-type check, storage keys and URLs looked up from
 * resource master data, a fixed rename table for API names, and a night-mode test on the current
 * configuration.
 */
package com.lanretix.auuqcommon.apputil

import android.content.Context
import android.content.res.Configuration
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.env

/**
 * アプリ共通の判定・キー生成。
 */
object CommonUtil {

    /**
     * 検証用リソースを使うビルド（リリース以外）なら true。
     */
    @JvmStatic
    fun isUseDevResource(): Boolean = env().buildConfig() != AppConst.BuildConfigType.RELEASE

    /**
     * IF_OIFWBMAA0013 のエンティティ名から保存キー（"IF_OIFWBMAA0013_<接尾辞>"）を作る。
     * 汎用データ GENERAL_API_KEY_ARGS_LIST（"接尾辞:エンティティ名:APIキー" のカンマ区切り）に
     * エンティティ名がなければ空文字。
     */
    @JvmStatic
    fun createIF0013KeyName(entityName: String): String {
        // Each entry is split on colons and matched on its second field: with "A1:Foo:k" in the
        // list, entityName Foo gives the prefix followed by A1. The first match wins, and an entry
        // without a colon never matches.
        val args = ResourceManager.getGeneralData("GENERAL_API_KEY_ARGS_LIST").split(",")
            .map { it.split(":") }
            .firstOrNull { it.getOrNull(1) == entityName } ?: return ""
        return AppConst.IF_OIFWBMAA0013_KEY_PREFIX + args[0]
    }

    /**
     * 新しいAPI名を旧API名（保存キー）に変換する。対応がなければそのまま。
     */
    @JvmStatic
    fun convertApiNameToOldName(apiName: String): String = when (apiName) {
        "OIFWBWII0895" -> "OIFWBWOI0360"
        "OIFWBWII0826" -> "OIFWBWOI0248"
        "OIFWBWII0827" -> "OIFWBWOI0249"
        "OIFWBWII0916" -> "OIFWBWII0424"
        else -> apiName
    }

    /**
     * 汎用アクション（IF）のURL。URLマスタの "URL_<IF名>"。
     */
    @JvmStatic
    fun getGeneralActionUrl(ifName: String): String = ResourceManager.getURL("URL_$ifName")

    /**
     * ダークモード表示中なら true（context が null ならライトモード扱い）。
     */
    @JvmStatic
    fun isDarkMode(context: Context?): Boolean =
        context?.let { (it.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES } ?: false
}
