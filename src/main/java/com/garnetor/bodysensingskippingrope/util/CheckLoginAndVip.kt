/*
 * Gates an action behind login and vip checks that need an ActivityResultRegistry, by running
 * those checks from a headless fragment added to the caller's activity. Each public entry in
 * CheckLoginAndVip first lets the action through at once while the app is auditing, unless
 * validInAuditing is set. Otherwise it hands off to the fragment's companion, which stores the
 * check as a single static checkAction and adds the cached fragment instance by tag. When the
 * fragment reaches onActivityCreated, it attaches the login and vip result observers and runs
 * checkAction, which calls the matching instance method. Each path that ends a check calls
 * removeCheckLoginAndVipFragment, which schedules the removal and clears the cached instance so
 * the next check starts on a new fragment.
 */
package com.garnetor.bodysensingskippingrope.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.welsalia.common.AhzyLib
import com.welsalia.common.module.mine.vip.AhzyVipFragment
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.util.AdConfigHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 用于检测登陆和vip状态，因为检测功能用到的是ActivityResultRegistry，因此设计该util类自动添加到fragment，用于处理注册（因为是fragment，所以如果fragment状态被销毁，注册的监听也被销毁了）
 * */
object CheckLoginAndVip {

    /**
     * failOnLogin is sent when the login step fails or is cancelled, and failOnVip when the vip
     * step does; toVipAndGetResult drops the type and reports only false.
     */
    enum class CheckLoginAndVipFailType {
        failOnLogin, failOnVip
    }

    /**
     * 检测登录,仅检测了登录状态
     * @param activity 必传，否则fragmentTransaction无法执行
     * @param loginToastMsg 可选，登录提示msg
     * @param onFail 可选，失败/取消
     * @param onSuccess 登录成功回调此
     */
    fun checkLogin(
        activity: FragmentActivity,
        loginToastMsg: String? = null,
        validInAuditing: Boolean = false,/*是否审核中也生效，默认审核中不生效，即，审核中的时候，不会弹登陆页*/
        onFail: ((CheckLoginAndVipFailType) -> Unit)? = null,
        onSuccess: () -> Unit,
    ) {
        // While the app is auditing and validInAuditing is false, the login page is skipped and
        // onSuccess runs synchronously with no fragment added. For example, appIsAuditing() true
        // with validInAuditing false gives onSuccess() and then return.
        if (AdConfigHelper.appIsAuditing() && !validInAuditing) {
            onSuccess()
            return
        }
        //******************判断登录并启动登录页******************//
        CheckLoginAndVipFragment.startCheckLogin(
            activity,
            loginToastMsg,
            validInAuditing,
            onFail = onFail,
            onSuccess = onSuccess,
        )
    }

    /**
     *
     * 检测登录和vip状态, 包含loginToastMsg和vipToastMsg
     * @param activity 必传，否则fragmentTransaction无法执行
     * @param vipFragmentClazz 必传，vipfragment的真实class类型
     * @param loginToastMsg 可选，登录提示msg
     * @param vipToastMsg 可选，vip提示msg
     * @param onFail 可选，失败/取消
     * @param onSuccess 成功拿到vip回调此
     */
    fun checkLoginAndVip(
        activity: FragmentActivity,
        vipFragmentClazz: Class<out AhzyVipFragment<*, *>>,
        loginToastMsg: String? = null,
        vipToastMsg: String? = null,
        validInAuditing: Boolean = false,
        onFail: ((CheckLoginAndVipFailType) -> Unit)? = null,
        onSuccess: () -> Unit,
    ) {
        // Same audit bypass as checkLogin: neither login nor vip is asked for, and onSuccess runs
        // at once.
        if (AdConfigHelper.appIsAuditing() && !validInAuditing) {
            onSuccess()
            return
        }
        //******************判断登录并启动登录页******************//
        CheckLoginAndVipFragment.startCheckLoginAndVip(
            activity,
            vipFragmentClazz,
            loginToastMsg,
            vipToastMsg,
            validInAuditing,
            onFail = onFail,
            onSuccess = onSuccess,
        )
    }

    /**
     *
     * 仅检测vip状态
     * @param activity 必传，否则fragmentTransaction无法执行
     * @param vipFragmentClazz 必传，vipfragment的真实class类型
     * @param onResult 返回true,验证拿到vip，返回false,没有vip
     */
    fun toVipAndGetResult(
        activity: FragmentActivity,
        vipFragmentClazz: Class<out AhzyVipFragment<*, *>>,
        validInAuditing: Boolean = false,
        onResult: (Boolean) -> Unit,
    ) {
        // The audit bypass reports true, as if vip were held, before the vip state is even read.
        if (AdConfigHelper.appIsAuditing() && !validInAuditing) {
            onResult(true)
            return
        }
        // A user who is already vip gets true straight away, so the fragment is added only for
        // non-vip users; checkLogin and checkLoginAndVip have no such early check in this object.
        if (AhzyLib.userIsVip(activity)) {
            onResult(true)
            return
        }
        //******************启动vip页******************//
        CheckLoginAndVipFragment.startCheckVip(activity, vipFragmentClazz, validInAuditing, onResult)
    }


    /**
     * 检测登录和vip的空fragment
     */
    class CheckLoginAndVipFragment : Fragment() {
        /**
         * Static state shared by every check: one cached fragment, its tag and the pending action,
         * so only one check is set up at a time.
         */
        companion object {
            /**
             * Set by the getter below and reset to null by removeCheckLoginAndVipFragment; it is
             * also the guard that lets removal run once per instance.
             */
            private var checkLoginAndVipFragment: CheckLoginAndVipFragment? = null
            /**
             * The tag is the companion's simple class name; it is used both to test for an
             * attached fragment and to find it before removing.
             */
            private val checkLoginAndVipFragmentTag: String =
                Companion::class.java.simpleName
            /**
             * Holds only the latest check: each start call overwrites it, and it runs from
             * onActivityCreated. It is not reset after running.
             */
            private var checkAction: () -> Unit = {}

            private fun addCheckLoginAndVipFragment(activity: FragmentActivity) {
                // A new fragment is added only when none with this tag is in the manager; if one
                // is still present, the add is skipped and the stored action is not run from here.
                if (activity.supportFragmentManager.findFragmentByTag(checkLoginAndVipFragmentTag) == null) {
                    // commitNowAllowingStateLoss runs the transaction synchronously and does not
                    // throw after state was saved, so the fragment can reach onActivityCreated,
                    // and run checkAction, before this call returns.
                    activity.supportFragmentManager.beginTransaction().add(
                        CheckLoginAndVipFragment.checkLoginAndVipFragmentInstance,
                        checkLoginAndVipFragmentTag
                    )
                        .commitNowAllowingStateLoss()
                }
            }

            private val checkLoginAndVipFragmentInstance: CheckLoginAndVipFragment
                get() {
                    // Lazily creates the instance; once removal has cleared it, the next access
                    // builds a fresh fragment.
                    if (checkLoginAndVipFragment == null) checkLoginAndVipFragment =
                        CheckLoginAndVipFragment()
                    return checkLoginAndVipFragment!!
                }

            /**
             * 开启登录检测
             * */
            fun startCheckLogin(
                activity: FragmentActivity,
                loginToastMsg: String? = null,
                validInAuditing: Boolean = false,
                onFail: ((CheckLoginAndVipFailType) -> Unit)?,
                onSuccess: () -> Unit
            ) {
                // checkAction must be assigned before the fragment is added, because adding it may
                // run the action right away; the reverse order would run the previous action.
                checkAction = {
                    checkLoginAndVipFragmentInstance.startCheckLogin(
                        loginToastMsg,
                        validInAuditing,
                        onFail = onFail,
                        onSuccess = onSuccess
                    )
                }
                addCheckLoginAndVipFragment(activity)
            }

            /**
             * 开启登录和vip检测
             * */
            fun startCheckLoginAndVip(
                activity: FragmentActivity,
                vipFragmentClazz: Class<out AhzyVipFragment<*, *>>,
                loginToastMsg: String? = null,
                vipToastMsg: String? = null,
                validInAuditing: Boolean = false,
                onFail: ((CheckLoginAndVipFailType) -> Unit)?,
                onSuccess: () -> Unit
            ) {
                // Same order as startCheckLogin: store the combined check first, then add the
                // fragment.
                checkAction = {
                    checkLoginAndVipFragmentInstance.startCheckLoginAndVip(
                        vipFragmentClazz,
                        loginToastMsg,
                        vipToastMsg,
                        validInAuditing,
                        onFail = onFail,
                        onSuccess = onSuccess
                    )
                }
                addCheckLoginAndVipFragment(activity)
            }

            /**
             * 开启vip检测
             * */
            fun startCheckVip(
                activity: FragmentActivity,
                vipFragmentClazz: Class<out AhzyVipFragment<*, *>>,
                validInAuditing: Boolean = false,
                onResult: (Boolean) -> Unit,
            ) {
                // Adapts the Boolean callback to the instance's callbacks: any vip failure becomes
                // false and success becomes true. No vip toast is passed.
                checkAction = {
                    checkLoginAndVipFragmentInstance.startCheckVip(
                        vipFragmentClazz,
                        null,
                        validInAuditing,
                        onFail = { onResult(false) },
                        onSuccess = { onResult(true) }
                    )
                }
                addCheckLoginAndVipFragment(activity)
            }
        }

        /**
         * lazy because requireActivity needs an attached fragment; each fragment instance builds
         * its own observer on the activity's ActivityResultRegistry, first touched in
         * onActivityCreated.
         */
        private val loginResultLauncherLifecycleObserver by lazy {
            WeChatLoginActivity.LoginResultLauncherLifecycleObserver(requireActivity().activityResultRegistry)
        }
        private val vipResultLauncherLifecycleObserver by lazy {
            AhzyVipFragment.VipResultLauncherLifecycleObserver(requireActivity().activityResultRegistry)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)

            // The observers are added before checkAction so they follow this fragment's lifecycle
            // before the check hands them to executeAfterLogin or executeAfterVip.
            lifecycle.addObserver(loginResultLauncherLifecycleObserver)
            lifecycle.addObserver(vipResultLauncherLifecycleObserver)

            // Runs the stored check; the check reaches the instance through the getter, which at
            // this point returns this fragment.
            checkAction()
        }

        // 延迟200ms后移除检测用的fragment
        private fun removeCheckLoginAndVipFragment() {
            // The guard tests the cached instance, not this fragment.
            if (checkLoginAndVipFragment != null) {
                // The delayed remove is scheduled only if a fragment with the tag is in the
                // manager; the cached instance is cleared either way.
                if (requireActivity().supportFragmentManager.findFragmentByTag(
                        checkLoginAndVipFragmentTag
                    ) != null
                )
                    // The removal runs 200 ms later on a fresh main-thread scope, so it is not
                    // tied to this fragment's lifecycle; a fragment detached by then has gone with
                    // its activity and is left alone.
                    MainScope().launch {
                        delay(200)
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.remove(this@CheckLoginAndVipFragment)?.commitNowAllowingStateLoss()
                    }
                // Clearing the cached instance at once makes a second call do nothing, and the
                // next check build a new fragment instead of re-adding one that was removed.
                checkLoginAndVipFragment = null
            }
        }

        /**
         * 开启登录检测
         * * @param onSuccess 登录成功回调此
         */
        fun startCheckLogin(
            loginToastMsg: String? = null,
            validInAuditing: Boolean = false,
            onFail: ((CheckLoginAndVipFailType) -> Unit)? = null,
            removeOnSuccess: Boolean = true,
            onSuccess: () -> Unit
        ) {
            // Rechecks the audit bypass because the action runs later, from onActivityCreated. The
            // fragment is already added by then, so it must still be removed after onSuccess.
            if (AdConfigHelper.appIsAuditing() && !validInAuditing) {
                onSuccess()
                /*必须*/removeCheckLoginAndVipFragment()
                return
            }

            // Login runs through this fragment's observer with requireContext(). Failure always
            // removes the fragment; success removes it only when removeOnSuccess is true.
            WeChatLoginActivity.executeAfterLogin(
                loginResultLauncherLifecycleObserver,
                requireContext(),
                loginToastMsg = loginToastMsg,
                onFail = {
                    onFail?.invoke(CheckLoginAndVipFailType.failOnLogin)
                    /*必须*/removeCheckLoginAndVipFragment()
                },
                onSuccess = {
                    onSuccess()
                    if (removeOnSuccess) removeCheckLoginAndVipFragment()
                }
            )
        }

        /**
         * 开启登录和vip检测
         * * @param vipFragmentClazz 必传，vipfragment的真实class类型
         * * @param onSuccess 成功拿到vip回调此
         */
        fun startCheckLoginAndVip(
            vipFragmentClazz: Class<out AhzyVipFragment<*, *>>,
            loginToastMsg: String? = null,
            vipToastMsg: String? = null,
            validInAuditing: Boolean = false,
            onFail: ((CheckLoginAndVipFailType) -> Unit)? = null,
            onSuccess: () -> Unit
        ) {
            // Vip is checked only after login succeeds; a login failure reports failOnLogin and
            // the vip page is never opened. The vip step removes the fragment once it ends.
            startCheckLogin(loginToastMsg = loginToastMsg, validInAuditing = validInAuditing, onFail = onFail, removeOnSuccess = false) {
                // Runs on the same fragment and observers after login. The caller's onFail is
                // passed on, so a vip failure reports failOnVip, and startCheckVip removes the
                // fragment on either outcome.
                startCheckVip(vipFragmentClazz, vipToastMsg, validInAuditing, onFail, onSuccess)
            }
        }

        /**
         * 开启vip检测
         * * @param vipFragmentClazz 必传，vipfragment的真实class类型
         * * @param vipToastMsg 可选，vip提示msg
         * * @param onSuccess 成功拿到vip回调此
         */
        fun startCheckVip(
            vipFragmentClazz: Class<out AhzyVipFragment<*, *>>,
            vipToastMsg: String? = null,
            validInAuditing: Boolean = false,
            onFail: ((CheckLoginAndVipFailType) -> Unit)?,
            onSuccess: () -> Unit,
        ) {
            // Same late audit bypass as startCheckLogin, with removal after onSuccess.
            if (AdConfigHelper.appIsAuditing() && !validInAuditing) {
                onSuccess()
                /*必须*/removeCheckLoginAndVipFragment()
                return
            }

            // The vip page is opened through executeAfterVip with the vip class the caller passed.
            // Both failure and success end by removing the fragment, after the caller's callback
            // has run.
            AhzyVipFragment.executeAfterVip(
                vipResultLauncherLifecycleObserver,
                requireContext(),
                vipFragmentClazz,
                vipToastMsg = vipToastMsg,
                onFail = {
                    onFail?.invoke(CheckLoginAndVipFailType.failOnVip)
                    /*必须*/removeCheckLoginAndVipFragment()
                },
                onSuccess = {
                    onSuccess()
                    removeCheckLoginAndVipFragment()
                }
            )
        }

    }
}
