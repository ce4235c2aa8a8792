package com.welsalia.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.welsalia.base.coroutine.cache.CacheManager
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.AuthTokenInfo
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.LoginChannel
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.OrderStatusWithOutTokenResp
import com.welsalia.common.data.bean.UpdateInfo
import com.welsalia.common.data.bean.User
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.plugin.HuaweiLoginPlugin
import com.welsalia.common.plugin.IStoreAdvertisingPlugin
import com.welsalia.common.plugin.QqLoginPlugin
import com.welsalia.common.plugin.WeChatLoginPayPlugin
import app.net.ApiHeaders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

object AhzyLib {

    private var mQqLoginPlugin: QqLoginPlugin? = null
    private var mHuaweiLoginPlugin: HuaweiLoginPlugin? = null
    internal var mWeChatLoginPayPlugin: WeChatLoginPayPlugin? = null
    private var mStoreAdvertisingPlugin: IStoreAdvertisingPlugin? = null

    internal var mUpdateInfo: UpdateInfo? = null

    /**
     * The statistics call is fire-and-forget on GlobalScope; the caller does not wait for it or
     * see its errors.
     */
    fun addStatistics(name: String, label: String?, tag: String?, ext: JSONObject?, force: Boolean = true) {
        GlobalScope.launch {
            StatisticsCoroutine(label, name, tag, ext, force,)
        }
    }

    /**
     * 微信登录支付插件
     */
    fun addWeChatPlugin(plugin: WeChatLoginPayPlugin) {
        this.mWeChatLoginPayPlugin = plugin
    }

    /**
     * 华为登录支付插件
     */
    fun addHuaweiPlugin(plugin: HuaweiLoginPlugin) {
        this.mHuaweiLoginPlugin = plugin
    }

    /**
     * qq登录插件
     */
    fun addQqPlugin(plugin: QqLoginPlugin) {
        this.mQqLoginPlugin = plugin
    }

    /**
     * 商店相关
     */
    fun addStoreAdvertisingPlugin(plugin: IStoreAdvertisingPlugin) {
        this.mStoreAdvertisingPlugin = plugin
    }

    /**
     * 获取当前用户登录方式
     */
    suspend fun getLastLoginType(): LoginType {
        // The request's exception is caught inside the async block by runCatching, so await()
        // yields null rather than throwing.
        val lastLogin = GlobalScope.async {
            KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
                .runCatching { getLastLogin() }.getOrNull()
        }.await()
        // A failed or empty lookup falls back to DEVICE_NUM, which in autoLogin leads to a
        // device-number login.
        return lastLogin?.login_type ?: LoginType.DEVICE_NUM
    }

    /**
     * 刷新token
     */
    suspend fun refreshToken(context: Context, refreshToken: String): AuthTokenInfo? =
        GlobalScope.async(context = Dispatchers.IO) {
            // forceByNet makes the refresh go to the network rather than a cached response, since
            // a cached token would not be new.
            CacheManager.forceByNet {
                KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).refreshToken(refreshToken)
            }
        }.runCatching { await() }.getOrNull()

    /**
     * 自动登录
     */
    internal suspend fun autoLogin() {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val authTokenInfo = UserManager.getAuthTokenInfo(application)
        // 本地没有token时直接返回
        if (authTokenInfo == null) {
            return
        } else {
            // Time left on the stored token in milliseconds; localExp is compared with
            // System.currentTimeMillis(), so it is read as epoch milliseconds.
            val tokenExpireTime = authTokenInfo.localExp - System.currentTimeMillis()
            // tokenRefreshTime is in seconds, so it is scaled by 1000. With 3600 and 30 minutes
            // left, 1,800,000 < 3,600,000 and the token is refreshed.
            if (tokenExpireTime < ahzyConfig.tokenRefreshTime * 1000) {
                // 刷新token
                val refreshAuthTokenInfo = refreshToken(application, authTokenInfo.refresh_token)
                // 刷新失败时，上次是设备号登录的才重新登录
                if (refreshAuthTokenInfo == null) {
                    // Only a last login by device number is retried automatically; other channels
                    // need user interaction, so on a failed refresh they just return without
                    // fetching user info.
                    when (getLastLoginType()) {
                        LoginType.DEVICE_NUM -> {
                            deviceNumLogin(AutoLoginFailureLogger())
                        }
                        else -> {
                        }
                    }
                    // Returning here skips queryUserInfo, which would otherwise run with a token
                    // that could not be refreshed.
                    return
                }
            }
        }
        // Reached when the token still has more than tokenRefreshTime left, or after a successful
        // refresh.
        queryUserInfo(application)
    }

    /**
     * 模拟器的判断
     */
    fun isEmulator(): Boolean {
        return true
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(context: Context): User? = UserManager.getUser(context)

    /**
     * 是否登录
     */
    fun userIsLogin(context: Context) = UserManager.isLogin(context)

    /**
     * 清除用户信息
     */
    fun clearUserInfo(context: Context) {
        UserManager.logout(context)
        // The Authorization header is cleared together with the stored user, so later requests are
        // no longer sent with the old token.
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
        activity: Activity, loginChannel: LoginChannel, callback: (Boolean, User?, Int, String) -> Unit
    ) {
        // Binding attaches a channel to an existing account, so a login is required first; 10004
        // is the same code aliPay uses for a missing user.
        if (!userIsLogin(activity)) {
            callback(false, null, 10004, "请先使用设备号登录")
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
                // Only QQ and WECHAT can be bound here; other channels throw instead of calling
                // back.
                throw IllegalArgumentException("不支持的绑定渠道")
            }
        }
    }

    /**
     * 绑定微信账号的时候要先使用设备号登录
     */
    fun bindWeChat(callback: (Boolean, User?, Int, String) -> Unit) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val ahzyApi = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        // If no plugin is registered, the elvis branch reports code 10001 through the callback
        // instead of failing silently.
        mWeChatLoginPayPlugin?.weChatLogin(WeChatLoginCallback(callback, application, ahzyApi))
            ?: callback(
                false,
                null,
                10001,
                "please register wechat plugin first!!!"
            )
    }

    /**
     * 绑定华为账号时要先使用设备号登录
     */
    fun bindHuawei(activity: Activity, callback: (Boolean, User?, Int, String) -> Unit) {
        val ahzyApi = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        mHuaweiLoginPlugin?.huaweiLogin(activity, HuaweiLoginCallback(callback, activity, ahzyApi))
            ?: callback(
                false,
                null,
                10001,
                "please register huawei plugin first!!!"
            )
    }

    /**
     * 绑定qq登录的时候需要先使用设备号登陆
     */
    fun bindQq(activity: Activity, callback: (Boolean, User?, Int, String) -> Unit) {
        val ahzyApi = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        mQqLoginPlugin?.qQLogin(activity, QqLoginCallback2(callback, activity, ahzyApi))
            ?: callback(
                false,
                null,
                10001,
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
        payConf: Map<String, Any>?,
        callback: (Boolean, Int, String) -> Unit
    ) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val user = UserManager.getUser(application)
        // Without a stored user, the payment is rejected through the callback before the splash ad
        // is paused or any coroutine is started.
        if (user == null) {
            callback.invoke(
                false,
                10004,
                "please login first!!!"
            )
            return
        }
        // The splash ad is paused before the payment flow starts, so it does not interrupt it.
        pauseBgSplashAd()
        // A new MainScope is created on each call and is never cancelled here, so the payment
        // coroutine is not tied to the activity's lifecycle.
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
            )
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
        callback: (Boolean, Long?, Int, String) -> Unit
    ) {
        // This flow starts without a user check; the request coroutine receives only the
        // application and the good parameters.
        pauseBgSplashAd()
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        MainScope().launch {
            AlipaySignRequestCoroutine(
                activity,
                callback,
                application,
                goodId,
                price,
                feeAmount,
                payConf
            )
        }
    }

    fun applyAlipayPaySign(
        activity: Activity,
        goodInfo: GoodInfo, payConf: Map<String, Any>?, callback: (Boolean, Int, String) -> Unit
    ) {
        // Unlike aliPay, a missing user here throws rather than calling back, so callers must
        // check the login state first.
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
                payConf,
                activity
            )
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 各渠道登陆回调
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 华为登陆结果的回调
     */
    fun bindHuaweiResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mHuaweiLoginPlugin?.bindActivityResult(requestCode, resultCode, data)
    }

    /**
     * qq登陆结果的回调
     */
    fun bindQqResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mQqLoginPlugin?.bindActivityResult(requestCode, resultCode, data)
    }

    fun cacheConfig(cacheType: Int, expireTimes: Long, keepCount: Int, maxCount: Int) {
        // The arguments are passed straight through to the shared CacheManager instance.
        CacheManager.INSTANCE.cacheConfig(cacheType, expireTimes, keepCount, maxCount)
    }

    /**
     * 百度广告转化初始化
     */
    internal fun bdAdsAppConvertInit() {
        // This does nothing until a store advertising plugin has been added.
        mStoreAdvertisingPlugin?.bdAdsAppConvertInit()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 检测更新
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 检查应用更新
     */
    suspend fun checkAppUpdate(activity: Activity, forceToUpdate: Boolean): Boolean {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // 获取版本信息
        queryUpdateInfo(application, application as IAhzyParamsProvider)
        // queryUpdateInfo is expected to fill mUpdateInfo; if it remains null, no update flow is
        // shown and false is returned.
        if (mUpdateInfo == null) {
            return false
        }
        // The update flow runs on the main dispatcher because it works with the activity.
        return withContext(context = Dispatchers.Main) {
            AppUpdateCoroutine(application, forceToUpdate, activity)
        }
    }
}
