/*
 * Runs each login on the login screen through AhzyLib and sends every result to onLogin. onLogin
 * either sets loginSuccess to true or shows the failure message in a toast. Phone login needs
 * sendPhoneCode to succeed first, because the uuid it stores must be sent back with the code.
 */
package com.welsalia.common.module.wechatlogin

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.welsalia.common.AhzyLib
import com.welsalia.common.data.bean.LoginChannel
import com.welsalia.common.module.base.AhzyViewModel
import kotlinx.coroutines.launch
import toast.toast

/** The logins of the login screen; [loginSuccess] turns true once the user is signed in. */
class WeChatLoginViewModel(app: Application, val bundle: Bundle) : AhzyViewModel(app) {
    val loginSuccess = MutableLiveData(false)

    /** Names the code last texted; the phone login sends it back with the code. */
    private var phoneCodeUuid: String? = null

    fun sendPhoneCode(phone: String) {
        executeWithPageState {
            // The uuid is stored only when the send returns, and each new send replaces the
            // previous one.
            phoneCodeUuid = AhzyLib.sendLoginPhoneCode(phone)
        }.onSuccess {
            app.toast("验证码已发送")
        }.onError {
            app.toast(it.message ?: "验证码发送失败")
        }
    }

    fun phoneCodeLogin(phone: String, phoneCode: String) {
        // Without a uuid, no login is attempted and the user is told to request a code first.
        val uuid = phoneCodeUuid ?: return app.toast("请先获取验证码")
        AhzyLib.phoneCodeLogin(phone, uuid, phoneCode) { success, _, msg -> onLogin(success, msg) }
    }

    fun deviceNumLogin() {
        // Started in viewModelScope, which ties the call to the view model's life.
        viewModelScope.launch {
            AhzyLib.deviceNumLogin { success, _, msg -> onLogin(success, msg) }
        }
    }

    fun login(activity: Activity, loginChannel: LoginChannel) {
        AhzyLib.login(activity, loginChannel) { success, _, _, msg -> onLogin(success, msg) }
    }

    private fun onLogin(success: Boolean, msg: String?) {
        // A failure without a message falls back to a generic toast. loginSuccess is never set
        // back to false here.
        if (success) loginSuccess.value = true else app.toast(msg ?: "登录失败")
    }
}
