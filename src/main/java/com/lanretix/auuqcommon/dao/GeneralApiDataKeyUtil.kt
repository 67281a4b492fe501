package com.lanretix.auuqcommon.dao

import com.lanretix.auuqcommon.resource.ResourceManager

/**
 * 顧客情報取得に汎用API（IF_OIFWBMAA0013）を使うかの判定。
 */
class GeneralApiDataKeyUtil(private val resourceManager: ResourceManager = ResourceManager) {

    /**
     * URLマスタに汎用API（IF_OIFWBMAA0013）のURLがあれば true。
     */
    fun isUseGeneralApiFor2408(): Boolean = resourceManager.getURL("URL_IF_OIFWBMAA0013").isNotEmpty()
}
