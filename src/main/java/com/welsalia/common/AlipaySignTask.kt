/*
 * Requests a server-signed Alipay order for one good, then opens the returned sign string as a
 * VIEW intent and reports the outcome through the callback. If the first request fails with HTTP
 * 401, stored user info is cleared and, depending on the last login type, the login screen is
 * opened or device-number login is tried and the request is retried once. An HTTP 424 refreshes
 * the token and retries once. Every exception ends in the callback with false, a null record id
 * and ERROR_CODE_UNKNOWN.
 */
package com.welsalia.common

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import com.welsalia.base.net.exception.RetrofitException
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.PayOrderReq
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import timber.log.Timber as Logger
import org.koin.java.KoinJavaComponent
import retrofit2.HttpException

/**
 * The callback gets (success, recordId, code, message); on success only recordId is set, and on
 * failure only code and message.
 */
class AlipaySignTask(
    private val activity: Activity,
    private val callback: (payResult:Boolean, recordId:Long?, code:Int?, message:String?) -> Unit,
    private val app: Application,
    private val goodId: Long,
    private val price: Double,
    private val discountPrice: Double,
    private val extraInfo: Map<String, Any>
) {

    /**
     * Suspending, so it must run in a coroutine; every Exception thrown inside, including from
     * retries, is handled by the catch at the end.
     */
    suspend fun run() {
        try {
            val api: AhzyApi = KoinJavaComponent.get(AhzyApi::class.java)
            // runCatching keeps the first failure as a value so its HTTP status can choose a
            // recovery path instead of jumping straight to the outer catch.
            val signRet = runCatching {
                api.applyAlipaySign(
                    PayOrderReq(
                        AhzyLib.getUmengChannel(app),
                        null,
                        goodId,
                        null,
                        price,
                        null,
                        (app as IAhzyParamsProvider).getPacketSha(),
                        discountPrice,
                        extraInfo = extraInfo,
                    )
                )
            }
            // A null exception means the first request succeeded, so getOrThrow only unwraps the
            // signed result.
            val signDetail = when (val ret = signRet.exceptionOrNull()) {
                null -> signRet.getOrThrow()
                else -> {
                    // Exceptions that are not HttpException give a null code and fall to the else
                    // branch, which rethrows them.
                    when ((ret as? HttpException)?.code()) {
                        401 -> {
                            // 尝试重新登录
                            val appFresh: Application = KoinJavaComponent.get(Application::class.java)
                            // Stored user info is cleared on every 401, whichever login path
                            // follows.
                            AhzyLib.clearUserInfo(appFresh)
                            // false 用户取消登录或失败
                            var retLogin = false
                            when (AhzyLib.getLastLoginType()) {
                                // 打开登录页面
                                LoginType.QQ,
                                LoginType.HUAWEI,
                                LoginType.WECHAT,
                                LoginType.PHONE -> {
                                    // For these login types the user must log in by hand, so the
                                    // original 401 is rethrown and this payment attempt fails.
                                    WeChatLoginActivity.startNewTask(appFresh)
                                    throw ret
                                }
                                // 自动尝试设备登录
                                LoginType.DEVICE_NUM -> {
                                    if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                                        // retLogin is read right after this call, so the retry
                                        // only happens if the callback has already set it to true
                                        // by then.
                                        AhzyLib.deviceNumLogin {
                                            retLogin = it
                                        }
                                    } else {
                                        throw ret
                                    }
                                }
                                LoginType.UNKNOWN -> {
                                    if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                                        // 支持设备登录时自动尝试设备登录
                                        AhzyLib.deviceNumLogin {
                                            retLogin = it
                                        }
                                    } else {
                                        // 不支持设备登录时直接弹出微信登录
                                        WeChatLoginActivity.startNewTask(appFresh)
                                        throw ret
                                    }
                                }
                            }
                            // The retry sends the same request once; if it fails, that error goes
                            // straight to the outer catch.
                            if (retLogin) {
                                api.applyAlipaySign(
                                    PayOrderReq(
                                        AhzyLib.getUmengChannel(app),
                                        null,
                                        goodId,
                                        null,
                                        price,
                                        null,
                                        (app as IAhzyParamsProvider).getPacketSha(),
                                        discountPrice,
                                        extraInfo = extraInfo,
                                    )
                                )
                            } else {
                                throw ret
                            }
                        }
                        // 424 triggers a token refresh: without stored auth info, or when
                        // refreshToken returns null, the original error is rethrown.
                        424 -> {
                            val appFresh: Application = KoinJavaComponent.get(Application::class.java)
                            val userInfo = UserManager.getAuthTokenInfo(appFresh) ?: throw ret
                            AhzyLib.refreshToken(appFresh, userInfo.refresh_token)?.let {
                                api.applyAlipaySign(
                                    PayOrderReq(
                                        AhzyLib.getUmengChannel(app),
                                        null,
                                        goodId,
                                        null,
                                        price,
                                        null,
                                        (app as IAhzyParamsProvider).getPacketSha(),
                                        discountPrice,
                                        extraInfo = extraInfo,
                                    )
                                )
                            } ?: throw ret
                        }
                        else -> throw ret
                    }
                }
            }
            // 服务端返回加签 sign ,安卓端调用支付宝API
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(signDetail.sign)
                ).apply {
                    // CLEAR_TOP with SINGLE_TOP reuses an existing matching activity instead of
                    // stacking a new one on top.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
            )
            // true here only means the Alipay intent was started, not that payment finished;
            // recordId comes from the server response.
            callback(true, signDetail.recordId, null, null)
        } catch (e: Exception) {
            Logger.w(e, "apply alipay sign error")
            // The failure is logged and also counted under the key "alipay_sign" before the caller
            // is told.
            AhzyLib.addFailStatistics("alipay_sign", e)
            // For RetrofitException the message is the server's msg, which may be null; other
            // exceptions pass their own message.
            if (e is RetrofitException) {
                callback(
                    false, null,
                    AhzyLib.ERROR_CODE_UNKNOWN,
                    e.commonResponse?.msg
                )
            } else {
                callback(
                    false,null,
                    AhzyLib.ERROR_CODE_UNKNOWN,
                    e.message
                )
            }
        }
    }
}
