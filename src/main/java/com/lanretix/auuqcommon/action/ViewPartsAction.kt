package com.lanretix.auuqcommon.action

import com.lanretix.auuqcommon.resource.ResourceManager

/**
 * 画面部品の表示制御データ。
 */
object ViewPartsAction {

    /**
     * 制限リスト（汎用データ name のカンマ区切り、空要素は除く）。
     */
    fun getRestrictionList(name: String): List<String> =
        ResourceManager.getGeneralData(name).split(",").map { it.trim() }.filter { it.isNotEmpty() }
}
