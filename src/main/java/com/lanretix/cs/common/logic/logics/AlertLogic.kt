/*
 * Fulfils the AlertLogicProtocol dialog request by forwarding it to DialogBridge.showAlert. It
 * wraps the caller's plain Kotlin callbacks in AlertCloseDialogClickListener objects.
 */
package com.lanretix.cs.common.logic.logics

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.lanretix.auuqcommon.apputil.protocol.AlertLogicProtocol
import app.bridge.DialogBridge
import com.lanretix.cs.common.views.dialog.AlertCloseDialogClickListener

object AlertLogic : AlertLogicProtocol {
    override fun createAlertDialog(activity: AppCompatActivity, title: String?, message: String, positiveLabel: String?, positiveListener: () -> Unit, negativeLabel: String?, negativeListener: (() -> Unit)?) {
        DialogBridge.showAlert(activity = activity, title = title, message = message,
                positiveText = positiveLabel, positiveListener = object : AlertCloseDialogClickListener() {
            // The dialog handle is not passed on, because the caller's lambdas take no arguments.
            override fun onClick(dialog: DialogInterface) {
                positiveListener()
            }
        }, negativeText = negativeLabel, negativeListener = negativeListener?.let {
            object : AlertCloseDialogClickListener() {
                override fun onClick(dialog: DialogInterface) {
                    it()
                }
            }
        })
    }
}
