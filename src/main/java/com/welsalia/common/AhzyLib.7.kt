package com.welsalia.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.GravityInt
import androidx.appcompat.widget.ContentFrameLayout
import androidx.fragment.app.FragmentActivity
import com.welsalia.base.bindingadapter.bindSrcToImage
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.LoginChannel
import com.welsalia.common.data.bean.PayChannel
import com.welsalia.common.data.bean.UpdateInfo
import com.welsalia.common.data.bean.User
import com.welsalia.common.plugin.AliPayPlugin
import com.welsalia.common.plugin.HuaweiLoginPlugin
import com.welsalia.common.plugin.HuifuAliPayPlugin2
import com.welsalia.common.plugin.HuifuWePayPlugin
import com.welsalia.common.plugin.IFuiouPayPlugin
import com.welsalia.common.plugin.IFuiouWePayPlugin
import com.welsalia.common.plugin.QqLoginPlugin
import com.welsalia.common.plugin.WeChatLoginPayPlugin
import com.welsalia.common.util.AdConfigHelper
import com.welsalia.common.util.dragBack
import com.welsalia.common.util.registerDragAction
import com.welsalia.common.widget.FixedWidthImageView
import com.welsalia.topon.module.interstitial.InterstitialAdHelper2
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.umeng.analytics.MobclickAgent
import java.security.InvalidParameterException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Process-wide holder for the config, registered payment and login plugins, and the background
 * splash-ad pause timer. Every entry point resolves the Application through Koin, so Koin must be
 * started before any call.
 */
object AhzyLib {
    var mAhzyConfig = AhzyConfig()
        internal set

    // 最近更新的信息
    private var mUpdateInfo: UpdateInfo? = null

    internal var mAlipayPlugin: AliPayPlugin? = null
    internal var mHuifuAliPayPlugin: HuifuAliPayPlugin2? = null
    internal var mHuifuWePayPlugin: HuifuWePayPlugin? = null
    private var mWeChatLoginPayPlugin: WeChatLoginPayPlugin? = null
    private var mQqLoginPlugin: QqLoginPlugin? = null
    private var mHuaweiLoginPlugin: HuaweiLoginPlugin? = null
    internal var mFuiouPayPlugin: IFuiouPayPlugin? = null
    internal var mFuiouWePayPlugin: IFuiouWePayPlugin? = null

    private var mAutoResumeBgSplashAdJob: Job? = null

    /**
     * 判断是否需要提示更新
     */
    suspend fun isNeedTipUpdate(): Boolean {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // The Application must implement IAhzyParamsProvider; otherwise this cast throws a
        // ClassCastException.
        queryUpdateInfo(application, application as IAhzyParamsProvider)
        // A missing update info counts as version 0, so no tip is shown until a newer versionCode
        // has been fetched.
        val result = (mUpdateInfo?.versionCode ?: 0) > application.versionCode
        if(result.not()) return false
        return mUpdateInfo?.tipsStatus ?: false
    }

    internal fun gravityEngineUserLogout() {

    }

    fun wePay(
        goodId: Long,
        price: Double, reduced: Boolean? = null, map: Map<String, Any?>? = null,
        callback: (success: Boolean, errCode: Int?, failMsg: String?) -> Unit
    ) {
        // The pause happens before the login check, so even a rejected call (10004) suppresses the
        // background splash ad for 30 s.
        pause3e()
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val user = UserManager.getUser(application)
        if (null == user) {
            callback(false, 10004, "please login first!!!")
            return
        }
        // The fallback callback with 10002 runs when no WeChat plugin is registered, or when the
        // plugin call yields null.
        mWeChatLoginPayPlugin?.wePay(
            price, WePayCoroutine(
                price, callback, application, goodId, user, reduced, map
            )
        ) ?: callback(false, 10002, "please register wx pay plugin first!!!")
    }

    /**
     * 使用pay和reducedPay
     */
    @Deprecated(message = "使用pay和reducedPay")
    fun pay(
        activity: Activity,
        payChannel: PayChannel, goodId: Long, price: Double, reduced: Boolean? = null,
        map: Map<String, Any?>? = null,
        callback: (success: Boolean, errCode: Int?, failMsg: String?) -> Unit
    ) {
        val user = getUserInfo(activity)
        // Unlike the channel-specific methods, a missing user throws here instead of reporting
        // 10004 through the callback.
        if (null == user) {
            throw  RuntimeException("please login first")
        }
        when (payChannel) {
            PayChannel.WEPAY -> {
                wePay(goodId, price, reduced, map, callback)
            }
            PayChannel.ALIPAY -> {
                aliPay(activity, goodId, price, reduced, map, callback)
            }
            else -> {
                // Only WEPAY and ALIPAY are routed. Every Fuiou and Huifu channel must use its own
                // entry point.
                throw  InvalidParameterException(
                    "please call pay(activity: Activity, payChannel: PayChannel, " +
                            "goodInfo: GoodInfo, callback: (success: Boolean, errCode: Int?, " +
                            "failMsg: String?) -> Unit)"
                )
            }
        }
    }

    fun isSupportPayChannel(payChannel: PayChannel): Boolean {
        return when (payChannel) {
            PayChannel.WEPAY -> {
                mWeChatLoginPayPlugin != null
            }
            PayChannel.ALIPAY -> {
                mAlipayPlugin != null
            }
            PayChannel.FUIOU_WEPAY -> {
                mFuiouWePayPlugin != null
            }
            PayChannel.FUIOU_ALIPAY -> {
                mFuiouPayPlugin != null
            }
            PayChannel.HUIFU_ALIPAY -> {
                mHuifuAliPayPlugin != null
            }
            PayChannel.HUIFU_WEPAY -> {
                mHuifuWePayPlugin != null
            }
        }
    }

    fun HuifuPay(
        activity: Activity,
        subject: String,
        price: Double, reduced: Boolean? = null,
        map: Map<String, Any?>? = null,
        callback: (success: Boolean, errCode: Int?, failMsg: String?) -> Unit
    ) {
        // Debug builds always send HUIFU_GOOD_NAME in place of the caller's subject. The goodId is
        // 0 in both branches.
        if(BuildConfig.DEBUG) {
            huifuAlipay(activity, HUIFU_GOOD_NAME, 0, price, reduced, map, callback)
        } else {
            huifuAlipay(activity, subject, 0, price, reduced, map, callback)
        }
    }

    fun huifuAlipay(
        activity: Activity,
        goodName: String,
        goodId: Long,
        price: Double, reduced: Boolean? = null,
        map: Map<String, Any?>? = null,
        callback: (success: Boolean, errCode: Int?, failMsg: String?) -> Unit
    ) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val user = UserManager.getUser(application)
        if (null == user) {
            callback(false, 10004, "please login first!!!")
            return
        }
        // Here the pause comes only after the login check, unlike wePay, and uses the default
        // 30000 ms delay.
        pauseBgSplashAd()
        MainScope().launch {
            HuifuAliPayRunner(
                price, activity, goodName, callback, application, goodId, user, reduced, map
            )
        }
    }

    fun huifuWepay(
        activity: Activity,
        goodName: String,
        goodId: Long,
        price: Double, reduced: Boolean? = null,
        map: Map<String, Any?>? = null,
        callback: (success: Boolean, errCode: Int?, failMsg: String?) -> Unit
    ) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val user = UserManager.getUser(application)
        if (null == user) {
            callback(false, 10004, "please login first!!!")
            return
        }
        pauseBgSplashAd()
        MainScope().launch {
            HuifuPayCoroutine(
                price, activity, goodName, callback, application, goodId, user, reduced, map
            )
        }
    }

    fun login(
        activity: Activity, loginChannel: LoginChannel,
        callback: (success: Boolean, user: User?, errCode: Int?, errMsg: String?) -> Unit
    ) {
        when (loginChannel) {
            LoginChannel.QQ -> {
                qqLogin(activity, callback)
            }
            LoginChannel.WECHAT -> {
                weChatLogin(callback)
            }
            LoginChannel.HUAWEI -> {
                huaweiLogin(activity, callback)
            }
        }
    }

    suspend fun logout() {
        // The remote logout runs first; if it throws, the local user info is not cleared.
        mAhzyConfig.userProxy.logout()
        clearUserInfo(KoinJavaComponent.get<Application>(Application::class.java))
        gravityEngineUserLogout()
    }

    fun isSupportLogin(loginChannel: LoginChannel): Boolean {
        return when (loginChannel) {
            LoginChannel.QQ -> {
                mQqLoginPlugin != null
            }
            LoginChannel.WECHAT -> {
                mWeChatLoginPayPlugin != null
            }
            LoginChannel.HUAWEI -> {
                // Huawei login also requires the Umeng channel to be exactly "huawei", even when
                // the plugin is registered.
                mHuaweiLoginPlugin != null && getUmengChannel(KoinJavaComponent.get<Application>(Application::class.java)) == "huawei"
            }
        }
    }

    /**
     * Passing null keeps the current config instead of resetting it.
     */
    fun init(ahzyConfig: AhzyConfig?) {
        if (ahzyConfig != null) {
            mAhzyConfig = ahzyConfig
        }
    }

    fun initInteractiveAdBanner(container: FrameLayout) {
        // Any failure while building the banner is only logged, so the container stays as it was
        // or empty.
        try {
            val helper = AdConfigHelper
            if (helper.adIsShow("interactive_ad_banner").not()) return
            val image = helper.extraValue("interactive_ad_banner_image")
            if (image.isNullOrEmpty()) return
            // Views are cleared only once an image is known, so a disabled ad leaves existing
            // content untouched.
            container.removeAllViews()
            val ivInteractiveAd = FixedWidthImageView(container.context)
            ivInteractiveAd.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            bindSrcToImage(ivInteractiveAd, image, null, null)
            val params = mapOf(
                "url" to helper.extraValue("interactive_ad_banner_url")
            )
            MobclickAgent.onEvent(
                container.context,
                "interactive_ad_banner_show",
                params
            )
            ivInteractiveAd.setOnClickListener {
                MobclickAgent.onEvent(
                    container.context,
                    InteractiveAd.INTERACTIVE_AD_BANNER_CLICK,
                    params
                )
                goAdTargetActivity(container.context, params)
            }
            container.addView(ivInteractiveAd)
        } catch (e: Exception) {
            Timber.d("initInteractiveAdBanner error: ${e.message}")
        }
    }

    fun initInteractiveAdFloatImage(
        activity: Activity? = null,
        container: FrameLayout? = null,
        @GravityInt gravity: Int? = null,
        size: Int? = null,
        rightMargin: Int?,
        bottomMargin: Int?
    ) {
        try {
            val helper = AdConfigHelper
            if (helper.adIsShow("interactive_ad_float").not()) return
            val image = helper.extraValue("interactive_ad_float_image")
            if (image.isNullOrEmpty()) return
            val tag = "interactiveAdFloatImage"
            // The default size is 50 dp, and each missing margin defaults to half the size. For
            // example, 50 dp gives 25 dp right and bottom margins.
            val imageSize = size ?: QMUIDisplayHelper.dp2px(activity ?: container?.context, 50)
            // The activity's content frame takes precedence. The container is used only when no
            // activity is given or its content view is not found.
            val parent =
                activity?.window?.decorView?.rootView?.findViewById<ContentFrameLayout>(Window.ID_ANDROID_CONTENT)
                    ?: container
            parent?.let {
                // The fixed tag lets a repeated call replace the earlier float image instead of
                // stacking a second one.
                val oldImageView = it.findViewWithTag<ImageView>(tag)
                if (oldImageView != null) {
                    it.removeView(oldImageView)
                }
            }
            parent?.let {
                // The `!!` cannot fail here. If activity is null, parent can only have come from
                // container, so container is non-null.
                val imageView = ImageView(activity ?: container!!.context)
                imageView.tag = tag
                imageView.layoutParams =
                    FrameLayout.LayoutParams(imageSize, imageSize).apply {
                        this.gravity = gravity ?: Gravity.BOTTOM or Gravity.END
                        this.rightMargin = rightMargin ?: imageSize / 2
                        this.bottomMargin = bottomMargin ?: imageSize / 2
                    }
                bindSrcToImage(imageView, image, null, null)
                val params = mapOf(
                    "url" to helper.extraValue("interactive_ad_float_url")
                )
                MobclickAgent.onEvent(
                    activity ?: container?.context,
                    "interactive_ad_float_show",
                    params
                )
                imageView.setOnClickListener {
                    MobclickAgent.onEvent(
                        activity ?: container?.context,
                        InteractiveAd.INTERACTIVE_AD_FLOAT_CLICK,
                        params
                    )
                    goAdTargetActivity(activity ?: container?.context, params)
                }
                // The 100 passed to registerDragAction and the 300 ms delay below are timing
                // values handed to the drag helpers.
                registerDragAction(imageView, 100)
                // The dragBack call is posted, so it runs after addView below has attached the
                // view.
                imageView.postDelayed({ dragBack(imageView) }, 300)
                it.addView(imageView)
            }
        } catch (e: Exception) {
            Timber.d("initInteractiveAdFloatImage error: ${e.message}")
        }
    }

    fun initInteractiveAdInterstitial(activity: FragmentActivity, placementId: String?) {
        try {
            val helper = AdConfigHelper
            // A configured interactive image takes priority. The early return means the placement
            // interstitial is never shown in that case.
            if (helper.adIsShow("interactive_ad_interstitial") &&
                !helper.extraValue("interactive_ad_interstitial_image").isNullOrEmpty()
            ) {
                val image = helper.extraValue("interactive_ad_interstitial_image")
                Glide.with(activity).asBitmap().load(image)
                    .into(InteractiveAdInterstitialTarget(activity, image))
                return
            }
            // A null or empty placementId shows nothing when the interactive image is off.
            if (!placementId.isNullOrEmpty()) {
                InterstitialAdHelper2.autoShow(activity, placementId)
            }
        } catch (e: Exception) {
            Timber.d("initInteractiveAdInterstitial error: ${e.message}")
        }
    }

    internal fun goAdTargetActivity(
        context: Context?,
        params: Map<String, Any?>?
    ) {
        try {
            // Nothing opens when the params carry no URL under this key.
            val urlObj = params?.get(InteractiveAd.AD_URL_KEY)
            if (urlObj != null) {
                val iFallbackPage = FixedWebView("ad web", urlObj.toString())
                val webView = FullWebViewFragmentHost(iFallbackPage)
                // intent() may return null, in which case nothing is started. A null context
                // likewise starts nothing.
                webView.intent(context)?.let {
                    context?.startActivity(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun weChatLogin(callback: (success: Boolean, user: User?, errCode: Int?, errMsg: String?) -> Unit) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // The fallback 10000 runs when the WeChat plugin is absent. QQ and Huawei both report
        // 10001 for the same case.
        mWeChatLoginPayPlugin?.weChatLogin(
            WeChatLoginCallback(application, callback)
        ) ?: callback(false, null, 10000, "please register wx login plugin first!!!")
    }

    fun qqLogin(
        activity: Activity,
        callback: (success: Boolean, user: User?, errCode: Int?, errMsg: String?) -> Unit
    ) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        mQqLoginPlugin?.qqLogin(
            activity,
            AhzyLibQQLoginCallback(callback, application)
        ) ?: callback(false, null, 10001, "please register qq login plugin first!!!")
    }

    fun huaweiLogin(
        activity: Activity,
        callback: (success: Boolean, user: User?, errCode: Int?, errMsg: String?) -> Unit
    ) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        mHuaweiLoginPlugin?.huaweiLogin(activity, AhzyLibHuaweiLoginCallback(callback, application))
            ?: callback(false, null, 10001, "please register huawei plugin first!!!")
    }

    /**
     * This is a fixed 30 s pause of the background splash ad, used before WeChat pay.
     */
    fun pause3e() {
        pauseBgSplashAd(30000L)
    }

    /**
     * The ad is paused now and resumed automatically after `delay` ms unless a newer call replaces
     * the timer.
     */
    fun pauseBgSplashAd(delay: Long = 30000L) {
        Timber.d("pauseBgSplashAd")
        // Cancelling the previous timer keeps only the latest resume pending. Repeated pay calls
        // therefore extend the pause instead of letting an older timer resume the ad early.
        mAutoResumeBgSplashAdJob?.cancel()
        val application = KoinJavaComponent.get<Application>(Application::class.java) as AhzyApplication
        application.pauseBgSplashAd()
        // GlobalScope keeps the resume timer alive independently of any screen's lifecycle.
        mAutoResumeBgSplashAdJob = GlobalScope.launch {
            autoResumeBgSplashAd(delay)
        }
    }

    private suspend fun autoResumeBgSplashAd(delay: Long) {
        delay(delay)
        val application = KoinJavaComponent.get<Application>(Application::class.java) as AhzyApplication
        application.resumeBgSplashAd()
    }
}
