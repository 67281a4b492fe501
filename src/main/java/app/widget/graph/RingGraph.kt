/*
 * Renders a square circular gauge bitmap for a data amount. renderGauge parses the numeric strings
 * and turns each share of the base amount into an arc angle with calcAngle. It then layers a full
 * background ring, the remaining amount, the over amount and the charge amount, each sweeping
 * counter-clockwise from twelve o'clock. Finally it centres an icon chosen by the remaining
 * percentage. The paints are built once per instance from dimension and colour resources.
 */
package app.widget.graph

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.lanretix.cs.app001.R
import kotlin.math.ceil

class RingGraph(private val context: Context) {
    /**
     * Half the stroke width; it insets the ring rectangle so the stroke stays inside the bitmap.
     */
    private val ringPaddingSize: Float = context.resources.getDimension(R.dimen.widget_graph_stroke_width) / 2
    private val graphAreaSize: Float =
        context.resources.getDimension(R.dimen.widget_graph_area_size)
    private val centerImageMaxSize: Float =
        context.resources.getDimension(R.dimen.widget_graph_center_image_area_size)
    private val paintEmpty: Paint = createPaint(
        context.resources.getDimension(R.dimen.widget_graph_stroke_width),
        R.color.color_graph_empty
    )
    private val paintEmptyDark: Paint = createPaint(
        context.resources.getDimension(R.dimen.widget_graph_stroke_width),
        R.color.color_graph_empty_dark
    )
    private val paintUsage: Paint = createPaint(
        context.resources.getDimension(R.dimen.widget_graph_stroke_width),
        R.color.color_au_orange
    )
    private val paintOver: Paint = createPaint(
        context.resources.getDimension(R.dimen.widget_graph_stroke_width),
        R.color.color_graph_over
    )
    private val paintCharge: Paint = createPaint(
        context.resources.getDimension(R.dimen.widget_graph_stroke_width),
        R.color.color_graph_charge
    )

    private val paintForm = Paint().apply {
        isAntiAlias = true
    }

    /**
     * パーセント計算
     *
     * @return パーセント
     */
    private fun calcRemainPercent(used: Double, total: Double): Double {
        // This equals used / total × 100. renderGauge passes the displayed amount first, so 300 of
        // 1000 gives 100 − 700×100/1000 = 30.
        return 100.0 - (total - used) * 100.0 / total
    }

    /**
     * 角度計算
     *
     * @return 角度
     */
    private fun calcAngle(used: Double, total: Double): Float {
        // The share of total not covered by used, rounded to six decimals to drop floating-point
        // noise before it is converted to degrees.
        val double = (total - used) * 100 / total
        val rint = Math.rint(double * 1000000f) / 1000000f
        val degree = rint * 3.6
        // The result is the arc for used in whole degrees: 300 of 1000 gives 70 % → 252° → 360 −
        // 252 = 108. Zero used gives 0, and a share under one degree is widened to 1 so a sliver
        // still shows. Used at or above total gives a full 360.
        return when {
            degree >= 360f -> 0.0f
            degree > 359f -> 1.0f
            degree <= 0f -> 360.0f
            else -> (360.0f - ceil(degree)).toFloat()
        }
    }

    private fun createPaint(strokeWidth: Float, color: Int): Paint {
        return Paint().apply {
            style = Paint.Style.STROKE
            this.color = ContextCompat.getColor(context, color)
            setStrokeWidth(strokeWidth)
            isAntiAlias = true
        }
    }

    private fun drawRing(canvas: Canvas, rect: RectF, angle: Float, paint: Paint) {
        // A zero angle draws nothing, and the negative sweep from −90° runs counter-clockwise from
        // the top.
        if (angle == 0.0f) return
        canvas.drawArc(rect, -90f, -angle, false, paint)
    }

    private fun drawIcon(canvas: Canvas, imageResId: Int) {
        // A resource id of 0 means no icon.
        if (imageResId == 0) return
        val resources = context.resources
        val imgBmp = BitmapFactory.decodeResource(resources, imageResId)
        imgBmp?.let {
            val w: Int
            val h: Int
            // Scales the longer side to centerImageMaxSize while keeping the aspect ratio, so
            // 200×100 with a 60 px limit becomes 60×30. The result is then centred in the gauge
            // area.
            if (imgBmp.width > imgBmp.height) {
                w = centerImageMaxSize.toInt()
                h = imgBmp.height * w / imgBmp.width
            } else {
                h = centerImageMaxSize.toInt()
                w = imgBmp.width * h / imgBmp.height
            }
            val imgSrcRect = Rect(0, 0, imgBmp.width, imgBmp.height)
            val x = ((graphAreaSize - w).toInt()) / 2
            val y = ((graphAreaSize - h).toInt()) / 2
            val imgDstRect = Rect(x, y, x + w, y + h)
            canvas.drawBitmap(imgBmp, imgSrcRect, imgDstRect, paintForm)
            // The decoded bitmap is used only for this draw, so it is recycled immediately
            // afterwards.
            imgBmp.recycle()
        }
    }

    /**
     * データ量Gauge描画
     *
     * @param leftDataMegaStr 表示するデータ量のメガバイト数
     * @param usedDataMegaStr 基準となるデータ量のメガバイト数
     * @return bitmap イメージ
     */
    fun renderGauge(
        leftDataMegaStr: String?,
        usedDataMegaStr: String?,
        overDataMegaStr: String? = null,
        chargeAmountStr: String? = null,
        dark: Boolean = false,
    ): Bitmap {
        val leftDataMega = leftDataMegaStr?.toDoubleOrNull() ?: 0.0
        val usedDataMega = usedDataMegaStr?.toDoubleOrNull() ?: 0.0
        val remainPercent: Double
        val usedAngle: Float
        // Without a positive base amount, or with a negative displayed amount, the gauge shows a
        // full ring and the icon for 100 %.
        if (usedDataMega > 0 && leftDataMega >= 0) {
            remainPercent = calcRemainPercent(leftDataMega, usedDataMega)
            usedAngle = calcAngle(leftDataMega, usedDataMega)
        } else {
            remainPercent = 100.0
            usedAngle = 360f
        }
        val overDataAmount = overDataMegaStr?.toDoubleOrNull() ?: 0.0
        val chargeAmount = chargeAmountStr?.toDoubleOrNull() ?: 0.0
        // The over arc covers over plus charge. The charge arc drawn on top of it therefore leaves
        // only the over portion visible in its own colour.
        val angleUsed: Float = if (usedDataMega > 0 && overDataAmount > 0) {
            calcAngle(overDataAmount + chargeAmount, usedDataMega)
        } else {
            0.0f
        }

        val angleCharge: Float = if (usedDataMega > 0 && chargeAmount > 0) {
            calcAngle(chargeAmount, usedDataMega)
        } else {
            0.0f
        }

        val img = Bitmap.createBitmap(
            graphAreaSize.toInt(),
            graphAreaSize.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas()
        canvas.setBitmap(img)

        val rect = RectF()

        rect.set(
            RectF(
                ringPaddingSize,
                ringPaddingSize,
                graphAreaSize - ringPaddingSize,
                graphAreaSize - ringPaddingSize
            )
        )

        // 背景
        canvas.drawArc(rect, 0f, 360f, false, if (dark) paintEmptyDark else paintEmpty)
        // 消費
        drawRing(canvas, rect, usedAngle, paintUsage)
        // 超過データ量
        drawRing(canvas, rect, angleUsed, paintOver)
        // チャージ
        drawRing(canvas, rect, angleCharge, paintCharge)
        // Drawn last so the icon sits above all the rings.
        drawIcon(canvas, iconForPercent(remainPercent))
        return img
    }

    /**
     * Four bands of the remaining percentage each pick a different icon: 99 and up, 49 and up,
     * above 0, and 0 or less.
     */
    private fun iconForPercent(remainPercent: Double): Int = when {
        remainPercent >= 99 -> R.drawable.icon_widget_data04
        remainPercent >= 49 -> R.drawable.icon_widget_data03
        remainPercent > 0 -> R.drawable.icon_widget_data02
        else -> R.drawable.icon_widget_data01
    }

    companion object
}
