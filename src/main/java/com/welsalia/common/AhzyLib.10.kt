package com.welsalia.common

import android.app.Activity
import android.app.Application
import com.welsalia.common.data.bean.AbTestData
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.SendPhoneCodeReq
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.plugin.ISharePlugin
import com.welsalia.common.plugin.IStoreAdvertisingPlugin
import com.welsalia.common.plugin.ITeenagerPlugin
import com.welsalia.common.plugin.IWeChatCustomerServicePlugin
import com.welsalia.common.plugin.WeChatLoginPayPlugin
import com.welsalia.common.common.UserManager
import com.welsalia.common.util.CryptoUtil
import com.welsalia.common.util.EmailUtil
import timber.log.Timber as a_2
import org.koin.java.KoinJavaComponent
import java.security.InvalidParameterException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

object AhzyLib {

    private var mSharePlugin: ISharePlugin? = null
    private var mWeChatCustomerServicePlugin: IWeChatCustomerServicePlugin? = null
    private var mTeenagerPlugin: ITeenagerPlugin? = null
    private var mStoreAdvertisingPlugin: IStoreAdvertisingPlugin? = null
    private var mWeChatLoginPayPlugin: WeChatLoginPayPlugin? = null


    fun registerTeenagerPlugin(iTeenagerPlugin: ITeenagerPlugin) {
        mTeenagerPlugin = iTeenagerPlugin
        mTeenagerPlugin?.init(KoinJavaComponent.get<Application>(Application::class.java) as AhzyApplication)
    }

    fun registerStoreAdvertisingPlugin(
        iStoreAdvertisingPlugin: IStoreAdvertisingPlugin,
        periodicSecond: Long
    ) {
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
        mWeChatLoginPayPlugin = iWeChatLoginPayPlugin
        mWeChatLoginPayPlugin?.init(KoinJavaComponent.get<Application>(Application::class.java), appId, appSecret)
    }

    fun shareImage(
        activity: Activity,
        image: Any,
        title: String? = null,
        thumb: Any? = null,
        platform: ISharePlugin.SharePlatform? = null,
        callback: ISharePlugin.ShareCallback? = null
    ) {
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
        callback: ISharePlugin.ShareCallback? = null
    ) {
        AhzyLib.pauseBgSplashAd()
        mSharePlugin?.shareMusic(
            activity,
            musicUrl,
            musicJumpUrl,
            title,
            desc,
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
        callback: ISharePlugin.ShareCallback? = null
    ) {
        AhzyLib.pauseBgSplashAd()
        mSharePlugin?.shareH5(activity, url, title, desc, thumb, platform == null, platform, callback)
    }

    fun releaseShare(activity: Activity) {
        mSharePlugin?.release(activity)
    }

    fun pauseBgSplashAd(timeMills: Long = 0L) {
        a_2.d("pauseBgSplashAd")
        (KoinJavaComponent.get<Application>(Application::class.java) as AhzyApplication).pauseBgSplashAd(timeMills)
    }

    fun resumeBgSplashAd() {
        a_2.d("resumeBgSplashAd")
        (KoinJavaComponent.get<Application>(Application::class.java) as AhzyApplication).resumeBgSplashAd()
    }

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
        if (!EmailUtil.checkPhoneNum(phoneNum)) throw InvalidParameterException("手机号格式不正确")
        val app = KoinJavaComponent.get<Application>(Application::class.java) as IAhzyParamsProvider
        val ahzyApi = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        val sendPhoneCodeResp =
            ahzyApi.sendPhoneCode(SendPhoneCodeReq(phoneNum, CryptoUtil.desEncrypt(app.getPacketSha())))
        return sendPhoneCodeResp.uuid
    }

    suspend fun reportAbTestData(abTestData: AbTestData) {
        GlobalScope.launch {
            reportAbTestDataBody(abTestData)
        }
    }


    /**
     * 请求前请确保已登录
     */
    suspend fun <T> runWithCheckAuth(api: () -> T): T {
        try {
            return api()
        } catch (e: Throwable) {
            if ((e as? HttpException)?.code() == 401) {
                val app = KoinJavaComponent.get<Application>(Application::class.java)
                clearUserInfo(app)
                when (getLastLoginType()) {
                    LoginType.PHONE, LoginType.WECHAT, LoginType.HUAWEI, LoginType.QQ -> {
                        WeChatLoginActivity.startNewTask(app)
                    }

                    LoginType.DEVICE_NUM -> {
                        if (ahzyConfig.supportDeviceNumLogin) {
                            var success = false
                            deviceNumLogin { s, user, msg ->
                                success = s
                            }
                            if (success) {
                                return api()
                            }
                        }
                    }

                    LoginType.UNKNOWN -> {
                        if (ahzyConfig.supportDeviceNumLogin) {
                            var success = false
                            deviceNumLogin { s, user, msg ->
                                success = s
                            }
                            if (success) {
                                return api()
                            }
                        } else {
                            WeChatLoginActivity.startNewTask(app)
                        }
                    }
                }
                throw e
            } else if ((e as? HttpException)?.code() == 424) {
                val app = KoinJavaComponent.get<Application>(Application::class.java)
                val refreshToken = UserManager.getAuthTokenInfo(app)?.refresh_token ?: throw e
                return if (refreshToken(app, refreshToken) != null) {
                    api() ?: throw e
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
