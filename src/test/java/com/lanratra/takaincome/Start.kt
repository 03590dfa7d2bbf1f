/*
 * Starts the app as a launcher tap would, without a device, and saves how the first window looks.
 */
package com.lanratra.takaincome

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start (not part of the test run): launches the launcher activity as Android would, lets the
 * main looper run, and saves a picture of the window to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppHarness() {

    @Test
    fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The activity class comes from the launch intent's component, so the picture always
        // follows the launcher activity declared in the manifest.
        val type = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val window = Robolectric.buildActivity(type, launch).setup().get().window.decorView
        // Each round sleeps 20 ms and moves the looper clock on 60 ms, about 1 s of real time and
        // 3 s of looper time, so delayed posts and results from background threads can show.
        repeat(50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        }
        // The bitmap uses the window's size after setup, and NATIVE graphics mode lets draw
        // produce real pixels.
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        FileOutputStream("target/start.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${type.simpleName}; its window is in target/start.png")
    }
}
