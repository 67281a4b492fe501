/*
 * Starts the app the way a launcher would, using the manifest's launch intent for the package, and
 * snapshots the resulting screen. If the launcher activity starts another activity, that one is
 * built from the recorded intent and is the screen captured; otherwise the launcher itself is. The
 * decor view is measured and laid out at a fixed 1080x1920 and drawn into a bitmap, which needs
 * native graphics mode. The view tree is then written as indented text beside the image.
 */
package com.lanretix.cs.app001

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: starts the manifest's application and its launcher activity under
 * Robolectric and writes what the screen shows to target/start-screen.png and the view tree to
 * target/start-screen.txt.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun startsTheManifestsApplicationAndLauncher() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("com.lanretix.cs.app001", app.packageName)
        // target is resolved against the working directory, and mkdirs creates it when it is
        // missing.
        val out = File("target").apply { mkdirs() }
        // the device has the system WebView that Agreement checks for
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.webview"; enabled = true }
        })
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val launcher = Robolectric.buildActivity(type, launch).setup().get()
        // the launcher hands on to the main screen (Agreement opens MyauCordovaActivity): show that one
        val next = shadowOf(launcher).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = next?.component?.let { Robolectric.buildActivity(Class.forName(it.className) as Class<Activity>, next).setup() }
        // Falls back to the launcher when it started nothing.
        val activity = screen?.get() ?: launcher
        // the launch queue runs on AsyncTask threads and posts back to the main looper
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        val root = activity.window.decorView
        // Measuring with EXACTLY specs and laying out at the same bounds gives every view its size
        // before draw. Without this, the hierarchy would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "start-screen.txt").writeText(
            "${app.javaClass.name} started ${launcher.javaClass.name}" +
                (if (activity !== launcher) ", which opened ${activity.javaClass.name}" else "") + "\n" + tree(root, ""))
        // ends Cordova's page-load timeout (20 s of real time; Robolectric's WebView never finishes a page), which would otherwise show its error dialog during a later test
        screen?.pause()?.stop()?.destroy()
    }

    /**
     * Writes one line per view: the indent, the class simple name, #entry when the id resolves,
     * and the quoted text for a TextView. It then recurses into children with two more spaces of
     * indent. Ids of zero or less are skipped, and runCatching drops ids that have no resource
     * entry. For example, a TextView with id title and text Hi, one level down, gives two spaces
     * then TextView #title "Hi".
     */
    private fun tree(view: View, indent: String): String {
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? android.widget.TextView)?.text?.let { " \"$it\"" } ?: ""
        val line = "$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text\n"
        if (view !is ViewGroup) return line
        return line + (0 until view.childCount).joinToString("") { tree(view.getChildAt(it), "$indent  ") }
    }
}
