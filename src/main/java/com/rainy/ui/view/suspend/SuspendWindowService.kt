/*
 * Shows and removes a floating overlay window driven by the shared boolean LiveData
 * isShowSuspendWindow. Each start command subscribes to it; a true value builds the window and
 * adds it, and a false value removes it. The isShow flag keeps add and remove paired, so repeated
 * identical values do nothing. Subclasses supply the layout id and a viewCreate hook that runs
 * once the view is attached, and the window parameters from getWindowsLayoutParams pass through
 * setLayoutParams before use. Destroying the service removes a window that is still shown.
 */
package com.rainy.ui.view.suspend

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer

/**
 * 悬浮窗服务：根据 SuspendWindowVM 的状态显示或移除悬浮窗
 * */
abstract class SuspendWindowService<T : ViewDataBinding> : LifecycleService(),SuspendWindow<T> {

    /**
     * True only while frameLayout is added to windowManager; both of those are assigned only
     * inside showWindow, so every removal checks this flag first.
     */
    private var isShow = false

    private var frameLayout: SuspendFrameLayout? = null

    private lateinit var binding: T

    private lateinit var windowManager:WindowManager

    /**
     * The observer is bound to this service's lifecycle, so it stops receiving values once the
     * service is destroyed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        initObserve()
        return super.onStartCommand(intent, flags, startId)
    }

    abstract override fun getLayoutId(): Int

    abstract override fun viewCreate(binding: T)

    override fun getWindowManager(): WindowManager {
        return getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    override fun getWindowsLayoutParams(): WindowManager.LayoutParams {
        val layoutParams = WindowManager.LayoutParams()
        // Uses the application overlay type from Android O onward and the phone type below it.
        layoutParams.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.gravity = Gravity.TOP
        // These flags let touches outside the wrap-content window reach the apps beneath it and
        // keep the window from taking key focus.
        layoutParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        return layoutParams
    }

    private fun initObserve() {
        SuspendWindowVM.isShowSuspendWindow.observe(this, Observer {
            if (it) {
                if (!isShow) {
                    isShow = true
                    showWindow()
                }
            } else {
                if (isShow) {
                    isShow = false
                    windowManager.removeView(frameLayout)
                }
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showWindow() {
        windowManager = getWindowManager()
        val windowsLayoutParams = getWindowsLayoutParams()
        setLayoutParams(windowsLayoutParams)
        // With a null parent the attach flag has no effect, so the binding root is added to the
        // frame layout by hand below.
        binding = DataBindingUtil.inflate(LayoutInflater.from(this@SuspendWindowService), getLayoutId(), null, true)
        frameLayout = SuspendFrameLayout(this@SuspendWindowService)
        frameLayout!!.addView(binding.root)
        //用于移动并处理点击冲突的布局
        if (isCanMove()) {
            // The listener is given the same params object that is later passed to addView,
            // together with the window manager.
            val moveListener = SuspendTouchListener(windowsLayoutParams, windowManager)
            frameLayout?.setOnTouchListener(moveListener)
        }
        windowManager.addView(frameLayout, windowsLayoutParams)
        // viewCreate runs only after the view is in the window, and the lifecycle owner is then
        // set so bound LiveData follows this service.
        viewCreate(binding)
        binding.lifecycleOwner = this@SuspendWindowService
    }

    override fun onDestroy() {
        // The window manager holds the overlay, not the service: remove it with the service.
        if (isShow) {
            isShow = false
            windowManager.removeView(frameLayout)
        }
        super.onDestroy()
    }
}
