package com.welsalia.common.widget

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * Takes the width it is given and as much height as keeps the image's proportions.
 */
class FixedWidthImageView(context: Context) : AppCompatImageView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val image = drawable
        // With no image, or a zero width to divide by, it measures as a plain ImageView.
        if (image == null || image.intrinsicWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Integer division rounds down: width 1000 and a 3x2 image give height 666.
        setMeasuredDimension(width, width * image.intrinsicHeight / image.intrinsicWidth)
    }
}
