/*
 * Wraps AlertDialogFragment.Builder in a chainable builder: each setter forwards to the wrapped
 * builder and returns this, and create builds the fragment with the settings gathered so far.
 */
package com.lanretix.cs.common.views.dialog

import android.content.Context
import android.view.View
import com.lanretix.cs.app001.AppResourceIds

class ModalDialogBuilder(context: Context) {
    private val builder = AlertDialogFragment.Builder(context)

    fun create(
        tag: Int = AppResourceIds.string.fr_tag_general_alert_dialog
    ): AlertDialogFragment {
        return builder.buildFragment(tag)
    }

    fun setCancelable(cancelable: Boolean): ModalDialogBuilder {
        builder.setCancelable(cancelable)
        return this
    }

    fun setView(view: View?): ModalDialogBuilder {
        // A null view or title is skipped, so anything set earlier stays in place.
        if (view != null) {
            builder.setCustomView(view)
        }
        return this
    }

    fun setTitle(title: String?): ModalDialogBuilder {
        if (title != null) {
            builder.setTitle(title)
        }
        return this
    }
}
