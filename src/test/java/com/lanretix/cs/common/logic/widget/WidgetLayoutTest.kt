package com.lanretix.cs.common.logic.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.FrameLayout
import android.widget.RemoteViews
import com.lanretix.cs.app001.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xmlpull.v1.XmlPullParser

/** The five widget providers in the manifest, their provider info and the layouts the widget code draws into. */
@RunWith(RobolectricTestRunner::class)
class WidgetLayoutTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun eachProviderNamesALayoutThatRemoteViewsCanShow() {
        val receivers = context.packageManager.queryBroadcastReceivers(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName), PackageManager.GET_META_DATA)
        val layouts = receivers.associate { ri ->
            val xml = context.resources.getXml(ri.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
            while (xml.next() != XmlPullParser.START_TAG) continue
            ri.activityInfo.name.substringAfterLast('.') to
                xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
        }
        assertEquals(mapOf(
            "MyauAppWidgetProvider" to R.layout.app_widget_5x1,
            "MyauAppWidgetResizableProvider" to R.layout.app_widget_2x2,
            "MyauAppWidget4x1Provider" to R.layout.app_widget_4x1,
            "MyauAppWidget4x2Provider" to R.layout.app_widget_4x2,
            "MyauAppWidget5x2Provider" to R.layout.app_widget_5x2), layouts)

        for (layout in layouts.values) {
            val views = RemoteViews(context.packageName, layout)
            views.setTextViewText(R.id.errorText, "msg")
            val root = views.apply(context, FrameLayout(context))
            for (id in listOf(R.id.dataCapacityArea, R.id.errorText, R.id.graphContentView, R.id.swapBtn, R.id.page_dot5)) {
                assertNotNull(context.resources.getResourceName(id), root.findViewById(id))
            }
            val chart = layout == R.layout.app_widget_4x2 || layout == R.layout.app_widget_5x2
            assertEquals(chart, root.findViewById<android.view.View>(R.id.chartGraph) != null)
        }
    }
}
