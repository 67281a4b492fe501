/*
 * Renders a line chart with seven slots into a bitmap for a widget. The constructor converts every
 * dp size to pixels and precomputes seven x positions. setupGraphData turns the records into y
 * values and appends segments, dots and clip circles to three Path fields, and createChartGraph
 * draws those fields into a new bitmap. setupGraphData must run first for any line or dot to
 * appear, and because the paths are only ever appended to, a second call adds to the shapes from
 * the first.
 */
package com.lanretix.cs.common.logic.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.os.Build
import androidx.core.content.ContextCompat
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R

class WidgetChartGraphLogic(context: Context, isWide: Boolean) {
	companion object {
		private const val BORDER_WIDTH = 1.0f
		private const val LINE_WIDTH = 4.0f
		private const val POINT_RADIUS = 5.0f
		private const val POINT_SPACE_RADIUS = 7.0f
		private const val GRAPH_PADDING = 4.0f
		private const val GRAPH_POINT_AREA = 32.0f
		private const val GRAPH_POINT_AREA_WIDE = 52.0f
		private const val GRAPH_HEIGHT = 122.0f
	}

	//POINT描画のX座標リスト
	private val pointListX: ArrayList<Float> = ArrayList()
	private val borderPaint: Paint = Paint()

	//線を引くPaintクラス
	private val linePaint: Paint = Paint()

	//点を描くPaintクラス
	private val pointPaint: Paint = Paint()
	private val linePath = Path()
	private val pointPath = Path()
	private val clipPath: Path = Path()
	private val borderWidth: Float
	private val lineWidth: Float
	private val pointRadius: Float
	private val pointSpaceRadius: Float
	private val graphHeight: Float
	private val borderColor: Int
	private val borderColorDark: Int
	private val graphWidth: Float
	private val borderTop: Float
	private val borderBottom: Float
	private val graphAreaHeight: Float

	init {
		//ピクセル　dp変換に使用する密度
		val density = context.resources.displayMetrics.density
		// サイズを密度により補正
		borderWidth = BORDER_WIDTH * density
		lineWidth = LINE_WIDTH * density
		pointRadius = POINT_RADIUS * density
		pointSpaceRadius = POINT_SPACE_RADIUS * density
		graphHeight = GRAPH_HEIGHT * density
		borderColor = ContextCompat.getColor(context, R.color.color_graph_empty)
		borderColorDark = ContextCompat.getColor(context, R.color.color_graph_empty_dark)

		//枠線を描くPaintクラスの初期化
		borderPaint.isAntiAlias = true
		borderPaint.strokeWidth = borderWidth
		borderPaint.style = Paint.Style.STROKE

		//線を描くPaintクラスの初期化
		linePaint.color = ContextCompat.getColor(context, R.color.color_au_orange)
		linePaint.isAntiAlias = true
		linePaint.strokeWidth = lineWidth
		linePaint.style = Paint.Style.STROKE

		//点を描くPaintクラスの初期化
		pointPaint.color = ContextCompat.getColor(context, R.color.color_au_orange)
		pointPaint.isAntiAlias = true
		pointPaint.style = Paint.Style.FILL

		//点を描くplot x座標を生成
		val graphPointArea: Float = if (isWide) {
			GRAPH_POINT_AREA_WIDE
		} else {
			GRAPH_POINT_AREA
		}
		// This is the distance from the left edge to the first point's centre: the padding plus
		// half a point area, 4 + 16 = 20 dp when narrow. The loop then steps by the padding plus a
		// full area, giving 20, 56, 92 … 236 dp, each multiplied by density.
		val graphPadding = GRAPH_PADDING.plus(graphPointArea / 2)
		var point = graphPadding
		for (i in 0 until 7) {
			pointListX.add(point * density)
			point += graphPadding + (graphPointArea / 2)
		}
		// 7点分の幅と右端の余白
		graphWidth = ((graphPointArea + GRAPH_PADDING) * 7 + GRAPH_PADDING) * density

		// The top and bottom lines sit one dot radius inside the bitmap, so dots on them are not
		// cut off. With the default height they fall at 5 and 117 dp, which leaves 112 dp for
		// values.
		val halfHeight = pointRadius
		borderTop = halfHeight
		borderBottom = graphHeight - halfHeight
		graphAreaHeight = graphHeight - (halfHeight * 2)
	}

	/**
	 * Returns the date labels in drawing order. With an empty list it returns before any path is
	 * touched.
	 */
	fun setupGraphData(weeklyChartData: ArrayList<HashMap<String, Any?>>): ArrayList<String> {
		log(" データ利用量エリア: 折れ線グラフ表示 データ = $weeklyChartData")

		//日付リスト
		val dateStrList = ArrayList<String>()
		//値のリスト
		val valueList = ArrayList<Float>()
		//折れ線グラフのデータリスト
		val pointList = ArrayList<Float>()
		//値の最大値
		var maxValue = 0.0f
		//値の最小値
		var minValue = Float.MAX_VALUE

		// Records are walked in reverse, so the last input record takes the first x position. A
		// missing or non-numeric value counts as 0 and still feeds into max and min.
		for (line in weeklyChartData.reversed()) {
			//日付レコード内のvalue値を数字(float)ヘ変換
			val value = (line["value"] as? String)?.toFloatOrNull() ?: 0.0f

			//値の最大値を保持
			if (value > maxValue) {
				maxValue = value
			}
			//値の最小値を保持
			if (value < minValue) {
				minValue = value
			}

			//日付をピックアップ
			val date = line["date"] as? String
			dateStrList.add(date?.ifEmpty { "0" } ?: "0")
			valueList.add(value)
		}

		// データが無い場合
		if (valueList.isEmpty()) {
			return dateStrList
		}

		//X座標毎の描画Y座標を計算
		if (minValue == maxValue) {
			// 0GBのデータの場合下線上に描画
			val point = if (minValue == 0.0f) {
				// When all values are equal, zero lies on the bottom line and any other constant
				// sits midway, at 5 + 56 = 61 dp with density 1.
				borderBottom
			} else {
				// データの値が一定の場合中央線に描画
				borderTop + graphAreaHeight / 2
			}

			valueList.forEach { _ ->
				pointList.add(point)
			}
		} else {
			// yの値を取得
			val rate = maxValue - minValue
			valueList.forEach { value ->
				val point = borderBottom - (value - minValue) * graphAreaHeight / rate
				pointList.add(point)
			}
		}

		//値がない場合は描画を行わない
		if (valueList.isEmpty()) {
			return dateStrList
		}
		// 点を描くPathを生成
		//X座標の0番目、線をひく座標をlistから取得
		var prvCircleX = pointListX.first()
		val prvLineY = pointList.first()
		//点を描く
		pointPath.addCircle(prvCircleX, prvLineY, pointRadius, Path.Direction.CW)
		//点を消す
		clipPath.addCircle(prvCircleX, prvLineY, pointSpaceRadius, Path.Direction.CW)
		var prvLineX = prvCircleX

		var prvLineY2 = prvLineY
		//点ごとに領域を生成. 線を描く範囲をfor文で計算
		for (i in 1 until pointList.size) {
			//X座標のi番目、線をひく座標をpointListXから取得
			val circleX = pointListX[i]
			val lineY: Float = pointList[i]
			val lineX = circleX
			//線を追加
			linePath.moveTo(prvLineX, prvLineY2)
			linePath.lineTo(lineX, lineY)
			linePath.close()
			pointPath.addCircle(lineX, lineY, pointRadius, Path.Direction.CW)
			//点を消す
			clipPath.addCircle(lineX, lineY, pointSpaceRadius, Path.Direction.CW)
			prvCircleX = circleX
			prvLineX = prvCircleX
			prvLineY2 = lineY
		}
		return dateStrList
	}

	/**
	 * Each call allocates a new bitmap sized from graphWidth and graphHeight, truncated to whole
	 * pixels. isDark only changes the border line colour.
	 */
	fun createChartGraph(isDark: Boolean = false): Bitmap {
		// Bitmap生成
		val bitmap = Bitmap.createBitmap(
			graphWidth.toInt(),
			graphHeight.toInt(),
			Bitmap.Config.ARGB_8888
		)
		// Canvas生成
		val canvas = Canvas()
		canvas.setBitmap(bitmap)
		drawGraph(canvas, isDark)
		return bitmap
	}

	private fun drawGraph(canvas: Canvas, isDark: Boolean) {

		canvas.save()
		// The clip circles are 2 dp wider in radius than the dots, so the border and chart lines
		// stop short of each dot and leave a gap ring around it. restore() then lifts the clip, so
		// the dots themselves are drawn unclipped.
		clipOut(canvas, clipPath)
		drawBorderLines(canvas, isDark)
		//線を描く
		canvas.drawPath(linePath, linePaint)
		canvas.restore()
		//点を描く
		canvas.drawPath(pointPath, pointPaint)
	}

	private fun drawBorderLines(canvas: Canvas, isDark: Boolean) {
		borderPaint.color = if (isDark) {
			borderColorDark
		} else {
			borderColor
		}
		//上の横線を描く
		canvas.drawLine(0f, borderTop, graphWidth, borderTop, borderPaint)
		//下の横線を描く
		canvas.drawLine(0f, borderBottom, graphWidth, borderBottom, borderPaint)
	}

	private fun clipOut(canvas: Canvas, path: Path) {
		// clipOutPath exists from API 26 on. Older versions get the same effect from clipPath with
		// Region.Op.DIFFERENCE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			canvas.clipOutPath(path)
		} else {
			@Suppress("DEPRECATION")
			canvas.clipPath(path, Region.Op.DIFFERENCE)
		}
	}
}
