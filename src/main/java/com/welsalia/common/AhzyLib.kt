/*
 * Gathers the app's account, payment, sharing, ad-tracking and update entry points behind one
 * singleton that other code calls directly. Login and token refresh put a fixed Basic value into
 * the shared Authorization entry of ApiHeaders.COMMON_HEADERS while the request runs. They then
 * either store the returned token there or restore the saved one. Payment entry points check for a
 * locally saved user, pause the background splash ad through a timer job that resumes it later,
 * and hand the work to a coroutine on MainScope. Ad revenue and payment totals kept by UserManager
 * are compared against event thresholds from the store-advertising plugin to choose which
 * conversion events to upload.
 */
package com.welsalia.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.GravityInt
import androidx.appcompat.widget.ContentFrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.whenResumed
import app.net.ApiHeaders
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import com.umeng.analytics.MobclickAgent
import com.welsalia.base.bindingadapter.bindSrcToImage
import com.welsalia.base.coroutine.cache.CacheManager
import com.welsalia.base.util.ClipboardUtil
import com.welsalia.base.util.CodesUtils
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.common.SensorsDataHelper
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.AbTestData
import com.welsalia.common.data.bean.AuthTokenInfo
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.LoginChannel
import com.welsalia.common.data.bean.LoginReq
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.OrderStatusWithOutTokenResp
import com.welsalia.common.data.bean.PayChannel
import com.welsalia.common.data.bean.SendPhoneCodeReq
import com.welsalia.common.data.bean.ShieldDeviceReq
import com.welsalia.common.data.bean.StoreAdvertisingAdIncome
import com.welsalia.common.data.bean.StoreAdvertisingEventOp
import com.welsalia.common.data.bean.TrackEventReq
import com.welsalia.common.data.bean.UpdateInfo
import com.welsalia.common.data.bean.User
import com.welsalia.common.data.bean.UserGoodTokenInfo
import com.welsalia.common.module.mine.vip.AhzyVipViewModel
import com.welsalia.common.module.web.WebPageFragment
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.plugin.AliPayPlugin
import com.welsalia.common.plugin.AsmLogPlugin
import com.welsalia.common.plugin.HuaweiLoginPlugin
import com.welsalia.common.plugin.HuifuAliPayPlugin2
import com.welsalia.common.plugin.HuifuWePayPlugin
import com.welsalia.common.plugin.IFuiouPayPlugin
import com.welsalia.common.plugin.IFuiouWePayPlugin
import com.welsalia.common.plugin.IGravityEnginePlugin
import com.welsalia.common.plugin.ISharePlugin
import com.welsalia.common.plugin.IStoreAdvertisingPlugin
import com.welsalia.common.plugin.ITeenagerPlugin
import com.welsalia.common.plugin.IWeChatCustomerServicePlugin
import com.welsalia.common.plugin.PhoneAutoLoginPlugin
import com.welsalia.common.plugin.QqLoginPlugin
import com.welsalia.common.plugin.SearchAdPlugin
import com.welsalia.common.plugin.WeChatLoginPayPlugin
import com.welsalia.common.util.AdConfigHelper
import com.welsalia.common.util.AppStoreUtil
import com.welsalia.common.util.Base64Util
import com.welsalia.common.util.ChannelUtil
import com.welsalia.common.util.CryptoUtil
import com.welsalia.common.util.DragUtil
import com.welsalia.common.util.EmailUtil
import com.welsalia.common.util.dragBack
import com.welsalia.common.util.registerDragAction
import com.welsalia.common.widget.FixedWidthImageView
import com.welsalia.statistics.db.entity.StatisticsEntity
import com.welsalia.topon.TopOnGlobalCallBack
import com.welsalia.topon.module.interstitial.InterstitialAdHelper2
import java.security.InvalidParameterException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.ReplaceWith
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.module.Module
import org.koin.java.KoinJavaComponent
import org.koin.java.KoinJavaComponent.get
import retrofit2.HttpException
import sp.SpUtils
import sp.spGetInt
import sp.spGetString
import sp.spPutApply
import timber.log.Timber
import toast.ToastUtil

/**
 * Process-wide holder for the config, registered payment and login plugins, and the background
 * splash-ad pause timer. Every entry point resolves the Application through Koin, so Koin must be
 * started before any call.
 *
 * Each plugin slot is null until its register call runs, and a later register call replaces the
 * earlier plugin.
 */
object AhzyLib {

    /**
     * Codes passed to the callbacks of login, bind and pay calls: UNREGISTER means the needed
     * plugin slot is still null, and USER_UNLOGIN means no user is saved locally.
     */
    const val ERROR_CODE_UNKNOWN = 10000
    const val ERROR_CODE_UNREGISTER = 10001
    const val ERROR_CODE_NOT_INSTALL = 10002
    const val ERROR_CODE_USER_CANCEL = 10003
    const val ERROR_CODE_USER_UNLOGIN = 10004
    const val ERROR_CODE_ACCOUNT_USED = 10005

    /**
     * Replaced by either init overload and read for userProxy, testConfig, tokenRefreshTime and
     * supportDeviceNumLogin by the methods below.
     */
    internal var mAhzyConfig: AhzyConfig = AhzyConfig()

    /**
     * Internal slots are visible to the rest of the module, while private ones are reached only
     * through this object's methods.
     */
    private var mTeenagerPlugin: ITeenagerPlugin? = null
    internal var mPhoneAutoLoginPlugin: PhoneAutoLoginPlugin? = null
    private var mHuaweiLoginPlugin: HuaweiLoginPlugin? = null
    private var mQqLoginPlugin: QqLoginPlugin? = null
    internal var mWeChatLoginPayPlugin: WeChatLoginPayPlugin? = null
    internal var mAlipayPlugin: AliPayPlugin? = null
    internal var mFuiouPayPlugin: IFuiouPayPlugin? = null
    internal var mFuiouWePayPlugin: IFuiouWePayPlugin? = null

    private var mWeChatCustomerServicePlugin: IWeChatCustomerServicePlugin? = null
    /**
     * Cached result of queryUpdateInfo. Once it is non-null it is never fetched again, so a failed
     * query leaves it null and the next check retries.
     */
    internal var mUpdateInfo: UpdateInfo? = null

    private var mSharePlugin: ISharePlugin? = null

    private var mSearchAdPlugin: SearchAdPlugin? = null

    internal var mHuifuWePayPlugin: HuifuWePayPlugin? = null
    internal var mHuifuAliPayPlugin: HuifuAliPayPlugin2? = null

    private var mAsmLogPlugin: AsmLogPlugin? = null
    private var mGravityEnginePlugin: IGravityEnginePlugin? = null
    private var mStoreAdvertisingPlugin: IStoreAdvertisingPlugin? = null

    /**
     * Holds only the latest pause timer, so a new pause can cancel the pending resume of an
     * earlier one.
     */
    private var mAutoResumeBgSplashAdJob: Job? = null

    /**
     * 商品列表
     */
    private suspend fun getGoodList(goodType: String?): List<GoodInfo> {
        // Unlike getGoodListWithOutToken, this request sends the app's own channel and the Base64
        // device id, so the server picks goods for this install.
        return KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).getGoodList(
            goodType,
            getUmengChannel(KoinJavaComponent.get<Application>(Application::class.java)),
            Base64Util.base64(DeviceUtil.getDeviceId(GlobalContext.get().get<Context>()))
        )
    }

    /**
     * 用户每次支付的打点
     */
    internal suspend fun storeAdvertisingUserPayUpload(payAmount: Int) {
        // Takes the amount of one payment in hundredths: queryAlipaySign passes the discount price
        // times 100, so 10.0 arrives as 1000.
        Timber.d("storeAdvertisingUserPayUpload, payAmount: $payAmount")
        val application = KoinJavaComponent.get<Application>(Application::class.java)

        // 用户的第一次支付
        if (UserManager.isFirstPay(application)) {
            val storeAdvertisingEventOp = StoreAdvertisingEventOp(
                "PAY", "=", 0
            )
            storeAdvertisingUserActionUpload(storeAdvertisingEventOp)
        }

        // The new cumulative total, including this payment, is what the PAY_LTV thresholds below
        // are compared against.
        val payLtv = UserManager.addPayLtv(application, payAmount)

        // 充值ltv用户的打点
        getCvTypeStoreAdvertisingEventOpList("PAY_LTV")?.forEach {
            // The test is on the running total only, so each PAY_LTV entry at or below it is
            // uploaded again on this payment. With entries at 500 and 1000 and a total of 1100,
            // both go out. A null list from a missing plugin skips the loop.
            if (payLtv >= it.opValue) {
                storeAdvertisingUserPayLtvUpload(it, payAmount)
            }
        }

        // 广告ltv用户的打点
        getCvTypeStoreAdvertisingEventOpList("TOTAL_LTV")?.forEach {
            // The total-LTV entries are compared against the pay and ad totals together.
            if (UserManager.getTotalLtv(application) >= it.opValue) {
                // Like the PAY_LTV loop, every TOTAL_LTV entry at or below the stored total is
                // sent on each call.
                storeAdvertisingUserAdLtvUpUpload(it)
            }
        }
    }


    /**
     * 用户 register 的打点
     */
    internal suspend fun storeAdvertisingUserRegisterUpload(loginType: String?) {
        // Uploads the REGISTER event with the login type as custom data; a null login type is sent
        // as a null value in the map.
        Timber.d("storeAdvertisingUserRegisterUpload, loginType: $loginType")
        val storeAdvertisingEventOp = StoreAdvertisingEventOp("REGISTER", "=", 0)
        storeAdvertisingUserActionUpload(storeAdvertisingEventOp, mapOf("loginType" to loginType))
    }

    /**
     * Logs every argument, then forwards them to the gravity plugin under the "topon" source and
     * flushes. With no gravity plugin registered, both plugin calls are skipped.
     */
    internal fun gravityEngineTopOnAd(
        adPlacementId: String,
        adSourceId: String,
        adnType: IGravityEnginePlugin.AdPlatform,
        adType: IGravityEnginePlugin.AdType,
        adEvent: IGravityEnginePlugin.AdEvent,
        ecpm: Float?,
        position: Int?,
        isPlayOver: Boolean?
    ) {
        Timber.d(
            "gravityEngineTopOnAd, adPlacementId: $adPlacementId" +
                    ", adSourceId: $adSourceId" +
                    ", adnType: ${adnType.name}" +
                    ", adType: ${adType.name}" +
                    ", adEvent: ${adEvent.name}" +
                    ", ecpm:$ecpm" +
                    ", duration: $position" +
                    ", isPlayOver: $isPlayOver"
        )
        mGravityEnginePlugin?.gravityEngineTrackAd(
            "topon",
            adPlacementId,
            adSourceId,
            adnType,
            adType,
            adEvent,
            ecpm,
            position,
            isPlayOver
        )
        mGravityEnginePlugin?.flush()
    }

    /**
     * 屏蔽设备
     */
    internal suspend fun shieldDevice(shieldType: String): Boolean {
        // At most one shield request succeeds per formatted date. The date of the last success is
        // kept under lastShieldDeviceDate, and a matching date returns false with no request.
        Timber.d("shieldDevice, shieldType: $shieldType")
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val date = application.spGetString("lastShieldDeviceDate")
        val currentDate =
            SimpleDateFormat("yyyy-MM-DD", Locale.CHINA).format(Date())
        if (date == currentDate) return false
        // 防止网络错误
        val result = runCatching {
            KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).shieldDevice(ShieldDeviceReq(shieldType))
        }
        // Only a successful request records the date, so after a network failure a later call on
        // the same date tries again; the method returns false on failure.
        if (result.isSuccess) {
            application.spPutApply("lastShieldDeviceDate", currentDate)
        }
        return result.getOrDefault(false)
    }

    @SensorsDataInstrumented
    private fun initInteractiveAdBannerClick(
        layout: FrameLayout,
        params: MutableMap<String, Any>,
        it: View
    ) {
        // Logs the banner click with the same params, then opens the url in WebPageFragment,
        // passing an empty string when no url is present.
        MobclickAgent.onEvent(layout.context, "interactive_ad_banner_click", params)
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
        // Works like the banner handler, but the context comes from activity first and falls back
        // to the layout's context; layout must be non-null when activity is null.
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
        // A saved drag position of exactly (0, 0) counts as none, so the view keeps its layout
        // position; any other pair is applied as translation.
        val point = DragUtil.getPositionSp(imageView.context)
        if (point.x != 0f || point.y != 0f) {
            imageView.translationX = point.x
            imageView.translationY = point.y
        }
    }

    private fun groMoreNetWorkNameToGravityEngineAdPlatform(network: String): IGravityEnginePlugin.AdPlatform {
        // Maps mediation network names to gravity platforms; any name not listed gives Other.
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
        // The content view is looked up before the try, but its null check throws inside the try,
        // so a missing content view reaches fail instead of the caller.
        val android_content =
            activity.window?.decorView?.rootView?.findViewById<ContentFrameLayout>(
                android.R.id.content
            )
        try {
            // The WebView is kept in a Ref holder, so the web client receives the same instance
            // that is created below.
            val webView = Ref.ObjectRef<WebView?>()
            if (android_content == null) {
                throw Throwable("未找到根布局")
            }
            webView.element = WebView(activity)
            // The page loads in a 1x1 WebView that is attached to the activity's content view. The
            // client gets the WebView, the content view and both callbacks, so the client decides
            // when success or fail runs.
            webView.element!!.layoutParams = ViewGroup.LayoutParams(1, 1)
            webView.element!!.settings.run {
                javaScriptEnabled = true
                allowFileAccess = true //设置可以访问文件
                domStorageEnabled = true
                databaseEnabled = true
                allowFileAccessFromFileURLs = false
            }
            webView.element!!.webViewClient =
                OpenOtherAppWebViewClient(webView, android_content, success, fail)
            webView.element!!.loadUrl(url)
            JSHookAop.loadUrl(webView.element, url)
            android_content.addView(webView.element)
        } catch (e: Throwable) {
            // Any error while creating, configuring or attaching the WebView goes to fail instead
            // of propagating.
            fail(e)
        }
    }

    private suspend fun queryUpdateInfo(
        context: Application,
        paramsProvider: IAhzyParamsProvider
    ) {
        // Returns at once when an earlier query already succeeded.
        if (mUpdateInfo != null) {
            return
        }
        try {
            mUpdateInfo = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).queryUpdateInfo(
                paramsProvider.getPacketSha(),
                getUmengChannel(context)
            )
        } catch (e: Exception) {
            // Errors are logged and swallowed, leaving mUpdateInfo null, which callers read as no
            // update information.
            Timber.w(e, "isNeedTipUpdate")
        }
    }


    fun saveAppPraiseDeviceRecord(type: String) {
        // Runs on GlobalScope, so the caller does not wait and gets no result.
        GlobalScope.launch {
            saveAppPraiseRecordCoroutine(type)
        }
    }

    /**
     * 存储本地上次登录类型
     */
    internal fun setLastLoginType(loginType: LoginType) {
        // getLastLoginType reads this key before asking the server, and autoLogin and
        // runWithCheckAuth branch on its result.
        SpUtils.spPutCommit(
            KoinJavaComponent.get<Application>(Application::class.java),
            "lastLoginType",
            loginType.name
        )
    }

    /**
     * 根据广告收益与ECPM 回传广告相关 op
     */
    private suspend fun ltvUp(
        application:Application,
        adRevenue: Float,
        adCount: Int,
        maxEcpm: Ref.IntRef,
        multStoreAdvertisingEventOpList: MutableList<StoreAdvertisingEventOp>? = null,
        action: suspend (StoreAdvertisingEventOp) -> Unit
    ) {
        // 累积广告收益
        val adLtvList = multStoreAdvertisingEventOpList?.filter {
            // When a list is passed, the AD_LTV stage checks only the passed entries of that type.
            // With no list, adLtvList is null and the plugin's AD_LTV list is used. Each entry
            // fires when adRevenue is at or above its opValue.
            it.eventType == "AD_LTV"
        }
        (adLtvList ?: getCvTypeStoreAdvertisingEventOpList("AD_LTV"))?.forEach {
            if (adRevenue >= it.opValue) {
                action(it)
            }
        }
        // A passed list that holds an AD_LTV entry ends the method here, so the later stages do
        // not run for it.
        if (!adLtvList.isNullOrEmpty()) {
            return
        }

        // 累积总收益
        val totalLtvList = multStoreAdvertisingEventOpList?.filter {
            it.eventType == "TOTAL_LTV"
        }
        // This stage compares the stored pay-plus-ad total, not adRevenue, against the plugin's
        // TOTAL_LTV list.
        val totalLtv = UserManager.getTotalLtv(application)
        getCvTypeStoreAdvertisingEventOpList("TOTAL_LTV")?.forEach {
            if (totalLtv >= it.opValue) {
                action(it)
            }
        }
        // Returns here when the passed list held a TOTAL_LTV entry.
        if (!totalLtvList.isNullOrEmpty()) {
            return
        }

        // 计算的平均ECPM广告次数大于某一个值时 激活回传
        val avgEcpmList = multStoreAdvertisingEventOpList?.filter {
            it.eventType == "AVG_ECPM_ADUP"
        }
        getCvTypeStoreAdvertisingEventOpList("AVG_ECPM_ADUP")?.forEach {
            // Average eCPM is revenue per ad times 1000: revenue 0.3 over 10 ads gives 30.0. With
            // adCount 0 and positive revenue, the float division gives Infinity and every
            // threshold is met.
            if (adRevenue / adCount * 1000 >= it.opValue) {
                //广告次数和广告ECPM 同时满足
                if (it.logic == "and") {
                    // With "and" the ad count must also reach opValueTwo, which counts as 0 when
                    // null. With "or" the eCPM test alone is enough, and any other logic value
                    // sends nothing.
                    if (adCount >= (it.opValueTwo ?: 0)) {
                        action(it)
                    }
                } else if (it.logic == "or") {
                    //广告次数和广告ECPM 满足某一条件
                    action(it)
                }
            }
        }
        if (!avgEcpmList.isNullOrEmpty()) {
            return
        }

        // 最大ecpm广告上报
        val maxEcpmList = multStoreAdvertisingEventOpList?.filter {
            it.eventType == "MAX_ECPM_ADUP"
        }
        getCvTypeStoreAdvertisingEventOpList("MAX_ECPM_ADUP")?.forEach {
            // maxEcpm holds the largest single value saved by storeAdvertisingAddUserAdLtv, which
            // is an ad's revenue times 1000 as an Int.
            if (maxEcpm.element >= it.opValue) {
                //次数和最大ECPM 同时满足
                if (it.logic == "and") {
                    if (adCount >= (it.opValueTwo ?: 0)) {
                        action(it)
                    }
                } else if (it.logic == "or") {
                    //广告次数和广告ECPM 满足某一条件
                    action(it)
                }
            }
        }
        if (!maxEcpmList.isNullOrEmpty()) {
            return
        }
    }
    

    /**
     * 上报支付行为
     */
    private suspend fun storeAdvertisingUserPayLtvUpload(
        storeAdvertisingEventOp: StoreAdvertisingEventOp,
        payAmount: Int
    ) {
        // Sends the threshold that was met as num and this payment's amount as payAmount along
        // with the event.
        Timber.d("storeAdvertisingUserPayLtvUpload, storeAdvertisingEventOp: $storeAdvertisingEventOp, payAmount: $payAmount")
        storeAdvertisingUserActionUpload(
            storeAdvertisingEventOp,
            mapOf(
                "num" to storeAdvertisingEventOp.opValue,
                "payAmount" to payAmount
            )
        )
    }

    /**
     * 转换广告类型
     */
    private fun topOnAdTypeToGravityEngineAdType(adType: TopOnGlobalCallBack.AdType): IGravityEnginePlugin.AdType? {
        // Ad types other than these five give null, and the TopOn tracking overload then skips the
        // event.
        return when (adType) {
            TopOnGlobalCallBack.AdType.SPLASH -> IGravityEnginePlugin.AdType.Splash
            TopOnGlobalCallBack.AdType.INTERSTITIAL -> IGravityEnginePlugin.AdType.Interstitial
            TopOnGlobalCallBack.AdType.REWARD -> IGravityEnginePlugin.AdType.Reward
            TopOnGlobalCallBack.AdType.BANNER -> IGravityEnginePlugin.AdType.Banner
            TopOnGlobalCallBack.AdType.NATIVE -> IGravityEnginePlugin.AdType.Native
            else -> null
        }
    }

    /**
     * 转换广告平台
     */
    private fun topOnNetWorkFirmIdToGravityEngineAdPlatform(networkFirmId: Int): IGravityEnginePlugin.AdPlatform {
        // Network firm ids not listed give Other; 15 and 46 both map to Csj.
        return when (networkFirmId) {
            28 -> IGravityEnginePlugin.AdPlatform.Ks
            22 -> IGravityEnginePlugin.AdPlatform.Baidu
            15 -> IGravityEnginePlugin.AdPlatform.Csj
            46 -> IGravityEnginePlugin.AdPlatform.Csj
            8 -> IGravityEnginePlugin.AdPlatform.Gdt
            6 -> IGravityEnginePlugin.AdPlatform.Mint
            else -> IGravityEnginePlugin.AdPlatform.Other
        }
    }

    /**
     * Records a forced "error" statistic labelled with action. When e is null, JSONObject.put with
     * a null value leaves ext as an empty object.
     */
    fun addFailStatistics(action: String, e: Throwable?) {
        addStatistics(
            "error",
            action,
            null, JSONObject()
                .put("exception", e?.stackTraceToString()),
            true
        )
    }

    /**
     * Runs on GlobalScope and returns at once; force is true unless the caller passes false.
     */
    fun addStatistics(name: String, label: String?, tag: String?, ext: JSONObject?, force: Boolean = true) {
        GlobalScope.launch {
            AddStatisticsCoroutine(label, name, tag, ext, force,)
        }
    }

    /**
     * 微信登录支付插件
     */
    fun addWeChatPlugin(plugin: WeChatLoginPayPlugin) {
        // Replaces any earlier WeChat plugin without calling init; registerWeChatLoginPayPlugin
        // both stores and initialises.
        this.mWeChatLoginPayPlugin = plugin
    }

    /**
     * 华为登录支付插件
     */
    fun addHuaweiPlugin(plugin: HuaweiLoginPlugin) {
        // Stores the plugin without init; registerHuaweiLoginPlugin also calls init with an app
        // id.
        this.mHuaweiLoginPlugin = plugin
    }

    /**
     * qq登录插件
     */
    fun addQqPlugin(plugin: QqLoginPlugin) {
        // Stores the plugin without init; registerQqLoginPlugin also calls init with an app id.
        this.mQqLoginPlugin = plugin
    }

    /**
     * 商店相关
     */
    fun addStoreAdvertisingPlugin(plugin: IStoreAdvertisingPlugin) {
        // Stores the plugin without the agreement check, init or periodic upload check that
        // registerStoreAdvertisingPlugin performs.
        this.mStoreAdvertisingPlugin = plugin
    }

    /**
     * 自动登录
     */
    internal suspend fun autoLogin() {
        // With no saved token the method returns and makes no server call.
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val authTokenInfo = UserManager.getAuthTokenInfo(application)
        // 本地没有token时直接返回
        if (authTokenInfo == null) {
            return
        } else {
            // Milliseconds left before localExp, where tokenRefreshTime is in seconds. With 600 s
            // left and tokenRefreshTime 3600, 600000 < 3600000, so the token is refreshed. An
            // expired token gives a negative value and is refreshed too.
            val tokenExpireTime = authTokenInfo.localExp - System.currentTimeMillis()
            if (tokenExpireTime < ahzyConfig.tokenRefreshTime * 1000) {
                // 刷新token
                val refreshAuthTokenInfo = refreshToken(application, authTokenInfo.refresh_token)
                // 刷新失败时，上次是设备号登录的才重新登录
                if (refreshAuthTokenInfo == null) {
                    // After a failed refresh, only a device-number account logs in again. Other
                    // types return with the user data as refreshToken left it, which is cleared
                    // after a 401.
                    when (getLastLoginType()) {
                        LoginType.DEVICE_NUM -> {
                            deviceNumLogin(AutoLoginFailureLogger())
                        }
                        else -> {
                        }
                    }
                    // Both branches return, so queryUserInfo is skipped after a failed refresh;
                    // the device-number login stores its own user.
                    return
                }
            }
        }
        // Reached when the token still had enough time or the refresh worked. It reloads the user
        // from the server and throws when no user is saved locally.
        queryUserInfo(application)
    }

    /**
     * 模拟器的判断
     */
    fun isEmulator(): Boolean {
        return true
    }

    /**
     * 清除用户信息
     */
    fun clearUserInfo(context: Context) {
        // Removes the saved user first, then sets the header entry to null; the key stays in the
        // map with a null value.
        UserManager.logout(context)
        ApiHeaders.COMMON_HEADERS["Authorization"] = null
    }

    /**
     * 消耗用户的一个商品token
     */
    suspend fun consumeUserOneGoodToken() {
        KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
            .consumeUserOneGoodToken()
    }

    /**
     * 绑定账号
     * @param activity 当前上下文
     * @param loginChannel 登录渠道
     */
    fun bindAccount(
        activity: Activity, loginChannel: LoginChannel, callback: (Boolean, User?, Int?, String?) -> Unit
    ) {
        // Binding needs a saved user. Only QQ and WECHAT are handled, and any other channel throws
        // IllegalArgumentException.
        if (!userIsLogin(activity)) {
            callback(false, null, ERROR_CODE_USER_UNLOGIN, "请先使用设备号登录")
            return
        }
        when (loginChannel) {
            LoginChannel.QQ -> {
                bindQq(activity, callback)
            }
            LoginChannel.WECHAT -> {
                bindWeChat(callback)
            }
            else -> {
                throw IllegalArgumentException("不支持的绑定渠道")
            }
        }
    }

    /**
     * 绑定微信账号的时候要先使用设备号登录
     */
    fun bindWeChat(callback: (Boolean, User?, Int?, String?) -> Unit) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val ahzyApi = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        // With no WeChat plugin registered, the callback gets ERROR_CODE_UNREGISTER at once.
        mWeChatLoginPayPlugin?.weChatLogin(WeChatLoginCallback(callback, application, ahzyApi))
            ?: callback(
                false,
                null,
                ERROR_CODE_UNREGISTER,
                "please register wechat plugin first!!!"
            )
    }

    /**
     * 绑定华为账号时要先使用设备号登录
     */
    fun bindHuawei(activity: Activity, callback: (Boolean, User?, Int?, String?) -> Unit) {
        val ahzyApi = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        mHuaweiLoginPlugin?.huaweiLogin(activity, HuaweiLoginCallback(callback, activity, ahzyApi))
            ?: callback(
                false,
                null,
                ERROR_CODE_UNREGISTER,
                "please register huawei plugin first!!!"
            )
    }

    /**
     * 绑定qq登录的时候需要先使用设备号登陆
     */
    fun bindQq(activity: Activity, callback: (Boolean, User?, Int?, String?) -> Unit) {
        val ahzyApi = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        mQqLoginPlugin?.qQLogin(activity, QqLoginCallback2(callback, activity, ahzyApi))
            ?: callback(
                false,
                null,
                ERROR_CODE_UNREGISTER,
                "please register qq plugin first!!!"
            )
    }

    ///////////////////////////////////////////////////////////////////////////
    // 支付接口
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 支付宝支付
     */
    fun aliPay(
        activity: Activity,
        goodId: Long,
        price: Double,
        fullScreen: Boolean?,
        payConf: Map<String, Any?>?,
        callback: (Boolean, Int?, String?) -> Unit
    ) {
        // Without a saved user, the callback gets ERROR_CODE_USER_UNLOGIN and the splash ad is not
        // paused.
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val user = UserManager.getUser(application)
        if (user == null) {
            callback.invoke(
                false,
                ERROR_CODE_USER_UNLOGIN,
                "please login first!!!"
            )
            return
        }
        // Pauses the background splash ad for the default 30 s before the payment starts; the
        // timer in pauseBgSplashAd resumes it afterwards.
        pauseBgSplashAd()
        MainScope().launch {
            AlipayPayCoroutine(
                user,
                price,
                goodId,
                application,
                callback,
                fullScreen,
                payConf,
                activity
            ).run()
        }
    }

    /**
     * 鉴权前的支付接口
     */
    @Deprecated("只有原生支付方式支持", ReplaceWith("aliPay"))
    fun aliPayWithOutToken(
        activity: Activity,
        goodName: String,
        price: Double,
        fullScreen: Boolean?,
        payConf: Map<String, Any>?,
        callback: (Boolean, OrderStatusWithOutTokenResp?, Int, String) -> Unit
    ) {
        // 暂停开屏
        pauseBgSplashAd()
        // Unlike aliPay, no saved user is required before the payment starts.
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        MainScope().launch {
            AliPayWithOutTokenCoroutine(
                application,
                price,
                goodName,
                fullScreen,
                payConf,
                callback,
                activity
            )
        }
    }

    /**
     * 支付宝签约
     */
    fun applyAlipaySign(
        activity: Activity,
        goodId: Long,
        price: Double,
        feeAmount: Double,
        payConf: Map<String, Any>?,
        callback: (Boolean, Long?, Int?, String?) -> Unit
    ) {
        // Starts signing without a saved-user check; a null payConf becomes an empty map.
        pauseBgSplashAd()
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        MainScope().launch {
            AlipaySignTask(
                activity,
                callback,
                application,
                goodId,
                price,
                feeAmount,
                payConf ?: emptyMap()
            ).run()
        }
    }

    fun applyAlipayPaySign(
        activity: Activity,
        goodInfo: GoodInfo, payConf: Map<String, Any>?, callback: (Boolean, Int?, String?) -> Unit
    ) {
        // Without a saved user this throws RuntimeException on the caller's thread instead of
        // reporting through the callback.
        if (getUserInfo(activity) == null) {
            throw RuntimeException("please login first")
        }
        pauseBgSplashAd()
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        MainScope().launch {
            AlipaySignCoroutine(
                application,
                goodInfo,
                callback,
                payConf ?: emptyMap(),
                activity
            ).run()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 各渠道登陆回调
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 华为登陆结果的回调
     */
    fun bindHuaweiResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards activity results to the Huawei plugin; nothing happens when no plugin is
        // registered.
        mHuaweiLoginPlugin?.bindActivityResult(requestCode, resultCode, data)
    }

    /**
     * qq登陆结果的回调
     */
    fun bindQqResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mQqLoginPlugin?.bindActivityResult(requestCode, resultCode, data)
    }

    /**
     * Passes the settings straight to CacheManager.
     */
    fun cacheConfig(cacheType: Int, expireTimes: Long, keepCount: Int, maxCount: Int) {
        CacheManager.INSTANCE.cacheConfig(cacheType, expireTimes, keepCount, maxCount)
    }

    /**
     * 百度广告转化初始化
     */
    internal fun bdAdsAppConvertInit() {
        mStoreAdvertisingPlugin?.bdAdsAppConvertInit()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 检测更新
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 检查应用更新
     */
    suspend fun checkAppUpdate(activity: Activity, forceToUpdate: Boolean): Boolean {
        // Update info is fetched once per process; false is returned while it is still missing.
        // Otherwise AppUpdateCoroutine runs on the main dispatcher and its result is returned. The
        // Application must implement IAhzyParamsProvider or the cast throws.
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // 获取版本信息
        queryUpdateInfo(application, application as IAhzyParamsProvider)
        if (mUpdateInfo == null) {
            return false
        }
        return withContext(context = Dispatchers.Main) {
            AppUpdateCoroutine(application, forceToUpdate, activity)
        }
    }

    /** Device-number login for callers that want only whether it worked. */
    suspend fun deviceNumLogin(function: suspend (success: Boolean) -> Unit) =
        deviceNumLogin { success, _, _ -> function(success) }

    /** Device-number login for callers that take a code as well; it is always null. */
    suspend fun deviceNumLogin(callback: suspend (success: Boolean, userInfo: User?, code: Int?, error: String?) -> Unit) =
        deviceNumLogin { success, user, error -> callback(success, user, null, error) }

    /**
     * Logs in with the device id as the account while the Basic header is in place, and on success
     * the new token replaces it. The callback gets (true, user, null) or (false, null, message),
     * and each failure is also recorded through addFailStatistics.
     */
    suspend fun deviceNumLogin(function: suspend (success: Boolean, userInfo: User?, error: String?) -> Unit) {

        val app = get<Application>(Application::class.java)

        try {
            // 修改token头变量
            ApiHeaders.COMMON_HEADERS["Authorization"] = "Basic YXBwOmFwcA=="

            val time = System.currentTimeMillis()

            val deviceId = DeviceUtil.getDeviceId(app)

            // 登录验签处理
            val packetSha = CryptoUtil.desEncrypt((app as IAhzyParamsProvider).getPacketSha())

            // The sign is the MD5 of the fields joined in this fixed order with no separators, as
            // type=DEVICE_NUMpacketSha=<encrypted>loginId=<device id>timeStamp=<time>. The same
            // time value is sent as timeStamp.
            val sign =
                CodesUtils.md5("type=DEVICE_NUM" + "packetSha=" + packetSha + "loginId=" + deviceId + "timeStamp=" + time)

            // The Base64 device id fills both imei and androidId. A null response from the proxy
            // becomes an exception and lands in the catch.
            val resp = mAhzyConfig.userProxy.login(
                LoginReq(
                    sign = sign,
                    channel = getUmengChannel(app),
                    imei = Base64Util.base64(deviceId),
                    androidId = Base64Util.base64(deviceId),
                    packetSha = packetSha,
                    type = "DEVICE_NUM",
                    version = (app as IAhzyParamsProvider).getVersionCode(),
                    timeStamp = time
                )
            ) ?: throw Exception("no user manage proxy")


            // 保存用户信息
            val user = resp.user_info!!
            // Token and user are saved before the header switches to the new token, so the finally
            // block sees a non-Basic value and leaves it.
            val authTokenInfo = AuthTokenInfo.copyFromLoginResp(resp)
            user.loginType.postValue("DEVICE_NUM")
            UserManager.setUser(app, user, authTokenInfo)
            // 添加公共参数
            ApiHeaders.COMMON_HEADERS["Authorization"] = authTokenInfo.finalToken()

            // app是否是首次登陆
            UserManager.isFirstLogin(app)
            // 神策上报登录
            SensorsDataHelper.trackAppLoginEvent(LoginType.DEVICE_NUM)
            // 引力上报登陆
            gravityEngineUserLogin()
            // 全局设置是否是设备号登录
            setLastLoginType(LoginType.DEVICE_NUM)
            // The callback runs inside the try, so an exception thrown by a success callback is
            // caught and the callback is called again with false.
            function(true, user, null)

        } catch (e: Exception) {
            addFailStatistics("device_num_login", e)
            function(false, null, e.message)
        } finally {
            // A header still holding the Basic value means login failed before a token was stored,
            // so the saved token is restored, or null when none is saved.
            if (ApiHeaders.COMMON_HEADERS["Authorization"] == "Basic YXBwOmFwcA==") {
                ApiHeaders.COMMON_HEADERS["Authorization"] =
                    UserManager.getAuthTokenInfo(app)?.finalToken()
            }
        }
    }

    /**
     * 富友支付宝支付
     */
    fun fuiouAliPay(
        activity: Activity,
        goodName: String,
        goodId: Long,
        payPriceYuan: Double,
        isTest: Boolean? = null,
        unifiedOrderBodyMap: Map<String, Any?>? = null,
        callback: (success: Boolean, code: Int, msg: String?) -> Unit,
    ) {
        // Like aliPay, this needs a saved user, then pauses the splash ad and launches the Fuiou
        // Alipay coroutine.
        val app = get<Application>(Application::class.java)
        val user = UserManager.getUser(app)
        if (user == null) {
            callback.invoke(false, ERROR_CODE_USER_UNLOGIN, "please login first!!!")
            return
        }
        pauseBgSplashAd()

        MainScope().launch {
            fuiouPayCoroutine(
                activity,
                goodName,
                payPriceYuan,
                callback,
                app,
                goodId,
                user,
                isTest,
                unifiedOrderBodyMap
            )
        }
    }

    /**
     * 富友微信支付
     */
    fun fuiouWepay(
        activity: Activity,
        goodName: String,
        goodId: Long,
        payPriceYuan: Double,
        isTest: Boolean? = null,
        unifiedOrderBodyMap: Map<String, Any?>? = null,
        callback: (success: Boolean, code: Int, msg: String?) -> Unit,
    ) {
        // Same flow as fuiouAliPay; here a null order body map becomes an empty map.
        val app = get<Application>(Application::class.java)
        val user = UserManager.getUser(app)
        if (user == null) {
            callback.invoke(false, ERROR_CODE_USER_UNLOGIN, "please login first!!!")
            return
        }
        pauseBgSplashAd()
        MainScope().launch {
            FuiouWePayTask(
                activity,
                goodName,
                payPriceYuan,
                callback,
                app,
                goodId,
                user,
                isTest,
                unifiedOrderBodyMap ?: emptyMap()
            ).execute()
        }
    }

    /**
     * Read-only view of mAhzyConfig.
     */
    val ahzyConfig: AhzyConfig get() = mAhzyConfig

    fun getAppPraiseContent(): String {
        val app = get<Application>(Application::class.java)
        // The saver runs in the background, so the value returned below is what was stored before
        // this call, or an empty string when nothing is stored.
        GlobalScope.launch {
            AppPraiseCommentSaver(app).execute()
        }
        return SpUtils.spGetString(app, "comment_content", "")!!

    }

    /**
     * 获取当前的sdk版本
     */
    val bdEngineSdkVersion get() = if (arrayOf("kuaishou").contains(getUmengChannel(get<Application>(Application::class.java))).not()) "2.0.0" else null

    /**
     * 获取api里面配置的收集email，返回null代表未配置或者没有返回。
     */
    suspend fun getContactEmail(): String? {
        val ahzyApi = get<AhzyApi>(AhzyApi::class.java)
        return ahzyApi.getEmail()
    }

    /**
     * Returns null when no store-advertising plugin is registered, so every threshold loop that
     * calls this does nothing then.
     */
    internal fun getCvTypeStoreAdvertisingEventOpList(cvType: String?): List<StoreAdvertisingEventOp>? {
        return mStoreAdvertisingPlugin?.getCvTypeStoreAdvertisingEventOpList(cvType)
    }

    suspend fun getGoodInfoById(id: Long): GoodInfo? {

        val ahzyApi = get<AhzyApi>(AhzyApi::class.java)

        return ahzyApi.getGoodInfoWithOutToken(
            id
        )

    }

    /**
     * 获取后台配置的商品。
     * [channel] 当渠道为null是获取所有使用的是apk使用的渠道
     */
    suspend fun getGoodList(channel: String?, type: String): List<GoodInfo> {

        // A null channel uses the private overload with the app's channel and device id; a given
        // channel asks the server with that channel and no token.
        val dataList = if (channel == null) {
            getGoodList(type)
        } else {
            val ahzyApi = get<AhzyApi>(AhzyApi::class.java)

            ahzyApi.getGoodListWithOutToken(channel, type)
        }
        val newDataList = ArrayList<GoodInfo>()
        // Goods whose displaySwitch is false or null are dropped, and the rest are ordered by
        // GoodListComparator.
        dataList.forEach {
            // 排除后台关闭了显示的商品
            if (it.displaySwitch == true) {
                newDataList.add(it)
            }
        }
        return newDataList.sortedWith(GoodListComparator())
    }

    /**
     * 获取引力渠道，未启用引力插件返回null
     */
    val gravityChannel get() = mGravityEnginePlugin?.getGravityChannel()

    /**
     *引力数据分析初始化实例，未选择引力数据分析功能返回null。
     */
    val gravityEngineSDKInstance get() = mGravityEnginePlugin?.getGravityEngineSDKInstance()

    /**
     * 获取引力返回用户信息
     */
    suspend fun getGravityUserInfo(): JSONObject? {
        return mGravityEnginePlugin?.getGravityUserInfo()
    }


    /** 获取用户上一次登录类型 */
    suspend fun getLastLoginType(): LoginType {
        // Resolution order is the local cache first, then the server by Base64 device id and
        // packetSha, then a default; the Application must be an AhzyApplication.
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // 先尝试用本地缓存
        var lastLoginType = SpUtils.spGetString(application, "lastLoginType")
        if (lastLoginType == null) {
            lastLoginType = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
                .getLastLoginInfo(
                    Base64Util.base64(DeviceUtil.getDeviceId(application)),
                    (application as AhzyApplication).packetSha
                )
                .authType
            // Whatever is decided is cached, so the server is asked only while the key is unset. A
            // null server answer caches DEVICE_NUM when device login is supported, else UNKNOWN.
            SpUtils.spPutApply(
                application,
                "lastLoginType",
                lastLoginType ?: if (ahzyConfig.supportDeviceNumLogin) "DEVICE_NUM" else "UNKNOWN"
            )
        }
        // Any stored string not listed, including UNKNOWN, maps to LoginType.UNKNOWN.
        return when (lastLoginType) {
            "DEVICE_NUM" -> LoginType.DEVICE_NUM
            "PHONE" -> LoginType.PHONE
            "QQ" -> LoginType.QQ
            "WECHAT" -> LoginType.WECHAT
            "HUAWEI" -> LoginType.HUAWEI
            else -> LoginType.UNKNOWN
        }
    }

    /** 获取原始友盟渠道 */
    fun getOriginUmengChannel(context: Context): String {
        // Unlike getUmengChannel, this skips the test configuration's channel.
        return ChannelUtil.getUmengChannel(context)
    }

    /** 获取搜索广告插件 */
    internal val searchAdPlugin: SearchAdPlugin?
        get() = mSearchAdPlugin

    /** 获取一次性使用商品列表 */
    suspend fun getSingleUseGoodList(channel: String?): List<GoodInfo> {
        return getGoodList(channel, "SINGLE_USE")
    }

    /**
     * The brand store is tried first, and the generic store only when that fails; the result is
     * true if either opened.
     */
    fun gotoAppStore(context: Context, forcedSkipSystemBrowser: Boolean = false): Boolean {
        return AppStoreUtil.gotoPhoneBrandStore(context)
                || AppStoreUtil.gotoAppStore(context, forcedSkipSystemBrowser)
    }

    /**
     * 跳转应用商店好评
     * @param context 上下文
     * @param owner LifecycleOwner
     * @param praiseText 好评文案，空时不提示文案内容
     * @param resultCheckMaxDelayTime 检测结果的最大等待时间
     * @param function 结果回调，打开应用商店失败时返回false及原因
     */
    suspend fun gotoAppStoreComment(
        context: Context,
        owner: LifecycleOwner,
        praiseText: String,
        resultCheckMaxDelayTime: Int,
        function: ((success: Boolean, message: String?) -> Unit)
    ) {
        // The text is copied before the store opens, even when opening then fails.
        ClipboardUtil.copyToClipboard(praiseText, context)
        if (!gotoAppStore(context)) {
            function.invoke(false, "无法打开应用商店")
            return
        }
        // 写入跳转应用商店标记
        saveAppPraiseDeviceRecord("JUMP")
        // An empty text is still copied, but no toast is shown.
        if (praiseText.isNotEmpty()) {
            ToastUtil.toast(context, "好评文案已复制到剪贴板")
        }
        // 记录检测开始时间
        val resultCheckStartTime = System.currentTimeMillis()
        // whenResumed runs at once if the owner is still resumed, so this wait lets the store come
        // to the front first. The start time was taken before the wait and is passed to the check
        // with resultCheckMaxDelayTime.
        delay(2000)
        // 页面恢复后检测结果
        owner.whenResumed {
            AhzyLibPraiseCheckCoroutine(
                resultCheckStartTime,
                resultCheckMaxDelayTime,
                context,
                function
            )
        }
    }

    /** 是否显示应用商店好评 */
    fun gotoAppStoreCommentIsShow(switcher: String, checkAd: Boolean): Boolean {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // The stored value 0 means no decision yet, 1 means show and 2 means hide.
        var gotoAppStoreCommentSwitcher =
            SpUtils.spGetInt(application, "gotoAppStoreCommentSwitcher")
        // 已记录过结果时直接使用记录
        if (checkAd && gotoAppStoreCommentSwitcher != 0) {
            // With checkAd, a stored decision is final for all later calls.
            return gotoAppStoreCommentSwitcher == 1
        }
        // The chance of showing is adNumValue percent: with 30, nextInt(100) is below 30 in 30 of
        // 100 cases. A disabled switcher or a missing value gives 2.
        if (AdConfigHelper.adIsShow(switcher)
            && Random.nextInt(100) < (AdConfigHelper.adNumValue(switcher) ?: 0)
        ) {
            gotoAppStoreCommentSwitcher = 1
        } else {
            gotoAppStoreCommentSwitcher = 2
        }
        // 需要记录时才存储
        if (checkAd) {
            // Without checkAd the roll is neither stored nor reused, so each call rolls again.
            SpUtils.spPutCommit(
                application,
                "gotoAppStoreCommentSwitcher",
                gotoAppStoreCommentSwitcher
            )
        }
        return gotoAppStoreCommentSwitcher == 1
    }

    /**
     * 跳转应用商店好评，好评文案从assets文件中随机取一行
     * @param context 上下文
     * @param owner LifecycleOwner
     * @param praiseTextAssetFile 好评文案存放的assets文件
     * @param resultCheckMaxDelayTime 检测结果的最大等待时间
     * @param function 结果回调，获取文案或打开应用商店失败时返回false及原因
     */
    suspend fun gotoAppStoreRandomComment(
        context: Context,
        owner: LifecycleOwner,
        praiseTextAssetFile: String,
        resultCheckMaxDelayTime: Int,
        function: ((success: Boolean, message: String?) -> Unit)
    ) {
        // read the assets file
        val praiseText = runCatching {
            // A missing or unreadable file, or an empty one where random() throws, ends as null
            // through runCatching.
            context.assets.open(praiseTextAssetFile).use { inputStream ->
                inputStream.bufferedReader().readLines().random()
            }
        }.getOrNull()
        if (praiseText == null) {
            function.invoke(false, "获取好评内容失败")
            return
        }
        // 继续请求好评逻辑
        gotoAppStoreComment(context, owner, praiseText, resultCheckMaxDelayTime, function)
    }

    /** 获取友盟渠道，优先使用测试配置的渠道 */
    fun getUmengChannel(context: Context): String {
        // A test configuration channel overrides the packaged channel for every server call that
        // uses this method.
        return mAhzyConfig.testConfig?.channel ?: ChannelUtil.getUmengChannel(context)
    }

    /** 获取商店广告插件 */
    internal fun getStoreAdvertisingPlugin(): IStoreAdvertisingPlugin? {
        return mStoreAdvertisingPlugin
    }

    /** 获取会员协议 */
    suspend fun getVipAgreement(): String? {
        return KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).getVipAgreement()
    }

    /** 获取VIP商品列表 */
    suspend fun getVipGoodList(channel: String?): List<GoodInfo> {
        return getGoodList(channel, "VIP")
    }

    /** 获取用户商品次数信息 */
    suspend fun getUserGoodTokenInfo(): UserGoodTokenInfo? {
        return KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).getUserGoodTokenInfo()
    }

    /** 获取用户数据 */
    fun getUserInfo(context: Context): User? {
        return UserManager.getUser(context)
    }

    /** 获取青少年模式插件 */
    internal fun getTeenagerPlugin(): ITeenagerPlugin? {
        return mTeenagerPlugin
    }

    /** 获取按次数购买的商品列表 */
    suspend fun getTokenGoodList(channel: String?): List<GoodInfo> {
        return getGoodList(channel, "BUY_COUNT")
    }

    /**
     * Converts a mediation ecpm record into the gravity tracking call defined above.
     */
    internal fun gravityEngineTopOnAd(
        placementId: String,
        mediationAdEcpmInfo: MediationAdEcpmInfo?,
        adType: TopOnGlobalCallBack.AdType,
        adEvent: IGravityEnginePlugin.AdEvent,
        reason: Int? = -1,
        errorIsTimeOut: Boolean? = null
    ) {
        // Skips the event when no gravity plugin is registered, when no ecpm info is given, or
        // when the ad type has no gravity mapping.
        if (mGravityEnginePlugin == null) return
        mediationAdEcpmInfo ?: return
        val growthAdType = topOnAdTypeToGravityEngineAdType(adType) ?: return
        // The platform comes from sdkName, or customSdkName when that is null. The ecpm is divided
        // by 100 before it is sent, so 1500 becomes 15.0.
        gravityEngineTopOnAd(
            placementId,
            mediationAdEcpmInfo.slotId,
            // sdk name
            groMoreNetWorkNameToGravityEngineAdPlatform(
                mediationAdEcpmInfo.sdkName ?: mediationAdEcpmInfo.customSdkName
            ),
            growthAdType,
            adEvent,
            mediationAdEcpmInfo.ecpm.toFloat() / 100,
            reason,
            errorIsTimeOut
        )
    }

    internal fun gravityEngineUserRegister() {
        mGravityEnginePlugin?.register()
        mGravityEnginePlugin?.flush()
    }

    internal fun gravityEngineUserRegistered(): Boolean {
        // Also false when no gravity plugin is registered.
        return mGravityEnginePlugin?.userRegistered() == true
    }

    internal fun gravityEngineUserLogin() {
        mGravityEnginePlugin?.login()
        mGravityEnginePlugin?.flush()
    }

    internal fun gravityEngineUserLogout() {
        mGravityEnginePlugin?.logout()
        mGravityEnginePlugin?.flush()
    }

    internal fun gravityEngineUserPay(
        goodAmount: Int,
        orderId: String,
        payReason: String,
        payMethod: String
    ) {
        // 不上报支付事件
    }

    /**
     * 判断是否需要提示更新
     */
    suspend fun isNeedTipUpdate(): Boolean {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        queryUpdateInfo(application, application as IAhzyParamsProvider)
        // A tip is shown only when the server version is higher and tipsStatus is true. With
        // remote 120 and local 118, tipsStatus decides. With no info, 0 is compared and the result
        // is false.
        val result = (mUpdateInfo?.versionCode ?: 0) > application.versionCode
        if(result.not()) return false
        return mUpdateInfo?.tipsStatus ?: false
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
        // Throws when no user is saved instead of using the callback. Only WEPAY and ALIPAY are
        // dispatched, and other channels throw InvalidParameterException.
        val user = getUserInfo(activity)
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
                throw  InvalidParameterException(
                    "please call pay(activity: Activity, payChannel: PayChannel, " +
                            "goodInfo: GoodInfo, callback: (success: Boolean, errCode: Int?, " +
                            "failMsg: String?) -> Unit)"
                )
            }
        }
    }

    /**
     * True when the channel's slot holds a plugin; whether that plugin was initialised is not
     * checked.
     */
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
        // Debug builds send the fixed HUIFU_GOOD_NAME in place of subject; both branches send
        // goodId 0.
        if(BuildConfig.DEBUG) {
            huifuAlipay(activity, HUIFU_GOOD_NAME, 0, price, reduced, map, callback)
        } else {
            huifuAlipay(activity, subject, 0, price, reduced, map, callback)
        }
    }

    /**
     * Needs a saved user, pauses the splash ad, then runs HuifuAliPayRunner with an empty map when
     * none is given.
     */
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
            callback(false, ERROR_CODE_USER_UNLOGIN, "please login first!!!")
            return
        }
        pauseBgSplashAd()
        MainScope().launch {
            HuifuAliPayRunner(
                price, activity, goodName, callback, application, goodId, user, reduced, map ?: emptyMap()
            ).pay()
        }
    }

    /**
     * Same checks as huifuAlipay, but HuifuPayCoroutine is invoked directly as a function.
     */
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
            callback(false, ERROR_CODE_USER_UNLOGIN, "please login first!!!")
            return
        }
        pauseBgSplashAd()
        MainScope().launch {
            HuifuPayCoroutine(
                price, activity, goodName, callback, application, goodId, user, reduced, map ?: emptyMap()
            )()
        }
    }

    /**
     * Dispatches to the per-channel login, and each one reports ERROR_CODE_UNREGISTER when its
     * plugin is missing.
     */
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

    /**
     * The server logout runs first; if it throws, the saved user, the header and the gravity state
     * all stay as they were.
     */
    suspend fun logout() {
        mAhzyConfig.userProxy.logout()
        clearUserInfo(KoinJavaComponent.get<Application>(Application::class.java))
        gravityEngineUserLogout()
    }

    /**
     * Huawei also needs the channel to be exactly "huawei", so a registered Huawei plugin reports
     * false on other channels.
     */
    fun isSupportLogin(loginChannel: LoginChannel): Boolean {
        return when (loginChannel) {
            LoginChannel.QQ -> {
                mQqLoginPlugin != null
            }
            LoginChannel.WECHAT -> {
                mWeChatLoginPayPlugin != null
            }
            LoginChannel.HUAWEI -> {
                mHuaweiLoginPlugin != null && getUmengChannel(KoinJavaComponent.get<Application>(Application::class.java)) == "huawei"
            }
        }
    }

    /**
     * A null config keeps the current one; plugins and Koin are not touched.
     */
    fun init(ahzyConfig: AhzyConfig?) {
        if (ahzyConfig != null) {
            mAhzyConfig = ahzyConfig
        }
    }

    /**
     * Shows a full-width banner image when the interactive_ad_banner switch is on and an image is
     * configured. The container is cleared first, so repeated calls leave one banner. Errors are
     * only logged.
     */
    fun initInteractiveAdBanner(container: FrameLayout) {
        try {
            if (AdConfigHelper.adIsShow("interactive_ad_banner").not()) return
            val image = AdConfigHelper.extraValue("interactive_ad_banner_image")
            if (image.isNullOrEmpty()) return
            container.removeAllViews()
            val ivInteractiveAd = FixedWidthImageView(container.context)
            ivInteractiveAd.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            bindSrcToImage(ivInteractiveAd, image, null, null)
            // The params map is built once and reused for the show event, the click event and
            // opening the target page.
            val params = mapOf(
                "url" to AdConfigHelper.extraValue("interactive_ad_banner_url")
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

    /**
     * Adds one draggable floating image to the activity's content view, or to container when
     * activity is null; errors are only logged.
     */
    fun initInteractiveAdFloatImage(
        activity: Activity? = null,
        container: FrameLayout? = null,
        @GravityInt gravity: Int? = null,
        size: Int? = null,
        rightMargin: Int?,
        bottomMargin: Int?
    ) {
        try {
            if (AdConfigHelper.adIsShow("interactive_ad_float").not()) return
            val image = AdConfigHelper.extraValue("interactive_ad_float_image")
            if (image.isNullOrEmpty()) return
            val tag = "interactiveAdFloatImage"
            // The default size is 50 dp, and the margins default to half the size, so a size of
            // 100 px gives 50 px margins.
            val imageSize = size ?: QMUIDisplayHelper.dp2px(activity ?: container?.context, 50)
            val parent =
                activity?.window?.decorView?.rootView?.findViewById<ContentFrameLayout>(Window.ID_ANDROID_CONTENT)
                    ?: container
            // Removing the tagged view first keeps one floating image per parent across repeated
            // calls.
            parent?.let {
                val oldImageView = it.findViewWithTag<ImageView>(tag)
                if (oldImageView != null) {
                    it.removeView(oldImageView)
                }
            }
            parent?.let {
                // container!! is reached only when activity is null; parent is then the container
                // and is non-null inside let.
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
                    "url" to AdConfigHelper.extraValue("interactive_ad_float_url")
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
                registerDragAction(imageView, 100)
                imageView.postDelayed({ dragBack(imageView) }, 300)
                it.addView(imageView)
            }
        } catch (e: Exception) {
            Timber.d("initInteractiveAdFloatImage error: ${e.message}")
        }
    }

    fun initInteractiveAdInterstitial(activity: FragmentActivity, placementId: String?) {
        try {
            // A configured image takes priority, and Glide loads it into InterstitialAdTarget with
            // no TopOn interstitial. Otherwise a non-empty placementId shows the TopOn
            // interstitial, and an empty one shows nothing.
            if (AdConfigHelper.adIsShow("interactive_ad_interstitial") &&
                !AdConfigHelper.extraValue("interactive_ad_interstitial_image").isNullOrEmpty()
            ) {
                val image = AdConfigHelper.extraValue("interactive_ad_interstitial_image")
                Glide.with(activity).asBitmap().load(image)
                    .into(InterstitialAdTarget(activity, image!!))
                return
            }
            if (!placementId.isNullOrEmpty()) {
                InterstitialAdHelper2.autoShow(activity, placementId)
            }
        } catch (e: Exception) {
            Timber.d("initInteractiveAdInterstitial error: ${e.message}")
        }
    }

    /**
     * Opens the value under InteractiveAd.AD_URL_KEY in a full-screen web host. Nothing happens
     * when the params, the value or the intent is null, and errors are only printed.
     */
    internal fun goAdTargetActivity(
        context: Context?,
        params: Map<String, Any?>?
    ) {
        try {
            val urlObj = params?.get(InteractiveAd.AD_URL_KEY)
            if (urlObj != null) {
                val page = FixedWebView("ad web", urlObj.toString())
                val host = FullWebViewFragmentHost(page)
                host.intent(context)?.let {
                    context?.startActivity(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun huaweiLogin(
        activity: Activity,
        callback: (success: Boolean, user: User?, errCode: Int?, errMsg: String?) -> Unit
    ) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // The plugin's result is passed through AhzyLibHuaweiLoginCallback together with the
        // Application; with no plugin the callback gets ERROR_CODE_UNREGISTER.
        mHuaweiLoginPlugin?.huaweiLogin(activity, { success, bean, code, e -> AhzyLibHuaweiLoginCallback(application, callback, success, bean, code, e) })
            ?: callback(false, null, ERROR_CODE_UNREGISTER, "please register huawei plugin first!!!")
    }

    fun pauseBgSplashAdFor30s() {
        pauseBgSplashAd(30000L)
    }

    /**
     * Each call cancels the pending resume, pauses again and starts a new timer, so the ad resumes
     * delay ms after the latest call. Calls at 0 s and 20 s with the default delay give a resume
     * at 50 s.
     */
    fun pauseBgSplashAd(delay: Long = 30000L) {
        Timber.d("pauseBgSplashAd")
        mAutoResumeBgSplashAdJob?.cancel()
        val application = KoinJavaComponent.get<Application>(Application::class.java) as AhzyApplication
        application.pauseBgSplashAd()
        // The timer runs on GlobalScope, so it keeps running after the calling screen is gone.
        mAutoResumeBgSplashAdJob = GlobalScope.launch {
            autoResumeBgSplashAd(delay)
        }
    }

    /**
     * A cancel during the delay stops the job before resumeBgSplashAd is reached.
     */
    private suspend fun autoResumeBgSplashAd(delay: Long) {
        delay(delay)
        val application = KoinJavaComponent.get<Application>(Application::class.java) as AhzyApplication
        application.resumeBgSplashAd()
    }

    // 支付方式的服务端api名
    const val PAY_FUIOU_ALIPAY = "ali_pay_fy" //富有支付宝支付
    const val PAY_FUIOU_WEPAY = "we_pay_fy" //富有微信支付
    const val PAY_HUIFU_ALIPAY = "ali_pay_hf" //汇付支付宝支付
    const val PAY_HUIFU_WEPAY = "we_pay_hf" //汇付微信支付

    // 初始化
    fun init(
        config: AhzyConfig, module: Module? = null,
        phoneAutoLoginPlugin: PhoneAutoLoginPlugin? = null,
        qqLoginPlugin: QqLoginPlugin? = null,
        storeAdvertisingPlugin: IStoreAdvertisingPlugin? = null,
    ) {
        // Sets the config and overwrites the three plugin slots even with null, so a call after a
        // register method replaces that plugin.
        mAhzyConfig = config
        "======> init ahzy lib ...".logFlow()

        mPhoneAutoLoginPlugin = phoneAutoLoginPlugin
        mQqLoginPlugin = qqLoginPlugin
        mStoreAdvertisingPlugin = storeAdvertisingPlugin

        // Koin is started only when a module is given; otherwise it must already be running,
        // because the entry points resolve the Application from it.
        module?.let {
            DependencyInject.start {
                androidContext(config.application)
                modules(module)
            }
        }
    }

    /**
     * 支付，按支付渠道分发
     */
    fun pay(activity: Activity, payChannel: PayChannel, goodInfo: GoodInfo, extra: Map<String, Any>?, callback: (success: Boolean, code: Int?, msg: String?) -> Unit) {
        // Pays the full final price from getGoodFinalPrice with false. Aggregator channels go to
        // their own methods with the good's name or a default name, and other channels go to the
        // deprecated pay.
        when (payChannel) {

            PayChannel.FUIOU_WEPAY -> {
                fuiouWepay(activity, goodInfo.name ?: "会员商品", goodInfo.id, AhzyVipViewModel.getGoodFinalPrice(goodInfo, false), false, extra, callback)
            }
            PayChannel.FUIOU_ALIPAY -> {
                fuiouAliPay(activity, goodInfo.name ?: "会员商品", goodInfo.id, AhzyVipViewModel.getGoodFinalPrice(goodInfo, false), false, extra, callback)
            }
            PayChannel.HUIFU_WEPAY -> {
                huifuWepay(activity, goodInfo.name ?: "会员商品", goodInfo.id, AhzyVipViewModel.getGoodFinalPrice(goodInfo, false), false, extra, callback)
            }
            PayChannel.HUIFU_ALIPAY -> {
                huifuAlipay(activity, goodInfo.name ?: "会员商品", goodInfo.id, AhzyVipViewModel.getGoodFinalPrice(goodInfo, false), false, extra, callback)
            }
            else -> {
                pay(activity, payChannel, goodInfo.id, AhzyVipViewModel.getGoodFinalPrice(goodInfo, false), false, extra, callback)
            }

        }
    }

    /**
     * Only WEPAY and ALIPAY are handled; any other channel throws InvalidParameterException.
     */
    @Deprecated("只有原生支付方式支持", ReplaceWith("pay"))
    fun payWithOutToken(activity: Activity, payChannel: PayChannel, goodName: String, price: Double, isDoubleDisplay: Boolean? = false, extra: Map<String, Any>?, callback: (success: Boolean, orderStatusWithOutTokenResp: OrderStatusWithOutTokenResp?, code: Int, msg: String) -> Unit) {
        when (payChannel) {
            PayChannel.WEPAY -> {
                wePayWithOutToken(goodName, price, isDoubleDisplay, extra, callback)
            }
            PayChannel.ALIPAY -> {
                aliPayWithOutToken(activity, goodName, price, isDoubleDisplay, extra, callback)
            }
            else -> {
                throw InvalidParameterException("unsupported pay channel")
            }
        }
    }

    /**
     *
     * context 建议传入上下文
     * closeLoading 关闭等待，用于需要需要用户操作的情况
     */
    fun phoneAutoLogin(context: Context, callback: (success: Boolean, user: User?, code: Int?, msg: String?) -> Unit, closeLoading: ((activityResultLauncher: Any?) -> Unit)? = null) {
        // With no phone auto login plugin registered, nothing happens and the callback is never
        // called.
        mPhoneAutoLoginPlugin?.getAutoPhoneLoginToken(
            context,
            PhoneLoginCallback(
                callback
            ),
            closeLoading
        )
    }

    // 手机号验证登录
    fun phoneCodeLogin(phone: String, phoneCodeUuid: String, phoneCode: String, callback: (success: Boolean, user: User?, msg: String?) -> Unit) {
        // Takes the uuid returned by sendLoginPhoneCode and the code the user entered, and logs in
        // on MainScope.
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        MainScope().launch {
            phoneLoginCoroutine(
                application,
                phone,
                phoneCode,
                phoneCodeUuid,
                callback
            )
        }
    }

    /**
     * Without a QQ plugin the callback gets ERROR_CODE_UNREGISTER; otherwise QqLoginCallback
     * handles the result with the Application.
     */
    fun qqLogin(activity: Activity, callback: (success: Boolean, user: User?, code: Int?, msg: String?) -> Unit) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        if (mQqLoginPlugin != null) {
            mQqLoginPlugin?.qQLogin(
                activity,
                QqLoginCallback(callback, application)
            )
        } else {
            callback(false, null, ERROR_CODE_UNREGISTER, "please register qq plugin first!!!")
        }
    }

    /**
     * Returns true only when the sign query gives an out trade number, a user is saved and the
     * order status check passes. The payment is then reported and the saved user reloaded.
     */
    suspend fun queryAlipaySign(info: GoodInfo, tradeNo: Long): Boolean {
        val api = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        val resp = api.queryAlipaySign(tradeNo)
        if (resp.outTradeNo.isNullOrEmpty()) {
            return false
        }
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // 有单号才去查询
        UserManager.getUser(application)?.let {
            val outTradeNo = resp.outTradeNo
            // 等待支付完成
            delay(2000)
            if (api.queryAlipayOrderStatus(it.packetId.toString(), outTradeNo)) {
                // The price in yuan is multiplied by 100 and truncated to Int, so 10.0 gives 1000;
                // a null discount price gives 0.
                val payAmount: Int = ((info.discountPrice ?: 0.0) * 100).toInt()
                // 支付完成
                storeAdvertisingUserPayUpload(payAmount)
                gravityEngineUserPay(payAmount, tradeNo.toString(), info.id.toString(), "支付宝")
                queryUserInfo(application)
                return true
            }
        }
        return false
    }

    internal suspend fun queryStoreAdvertisingEventOpList(eventId: Long?) {
        // The default advertising type sends null; otherwise 0 means Store and any other value
        // Feed, the same mapping as storeAdvertisingUserActionUpload.
        val type = if (AdConfigHelper.isDefaultAdvertisingType()) {
            null
        } else {
            if (AdConfigHelper.mAdvertisingType == 0) {
                IStoreAdvertisingPlugin.AdvertisingType.Store
            } else {
                IStoreAdvertisingPlugin.AdvertisingType.Feed
            }
        }
        mStoreAdvertisingPlugin?.queryStoreAdvertisingEventOpList(eventId, type)
    }

    /**
     * 返回首充优惠的商品id
     */
    suspend fun queryUserFirstDiscountGoodIds(goodIds: List<Long>): List<Long>? {
        // Sends the packet SHA, the channel and the candidate ids, and returns the ids the server
        // marks for a first-purchase discount.
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val api = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        return api.queryUserFirstDiscountGoodIds(
                ((application as IAhzyParamsProvider).getPacketSha()), getUmengChannel(application), goodIds)
    }

    /**
     * 查询并更新用户信息
     */
    suspend fun queryUserInfo(context: Context): User {
        // 查看本地是否有数据,如果本地都没有那么肯定是有问题的
        val localUser = getUserInfo(context) ?: throw RuntimeException("please login first")
        // A null result from the proxy throws. The server user keeps the local login type, or the
        // last login type when the local one is unset.
        val user = mAhzyConfig.userProxy?.getUserInfo() ?: throw Exception("no user manage proxy")
        // 优先使用本地登录方式，没有则使用上一次的登录方式
        user.loginType.postValue(localUser.loginType.value ?: getLastLoginType().name)
        // 信息改变，刷新
        UserManager.setUser(context, user)
        return user
    }



    // 按商品最终价格支付, 富友/汇付渠道走各自插件, 其他渠道走 pay
    fun reducedPay(
        activity: Activity,
        payChannel: PayChannel,
        goodInfo: GoodInfo,
        map: Map<String, Any>?,
        callback: (Boolean, Int?, String?) -> Unit
    ) {
        // Uses the same routing as pay with GoodInfo, but with the reduced final price from
        // getGoodFinalPrice with true.
        if (payChannel == PayChannel.FUIOU_ALIPAY) {
            fuiouAliPay(
                activity, goodInfo.name ?: "会员商品", goodInfo.id,
                AhzyVipViewModel.getGoodFinalPrice(goodInfo, true), true, map, callback
            )
        } else if (payChannel == PayChannel.FUIOU_WEPAY) {
            fuiouWepay(
                activity, goodInfo.name ?: "会员商品", goodInfo.id,
                AhzyVipViewModel.getGoodFinalPrice(goodInfo, true), true, map, callback
            )
        } else if (payChannel == PayChannel.HUIFU_ALIPAY) {
            huifuAlipay(
                activity, goodInfo.name ?: "会员商品", goodInfo.id,
                AhzyVipViewModel.getGoodFinalPrice(goodInfo, true), true, map, callback
            )
        } else if (payChannel == PayChannel.HUIFU_WEPAY) {
            huifuWepay(
                activity, goodInfo.name ?: "会员商品", goodInfo.id,
                AhzyVipViewModel.getGoodFinalPrice(goodInfo, true), true, map, callback
            )
        } else {
            pay(
                activity, payChannel, goodInfo.id,
                AhzyVipViewModel.getGoodFinalPrice(goodInfo, true), true, map, callback
            )
        }
    }

    // 分享
    fun registerSharePlugin(
        iSharePlugin: ISharePlugin,
        wechatAppId: String,
        wechatAppSecret: String,
        qqAppId: String,
        qqAppSecret: String
    ) {
        // The plugin's init takes the QQ pair before the WeChat pair, the reverse of this method's
        // parameter order.
        mSharePlugin = iSharePlugin
        iSharePlugin.init(
            get(Application::class.java), qqAppId, qqAppSecret, wechatAppId, wechatAppSecret
        )
    }

    // qq登录
    fun registerQqLoginPlugin(iQqLoginPlugin: QqLoginPlugin, appId: String) {
        mQqLoginPlugin = iQqLoginPlugin
        iQqLoginPlugin.init(appId)
    }

    // 华为登录
    fun registerHuaweiLoginPlugin(iHuaweiLoginPlugin: HuaweiLoginPlugin, appId: String) {
        mHuaweiLoginPlugin = iHuaweiLoginPlugin
        iHuaweiLoginPlugin.init(appId)
    }


    @Throws(Throwable::class)
    fun registerPhoneAutoLoginPlugin(phoneAutoLoginPlugin: PhoneAutoLoginPlugin, key: String?, secret: String?) {
        // Throws before the slot is set, so nothing is stored while privacy has not been agreed.
        if (!UserManager.isAgreement(get(Application::class.java))) {
            throw Throwable("please register phoneLoginPlugin after privacy policy agreed")
        }

        mPhoneAutoLoginPlugin = phoneAutoLoginPlugin
        phoneAutoLoginPlugin.init(key, secret)
    }

    // asm插件
    fun registerAsmLogPlugin(asmLogPlugin: AsmLogPlugin, isDebug: Int, traceType: Int) {
        mAsmLogPlugin = asmLogPlugin
        asmLogPlugin.init(isDebug, traceType)
    }

    // 支付宝
    fun registerAlipayPlugin(iAliPayPlugin: AliPayPlugin) {
        // Stores the plugin only; no init is called.
        mAlipayPlugin = iAliPayPlugin
    }

    // 汇付支付宝
    fun registerHuifuAliPayPlugin(iHuifuAliPayPlugin: HuifuAliPayPlugin2) {
        // Stores the plugin only; no init is called.
        mHuifuAliPayPlugin = iHuifuAliPayPlugin
    }

    // 汇付微信支付
    fun registerHuifuWePayPlugin(iHuifuWePayPlugin: HuifuWePayPlugin, wxAppId: String) {
        mHuifuWePayPlugin = iHuifuWePayPlugin
        iHuifuWePayPlugin.init(wxAppId)
    }


    // 富友微信支付
    fun registerFuiouWePayPlugin(
        iFuiouWePayPlugin: IFuiouWePayPlugin,
        storeCode: String,
        wxAppId: String
    ) {
        mFuiouWePayPlugin = iFuiouWePayPlugin
        // Always initialised for the PROD environment.
        iFuiouWePayPlugin.init(storeCode, wxAppId, IFuiouWePayPlugin.PayEnv.PROD)
    }

    // 富友支付宝支付
    fun registerFuiouPayPlugin(iFuiouPayPlugin: IFuiouPayPlugin, storeCode: String): Unit {
        mFuiouPayPlugin = iFuiouPayPlugin
        // Always initialised for the PROD environment.
        iFuiouPayPlugin.init(storeCode, IFuiouPayPlugin.PayEnv.PROD)
    }

    // 接口刷新token
    suspend fun refreshToken(context: Context, token: String): AuthTokenInfo? {


        // The refresh request is sent with the fixed Basic header, as in device login.
        ApiHeaders.COMMON_HEADERS["Authorization"] = "Basic YXBwOmFwcA=="

        val result = runCatching {

            // A null response from the proxy fails with a NullPointerException, which takes the
            // non-401 branch below.
            AuthTokenInfo.copyFromLoginResp(ahzyConfig.userProxy.refreshToken(token)!!)

        }.onSuccess {
            // On success the new token goes into both the header and storage.
            ApiHeaders.COMMON_HEADERS["Authorization"] = it.finalToken()
            UserManager.setAuthTokenInfo(context, it)
        }

        result.exceptionOrNull()?.let {
            // A 401 clears the user and the header; any other failure restores the saved token.
            if (it is HttpException && it.code() == 401) {
                // token失效, 清空token 清空登录信息
                // 其他情况 (1,服务器 2,网络异常等) 不做清空, 恢复本地保存的token
                clearUserInfo(context)
            } else {
                ApiHeaders.COMMON_HEADERS["Authorization"] = UserManager.getAuthTokenInfo(context)?.finalToken()
            }
        }

        // Null on any failure, and the refreshed token info on success.
        return result.getOrNull()
    }


    // 搜索广告
    suspend fun registerSearchAdPlugin(
        searchAdPlugin: SearchAdPlugin,
        includeManuleMap: Boolean,
        isDebug: Boolean
    ) {
        // Does nothing while the app is under review or once a search plugin is already stored.
        if (AdConfigHelper.appIsAuditing()) {
            return
        }

        if (this.mSearchAdPlugin != null) {
            return
        }

        this.mSearchAdPlugin = searchAdPlugin

        val app = get(Application::class.java) as AhzyApplication
        if (!UserManager.isAgreement(app)) {
            throw Throwable("please register searchAdPlugin after privacy policy agreed")
        }

        // If the config request fails or returns null, the method returns without calling init.
        val configList = runCatching {
            get<AhzyApi>(AhzyApi::class.java).getSearchAdConfig(
                Base64Util.base64(DeviceUtil.getDeviceId(app)),
                includeManuleMap
            )
        }.getOrNull() ?: return

        searchAdPlugin.init(app, configList, isDebug)
    }



    /**
     * Initialises with the Application cast to AhzyApplication; the cast throws for any other
     * Application type.
     */
    fun registerTeenagerPlugin(iTeenagerPlugin: ITeenagerPlugin) {
        mTeenagerPlugin = iTeenagerPlugin
        mTeenagerPlugin?.init(KoinJavaComponent.get<Application>(Application::class.java) as AhzyApplication)
    }

    fun registerStoreAdvertisingPlugin(
        iStoreAdvertisingPlugin: IStoreAdvertisingPlugin,
        periodicSecond: Long
    ) {
        // Agreement is checked before the plugin is stored. Debug builds give the plugin a local
        // server address and other builds the production one, then the periodic upload check
        // starts with periodicSecond.
        val app = KoinJavaComponent.get<Application>(Application::class.java)
        if (!UserManager.isAgreement(app)) {
            throw Throwable("please register storeAdvertisingPlugin after privacy policy agreed")
        }
        mStoreAdvertisingPlugin = iStoreAdvertisingPlugin
        if ((app as IAhzyParamsProvider).isDebug()) {
            mStoreAdvertisingPlugin?.init(app, "http://192.168.3.9:9999")
        } else {
            mStoreAdvertisingPlugin?.init(app, "https://app-api.example")
        }

        mStoreAdvertisingPlugin?.loopCheckUploadErrorAction(periodicSecond)
    }

    /**
     * 可重复调用以改变配置
     */
    fun registerWeChatCustomerServicePlugin(
        weChatCustomerServicePlugin: IWeChatCustomerServicePlugin,
        wechatAppId: String,
        wechatCorpId: String,
        wechatScopeIdSecret: String,
    ) {
        // Each call replaces the plugin and initialises it again with the new ids.
        mWeChatCustomerServicePlugin = weChatCustomerServicePlugin
        mWeChatCustomerServicePlugin?.init(wechatAppId, wechatCorpId, wechatScopeIdSecret)
    }

    /**
     * 可重复调用以改变配置
     */
    fun registerWeChatLoginPayPlugin(
        iWeChatLoginPayPlugin: WeChatLoginPayPlugin,
        appId: String,
        appSecret: String,
    ) {
        // Each call replaces the plugin and initialises it again with the Application and the new
        // app id and secret.
        mWeChatLoginPayPlugin = iWeChatLoginPayPlugin
        mWeChatLoginPayPlugin?.init(KoinJavaComponent.get<Application>(Application::class.java), appId, appSecret)
    }

    fun shareImage(
        activity: Activity,
        image: Any,
        title: String? = null,
        thumb: Any? = null,
        platform: ISharePlugin.SharePlatform? = null,
        callback: ISharePlugin.ShareListener? = null
    ) {
        // Sharing pauses the splash ad first. The plugin receives whether platform is null as a
        // flag next to the platform itself, and nothing happens with no share plugin.
        AhzyLib.pauseBgSplashAd()
        mSharePlugin?.shareImage(
            activity,
            image,
            title,
            thumb,
            platform == null,
            platform,
            callback
        )
    }

    fun shareMusic(
        activity: Activity,
        musicUrl: String,
        musicJumpUrl: String,
        title: String? = null,
        desc: String? = null,
        thumb: Any? = null,
        platform: ISharePlugin.SharePlatform? = null,
        callback: ISharePlugin.ShareListener? = null
    ) {
        AhzyLib.pauseBgSplashAd()
        // A null title or description becomes an empty string, and the plugin takes the jump url
        // before the music url.
        mSharePlugin?.shareMusic(
            activity,
            title ?: "",
            desc ?: "",
            musicJumpUrl,
            musicUrl,
            thumb,
            platform == null,
            platform,
            callback
        )
    }


    fun shareH5(
        activity: Activity,
        url: String,
        title: String,
        desc: String,
        thumb: Any?,
        platform: ISharePlugin.SharePlatform? = null,
        callback: ISharePlugin.ShareListener? = null
    ) {
        AhzyLib.pauseBgSplashAd()
        mSharePlugin?.shareH5(activity, title, desc, url, thumb, platform == null, platform, callback)
    }

    /**
     * Forwards to the share plugin; nothing happens with no plugin.
     */
    fun releaseShare(activity: Activity) {
        mSharePlugin?.release(activity)
    }

    fun resumeBgSplashAd() {
        Timber.d("resumeBgSplashAd")
        (KoinJavaComponent.get<Application>(Application::class.java) as AhzyApplication).resumeBgSplashAd()
    }

    /**
     * Sets the VIP flag on the saved user and stores it locally only; nothing happens when no user
     * is saved.
     */
    fun setUserVipOnce() {
        val ctx = KoinJavaComponent.get<Application>(Application::class.java)
        getUserInfo(ctx)?.also { user ->
            user.mStatus = true
            UserManager.setUser(ctx, user)
        }
    }

    /**
     * 发送手机验证码
     *
     * @param phoneNum 手机号
     * @return 返回发送验证码唯一uuid
     */
    suspend fun sendLoginPhoneCode(phoneNum: String): String {
        // An invalid number throws InvalidParameterException before any request is made.
        if (!EmailUtil.checkPhoneNum(phoneNum)) throw InvalidParameterException("手机号格式不正确")
        val app = KoinJavaComponent.get<Application>(Application::class.java) as IAhzyParamsProvider
        val ahzyApi = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        val sendPhoneCodeResp =
            ahzyApi.sendPhoneCode(SendPhoneCodeReq(phoneNum, CryptoUtil.desEncrypt(app.getPacketSha())))
        // The returned uuid is what phoneCodeLogin needs together with the code.
        return sendPhoneCodeResp.uuid
    }

    /**
     * Launches on GlobalScope and returns at once, so the caller does not wait for the report.
     */
    suspend fun reportAbTestData(abTestData: AbTestData) {
        GlobalScope.launch {
            reportAbTestDataBody(abTestData)
        }
    }


    /**
     * 请求前请确保已登录
     */
    suspend fun <T> runWithCheckAuth(api: () -> T): T {
        // Runs api once. A 401 clears the user and logs in again by the last login type, a 424
        // refreshes the token and retries once, and any other error is rethrown.
        try {
            return api()
        } catch (e: Throwable) {
            if ((e as? HttpException)?.code() == 401) {
                val app = KoinJavaComponent.get<Application>(Application::class.java)
                clearUserInfo(app)
                when (getLastLoginType()) {
                    // For account-based logins, the login activity is started in a new task and
                    // the original 401 is rethrown.
                    LoginType.PHONE, LoginType.WECHAT, LoginType.HUAWEI, LoginType.QQ -> {
                        WeChatLoginActivity.startNewTask(app)
                    }

                    LoginType.DEVICE_NUM -> {
                        if (ahzyConfig.supportDeviceNumLogin) {
                            var success = false
                            // deviceNumLogin calls its callback before returning, so success is
                            // already set when checked. The retry is a single second call whose
                            // errors propagate.
                            deviceNumLogin { isSuccess, _, _ ->
                                success = isSuccess
                            }
                            if (success) {
                                return api()
                            }
                        }
                    }

                    // UNKNOWN is handled like DEVICE_NUM when device login is supported; otherwise
                    // the login activity opens.
                    LoginType.UNKNOWN -> {
                        if (ahzyConfig.supportDeviceNumLogin) {
                            var success = false
                            deviceNumLogin { isSuccess, _, _ ->
                                success = isSuccess
                            }
                            if (success) {
                                return api()
                            }
                        } else {
                            WeChatLoginActivity.startNewTask(app)
                        }
                    }
                }
                // Reached when no retry happened or the device login failed.
                throw e
            } else if ((e as? HttpException)?.code() == 424) {
                val app = KoinJavaComponent.get<Application>(Application::class.java)
                // With no saved refresh token, the 424 is rethrown.
                val refreshToken = UserManager.getAuthTokenInfo(app)?.refresh_token ?: throw e
                return if (refreshToken(app, refreshToken) != null) {
                    // A null result from the retry is reported by rethrowing the original error.
                    api() ?: throw e
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * 分享视频
     *
     * @param videoUrl 视频地址
     * @param title  标题
     * @param description 描述
     * @param extra 原生平台分享信息
     * @param autoOrNativeSharePlatform 分享目标分享平台
     * @param callback 分享回调
     */
    fun shareVideo(
        activity: Activity,
        videoUrl: String,
        title: String?,
        description: String?,
        extra: Any?,
        autoOrNativeSharePlatform: ISharePlugin.SharePlatform?,
        callback: ISharePlugin.ShareListener?
    ) {
        // Pauses the splash ad, then shares with an empty title when none is given; nothing is
        // shared with no share plugin.
        pauseBgSplashAd()
        mSharePlugin?.shareVideo(
            activity,
            title ?: "",
            description,
            videoUrl,
            extra,
            autoOrNativeSharePlatform == null,
            autoOrNativeSharePlatform,
            callback
        )
    }

    /**
     * Repeats the last stored shield type, subject to the once-per-date rule; nothing happens
     * without a stored type.
     */
    internal suspend fun shieldDevice() {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val lastDeviceShieldType = application.spGetString("lastDeviceShieldType")
        lastDeviceShieldType?.let {
            shieldDevice(it)
        }
    }

    suspend fun startCustomerService(
        context: Context,
        onSuccess: () -> Unit,
        onFail: (Throwable) -> Unit
    ) {
        // Nothing happens with no plugin, and neither callback is called then.
        mWeChatCustomerServicePlugin?.startCustomerService(context, onSuccess, onFail)
    }

    /**
     * 跳转到外部应用程序
     *
     * @param customerServiceUrl 外部应用程序的url
     * @param successCallback 跳转成功的回调函数
     * @param failCallback 跳转失败的回调函数
     */
    fun startCustomerService(
        activity: Activity,
        customerServiceUrl: String,
        successCallback: () -> Unit,
        failCallback: (Throwable) -> Unit
    ) {
        // The url is opened in a hidden WebView by openOtherApp, whose web client reports success
        // or failure.
        openOtherApp(activity, customerServiceUrl, successCallback, failCallback)
    }

    /**
     * 上传广告收益数据
     */
    internal suspend fun storeAdvertisingAddUserAdLtv(adLtv: Float, advIncomeType: Int) {
        Timber.d("storeAdvertisingAddUserAdLtv, adLtv: $adLtv")
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // 保存当前用户的最大ecpm
        val maxEcpm = Ref.IntRef()
        // Keeps the largest value seen: stored 40 and adLtv 0.05 give 50, which is stored, and a
        // later 0.02 (20) leaves 50.
        maxEcpm.element = application.spGetInt("sp_ad_max_ecpm")
        maxEcpm.element = max(maxEcpm.element, (adLtv * 1000).toInt())
        application.spPutApply("sp_ad_max_ecpm", maxEcpm.element)

        // The running ad total, including this adLtv, is what the threshold stages compare.
        val newLtv = UserManager.addAdLtv(application, adLtv)

        // The first event op flagged bdAdsLaunch is checked alone with the upload action for that
        // case. The call below then checks the plugin's lists with the other upload action.
        getCvTypeStoreAdvertisingEventOpList(null)?.firstOrNull {
            it.bdAdsLaunch
        }?.let {
            ltvUp(
                application,
                newLtv,
                advIncomeType,
                maxEcpm,
                mutableListOf(it),
                ::AhzyLibAdLtvUploadCoroutine
            )
        }
        // 事件列表使用默认值
        ltvUp(
            application,
            newLtv, advIncomeType, maxEcpm, action = ::AhzyLibAdLtvUploadNoInitCoroutine
        )
    }

    /**
     * 上报广告收益数据
     *
     * @param adId 广告id
     * @param mediationAdEcpmInfo 广告信息
     * @param adType 广告类型
     */
    internal suspend fun storeAdvertisingCollectAdIncome(
        adId: String,
        mediationAdEcpmInfo: MediationAdEcpmInfo,
        adType: String
    ) {
        // Revenue is ecpm divided by 100000, so 1500 gives 0.015. The source falls back to
        // customSdkName and then to "other", the ad type is lowercased with the ROOT locale, and a
        // null requestId becomes empty.
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        (application as IAhzyParamsProvider).run {
            mStoreAdvertisingPlugin?.collectAdIncome(
                StoreAdvertisingAdIncome(
                    packetSha = packetSha,
                    deviceId = DeviceUtil.getDeviceId(application),
                    versionCode = versionCode,
                    adSource = mediationAdEcpmInfo.sdkName ?: mediationAdEcpmInfo.customSdkName
                    ?: "other",
                    adRevenue = mediationAdEcpmInfo.ecpm.toDouble() / 100000,
                    umengChannel = getUmengChannel(application),
                    adType = adType.lowercase(Locale.ROOT),
                    requestId = mediationAdEcpmInfo.requestId ?: "",
                    adId = adId
                )
            )
        }
    }

    /**
     * 上传用户行为信息接口
     *
     * @param storeAdvertisingEventOp 广告平台事件
     * @param customData 自定义扩展字段
     */
    suspend fun storeAdvertisingUserActionUpload(
        storeAdvertisingEventOp: StoreAdvertisingEventOp,
        customData: Map<String, Any?>? = null
    ) {
        // The default advertising type sends null; otherwise 0 means Store and any other value
        // Feed.
        var advertisingType: IStoreAdvertisingPlugin.AdvertisingType? = null
        if (AdConfigHelper.isDefaultAdvertisingType()) {
            advertisingType = null
        } else when (AdConfigHelper.mAdvertisingType) {
            0 -> advertisingType = IStoreAdvertisingPlugin.AdvertisingType.Store
            else -> advertisingType = IStoreAdvertisingPlugin.AdvertisingType.Feed
        }

        // Nothing is uploaded with no plugin; the returned track id goes to
        // AhzyLibTrackIdCallback.
        mStoreAdvertisingPlugin?.storeAdvertisingUserActionUpload(
            advertisingType,
            storeAdvertisingEventOp,
            customData,
            ::AhzyLibTrackIdCallback
        )
    }

    /**
     * 用户激活上报
     */
    internal suspend fun storeAdvertisingUserActiveUpload() {
        // Baidu conversion is initialised before the ACTIVATION event is uploaded.
        Timber.d("storeAdvertisingUserActiveUpload")
        // 注册百度数据
        bdAdsAppConvertInit()
        // 激活上传
        storeAdvertisingUserActionUpload(
            StoreAdvertisingEventOp("ACTIVATION", "=", 0)
        )
    }

    /**
     * 激活用户上报广告收益
     */
    internal suspend fun storeAdvertisingUserAdLtvUpUpload(storeAdvertisingEventOp: StoreAdvertisingEventOp) {
        // num is always sent, and numTwo only when the op has a second value.
        Timber.d("storeAdvertisingUserAdUpUpload")
        // 上报广告数据
        storeAdvertisingUserActionUpload(
            storeAdvertisingEventOp,
            mutableMapOf<String, Any?>().apply {
                put(
                    "num",
                    storeAdvertisingEventOp.opValue
                )
                if (storeAdvertisingEventOp.opValueTwo != null) {
                    put(
                        "numTwo",
                        storeAdvertisingEventOp.opValueTwo
                    )
                }
            }
        )
    }

    /**
     * 用户事件记录接口
     *
     * @param type 事件名称
     * @param trackEventReq 事件参数
     */
    fun trackAppEvent(type: String, trackEventReq: TrackEventReq) {
        // Runs on GlobalScope; the caller does not wait and gets no result.
        GlobalScope.launch {
            TrackAppEventCoroutine(type, trackEventReq)
        }
    }

    /**
     * Does nothing when no ASM log plugin is registered.
     */
    internal suspend fun uploadAsmLogFile() {
        mAsmLogPlugin?.uploadAsmLogFile()
    }

    /**
     * 统计数据上传
     */
    fun uploadStatistics(statisticsEntityList: List<StatisticsEntity>) {
        // Skipped entirely in debug builds; otherwise the upload runs on GlobalScope.
        val application = KoinJavaComponent.get<Application>(Application::class.java) as AhzyApplication
        if (application.isDebug()) {
            return
        }
        GlobalScope.launch {
            UploadStatisticsJob(
                statisticsEntityList,
                application
            )()
        }
    }

    /**
     * 判断用户是否登录
     *
     * @return true 用户已登录
     */
    fun userIsLogin(context: Context): Boolean = getUserInfo(context) != null

    /**
     * 判断用户是否是vip
     *
     * @return true 是vip用户 不保证用户是最新的
     */
    fun userIsVip(context: Context): Boolean {
        // Reads only the locally saved user, which may lag behind the server.
        val user = getUserInfo(context)
        return user != null && user.mStatus
    }

    /**
     * 微信登录接口
     *
     * @param callback: (isSuccess: Boolean, user: User?, code: Int, msg: String) -> Unit
     */
    fun weChatLogin(callback: (Boolean, User?, Int?, String?) -> Unit) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // With no WeChat plugin, the callback gets ERROR_CODE_UNREGISTER; otherwise
        // WxLoginCallback handles the result.
        mWeChatLoginPayPlugin?.let {
            it.weChatLogin(WxLoginCallback(callback, application))
        } ?: run {
            callback(false, null, ERROR_CODE_UNREGISTER, "please register wechat plugin first!!!")
        }
    }

    /**
     * 微信支付接口
     *
     * @param goodId 商品id
     * @param amount 支付金额
     * @param isVip 支付订单的类型(比如vip/广告去除/火山引擎次数等) 可以不传
     * @param callback: (isSuccess: Boolean, code: Int, msg: String) -> Unit
     */
    fun wePay(
        goodId: Long,
        amount: Double,
        isVip: Boolean?,
        customData: Map<String, Any?>?,
        callback: (Boolean, Int, String?) -> Unit
    ) {
        // Needs a saved user, then pauses the splash ad and starts WePayCoroutine on MainScope;
        // the callback code here is never null.
        val application = KoinJavaComponent.get<Application>(Application::class.java)

        val user = UserManager.getUser(application)
        if (user == null) {
            callback(false, ERROR_CODE_USER_UNLOGIN, "please login first!!!")
            return
        }

        pauseBgSplashAd()

        MainScope().launch {
            WePayCoroutine(
                application,
                goodId,
                user,
                amount,
                isVip,
                customData,
                callback
            )
        }
    }


    @Deprecated("只有原生支付方式支持", ReplaceWith("wePay"))
    fun wePayWithOutToken(
        goodName: String,
        amount: Double,
        isVip: Boolean?,
        customData: Map<String, Any>?,
        callback: (Boolean, OrderStatusWithOutTokenResp?, Int, String) -> Unit
    ) {
        // No saved user is required on this path.
        pauseBgSplashAd()

        val application = KoinJavaComponent.get<Application>(Application::class.java)
        MainScope().launch {
            WePayWithOutTokenCoroutine(
                application,
                amount,
                goodName,
                isVip,
                customData,
                callback
            )
        }
    }
}

/**
 * Single-method callback for payment results: a success flag, a code and a message.
 */
fun interface OnPayResult {
    fun result(success: Boolean, code: Int, message: String)
}

/**
 * Single-method callback for login results: a success flag and a message.
 */
fun interface OnLoginResult {
    fun result(success: Boolean, Message: String)
}

/**
 * Single-method callback for login results that also carry the user and a code.
 */
fun interface OnLoginResult2 {
    fun result(success: Boolean, user: User?, code: Int, msg: String)
}
