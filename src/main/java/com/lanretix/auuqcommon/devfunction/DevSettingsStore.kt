/*
 * Every member forwards directly to DevDataProvider, so writes made here and writes made through
 * DevDataProvider are visible to each other at once. The record and log methods each hand one
 * named payload to the matching DevDataProvider save call.
 */
package com.lanretix.auuqcommon.devfunction

/**
 * DevDataProvider の別名の入口（リネーム層の呼び出し名）。同じ保存先を読み書きする。
 */
object DevSettingsStore {

    val storedJson: String get() = DevDataProvider.storedJson

    fun saveJson(json: String) {
        DevDataProvider.storedJson = json
    }

    fun clear() = DevDataProvider.clear()

    /**
     * getString and getValue read the same debug data and always return the same result for a key.
     */
    fun getString(key: String): String = DevDataProvider.getDebugData(key)

    fun getValue(key: String): String = DevDataProvider.getDebugData(key)

    fun setString(key: String, value: String) = DevDataProvider.saveDebugData(key, value)

    fun setDeviceTokenDate(value: String) {
        DevDataProvider.deviceTokenTime = value
    }

    fun logRequestInfo(info: Map<String, Any?>) = DevDataProvider.saveNazsApiRequestInfo(info)

    fun logResponseInfo(info: Map<String, Any?>) = DevDataProvider.saveNazsApiResponseInfo(info)

    fun recordInitTime(value: String) = DevDataProvider.saveKlop2InitTime(value)

    fun recordAppLaunch(json: String) = DevDataProvider.saveKlop2NoticeApplicationLaunchedData(json)

    fun recordUserAgreement(json: String) = DevDataProvider.saveKlop2SetUserAgreementData(json)

    fun recordAuIdToken(json: String) = DevDataProvider.saveKlop2SetAuIdTokenData(json)

    fun recordAuIdTokenClear(json: String) = DevDataProvider.saveKlop2ClearAuIdTokenData(json)
}
