/*
 * Runs one Alipay purchase as a suspend flow. It asks the server for a signed order and retries
 * once after a 401 re-login or a 424 token refresh. It then pulls the trade number from the order
 * string, runs AlipayPayTask on the IO dispatcher, and waits briefly before asking the server
 * whether the order is paid. On confirmation it reports the purchase to analytics, refreshes user
 * info and reports success through the callback. run() is the entry point, and it turns any thrown
 * exception into a failed callback.
 */
package com.welsalia.common

import android.app.Activity
import android.app.Application
import com.welsalia.base.net.exception.RetrofitException
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.PayOrderReq
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.get
import retrofit2.HttpException
import timber.log.Timber
import java.util.regex.Pattern

/**
 * Holds everything for one purchase attempt; the callback receives a success flag, an error status
 * and a message.
 */
internal class AlipaySignCoroutine(
    private val app: Application,
    private val goodInfo: GoodInfo,
    private val callback: (success: Boolean, errorStatus: Int?, errMsg: String?) -> Unit,
    private val extraInfo: Map<String, Any?>,
    private val activity: Activity,
) {

    /**
     * Exceptions from any step are logged, counted under "alipay_sign" and reported with
     * ERROR_CODE_UNKNOWN; a RetrofitException supplies the server's response message instead of
     * the exception text.
     */
    suspend fun run() {
        try {
            paySign()
        } catch (e: Exception) {
            Timber.w(e, "apply alipay sign error")
            AhzyLib.addFailStatistics("alipay_sign", e)
            if (e is RetrofitException) {
                callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, e.commonResponse?.msg)
            } else {
                callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
            }
        }
    }

    /**
     * The cast requires the Application to implement IAhzyParamsProvider; otherwise the
     * ClassCastException reaches run and becomes a failed callback.
     */
    private fun buildReq(application: Application, info: GoodInfo, map: Map<String, Any?>?): PayOrderReq {
        return PayOrderReq(
            channel = AhzyLib.getUmengChannel(application),
            type = null,
            goodsId = info.id,
            num = null,
            price = info.realPrice,
            appId = null,
            packetSha = (application as IAhzyParamsProvider).getPacketSha(),
            promotionPrice = info.discountPrice,
            orderExtra = map
        )
    }

    private suspend fun paySign() {
        val api = get<AhzyApi>(AhzyApi::class.java)
        // getOrElse either yields the response of a single retry or rethrows the original
        // exception, so at most two sign requests are made.
        var aliPayOrderResp = runCatching {
            api.applyAlipayPaySign(buildReq(app, goodInfo, extraInfo))
        }.getOrElse {
            // A 401 clears the stored user; account logins open the login screen and fail, while
            // device-number logins retry only when that login is supported and reports success.
            if (it is HttpException && it.code() == 401) {
                val application = get<Application>(Application::class.java)
                AhzyLib.clearUserInfo(application)
                when (AhzyLib.getLastLoginType()) {
                    LoginType.QQ, LoginType.HUAWEI,
                    LoginType.WECHAT, LoginType.PHONE -> {
                        WeChatLoginActivity.startNewTask(application)
                        throw it
                    }
                    LoginType.DEVICE_NUM -> {
                        if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                            throw it
                        }
                        var success = false
                        // success is read as soon as deviceNumLogin returns, so the retry happens
                        // only if the callback has already set it by then.
                        AhzyLib.deviceNumLogin {
                            success = it
                        }
                        if (success) {
                            api.applyAlipayPaySign(buildReq(app, goodInfo, extraInfo))
                        } else {
                            throw it
                        }
                    }
                    LoginType.UNKNOWN -> {
                        // 先尝试访问设备号登录接口
                        if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                            WeChatLoginActivity.startNewTask(application)
                            throw it
                        }
                        var success = false
                        AhzyLib.deviceNumLogin {
                            success = it
                        }
                        if (success) {
                            api.applyAlipayPaySign(buildReq(app, goodInfo, extraInfo))
                        } else {
                            throw it
                        }
                    }
                }
            } else if (it is HttpException && it.code() == 424) {
                // A 424 needs a stored auth token; its refresh_token is refreshed and the sign
                // request repeated, and a missing token or a null refresh result rethrows the
                // original 424.
                val application = get<Application>(Application::class.java)
                val authTokenInfo = UserManager.getAuthTokenInfo(application) ?: kotlin.run {
                    throw it
                }
                AhzyLib.refreshToken(application, authTokenInfo.refresh_token) ?: kotlin.run {
                    throw it
                }
                api.applyAlipayPaySign(buildReq(app, goodInfo, extraInfo)) ?: kotlin.run {
                    throw it
                }
            } else {
                throw it
            }
        }

        // The lazy group captures the out_trade_no value up to the next percent-encoded separator;
        // no match throws and ends in run's failure callback.
        val outTradeNo = Pattern
            .compile("""out_trade_no%22%3A%22(.*?)%22%2C%22""")
            .matcher(aliPayOrderResp.body).run {
                if (!find()) {
                    throw Throwable("out_trade_no not find")
                }
                group(1)
            }

        // result carries the status and message passed to the callback when the payment fails.
        val (isSuccess, result) = withContext(Dispatchers.IO) {
            AlipayPayTask(activity, aliPayOrderResp).pay()
        }
        if (!isSuccess) {
            AhzyLib.addFailStatistics("alipay", Throwable(result?.second))
            callback.invoke(false, result?.first, result?.second)
            return
        }
        // 短暂延迟后再查询订单状态
        delay(500)

        // The status query needs the logged-in user's packetId; with no stored user, !! throws and
        // run reports failure.
        val userInfo = AhzyLib.getUserInfo(app)!!
        val isPaid = api.queryAlipayOrderStatus(
            packetId = userInfo.packetId.toString(),
            outTradeNo = outTradeNo!!
        )
        if (!isPaid) {
            // 支付成功但查询订单时不是支付成功，状态码为10000，msg为 null
            callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, null)
            return
        }

        // 上传支付数据
        val pay = ((goodInfo.discountPrice ?: 0.0) * 100).toInt()
        // pay is the discount price in cents: 12.5 gives 1250, and a null price gives 0.
        AhzyLib.storeAdvertisingUserPayUpload(pay)
        AhzyLib.gravityEngineUserPay(pay, outTradeNo, goodInfo.id.toString(), "支付宝")

        // 支付成功，更新用户信息
        AhzyLib.queryUserInfo(app)

        // Success is reported only after the server confirmed payment and user info was queried.
        callback.invoke(true, null, null)
    }
}
