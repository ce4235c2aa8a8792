/*
 * Data binding adapters for price text, a repeating countdown, a primary-color image tint, and
 * visibility tied to the user held in AhzyGlobalLiveData. The login and membership adapters share
 * one pattern: the Display variants hide with INVISIBLE and the Exist variants with GONE.
 * bindUserLoginDisplay reads the user once. The other three observe it through the view tree's
 * lifecycle owner, so the view must already have one.
 */
package com.welsalia.common.data.bindingadapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.welsalia.common.R
import com.welsalia.common.data.bean.AhzyGlobalLiveData
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.User
import com.welsalia.common.module.mine.vip.AhzyVipViewModel

@BindingAdapter(value = ["bindGoodPayPrice", "bindSymbol", "bindReduced"], requireAll = false)
fun TextView.bindGoodPayPrice(good: GoodInfo?, symbol: String?, reduced: Boolean?) {

    if (good == null) {
        return
    }

    // The symbol comes first and is empty when null; reduced defaults to false before
    // AhzyVipViewModel computes the final price.
    text = StringBuilder(symbol.orEmpty())
        .append(AhzyVipViewModel.getGoodFinalPrice(good, reduced ?: false))
        .toString()
}

/**
 * 限时商品倒计时，按limitTime(秒)循环计算剩余时间
 */
@BindingAdapter(value = ["bindGoodCountDown", "bindGoodCountDownStartTime", "bindGoodCountDownCurrentTime", "bindGoodCountDownPrefix"], requireAll = false)
fun TextView.bindGoodCountDown(good: GoodInfo?, startTime: Long?, currentTime: Long?, prefix: String?) {

    // When any of these is missing, both the text and the visibility keep their previous values.
    if (good == null || startTime == null || currentTime == null) {
        return
    }

    val limitTime = good.limitTime
    if (good.limitTimeSwitch != true || limitTime == null) {
        this.visibility = View.INVISIBLE
        return
    }

    this.visibility = View.VISIBLE
    // Elapsed seconds wrap modulo limitTime, so the countdown restarts each cycle. With limitTime
    // 600, start 0 and current 650000 ms, 650 % 600 = 50, which leaves 550 seconds.
    val totalSeconds =
        limitTime - (((currentTime - startTime) / 1000) % limitTime)

    text = formatTime(totalSeconds, prefix)
}

/**
 * 秒数格式化为 前缀+时:分:秒
 */
private fun formatTime(time: Long, prefix: String?): String {
    // For 550 this gives 00:09:10, and for 3725 it gives 01:02:05. Hours are not capped at 24.
    val hours = time / 3600
    val minutes = (time % 3600) / 60
    val seconds = (time % 60)

    return String.format((prefix ?: "") + "%02d:%02d:%02d", hours, minutes, seconds)
}

/**
 * 为true时仅在登录下显示，为false时仅在未登录下显示，否则INVISIBLE
 */
@BindingAdapter(value = ["bindUserLoginDisplay"])
fun View.bindUserLoginDisplay(isUserLoginDisplay:Boolean){
    // The user is read only at binding time, so a later login or logout changes nothing until the
    // binding runs again.
    this.visibility = if(AhzyGlobalLiveData.oAhzyUserLiveData.value != null && isUserLoginDisplay){
        View.VISIBLE
    }else if(AhzyGlobalLiveData.oAhzyUserLiveData.value == null && !isUserLoginDisplay){
        View.VISIBLE
    }else{
        View.INVISIBLE
    }
}

/**
 * 监听登录状态：为true时仅在登录下显示，为false时仅在未登录下显示，否则GONE
 */
@BindingAdapter(value = ["bindUserLoginExist"])
fun View.bindUserLoginExist(isUserExist:Boolean){
    // Each binding call adds another observer. LiveData calls it with the current value once the
    // owner is started and removes it when the owner is destroyed.
    AhzyGlobalLiveData.oAhzyUserLiveData.observe(this.findViewTreeLifecycleOwner()!!,Observer<User?>{
        this.visibility = if(AhzyGlobalLiveData.oAhzyUserLiveData.value != null && isUserExist){
            View.VISIBLE
        }else if(AhzyGlobalLiveData.oAhzyUserLiveData.value == null && !isUserExist){
            View.VISIBLE
        }else{
            View.GONE
        }
    })
}

/**
 * 监听会员状态：为true时仅在会员下显示，为false时仅在非会员下显示，否则INVISIBLE
 */
@BindingAdapter(value = ["bindUserMemberDisplay"])
fun View.bindUserMemberDisplay(isUserMemberDisplay:Boolean){
    AhzyGlobalLiveData.oAhzyUserLiveData.observe(this.findViewTreeLifecycleOwner()!!,Observer<User?>{
        // A null user counts as a non-member, because mStatus must be exactly true.
        val isMember = it?.mStatus == true
        this.visibility = if(isMember && isUserMemberDisplay){
            View.VISIBLE
        }else if(!isMember && !isUserMemberDisplay){
            View.VISIBLE
        }else{
            View.INVISIBLE
        }
    })
}

/**
 * 监听会员状态：为true时仅在会员下显示，为false时仅在非会员下显示，否则GONE
 */
@BindingAdapter(value = ["bindUserMemberExist"])
fun View.bindUserMemberExist(isUserMemberExist:Boolean){
    AhzyGlobalLiveData.oAhzyUserLiveData.observe(this.findViewTreeLifecycleOwner()!!,Observer<User?>{
        val isMember = it?.mStatus == true
        this.visibility = if(isMember && isUserMemberExist){
            View.VISIBLE
        }else if(!isMember && !isUserMemberExist){
            View.VISIBLE
        }else{
            View.GONE
        }
    })
}

/**
 * 为true时将图片着色为主题的colorPrimary，为false时清除着色
 */
@BindingAdapter(value = ["tintPrimaryColor"])
fun ImageView.tintPrimaryColor(tint:Boolean){
    if(tint){
        try{
            // The colorPrimary attribute is resolved from the view's context theme, with
            // Color.GREEN as the fallback when the attribute gives no color. A thrown exception is
            // only printed, and the earlier tint stays in place.
            val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.colorPrimary))
            this.imageTintList = ColorStateList.valueOf(typedArray.getColor(0,Color.GREEN))
            typedArray.recycle()
        }catch (th:Throwable){
            th.printStackTrace()
        }
    }else{
        // Null clears any tint set earlier, including one applied by an earlier true binding.
        this.imageTintList = null
    }
}
