/*
 * Holds the health page's state as LiveData, which HealthCenterFragment reads and writes and its
 * layout binds to. Profile fields are strings, and the weight-lost value is derived from them by
 * the fragment.
 */
package com.garnetor.bodysensingskippingrope.module.three_page

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.welsalia.common.AhzyLib
import com.welsalia.common.util.AdConfigHelper
import com.garnetor.bodysensingskippingrope.module.base.MYBaseViewModel

/**
 * The bundle is the fragment's arguments, passed in through Koin's parametersOf. Every string
 * field starts non-null, which savePersonalInfo's !! reads depend on. The three BMI flags start
 * false, and calculate sets exactly one of them true.
 */
class HealthCenterViewModel(app: Application, bundle: Bundle?) : MYBaseViewModel(app) {
    /**
     * A null bundle or a missing key gives false.
     */
    val mBackStatus = bundle?.getBoolean("back_status", false) ?: false

    // 是否是vip用户
    val userIsVip =
        MutableLiveData(AdConfigHelper.appIsAuditing() || AhzyLib.userIsVip(app))

    // 性别
    val sex = MutableLiveData("女")

    // 身高
    val height = MutableLiveData("")

    // 体重
    val weight = MutableLiveData("")

    // 目标体重
    val targetWeight = MutableLiveData("")

    // 初始体重
    val initWeight = MutableLiveData("")

    // 已经减重体重=初始体重-当前体重
    val minusWeight = MutableLiveData("")

    // 是否展示体脂秤
    val isShowBmi = MutableLiveData(true)

    // 生成的热量
    val calStr = MutableLiveData("")

    // bmi指数
    val bmiStr = MutableLiveData("")

    // 是否显示体重过低
    val isShowBmiLower = MutableLiveData(false)

    // 是否显示体重正常
    val isShowBmiCommon = MutableLiveData(false)

    // 是否显示体重过重
    val isShowBmiHeight = MutableLiveData(false)

}
