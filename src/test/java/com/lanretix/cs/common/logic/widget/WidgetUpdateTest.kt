/*
 * Drives the widget providers through Robolectric's app-widget shadow. setUp stores a customer
 * with two lines, each line's remaining capacity and one line's daily use. place binds a widget id
 * and sends the update broadcast, so the provider builds its views from that stored data.
 * manifestProviders reads the receivers and their provider-info XML from the package manager, so
 * the tests follow whatever the manifest declares. Widget settings outlast a placement, so each
 * test calls forgetWidgets before placing a widget that must count as the first; otherwise the
 * duplicate gate answers instead.
 */
package com.lanretix.cs.common.logic.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.cs.app001.R
import com.lanretix.cs.main.TerminalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAppWidgetManager
import org.xmlpull.v1.XmlPullParser

/** The five providers in the manifest, a placed widget drawn from the stored customer data, its gates, the swap-line button and the data-area tap. */
@RunWith(RobolectricTestRunner::class)
class WidgetUpdateTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager: ShadowAppWidgetManager get() = shadowOf(AppWidgetManager.getInstance(context))
    /**
     * Ids rise by one per placement, so no two widgets placed in one test share an id.
     */
    private var nextId = 1

    // a flat-rate plan line (remaining capacity from 0002), the 7-day use from 0423
    private fun line(id: String, tel: String) = """{"conClf":"01","stsCd":"","conInfKey":"$tel","auconid":"$id",
        "feeplnInf":{"feeplnNm":"Plan","ulPln":"Y","apynOpcd":"P1","maxStepSu":"","meriharidcObjPlnkb":""},
        "dtchrgOpEntInf":{"dtchrgopentum":"02"},"auInf":{"ntwClf":"L"},"whlmoLfeeRefInf":{"lteCmTlamrglThsdvlGbyteSu":"20"}}"""

    @Before
    fun setUp() {
        // Clears the mapper's data before storing, so each test starts from only the interface
        // data saved below.
        DataMapper.clearData()
        // Login and the agreement are both set here; gatesShowTheirErrorText shows that unsetting
        // either one replaces the data with an error text.
        CommonDataProvider.saveAuIdLogin(true)
        CommonDataProvider.saveIsCompleteAgreementProcess(true)
        // Two lines, A1 and A2, that differ only in id and number; the swap button moves from A1
        // to A2.
        IFDataProvider.saveIFData("OIFWBWOI0248",
            """{"useStaGetDemdResEntity":{"conInfLst":[${line("A1", "09011112222")},${line("A2", "08033334444")}]}}""")
        // A1 has 12.5 remaining and A2 has 3, shown with two decimals as "12.50" and "3.00".
        IFDataProvider.saveIFData("OIFWBMAP0002",
            """{"result":{"zanDataCapctyInf":[{"auconid":"A1","zanDataCapcty":"12.5"},{"auconid":"A2","zanDataCapcty":"3"}]}}""")
        // Only A1 has daily use; its latest day, 1.5, is what the chart shows as "1.50".
        IFDataProvider.saveIFData("OIFWBWII0423", """{"dataUseVlmHisGetResEntity":{"conInfLst":[{"auconid":"A1",
            "dailyInf":{"lteCmPktUseVlmInfDaily":[{"lteUseymd":"20261213","ltePktSuGbs":"1.5"},{"lteUseymd":"20261212","ltePktSuGbs":"0.5"}]}}]}}""")
    }

    /** Places a widget of the provider the way the launcher does and sends it the system's update broadcast. */
    private fun place(provider: Class<*>, layout: Int): View {
        val id = nextId++
        manager.addBoundWidget(id, AppWidgetProviderInfo().apply {
            this.provider = ComponentName(context, provider); initialLayout = layout
        })
        // The broadcast names the provider directly and carries only the new id.
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(context, provider))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        // Broadcasts are delivered on the main looper, so it must be idled before the provider has
        // run and built the view.
        shadowOf(Looper.getMainLooper()).idle()
        // getViewFor gives the views last set for this id; the !! fails the test if the provider
        // never updated the widget.
        return manager.getViewFor(id)!!
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Forgets the placed widgets' settings, so the next one placed is the first again. */
    private fun forgetWidgets() {
        // Both the stored entry and the mapper's entry are cleared, so neither still holds the
        // widgets placed earlier.
        IFDataProvider.saveIFData("WidgetSettingsEntity", "")
        DataMapper.clearData("WidgetSettingsEntity")
    }

    /** The widget providers the manifest names, each with the initial layout and minimum size (px) of the provider info it names. */
    private fun manifestProviders() = context.packageManager.queryBroadcastReceivers(
        Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName), PackageManager.GET_META_DATA
    ).map { ri ->
        val xml = context.resources.getXml(ri.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
        // Skips to the first start tag, the provider-info root, whose attributes are read next.
        while (xml.next() != XmlPullParser.START_TAG) continue
        // Reads an attribute's resource id in the android namespace, or 0 if it is absent;
        // minWidth and minHeight are then resolved as dimensions in pixels.
        fun attr(name: String) = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", name, 0)
        val res = context.resources
        // Class.forName turns the receiver's name into its class, so it can be compared with the
        // provider classes.
        Triple(Class.forName(ri.activityInfo.name), attr("initialLayout"),
            res.getDimensionPixelSize(attr("minWidth")) to res.getDimensionPixelSize(attr("minHeight")))
    }

    /** Each text that shows (not empty) and each image with a picture under [group], with its place in [root]. */
    private fun shownParts(group: ViewGroup, root: ViewGroup): List<Pair<String, Rect>> =
        (0 until group.childCount).map(group::getChildAt).filter { it.visibility == View.VISIBLE }.flatMap { child ->
            val place = Rect(0, 0, child.width, child.height).also { root.offsetDescendantRectToMyCoords(child, it) }
            when {
                // Groups add nothing themselves; only their visible texts and images count.
                child is ViewGroup -> shownParts(child, root)
                child is TextView && child.text.isNotEmpty() -> listOf(child.text.toString() to place)
                // An image is named by its own id's entry name, or by its parent's when it has no
                // id, so the ring image shows up under its container's name, graphContentView.
                child is ImageView && child.drawable != null ->
                    listOf(context.resources.getResourceEntryName(if (child.id > 0) child.id else group.id) to place)
                else -> emptyList()
            }
        }

    @Test
    fun eachSizeShowsRemainingDataPlanAndNumber() {
        // Drops the size from each triple and keeps the provider and its layout.
        val providers = manifestProviders().map { (provider, layout) -> provider to layout }
        // The map must match exactly, so an added or missing manifest provider fails here.
        assertEquals(mapOf(
            MyauAppWidgetProvider::class.java to R.layout.app_widget_5x1,
            MyauAppWidgetResizableProvider::class.java to R.layout.app_widget_2x2,
            MyauAppWidget4x1Provider::class.java to R.layout.app_widget_4x1,
            MyauAppWidget4x2Provider::class.java to R.layout.app_widget_4x2,
            MyauAppWidget5x2Provider::class.java to R.layout.app_widget_5x2), providers.toMap())
        for ((provider, layout) in providers) {
            forgetWidgets()
            val view = place(provider, layout)
            val name = context.resources.getResourceEntryName(layout)
            // 12.5 is shown with two decimals; 20 is the value stored in the line's
            // whlmoLfeeRefInf.
            assertEquals(name, "12.50", view.text(R.id.zanDataText))
            assertEquals(name, "20", view.text(R.id.maxDataText))
            assertEquals(name, View.VISIBLE, view.findViewById<View>(R.id.graphArea)!!.visibility)
            assertEquals(name, View.VISIBLE, view.findViewById<View>(R.id.swapBtn)!!.visibility)
            // The 2x2 layout shows the number in mainText and the others in phoneNumberLeftText;
            // 09011112222 is shown split 3-4-4 with hyphens.
            val number = if (layout == R.layout.app_widget_2x2) R.id.mainText else R.id.phoneNumberLeftText
            assertEquals(name, "090-1111-2222", view.text(number))
            // These views must exist in every layout, whether or not they are shown.
            for (id in listOf(R.id.dataCapacityArea, R.id.errorText, R.id.graphContentView, R.id.page_dot5)) {
                assertNotNull(name, view.findViewById(id))
            }
            // Only the 4x2 and 5x2 layouts carry the chart.
            val chart = layout == R.layout.app_widget_4x2 || layout == R.layout.app_widget_5x2
            assertEquals(name, chart, view.findViewById<View>(R.id.chartGraph) != null)
            if (chart) {
                // the 7-day chart: latest day and its labels
                assertEquals(name, "2026/12/13", view.text(R.id.recentDataUseDate))
                assertEquals(name, "1.50", view.text(R.id.recentDataUseValue))
                assertEquals(name, "12", view.text(R.id.chart_label1))
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shownTextsAndGraphsSitApartInsideTheWidget() {
        for ((provider, layout, size) in manifestProviders()) {
            // Only the 2x2 and 5x2 layouts are measured here.
            if (layout != R.layout.app_widget_2x2 && layout != R.layout.app_widget_5x2) continue
            forgetWidgets()
            val view = place(provider, layout) as ViewGroup
            val (width, height) = size
            // Measures and lays out at the provider info's minimum width and height in pixels,
            // with no room beyond it.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            view.layout(0, 0, width, height)
            val parts = shownParts(view, view)
            val name = context.resources.getResourceEntryName(layout)
            // The number, the remaining amount, the capacity and the ring image must all be among
            // the shown parts.
            assertTrue("$name: $parts", parts.map { it.first }.containsAll(listOf("090-1111-2222", "12.50", "20", "graphContentView")))
            // Each pair is checked once: every part must lie inside the widget, and no two parts
            // may intersect.
            for ((i, part) in parts.withIndex()) {
                assertTrue("$name: $part", Rect(0, 0, width, height).contains(part.second))
                for (other in parts.drop(i + 1)) assertFalse("$name: $part over $other", Rect.intersects(part.second, other.second))
            }
        }
    }

    @Test
    fun swapButtonShowsTheNextLineAndDataAreaOpensTheDataScreen() {
        val view = place(MyauAppWidgetResizableProvider::class.java, R.layout.app_widget_2x2)
        // The click fires the swap button's intent; idling lets the provider redraw the widget
        // with line A2.
        view.findViewById<View>(R.id.swapBtn)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("080-3333-4444", view.text(R.id.mainText))
        assertEquals("3.00", view.text(R.id.zanDataText))

        // The data area starts TerminalActivity with a deep link and the number now shown, which
        // is A2's after the swap.
        view.findViewById<View>(R.id.dataCapacityArea)!!.performClick()
        val started = shadowOf(context).nextStartedActivity
        assertEquals(TerminalActivity::class.java.name, started.component!!.className)
        assertEquals("myauaplcall://?p=MAV101001&transType=push", started.dataString)
        assertEquals("080-3333-4444", started.getStringExtra("EXTRA_WIDGET_TRAFFIC_TEL_NO"))
    }

    @Test
    fun gatesShowTheirErrorText() {
        // a second widget while one shows data
        place(MyauAppWidget4x1Provider::class.java, R.layout.app_widget_4x1)
        // The first 4x1 already shows data, so a second placement of the same provider gets the
        // duplicate text.
        val second = place(MyauAppWidget4x1Provider::class.java, R.layout.app_widget_4x1)
        assertEquals(context.getString(R.string.widget_msg_is_duplicate), second.text(R.id.errorText))

        // no line of the customer is a usable au line
        forgetWidgets()
        DataMapper.clearData()
        // conClf "02" differs from the "01" of the usable lines, so no line passes.
        IFDataProvider.saveIFData("OIFWBWOI0248", """{"useStaGetDemdResEntity":{"conInfLst":[{"conClf":"02"}]}}""")
        assertEquals(context.getString(R.string.dlg_msg_widget_setting_no_valid_tel_no),
            place(MyauAppWidget4x1Provider::class.java, R.layout.app_widget_4x1).text(R.id.errorText))

        forgetWidgets()
        // Login is still set, so only the agreement gate is tested here.
        CommonDataProvider.saveIsCompleteAgreementProcess(false)
        assertEquals(context.getString(R.string.dlg_msg_widget_setting_please_ppm),
            place(MyauAppWidget4x1Provider::class.java, R.layout.app_widget_4x1).text(R.id.errorText))

        forgetWidgets()
        // The agreement is still unset from above, yet the login text shows, so the login gate is
        // checked before the agreement gate.
        CommonDataProvider.saveAuIdLogin(false)
        val loggedOut = place(MyauAppWidget4x1Provider::class.java, R.layout.app_widget_4x1)
        assertEquals(context.getString(R.string.dlg_msg_widget_setting_please_login), loggedOut.text(R.id.errorText))
        assertEquals(View.VISIBLE, loggedOut.findViewById<View>(R.id.errorText)!!.visibility)
        assertEquals(View.GONE, loggedOut.findViewById<View>(R.id.graphArea)!!.visibility)
    }
}
