/*
 * Turns a touch sequence into a swipe. ACTION_DOWN records the start point, and ACTION_UP compares
 * the end point with it.
 */
package unnamed

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Calls onSwipeForward for a horizontal swipe to the right and onSwipeBack for one to the left;
 * shorter or mostly vertical moves call neither.
 */
abstract class SwipeListener(context: Context) : View.OnTouchListener {

    /**
     * Four touch slops: with a slop of 8 px, a swipe needs more than 32 px of horizontal travel.
     */
    private val minDistance = ViewConfiguration.get(context).scaledTouchSlop * 4

    private var downX = 0f

    private var downY = 0f

    abstract fun onSwipeForward()

    abstract fun onSwipeBack()

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                // Example: down at x 10, up at x 250 on the same y gives dx 240, past the
                // threshold and wider than the zero vertical move, so onSwipeForward runs.
                if (abs(dx) > minDistance && abs(dx) > abs(event.y - downY)) {
                    if (dx > 0) onSwipeForward() else onSwipeBack()
                }
            }
        }
        // Returning true consumes every event, so the gesture keeps coming here and the view's own
        // onTouchEvent is not called.
        return true
    }
}
