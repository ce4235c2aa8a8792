/*
 * Runs a health page with a BMI calculator, a calorie calculator and a personal profile, all held
 * as HealthCenterViewModel LiveData bound to the layout. When the view is created, profile fields
 * are restored from Gson JSON in the "personal_info" preference, and onStop writes them back under
 * the same key. Two observers keep the weight-lost figure in step with the initial and current
 * weights. Layout clicks reach calculate, changeCalculate, onClickVip and onclickSex through the
 * page binding variable.
 */
package com.garnetor.bodysensingskippingrope.module.three_page

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.welsalia.base.util.ActivityLauncher
import com.welsalia.common.AhzyLib
import com.welsalia.common.util.AdConfigHelper
import com.google.gson.Gson
import com.garnetor.bodysensingskippingrope.R
import com.garnetor.bodysensingskippingrope.data.bean.PersonalInfo
import com.garnetor.bodysensingskippingrope.databinding.FragmentHealthCenterBinding
import com.garnetor.bodysensingskippingrope.module.base.MYBaseFragment
import com.garnetor.bodysensingskippingrope.module.mine.vip.VipFragment
import com.garnetor.bodysensingskippingrope.util.CheckLoginAndVip
import sp.SpUtils
import toast.ToastUtil
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class HealthCenterFragment : MYBaseFragment<FragmentHealthCenterBinding, HealthCenterViewModel>() {

    companion object {
        /**
         * Opens this fragment with "back_status" set to true; the ViewModel reads that flag from
         * the arguments passed through parametersOf.
         */
        fun start(any: Any) {
            ActivityLauncher.create(any)
                .withData("back_status", true)
                .startFragment(HealthCenterFragment::class.java)
        }
    }

    private fun savePersonalInfo() {
        // The !! reads rely on each of these LiveData starting with a non-null string in the
        // ViewModel.
        val personalInfo = PersonalInfo(
            mViewModel.height.value!!,
            mViewModel.weight.value!!,
            mViewModel.targetWeight.value!!,
            mViewModel.initWeight.value!!,
            mViewModel.sex.value!!
        )
        val jsonContent = Gson().toJson(personalInfo)
        // The key matches the one onFragmentCreated reads, so the next visit restores these
        // fields.
        SpUtils.spPutCommit(this, "personal_info", jsonContent)
    }

    // 计算BMI或热量
    fun calculate(v: View) {
        // Both branches return on success, so reaching the toast means a required field was empty.
        if (mViewModel.isShowBmi.value!!) {
            // 显示体脂秤
            val age = mViewBinding.etAge.text.toString()
            val weight = mViewBinding.etWeight.text.toString()
            val height = mViewBinding.etHeight.text.toString()
            if (!TextUtils.isEmpty(age) && !TextUtils.isEmpty(weight) && !TextUtils.isEmpty(height)) {
                // BMI = 体重（千克）÷ 身高^2（米^2）
                var weightF = weight.toFloat()
                // Height is entered in centimetres, and this gives metres squared: 170 gives 170 ×
                // 1.7 / 100 = 2.89.
                var heightF = height.toFloat() * (height.toFloat() / 100) / 100
                val bmi = weightF / heightF
                // bmi 取小数点后1位
                val roundedBmi = Math.round(bmi * 10) / 10f
                mViewModel.bmiStr.value = roundedBmi.toString()
                // Branches are checked in order, so exactly 18.5 counts as low. After rounding to
                // one decimal, anything above 23.9 is at least 24.0 and lands in the high band.
                // Exactly one flag ends up true.
                if (roundedBmi in 0f..18.5f) {
                    mViewModel.isShowBmiLower.value = true
                    mViewModel.isShowBmiCommon.value = false
                    mViewModel.isShowBmiHeight.value = false
                } else if (roundedBmi in 18.5f..23.9f) {
                    mViewModel.isShowBmiLower.value = false
                    mViewModel.isShowBmiCommon.value = true
                    mViewModel.isShowBmiHeight.value = false
                } else {
                    mViewModel.isShowBmiLower.value = false
                    mViewModel.isShowBmiCommon.value = false
                    mViewModel.isShowBmiHeight.value = true
                }
                return
            }
        } else {
            // 热量计算器
            val power = mViewBinding.etPower.text.toString()
            val eatKg = mViewBinding.etEatKg.text.toString()
            if (!TextUtils.isEmpty(power) && !TextUtils.isEmpty(eatKg)) {
                val powerF = power.toFloat()
                val eatKgF = eatKg.toFloat()
                // Example: 2.5 and 0.2 give 500.0. Rounding to one decimal before "%.2f" leaves
                // the second decimal as 0, as in "500.00".
                val calCal = powerF * eatKgF * 1000
                val cal = Math.round(calCal * 10) / 10f
                mViewModel.calStr.value = String.format("%.2f", cal)
                return
            }
        }
        ToastUtil.toast(this, "请输入完整信息")
    }

    fun changeCalculate(v: View) {
        // Only the tv_bmi view selects BMI; any other clicked view switches to the calorie
        // calculator.
        if (v.id == R.id.tv_bmi) {
            mViewModel.isShowBmi.value = true
        } else {
            mViewModel.isShowBmi.value = false
        }
    }

    override val mViewModel: HealthCenterViewModel by viewModel { parametersOf(arguments) }

    override fun isSupportToolbar() = false

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        super.onFragmentCreated(view, savedInstanceState)
        mViewBinding.page = this
        mViewBinding.viewModel = mViewModel
        mViewBinding.lifecycleOwner = this
        val personalInfoString = SpUtils.spGetString(this, "personal_info", "")
        // On first launch the stored string is empty, so nothing is restored.
        if (personalInfoString!!.isNotEmpty()) {
            val personalInfo = Gson().fromJson(personalInfoString, PersonalInfo::class.java)
            mViewModel.height.value = personalInfo.height
            mViewModel.weight.value = personalInfo.weight
            mViewModel.targetWeight.value = personalInfo.targetWeight
            mViewModel.initWeight.value = personalInfo.intWeight
            mViewModel.sex.value = personalInfo.sex
            if (!TextUtils.isEmpty(personalInfo.intWeight) && !TextUtils.isEmpty(personalInfo.weight)) {
                try {
                    // Decimal input such as "60.5" is read exactly; unreadable input leaves the
                    // difference unset.
                    val minusWeight =
                        personalInfo.intWeight.toBigDecimal() - personalInfo.weight.toBigDecimal()
                    // toPlainString keeps results free of exponent notation; for example, 60.5
                    // minus 58 gives "2.5".
                    mViewModel.minusWeight.value = minusWeight.toPlainString()

                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        // A change to either weight recomputes initial minus current weight. Each observer reads
        // the other value from the ViewModel and skips when either side is empty. LiveData
        // delivers the current value once the fragment starts, so these observers also repeat the
        // restore-time computation.
        mViewModel.initWeight.observe(this) { s ->
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mViewModel.weight.value)) {
                try {
                    mViewModel.minusWeight.value =
                        (s.toBigDecimal() - mViewModel.weight.value!!.toBigDecimal()).toPlainString()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        mViewModel.weight.observe(this) { s ->
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mViewModel.initWeight.value)) {
                try {
                    mViewModel.minusWeight.value =
                        (mViewModel.initWeight.value!!.toBigDecimal() - s.toBigDecimal()).toPlainString()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is re-read on every resume so it reflects any change made while this page was
        // not in front. Auditing mode counts as VIP.
        mViewModel.userIsVip.value =
            AdConfigHelper.appIsAuditing() || AhzyLib.userIsVip(requireContext())
    }

    override fun onStop() {
        super.onStop()
        savePersonalInfo()
    }

    fun onClickVip() {
        // The result callback is empty, so a new VIP status is picked up only by onResume.
        CheckLoginAndVip.toVipAndGetResult(requireActivity(), VipFragment::class.java) {

        }
    }

    fun onclickSex() {
        // Toggles the value. Anything other than "男", including the default "女", becomes "男".
        mViewModel.sex.value = if (mViewModel.sex.value == "男") "女" else "男"
    }
}
