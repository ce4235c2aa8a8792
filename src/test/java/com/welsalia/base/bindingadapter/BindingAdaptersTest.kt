package com.welsalia.base.bindingadapter

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garnetor.bodysensingskippingrope.AppTest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "xhdpi")
class BindingAdaptersTest : AppTest() {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun marginsAndPaddingsAreInDp() {
        val view = View(context).apply { layoutParams = ViewGroup.MarginLayoutParams(0, 0) }
        bindMargin(view, 4, 8, null, 2)
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(8, 0, 16, 4), listOf(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin))
        bindPadding(view, 1, null, 3, 5)
        assertEquals(listOf(2, 6, 0, 10), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
    }

    @Test
    fun textAndColourSpans() {
        val agreement = TextView(context).apply { text = "同意用户协议和隐私政策" }
        bindSpans(agreement, listOf("用户协议", "隐私政策"), listOf(Color.RED, Color.BLUE), null)
        val spanned = agreement.text as Spanned
        val colours = spanned.getSpans(0, spanned.length, ForegroundColorSpan::class.java)
        assertEquals(listOf(2 to Color.RED, 7 to Color.BLUE), colours.map { spanned.getSpanStart(it) to it.foregroundColor })

        var clicks = 0
        val link = TextView(context).apply { text = "查看隐私政策" }
        bindSpans(link, listOf("隐私政策"), null, listOf(View.OnClickListener { clicks++ }))
        (link.text as Spanned).getSpans(2, 6, ClickableSpan::class.java).single().onClick(link)
        assertEquals(1, clicks)
        assertTrue(link.movementMethod is LinkMovementMethod)

        assertThrows(IllegalArgumentException::class.java) {
            bindSpans(agreement, listOf("用户协议", "隐私政策"), listOf(Color.RED), null)
        }
    }

    @Test
    fun visibilityWithAndWithoutAnimators() {
        val view = View(context)
        isShow(view, false)
        assertEquals(View.GONE, view.visibility)
        isVisible(view, false)
        assertEquals(View.INVISIBLE, view.visibility)
        isShow(view, true)
        assertEquals(View.VISIBLE, view.visibility)

        val show = ValueAnimator.ofFloat(0f, 1f)
        val hide = ValueAnimator.ofFloat(1f, 0f)
        isShow(view, false, show, hide, 100)
        // it stays until the hide animation ends
        assertEquals(View.VISIBLE, view.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.GONE, view.visibility)
        isShow(view, true, show, hide, null)
        assertEquals(View.VISIBLE, view.visibility)
        assertTrue(show.isStarted)
        assertEquals(300L, show.duration)

        // shown again while the hide animation still plays
        isShow(view, false, show, hide, 100)
        isShow(view, true, show, hide, 100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.VISIBLE, view.visibility)
    }

    @Test
    fun aFadeInAfterAFadeOutWithHeightLeavesTheHeight() {
        val view = View(context).apply { layoutParams = ViewGroup.LayoutParams(100, 200) }
        view.goneAlphaWithHeightAnimation(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        view.layoutParams = ViewGroup.LayoutParams(100, 200)
        view.visibleAlphaAnimation(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.VISIBLE to 200, view.visibility to view.layoutParams.height)
    }

    @Test
    fun drawableAndStrokeBindingsWithoutAValue() {
        val image = ImageView(context).apply { setImageDrawable(ColorDrawable(Color.RED)) }
        bindDrawableByNameToImageView(image, "no_such_drawable")
        assertNull(image.drawable)
        val view = View(context)
        view.stroke(Color.WHITE, 4f, 1, null)
        assertTrue(view.background is GradientDrawable)
    }

    @Test
    fun debounceListenersDropASecondClickWithinTheInterval() {
        var clicks = 0
        val view = View(context)
        view.throttleClick({ clicks++ }, null)
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)

        bindThrottleClick(view, { clicks++ }, 50)
        view.performClick()
        view.performClick()
        assertEquals(2, clicks)
        Thread.sleep(80)
        view.performClick()
        assertEquals(3, clicks)
    }
}
