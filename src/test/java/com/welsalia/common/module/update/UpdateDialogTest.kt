package com.welsalia.common.module.update

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garnetor.bodysensingskippingrope.AppTest
import com.welsalia.common.AhzyLib
import com.welsalia.common.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class UpdateDialogTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** AhzyLib.checkAppUpdate for [info] from the backend, as a screen calls it. */
    private fun checkAppUpdate(info: Map<String, Any?>, force: Boolean = false): Boolean {
        backend.updateInfo = info
        // The cached info is cleared so that each check fetches from the backend again.
        AhzyLib.mUpdateInfo = null
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The check runs in MainScope, as a screen would run it. await is called only after it
        // completes, so runBlocking never waits on the main thread.
        val result = MainScope().async { AhzyLib.checkAppUpdate(activity, force) }
        waitUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    private val dialog get() = ShadowDialog.getLatestDialog() as UpdateDialog

    /**
     * Both are reset so that later tests see no update.
     */
    @After
    fun forgetUpdateInfo() {
        backend.updateInfo = emptyMap()
        AhzyLib.mUpdateInfo = null
    }

    @Test
    fun aNewerVersionShowsTheDialogAndForceUpdateHasNoLater() {
        val info = mapOf("versionCode" to 101, "tipsStatus" to true, "content" to "修复了已知问题")
        assertTrue(checkAppUpdate(info))
        assertTrue(dialog.isShowing)
        assertEquals("修复了已知问题", dialog.findViewById<TextView>(R.id.updateContent).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.updateCancel).visibility)
        assertTrue(runBlocking { AhzyLib.isNeedTipUpdate() })

        // A forced update hides the later button, so the user must update.
        assertTrue(checkAppUpdate(info, force = true))
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.updateCancel).visibility)
    }

    @Test
    fun anOlderOrMissingVersionShowsNothing() {
        // The latest dialog is noted beforehand, so an unchanged value proves no new dialog was
        // shown.
        val shown = ShadowDialog.getLatestDialog()
        assertFalse(checkAppUpdate(mapOf("versionCode" to 99, "tipsStatus" to true)))
        assertFalse(runBlocking { AhzyLib.isNeedTipUpdate() })
        assertFalse(checkAppUpdate(emptyMap()))
        assertEquals(shown, ShadowDialog.getLatestDialog())
    }

    @Test
    fun confirmDownloadsTheApkWhenNoStoreAnswersElseOpensTheStore() {
        val info = mapOf("versionCode" to 101, "content" to "新版本", "downloadUrl" to backend.url("/download/app.apk"))
        assertTrue(checkAppUpdate(info))
        val confirm = dialog.findViewById<TextView>(R.id.updateConfirm)
        confirm.performClick()
        // The APK is saved as <versionCode>.apk in the external cache, or in the app cache when
        // there is none.
        val apk = File(app.externalCacheDir ?: app.cacheDir, "101.apk")
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // The file must be fully downloaded, 64 × 1024 bytes, by the time the install screen is
        // started.
        assertEquals(64 * 1024L, apk.length())
        assertEquals("下载中（100%）", confirm.text.toString())
        assertFalse(dialog.isShowing)
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)

        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}"))
        shadowOf(app.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.store"; name = "StoreActivity" }
        })
        assertTrue(checkAppUpdate(info))
        dialog.findViewById<View>(R.id.updateConfirm).performClick()
        val store = shadowOf(app).nextStartedActivity
        assertEquals("com.example.store" to market.data, store.`package` to store.data)
    }
}
