/*
 * Default methods that a PDF fragment mixes in, while the implementing class holds the view fields
 * as state. initViews must run first: loadPdf and showPdf both stop when pdfView is null. A
 * download goes through HttpClient.request2, and every outcome is posted to the main looper before
 * showPdf touches views.
 */
package com.lanretix.auuqcommon.views.pdf

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.web.ApiRequest
import app.web.HttpClient
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.setting.res
import com.lanretix.auuqcommon.util.HttpUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import java.io.File
import java.io.FileNotFoundException

/**
 * In-app PDF viewer for a screen fragment: initViews binds the views of getLayoutResource(),
 * loadPdf renders each page of the PDF that the route gives into pdfView as an image.
 */
interface PDFViewFragmentInterface {
    /**
     * Rendered pages are appended here, one ImageView per page, each using
     * LinearLayout.LayoutParams.
     */
    var pdfView: ViewGroup?
    var pdfFileName: String?
    var progressBar: ProgressBar?
    var errorText: TextView?
    var closeButton: Button?
    var isFromMiniApp: Boolean

    fun getLayoutResource(): Int = R.layout.fragment_pdf_view

    fun getHeaderBackVisibility(): Int = View.GONE

    fun getHeaderCloseLeftVisibility(): Int = View.VISIBLE

    fun onClickHeaderCloseButton()

    /** The viewer slides up on opening and down on closing; no view, no animation. */
    fun transAnimation(transit: Int, enter: Boolean, view: View?): Animation? {
        view ?: return null
        val parent = Animation.RELATIVE_TO_PARENT
        // Y moves in parent heights: entering goes from 1 (below the parent) to 0, and leaving
        // goes from 0 to 1. transit is not used.
        return TranslateAnimation(parent, 0f, parent, 0f, parent, if (enter) 1f else 0f, parent, if (enter) 0f else 1f).apply {
            duration = view.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        }
    }

    fun initViews(view: View, color: Int?) {
        pdfView = view.findViewById(R.id.pdf_view)
        progressBar = view.findViewById(R.id.pdf_progress)
        errorText = view.findViewById(R.id.pdf_error_text)
        closeButton = view.findViewById(R.id.pdf_close_button)
        // A null color keeps the progress bar's default tint.
        color?.also { progressBar?.indeterminateTintList = ColorStateList.valueOf(it) }
        closeButton?.setOnClickListener { onClickHeaderCloseButton() }
        errorText?.visibility = View.GONE
    }

    /**
     * Shows the PDF at address: an http(s) address is downloaded off the main thread into the PDF
     * cache directory (its time kept per file name), a file:// URL is read from its path, anything
     * else is taken as a file path.
     */
    fun loadPdf(address: String) {
        val uri = Uri.parse(address)
        val isDownload = HttpUtil.validateRequestUrl(address)
        val file = when {
            // The cache file is named after the last path segment, so .../a/doc.pdf and
            // .../b/doc.pdf both write doc.pdf.
            isDownload -> File(res().pdfCacheDirectoryPath(), File(uri.lastPathSegment.orEmpty()).name)
            uri.scheme == "file" -> File(uri.path.orEmpty())
            else -> File(address)
        }
        // Set before the pdfView check, so it is filled even when nothing can be shown.
        pdfFileName = file.name
        pdfView ?: return
        progressBar?.visibility = View.VISIBLE
        // A local file is rendered at once on the calling thread.
        if (!isDownload) return showPdf(file)
        val main = Handler(Looper.getMainLooper())
        // Both the failure and the cancel callbacks post showPdf(null), which shows the error
        // text.
        HttpClient.request2(ApiRequest().also { it.url = address }, { response ->
            file.parentFile?.mkdirs()
            // A null body writes an empty file, which PdfRenderer then fails to open.
            file.writeBytes(response.data ?: ByteArray(0))
            CommonDataProvider.savePdfLastDownloadTime(file.name, System.currentTimeMillis())
            // Rendering is posted to the main looper because showPdf adds views.
            main.post { showPdf(file) }
        }, { main.post { showPdf(null) } }, { main.post { showPdf(null) } })
    }

    /** Renders each page of file into pdfView; no file (a failed download) or an unreadable one shows the error text. */
    fun showPdf(file: File?) {
        // Without a container nothing is rendered and the progress bar is left as it is.
        val container = pdfView ?: return
        try {
            // A null file is turned into an exception so it takes the same error path as an
            // unreadable file.
            ParcelFileDescriptor.open(file ?: throw FileNotFoundException("not downloaded"), ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                PdfRenderer(fd).use { renderer ->
                    val width = container.resources.displayMetrics.widthPixels
                    for (index in 0 until renderer.pageCount) {
                        renderer.openPage(index).use { page ->
                            val height = width * page.height / page.width
                            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                            // Filling with white first keeps pages without a painted background
                            // from rendering as transparent.
                            bitmap.eraseColor(Color.WHITE)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            container.addView(ImageView(container.context).apply {
                                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                adjustViewBounds = true
                                setImageBitmap(bitmap)
                            })
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Pages added before the failure stay in the container alongside the error text.
            log("PDF を表示できません: $file", throwable = e)
            errorText?.visibility = View.VISIBLE
        }
        // The progress bar is hidden on both success and failure.
        progressBar?.visibility = View.GONE
    }
}
