package com.garnetor.bodysensingskippingrope.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarkerResult
import com.garnetor.bodysensingskippingrope.R
import kotlin.math.max
import kotlin.math.min

/**
 * Draws pose results over the camera or image. setResults stores a result and clear drops it.
 */
class OverlayView(context: Context?, attrs: AttributeSet?) :
    View(context, attrs) {

    private var results: PoseLandmarkerResult? = null
    private var pointPaint = Paint()
    private var linePaint = Paint()

    private var scaleFactor: Float = 1f
    private var imageWidth: Int = 1
    private var imageHeight: Int = 1

    private val colors: Array<String> = arrayOf("#087DFE", "#FFD41C")

    /**
     * Each call builds a new Paint. Nothing is cached between calls.
     */
    private fun getYellowBgPaint(): Paint {
        val paintBg = Paint()
        paintBg.color = Color.YELLOW
        paintBg.strokeWidth = LANDMARK_STROKE_WIDTH
        paintBg.style = Paint.Style.FILL
        return paintBg
    }

    private fun getBlackBgPaint(): Paint {
        val paintBg = Paint()
        paintBg.color = Color.BLACK
        paintBg.strokeWidth = LANDMARK_STROKE_WIDTH
        paintBg.style = Paint.Style.FILL
        return paintBg
    }

    private fun getRedBgPaint(): Paint {
        val paintBg = Paint()
        paintBg.color = Color.RED
        paintBg.strokeWidth = LANDMARK_STROKE_WIDTH
        paintBg.style = Paint.Style.FILL
        return paintBg
    }

    private fun getBlueBgPaint(): Paint {
        val paintBg = Paint()
        paintBg.color = Color.BLUE
        paintBg.strokeWidth = LANDMARK_STROKE_WIDTH
        paintBg.style = Paint.Style.FILL
        return paintBg
    }


    init {
        initPaints()
    }

    fun clear() {
        results = null
        pointPaint.reset()
        linePaint.reset()
        invalidate()
        // reset() wipes color, width and style, so initPaints must follow it or the next draw uses
        // a default paint.
        initPaints()
    }

    private fun initPaints() {
        // Requires a non-null context. A null one throws here during construction.
        linePaint.color = ContextCompat.getColor(context!!, R.color.color_rect_draw)
        linePaint.strokeWidth = LANDMARK_STROKE_WIDTH
        linePaint.style = Paint.Style.STROKE

        pointPaint.color = Color.YELLOW
        pointPaint.strokeWidth = LANDMARK_STROKE_WIDTH
        pointPaint.style = Paint.Style.FILL
    }

    /**
     * The 0.5 rounds when the result is cut to an int: 10 dp at density 2.75 gives 28.0, so 28 px
     * instead of 27. This uses the system density, not this view's.
     */
    fun Float.dp2px(): Float {
        val scale: Float = Resources.getSystem().getDisplayMetrics().density // 屏幕密度
        return this * scale + 0.5f
    }


    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        results?.let { poseLandmarkerResult ->
            for (pose in poseLandmarkerResult.landmarks()) {
            }
        }
    }


    /**
     * Height comes before width in this signature. Swapping them distorts the scale.
     */
    fun setResults(
        poseLandmarkerResults: PoseLandmarkerResult,
        imageHeight: Int,
        imageWidth: Int,
        runningMode: RunningMode = RunningMode.IMAGE
    ) {
        results = poseLandmarkerResults

        this.imageHeight = imageHeight
        this.imageWidth = imageWidth

        // Uses the view size at call time. For a 1080x1920 view and a 480x640 image, the ratios
        // are 2.25 and 3.0. IMAGE and VIDEO take 2.25 so the whole image fits. LIVE_STREAM takes
        // 3.0 and crops the overflow.
        scaleFactor = when (runningMode) {
            RunningMode.IMAGE,
            RunningMode.VIDEO -> {
                min(width * 1f / imageWidth, height * 1f / imageHeight)
            }

            RunningMode.LIVE_STREAM -> {
                // Scale up so the landmarks fill the whole view
                max(width * 1f / imageWidth, height * 1f / imageHeight)
            }
        }
        invalidate()
    }

    companion object {
        private const val LANDMARK_STROKE_WIDTH = 12F
    }
}
