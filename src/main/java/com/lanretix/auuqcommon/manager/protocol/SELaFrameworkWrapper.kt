/*
 * Declares the SE-LA wrapper. A configure step and a context-based initialize step each report an
 * SELaInitResult. Two URL-driven calls follow: one delivers a string or a failure result through
 * callbacks, and the other reports a result for an activity.
 */
package com.lanretix.auuqcommon.manager.protocol

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.lanretix.auuqcommon.apputil.protocol.AlertLogicProtocol
import com.lanretix.auuqcommon.const_.SELaInitResult
import com.lanretix.auuqcommon.const_.SELaResult

interface SELaFrameworkWrapper {

    fun getVersion(): String

    fun getAlertLogic(): AlertLogicProtocol

    /**
     * 【SE-LA】 SE-LA 初期設定
     * */
    fun configure(): SELaInitResult

    /**
     * 【SE-LA】 詳細API初期化設定
     * */
    fun initialize(context: Context): SELaInitResult

    /**
     * 【SE-LA】 詳細API①
     * */
    fun api3(
        urlString: String,
        onSuccess: (String) -> Unit,
        onFailure: (SELaResult) -> Unit,
    )

    /**
     * 【SE-LA】 詳細API④
     * */
    fun api4(
        urlString: String,
        activity: AppCompatActivity,
        onResult: (SELaResult) -> Unit,
    )
}
