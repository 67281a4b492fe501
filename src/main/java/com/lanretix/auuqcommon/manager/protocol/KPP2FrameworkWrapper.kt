package com.lanretix.auuqcommon.manager.protocol

/**
 * KPP2 SDK の呼び出し口（アプリが実装する）。
 */
interface KPP2FrameworkWrapper {
    /** SDK のバージョン */
    val version: String

    /** プロビジョニング済みか */
    fun isKppAvailable(): Boolean

    /** 端末の登録状態を確認し（必要ならデプロビジョニングし）、終わったら completion を呼ぶ */
    fun checkDeviceRegistration(completion: () -> Unit)

    /** ID トークンとデバイストークンでプロビジョニングする。onError((エラーコード, メッセージ)) */
    fun provisionDevice(idToken: String, deviceToken: String, onSuccess: () -> Unit, onError: (Pair<Int, String>?) -> Unit)

    /** トークンの再取得が必要なエラーコードか */
    fun isRefreshRequired(errorCode: Int?): Boolean
}
