package com.welsalia.common

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.garnetor.bodysensingskippingrope.AppTest
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.LoginChannel
import com.welsalia.common.plugin.HuaweiLoginPlugin
import com.welsalia.common.plugin.ISharePlugin
import com.welsalia.common.plugin.IWeChatCustomerServicePlugin
import com.welsalia.common.plugin.SearchAdPlugin
import com.welsalia.common.util.AdConfigHelper
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PluginsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication() as AhzyApplication
    private val calls = mutableListOf<List<Any?>>()

    /** A plugin of the caller's that notes each call with its arguments, or answers with [answer]. */
    private inline fun <reified T> plugin(noinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += listOf<Any?>(method.name) + args.orEmpty()
            answer(method.name)
        } as T

    /** No plugin of this slot is left from an earlier test. */
    private fun unregister(field: String) =
        AhzyLib::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)

    @Test
    fun sharesReachThePluginWithTheirArgumentsInPlace() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        unregister("mSharePlugin")
        AhzyLib.shareImage(activity, "image")

        AhzyLib.registerSharePlugin(plugin<ISharePlugin>(), "wx-id", "wx-secret", "qq-id", "qq-key")
        AhzyLib.shareImage(activity, "image", "title", "thumb", ISharePlugin.SharePlatform.Qq)
        AhzyLib.shareVideo(activity, "video-url", "title", "desc", "thumb", null, null)
        AhzyLib.shareMusic(activity, "music-url", "jump-url", "title", "desc", "thumb")
        AhzyLib.shareH5(activity, "h5-url", "title", "desc", "thumb")
        AhzyLib.releaseShare(activity)
        assertEquals(
            listOf(
                listOf("init", app, "qq-id", "qq-key", "wx-id", "wx-secret"),
                listOf("shareImage", activity, "image", "title", "thumb", false, ISharePlugin.SharePlatform.Qq, null),
                listOf("shareVideo", activity, "title", "desc", "video-url", "thumb", true, null, null),
                listOf("shareMusic", activity, "title", "desc", "jump-url", "music-url", "thumb", true, null, null),
                listOf("shareH5", activity, "title", "desc", "h5-url", "thumb", true, null, null),
                listOf("release", activity)
            ), calls
        )
        assertTrue(app.isBgSplashAdPaused)
        AhzyLib.pauseBgSplashAd(0)
    }

    @Test
    fun splashPauseResumesAfterItsDelay() {
        AhzyLib.pauseBgSplashAd(100)
        assertTrue(app.isBgSplashAdPaused)
        waitFor { true.takeIf { !app.isBgSplashAdPaused } }

        // a later pause replaces the earlier timer
        AhzyLib.pauseBgSplashAd(100)
        AhzyLib.pauseBgSplashAdFor30s()
        Thread.sleep(300)
        assertTrue(app.isBgSplashAdPaused)
        AhzyLib.resumeBgSplashAd()
        assertFalse(app.isBgSplashAdPaused)
        AhzyLib.pauseBgSplashAd(0)
    }

    @Test
    fun customerServiceThroughThePluginOrAHiddenPage() = runBlocking {
        var outcome = "none"
        unregister("mWeChatCustomerServicePlugin")
        AhzyLib.startCustomerService(app, { outcome = "ok" }, { outcome = "fail" })
        assertEquals("none", outcome)

        val service = object : IWeChatCustomerServicePlugin {
            override fun init(appId: String, corpId: String, secret: String) {
                calls += listOf(appId, corpId, secret)
            }

            override suspend fun startCustomerService(context: Context, onSuccess: () -> Unit, onFail: (Throwable) -> Unit) {
                calls += listOf(context)
                onSuccess()
            }
        }
        AhzyLib.registerWeChatCustomerServicePlugin(service, "wx-id", "corp-id", "scope-secret")
        AhzyLib.startCustomerService(app, { outcome = "ok" }, { outcome = "fail" })
        assertEquals(listOf(listOf("wx-id", "corp-id", "scope-secret"), listOf(app)), calls)
        assertEquals("ok", outcome)

        outcome = "none"
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        AhzyLib.startCustomerService(activity, "https://kf.example/chat", { outcome = "ok" }, { outcome = "fail: $it" })
        val page = content.getChildAt(content.childCount - 1) as WebView
        assertEquals("https://kf.example/chat", shadowOf(page).lastLoadedUrl)
        // the page sends the user on to the other app's link
        val request = plugin<WebResourceRequest> { Uri.parse("weixin://dl/business/?t=1") }
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, request))
        assertEquals("ok", outcome)
        assertEquals("weixin", shadowOf(app).nextStartedActivity.data!!.scheme)
        assertEquals(-1, content.indexOfChild(page))
    }

    @Test
    fun shieldDeviceAsksTheBackendOnceADay() = runBlocking {
        val asked = backend.received["shield"].orEmpty().size
        backend.failing += "app/shield-device"
        try {
            assertFalse(AdConfigHelper.shieldDevice("privacyPolicy"))
        } finally {
            backend.failing -= "app/shield-device"
        }
        assertTrue(AdConfigHelper.shieldDevice("privacyPolicy"))
        assertFalse(AdConfigHelper.shieldDevice("privacyPolicy"))
        AhzyLib.shieldDevice()
        assertEquals(listOf(mapOf("shieldType" to "privacyPolicy")), backend.received["shield"]!!.drop(asked))
    }

    @Test
    fun searchAdPluginWaitsForTheAuditOnceAndHuaweiLoginForItsChannel() = runBlocking {
        unregister("mSearchAdPlugin")
        val configs = mutableListOf<Any?>()
        val searchAd = object : SearchAdPlugin {
            override fun init(application: AhzyApplication, configList: List<Map<String, Any?>>, isDebug: Boolean) {
                configs.addAll(configList)
            }
        }
        UserManager.setAgreement(app)
        try {
            backend.adConfig = mapOf("auditing" to true)
            AdConfigHelper.refresh()
            AhzyLib.registerSearchAdPlugin(searchAd, false, false)
            assertTrue(configs.isEmpty())
        } finally {
            backend.adConfig = emptyMap()
            AdConfigHelper.refresh()
        }
        AhzyLib.registerSearchAdPlugin(searchAd, false, false)
        AhzyLib.registerSearchAdPlugin(searchAd, false, false)
        assertEquals(backend.searchAdConfig, configs)

        AhzyLib.addHuaweiPlugin(plugin<HuaweiLoginPlugin>())
        assertFalse(AhzyLib.isSupportLogin(LoginChannel.HUAWEI))
        AhzyLib.ahzyConfig.testConfig = AhzyConfig.TestConfig("huawei")
        assertTrue(AhzyLib.isSupportLogin(LoginChannel.HUAWEI))
    }
}
