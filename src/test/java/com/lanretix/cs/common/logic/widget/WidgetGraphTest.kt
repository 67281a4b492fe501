/*
 * Renders the widgets' remaining-data ring and their 7-day chart in Robolectric's native graphics
 * mode, so the returned bitmaps hold real pixels to read back. The ring test samples the ring's
 * left and right edges. Those points come from the graph-area size and half the stroke width, so
 * they land on the middle of the stroke. The chart test must call setupGraphData before
 * createChartGraph, because the chart draws the data that call set up.
 */
package com.lanretix.cs.common.logic.widget

import android.graphics.Color
import androidx.core.content.ContextCompat
import org.robolectric.RuntimeEnvironment
import com.lanretix.cs.app001.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The remaining-data ring and the 7-day chart drawn for the widgets. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetGraphTest {
    private val context = RuntimeEnvironment.getApplication()
    private val orange = ContextCompat.getColor(context, R.color.color_au_orange)
    private val empty = ContextCompat.getColor(context, R.color.color_graph_empty)

    @Test
    fun ringShowsRemainingShareCounterclockwiseFromTop() {
        val size = context.resources.getDimension(R.dimen.widget_graph_area_size)
        val pad = context.resources.getDimension(R.dimen.widget_graph_stroke_width) / 2
        // With area size S and stroke width W, the sample row is S/2 and the columns are W/2 and S
        // − W/2, the stroke's centre at 9 and 3 o'clock.
        val mid = (size / 2).toInt()
        val right = (size - pad).toInt()
        val left = pad.toInt()

        // 1.5 of 3 GB left: the left half (9 o'clock) is orange, the right half (3 o'clock) empty
        val half = WidgetPieGraphLogic(context).createPieGraph("1.5", "3")
        assertEquals(orange, half.getPixel(left, mid))
        assertEquals(empty, half.getPixel(right, mid))

        // nothing left: the ring is empty all round
        val none = WidgetPieGraphLogic(context).createPieGraph("0", "3")
        assertEquals(empty, none.getPixel(left, mid))
    }

    @Test
    fun chartDrawsTheWeekAndGivesItsDates() {
        val week = arrayListOf<HashMap<String, Any?>>()
        // Seven entries with dates "01" to "07", oldest first, each valued at d tenths of a
        // gigabyte as a string.
        for (d in 1..7) week.add(hashMapOf("date" to "0$d", "value" to "${d * 0.1f}"))
        val chart = WidgetChartGraphLogic(context, true)

        val dates = chart.setupGraphData(week)
        // The dates come back newest first, the reverse of the order they were given in.
        assertEquals(listOf("07", "06", "05", "04", "03", "02", "01"), dates)
        val bitmap = chart.createChartGraph()
        var drawn = 0
        for (x in 0 until bitmap.width) for (y in 0 until bitmap.height) if (bitmap.getPixel(x, y) == orange) drawn++
        assertNotEquals(0, drawn)
        assertNotEquals(Color.TRANSPARENT, orange)
    }
}
