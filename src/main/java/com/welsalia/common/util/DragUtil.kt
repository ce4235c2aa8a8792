package com.welsalia.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import sp.spGetString
import sp.spPutApply

/**
 * Where the user last dragged the float image to, as a translation from its laid-out place.
 */
object DragUtil {
    /**
     * A missing or unreadable value gives 0, which is the laid-out place.
     */
    fun getPositionSp(context: Context) = PointF(
        context.spGetString("drag_position_x")?.toFloatOrNull() ?: 0f,
        context.spGetString("drag_position_y")?.toFloatOrNull() ?: 0f
    )

    fun savePositionSp(view: View) {
        // Both values are stored as strings.
        view.context.spPutApply("drag_position_x", view.translationX.toString())
        view.context.spPutApply("drag_position_y", view.translationY.toString())
    }
}

/**
 * Lets the user drag the image; a touch shorter than [clickMillis] that barely moves is a click.
 * Where it is dropped is remembered.
 */
@SuppressLint("ClickableViewAccessibility")
fun registerDragAction(imageView: ImageView, clickMillis: Int) {
    // This state is shared by the one listener across the events of a gesture.
    var downX = 0f
    var downY = 0f
    var startX = 0f
    var startY = 0f
    var downTime = 0L
    imageView.setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates stay steady while the view itself moves under the finger.
                downX = event.rawX
                downY = event.rawY
                startX = v.translationX
                startY = v.translationY
                downTime = event.eventTime
            }
            MotionEvent.ACTION_MOVE -> {
                // The translation is its value at the down event plus the finger's offset since
                // then.
                v.translationX = startX + event.rawX - downX
                v.translationY = startY + event.rawY - downY
            }
            MotionEvent.ACTION_UP -> {
                val moved = Math.abs(event.rawX - downX) + Math.abs(event.rawY - downY)
                // A click is shorter than clickMillis and moves under 10 px in x plus y together,
                // e.g. 4 + 5 = 9 still counts.
                if (event.eventTime - downTime < clickMillis && moved < 10) {
                    // The small move is undone before the click is performed.
                    v.translationX = startX
                    v.translationY = startY
                    v.performClick()
                } else {
                    // Saves the drop point first, because dragBack reads it back.
                    DragUtil.savePositionSp(v)
                    dragBack(v as ImageView)
                }
            }
        }
        // Every event is consumed, so a click happens only through performClick.
        true
    }
}

/**
 * Puts the image back where the user last dropped it, pulled inside its parent when that place is
 * (partly) out of it, and remembers the place.
 */
fun dragBack(imageView: ImageView) {
    // Without a View parent, nothing moves.
    val parent = imageView.parent as? View ?: return
    val point = DragUtil.getPositionSp(imageView.context)
    imageView.translationX = point.x
    imageView.translationY = point.y
    // The edges are in parent coordinates once the translation is applied.
    val left = imageView.left + imageView.translationX
    val top = imageView.top + imageView.translationY
    imageView.translationX += when {
        left < 0 -> -left
        // Example: parent 1080, width 200, left 950 gives 1150 > 1080, so the view shifts by 1080
        // - 200 - 950 = -70.
        left + imageView.width > parent.width -> parent.width - imageView.width - left
        else -> 0f
    }
    imageView.translationY += when {
        top < 0 -> -top
        top + imageView.height > parent.height -> parent.height - imageView.height - top
        else -> 0f
    }
    // The corrected place is saved, so the next restore already starts inside the parent.
    DragUtil.savePositionSp(imageView)
}
