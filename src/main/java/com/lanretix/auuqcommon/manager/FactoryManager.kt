/*
 * Holds the factories the app registers at startup, which shared code later uses to build its
 * wrappers and login helper. Each getter fails until its setter has run, so registration must come
 * first.
 */
package com.lanretix.auuqcommon.manager

import com.lanretix.auuqcommon.manager.protocol.KPP2FrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.LOLaFrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.LOLaLogin
import com.lanretix.auuqcommon.manager.protocol.SELaFrameworkWrapper

/**
 * SE-LA ラッパーの生成（アプリが実装する）。
 */
interface SELaFactory {
    fun createSELaWrapper(): SELaFrameworkWrapper
}

/**
 * LOLa ログイン関連の生成（アプリが実装する）。
 */
interface LOLaLoginFactory {
    fun createLOLaLogin(): LOLaLogin
    fun createLOLaWrapper(): LOLaFrameworkWrapper
    fun createKPPWrapper(): KPP2FrameworkWrapper
}

/**
 * アプリが登録したファクトリの置き場所。アプリ起動時に各ファクトリを設定する。
 */
object FactoryManager {
    private var accessTotalFactory: AccessTotalFactory? = null

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var selaFactory: SELaFactory

    lateinit var lolaLoginFactory: LOLaLoginFactory

    fun setAccessTotalFactory(factory: AccessTotalFactory) {
        accessTotalFactory = factory
    }

    /**
     * Throws IllegalStateException with this message when nothing has been registered.
     */
    fun getAccessTotalFactory(): AccessTotalFactory =
        checkNotNull(accessTotalFactory) { "AccessTotalFactory is not registered" }
}
