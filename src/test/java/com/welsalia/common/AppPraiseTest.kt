package com.welsalia.common

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.garnetor.bodysensingskippingrope.AppTest
import com.welsalia.common.util.AdConfigHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sp.spGetInt

class AppPraiseTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<Pair<Boolean, String?>>()

    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    private fun praises() = backend.received["praise"].orEmpty().map { (it as Map<*, *>)["type"] }

    @Test
    fun praiseCountsAfterTheWaitAndNotBefore() = runBlocking {
        AhzyLib.gotoAppStoreComment(app, owner, "好用", 1) { ok, message -> results += ok to message }
        assertEquals(false to "无法打开应用商店", results.last())

        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.store"; name = "Store" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}")), store
        )
        val before = praises().size
        // the check comes two seconds after the jump, past the one second asked
        AhzyLib.gotoAppStoreComment(app, owner, "好用", 1) { ok, message -> results += ok to message }
        assertEquals(true to null, results.last())
        assertEquals("com.store", shadowOf(app).nextStartedActivity.`package`)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("好用", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("好评文案已复制到剪贴板", ShadowToast.getTextOfLatestToast())
        assertEquals(2, app.spGetInt("gotoAppStoreCommentSwitcher"))
        waitFor { praises().drop(before).takeIf { it.containsAll(listOf("JUMP", "PRAISE")) } }

        AhzyLib.gotoAppStoreComment(app, owner, "", 60) { ok, message -> results += ok to message }
        assertEquals(false to "未好评", results.last())
    }

    @Test
    fun missingAssetsFileFails() = runBlocking {
        AhzyLib.gotoAppStoreRandomComment(app, owner, "praise_missing.txt", 1) { ok, message -> results += ok to message }
        assertEquals(listOf(false to "获取好评内容失败"), results)
    }

    @Test
    fun showSwitchIsRememberedAndTextComesFromTheBackend() = runBlocking {
        try {
            backend.adConfig = mapOf("switches" to mapOf("praise" to true), "numbers" to mapOf("praise" to 100))
            AdConfigHelper.refresh()
            assertTrue(AhzyLib.gotoAppStoreCommentIsShow("praise", true))
            backend.adConfig = mapOf("switches" to mapOf("praise" to true), "numbers" to mapOf("praise" to 0))
            AdConfigHelper.refresh()
            assertTrue(AhzyLib.gotoAppStoreCommentIsShow("praise", true))
            assertFalse(AhzyLib.gotoAppStoreCommentIsShow("praise", false))
        } finally {
            backend.adConfig = emptyMap()
            AdConfigHelper.refresh()
        }

        assertEquals("", AhzyLib.getAppPraiseContent())
        assertEquals(backend.praiseTemplate, waitFor { AhzyLib.getAppPraiseContent().ifEmpty { null } })
    }
}
