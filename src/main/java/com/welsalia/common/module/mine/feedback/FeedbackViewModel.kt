/*
 * Holds the state for the feedback form: the oContent and oPhone fields hold the entered text.
 * onClickSubmit checks them, posts a Feedback through AhzyApi and reports the outcome with toasts.
 * The network call and the statistics upload after it run inside a single executeWithPageState
 * block. Success is signalled only after that block finishes. The hosting screen registers a
 * SubmitListener through setViewModelAction to react when a submission succeeds.
 */
package com.welsalia.common.module.mine.feedback

import android.app.Application
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.AhzyLib
import com.welsalia.common.IAhzyParamsProvider
import com.welsalia.common.common.AutoTrack
import com.welsalia.common.data.bean.Feedback
import com.welsalia.common.module.base.AhzyViewModel
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.util.Base64Util
import com.welsalia.statistics.StatisticsHelper
import com.welsalia.statistics.db.entity.StatisticsEntity
import toast.longToast
import toast.toast

open class FeedbackViewModel(
    app: Application,
    val ahzyApi: AhzyApi
) : AhzyViewModel(app) {

    /**
     * 提交
     */
    open fun onClickSubmit(view: View) {
        AutoTrack.bindAutoTrackClickViewName(view,"提交意见反馈")
        // Empty or null content stops submission with a toast, while the contact field may stay
        // empty.
        if (oContent.value.isNullOrEmpty()) {
            app.longToast("您的心思我猜不到哦，请直接吩咐吧~")
            return
        }

        oPhone.value?.let {
            // A contact longer than 30 characters is rejected; for example, 31 characters shows
            // the toast, while 30 passes.
            if (it.length > 30) {
                app.longToast("请填写正确的联系方式~")
                return
            }
        }
        executeWithPageState {
            // The device id and contact are Base64-encoded before sending, but the content goes as
            // plain text.
            ahzyApi.feedback(
                Feedback(
                    packetSha = (app as IAhzyParamsProvider).packetSha,
                    umChannel = AhzyLib.getUmengChannel(app),
                    content = oContent.value!!,
                    deviceId = Base64Util.base64(DeviceUtil.getDeviceId(app)),
                    versionCode = (app as IAhzyParamsProvider).versionCode,
                    contact = oPhone.value?.let { Base64Util.base64(it) }
                )
            )
            // These steps are in the same block, so a "system"/"feedback" event is recorded and
            // all pending statistics and the ASM log are uploaded only after the feedback call
            // returns.
            var entity = StatisticsEntity()
            entity.name = "system"
            entity.action = "feedback"
            StatisticsHelper.withDeviceInfo(entity)
            StatisticsHelper.addStatistics(entity, true)
            StatisticsHelper.uploadAll()
            AhzyLib.uploadAsmLogFile()
        }.onSuccess {
            app.toast("提交成功，感谢您的反馈")
            // The listener is optional; when none is set, only the toast appears.
            mViewModelAction?.onSubmitSuccess()
        }.onError {
            app.longToast("提交失败，请稍后再试")
        }
    }

    /**
     * The listener is kept until it is replaced, since there is no method to clear it.
     */
    private var mViewModelAction: SubmitListener? = null
    fun setViewModelAction(action: SubmitListener) {
        mViewModelAction = action
    }

    interface SubmitListener {
        fun onSubmitSuccess()
    }

    /**
     * Both fields start as empty strings, so a fresh form fails the content check.
     */
    val oContent = MutableLiveData("")
    val oPhone = MutableLiveData("")
}
