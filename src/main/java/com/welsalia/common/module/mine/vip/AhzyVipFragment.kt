package com.welsalia.common.module.mine.vip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultRegistry
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.welsalia.base.util.ActivityLauncher
import com.welsalia.base.util.inflateTypeArgumentBinding
import com.welsalia.base.util.ResultLauncherLifecycleObserver
import com.welsalia.common.AhzyLib
import com.welsalia.common.data.bean.PayChannel
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import toast.toast

/**
 * The base of the VIP purchase page: it lists the VIP goods and pays for the chosen one, after a
 * login when there is no user. The page ends with RESULT_OK once the good is paid; back ends it
 * without. [VB] is inflated from the class named in the subclass's type arguments, through the
 * binding's static inflate.
 */
abstract class AhzyVipFragment<VB : ViewDataBinding, VM : AhzyVipViewModel> : Fragment() {
    abstract val mViewModel: VM

    lateinit var mViewBinding: VB

    /**
     * Built lazily because requireActivity() works only once the fragment is attached; it is first
     * used in onCreate.
     */
    private val loginResultLauncherLifecycleObserver by lazy {
        WeChatLoginActivity.LoginResultLauncherLifecycleObserver(requireActivity().activityResultRegistry)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is added in onCreate so it follows this fragment's lifecycle from the
        // start.
        lifecycle.addObserver(loginResultLauncherLifecycleObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // VB is never constructed directly; the binding class comes from this subclass's type
        // arguments.
        mViewBinding = inflateTypeArgumentBinding(inflater, container)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Goods load only when there is no list yet, so a recreated view keeps what was already
        // fetched.
        if (mViewModel.goods.value == null) mViewModel.loadGoods()
    }

    /** Pays for the chosen good through the first channel this app can pay with. */
    fun onClickPay() {
        // With no chosen good the user gets a toast, and no login or payment starts.
        val good = mViewModel.selectedGood.value ?: return requireContext().toast("请选择会员商品")
        // Channels are tried in the declared order of PayChannel.
        val payChannel = PayChannel.values().firstOrNull { AhzyLib.isSupportPayChannel(it) }
            ?: return requireContext().toast("暂无可用的支付方式")
        // Payment starts only after a user exists; a login comes first when needed.
        WeChatLoginActivity.executeAfterLogin(loginResultLauncherLifecycleObserver, requireContext()) {
            AhzyLib.pay(requireActivity(), payChannel, good, null) { success, _, msg ->
                val activity = activity ?: return@pay
                if (success) {
                    // Only a paid good ends the activity. A failure keeps the page open and shows
                    // a toast.
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                } else {
                    activity.toast(msg ?: "支付失败")
                }
            }
        }
    }

    /** Opens the VIP page for a result. */
    class VipResultLauncherLifecycleObserver(registry: ActivityResultRegistry) :
        ResultLauncherLifecycleObserver(registry, "ahzy_vip_result")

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
            // A VIP goes straight to onSuccess; no page and no toast.
            if (AhzyLib.userIsVip(context)) {
                onSuccess()
                return
            }
            // The toast is shown only when the page is about to open.
            vipToastMsg?.let { context.toast(it) }
            observer.launch(ActivityLauncher.fragmentIntent(context, vipFragmentClazz, null)) {
                // A true result runs onSuccess; any other result runs onFail.
                if (it) onSuccess() else onFail()
            }
        }
    }
}
