/*
 * The base "mine" screen that hosts the account, membership, feedback, contact and update entry
 * points, while subclasses supply the version label and the purchase flow. When created, it fills
 * the version label from the installed package info. On every resume it asks the view model to
 * refresh the user, so the login and VIP state stay current. The click handlers are open methods,
 * and most of them record a tracking name on the clicked view. They then check login or config
 * state through AhzyLib before opening the matching screen or showing a toast.
 */
package com.welsalia.common.module.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.viewbinding.ViewBinding
import com.welsalia.base.util.ClipboardUtil
import com.welsalia.common.AhzyLib
import com.welsalia.common.IAhzyParamsProvider
import com.welsalia.common.common.AutoTrack
import com.welsalia.common.module.base.AhzyFragment
import com.welsalia.common.module.mine.accountsetting.AccountSettingFragment
import com.welsalia.common.module.mine.feedback.FeedbackFragment
import com.welsalia.common.module.mine.httplog.HttpLogActivity
import com.welsalia.common.module.mine.privacylist.PrivacyListFragment
import com.welsalia.common.module.mine.vip.service.AhzyVipServiceFragment
import com.welsalia.common.module.wechatlogin.AhzyLoginActivity
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.util.EmailUtil
import toast.longToast
import toast.toast
import kotlinx.coroutines.launch

abstract class AhzyMineFragment<VB : ViewBinding, VM : AhzyMineViewModel> : AhzyFragment<VB, VM>() {

    override fun isSupportToolbar(): Boolean {
        return false
    }

    abstract val versionTextView: TextView

    @CallSuper
    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        super.onFragmentCreated(view, savedInstanceState)
        // Subclasses can override initVersionTextView to change the label, and it runs once per
        // view creation, after the base setup.
        initVersionTextView()
    }

    open fun initVersionTextView() {
        // The label is "v" plus versionName, for example "v1.2.3" when versionName is "1.2.3".
        versionTextView.text = "v${requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName}"
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume picks up login or VIP changes made in the login, account or
        // purchase screens opened from here.
        mViewModel.refreshUser()
    }

    /**
     * 购买会员
     * 如果是自己的会员支付业务，就在这里购买支付
     */
    abstract fun gotoBuyVip()

    /**
     * 去会员服务界面
     *
     * @param ahzyVipService 服务类型
     */
    fun gotoVipService(ahzyVipService: String) {
        AhzyVipServiceFragment.start(
            this,
            ahzyVipService
        )
    }

    // 去登陆
    open fun onClickLogin(view: View) {
        // The login screen opens only when no user is logged in, and a logged-in user gets no
        // feedback from this click.
        if (!AhzyLib.userIsLogin(requireContext())) {
            WeChatLoginActivity.start(this)
        }
    }

    // 账号设置
    open fun onClickAccountSetting(view: View) {
        AutoTrack.bindAutoTrackClickViewName(view,"账号管理")
        // Account settings need user info, so a null result shows the "未登录" toast and stops.
        if (AhzyLib.getUserInfo(requireContext()) == null) {
            toast("未登录")
            return
        }
        AccountSettingFragment.start(this)
    }

    // 绑定设备号
    open fun onClickBind(view: View) {
        // This handler may only be wired when device-number login is enabled; otherwise the click
        // throws.
        if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) {
            throw RuntimeException("supportDeviceNumLogin is false")
        }
        if (!AhzyLib.userIsLogin(requireContext())) {
            WeChatLoginActivity.start(this)
        } else {
            // Only a user logged in by device number is sent to bind an account, and any other
            // login type, including a null type, gets the already-bound toast.
            when (AhzyLib.getUserInfo(requireContext())?.loginType?.value) {
                "DEVICE_NUM" -> {
                    WeChatLoginActivity.bind(this)
                }
                else -> {
                    toast("您已绑定账号")
                }
            }
        }
    }

    // 购买会员
    open fun onClickVip(view: View) {
        AutoTrack.bindAutoTrackClickViewName(view,"购买会员")
        // The purchase is gated behind login, and a user who is already VIP sees nothing after the
        // login step.
        AhzyLoginActivity.executeAfterLogin(this) {
            if (!AhzyLib.userIsVip(requireContext())) {
                gotoBuyVip()
            }
        }
    }

    // 会员服务
    open fun onClickVipService(view: View) {
        AutoTrack.bindAutoTrackClickViewName(view,"会员服务")
        // By default this only shows a reminder toast; subclasses override it and call
        // gotoVipService with a service type.
        toast("重写该方法，调用gotoVipService方法")
    }

    // 隐私清单
    open fun onClickPrivacyList(view: View) {
        AutoTrack.bindAutoTrackClickViewName(view,"隐私清单")
        PrivacyListFragment.start(
            this
        )

    }

    // 意见反馈
    open fun onClickFeedback(view: View) {
        AutoTrack.bindAutoTrackClickViewName(view,"意见反馈")
        FeedbackFragment.start(this)
    }

    // 联系我们
    open fun onClickContact(view: View) {
        AutoTrack.bindAutoTrackClickViewName(view,"联系我们")
        mViewModel.oEmail.value?.let {
            // A non-empty configured email that fails EmailUtil.checkEmail throws, while an empty
            // or null value skips the check.
            if (it.isNotEmpty() && !EmailUtil.checkEmail(mViewModel.oEmail.value!!)) throw IllegalArgumentException(
                "邮箱地址配置有误"
            )
        }
        // Debug builds and the "test" channel open the HTTP log screen instead of copying the
        // email.
        if ((requireActivity().application as IAhzyParamsProvider).isDebug ||
            AhzyLib.getUmengChannel(requireActivity().application) == "test"
        ) {
            HttpLogActivity.start(this)
        } else {
            mViewModel.oEmail.value?.let {
                ClipboardUtil.copyToClipboard(
                    it,
                    requireContext()
                )
            }
            // The toast shows even when oEmail is null and nothing was copied.
            longToast("已复制邮箱地址")
        }
    }

    // 更新
    open fun onClickUpdate(view: View) {
        AutoTrack.bindAutoTrackClickViewName(view,"检查更新")
        // The update check runs only when the view model has flagged an update, and a null or
        // false value counts as up to date.
        if (mViewModel.oIsNeedUpdate.value == true) {
            launch {
                AhzyLib.checkAppUpdate(requireActivity(), true)
            }
        } else {
            longToast("当前已是最新版本")
        }
    }
}
