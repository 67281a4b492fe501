/*
 * Declares the screen-transition hooks an app implements: default screen ID and scheme, per-screen
 * native or redirect checks, activity-based transition starters, and four URI builders.
 */
package com.lanretix.auuqcommon.setting.protocol

import androidx.appcompat.app.AppCompatActivity

/**
 * 画面遷移設定（スキームURIの組み立て、既定画面）。アプリが実装して登録する。
 */
interface TransitionSetting {
    fun defaultScreenId(): String
    fun defaultSchema(): String
    fun isAvailableNativeScreen(screenId: String): Boolean
    fun getRedirectUrl(screenId: String): String?
    fun startCdxTransitionAction(activity: AppCompatActivity)
    fun startWebViewTransitionAction(activity: AppCompatActivity, url: String)
    /**
     * queryParams defaults to an empty map, so a caller may pass only a screen ID.
     */
    fun createUri(screenId: String, queryParams: Map<String, String> = emptyMap()): String
    fun createUriWithModal(screenId: String, queryParams: Map<String, String> = emptyMap()): String
    fun createUriWithAppLaunch(screenId: String, queryParams: Map<String, String> = emptyMap()): String
    fun createUriWithPush(screenId: String, queryParams: Map<String, String> = emptyMap()): String
}
