package com.application.koinbazar

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, not a test (surefire leaves it out; run it with mvn -q test -Dtest=LaunchApp): starts
 * the stand-in server, launches the launcher activity as Android does (the application first),
 * follows each screen that opens, prints its visible text and saves a PNG of it in target/launch.
 * Where a screen waits for the user, the taps in launch.taps (view ids, in order) go on. It launches
 * twice: a first launch, then the next one.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AppTest() {
    private val outDir = File(System.getProperty("launch.out", "target/launch")).apply { mkdirs() }
    private var screen = 0

    @Test
    fun launch() {
        val taps = System.getProperty("launch.taps", "tvNext,tvNext,getStarted,nav_orders,without_orders_login_btn").split(",").filter { it.isNotBlank() }
        run("first launch", taps)
        run("next launch", emptyList())
    }

    private fun run(title: String, taps: List<String>) {
        println("== $title")
        var activity: Activity = Robolectric.buildActivity(activityClass(launcherActivity())).setup().visible().get()
        val pending = taps.toMutableList()
        while (true) {
            settle()
            show(activity)
            var next = shadowOf(activity).nextStartedActivity
            while (next == null && pending.isNotEmpty()) {
                val id = activity.resources.getIdentifier(pending.removeAt(0), "id", activity.packageName)
                activity.findViewById<View>(id)?.performClick()
                settle()
                next = shadowOf(activity).nextStartedActivity
                if (next == null) show(activity)
            }
            if (next == null) break
            activity = Robolectric.buildActivity(activityClass(next.component!!.className), next).setup().visible().get()
        }
    }

    private fun launcherActivity(): String {
        val context = RuntimeEnvironment.getApplication()
        return context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component!!.className
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<Activity>

    /** Lets the screen's timers, requests and animations run for a while. */
    private fun settle() {
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) {
            idleFor(100)
            Thread.sleep(20)
        }
    }

    private fun show(activity: Activity) {
        val name = "${screen++}-${activity.javaClass.simpleName}"
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(outDir, "$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = ArrayList<String>()
        collect(root, texts)
        println("SCREEN $name -> ${png.path}")
        texts.forEach { println("   $it") }
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
