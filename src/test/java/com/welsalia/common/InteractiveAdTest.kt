package com.welsalia.common

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import com.garnetor.bodysensingskippingrope.AppTest
import com.rainy.dialog.CommonBindDialog
import com.welsalia.common.module.web.loadedUrl
import com.welsalia.common.module.web.startedPage
import com.welsalia.common.util.AdConfigHelper
import com.welsalia.common.widget.FixedWidthImageView
import com.welsalia.topon.TopOnGlobalCallBack
import com.welsalia.topon.TopOnGlobalHolder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

class InteractiveAdTest : AppTest() {
    private val adUrl = "https://ad.example/landing"
    private val activity by lazy {
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply { setContentView(FrameLayout(this)) }
    }
    private val content get() = activity.findViewById<ViewGroup>(android.R.id.content)

    /** The backend's ad config: [ad] switched [on], with its link and, when given, its image. */
    private fun adConfig(ad: String, on: Boolean, image: String?) {
        backend.adConfig = mapOf(
            "switches" to mapOf(ad to on),
            "extras" to mapOf("${ad}_image" to image, "${ad}_url" to adUrl).filterValues { it != null }
        )
        runBlocking { AdConfigHelper.refresh() }
    }

    private fun clickOpensTheAdPage(view: View) {
        view.performClick()
        assertEquals(adUrl, startedPage().loadedUrl)
    }

    @Before
    fun appStarted() {
        // The app's start fetches the ad config as well: it ends before a test changes the config.
        backend.adConfig = mapOf("switches" to mapOf("app_started" to true))
        waitUntil { AdConfigHelper.adIsShow("app_started") }
    }

    @After
    fun clearAdConfig() {
        TopOnGlobalHolder.globalCallBack = null
        backend.adConfig = emptyMap()
        runBlocking { AdConfigHelper.refresh() }
    }

    @Test
    fun bannerShowsWithItsSwitchAndImage() {
        val container = FrameLayout(activity)
        adConfig("interactive_ad_banner", false, "https://ad.example/banner.png")
        AhzyLib.initInteractiveAdBanner(container)
        adConfig("interactive_ad_banner", true, null)
        AhzyLib.initInteractiveAdBanner(container)
        assertEquals(0, container.childCount)

        adConfig("interactive_ad_banner", true, "https://ad.example/banner.png")
        AhzyLib.initInteractiveAdBanner(container)
        val banner = container.getChildAt(0) as FixedWidthImageView
        clickOpensTheAdPage(banner)
    }

    @Test
    fun floatImageShowsWithItsSwitchAndImageAndStaysWhereItWasDropped() {
        val tag = "interactiveAdFloatImage"
        adConfig("interactive_ad_float", false, "https://ad.example/float.png")
        AhzyLib.initInteractiveAdFloatImage(activity, rightMargin = null, bottomMargin = null)
        assertNull(content.findViewWithTag(tag))

        adConfig("interactive_ad_float", true, "https://ad.example/float.png")
        AhzyLib.initInteractiveAdFloatImage(activity, rightMargin = null, bottomMargin = null)
        val image = content.findViewWithTag<ImageView>(tag)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val time = SystemClock.uptimeMillis()
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -40f, MotionEvent.ACTION_UP to -40f)) {
            image.dispatchTouchEvent(MotionEvent.obtain(time, time + if (action == MotionEvent.ACTION_UP) 500 else 0, action, 200 + dx, 300 + dx, 0))
        }
        assertEquals(-40f to -40f, image.translationX to image.translationY)

        // Shown again, the float image replaces the old one and goes back where it was dropped.
        AhzyLib.initInteractiveAdFloatImage(activity, rightMargin = null, bottomMargin = null)
        val again = content.findViewWithTag<ImageView>(tag)
        assertFalse(image.isAttachedToWindow)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(-40f to -40f, again.translationX to again.translationY)
        clickOpensTheAdPage(again)
    }

    @Test
    fun interstitialShowsItsImageOrElseAnAdOfThePlacement() {
        val png = File.createTempFile("interstitial", ".png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        val loaded = mutableListOf<String>()
        TopOnGlobalHolder.globalCallBack = object : TopOnGlobalCallBack {
            override fun adLoad(adType: TopOnGlobalCallBack.AdType, placementId: String, info: MediationAdEcpmInfo?) { loaded += "$adType $placementId" }
            override fun adError(adType: TopOnGlobalCallBack.AdType, placementId: String, msg: String?) {}
            override fun adClick(adType: TopOnGlobalCallBack.AdType, placementId: String, info: MediationAdEcpmInfo?) {}
            override fun adClose(adType: TopOnGlobalCallBack.AdType, placementId: String, info: MediationAdEcpmInfo?) {}
            override fun adShow(adType: TopOnGlobalCallBack.AdType, placementId: String, info: MediationAdEcpmInfo?) {}
            override fun adVideoEnd(adType: TopOnGlobalCallBack.AdType, placementId: String, info: MediationAdEcpmInfo?, isComplete: Boolean) {}
        }
        val dialog = { activity.supportFragmentManager.findFragmentByTag(CommonBindDialog::class.java.name) as CommonBindDialog<*>? }

        adConfig("interactive_ad_interstitial", true, png.toURI().toString())
        AhzyLib.initInteractiveAdInterstitial(activity, "placement-1")
        waitUntil { dialog() != null }
        assertTrue(loaded.isEmpty())
        clickOpensTheAdPage(dialog()!!.requireView().findViewById(R.id.iv_ad))
        idle()
        assertNull(dialog())

        adConfig("interactive_ad_interstitial", false, png.toURI().toString())
        AhzyLib.initInteractiveAdInterstitial(activity, "placement-1")
        adConfig("interactive_ad_interstitial", true, null)
        AhzyLib.initInteractiveAdInterstitial(activity, "placement-2")
        idle()
        assertNull(dialog())
        assertEquals(listOf("INTERSTITIAL placement-1", "INTERSTITIAL placement-2"), loaded)
    }
}
