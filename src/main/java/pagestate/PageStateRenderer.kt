/*
 * Shows loading, error and empty overlays on an activity or fragment page. handlePageState finds a
 * host layout through findView and removes the overlay left by the previous call. For every type
 * but NORMAL it picks a layout from the Builder, inflates it once and caches it by layout id. It
 * then attaches the view through addSetupStateContent, which sets the background, message text,
 * retry listener and touch blocking.
 */
package pagestate

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.welsalia.base.R
import com.welsalia.base.arch.BaseActivity
import com.welsalia.base.arch.PageState
import com.welsalia.base.arch.PageStateType
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import timber.log.Timber

class PageStateRenderer(private val builder: Builder) {

    /**
     * Inflated overlays keyed by layout resource id, so returning to a state reuses its view
     * instead of inflating again.
     */
    val cache = SparseArray<View>(3)

    /**
     * Adds the view to the host before configuring it; the retry listener is attached only for
     * ERROR.
     */
    private fun addSetupStateContent(view: View, group: ViewGroup, state: PageState) {
        group.addView(view)

        builder.background?.let(view::setBackgroundResource)

        val msgTip = view.findViewById<TextView?>(R.id.state_view_msg)
        // An explicit message wins over the throwable's message; when both are null the TextView
        // keeps its current text.
        val message = state.msg ?: state.throwable?.message
        if (message != null && msgTip != null) {
            msgTip.text = message
        }

        if (state.pageStateType == PageStateType.ERROR) {
            view.findViewById<View?>(R.id.state_view_bt_retry)?.setOnClickListener(builder.onRetryClickListener)
        }

        //intercept touch event
        if (builder.interruptTouchEvent) {
            // Setting a click listener makes the overlay clickable, so it consumes taps instead of
            // passing them to the page underneath.
            view.setOnClickListener { SensorsDataAutoTrackHelper.trackViewOnClick(it) }
        }
    }

    /**
     * Returns the host group and a context to inflate with, or null when the component is neither
     * a BaseActivity nor a Fragment whose view exists.
     */
    private fun findView(): Pair<ViewGroup, Context>? {
        var content: Context? = null
        var host: ViewGroup? = null
        val requestComponent = builder.component
        // Try find PageState Container
        if (requestComponent is BaseActivity<*, *>) {
            // For 'Activity' try find container at first
            content = requestComponent
            // For an activity, the configured container id is tried first, then appContent, then
            // the window's content view.
            var findHost = requestComponent.findViewById<ViewGroup?>(builder.stateContainerId)
            if (findHost == null) {
                findHost = requestComponent.findViewById<ViewGroup?>(R.id.appContent)
            }
            if (findHost == null) {
                findHost = requestComponent.findViewById<ViewGroup?>(android.R.id.content)
            }
            host = findHost
        } else if (requestComponent is Fragment) {
            // Try use fragment view
            val fragmentView = requestComponent.view
            if (fragmentView != null) {
                content = requestComponent.requireActivity()
                var findHost =
                    fragmentView.findViewById<ViewGroup?>(R.id.appPageStateContainer)
                if (findHost == null) {
                    findHost = fragmentView.findViewById<ViewGroup?>(R.id.appContent)
                }
                if (findHost == null) {
                    findHost = fragmentView as? ViewGroup
                }
                host = findHost
            }
        }

        if (content == null) {
            Timber.d("Content is null")
            return null
        }
        // A missing host, or a host of another layout type, throws instead of returning null.
        if (host == null || (host !is FrameLayout && host !is ConstraintLayout && host !is RelativeLayout)) {
            throw RuntimeException(
                "${builder.component.javaClass.name}, Host layout must be " +
                        "FrameLayout or ConstraintLayout or RelativeLayout"
            )
        }
        return Pair(host, content)
    }

    private fun removeExistView(group: ViewGroup) {
        // Finds the previous overlay by the id every inflated overlay receives, so at most one is
        // attached.
        val existView = group.findViewById<View?>(builder.stateContentId)
        group.removeView(existView)
    }

    fun handlePageState(pageState: PageState) {
        val result = findView()
        if (result == null) {
            Timber.d("Can't find host")
            return
        }
        val (host, content) = result

        // 每次进行切换的时候都要尝试移除页面
        removeExistView(host)

        // Removal has already run, so NORMAL clears any overlay and adds nothing.
        if (PageStateType.NORMAL == pageState.pageStateType) {
            return
        }

        // LOADING and ERROR have their own layouts; every other non-NORMAL type uses
        // layoutEmptyId.
        @LayoutRes val layoutResId = when (pageState.pageStateType) {
            PageStateType.LOADING -> {
                builder.layoutLoadingId
            }

            PageStateType.ERROR -> {
                builder.layoutErrorId
            }

            else -> {
                builder.layoutEmptyId
            }
        }
        var view = cache.get(layoutResId)
        if (view == null) {
            view = LayoutInflater.from(content).inflate(layoutResId, host, false)
            // This id is what lets removeExistView find the overlay on the next call.
            view.id = builder.stateContentId
            cache.put(layoutResId, view)
        }

        addSetupStateContent(view, host, pageState)
    }

    /**
     * Fields are vars read on every render, so changes after build() affect later calls.
     */
    class Builder(
        val component: Any,
        @DrawableRes var background: Int? = null,
        var interruptTouchEvent: Boolean = true,
        /**
         * 当前状态为err的时候，并且需要进行重试动作的时候进行触发
         */
        var onRetryClickListener: View.OnClickListener,
        /**
         * 加载视图
         */
        @LayoutRes var layoutLoadingId: Int = R.layout.base_layout_loading,
        /**
         * 空视图
         */
        @LayoutRes var layoutEmptyId: Int = R.layout.base_layout_empty,
        /**
         * 错误视图
         */
        @LayoutRes var layoutErrorId: Int = R.layout.base_layout_error,
        /**
         * 页面状态容器,目前支持FrameLayout,ConstraintLayout,RelativeLayout
         */
        @IdRes var stateContainerId: Int = R.id.appPageStateContainer,
        @IdRes var stateContentId: Int = R.id.state_view
    ) {
        fun build(): PageStateRenderer {
            return PageStateRenderer(this)
        }
    }
}
