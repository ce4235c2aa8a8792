package com.welsalia.common

import android.app.Activity
import android.app.Application
import android.content.Context
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.OrderStatusWithOutTokenResp
import com.welsalia.common.data.bean.PayChannel
import com.welsalia.common.data.bean.User
import com.welsalia.common.module.mine.vip.AhzyVipViewModel
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.plugin.IStoreAdvertisingPlugin
import com.welsalia.common.plugin.PhoneAutoLoginPlugin
import com.welsalia.common.plugin.QqLoginPlugin
import com.welsalia.common.util.AdConfigHelper
import java.security.InvalidParameterException
import kotlin.ReplaceWith
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

object AhzyLib {

    // 支付方式的服务端api名
    const val PAY_FUIOU_ALIPAY = "ali_pay_fy" //富有支付宝支付
    const val PAY_FUIOU_WEPAY = "we_pay_fy" //富有微信支付
    const val PAY_HUIFU_ALIPAY = "ali_pay_hf" //汇付支付宝支付
    const val PAY_HUIFU_WEPAY = "we_pay_hf" //汇付微信支付

    private var mAhzyConfig = AhzyConfig()
    internal var mPhoneAutoLoginPlugin: PhoneAutoLoginPlugin? = null
    private var mQqLoginPlugin: QqLoginPlugin? = null

    // 商店/信息流广告插件
    private var mStoreAdvertisingPlugin: IStoreAdvertisingPlugin? = null

    // 初始化
    fun init(
        config: AhzyConfig, module: Module? = null,
        phoneAutoLoginPlugin: PhoneAutoLoginPlugin? = null,
        qqLoginPlugin: QqLoginPlugin? = null,
        storeAdvertisingPlugin: IStoreAdvertisingPlugin? = null,
    ) {
        // The config is replaced before anything else so later calls such as queryUserInfo see the
        // new userProxy.
        mAhzyConfig = config
        "======> init ahzy lib ...".logFlow()

        mPhoneAutoLoginPlugin = phoneAutoLoginPlugin
        mQqLoginPlugin = qqLoginPlugin
        mStoreAdvertisingPlugin = storeAdvertisingPlugin

        // Koin is started only when a module is supplied; the Koin lookups in this object then
        // depend on Koin having been started elsewhere.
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
    fun pay(activity: Activity, payChannel: PayChannel, goodInfo: GoodInfo, extra: Map<String, Any>?, callback: (success: Boolean, code: Int, msg: String) -> Unit) {
        when (payChannel) {

            PayChannel.FUIOU_WEPAY -> {
                // The price passed is the final price computed with false as the second argument,
                // and a missing goods name falls back to a generic member goods label.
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
                // Every channel not matched above goes through the generic pay path, which takes
                // no goods name.
                pay(activity, payChannel, goodInfo.id, AhzyVipViewModel.getGoodFinalPrice(goodInfo, false), false, extra, callback)
            }

        }
    }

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
                // Only native WEPAY and ALIPAY are accepted; every other channel throws instead of
                // reporting through the callback.
                throw InvalidParameterException("unsupported pay channel")
            }
        }
    }

    /**
     *
     * context 建议传入上下文
     * closeLoading 关闭等待，用于需要需要用户操作的情况
     */
    fun phoneAutoLogin(context: Context, callback: (success: Boolean, user: User?, code: Int, msg: String) -> Unit, closeLoading: ((activityResultLauncher: Any?) -> Unit)? = null) {
        // With no phone plugin registered, neither callback nor closeLoading is ever invoked, so
        // callers waiting on the callback never hear back.
        mPhoneAutoLoginPlugin?.getAutoPhoneLoginToken(
            context,
            PhoneLoginCallback(
                callback
            ),
            closeLoading
        )
    }

    // 手机号验证登录
    fun phoneCodeLogin(phone: String, phoneCodeUuid: String, phoneCode: String, callback: (success: Boolean, user: User?, msg: String) -> Unit) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // Each call starts a new MainScope that is never cancelled, so the login coroutine is not
        // tied to any screen's lifecycle.
        MainScope().launch {
            PhoneLoginCoroutine(
                application,
                phone,
                phoneCode,
                phoneCodeUuid,
                callback
            )
        }
    }

    fun qqLogin(activity: Activity, callback: (success: Boolean, user: User?, code: Int, msg: String) -> Unit) {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // Unlike phoneAutoLogin, a missing QQ plugin is reported through the callback with code
        // 10001.
        if (mQqLoginPlugin != null) {
            mQqLoginPlugin?.qQLogin(
                activity,
                QqLoginCallback(callback, application)
            )
        } else {
            callback(false, null, 10001, "please register qq plugin first!!!")
        }
    }

    suspend fun queryAlipaySign(info: GoodInfo, tradeNo: Long): Boolean {
        val api = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        val resp = api.queryAlipaySign(tradeNo)
        // Without an outTradeNo there is no order to poll, so the method returns false before
        // touching the user or waiting.
        if (resp.outTradeNo.isNullOrEmpty()) {
            return false
        }
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        // 有单号才去查询
        UserManager.getUser(application)?.let {
            val outTradeNo = resp.outTradeNo
            // 等待支付完成
            delay((1000 * 2).toLong())
            // The order status is checked once, two seconds after the sign query; if payment has
            // not settled by then this returns false and nothing retries.
            if (api.queryAlipayOrderStatus(it.packetId.toString(), outTradeNo)) {
                // Converts the discount price to integer fen, e.g. 12.99 becomes 1299; a null
                // discountPrice reports 0, and toInt truncates any fractional remainder.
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
        // A null type leaves the choice to the plugin; otherwise 0 selects Store and any other
        // value selects Feed.
        val type = if (AdConfigHelper.isDefaultAdvertisingType) {
            null
        } else {
            if (AdConfigHelper.mAdvertisingType == 0) {
                IStoreAdvertisingPlugin.AdvertisingType.Store
            } else {
                IStoreAdvertisingPlugin.AdvertisingType.Feed
            }
        }
        // Silently does nothing when no advertising plugin was registered in init.
        mStoreAdvertisingPlugin?.queryStoreAdvertisingEventOpList(eventId, type)
    }

    /**
     * 返回首充优惠的商品id
     */
    suspend fun queryUserFirstDiscountGoodIds(goodIds: List<Long>): List<Long>? {
        val application = KoinJavaComponent.get<Application>(Application::class.java)
        val api = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        // Assumes the Application registered in Koin implements IAhzyParamsProvider; otherwise the
        // cast throws ClassCastException.
        return api.queryUserFirstDiscountGoodIds(
                ((application as IAhzyParamsProvider).getPacketSha()), getUmengChannel(application), goodIds)
    }

    /**
     * 查询并更新用户信息
     */
    suspend fun queryUserInfo(context: Context): User {
        // 查看本地是否有数据,如果本地都没有那么肯定是有问题的
        val localUser = getUserInfo(context) ?: throw RuntimeException("please login first")
        // Requires a userProxy in the config passed to init; without it every refresh throws.
        val user = mAhzyConfig.userProxy?.getUserInfo() ?: throw Exception("no user manage proxy")
        // 优先使用本地登录方式，没有则使用上一次的登录方式
        user.loginType.postValue(localUser.loginType.value ?: getLastLoginType().name)
        // 信息改变，刷新
        UserManager.setUser(context, user)
        return user
    }

}





fun interface OnPayResult {
    fun result(success: Boolean, code: Int, message: String)
}

fun interface OnLoginResult {
    fun result(success: Boolean, Message: String)
}

fun interface OnLoginResult2 {
    fun result(success: Boolean, user: User?, code: Int, msg: String)
}

interface IAhzyParamsProvider {
    fun getClientOs(): String
    fun getApplicationId(): String
    fun getOsVersion(): String
    fun getPacketSha(): String

    fun getPacketCode(): String

    /**
     * 获取平台ID
     */
    fun getPlatformID(): Int
    fun getPacketName(): String
    fun getPlatformName(): String

    fun getPhoneModel(): String

    fun getUserAgent(): String
}
