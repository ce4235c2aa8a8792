/*
 * Shows a short explanation of why permissions are needed, then asks for them through
 * XXPermissions and reports the outcome through caller-supplied lambdas. Each of the four request
 * extensions (Fragment or FragmentActivity, one permission or a list) first calls
 * showPermissionDescription and then starts the XXPermissions request. The request uses one of
 * four callback classes whose bodies follow the same logic. The explanation dialog is kept in one
 * shared field, so it must be shown before the request starts. Whichever callback fires then
 * dismisses the dialog and clears the field before it runs success, fail or the permanent-denial
 * handling.
 */
package com.welsalia.permission

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.welsalia.common.AhzyLib
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.rainy.dialog.CommonDialog
import com.rainy.dialog.commonDialog
import toast.ToastUtil

object PermissionRequester {

    /**
     * Holds at most one dialog. Each showPermissionDescription that reaches the dialog step
     * replaces it, and every callback method here dismisses whatever it holds at that moment and
     * then sets it to null.
     */
    private var mPermissionDescriptionDialog: CommonDialog? = null

    /**
     * Turns a fragment-scoped XXPermissions result into calls to success or fail. It also shows
     * toasts and may open the settings page, both through the fragment.
     */
    class FragmentPermissionCallback(
        private val fail: (() -> Unit)?,
        private val fragment: Fragment,
        private val failMsg: String,
        private val success: () -> Unit,
        private val doNotAskAgainCallback: (() -> Boolean)?
    ) : OnPermissionCallback {

        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
            // The dialog is dismissed on every outcome, before any lambda runs. Clearing the field
            // afterwards means a later callback finds null and does nothing here.
            mPermissionDescriptionDialog?.dismissAllowingStateLoss()
            mPermissionDescriptionDialog = null

            // Partial grants count as failure. For example, if two permissions are requested and
            // only one is granted, fail runs and failMsg is toasted, while success is never
            // called.
            if (!allGranted) {// 判断请求权限是否成功
                fail?.invoke()
                ToastUtil.toast(fragment, failMsg)
                return
            }
            success.invoke()
        }

        override fun onDenied(permissions: MutableList<String>, neverAskAgain: Boolean) {
            mPermissionDescriptionDialog?.dismissAllowingStateLoss()
            mPermissionDescriptionDialog = null

            if (neverAskAgain) {// 如果是被永久拒绝就跳转到应用权限系统设置页面
                // A missing doNotAskAgainCallback, or one that returns true, ends handling
                // silently, and fail is not invoked in that case either. The toast and the jump to
                // the app's permission settings happen only when the callback returns false.
                if (doNotAskAgainCallback == null || doNotAskAgainCallback.invoke()) {
                    return
                }
                ToastUtil.toast(fragment, "被永久拒绝授权，请手动授予权限")
                XXPermissions.startPermissionActivity(fragment, permissions)
            } else {
                // An ordinary denial that can still be asked again runs fail and then toasts
                // failMsg.
                fail?.invoke()
                ToastUtil.toast(fragment, failMsg)
            }
        }
    }

    /**
     * Same routing as the fragment callback, but the toasts and the settings page go through the
     * activity.
     */
    class ActivityPermissionCallback(
        private val fail: (() -> Unit)?,
        private val activity: FragmentActivity,
        private val failMsg: String,
        private val success: () -> Unit,
        private val doNotAskAgainCallback: (() -> Boolean)?
    ) : OnPermissionCallback {
        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
            mPermissionDescriptionDialog?.dismissAllowingStateLoss()
            mPermissionDescriptionDialog = null

            if (!allGranted) {// 判断请求权限是否成功
                fail?.invoke()
                ToastUtil.toast(activity, failMsg)
                return
            }
            success.invoke()
        }

        override fun onDenied(permissions: MutableList<String>, neverAskAgain: Boolean) {
            mPermissionDescriptionDialog?.dismissAllowingStateLoss()
            mPermissionDescriptionDialog = null

            if (neverAskAgain) {// 如果是被永久拒绝就跳转到应用权限系统设置页面
                if (doNotAskAgainCallback == null || doNotAskAgainCallback.invoke()) {
                    return
                }
                ToastUtil.toast(activity, "被永久拒绝授权，请手动授予权限")
                XXPermissions.startPermissionActivity(activity, permissions)
            } else {
                fail?.invoke()
                ToastUtil.toast(activity, failMsg)
            }
        }
    }

    /**
     * Used by the list-taking Fragment request. Its logic matches FragmentPermissionCallback, so a
     * partial grant still goes to fail.
     */
    class FragmentPermissionsCallback(
        private val fail: (() -> Unit)?,
        private val fragment: Fragment,
        private val failMsg: String,
        private val success: () -> Unit,
        private val doNotAskAgainCallback: (() -> Boolean)?
    ) : OnPermissionCallback {

        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
            mPermissionDescriptionDialog?.dismissAllowingStateLoss()
            mPermissionDescriptionDialog = null

            if (!allGranted) {// 判断请求权限是否成功
                fail?.invoke()
                ToastUtil.toast(fragment, failMsg)
                return
            }
            success.invoke()
        }

        override fun onDenied(permissions: MutableList<String>, neverAskAgain: Boolean) {
            mPermissionDescriptionDialog?.dismissAllowingStateLoss()
            mPermissionDescriptionDialog = null

            if (neverAskAgain) {// 如果是被永久拒绝就跳转到应用权限系统设置页面
                if (doNotAskAgainCallback == null || doNotAskAgainCallback.invoke()) {
                    return
                }
                ToastUtil.toast(fragment, "被永久拒绝授权，请手动授予权限")
                XXPermissions.startPermissionActivity(fragment, permissions)
            } else {
                fail?.invoke()
                ToastUtil.toast(fragment, failMsg)
            }
        }
    }

    /**
     * Used by the list-taking FragmentActivity request, with the same routing as
     * ActivityPermissionCallback.
     */
    class ActivityPermissionsCallback(
        private val fail: (() -> Unit)?,
        private val activity: FragmentActivity,
        private val failMsg: String,
        private val success: () -> Unit,
        private val doNotAskAgainCallback: (() -> Boolean)?
    ) : OnPermissionCallback {
        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
            mPermissionDescriptionDialog?.dismissAllowingStateLoss()
            mPermissionDescriptionDialog = null

            if (!allGranted) {// 判断请求权限是否成功
                fail?.invoke()
                ToastUtil.toast(activity, failMsg)
                return
            }
            success.invoke()
        }

        override fun onDenied(permissions: MutableList<String>, neverAskAgain: Boolean) {
            mPermissionDescriptionDialog?.dismissAllowingStateLoss()
            mPermissionDescriptionDialog = null

            if (neverAskAgain) {// 如果是被永久拒绝就跳转到应用权限系统设置页面
                if (doNotAskAgainCallback == null || doNotAskAgainCallback.invoke()) {
                    return
                }
                ToastUtil.toast(activity, "被永久拒绝授权，请手动授予权限")
                XXPermissions.startPermissionActivity(activity, permissions)
            } else {
                fail?.invoke()
                ToastUtil.toast(activity, failMsg)
            }
        }
    }

    /**
     * Requests a single permission for a fragment. The dialog call comes first so the field is set
     * by the time XXPermissions invokes the callback.
     */
    fun Fragment.requestPermissionWithDescription(
        permission: String,
        description: String,
        failMsg: String,
        fail: (() -> Unit)? = null,
        doNotAskAgainCallback: (() -> Boolean)? = null,
        success: () -> Unit
    ) {
        // If the permission is already held, no dialog is shown, but the request below still runs
        // and its callback still clears the field.
        showPermissionDescription(this, listOf(permission), description)
        XXPermissions.with(this).permission(permission).request(
            FragmentPermissionCallback(
                fail,
                this,
                failMsg,
                success,
                doNotAskAgainCallback
            )
        )
    }

    /**
     * Single-permission variant for a FragmentActivity, using ActivityPermissionCallback with the
     * same show-then-request order.
     */
    fun FragmentActivity.requestPermissionWithDescription(
        permission: String,
        description: String,
        failMsg: String,
        fail: (() -> Unit)? = null,
        doNotAskAgainCallback: (() -> Boolean)? = null,
        success: () -> Unit
    ) {
        showPermissionDescription(this, listOf(permission), description)
        XXPermissions.with(this).permission(permission).request(
            ActivityPermissionCallback(
                fail,
                this,
                failMsg,
                success,
                doNotAskAgainCallback
            )
        )
    }

    /**
     * List variant for a fragment. The same list is used both for the granted check in
     * showPermissionDescription and for the request.
     */
    fun Fragment.requestPermissionsWithDescription(
        permissions: List<String>,
        description: String,
        failMsg: String,
        fail: (() -> Unit)? = null,
        doNotAskAgainCallback: (() -> Boolean)? = null,
        success: () -> Unit
    ) {
        showPermissionDescription(this, permissions, description)
        XXPermissions.with(this).permission(permissions).request(
            FragmentPermissionsCallback(
                fail,
                this,
                failMsg,
                success,
                doNotAskAgainCallback
            )
        )
    }

    /**
     * List variant for a FragmentActivity, pairing showPermissionDescription with
     * ActivityPermissionsCallback.
     */
    fun FragmentActivity.requestPermissionsWithDescription(
        permissions: List<String>,
        description: String,
        failMsg: String,
        fail: (() -> Unit)? = null,
        doNotAskAgainCallback: (() -> Boolean)? = null,
        success: () -> Unit
    ) {
        showPermissionDescription(this, permissions, description)
        XXPermissions.with(this).permission(permissions).request(
            ActivityPermissionsCallback(
                fail,
                this,
                failMsg,
                success,
                doNotAskAgainCallback
            )
        )
    }

    /**
     * 申请-显示对应的申请权限原因
     */
    fun showPermissionDescription(
        fragment: Fragment,
        permissions: List<String>,
        description: String
    ) {
        // The check is true only when every listed permission is already granted. In that case the
        // method returns before touching the ad or the dialog field.
        val isGrant = XXPermissions.isGranted(fragment.requireContext(), permissions)
        if (isGrant) {
            return
        }
        // Runs only on the path where a dialog is about to be shown.
        AhzyLib.pauseBgSplashAd()
        // The dialog sits at the top of the screen at 0.9 of its width. Touching outside it does
        // not close it, so it normally stays until a permission callback dismisses it.
        mPermissionDescriptionDialog = commonDialog {
            setGravity(Gravity.TOP)
            setCanceledOnTouchOutside(false)
            setWidthScale(0.9f)
            setContentView(
                TextView(fragment.requireContext()).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setBackgroundColor(Color.WHITE)
                    // setPadding takes raw pixels, so 60 px looks smaller on denser screens. The
                    // 16f text size, by contrast, is in scaled units.
                    setPadding(60, 60, 60, 60)
                    text = description
                    setTextColor(Color.BLACK)
                    textSize = 16f
                }
            ) { _, _ ->
                // 内容视图无需额外绑定
            }
        }
        // The field was just assigned, so the safe call here always finds a dialog.
        mPermissionDescriptionDialog?.show(fragment)
    }

    /**
     * Same flow as the fragment overload, but the activity serves as both the context for the
     * granted check and the host for the dialog.
     */
    fun showPermissionDescription(
        fragmentActivity: FragmentActivity,
        permissions: List<String>,
        description: String
    ) {
        // When every permission in the list is granted, the method returns early, so no ad pause
        // happens and no dialog is created.
        val isGrant = XXPermissions.isGranted(fragmentActivity, permissions)
        if (isGrant) {
            return
        }
        AhzyLib.pauseBgSplashAd()
        mPermissionDescriptionDialog = commonDialog {
            setGravity(Gravity.TOP)
            setCanceledOnTouchOutside(false)
            setWidthScale(0.9f)
            setContentView(
                TextView(fragmentActivity).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setBackgroundColor(Color.WHITE)
                    setPadding(60, 60, 60, 60)
                    text = description
                    setTextColor(Color.BLACK)
                    textSize = 16f
                }
            ) { _, _ ->
                // 内容视图无需额外绑定
            }
        }
        // Shown on the activity. A callback from any request type can later dismiss it, because
        // they all share the single field.
        mPermissionDescriptionDialog?.show(fragmentActivity)
    }

}
