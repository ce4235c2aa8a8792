package com.welsalia.common.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.welsalia.base.util.AppInstaller
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import java.io.File

/**
 * Opens this app's page in an app store, or saves a downloaded APK.
 */
object AppStoreUtil {
    /**
     * Keyed by the lower-cased Build.BRAND; brands that share a store map to the same package.
     */
    private val brandStores = mapOf(
        "huawei" to "com.huawei.appmarket",
        "honor" to "com.hihonor.appmarket",
        "xiaomi" to "com.xiaomi.market",
        "redmi" to "com.xiaomi.market",
        "oppo" to "com.heytap.market",
        "oneplus" to "com.heytap.market",
        "realme" to "com.heytap.market",
        "vivo" to "com.bbk.appstore",
        "meizu" to "com.meizu.mstore",
        "samsung" to "com.sec.android.app.samsungapps"
    )

    /** Opens the page in the store of the phone's brand; false when that store is not there. */
    fun gotoPhoneBrandStore(context: Context): Boolean {
        // For a brand not in the map, this returns false without trying anything.
        val store = brandStores[Build.BRAND.lowercase()] ?: return false
        // Returns false when that store package is not installed, because start catches
        // ActivityNotFoundException.
        return start(context, marketIntent(context).setPackage(store))
    }

    /**
     * Opens the page in any app that takes market links; with [forcedSkipSystemBrowser] a browser
     * does not count.
     */
    fun gotoAppStore(context: Context, forcedSkipSystemBrowser: Boolean = false): Boolean {
        val intent = marketIntent(context)
        // Every app that opens a bare http link counts as a browser.
        val browsers = context.packageManager
            .queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)
            .map { it.activityInfo.packageName }.toSet()
        // Takes the first handler in query order, skipping browsers when asked to; with no handler
        // left, it returns false.
        val store = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .map { it.activityInfo.packageName }
            .firstOrNull { !forcedSkipSystemBrowser || it !in browsers } ?: return false
        // Pinned to the chosen package, so that app opens directly.
        return start(context, intent.setPackage(store))
    }

    /** Opens the page on YingYongBao's site in a browser. */
    fun openYingYongBaoH5(context: Context) {
        // The result is ignored; with no browser installed, nothing opens.
        start(
            context,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=${context.packageName}"))
        )
    }

    /**
     * Writes the body to [savePath], telling [progress] (on the main thread) the total and saved
     * bytes; the file appears only once it is whole, and is then handed to the installer.
     */
    suspend fun saveFile(
        context: Context,
        body: ResponseBody,
        savePath: String,
        progress: (total: Long, downloadSize: Long) -> Unit
    ) {
        // Writing to a .part file means a half-written download never sits at savePath.
        val part = File("$savePath.part")
        // The length is -1 when the server does not send it.
        val total = body.contentLength()
        var saved = 0L
        body.byteStream().use { input ->
            part.outputStream().use { output ->
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    saved += read
                    // Progress is reported per chunk, and only when the total length is known.
                    if (total > 0) withContext(Dispatchers.Main) { progress(total, saved) }
                }
            }
        }
        // With an unknown length, one final report follows, with the saved size as both total and
        // done, e.g. (52000, 52000).
        if (total <= 0) withContext(Dispatchers.Main) { progress(saved, saved) }
        part.renameTo(File(savePath))
        // The installer is called on the main thread.
        withContext(Dispatchers.Main) { AppInstaller.installApp(context, savePath) }
    }

    private fun marketIntent(context: Context) =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * Only a missing activity turns into false; any other error propagates.
     */
    private fun start(context: Context, intent: Intent) = try {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
