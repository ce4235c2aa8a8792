package com.welsalia.common.module.mine.vip

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.welsalia.base.util.ActivityLauncher
import com.welsalia.common.AhzyLib
import toast.toast

/**
 * The base of the VIP purchase page. The page ends with RESULT_OK once the user is VIP.
 */
abstract class AhzyVipFragment<VB, VM : AhzyVipViewModel> : Fragment() {

    /** Opens the VIP page for a result; registered with the lifecycle of whoever waits for it. */
    class VipResultLauncherLifecycleObserver(private val registry: ActivityResultRegistry) :
        DefaultLifecycleObserver {
        private lateinit var launcher: ActivityResultLauncher<Intent>
        private var onResult: ((Boolean) -> Unit)? = null

        override fun onCreate(owner: LifecycleOwner) {
            launcher = registry.register("ahzy_vip_result", owner, ActivityResultContracts.StartActivityForResult()) {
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
        /** Runs [onSuccess] for a VIP user; anyone else goes through the VIP page first. */
        fun executeAfterVip(
            observer: VipResultLauncherLifecycleObserver,
            context: Context,
            vipFragmentClazz: Class<out AhzyVipFragment<*, *>>,
            vipToastMsg: String? = null,
            onFail: () -> Unit = {},
            onSuccess: () -> Unit = {}
        ) {
            if (AhzyLib.userIsVip(context)) {
                onSuccess()
                return
            }
            vipToastMsg?.let { context.toast(it) }
            observer.launch(ActivityLauncher.fragmentIntent(context, vipFragmentClazz, null)) {
                if (it) onSuccess() else onFail()
            }
        }
    }
}
