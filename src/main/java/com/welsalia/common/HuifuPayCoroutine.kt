/*
 * Places a WeChat payment order through the Huifu order endpoint, then hands the returned order
 * fields to the WeChat pay plugin. invoke requests the order with getPayOrder. If that request
 * throws, retryWithAuth checks the HTTP status, tries to restore the session and requests the
 * order once more, or rethrows. Any exception ends in one failure callback with
 * ERROR_CODE_UNKNOWN. Otherwise the callback is passed on to HuifuPayCallback together with the
 * order.
 */
package com.welsalia.common

import android.app.Activity
import android.app.Application
import com.welsalia.base.net.exception.RetrofitException
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.HuifuPayOrderResp
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.PayOrderReq
import com.welsalia.common.data.bean.User
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import timber.log.Timber as Logger
import org.koin.java.KoinJavaComponent.get
import retrofit2.HttpException

/**
 * Holds one purchase request, so each invoke call orders again with the same price, goods id,
 * packet id and extras.
 */
internal class HuifuPayCoroutine(
    private val price: Double,
    private val activity: Activity,
    private val goodName: String,
    private val callback: (success: Boolean, type: Int, errorMsg: String?) -> Unit,
    private val app: Application,
    private val goodId: Long,
    private val user: User,
    private val reducedSwitch: Boolean?,
    private val extraInfo: Map<String, Any?>
) {

    suspend operator fun invoke() {
        try {
            val ahzyApi = get<AhzyApi>(AhzyApi::class.java)

            // Only this first request is wrapped, so a failure thrown inside retryWithAuth reaches
            // the outer catch.
            val payOrder = kotlin.runCatching {
                getPayOrder(ahzyApi)
            }.getOrElse { error ->
                retryWithAuth(ahzyApi, error)
            }

            // The transAmt sent by the server takes priority, and the local price is used only
            // when transAmt is null.
            val amount = payOrder.transAmt?.toFloat() ?: price.toFloat()

            // A null orderId, originalId or path throws NullPointerException here, which the catch
            // below reports as a failure.
            AhzyLib.mHuifuWePayPlugin?.wechatPay(
                activity,
                goodName,
                amount,
                orderId = payOrder.orderId!!,
                originalId = payOrder.originalId!!,
                sign = payOrder.path!!,
                payCallback = HuifuPayCallback(
                    callback,
                    ahzyApi,
                    payOrder,
                    amount,
                    goodId,
                    app
                )
            )
        } catch (e: Exception) {
            Logger.w(e, "wepay error")
            AhzyLib.addFailStatistics("huifu_wepay", e)
            // For Retrofit errors the server's response message is reported, and it may be null.
            if (e is RetrofitException) {
                callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, e.commonResponse?.msg)
            } else {
                callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
            }
        }
    }

    /**
     * 下单失败时处理登录状态：401 重新登录，424 刷新 token，成功后重新下单，否则抛出原错误
     */
    private suspend fun retryWithAuth(ahzyApi: AhzyApi, error: Throwable): HuifuPayOrderResp {
        // Non-HTTP errors give a null code, match neither branch and are rethrown at the end.
        val httpCode = (error as? HttpException)?.code()
        if (httpCode == 401) {
            val application = get<Application>(Application::class.java)
            AhzyLib.clearUserInfo(application)
            // User info is already cleared at this point. Account-based logins open the login
            // screen and fail this payment, while device-number login can recover in place.
            return when (AhzyLib.getLastLoginType()) {
                LoginType.QQ, LoginType.HUAWEI, LoginType.WECHAT, LoginType.PHONE -> {
                    WeChatLoginActivity.startNewTask(application)
                    throw error
                }
                LoginType.DEVICE_NUM -> {
                    if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                        throw error
                    }
                    var loginSuccess = false
                    // loginSuccess is read as soon as deviceNumLogin returns, so the order is
                    // retried only if the lambda has already set it to true.
                    AhzyLib.deviceNumLogin { loginSuccess = it }
                    if (!loginSuccess) {
                        throw error
                    }
                    getPayOrder(ahzyApi)
                }
                LoginType.UNKNOWN -> {
                    if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                        var loginSuccess = false
                        AhzyLib.deviceNumLogin { loginSuccess = it }
                        if (!loginSuccess) {
                            throw error
                        }
                        getPayOrder(ahzyApi)
                    } else {
                        WeChatLoginActivity.startNewTask(application)
                        throw error
                    }
                }
            }
        }
        if (httpCode == 424) {
            val application = get<Application>(Application::class.java)
            // A missing stored token or a null refresh result rethrows the original 424 error.
            val authTokenInfo = UserManager.getAuthTokenInfo(application) ?: throw error
            AhzyLib.refreshToken(application, authTokenInfo.refresh_token) ?: throw error
            return getPayOrder(ahzyApi)
        }
        throw error
    }

    /**
     * 请求汇付微信支付订单
     */
    private suspend fun getPayOrder(ahzyApi: AhzyApi): HuifuPayOrderResp {
        // The second request field is always null, and payType is fixed to the Huifu WeChat
        // channel.
        return ahzyApi.huifuPayOrder(
            PayOrderReq(
                AhzyLib.getUmengChannel(app),
                null,
                goodId,
                user.packetId,
                price,
                reducedPrice = reducedSwitch,
                payType = "HUIFU_PAY_WECHAT",
                extraInfo = extraInfo
            )
        )
    }
}
