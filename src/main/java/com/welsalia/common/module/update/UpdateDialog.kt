/*
 * Shows an update prompt whose layout, top image and confirm-button background can be replaced
 * through the library config. A confirm tap either downloads the APK directly or falls back to
 * app-store options. gotoAppStore tries the brand store, then the generic store, then a web page
 * when no URL remains, and only then downloads. downloadInstallApk reuses a cached APK keyed by
 * versionCode or downloads one on IO. If the download fails, it clears the URL fields and returns
 * to gotoAppStore.
 */
package com.welsalia.common.module.update

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.welsalia.base.util.AppInstaller
import com.welsalia.common.AhzyLib
import com.welsalia.common.R
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.util.AppStoreUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.io.File
import org.koin.java.KoinJavaComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateDialog(
    context: Context,
    content: String?,
    private val versionCode: Int,
    private val forceUpdate: Boolean = false,
    private var useDownloadUrl: Boolean = false,
    private var downloadUrl: String? = null
) : Dialog(context, R.style.mydialog), View.OnClickListener {

    private lateinit var mUpdateLaterBtn: TextView
    private lateinit var mUpdateNowBtn: TextView

    init {
        val ahzyConfig = AhzyLib.ahzyConfig
        // A custom layout must still contain the topImage, updateContent, updateCancel and
        // updateConfirm ids, because the lookups below assume they exist.
        ahzyConfig.updateDialogLayoutId?.let {
            setContentView(it)
        } ?: setContentView(R.layout.dialog_update)

        ahzyConfig.updateDialogTopDrawableId?.let {
            findViewById<ImageView>(R.id.topImage).setImageResource(it)
        }

        findViewById<TextView>(R.id.updateContent).text = content

        mUpdateLaterBtn = findViewById(R.id.updateCancel)
        mUpdateNowBtn = findViewById(R.id.updateConfirm)

        ahzyConfig.updateBtnBgDrawableId?.let {
            mUpdateNowBtn.background = AppCompatResources.getDrawable(context, it)
        }

        mUpdateLaterBtn.setOnClickListener(this)

        mUpdateNowBtn.setOnClickListener(this)

        // Cancelling is also disabled below, so a forced update leaves no close control in the
        // dialog except a finished download.
        if (forceUpdate) {
            mUpdateLaterBtn.visibility = View.GONE
        }

        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    private fun downloadInstallApk(): Boolean {
        // For example, versionCode 42 gives "<cache>/42.apk", using external cache when available
        // and internal cache otherwise.
        val savePath = "${context.externalCacheDir?.path ?: context.cacheDir.path}/$versionCode.apk"
        val file = File(savePath)
        if (file.exists()) {
            AppInstaller.installApp(context, savePath)
            // Returning false keeps both buttons enabled, since no download is running.
            return false
        } else {
            MainScope().launch(Dispatchers.IO) {
                val body = try {
                    KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).download(downloadUrl!!)
                } catch (e: Exception) {
                    null
                }
                if (body != null) {
                    AppStoreUtil.saveFile(context, body, savePath) { total, downloadSize ->
                        mUpdateNowBtn.text =
                            "下载中（${(100f * downloadSize / total).toInt()}%）"
                        // The dialog closes only when the downloaded size equals the total
                        // exactly.
                        if (total == downloadSize) {
                            dismiss()
                        }
                    }
                } else {
                    // 下载失败
                    useDownloadUrl = false
                    // Clearing the URL makes the gotoAppStore retry end at the web page instead of
                    // starting another download.
                    downloadUrl = null
                    withContext(Dispatchers.Main) {
                        gotoAppStore()
                    }
                }

            }
            // True tells the caller a download started, so it disables both buttons.
            return true
        }
    }


    /**
     * 跳转到应用商店
     */
    private fun gotoAppStore() {
        if (AppStoreUtil.gotoPhoneBrandStore(context)) {
            return
        }
        val launchAppDetail = AppStoreUtil.gotoAppStore(context)
        if (launchAppDetail) {
            return
        }

        if (downloadUrl.isNullOrEmpty()) {
            AppStoreUtil.openYingYongBaoH5(context)
            return
        }

        if (downloadInstallApk()) {
            mUpdateLaterBtn.isEnabled = false
            mUpdateNowBtn.isEnabled = false
        }
    }


    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.updateCancel -> {
                dismiss()
            }
            R.id.updateConfirm -> {
                // Without the flag, the store chain still downloads as a last resort when a URL is
                // present.
                if (useDownloadUrl && !downloadUrl.isNullOrEmpty()) {
                    if (downloadInstallApk()) {
                        mUpdateLaterBtn.isEnabled = false
                        mUpdateNowBtn.isEnabled = false
                    }
                } else {
                    gotoAppStore()
                }
            }
        }
        // The tap is reported to analytics after it has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
}
