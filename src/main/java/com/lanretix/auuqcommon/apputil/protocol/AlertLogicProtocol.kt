/*
 * Keeps shared code apart from how the app builds dialogs: shared code passes the activity, the
 * texts and plain callbacks, and the implementing app decides how the alert is shown.
 */
package com.lanretix.auuqcommon.apputil.protocol

import androidx.appcompat.app.AppCompatActivity

/**
 * アラートダイアログの表示（アプリが実装する）。ボタンの処理は引数なしの関数で渡す。
 */
interface AlertLogicProtocol {
    /**
     * The title and both labels may be null and the negative callback is optional, but a positive
     * callback must always be given.
     */
    fun createAlertDialog(
        activity: AppCompatActivity,
        title: String?,
        message: String,
        positiveLabel: String?,
        positiveListener: () -> Unit,
        negativeLabel: String?,
        negativeListener: (() -> Unit)?,
    )
}
