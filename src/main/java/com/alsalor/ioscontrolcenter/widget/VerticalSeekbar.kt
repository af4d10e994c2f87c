package com.alsalor.ioscontrolcenter.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar

/**
 * A SeekBar laid out and dragged bottom to top: progress 0 is at the bottom and max at the top.
 * The parent SeekBar works in a horizontal space whose width is this view's height and whose
 * height is this view's width; onDraw rotates that space into place.
 */
open class VerticalSeekbar : SeekBar {
    // Kept because the parent does not expose its listener, and onTouchEvent reports the start and
    // end of a drag itself. Progress changes still reach it through the parent.
    private var seekBarChangeListener: SeekBar.OnSeekBarChangeListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setOnSeekBarChangeListener(l: SeekBar.OnSeekBarChangeListener?) {
        seekBarChangeListener = l
        super.setOnSeekBarChangeListener(l)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    /**
     * Rotating by -90 degrees and shifting by the height maps the horizontal x 0 to the bottom edge
     * and x height to the top edge.
     */
    override fun onDraw(c: Canvas) {
        c.rotate(-90f)
        c.translate(-height.toFloat(), 0f)
        super.onDraw(c)
    }

    /**
     * The parent places the thumb using the view's real width after each progress change, which is
     * the wrong axis here, so track and thumb are laid out again in the swapped space. Skipped until
     * the view has a size, which also covers the calls made while the parent is constructed.
     */
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        if (width > 0 && height > 0) {
            onSizeChanged(width, height, 0, 0)
        }
    }

    /**
     * DOWN starts tracking,
     * DOWN, MOVE and UP move the progress to the finger, and UP or CANCEL stop tracking. For
     * example, with max 150 and height 300, a touch at y 100 gives progress 100. An OnTouchListener
     * set on this view is still called before this, as for any view.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over a vertical drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                isPressed = true
                seekBarChangeListener?.onStartTrackingTouch(this)
                trackTouch(event)
            }
            MotionEvent.ACTION_MOVE -> {
                trackTouch(event)
            }
            MotionEvent.ACTION_UP -> {
                trackTouch(event)
                isPressed = false
                seekBarChangeListener?.onStopTrackingTouch(this)
            }
            MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                seekBarChangeListener?.onStopTrackingTouch(this)
            }
        }
        return true
    }

    /**
     * The top edge gives max and the bottom edge 0; a finger beyond either edge is clamped.
     * Setting progress makes the parent call onProgressChanged when the value changes.
     */
    private fun trackTouch(event: MotionEvent) {
        val h = height
        if (h <= 0) {
            return
        }
        val value = max - (max * event.y / h).toInt()
        progress = value.coerceIn(0, max)
    }
}
