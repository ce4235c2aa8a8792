/*
 * Creates a Huifu Alipay order on the server, then hands the returned order to the Alipay plugin,
 * with an AliPayCallback that later reports the result. If creating the order fails with HTTP 401,
 * the stored user info is cleared and, depending on the last login type, either a device-number
 * login is attempted followed by one retry, or the WeChat login screen is opened and the error is
 * rethrown. HTTP 424 refreshes the token and retries once. Every other failure reaches the outer
 * catch, where it is logged, recorded in the failure statistics and reported through the callback.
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
import org.koin.java.KoinJavaComponent
import retrofit2.HttpException

/**
 * Holds the inputs for one order. The callback takes a success flag, a code and a message; it is
 * called directly from the catch in pay and is also passed to AliPayCallback for the payment
 * result.
 */
class HuifuAliPayRunner(
    private val price: Double,
    private val activity: Activity,
    private val goodName: String,
    private val callback: (
        isSuccess: Boolean,
        code: Int,
        msg: String?
    ) -> Unit,
    private val app: Application,
    private val goodId: Long,
    private val user: User,
    private val reducedSwitch: Boolean?,
    private val extraInfo: Map<String, Any?>,
) {
    /**
     * Failures do not leave this method: any Exception thrown inside the try, including errors
     * rethrown while retrying, becomes a callback(false, ...) call.
     */
    suspend fun pay() {
        try {
            val api = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
            // runCatching captures any failure of the first order request; getOrElse then either
            // returns the response from a retry or rethrows the original error.
            val huifuPayOrderResp: HuifuPayOrderResp = runCatching {
                api.huifuPayOrder(
                    PayOrderReq(
                        umengChannel = AhzyLib.getUmengChannel(app),
                        notifyId = null,
                        goodId = goodId,
                        packetId = user.packetId,
                        fen = price,
                        reduced_switch = reducedSwitch,
                        paytypes = "HUIFU_PAY_ALIPAY",
                        extraInfo = extraInfo,
                    )
                )
            }.getOrElse {
                // 失败以后检查是否是未登录错误，如果是则执行微信登录逻辑
                val exception = it as? HttpException
                // A failure that is not an HttpException makes exception null, so the code is null
                // and the else branch rethrows it.
                when (exception?.code()) {
                    // 可能为未登录错误
                    401 -> {
                        val application = KoinJavaComponent.get<Application>(Application::class.java)
                        // Stored user info is cleared before any login attempt, in every 401
                        // branch.
                        AhzyLib.clearUserInfo(application)

                        when (AhzyLib.getLastLoginType()) {
                            LoginType.UNKNOWN -> {
                                // 支持自动登录，就去登录一下试试看
                                if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                                    // The flag is read right after deviceNumLogin returns, so the
                                    // retry only happens if a true result was delivered by then.
                                    var authDeviceNumLogin = false
                                    AhzyLib.deviceNumLogin {
                                        authDeviceNumLogin = it
                                    }

                                    //未验证成功
                                    if (!authDeviceNumLogin) {
                                        // A failed login rethrows the original 401 failure
                                        // instead of retrying the order.
                                        throw it
                                    }

                                    // 自动登录后再次调用购买接口
                                    api.huifuPayOrder(
                                        PayOrderReq(
                                            umengChannel = AhzyLib.getUmengChannel(app),
                                            notifyId = null,
                                            goodId = goodId,
                                            packetId = user.packetId,
                                            fen = price,
                                            reduced_switch = reducedSwitch,
                                            paytypes = "HUIFU_PAY_ALIPAY",
                                            extraInfo = extraInfo,
                                        )
                                    )
                                } else {
                                    // Opening the login screen does not retry the order; the
                                    // original 401 still fails this payment.
                                    WeChatLoginActivity.startNewTask(application)
                                    throw it
                                }
                            }

                            LoginType.DEVICE_NUM -> {
                                if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                                    // Same device-number login and retry as the UNKNOWN branch,
                                    // but without the WeChat fallback when that login is disabled.
                                    var authDeviceNumLogin = false
                                    AhzyLib.deviceNumLogin {
                                        authDeviceNumLogin = it
                                    }

                                    //未验证成功
                                    if (!authDeviceNumLogin) {
                                        throw it
                                    }

                                    // 自动登录后再次调用购买接口
                                    api.huifuPayOrder(
                                        PayOrderReq(
                                            umengChannel = AhzyLib.getUmengChannel(app),
                                            notifyId = null,
                                            goodId = goodId,
                                            packetId = user.packetId,
                                            fen = price,
                                            reduced_switch = reducedSwitch,
                                            paytypes = "HUIFU_PAY_ALIPAY",
                                            extraInfo = extraInfo,
                                        )
                                    )
                                } else {
                                    throw it
                                }
                            }

                            // For these account-based logins the user must sign in again, so the
                            // order is not retried.
                            LoginType.WECHAT,
                            LoginType.QQ,
                            LoginType.HUAWEI,
                            LoginType.PHONE,
                                -> {
                                WeChatLoginActivity.startNewTask(application)
                                throw it
                            }
                        }
                    }
                    // 刷新token后重新下单
                    424 -> {
                        val application = KoinJavaComponent.get<Application>(Application::class.java)
                        // If no token info is stored, or the refresh returns null, the original
                        // 424 error is rethrown.
                        val authTokenInfo = UserManager.getAuthTokenInfo(application) ?: throw it
                        AhzyLib.refreshToken(application, authTokenInfo.refresh_token)
                            ?: throw it
                        // A single retry that uses the same request fields as the first call.
                        api.huifuPayOrder(
                            PayOrderReq(
                                umengChannel = AhzyLib.getUmengChannel(app),
                                notifyId = null,
                                goodId = goodId,
                                packetId = user.packetId,
                                fen = price,
                                reduced_switch = reducedSwitch,
                                paytypes = "HUIFU_PAY_ALIPAY",
                                extraInfo = extraInfo,
                            )
                        ) ?: throw it
                    }
                    // 其他错误直接抛出来
                    else -> throw it
                }
            }

            // The server amount takes priority. For example, if price is 9.9 and transAmt is null,
            // pay is 9.9f.
            val pay = huifuPayOrderResp.transAmt ?: price.toFloat()
            // If the plugin is null, the safe call skips the payment and the callback is not
            // called here.
            AhzyLib.mHuifuAliPayPlugin?.aliPay(
                activity,
                goodName,
                pay,
                huifuPayOrderResp.orderId!!,
                AliPayCallback(
                    callback = callback,
                    api = api,
                    order = huifuPayOrderResp,
                    pay = pay,
                    goodId = goodId,
                    app = app,
                ),
            )
        } catch (e: Exception) {
            // This also covers errors thrown from the plugin call, not just from creating the
            // order.
            Logger.w(e, "alipay error")
            AhzyLib.addFailStatistics("huifu_alipay", e)
            // A RetrofitException reports the server's message from commonResponse. The return
            // keeps the callback from being called a second time.
            if (e is RetrofitException) {
                callback(false, AhzyLib.ERROR_CODE_UNKNOWN, e.commonResponse?.msg)
                return
            }
            // Any other exception reports its own message, which may be null.
            callback(false, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
        }

    }
}
