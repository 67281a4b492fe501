/*
 * Shows a PDF inside a fragment by supplying the views, file name, progress bar, error text and
 * close button that the PDF interface works with. onViewCreated first calls initViews, then passes
 * the fragment tag as the address to loadPdf. The header title comes from pdfFileName, and the
 * header close button steps back through the hosting activity. A mini-app argument sets a flag,
 * and when that flag is set, destroying the fragment makes the activity's sub_container visible
 * again.
 */
package com.lanretix.cs.views.webview

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.net.Uri

import com.lanretix.auuqcommon.views.pdf.PDFViewFragmentInterface
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.flux.fragment.BaseFragment
import com.lanretix.cs.main.MyAuActivity

class PDFViewFragment : BaseFragment(), PDFViewFragmentInterface {

    var uri: Uri? = null

    override var pdfView: ViewGroup? = null

    override var pdfFileName: String? = null

    override var progressBar: ProgressBar? = null

    override var errorText: TextView? = null

    override var closeButton: Button? = null

    override var isFromMiniApp: Boolean = false

    override fun getLayoutId(): Int {
        return getLayoutResource()
    }

    override fun getHeaderTitle(): String {
        // An unset file name gives an empty title rather than null.
        return pdfFileName ?: ""
    }

    override fun getCustomHeaderBackVisibility(): Int {
        return getHeaderBackVisibility()
    }

    override fun getCustomHeaderCloseLeftVisibility(): Int {
        return getHeaderCloseLeftVisibility()
    }

    var url: String = ""

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val animation = transAnimation(transit, enter, view)
        // Uses the framework's default animation when transAnimation returns null for this
        // transition.
        return animation ?: super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views are set up before the tag check, so they exist even when nothing is loaded;
        // the colour passed is null when the fragment has no context.
        initViews(view, context?.resources?.getColor(R.color.color_au_orange, null))
        // The fragment tag carries the address the route was given (http(s), file:// or a path).
        // With no tag, the views are set up but nothing is loaded and the mini-app flag stays false.
        val address = tag ?: return
        // Only the exact string "true" sets the flag; any other value, or a missing argument,
        // leaves it false.
        arguments?.getString("myauaplParam_fromMiniApp")?.let {
            if (it == "true") {
                isFromMiniApp = true
            }
        }
        loadPdf(address)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and only for mini-app launches; if the activity is already
        // gone or has no sub_container, nothing changes.
        if (isFromMiniApp) {
            activity?.findViewById<RelativeLayout>(R.id.sub_container)?.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when the host activity is not of that activity type.
     */
    override fun onClickHeaderCloseButton() {
        (activity as? MyAuActivity)?.backFragment()
    }

}
