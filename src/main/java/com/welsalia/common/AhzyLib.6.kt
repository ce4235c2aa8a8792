package com.welsalia.common

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.whenResumed
import com.welsalia.base.util.ClipboardUtil
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.User
import com.welsalia.common.data.bean.UserGoodTokenInfo
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.plugin.IGravityEnginePlugin
import com.welsalia.common.plugin.IStoreAdvertisingPlugin
import com.welsalia.common.plugin.ITeenagerPlugin
import com.welsalia.common.plugin.SearchAdPlugin
import com.welsalia.common.util.AdConfigHelper
import com.welsalia.common.util.AppStoreUtil
import com.welsalia.common.util.Base64Util
import com.welsalia.common.util.ChannelUtil
import com.welsalia.topon.TopOnGlobalCallBack
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import ext.SpUtils
import ext.ToastUtil
import kotlinx.coroutines.delay
import org.koin.java.KoinJavaComponent
import kotlin.random.Random

object AhzyLib {

    /** 应用配置信息 */
    internal var mAhzyConfig: AhzyConfig = AhzyConfig()

    /** 搜索广告插件 */
    private var mSearchAdPlugin: SearchAdPlugin? = null

    /** 引力引擎插件 */
    private var mGravityEnginePlugin: IGravityEnginePlugin? = null

    /** 获取用户上一次登录类型 */
    suspend fun getLastLoginType(): LoginType {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // 先尝试用本地缓存
        var lastLoginType = SpUtils.spGetString(application, "lastLoginType")
        // A null cache means the server has not been asked yet. A fallback is stored when the
        // server gives no type, so later calls skip the request. This call still maps the null
        // result to UNKNOWN.
        if (lastLoginType == null) {
            lastLoginType = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
                .getLastLoginInfo(
                    Base64Util.base64(DeviceUtil.getDeviceId(application)),
                    (application as AhzyApplication).packetSha
                )
                .authType
            SpUtils.spPutApply(
                application,
                "lastLoginType",
                lastLoginType ?: if (ahzyConfig.supportDeviceNumLogin) "DEVICE_NUM" else "UNKNOWN"
            )
        }
        return when (lastLoginType) {
            "DEVICE_NUM" -> LoginType.DEVICE_NUM
            "PHONE" -> LoginType.PHONE
            "QQ" -> LoginType.QQ
            "WECHAT" -> LoginType.WECHAT
            else -> LoginType.UNKNOWN
        }
    }

    /** 获取原始友盟渠道 */
    fun getOriginUmengChannel(context: Context): String {
        return ChannelUtil.getUmengChannel(context)
    }

    /** 获取搜索广告插件 */
    internal val searchAdPlugin: SearchAdPlugin?
        get() = mSearchAdPlugin

    /** 获取一次性使用商品列表 */
    suspend fun getSingleUseGoodList(userId: String?): List<GoodInfo> {
        return getGoodList(userId, "SINGLE_USE")
    }

    fun gotoAppStore(context: Context, forcedSkipSystemBrowser: Boolean = false): Boolean {
        // The brand store is tried first; the general store opens only when that returns false.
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
        // The text is copied before the store opens, even when it is empty.
        ClipboardUtil.copyToClipboard(praiseText, context)
        // On failure the callback gets false, and no jump record or toast follows.
        if (!gotoAppStore(context)) {
            function.invoke(false, "无法打开应用商店")
            return
        }
        // 写入跳转应用商店标记
        saveAppPraiseDeviceRecord("JUMP")
        if (praiseText.isNotEmpty()) {
            ToastUtil.toast(context, "好评文案已复制到剪贴板")
        }
        // 记录检测开始时间
        val resultCheckStartTime = System.currentTimeMillis()
        // The wait lets the store launch pause the owner first. whenResumed runs at once on a
        // resumed owner, so without it the check could start before the user leaves the app.
        delay(2000)
        // 页面恢复后检测结果
        owner.whenResumed(
            AhzyLibPraiseCheckCoroutine(
                resultCheckStartTime,
                resultCheckMaxDelayTime,
                context,
                function
            )
        )
    }

    /** 是否显示应用商店好评 */
    fun gotoAppStoreCommentIsShow(switcher: String, checkAd: Boolean): Boolean {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        var gotoAppStoreCommentSwitcher =
            SpUtils.spGetInt(application, "gotoAppStoreCommentSwitcher")
        // 已记录过结果时直接使用记录
        if (checkAd && gotoAppStoreCommentSwitcher != 0) {
            return gotoAppStoreCommentSwitcher == 1
        }
        // nextInt(100) yields 0..99, so the configured number acts as a percentage: 30 shows about
        // 30% of the time, null or 0 never shows, 100 or more always shows.
        if (AdConfigHelper.adIsShow(switcher)
            && Random.nextInt(100) < (AdConfigHelper.adNumValue(switcher) ?: 0)
        ) {
            gotoAppStoreCommentSwitcher = 1
        } else {
            gotoAppStoreCommentSwitcher = 2
        }
        // 需要记录时才存储
        if (checkAd) {
            // Commit writes synchronously, so the decision is on disk before returning and later
            // checks get the same answer.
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
            // A missing file, a read error, or an empty file (random() throws on an empty list)
            // all end as null here.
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
        // A channel in the test config overrides the packaged channel.
        return mAhzyConfig.testConfig?.channel ?: ChannelUtil.getUmengChannel(context)
    }

    /** 商店广告插件 */
    private var mStoreAdvertisingPlugin: IStoreAdvertisingPlugin? = null

    /** 获取商店广告插件 */
    internal fun getStoreAdvertisingPlugin(): IStoreAdvertisingPlugin? {
        return mStoreAdvertisingPlugin
    }

    /** 获取会员协议 */
    suspend fun getVipAgreement(): String? {
        return KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).getVipAgreement()
    }

    /** 获取VIP商品列表 */
    suspend fun getVipGoodList(userId: String?): List<GoodInfo> {
        return getGoodList(userId)
    }

    /** 获取用户商品次数信息 */
    suspend fun getUserGoodTokenInfo(): UserGoodTokenInfo? {
        return KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).getUserGoodTokenInfo()
    }

    /** 获取用户数据 */
    fun getUserInfo(context: Context): User? {
        return UserManager.getUser(context)
    }

    /** 青少年模式插件 */
    private var mTeenagerPlugin: ITeenagerPlugin? = null

    /** 获取青少年模式插件 */
    internal fun getTeenagerPlugin(): ITeenagerPlugin? {
        return mTeenagerPlugin
    }

    /** 获取按次数购买的商品列表 */
    suspend fun getTokenGoodList(userId: String?): List<GoodInfo> {
        return getGoodList(userId, "BUY_COUNT")
    }

    internal fun gravityEngineTopOnAd(
        placementId: String,
        mediationAdEcpmInfo: MediationAdEcpmInfo?,
        adType: TopOnGlobalCallBack.AdType,
        adEvent: IGravityEnginePlugin.AdEvent,
        reason: Int? = -1,
        errorIsTimeOut: Boolean? = null
    ) {
        // Nothing is reported without a plugin, without ecpm info, or for an ad type with no
        // mapping.
        if (mGravityEnginePlugin == null) return
        mediationAdEcpmInfo ?: return
        val growthAdType = topOnAdTypeToGravityEngineAdType(adType) ?: return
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

    /**
     * Each event is flushed right away rather than left queued.
     */
    internal fun gravityEngineUserRegister() {
        mGravityEnginePlugin?.register()
        mGravityEnginePlugin?.flush()
    }

    internal fun gravityEngineUserRegistered(): Boolean {
        // Without a plugin this reports not registered.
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

}
