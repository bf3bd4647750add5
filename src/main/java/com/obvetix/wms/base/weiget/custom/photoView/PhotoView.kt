/*
 * Zooms the whole view by setting its scaleX and scaleY from one zoom factor. Every gesture
 * changes that factor through zoom(), which keeps it between 1 and 4.
 */
package com.obvetix.wms.base.weiget.custom.photoView

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * An ImageView that zooms with two fingers (1x to 4x) and toggles 1x/2x on a double tap.
 */
open class PhotoView : ImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var zoom = 1f

    private fun zoom(z: Float) {
        // At 1.5, a pinch with factor 3 gives 4.5, which is kept at 4.
        zoom = z.coerceIn(1f, 4f)
        scaleX = zoom
        scaleY = zoom
    }

    private val scaleDetector by lazy {
        ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                zoom(zoom * detector.scaleFactor)
                return true
            }
        })
    }

    private val tapDetector by lazy {
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                // Any zoom above 1, even 1.1, goes back to 1; only at exactly 1 does a double tap
                // go to 2.
                zoom(if (zoom > 1f) 1f else 2f)
                return true
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        tapDetector.onTouchEvent(event)
        // Returning true claims every touch stream, which both detectors need so they see the
        // moves and second taps after a down event.
        return true
    }
}
