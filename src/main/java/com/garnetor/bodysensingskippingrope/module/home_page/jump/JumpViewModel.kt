package com.garnetor.bodysensingskippingrope.module.home_page.jump

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.garnetor.bodysensingskippingrope.data.bean.JumpDetector
import com.garnetor.bodysensingskippingrope.module.base.MYBaseViewModel
import com.garnetor.bodysensingskippingrope.util.CountDownTimer2
import com.garnetor.bodysensingskippingrope.util.CountdownHelper

class JumpViewModel(app: Application, bundle: Bundle?) : MYBaseViewModel(app) {
    /**
     * 记录 模版的模式
     *     0 是有计时器模式
     *     1 是数量模式
     */
    val mType: Int = bundle?.getInt("type", 0) ?: 0

    /**
     * 模版需要达到的目标
     *   当type = 0为有计时器模式时，target = n秒
     *   当type = 1位数量模式时，target = n个
     */
    val mTarget: Int = bundle?.getInt("target", 0) ?: 0

    /**
     * This is null only when the bundle is absent. A missing key gives 0.
     */
    var cameraFacing: Int? = bundle?.getInt("is_front_facing", 0)

    /**
     * 获取屏幕宽度
     */
    val screenWidth: Int by lazy {
        // The width is read once on first access, so later display changes are not reflected.
        app.resources.displayMetrics.widthPixels
    }
    /**
     * 获取屏幕高度
     */
    val screenHeight: Int by lazy {
        app.resources.displayMetrics.heightPixels
    }
    /**
     * 设置 所有标记在框架里
     */
    val isAllInFrame = MutableLiveData(false)

    /**
     * 运行模型所使用的 delegate
     */
    private var _delegate: Int = 1

    // 姿态检测器核心参数
    private var _minPoseDetectionConfidence: Float = 0.5f
    private var _minPoseTrackingConfidence: Float = 0.5f
    private var _minPosePresenceConfidence: Float = 0.5f
    private var _model: Int = 0
    val jumpDetector = JumpDetector()

    val theNumberOfRopeSkippingTimes = MutableLiveData(0)
    val currentDelegate: Int
        get() = _delegate

    val currentMinPoseDetectionConfidence: Float
        get() = _minPoseDetectionConfidence

    val currentMinPosePresenceConfidence: Float
        get() = _minPosePresenceConfidence

    val currentMinPoseTrackingConfidence: Float
        get() = _minPoseTrackingConfidence

    fun setMinPoseDetectionConfidence(confidence: Float) {
        _minPoseDetectionConfidence = confidence
    }

    fun setMinPosePresenceConfidence(confidence: Float) {
        _minPosePresenceConfidence = confidence
    }

    fun setMinPoseTrackingConfidence(confidence: Float) {
        _minPoseTrackingConfidence = confidence
    }

    /**
     * 初始准备时间实例 5秒
     * 用于跳绳之前的准备阶段。
     */
    val readySeconds = MutableLiveData(5)
    /**
     * This is a 5000 ms ready phase that ticks every 1000 ms. Each tick shows whole seconds left,
     * so 3999 ms shows as 3, and keeps playStatus false so jumps are not counted yet.
     */
    val timerReady = CountDownTimer2(5000, 1000, {
        println("剩余时间：${it}" + "ms")
        readySeconds.value = (it / 1000).toInt()
        jumpDetector.playStatus = false
    }, {
        // Counting is enabled only once the ready phase ends.
        jumpDetector.playStatus = true
        readySeconds.value = 0
        // countdownTimer is declared further down, but this lambda runs only when the ready timer
        // finishes, after construction, so the field is initialized by then. Only timer mode (type
        // 0) starts it.
        if (mType == 0) {
            countdownTimer.start()
        }
    })

    /**
     * 剩余分钟
     */
    val oTargetMinutes = MutableLiveData("0")

    /**
     * 剩余秒
     */
    val oTargetSeconds = MutableLiveData("00")

    /**
     * m 代表倒计时的剩余时间换算成的分钟，s 代表换算后剩余的秒，formatted 为格式化后的时间字符串；第二个回调在倒计时结束时调用
     */
    val countdownTimer = CountdownHelper(
        mTarget,
        { m, s, formatted ->
            oTargetMinutes.value = String.format("%02d", m)
            // %02d pads single digits, so 5 seconds shows as "05".
            oTargetSeconds.value = String.format("%02d", s)
        },
        {
            // If no listener has been set by the time the countdown ends, the navigation is
            // silently skipped.
            mViewModelAction?.gotoJumpOverFragment()
        }
    )

    /**
     * setViewModelAction must be called before the countdown ends.
     */
    private var mViewModelAction: GotoJumpOverListener? = null
    fun setViewModelAction(action: GotoJumpOverListener) {
        this.mViewModelAction = action
    }

    /**
     * FragmentViewModel 需要与 Fragment 进行交互就调用
     */
    interface GotoJumpOverListener {
        fun gotoJumpOverFragment()
    }
}
