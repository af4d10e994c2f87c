package com.alsalor.ioscontrolcenter.custom

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Turns each gesture, from ACTION_DOWN to ACTION_UP, into exactly one callback, reported at
 * ACTION_UP: a swipe in its main direction when the finger ended farther than the touch slop from
 * where it went down, otherwise onTouchDown with the up event. Nothing is reported before the
 * finger lifts, so a gesture never reports twice, and ACTION_CANCEL drops the gesture without a
 * report. All callbacks are empty here; subclasses override the ones they need.
 */
open class CusOntouchListener(context: Context) : View.OnTouchListener {
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    // True between an ACTION_DOWN and the ACTION_UP or ACTION_CANCEL that ends it.
    private var tracking = false
    private var downX = 0f
    private var downY = 0f

    /**
     * Always returns true, so the view keeps receiving the rest of the gesture after ACTION_DOWN.
     * Raw (screen) coordinates are used, so a view that moves during the gesture does not fake a
     * swipe.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) {
            return true
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                tracking = true
                downX = event.rawX
                downY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                // An up without its down (for example, the listener was attached mid-gesture) is
                // not a gesture of its own and reports nothing.
                if (tracking) {
                    tracking = false
                    report(event, event.rawX - downX, event.rawY - downY)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                tracking = false
            }
        }
        return true
    }

    /**
     * The larger of |dx| and |dy| gives the direction. Screen y grows downward, so a negative dy
     * is a swipe to the top. Ties go to the horizontal direction.
     */
    private fun report(event: MotionEvent, dx: Float, dy: Float) {
        val absX = Math.abs(dx)
        val absY = Math.abs(dy)
        if (absX <= touchSlop && absY <= touchSlop) {
            onTouchDown(event)
        } else if (absX >= absY) {
            if (dx > 0) onSwipeRight() else onSwipeLeft()
        } else {
            if (dy > 0) onSwipeBottom() else onSwipeTop()
        }
    }

    open fun onSwipeLeft() {
    }

    open fun onSwipeRight() {
    }

    open fun onSwipeTop() {
    }

    open fun onSwipeBottom() {
    }

    /**
     * Called for a gesture that is not a swipe, with the ACTION_UP event that ended it.
     */
    open fun onTouchDown(event: MotionEvent?) {
    }
}
