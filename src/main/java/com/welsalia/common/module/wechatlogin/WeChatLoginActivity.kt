package com.welsalia.common.module.wechatlogin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.welsalia.common.AhzyLib
import toast.toast

/**
 * The login screen. It ends with RESULT_OK once the user is signed in.
 */
class WeChatLoginActivity : AppCompatActivity() {

    /** Opens the login screen for a result; registered with the lifecycle of whoever waits. */
    class LoginResultLauncherLifecycleObserver(private val registry: ActivityResultRegistry) :
        DefaultLifecycleObserver {
        private lateinit var launcher: ActivityResultLauncher<Intent>
        private var onResult: ((Boolean) -> Unit)? = null

        override fun onCreate(owner: LifecycleOwner) {
            launcher = registry.register("ahzy_login_result", owner, ActivityResultContracts.StartActivityForResult()) {
                onResult?.invoke(it.resultCode == Activity.RESULT_OK)
                onResult = null
            }
        }

        fun launch(intent: Intent, onResult: (Boolean) -> Unit) {
            this.onResult = onResult
            launcher.launch(intent)
        }
    }

    companion object {
        /** Opens the login screen from outside any activity. */
        fun startNewTask(app: Application) {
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
            if (AhzyLib.userIsLogin(context)) {
                onSuccess()
                return
            }
            loginToastMsg?.let { context.toast(it) }
            observer.launch(Intent(context, WeChatLoginActivity::class.java)) {
                if (it) onSuccess() else onFail()
            }
        }
    }
}
