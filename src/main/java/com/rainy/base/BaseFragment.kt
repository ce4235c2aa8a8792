/*
 * Gives fragments two shortcuts onto the navigation controller found from the fragment itself:
 * going up one step, and navigating to a destination or action id with an optional argument bundle
 * and four transition animations that default to the library's own anim resources.
 */
package com.rainy.base

import android.os.Bundle
import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.rainy.mvvm.databinding.R

open class BaseFragment : Fragment() {

    fun navigateUp() {
        NavHostFragment.findNavController(this).navigateUp()
    }

    fun navigation(
        @IdRes resId: Int,
        bundle: Bundle? = null,
        @AnimRes enterAnim: Int = R.anim.anim_nav_enter,
        @AnimRes exitAnim: Int = R.anim.anim_nav_exit,
        // 在这里定义返回和返回结束动画
        @AnimRes popEnterAnim: Int = R.anim.anim_nav_pop_enter,
        @AnimRes popExitAnim: Int = R.anim.anim_nav_pop_exit
    ) {
        // All four animations are set on every call, so a caller overriding one keeps the defaults
        // for the others.
        val navOptions = NavOptions.Builder()
            .setEnterAnim(enterAnim)
            .setExitAnim(exitAnim)
            .setPopEnterAnim(popEnterAnim)
            .setPopExitAnim(popExitAnim)
            .build()
        NavHostFragment.findNavController(this).navigate(resId, bundle, navOptions)
    }

}
