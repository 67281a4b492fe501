/*
 * Handles text in two steps. parseDecoratedText records whether the text contains anything shaped
 * like an HTML tag. decorateText later uses that flag to choose between plain text and spans
 * parsed by HtmlCompat.
 */
package com.lanretix.cs.common.apputil

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * 動的レイアウトのテキストの装飾。装飾はHTMLのタグ（<b>, <i>, <u>, <font color>, <br>, <a href> など）で
 * 書かれている前提（書式の定義は手元に無い）。タグの無いテキストはそのまま出す。
 */
object DecorationTextUtil {

    /** テキストを解析する: "text" に元のテキスト、"isDecorated" にタグを含むか */
    fun parseDecoratedText(text: String): HashMap<String, Any?> =
        hashMapOf("text" to text, "isDecorated" to Regex("<[a-zA-Z/][^>]*>").containsMatchIn(text))

    /** 解析結果から表示する文字列を作る。リンクを含む場合はタップで開けるようにする */
    fun decorateText(textView: TextView, componentDict: HashMap<String, Any?>, context: Context): CharSequence {
        val text = componentDict["text"] as? String ?: ""
        // Uses the stored flag without rescanning the text. For example, "a < b" was flagged false
        // because the pattern needs a letter or / right after <, so it is returned as is.
        if (componentDict["isDecorated"] != true) return text
        // The link movement method is set only when an "<a " tag appears, and nothing here removes
        // it for later plain texts.
        if (text.contains("<a ", ignoreCase = true)) textView.movementMethod = LinkMovementMethod.getInstance()
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
