/*
 * Lets links in a TextView react only when a tap lands on drawn text. When selectionGuard reports
 * blocked, or the touch falls outside the text of its line, onTouchEvent clears any selection and
 * hands the event to plain Touch scrolling. Otherwise handleLinkTap looks for a URLSpan under the
 * finger on ACTION_UP and lets clickListener decide. Anything it does not consume goes to the
 * LinkMovementMethod handling.
 */
package ui.links

import android.graphics.RectF
import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.Touch
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

class LinkTouchMovementMethod(
    private val selectionGuard: SelectionGuard?,
    private val clickListener: UrlClickListener?
) : LinkMovementMethod() {

    interface UrlClickListener {
        fun onLinkClick(url: String): Boolean
    }

    override fun onTouchEvent(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): Boolean {
        // 選択状態時またはテキスト領域外のタップを処理
        if (selectionGuard?.isBlocked() == true) {
            (widget.text as? Spannable)?.let { Selection.removeSelection(it) }
            return Touch.onTouchEvent(widget, buffer, event)
        }

        // Without this check, a tap in the blank space right of a short line would resolve to that
        // line's last character and could trigger a link there.
        if (!isTouchOnText(widget, event)) {
            (widget.text as? Spannable)?.let { Selection.removeSelection(it) }
            return Touch.onTouchEvent(widget, buffer, event)
        }

        if (handleLinkTap(widget, buffer, event)) {
            return true
        }

        return super.onTouchEvent(widget, buffer, event)
    }

    private fun isTouchOnText(
        widget: TextView,
        event: MotionEvent
    ): Boolean {
        val x = event.x
        val y = event.y

        // TextViewの内部余白を差し引いた座標変換
        val adjustedX = x - widget.totalPaddingLeft + widget.scrollX
        val adjustedY = y - widget.totalPaddingTop + widget.scrollY

        // 実際にテキストが存在する水平方向の領域を判定
        val layout = widget.layout
        // A touch below the last line maps to that line, and the bounds check below then rejects
        // it.
        val line = layout.getLineForVertical(adjustedY.toInt())
        val bounds = getLineRect(layout, line)
        return bounds.contains(adjustedX, adjustedY)
    }

    /**
     * The rectangle spans from getLineLeft to left plus getLineWidth, so it covers only the drawn
     * text. For example, a line at left 10 with width 40 accepts x from 10 up to 50.
     */
    private fun getLineRect(layout: Layout, line: Int): RectF =
        RectF(
            layout.getLineLeft(line),
            layout.getLineTop(line).toFloat(),
            layout.getLineLeft(line) + layout.getLineWidth(line),
            layout.getLineBottom(line).toFloat()
        )

    private fun handleLinkTap(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): Boolean {
        // Only the finger-up event can fire a link, so down and move events return false and reach
        // the superclass handling.
        if (event.action != MotionEvent.ACTION_UP) {
            return false
        }

        val adjustedX = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val adjustedY = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val line = widget.layout.getLineForVertical(adjustedY)
        val offset = widget.layout.getOffsetForHorizontal(line, adjustedX.toFloat())

        // Only the first URLSpan covering the offset is used. With no span there, the tap falls
        // through to LinkMovementMethod.
        val url = buffer.getSpans(offset, offset, URLSpan::class.java)
            ?.firstOrNull()
            ?.url
            ?: run {
                return false
            }

        // When no listener is set, or the listener returns false, the tap is passed on to the
        // superclass handling.
        return if (clickListener != null) {
            clickListener.onLinkClick(url)
        } else {
            false
        }
    }
}
