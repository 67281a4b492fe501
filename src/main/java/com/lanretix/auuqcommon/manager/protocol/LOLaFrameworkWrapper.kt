package com.lanretix.auuqcommon.manager.protocol

import android.content.Context
import com.lanretix.auuqcommon.const_.LOLaAuthTokenKeyType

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

    /**
     * 保存済みのトークンを取得する（なければ null）。
     */
    fun getSecureString(keyType: LOLaAuthTokenKeyType): String?
}
