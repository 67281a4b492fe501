/*
 * Declares the environment-dependent settings the common code reads. These cover identifiers,
 * flavor and build type, debug and production-connection flags, server type, and user-agent
 * strings per UserAgent kind. They also cover the plugin class name, device functions, config file
 * name, analytics keys and an app parameter prefix, plus three logging entry points.
 */
package com.lanretix.auuqcommon.setting.protocol

import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.devfunction.DevFunctionProtocol
import com.lanretix.auuqcommon.util.Measure
import com.lanretix.auuqcommon.util.UserAgent

interface EnvSetting {
    /**
     * アプリケーションID
     */
    fun applicationId(): String

    /**
     * Flavor種別
     */
    fun flavor(): String

    /**
     * Build Config種別
     */
    fun buildConfig(): AppConst.BuildConfigType

    /**
     * Debugログ出力有無
     */
    fun debugFlg(): Boolean

    /**
     * 本番接続禁止フラグ
     */
    fun notConnectProdFace(): Boolean

    /**
     * AST種別
     */
    fun astServerType(): AppConst.AstServerType

    /**
     * UserAgent
     */
    fun getUserAgent(userAgent: UserAgent): String

    /*
     * Plugin使用
     */
    fun pluginClassName(): String

    /*
     * SmartDevice固有機能
     * */
    fun getDevFunction(): DevFunctionProtocol

    /*
     * ConfigFile名
     * */
    val configFileName: String

    /*
     * googleAnalyticsAppKey取得
     * */
    val googleAnalyticsAppKey: String

    /*
     * googleAnalyticsAppKeyForSurvey取得
     * */
    val googleAnalyticsAppKeyForSurvey: String

    /**
     * The default msg is the literal text "Any?", so a call with no arguments passes that text,
     * not null.
     */
    fun log(msg: Any? = "Any?", tag: String = "")

    /**
     * e has no default and must always be given, while msg may be null.
     */
    fun log(msg: String? = null, tag: String = "", e: Throwable)

    /** 　ログ出力
     *   logcatのTagが決まっている時のlogに利用
     * */
    fun log(
        category: String,
        tag: String,
        measure: Measure,
        addMessage: String = "",
        trackSpeed: Boolean = false,
    )

    /*
     * AppParamKey
     */
    val appliParamPrefix: String
}
