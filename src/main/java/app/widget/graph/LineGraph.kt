/*
 * Draws a seven-day line chart into a bitmap. populateChart reads each entry's "value" and "date"
 * strings and scales the values between two horizontal grid lines. It then appends segments, dots
 * and larger halo circles to paths kept in the instance. renderBitmap paints those paths, so it
 * shows only grid lines until populateChart has run. While drawing, the grid lines and segments
 * are clipped outside the halos, which leaves a small gap around each dot.
 */
package app.widget.graph

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.os.Build
import androidx.core.content.ContextCompat
import app.web.AppLogger
import com.lanretix.cs.app001.R

class LineGraph(context: Context, largeCells: Boolean) {
    private val lineStroke: Float = 4f * context.resources.displayMetrics.density
    private val gridStroke: Float = context.resources.displayMetrics.density * 1f
    private val pointR: Float = 5f * context.resources.displayMetrics.density
    private val haloR: Float = 7f * context.resources.displayMetrics.density
    private val ColorEmpty = ContextCompat.getColor(context, R.color.color_graph_empty)
    private val ColorEmptyDark = ContextCompat.getColor(context, R.color.color_graph_empty_dark)

    private val gridPaint = Paint()
    private val linePaint = Paint()
    private val dotPaint = Paint()
    private val linePath = Path()
    private val dotPath = Path()
    private val clipPath = Path()
    /**
     * Holds seven pixel x centres, one per day; data point i is placed at entry i.
     */
    private val dayXPositions = ArrayList<Float>()

    private val width: Float
    private val height = 122f * context.resources.displayMetrics.density
    /**
     * The grid lines sit one dot radius in from the top and bottom edges so that dots at the
     * extremes are not cut by the bitmap edge. With a height of 122 dp this puts the lines at 5 dp
     * and 117 dp and leaves a 112 dp plot span.
     */
    private val topLineY = pointR
    private val bottomLineY = height - topLineY
    private val chartHeight = height - topLineY * 2

    init {
        gridPaint.run {
            isAntiAlias = true
            strokeWidth = gridStroke
            style = Paint.Style.STROKE
        }
        linePaint.run {
            color = ContextCompat.getColor(context, R.color.color_au_orange)
            isAntiAlias = true
            strokeWidth = lineStroke
            style = Paint.Style.STROKE
        }
        dotPaint.run {
            color = ContextCompat.getColor(context, R.color.color_au_orange)
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        // Each day cell is 32 dp wide, or 52 dp for large cells, with a 4 dp gap between cells.
        // For 32 dp the first centre is at 20 dp and later ones step by 36 dp (20, 56 … 236),
        // giving a total width of 36×7+4 = 256 dp.
        val widthPerDay = (if (largeCells) 52f else 32f)
        val firstDayX = 4f + widthPerDay / 2
        val offsetX = 4f + widthPerDay

        // X positions of the seven days, computed in dp and scaled by density
        var dayX = firstDayX
        for (i in 0 until 7) {
            dayXPositions.add(dayX * context.resources.displayMetrics.density)
            dayX += offsetX
        }

        width = (offsetX * 7f + 4f) * context.resources.displayMetrics.density
    }

    /**
     * Removes the given path from the clip region: API 26 and later use clipOutPath, and older
     * levels use the DIFFERENCE region op for the same effect.
     */
    private fun clipOutside(canvas: Canvas, path: Path) {
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipOutPath(path)
        } else {
            canvas.clipPath(path, Region.Op.DIFFERENCE)
        }
    }

    private fun drawGridLines(canvas: Canvas, dark: Boolean = false) {
        val color = if (!dark) ColorEmpty else ColorEmptyDark
        gridPaint.color = color

        canvas.drawLine(0f, topLineY, width, topLineY, gridPaint)
        canvas.drawLine(0f, bottomLineY, width, bottomLineY, gridPaint)
    }

    private fun drawChart(canvas: Canvas, dark: Boolean = false) {
        // Only the grid and the line are drawn inside the save/restore, so the dots painted
        // afterwards fall inside the halos and stay fully visible.
        canvas.save()
        clipOutside(canvas, clipPath)
        drawGridLines(canvas, dark)
        canvas.drawPath(linePath, linePaint)
        canvas.restore()
        canvas.drawPath(dotPath, dotPaint)
    }

    fun renderBitmap(dark: Boolean = false): Bitmap {
        val img = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas()
        canvas.setBitmap(img)
        drawChart(canvas, dark)
        return img
    }

    /**
     * Returns the date labels in input order, and each point's x position is taken by its index.
     */
    fun populateChart(weeklyChartData: ArrayList<HashMap<String, Any>>): ArrayList<CharSequence> {
        AppLogger.log(" データ利用量エリア: 折れ線グラフ表示 データ = $weeklyChartData")
        val dateLabels = ArrayList<CharSequence>()
        val dataValues = ArrayList<Float>()
        var maxValue = 0f
        var minValue = Float.MAX_VALUE

        for (dayEntry in weeklyChartData.filterNotNull()) {
            // A missing or non-numeric value counts as 0, and a missing or empty date becomes "0".
            val rawValue = (dayEntry["value"] as? String)?.toFloatOrNull() ?: 0f
            if (rawValue > maxValue) maxValue = rawValue
            if (rawValue < minValue) minValue = rawValue

            val dateStr = dayEntry["date"] as? String ?: "0"
            dateLabels.add(dateStr.ifEmpty { "0" })
            dataValues.add(rawValue)
        }

        // With no entries the paths are left untouched and only the empty label list is returned.
        if (dataValues.isEmpty()) return dateLabels

        val chartPoints = ArrayList<Float>()
        // A flat series cannot be scaled by its range: all zeros sit on the bottom line, and any
        // other constant sits halfway between the lines.
        if (minValue == maxValue) {
            val y = if (minValue == 0f) bottomLineY else topLineY + chartHeight / 2
            for (i in dataValues.indices) chartPoints.add(y)
        } else {
            // The minimum maps to the bottom line and the maximum to the top, so values 0, 5 and
            // 10 land on the bottom line, the middle and the top line.
            val range = maxValue - minValue
            for (v in dataValues) {
                chartPoints.add(bottomLineY - (v - minValue) * chartHeight / range)
            }
        }

        var prevX = dayXPositions.first()
        var prevY = chartPoints.first()
        dotPath.addCircle(prevX, prevY, pointR, Path.Direction.CW)
        clipPath.addCircle(prevX, prevY, haloR, Path.Direction.CW)

        for (i in 1 until chartPoints.size) {
            val x = dayXPositions[i]
            val y = chartPoints[i]

            // Each segment is its own subpath starting at the previous point, so neighbouring days
            // share no line join.
            linePath.moveTo(prevX, prevY)
            linePath.lineTo(x, y)
            linePath.close()

            dotPath.addCircle(x, y, pointR, Path.Direction.CW)
            clipPath.addCircle(x, y, haloR, Path.Direction.CW)

            prevX = x
            prevY = y
        }

        return dateLabels
    }

    companion object
}
