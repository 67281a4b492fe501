/*
 * A base click listener that runs the subclass's one-argument onClick and then dismisses the
 * linked AlertDialogFragment. The fragment must be assigned to alertDialogFragment beforehand, or
 * the dismissal is skipped.
 */
package com.lanretix.cs.common.views.dialog

import android.content.DialogInterface

abstract class  AlertCloseDialogClickListener: DialogInterface.OnClickListener {

    var alertDialogFragment: AlertDialogFragment? = null

    protected fun postOnClick(dialog: DialogInterface) {
        alertDialogFragment?.dismissDialog()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        preOnClick(dialog)
        onClick(dialog)
        postOnClick(dialog)
    }

    protected fun preOnClick(dialog: DialogInterface) {
    }

    abstract fun onClick(dialog: DialogInterface)
}
