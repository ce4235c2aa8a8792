package com.welsalia.common

import android.app.Activity
import android.app.Application
import android.content.Context
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.OrderStatusWithOutTokenResp
import com.welsalia.common.data.bean.StoreAdvertisingAdIncome
import com.welsalia.common.data.bean.StoreAdvertisingEventOp
import com.welsalia.common.data.bean.TrackEventReq
import com.welsalia.common.data.bean.User
import com.welsalia.common.plugin.AsmLogPlugin
import com.welsalia.common.plugin.ISharePlugin
import com.welsalia.common.plugin.IStoreAdvertisingPlugin
import com.welsalia.common.plugin.IWeChatCustomerServicePlugin
import com.welsalia.common.plugin.WeChatLoginPayPlugin
import com.welsalia.common.util.AdConfigHelper
import com.welsalia.statistics.db.entity.StatisticsEntity
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import sp.spGetInt
import sp.spGetString
import sp.spPutApply
import timber.log.Timber
import java.util.Locale

object AhzyLib {

    private var mSharePlugin: ISharePlugin? = null
    internal var mWeChatLoginPayPlugin: WeChatLoginPayPlugin? = null
    private var mWeChatCustomerServicePlugin: IWeChatCustomerServicePlugin? = null
    private var mAsmLogPlugin: AsmLogPlugin? = null
    private var mStoreAdvertisingPlugin: IStoreAdvertisingPlugin? = null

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
        callback: ISharePlugin.ShareCallback?
    ) {
        pauseBgSplashAd()
        // The auto flag is true exactly when no target platform is given, so a null platform means
        // automatic share selection.
        mSharePlugin?.shareVideo(
            activity,
            videoUrl,
            title,
            description,
            extra,
            autoOrNativeSharePlatform == null,
            autoOrNativeSharePlatform,
            callback
        )
    }

    /**
     * Re-applies the last stored shield type. If none was ever stored, nothing happens.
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
        // If no customer-service plugin is registered, nothing happens and neither callback is
        // called.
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
        openOtherApp(activity, customerServiceUrl, successCallback, failCallback)
    }

    /**
     * 上传广告收益数据
     */
    internal suspend fun storeAdvertisingAddUserAdLtv(adLtv: Float, advIncomeType: Int) {
        Timber.d("storeAdvertisingAddUserAdLtv, adLtv: $adLtv")
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // 保存当前用户的最大ecpm
        val adLtvSp = Ref.IntRef()
        adLtvSp.element = application.spGetInt("sp_ad_max_ecpm")
        // Stored value is the largest ecpm seen so far, scaled by 1000 and truncated to Int, so
        // 1.2345 becomes 1234. It only ever grows.
        adLtvSp.element = max(adLtvSp.element, (adLtv * 1000).toInt())
        application.spPutApply("sp_ad_max_ecpm", adLtvSp.element)

        val newLtv = UserManager.addAdLtv(application, adLtv)

        val newLtvFloat = newLtv.toFloat()
        // The first configured event with bdAdsLaunch set gets its own upload, in addition to the
        // default-list upload below. If no such event exists, only the default upload runs.
        getCvTypeStoreAdvertisingEventOpList(null)?.firstOrNull {
            it.bdAdsLaunch
        }?.let {
            ltvUp(
                application,
                newLtvFloat,
                advIncomeType,
                adLtvSp,
                listOf(it),
                AhzyLibAdLtvUploadCoroutine()
            )
        }
        // 事件列表使用默认值
        ltvUp(
            application,
            newLtvFloat, advIncomeType, adLtvSp, block = AhzyLibAdLtvUploadNoInitCoroutine()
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
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        (application as IAhzyParamsProvider).run {
            // Does nothing when no store advertising plugin is registered.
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
        var advertisingType: IStoreAdvertisingPlugin.AdvertisingType? = null
        // With the default advertising type, null is passed and the plugin picks the type.
        // Otherwise mAdvertisingType 0 means Store and every other value means Feed.
        if (AdConfigHelper.isDefaultAdvertisingType()) {
            advertisingType = null
        } else when (AdConfigHelper.mAdvertisingType) {
            0 -> advertisingType = IStoreAdvertisingPlugin.AdvertisingType.Store
            else -> advertisingType = IStoreAdvertisingPlugin.AdvertisingType.Feed
        }

        // Does nothing when no store advertising plugin is registered.
        mStoreAdvertisingPlugin?.storeAdvertisingUserActionUpload(
            advertisingType,
            storeAdvertisingEventOp,
            customData,
            AhzyLibTrackIdCallback
        )
    }

    /**
     * 用户激活上报
     */
    internal suspend fun storeAdvertisingUserActiveUpload() {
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
        Timber.d("storeAdvertisingUserAdUpUpload")
        // 上报广告数据
        storeAdvertisingUserActionUpload(
            storeAdvertisingEventOp,
            mutableMapOf<String, Any?>().apply {
                put(
                    "num",
                    storeAdvertisingEventOp.opValue
                )
                // numTwo is added only when opValueTwo is present. num is always sent, even when
                // it is null.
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
        // Runs on GlobalScope, so the call returns at once and the work is not tied to any screen
        // lifecycle.
        GlobalScope.launch {
            TrackAppEventCoroutine(type, trackEventReq)
        }
    }

    internal suspend fun uploadAsmLogFile() {
        // Does nothing when no AsmLog plugin is registered.
        mAsmLogPlugin?.uploadAsmLogFile()
    }

    /**
     * 统计数据上传
     */
    fun uploadStatistics(statisticsEntityList: List<StatisticsEntity>) {
        val application = KoinJavaComponent.get<Application>(Application::class.java) as AhzyApplication
        // Debug builds skip the statistics upload entirely.
        if (application.isDebug()) {
            return
        }
        GlobalScope.launch {
            UploadStatisticsJob(
                statisticsEntityList,
                application
            )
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
        val user = getUserInfo(context)
        // Reads the locally cached user, so the result can be stale until the user info is
        // refreshed.
        return user != null && user.mStatus
    }

    /**
     * 微信登录接口
     *
     * @param callback: (isSuccess: Boolean, user: User?, code: Int, msg: String) -> Unit
     */
    fun weChatLogin(callback: (Boolean, User?, Int, String) -> Unit) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // Without a registered WeChat plugin, callback gets failure code 10001 right away.
        mWeChatLoginPayPlugin?.let {
            it.weChatLogin(WxLoginCallback(callback, application))
        } ?: run {
            callback(false, null, 10001, "please register wechat plugin first!!!")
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
        customData: Map<String, Any>?,
        callback: (Boolean, Int, String) -> Unit
    ) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)

        val user = UserManager.getUser(application)
        // A payment needs a logged-in user. Without one, callback gets code 10004 and no order is
        // started.
        if (user == null) {
            callback(false, 10004, "please login first!!!")
            return
        }

        // The background splash ad is paused before leaving the app for payment, as it is before
        // sharing.
        pauseBgSplashAd()

        // A new MainScope is created on every call and never cancelled, so each payment coroutine
        // runs until it finishes on its own.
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
