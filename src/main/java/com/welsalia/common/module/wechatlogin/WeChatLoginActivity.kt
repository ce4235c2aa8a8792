package com.welsalia.common.module.wechatlogin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.result.ActivityResultRegistry
import androidx.appcompat.app.AppCompatActivity
import com.welsalia.base.util.ResultLauncherLifecycleObserver
import com.welsalia.common.AhzyLib
import com.welsalia.common.data.bean.LoginChannel
import com.welsalia.common.databinding.AhzyActivityLoginBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import toast.toast

/**
 * The login screen: phone code login, device-number login where the config allows it, and a
 * button for each login channel whose plugin is registered. It ends with RESULT_OK once the user
 * is signed in; back ends it without.
 */
class WeChatLoginActivity : AppCompatActivity() {
    /**
     * The view model gets the intent extras, or an empty bundle when there are none.
     */
    private val mViewModel: WeChatLoginViewModel by viewModel { parametersOf(intent.extras ?: Bundle()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = AhzyActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvSendCode.setOnClickListener { mViewModel.sendPhoneCode(binding.etPhone.text.toString()) }
        binding.btnPhoneLogin.setOnClickListener {
            mViewModel.phoneCodeLogin(binding.etPhone.text.toString(), binding.etCode.text.toString())
        }
        // The button is hidden unless the config allows device-number login, but its click handler
        // is still set.
        binding.btnDeviceLogin.visibility = if (AhzyLib.ahzyConfig.supportDeviceNumLogin) View.VISIBLE else View.GONE
        binding.btnDeviceLogin.setOnClickListener { mViewModel.deviceNumLogin() }
        // One button is added per channel whose plugin is registered, in enum order.
        LoginChannel.values().filter { AhzyLib.isSupportLogin(it) }.forEach { loginChannel ->
            binding.llChannels.addView(Button(this).apply {
                // This when is used as a value, so it must name every LoginChannel; a new channel
                // needs its label added here.
                text = when (loginChannel) {
                    LoginChannel.QQ -> "QQ登录"
                    LoginChannel.WECHAT -> "微信登录"
                    LoginChannel.HUAWEI -> "华为账号登录"
                }
                // The activity is passed because channel logins start an activity of their own.
                setOnClickListener { mViewModel.login(this@WeChatLoginActivity, loginChannel) }
            })
        }
        // The screen closes only when the value turns true; false, the initial value, is ignored.
        mViewModel.loginSuccess.observe(this) {
            if (it) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /** QQ and Huawei sign in through an activity of theirs, whose result their plugins read. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to both plugins.
        AhzyLib.bindQqResult(requestCode, resultCode, data)
        AhzyLib.bindHuaweiResult(requestCode, resultCode, data)
    }

    /** Opens the login screen for a result. */
    class LoginResultLauncherLifecycleObserver(registry: ActivityResultRegistry) :
        ResultLauncherLifecycleObserver(registry, "ahzy_login_result")

    companion object {
        /** Opens the login screen from outside any activity. */
        fun startNewTask(app: Application) {
            // The application context is not an activity, so a new task is needed, and no result
            // comes back to the caller.
            app.startActivity(Intent(app, WeChatLoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /** Runs [onSuccess] for a signed-in user; anyone else goes through the login screen first. */
        fun executeAfterLogin(
            observer: LoginResultLauncherLifecycleObserver,
            context: Context,
            loginToastMsg: String? = null,
            onFail: () -> Unit = {},
            onSuccess: () -> Unit = {}
        ) {
            // A user who is already signed in never sees the screen, and onSuccess runs at once.
            if (AhzyLib.userIsLogin(context)) {
                onSuccess()
                return
            }
            // The toast is shown only when the login screen is about to open.
            loginToastMsg?.let { context.toast(it) }
            observer.launch(Intent(context, WeChatLoginActivity::class.java)) {
                if (it) onSuccess() else onFail()
            }
        }
    }
}
