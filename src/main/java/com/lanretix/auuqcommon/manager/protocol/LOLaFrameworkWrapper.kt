package com.lanretix.auuqcommon.manager.protocol

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.sela.status.ResultEvent
import com.lanretix.auuqcommon.const_.LOLaAuthTokenKeyType
import model.ErrorCategory

/**
 * LOLa SDK の呼び出し口（アプリが実装する）。
 */
interface LOLaFrameworkWrapper {
    /** SDK のバージョン */
    val version: String

    /**
     * LOLa を生成・初期化する。成功なら true。
     */
    fun createLolaWithInit(context: Context): Boolean

    /** 初期化済みか */
    fun isInitialized(): Boolean

    /**
     * 保存済みのトークンを取得する（なければ null）。
     */
    fun getSecureString(keyType: LOLaAuthTokenKeyType): String?

    /** リフレッシュトークンを保持しているか */
    fun hasRefreshToken(): Boolean

    /**
     * リフレッシュトークンでトークンを更新する。onSuccess(結果, アクセストークン, IDトークン, auone トークン, かんたんログインURL)、
     * onError(結果, (エラーコード, メッセージ))。どちらもメインスレッドで呼ぶ。
     */
    fun refreshAuthToken(
        onSuccess: (ResultEvent, String?, String?, String?, String?) -> Unit,
        onError: (ResultEvent, Pair<Int, String>?) -> Unit
    )

    /** 認証画面で認可を要求する */
    fun requestAuthentication(
        activity: AppCompatActivity,
        onSuccess: (ResultEvent) -> Unit,
        onError: (ResultEvent, Pair<Int, String>?) -> Unit
    )

    /** 認可結果からトークンを取得する（引数は refreshAuthToken と同じ） */
    fun getAuthToken(
        onSuccess: (ResultEvent, String?, String?, String?, String?) -> Unit,
        onError: (ResultEvent, Pair<Int, String>?) -> Unit
    )

    /** トークンを保存する */
    fun saveTokens(accessToken: String?, idToken: String?, authorization: String?)

    /** 保存データを削除する */
    fun clearData()

    /** エラーコードの種別（種別のないコードは null） */
    fun getErrorKind(errorCode: Int): ErrorCategory?
}
