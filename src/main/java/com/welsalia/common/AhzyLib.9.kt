package com.welsalia.common

import android.app.Activity
import android.app.Application
import android.content.Context
import app.net.ApiHeaders
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.AuthTokenInfo
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.PayChannel
import com.welsalia.common.module.mine.vip.AhzyVipViewModel
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.plugin.AliPayPlugin
import com.welsalia.common.plugin.AsmLogPlugin
import com.welsalia.common.plugin.HuaweiLoginPlugin
import com.welsalia.common.plugin.HuifuAliPayPlugin2
import com.welsalia.common.plugin.HuifuWePayPlugin
import com.welsalia.common.plugin.IFuiouPayPlugin
import com.welsalia.common.plugin.IFuiouWePayPlugin
import com.welsalia.common.plugin.ISharePlugin
import com.welsalia.common.plugin.PhoneAutoLoginPlugin
import com.welsalia.common.plugin.QqLoginPlugin
import com.welsalia.common.plugin.SearchAdPlugin
import com.welsalia.common.util.AdConfigHelper
import com.welsalia.common.util.Base64Util
import org.koin.java.KoinJavaComponent.get
import retrofit2.HttpException

/**
 * Each plugin slot is null until its register call runs, and a later register call replaces the
 * earlier plugin.
 */
object AhzyLib {


    private var mSharePlugin: ISharePlugin? = null
    private var mQqLoginPlugin: QqLoginPlugin? = null
    private var mHuaweiLoginPlugin: HuaweiLoginPlugin? = null
    private var mAsmLogPlugin: AsmLogPlugin? = null

    internal var mAlipayPlugin: AliPayPlugin? = null
    internal var mHuifuAliPayPlugin: HuifuAliPayPlugin2? = null
    internal var mHuifuWePayPlugin: HuifuWePayPlugin? = null
    internal var mFuiouPayPlugin: IFuiouPayPlugin? = null
    internal var mFuiouWePayPlugin: IFuiouWePayPlugin? = null
    private var mSearchAdPlugin: SearchAdPlugin? = null
    internal var mPhoneAutoLoginPlugin: PhoneAutoLoginPlugin? = null

    // 按商品最终价格支付, 富友/汇付渠道走各自插件, 其他渠道走 pay
    fun reducedPay(
        activity: Activity,
        payChannel: PayChannel,
        goodInfo: GoodInfo,
        map: Map<String, Any>?,
        callback: (Boolean, Int, String?) -> Unit
    ) {
        // Every channel is charged the final price from getGoodFinalPrice(goodInfo, true). Fuiou
        // and Huifu channels are given the product name, falling back to "会员商品"; other channels
        // are given the channel itself.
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
        mSharePlugin = iSharePlugin
        iSharePlugin.init(
            get(Application::class.java), wechatAppId, wechatAppSecret, qqAppId, qqAppSecret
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
        // The plugin is neither stored nor initialised until the privacy policy has been agreed,
        // so the caller must catch this and register again afterwards.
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
        mAlipayPlugin = iAliPayPlugin
    }

    // 汇付支付宝
    fun registerHuifuAliPayPlugin(iHuifuAliPayPlugin: HuifuAliPayPlugin2) {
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
        // The Fuiou plugins are always initialised against the PROD environment.
        iFuiouWePayPlugin.init(storeCode, wxAppId, IFuiouWePayPlugin.PayEnv.PROD)
    }

    // 富友支付宝支付
    fun registerFuiouPayPlugin(iFuiouPayPlugin: IFuiouPayPlugin, storeCode: String): Unit {
        mFuiouPayPlugin = iFuiouPayPlugin
        iFuiouPayPlugin.init(storeCode, IFuiouPayPlugin.PayEnv.PROD)
    }

    // 接口刷新token
    suspend fun refreshToken(context: Context, token: String): AuthTokenInfo? {


        // While the refresh call runs, requests carry this fixed Basic header instead of the
        // user's token.
        ApiHeaders.COMMON_HEADERS["Authorization"] = "Basic YXBwOmFwcA=="

        val result = runCatching {

            // A null response from refreshToken throws here, so it is handled as a failure, like a
            // network error.
            AuthTokenInfo.copyFromLoginResp(ahzyConfig.userProxy.refreshToken(token)!!)

        }.onSuccess {
            // The new token is set as the header and saved only when the refresh succeeds.
            ApiHeaders.COMMON_HEADERS["Authorization"] = it.finalToken()
            UserManager.setAuthTokenInfo(context, it)
        }

        result.exceptionOrNull()?.let {
            // Only an HTTP 401 is treated as the token having expired and logs the user out; every
            // other failure leaves the stored login in place.
            if (it is HttpException && it.code() == 401) {
                // token失效, 清空token 清空登录信息
                // 其他情况 (1,服务器 2,网络异常等) 不做清空, 恢复本地保存的token
                clearUserInfo(context)
            } else {
                // This replaces the temporary Basic header with the saved token, or with null when
                // nothing is saved.
                ApiHeaders.COMMON_HEADERS["Authorization"] = UserManager.getAuthTokenInfo(context)?.finalToken()
            }
        }

        // The caller gets null on any failure, whether the user was logged out or the old token
        // was kept.
        return result.getOrNull()
    }


    // 搜索广告
    suspend fun registerSearchAdPlugin(
        mSearchAdPlugin: SearchAdPlugin,
        includeManuleMap: Boolean,
        isDebug: Boolean
    ) {
        // While the app is under audit, nothing is stored, so a later call after the audit can
        // still register.
        if (AdConfigHelper.appIsAuditing()) {
            return
        }

        // Registration happens at most once; later calls are ignored even if they pass a different
        // plugin.
        if (this.mSearchAdPlugin != null) {
            return
        }

        this.mSearchAdPlugin = mSearchAdPlugin

        // This cast assumes the Application registered in Koin is an AhzyApplication; any other
        // type throws ClassCastException.
        val app = get(Application::class.java) as AhzyApplication
        if (!UserManager.isAgreement(app)) {
            throw Throwable("please register searchAdPlugin after privacy policy agreed")
        }

        // If fetching the config fails or returns null, the plugin is never initialised, but it
        // stays stored, so a later call will not retry.
        val configList = runCatching {
            get(AhzyApi::class.java).getSearchAdConfig(
                Base64Util.base64(DeviceUtil.getDeviceId(app)),
                includeManuleMap
            )
        }.getOrNull() ?: return

        mSearchAdPlugin.init(app, configList, isDebug)
    }

}
