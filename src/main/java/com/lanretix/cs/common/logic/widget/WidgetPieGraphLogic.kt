/*
 * Draws a ring showing the data remaining, with a centre icon, into a new square bitmap.
 * createPieGraph parses the string amounts and converts them into sweep angles with calcGraphAngle
 * and into a remaining percentage. It then draws a full background ring and up to three coloured
 * arcs, all starting at twelve o'clock, each one painted over the earlier ones. Finally it draws
 * an icon chosen by that percentage.
 */
package com.lanretix.cs.common.logic.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.lanretix.cs.app001.R

class WidgetPieGraphLogic(val context: Context) {
	companion object {
		private const val ROUND_6 = 1E06
		private const val GRAPH_MAX_ANGLE = 360f
		private const val GRAPH_START_ANGLE = -90f
	}

	/**
	 * This is half the stroke width. The ring's bounds are inset by it so the stroke stays inside
	 * the bitmap.
	 */
	private val circleGraphPadding: Float = context.resources.getDimension(R.dimen.widget_graph_stroke_width) / 2
	private val bitmapSize: Float = context.resources.getDimension(R.dimen.widget_graph_area_size)
	private val centerImageSize: Float = context.resources.getDimension(R.dimen.widget_graph_center_image_area_size)
	private val imagePaint: Paint
	private val emptyLine: Paint
	private val emptyDarkLine: Paint
	private val redLine: Paint
	private val orangeLine: Paint
	private val yellowLine: Paint

	init {
		//Paint作成
		val strokeWidth = context.resources.getDimension(R.dimen.widget_graph_stroke_width)
		emptyLine = createLinePaint(strokeWidth, R.color.color_graph_empty)
		emptyDarkLine = createLinePaint(strokeWidth, R.color.color_graph_empty_dark)
		redLine = createLinePaint(strokeWidth, R.color.color_au_orange)
		orangeLine = createLinePaint(strokeWidth, R.color.color_graph_over)
		yellowLine = createLinePaint(strokeWidth, R.color.color_graph_charge)
		imagePaint = Paint()
		imagePaint.isAntiAlias = true
	}

	private fun createLinePaint(width: Float, colorId: Int): Paint {
		return Paint().apply {
			style = Paint.Style.STROKE
			color = ContextCompat.getColor(context, colorId)
			strokeWidth = width
			isAntiAlias = true
		}
	}

	fun createPieGraph(
		minValue: String?,
		maxValue: String?,
		overValue: String? = null,
		chargeValue: String? = null,
		isDark: Boolean = false,
	): Bitmap {
		val availableData = minValue?.toDoubleOrNull() ?: 0.0
		val totalData = maxValue?.toDoubleOrNull() ?: 0.0
		val graphAngle: Float
		val graphPercent: Double
		// A zero, negative or unparsable total, or a negative remainder, falls back to a full ring
		// and 100 %.
		if (totalData > 0.0 && availableData >= 0.0) {
			graphAngle = calcGraphAngle(availableData, totalData)
			graphPercent = calcCylinderGraphPercent(availableData, totalData)
		} else {
			graphAngle = GRAPH_MAX_ANGLE
			graphPercent = 100.0
		}
		val overData = overValue?.toDoubleOrNull() ?: 0.0
		val chargeData = chargeValue?.toDoubleOrNull() ?: 0.0

		// 超過値あり
		// 超過値＋チャージ残量の計算
		val overAngle =
			if (totalData > 0.0 && overData > 0.0) calcGraphAngle(
				overData + chargeData,
				totalData
			) else 0.0f
		// チャージ残量の計算
		val chargeAngle =
			if (totalData > 0.0 && chargeData > 0.0) calcGraphAngle(
				chargeData,
				totalData
			) else 0.0f

		val bitmap = Bitmap.createBitmap(
			bitmapSize.toInt(),
			bitmapSize.toInt(), Bitmap.Config.ARGB_8888
		)
		val canvas = Canvas()
		val rectF = RectF()

		canvas.setBitmap(bitmap)
		rectF.set(
			RectF(
				circleGraphPadding,
				circleGraphPadding,
				bitmapSize - circleGraphPadding,
				bitmapSize - circleGraphPadding
			)
		)

		// 外形グレー円の描画
		drawGrayCircle(canvas, rectF, isDark)
		//リング（色）の描画
		drawArc(canvas, rectF, graphAngle, redLine)
		// The orange arc covers over plus charge. The yellow charge arc is drawn after it from the
		// same start, so orange stays visible only for the over part.
		drawArc(canvas, rectF, overAngle, orangeLine)
		drawArc(canvas, rectF, chargeAngle, yellowLine)
		//センター画像の描画
		// 残量のパーセントから画像を選択
		val region: Int = getDataIcon(graphPercent)
		drawCenterImage(canvas, region)
		return bitmap
	}

	private fun drawGrayCircle(canvas: Canvas, rectF: RectF, isDark: Boolean) {
		canvas.drawArc(rectF, 0f, GRAPH_MAX_ANGLE, false, if (isDark) {
			emptyDarkLine
		} else {
			emptyLine
		})
	}

	private fun drawArc(canvas: Canvas, rectF: RectF, graphAngle: Float, paint: Paint) {
		if (graphAngle == 0f) return
		// A start angle of −90 is the top, and the negative sweep runs counter-clockwise, so every
		// arc grows leftwards from twelve o'clock.
		canvas.drawArc(rectF, GRAPH_START_ANGLE, -graphAngle, false, paint)
	}

	private fun getDataIcon(graphPercent: Double): Int {
		return when {
			// These are thresholds on the remaining percentage. For example, 50 gives data03 and 0
			// gives data01.
			graphPercent >= 99.0 -> R.drawable.icon_widget_data04
			graphPercent >= 49.0 -> R.drawable.icon_widget_data03
			graphPercent > 0.0 -> R.drawable.icon_widget_data02
			else -> R.drawable.icon_widget_data01
		}
	}

	private fun drawCenterImage(canvas: Canvas, region: Int) {
		// 画像が不要な場合のリターン
		if (region == 0) return
		val bmp = BitmapFactory.decodeResource(context.resources, region) ?: return
		val bmpW = bmp.width
		val bmpH = bmp.height
		val rectW: Int
		val rectH: Int

		// The longer side is scaled to centerImageSize and the other in proportion, using integer
		// math, and the result is centred. For example, 200 × 100 with a size of 80 becomes 80 ×
		// 40.
		if (bmpW > bmpH) {
			rectW = centerImageSize.toInt()
			rectH = bmpH * rectW / bmpW
		} else {
			rectH = centerImageSize.toInt()
			rectW = bmpW * rectH / bmpH
		}
		val rectL = (bitmapSize - rectW).toInt() / 2
		val rectT = (bitmapSize - rectH).toInt() / 2
		canvas.drawBitmap(
			bmp, Rect(0, 0, bmpW, bmpH),
			Rect(rectL, rectT, rectL + rectW, rectT + rectH), imagePaint
		)
		// The decoded bitmap is used only for this one draw, so it is released right after.
		bmp.recycle()
	}

	/**
	 * Returns the sweep for the remaining share. It rounds the used percentage to six decimals,
	 * converts it to degrees and rounds that up, so the sweep is rounded down. For example, a
	 * total of 10 with 3 available gives 70 % used, 252°, and a sweep of 108. Any remainder above
	 * 0 but under 1 % still gets 1°, and available above total gives a full 360.
	 */
	private fun calcGraphAngle(availableData: Double, totalData: Double): Float {
		//empty percent 計算 (round)
		val emptyPercent = (totalData - availableData) * 100 / totalData
		val roundPercent = Math.rint(emptyPercent * ROUND_6) / ROUND_6
		//empty angle 計算
		val roundAngle = roundPercent * 3.6
		return if (roundAngle >= 360) {
			// 残量0（空白）
			0.0f
		} else if (roundAngle > 359) {
			// 0＜ 残量 ＜1%
			1.0f
		} else if (roundAngle <= 0) {
			// 残量100%（充填）
			360.0f
		} else {
			(360 - Math.ceil(roundAngle)).toFloat()
		}
	}

	/**
	 * Equals availableData / totalData × 100, so 3 of 10 gives 30.
	 */
	private fun calcCylinderGraphPercent(availableData: Double, totalData: Double): Double {
		return 100.0 - (totalData - availableData) * 100.0 / totalData
	}
}
