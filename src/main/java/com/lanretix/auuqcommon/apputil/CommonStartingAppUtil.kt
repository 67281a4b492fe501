package com.lanretix.auuqcommon.apputil

import android.content.Context
import android.os.Build
import com.lanretix.cs.common.apputil.StartingAppUtil

/**
 * PDFの表示先（アプリ内PDFビューア／外部アプリ）の判定と外部起動。
 */
object CommonStartingAppUtil {

    /** アプリ内PDFビューア（android.graphics.pdf.PdfRenderer）が使える端末か */
    fun canOpenPdfViewer(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /** PDFのURLを外部のPDF表示アプリで開く */
    fun startExternalPdfFile(context: Context?, url: String): Boolean =
        StartingAppUtil.startExternalBrowserWithMimeType(context, url, "application/pdf")
}
