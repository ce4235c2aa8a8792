package com.garnetor.bodysensingskippingrope.databinding

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garnetor.bodysensingskippingrope.R
import com.garnetor.bodysensingskippingrope.module.three_page.HealthCenterFragment
import com.garnetor.bodysensingskippingrope.module.three_page.HealthCenterViewModel

/**
 * The binding of fragment_health_center: the entries follow the view model both ways, the results
 * and flags one way, and the clicks go to the page.
 */
class FragmentHealthCenterBinding(root: View) : ViewDataBinding(root) {
    val etAge: EditText = root.findViewById(R.id.et_age)
    val etWeight: EditText = root.findViewById(R.id.et_weight)
    val etHeight: EditText = root.findViewById(R.id.et_height)
    val etPower: EditText = root.findViewById(R.id.et_power)
    val etEatKg: EditText = root.findViewById(R.id.et_eat_kg)
    private val etTargetWeight: EditText = root.findViewById(R.id.et_target_weight)
    private val etInitWeight: EditText = root.findViewById(R.id.et_init_weight)
    private val tvMinusWeight: TextView = root.findViewById(R.id.tv_minus_weight)
    private val tvSex: TextView = root.findViewById(R.id.tv_sex)
    private val tvVip: TextView = root.findViewById(R.id.tv_vip)
    private val tvBmi: TextView = root.findViewById(R.id.tv_bmi)
    private val tvCalorie: TextView = root.findViewById(R.id.tv_calorie)
    private val tvBmiResult: TextView = root.findViewById(R.id.tv_bmi_result)
    private val tvCalResult: TextView = root.findViewById(R.id.tv_cal_result)
    private val llBmi: View = root.findViewById(R.id.ll_bmi)
    private val llCalorie: View = root.findViewById(R.id.ll_calorie)
    private val tvBmiLower: View = root.findViewById(R.id.tv_bmi_lower)
    private val tvBmiCommon: View = root.findViewById(R.id.tv_bmi_common)
    private val tvBmiHeight: View = root.findViewById(R.id.tv_bmi_height)
    private val btnCalculate: View = root.findViewById(R.id.btn_calculate)

    /**
     * Click listeners are wired only for a non-null page. Setting null stores it but leaves the
     * listeners from the last page in place.
     */
    var page: HealthCenterFragment? = null
        set(value) {
            field = value
            value ?: return
            btnCalculate.setOnClickListener { value.calculate(it) }
            tvBmi.setOnClickListener { value.changeCalculate(it) }
            tvCalorie.setOnClickListener { value.changeCalculate(it) }
            tvSex.setOnClickListener { value.onclickSex() }
            tvVip.setOnClickListener { value.onClickVip() }
        }

    /**
     * bind runs when either the view model or the lifecycle owner is set, and does nothing until
     * both exist, so they can be set in either order.
     */
    var viewModel: HealthCenterViewModel? = null
        set(value) {
            field = value
            bind()
        }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        bind()
    }

    /**
     * Each run adds new observers and text watchers, so setting the view model or owner again
     * binds the views a second time.
     */
    private fun bind() {
        val vm = viewModel ?: return
        val owner = lifecycleOwner ?: return
        twoWay(owner, etHeight, vm.height)
        twoWay(owner, etWeight, vm.weight)
        twoWay(owner, etTargetWeight, vm.targetWeight)
        twoWay(owner, etInitWeight, vm.initWeight)
        oneWay(owner, vm.minusWeight, tvMinusWeight)
        oneWay(owner, vm.sex, tvSex)
        oneWay(owner, vm.bmiStr, tvBmiResult)
        oneWay(owner, vm.calStr, tvCalResult)
        // true shows the BMI panel with the BMI tab in black; false shows the calorie panel with
        // the calorie tab in black.
        vm.isShowBmi.observe(owner) {
            llBmi.visibility = if (it) View.VISIBLE else View.GONE
            llCalorie.visibility = if (it) View.GONE else View.VISIBLE
            tvBmi.setTextColor(if (it) Color.BLACK else Color.GRAY)
            tvCalorie.setTextColor(if (it) Color.GRAY else Color.BLACK)
        }
        visible(owner, vm.isShowBmiLower, tvBmiLower)
        visible(owner, vm.isShowBmiCommon, tvBmiCommon)
        visible(owner, vm.isShowBmiHeight, tvBmiHeight)
        vm.userIsVip.observe(owner) { tvVip.text = if (it) "会员已开通" else "开通会员" }
    }

    private fun twoWay(owner: LifecycleOwner, editText: EditText, data: MutableLiveData<String>) {
        // The text is set only when it differs, so setText does not fire the watcher and echo the
        // value back, and the cursor is not reset.
        data.observe(owner) { if (editText.text.toString() != it) editText.setText(it) }
        // The LiveData is written only on a real change, so its observer does not rewrite the
        // field being typed in.
        editText.doAfterTextChanged { if (data.value != it.toString()) data.value = it.toString() }
    }

    private fun oneWay(owner: LifecycleOwner, data: LiveData<String>, textView: TextView) =
        data.observe(owner) { textView.text = it }

    private fun visible(owner: LifecycleOwner, data: LiveData<Boolean>, view: View) =
        data.observe(owner) { view.visibility = if (it) View.VISIBLE else View.GONE }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHealthCenterBinding(inflater.inflate(R.layout.fragment_health_center, parent, attachToParent))
    }
}
