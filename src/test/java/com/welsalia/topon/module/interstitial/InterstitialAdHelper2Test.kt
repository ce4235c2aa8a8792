package com.welsalia.topon.module.interstitial

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.garnetor.bodysensingskippingrope.AppTest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class InterstitialAdHelper2Test : AppTest() {
    private fun <T> cell(value: T) = Ref.ObjectRef<T>().apply { element = value }

    @Test
    fun aWinningSplashWaitsUntilTheScreenIsResumed() {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().pause()
        val splashView = View(screen.get())
        val splash = object : CSJSplashAd {
            override fun getMediationManager() = null
            override fun setSplashAdListener(listener: CSJSplashAd.SplashAdListener?) {}
            override fun getSplashView() = splashView
        }
        val prices = mutableListOf<Float>()
        runBlocking {
            InterstitialAdHelper2().mixedSplashCoroutine(
                cell<Float?>(2500f), cell<Float?>(1000f), { prices += it }, null, screen.get(),
                cell(null), cell<CSJSplashAd?>(splash), "splash", "inter"
            )
        }
        screen.resume()
        idle()
        assertEquals(listOf(2.5f), prices)
        assertEquals(screen.get().findViewById<View>(android.R.id.content), splashView.parent)
    }
}
