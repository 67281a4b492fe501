/*
 * Wraps AlertDialogFragment.Builder in a chainable facade: each setter forwards to the inner
 * builder and returns this, and build turns the collected settings into a fragment whose argument
 * bundle carries the tag resource id, by default fr_tag_general_alert_dialog. Callers chain
 * setters, call build, then show the fragment with showOn.
 */
package com.lanretix.cs.common.views.dialog

import android.content.Context
import android.content.DialogInterface
import com.lanretix.cs.app001.R

class AlertDialogBuilder(context:Context) {
    private var builder:AlertDialogFragment.Builder = AlertDialogFragment.Builder(context)
   fun build(tagId:Int = R.string.fr_tag_general_alert_dialog):AlertDialogFragment {
       return builder.buildFragment(tagId)
   }

    fun setCancelable(cancelable:Boolean):AlertDialogBuilder
    {
        builder.setCancelable(cancelable)
        return this
    }
    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener): AlertDialogBuilder {
        builder.setDismissListener(dismissListener)
        return this
    }
    fun setMessage(message:String):AlertDialogBuilder{
        builder.setMessage(message)
        return this
    }

    fun setNegativeButton(message:String?,listener:DialogInterface.OnClickListener): AlertDialogBuilder
    {
        builder.setNegativeButton(message, listener)
        return this
    }
    fun setNeutralButton(message:String?,listener:DialogInterface.OnClickListener): AlertDialogBuilder
    {
        // A null message leaves the neutral button unset, since the inner setter takes a non-null
        // String; the elvis branch returns the same this as the line after it.
        message?.let {
            builder.setNeutralButton(it, listener)
        }?:return this
        return this
    }

    fun setPositiveButton(message:String?,listener:DialogInterface.OnClickListener): AlertDialogBuilder
    {
        builder.setPositiveButton(message, listener)
        return this
    }
    fun setTitle(title:String): AlertDialogBuilder {
        builder.setTitle(title)
        return this
    }
}
