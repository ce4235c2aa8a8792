/*
 * Data Binding adapters and View extensions that map XML attributes onto Android views. They cover
 * images from resources, file paths or URLs, colors and spans, dp-based margins, padding and
 * corner radii, throttled clicks, animated visibility and load-more footers. Data Binding calls
 * each adapter on its own whenever a bound expression changes, and many return early on null so a
 * null binding leaves the view as it was. The two-way pairs for SeekBar progress and
 * CompoundButton checks work as a cycle: a setter skips equal values, a listener reports changes
 * to the InverseBindingListener, and a getter reads the value back. Several dp conversions take
 * their Context from AppContextHolder rather than from the view.
 */
package com.welsalia.base.bindingadapter

import android.animation.Animator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import appcontext.AppContextHolder
import com.welsalia.base.R
import com.welsalia.base.arch.list.loadmore.LoadMoreState
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import org.koin.core.component.get
import java.io.File

@BindingAdapter("bindDrawableByNameToImageView")
fun bindDrawableByNameToImageView(imageView: ImageView, drawableName: String?) {
    // A null name clears the image, and so does a name with no matching drawable (id 0).
    imageView.setImageDrawable(drawableName?.let {
        // Looks the name up among drawables in the app's own package, so "ic_back" resolves to the
        // same id as R.drawable.ic_back.
        val resID = imageView.context.resources.getIdentifier(
            drawableName,
            "drawable", imageView.context.packageName
        )
        if (resID == 0) null else AppCompatResources.getDrawable(imageView.context, resID)
    })
}

@BindingAdapter("bindDrawableToImageView")
fun bindDrawableToImageView(imageView: ImageView, drawableId: Int?) {
    // A null id leaves the current image in place, unlike the name-based adapter above, which
    // clears it.
    if (drawableId != null) {
        imageView.setImageDrawable(AppCompatResources.getDrawable(imageView.context, drawableId))
    }
}

@BindingAdapter("bindFilePathOrUriToImage")
fun bindFilePathOrUriToImage(imageView: ImageView, filePathOrUri: String?) {
    if (filePathOrUri == null) return
    val uri = if (filePathOrUri.contains("://")) {
        filePathOrUri.toUri()
    } else {
        File(filePathOrUri).toUri()
    }
    // Glide loads asynchronously into the view; a null value returned early above and leaves
    // whatever image was there.
    Glide.with(imageView).load(uri).into(imageView)
}

@BindingAdapter("bindTextColor")
fun bindTextColor(textView: TextView, color: String?) {
    color ?: return
    // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
    // IllegalArgumentException for strings it cannot parse.
    textView.setTextColor(Color.parseColor(color))
}

@BindingAdapter("bindTextPaintFlags")
fun bindTextPaintFlags(textView: TextView, flags: Int) {
    // The flags are replaced, not added to, so a caller that wants to keep existing flags passes
    // them combined, e.g. paint.flags or STRIKE_THRU_TEXT_FLAG.
    textView.paint.flags = flags
}

@BindingAdapter(
    "bindMarginStart",
    "bindMarginEnd",
    "bindMarginTop",
    "bindMarginBottom",
    requireAll = false
)
/**
 * Values are in dp, and with requireAll = false any unbound side arrives null and is set to 0.
 * Binding only bindMarginTop = 8 therefore sets top to about 24 px on a density-3 screen and
 * resets the other three margins to 0.
 */
fun bindMargin(
    view: View,
    start: Int?,
    end: Int?,
    top: Int?,
    bottom: Int?,
) {
    val params = view.layoutParams
    // setMargins takes left, top, right, bottom, so start fills left and end fills right whatever
    // the layout direction. Layout params of other types are left unchanged.
    if (params is ViewGroup.MarginLayoutParams) {
        params.setMargins(
            QMUIDisplayHelper.dp2px(view.context, start ?: 0),
            QMUIDisplayHelper.dp2px(view.context, top ?: 0),
            QMUIDisplayHelper.dp2px(view.context, end ?: 0),
            QMUIDisplayHelper.dp2px(view.context, bottom ?: 0)
        )
    }
    // Assigning layoutParams back requests a new layout, which is what makes the changed margins
    // take effect.
    view.layoutParams = params
}

@BindingAdapter(
    "bindPaddingStart",
    "bindPaddingEnd",
    "bindPaddingTop",
    "bindPaddingBottom",
    requireAll = false
)
/**
 * Same rules as bindMargin: dp input, 0 for unbound sides, and start and end passed as left and
 * right.
 */
fun bindPadding(
    view: View,
    start: Int?,
    end: Int?,
    top: Int?,
    bottom: Int?,
) {
    view.setPadding(
        QMUIDisplayHelper.dp2px(view.context, start ?: 0),
        QMUIDisplayHelper.dp2px(view.context, top ?: 0),
        QMUIDisplayHelper.dp2px(view.context, end ?: 0),
        QMUIDisplayHelper.dp2px(view.context, bottom ?: 0)
    )
}

@BindingAdapter(
    "bindCompoundDrawableStart",
    "bindCompoundDrawableTop",
    "bindCompoundDrawableEnd",
    "bindCompoundDrawableBottom",
    requireAll = false
)
/**
 * Any side that is not bound arrives null and removes the drawable there; each drawable is sized
 * to its own intrinsic width and height.
 */
fun bindCompoundDrawables(
    textView: TextView,
    start: Drawable? = null,
    top: Drawable? = null,
    end: Drawable? = null,
    bottom: Drawable? = null,
) {
    textView.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom)
}

@BindingAdapter("bindQMUIDrawableBgColor")
fun bindQMUIDrawableBgColor(view: View, color: Int?) {
    (color ?: return).let {
        // The background must already be a QMUIRoundButtonDrawable; any other background makes
        // this cast throw ClassCastException.
        val drawableView = view.background as QMUIRoundButtonDrawable
        drawableView.setBgData(ColorStateList.valueOf(it))
    }
}

@BindingAdapter("bindQMUIDrawableStrokeColor")
fun bindQMUIDrawableStrokeColor(view: View, color: Int?) {
    (color ?: return).let {
        val drawableView = view.background as QMUIRoundButtonDrawable
        drawableView.setStrokeColors(ColorStateList.valueOf(it))
    }
}

/**
 * String overload of the same attribute; Data Binding picks between the Int and String versions by
 * the type of the bound expression.
 */
@BindingAdapter("bindQMUIDrawableBgColor")
fun bindQMUIDrawableBgColor(view: View, color: String?) {
    color ?: return
    val drawableView = view.background as QMUIRoundButtonDrawable
    drawableView.setBgData(ColorStateList.valueOf(Color.parseColor(color)))
}

@BindingAdapter("bindQMUIDrawableStrokeColor")
fun bindQMUIDrawableStrokeColor(view: View, color: String?) {
    color ?: return
    val drawableView = view.background as QMUIRoundButtonDrawable
    drawableView.setStrokeColors(ColorStateList.valueOf(Color.parseColor(color)))
}

/**
 * 在textView文本中添加颜色和点击事件
 */
@BindingAdapter("bindTextSpans", "bindColorSpans", "bindClickSpans", requireAll = false)
fun bindSpans(
    textView: TextView,
    textSpans: List<String>,
    colorSpans: List<Int>?,
    clickSpans: List<View.OnClickListener>?,
) {
    // The sizes are checked before the empty-text return, so mismatched lists throw even when the
    // view has no text yet.
    if (
        (colorSpans != null && textSpans.size != colorSpans.size) ||
        (clickSpans != null && textSpans.size != clickSpans.size)
    ) {
        throw IllegalArgumentException("textSpans, colorSpans and clickSpans must have same size")
    }
    // Spans are placed on the text already shown, so the text must be set before this adapter runs
    // for anything to be styled.
    if (textView.text.isNullOrEmpty()) return

    if (clickSpans != null) {
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    val spannableString = SpannableString(textView.text)
    for (index: Int in textSpans.indices) {
        val s = textSpans[index]
        // indexOf finds only the first occurrence: in "agree to Terms and Terms", "Terms" is
        // styled at 9 until 14 and the second one stays plain.
        val spanStart = textView.text.indexOf(s)
        // A string not found in the text is skipped, and its color and listener go unused.
        if (spanStart == -1) continue
        if (clickSpans != null) {
            val span = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Each span captures its own index, so it calls the listener at the same
                    // position as its string.
                    clickSpans[index].onClick(view)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // This override does not call super, so without colors the clickable text
                    // keeps the normal text color and gets no link color or underline.
                    colorSpans ?: return
                    try {
                        ds.color = colorSpans[index]
                        ds.isUnderlineText = false
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
            // With INCLUSIVE_EXCLUSIVE, text later inserted at the span's start joins the span,
            // but text inserted at its end does not.
            spannableString.setSpan(span, spanStart, spanStart + s.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        } else if (colorSpans != null) {
            val span = ForegroundColorSpan(colorSpans[index])
            spannableString.setSpan(span, spanStart, spanStart + s.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
    textView.text = spannableString
}

@BindingAdapter("bindTintToTextViewDrawable")
fun bindTintToTextViewDrawable(textView: TextView, @ColorInt color: Int?) {
    // A null color returns before any call, leaving the existing tint; valueOf applies the same
    // color in every state.
    TextViewCompat.setCompoundDrawableTintList(
        textView, ColorStateList.valueOf(color ?: return)
    )
}

@BindingAdapter("bindTintToImage")
fun bindTintToImage(imageView: ImageView, @ColorInt color: Int?) {
    imageView.imageTintList = ColorStateList.valueOf(color ?: return)
}

@BindingAdapter("bindBackgroundDrawableToView")
fun bindBackgroundDrawableToView(view: View, backgroundRes: Int?) {
    backgroundRes ?: return
    view.background = AppCompatResources.getDrawable(view.context, backgroundRes)
}

@BindingAdapter(
    "bindSrcToImage",
    "bindSrcDefaultToImage",
    "bindSrcErrorToImage",
    requireAll = false
)
fun bindSrcToImage(
    imageView: ImageView,
    url: String?,
    defaultDrawable: Drawable? = null,
    errorDrawable: Drawable? = null,
) {
    // A null url starts no Glide request, so holder stays null and the default drawable is shown
    // directly.
    val holder = url?.let {
        Glide.with(imageView).load(url)
            .placeholder(defaultDrawable).error(errorDrawable).into(imageView)
    }
    if (holder == null) {
        imageView.setImageDrawable(defaultDrawable)
    }
}

@BindingAdapter("radius")
fun View.radius(radius: Float) {
    // The outline reads the view's size each time it is asked for, so the rounding follows
    // resizes. The dp radius is truncated first, so 4.5 becomes 4 dp.
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            val right = view.width
            val bottom = view.height
            outline.setRoundRect(
                0,
                0,
                right,
                bottom,
                QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), radius.toInt()).toFloat(),
            )
        }
    }
    // Without clipToOutline the outline would only shape the shadow; this also clips the view's
    // drawing to the rounded rectangle.
    clipToOutline = true
}

@BindingAdapter("stroke_bg_color", "stroke_radius", "stroke_width", "stroke_color", requireAll = false)
fun View.stroke(
    bgColor: Any? = null,
    radius: Float,
    width: Int = 1,
    @ColorInt strokeColor: Any?,
) {
    // Builds a fresh GradientDrawable that replaces the background. When Data Binding calls this
    // without some attributes, it passes type defaults rather than the Kotlin defaults, so an
    // unbound stroke_width is 0, not 1.
    val drawable = GradientDrawable()
    drawable.cornerRadius = QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), radius.toInt()).toFloat()
    // Colors may be a String such as "#FF0000" or an Int; a value of any other type is ignored.
    bgColor?.run {
        when (this) {
            is String -> drawable.setColor(Color.parseColor(this))
            is Int -> drawable.setColor(this)
        }
    }
    // A null or non-String, non-Int stroke color adds no stroke at all.
    when (strokeColor) {
        is String -> drawable.setStroke(
            QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), width),
            Color.parseColor(strokeColor)
        )
        is Int -> drawable.setStroke(QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), width), strokeColor)
    }
    background = drawable
}

@BindingAdapter("radius_color", "radius_tl", "radius_tr", "radius_bl", "radius_br", requireAll = false)
fun View.radiusAll(
    color: Any,
    tlRadius: Float = 0f,
    trRadius: Float = 0f,
    blRadius: Float = 0f,
    brRadius: Float = 0f,
) {
    val drawable = GradientDrawable()
    // cornerRadii takes x and y pairs in the order top-left, top-right, bottom-right, bottom-left,
    // which is why br comes before bl here. radius_tl = 8 fills the first two entries with 8 dp in
    // pixels.
    drawable.cornerRadii = floatArrayOf(
        QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), tlRadius.toInt()).toFloat(),
        QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), tlRadius.toInt()).toFloat(),

        QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), trRadius.toInt()).toFloat(),
        QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), trRadius.toInt()).toFloat(),

        QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), brRadius.toInt()).toFloat(),
        QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), brRadius.toInt()).toFloat(),

        QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), blRadius.toInt()).toFloat(),
        QMUIDisplayHelper.dp2px(AppContextHolder.get<Context>(), blRadius.toInt()).toFloat(),
    )

    // A color of any other type leaves the drawable with no fill color set.
    when (color) {
        is Int -> drawable.setColor(color)
        is String -> drawable.setColor(Color.parseColor(color))
    }

    background = drawable
}

/**
 * An Int is used as a color directly, a String is parsed, and any other type returns without
 * touching the background.
 */
@BindingAdapter("bg_color", requireAll = false)
fun View.setBgColor(@ColorInt res: Any) {
    setBackgroundColor(
        when (res) {
            is String -> Color.parseColor(res)
            is Int -> res
            else -> return
        }
    )
}

/**
 * Not a binding adapter. Unlike the adapters above, the radius is already in pixels and is not
 * converted from dp.
 */
fun View.setBgColors(
    @ColorInt colors: IntArray,
    orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TOP_BOTTOM,
    @Px radius: Float = 0f,
) {
    background = GradientDrawable(orientation, colors).apply { cornerRadius = radius }
}

@BindingAdapter(
    "android:onClick",
    "interval",
    requireAll = false,
)
/**
 * Replaces the standard android:onClick handling; a null listener clears the click listener.
 */
fun View.throttleClick(listener: View.OnClickListener?, interval: Int?) {
    setOnClickListener(
        listener?.let {
            DebounceViewClickListener(
                interval = interval, callBack = it
            )
        }
    )
}

@BindingAdapter(
    "android:onBindClick",
    "interval",
    requireAll = false,
)
/**
 * Same as throttleClick, but for a Kotlin lambda bound through android:onBindClick.
 */
fun bindThrottleClick(view: View, onBindClick: (() -> Unit)?, interval: Int?) {
    view.setOnClickListener(
        onBindClick?.let {
            DebounceClickListener(interval, it)
        }
    )
}

@BindingAdapter(
    "isShow", "showAnim", "hideAnim", "duration",
    requireAll = false,
)
/**
 * GONE also frees the view's layout space once it is hidden.
 */
fun isShow(view: View, show: Boolean, showAnim: Animator? = null, hideAnim: Animator? = null, duration: Long? = null) {
    view.toggleVisibleWithAnim(show, showAnim, hideAnim, duration, View.GONE)
}

@BindingAdapter(
    "isVisible", "showAnim", "hideAnim", "duration",
    requireAll = false,
)
/**
 * INVISIBLE keeps the view's layout space while it is hidden.
 */
fun isVisible(view: View, show: Boolean, showAnim: Animator? = null, hideAnim: Animator? = null, duration: Long? = null) {
    view.toggleVisibleWithAnim(show, showAnim, hideAnim, duration, View.INVISIBLE)
}

fun View.toggleVisibleWithAnim(
    show: Boolean,
    showAnim: Animator?,
    hideAnim: Animator?,
    duration: Long?,
    goneOrInvisible: Int
) {
    // Both animators are needed for animation; if either is missing, visibility changes at once
    // and the other one is ignored.
    if (showAnim == null || hideAnim == null) {
        this.visibility = if (show) View.VISIBLE else goneOrInvisible
    } else {
        // Starting only from the hidden state, or while the hide animation plays, keeps a repeated
        // bind with the same value from restarting the show animation.
        if (show && (visibility == goneOrInvisible || hideAnim.isStarted)) {
            // cancel() on a running animator also calls onAnimationEnd, whose listener hides the
            // view, so VISIBLE has to be set after this call.
            hideAnim.cancel()
            visibility = View.VISIBLE
            showAnim.run {
                // setTarget points the animators at this view each time, so the same Animator
                // objects can be bound to more than one view; the duration defaults to 300 ms.
                setTarget(this@toggleVisibleWithAnim)
                this.duration = duration ?: 300
                start()
            }
        } else if (!show && visibility == View.VISIBLE) {
            hideAnim.run {
                setTarget(this@toggleVisibleWithAnim)
                this.duration = duration ?: 300
                // A new listener is added on each hide run and removes itself when it ends, so
                // listeners do not pile up on a reused animator.
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        // The view stays visible while the hide animation plays, and only turns
                        // gone or invisible once it ends; the listener goes with it.
                        visibility = goneOrInvisible
                        animator.removeListener(this)
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                })
                start()
            }
        }
    }
}

fun View.goneAlphaAnimation(duration: Long = 500) {
    // The view is left at alpha 0 once hidden, so a plain visibility change would show it fully
    // transparent; visibleAlphaAnimation resets alpha first.
    animate().alpha(0f).setDuration(duration).withEndAction { visibility = View.GONE }.start()
}

fun View.invisibleAlphaAnimation(duration: Long = 500) {
    animate().alpha(0f).setDuration(duration).withEndAction { visibility = View.INVISIBLE }.start()
}

fun View.visibleAlphaAnimation(duration: Long = 500) {
    alpha = 0f
    // Alpha is set to 0 before fading to 1, so the fade starts from clear even if the view was
    // already opaque.
    animate().alpha(1f).setDuration(duration).withStartAction { visibility = View.VISIBLE }.start()
}

/**
 * 淡出的同时把高度从当前高度收缩到 0，结束后隐藏
 */
fun View.goneAlphaWithHeightAnimation(duration: Long = 500) {
    if (visibility == View.GONE) return
    // The height is captured once, so each frame scales from the height at the start: at fraction
    // 0.25 with 200 px, the height is 150 px.
    val viewHeight = height
    animate().setDuration(duration).alpha(0f)
        .setUpdateListener { animator ->
            val value = animator.animatedValue as Float
            val params = layoutParams
            params.height = ((1 - value) * viewHeight).toInt()
            layoutParams = params
        }
        .withEndAction { visibility = View.GONE; animate().setUpdateListener(null) }
        .start()
}

/**
 * 淡入的同时把高度从 0 展开到 targetHeight
 */
fun View.visibleAlphaWithHeightAnimation(targetHeight: Int, duration: Long = 500) {
    // A view with height 0, as left by goneAlphaWithHeightAnimation, grows back here: with
    // targetHeight 200, it is 100 px at fraction 0.5 and ends at a fixed 200 px.
    if (visibility == View.VISIBLE) return
    animate().setDuration(duration).alpha(1f)
        .setUpdateListener { animator ->
            val value = animator.animatedValue as Float
            val params = layoutParams
            params.height = (value * targetHeight).toInt()
            layoutParams = params
        }
        .withStartAction {
            visibility = View.VISIBLE
            alpha = 0f
        }
        .withEndAction { animate().setUpdateListener(null) }
        .start()
}

@BindingAdapter("process")
fun setProcess(seekBar: SeekBar, process: Int?) {
    process ?: return
    // setProgress fires onProgressChanged, which reports back through the inverse listener;
    // skipping equal values keeps the round trip from looping.
    if (seekBar.getProgress() != process) {
        seekBar.setProgress(process)
    }
}

@InverseBindingAdapter(
    attribute = "process",
    event = "processAttrChanged",
)
/**
 * A null SeekBar reads as 0.
 */
fun SeekBar?.getProcess(): Int = this?.getProgress() ?: 0

@BindingAdapter(
    "processAttrChanged",
)
fun setProcessAttrChanged(seekBar: SeekBar, onSeekBarProcessChangeListener: InverseBindingListener) {
    // This replaces any other OnSeekBarChangeListener on the SeekBar, and it reports both user and
    // code-driven changes, since fromUser is not checked.
    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            onSeekBarProcessChangeListener.onChange()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    })
}

@BindingAdapter("isCheck")
fun setCheck(view: CompoundButton, checked: Boolean?) {
    checked ?: return
    // As with progress, an equal value is not written back, which keeps the inverse listener from
    // looping.
    if (view.isChecked != checked) {
        view.isChecked = checked
    }
}

@InverseBindingAdapter(
    attribute = "isCheck",
    event = "checkAttrChanged",
)
/**
 * A null button reads as unchecked.
 */
fun CompoundButton?.getCheck(): Boolean = this?.isChecked ?: false

@BindingAdapter(
    "checkAttrChanged",
)
fun setCompoundCheckListener(
    view: CompoundButton,
    checkAttrChanged: InverseBindingListener,
) {
    // This replaces any other OnCheckedChangeListener on the button.
    view.setOnCheckedChangeListener { buttonView, _ ->
        checkAttrChanged.onChange()
    }
}

@BindingAdapter("bindTouchScale")
fun bindTouchScale(view: View, scale: Float?) {
    scale ?: return
    // Both this and bindTouchAlpha set the touch listener, so on one view only the one applied
    // last stays.
    view.setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.clearAnimation()
                // Scales about the view's center to the factor and back, since one reverse repeat
                // makes 400 ms in all. View animations only change how the view is drawn, not its
                // touch area.
                val animation = ScaleAnimation(
                    1F,
                    scale,
                    1F,
                    scale,
                    ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f
                )
                animation.run {
                    duration = 200
                    repeatCount = 1
                    repeatMode = Animation.REVERSE
                }
                v.startAnimation(animation)
            }
        }
        // Returning false leaves the event unconsumed, so the view's click handling still runs.
        false
    }
}

@BindingAdapter("bindTouchAlpha")
fun bindTouchAlpha(view: View, alpha: Float?) {
    alpha ?: return
    view.setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.clearAnimation()
                // For example, 0.5 dims the view to half opacity and back over 400 ms in all; the
                // touch is still not consumed.
                val animation = AlphaAnimation(1f, alpha)
                animation.duration = 200
                //动画次数
                animation.repeatCount = 1

                animation.repeatMode = Animation.REVERSE
                v.startAnimation(animation)
            }
        }
        false
    }
}

@BindingAdapter("loadMoreProgress")
fun bindingLoadMoreProgress(progressBar: ProgressBar, state: LoadMoreState) {
    // Only the loading state shows the progress bar.
    progressBar.isVisible = when (state) {
        LoadMoreState.STATE_LOADING -> true
        else -> false
    }
}

@BindingAdapter("loadMoreText")
fun bindingLoadMoreText(textView: TextView, state: LoadMoreState) {
    textView.text = when (state) {
        LoadMoreState.STATE_LOADING -> textView.resources.getString(R.string.list_loading)
        LoadMoreState.STATE_END -> textView.resources.getString(R.string.list_no_more)
        LoadMoreState.STATE_ERROR -> textView.resources.getString(R.string.list_load_error)
        LoadMoreState.STATE_FINISHED -> textView.resources.getString(R.string.list_load_finish)
        // STATE_NONE and any state not listed show empty text.
        LoadMoreState.STATE_NONE -> ""
        else -> ""
    }
}
