package com.welsalia.common

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.ContentFrameLayout
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.UpdateInfo
import com.welsalia.common.module.web.WebPageFragment
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.plugin.IGravityEnginePlugin
import com.welsalia.common.util.DragUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import com.umeng.analytics.MobclickAgent
import kotlin.jvm.internal.Ref
import org.koin.java.KoinJavaComponent
import retrofit2.HttpException
import timber.log.Timber

object AhzyLib {
    internal var mUpdateInfo: UpdateInfo? = null

    @SensorsDataInstrumented
    private fun initInteractiveAdBannerClick(
        layout: FrameLayout,
        params: MutableMap<String, Any>,
        it: View
    ) {
        MobclickAgent.onEvent(layout.context, "interactive_ad_banner_click", params)
        // A missing url is passed on as an empty string.
        WebPageFragment.start(layout.context, params["url"] as String? ?: "")
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    @SensorsDataInstrumented
    private fun initInteractiveAdFloatClick(
        activity: Activity?,
        layout: FrameLayout?,
        params: MutableMap<String, Any>,
        it: View
    ) {
        MobclickAgent.onEvent(
            activity ?: layout?.context,
            "interactive_ad_float_click",
            params
        )
        WebPageFragment.start(
            activity ?: layout!!.context,
            params["url"] as String? ?: ""
        )
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private fun setFloatImagePosition(imageView: ImageView) {
        val point = DragUtil.getPositionSp(imageView.context)
        // A stored position of (0, 0) is treated as "none saved", so the view keeps its layout
        // position.
        if (point.x != 0f || point.y != 0f) {
            imageView.translationX = point.x
            imageView.translationY = point.y
        }
    }

    /**
     * Unknown network names map to Other rather than failing.
     */
    private fun groMoreNetWorkNameToGravityEngineAdPlatform(network: String): IGravityEnginePlugin.AdPlatform {
        return when (network) {
            "ks" -> IGravityEnginePlugin.AdPlatform.Ks
            "gdt" -> IGravityEnginePlugin.AdPlatform.Gdt
            "baidu" -> IGravityEnginePlugin.AdPlatform.Baidu
            "pangle" -> IGravityEnginePlugin.AdPlatform.Csj
            else -> IGravityEnginePlugin.AdPlatform.Other
        }
    }

    private fun openOtherApp(
        activity: Activity,
        url: String,
        success: () -> Unit,
        fail: (Throwable) -> Unit
    ) {
        val android_content =
            activity.window?.decorView?.rootView?.findViewById<ContentFrameLayout>(
                android.R.id.content
            )
        try {
            val webView = Ref.ObjectRef<WebView?>()
            // Without the content view there is nowhere to attach the WebView, so this goes to
            // fail through the catch below.
            if (android_content == null) {
                throw Throwable("未找到根布局")
            }
            webView.element = WebView(activity)
            // A 1x1 view stays effectively invisible but is still attached, so the page can load
            // and redirect to the other app.
            webView.element!!.layoutParams = ViewGroup.LayoutParams(1, 1)
            webView.element!!.settings.run {
                javaScriptEnabled = true
                allowFileAccess = true //设置可以访问文件
                domStorageEnabled = true
                setAppCacheEnabled(true)
                databaseEnabled = true
                allowFileAccessFromFileURLs = false
            }
            // The client receives the ref and the container, presumably so it can remove the
            // WebView and report success or fail once loading ends.
            webView.element!!.webViewClient =
                OpenOtherAppWebViewClient(webView, android_content, success, fail)
            webView.element!!.loadUrl(url)
            JSHookAop.loadUrl(webView.element, url)
            // Any exception from creating, configuring or attaching the WebView is passed to fail
            // instead of being thrown.
            android_content.addView(webView.element)
        } catch (e: Throwable) {
            fail(e)
        }
    }

    private suspend fun queryUpdateInfo(
        context: Application,
        paramsProvider: IAhzyParamsProvider
    ) {
        // The update info is fetched at most once per process; a failed request leaves it null, so
        // a later call tries again.
        if (mUpdateInfo != null) {
            return
        }
        try {
            mUpdateInfo = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).queryUpdateInfo(
                paramsProvider.getPacketSha(),
                getUmengChannel(context)
            )
        } catch (e: Exception) {
            Timber.Forest.w(e, "isNeedTipUpdate")
        }
    }

    private suspend inline fun <R> runWithCheckAuth(crossinline block: () -> R): R {
        return try {
            block()
        } catch (e: Throwable) {

            // A 401 clears the stored token and user info first, so any silent login starts from a
            // logged-out state; the block is retried at most once.
            if (e is HttpException && e.code() == 401) {
                val application = KoinJavaComponent.get<Application>(Application::class.java)
                clearUserInfo(application) // 清除老的 token、用户信息
                // 静默登录
                when (getLastLoginType()) {
                    LoginType.DEVICE_NUM -> {
                        if (!AhzyLib.ahzyConfig.supportDeviceNumLogin)
                            throw e
                        var isSuccess = false
                        // isSuccess is only read after deviceNumLogin returns, so a retry happens
                        // only if the callback reported success before the suspend call finished.
                        deviceNumLogin { success, _, _ ->
                            if (success) isSuccess = true
                        }
                        if (isSuccess) {
                            return block()
                        }
                    }
                    // These login types cannot be renewed silently, so the login screen is opened
                    // in a new task and the original 401 is still thrown to the caller.
                    LoginType.QQ, LoginType.WECHAT, LoginType.HUAWEI, LoginType.PHONE -> {
                        WeChatLoginActivity.startNewTask(application)
                        throw e
                    }
                    // With no recorded login type, device-number login is tried when the config
                    // supports it; otherwise the user is sent to the login screen.
                    LoginType.UNKNOWN -> {
                        if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                            WeChatLoginActivity.startNewTask(application)
                            throw e
                        }
                        var isSuccess = false
                        deviceNumLogin { success, _, _ ->
                            if (success) isSuccess = true
                        }
                        if (isSuccess) {
                            return block()
                        }
                    }
                }
                // Reached when silent login fails, so the caller sees the original 401 rather than
                // a login error.
                throw e
            } else if (e is HttpException && e.code() == 424) {
                val application = KoinJavaComponent.get<Application>(Application::class.java)
                // 刷新 refresh_token,刷新成功 直接重试
                UserManager.getAuthTokenInfo(application)?.let {
                    val newAuthTokenInfo = refreshToken(application, it.refresh_token)
                    val result = if (newAuthTokenInfo != null) block() else null
                    if (result != null) {
                        return result
                    }
                }
                throw e
            }
            throw e
        }
    }

}
