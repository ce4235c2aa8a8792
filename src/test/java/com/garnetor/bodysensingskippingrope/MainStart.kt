package com.garnetor.bodysensingskippingrope

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import com.welsalia.common.R as CommonR

/**
 * The start command (not a test of the suite; run by name, see README): starts the backend
 * stand-in on this machine, launches MainActivity in Robolectric, agrees to the privacy policy
 * if it asks, and writes the first screen to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainStart : AppTest() {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // On a first run the privacy dialog is agreed to; if already agreed, nothing is clicked.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.findViewById<View>(CommonR.id.btn_submit)?.performClick()
        idle()
        val root = activity.window.decorView
        // The decor view has its laid-out size here; native graphics mode makes the drawing real.
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        // Relative to the working directory; the target folder must exist or the write throws.
        val file = File("target/start-screen.png")
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("backend: ${backend.url("/")}  screenshot: ${file.absolutePath}")
    }
}
