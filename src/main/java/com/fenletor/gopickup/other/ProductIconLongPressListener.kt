/*
 * Runs an action only after a press is held for LONG_PRESS_DELAY. A down posts the runnable on the
 * handler with that delay, and an up or cancel that comes before it fires removes it again.
 */
package com.fenletor.gopickup.other

import android.os.Handler
import android.view.MotionEvent
import android.view.View

// Runs the runnable only when a press is held for LONG_PRESS_DELAY
class ProductIconLongPressListener(val handler: Handler, val runnable: Runnable) : View.OnTouchListener {

    companion object {
        const val LONG_PRESS_DELAY: Long = 2000
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> handler.postDelayed(runnable, LONG_PRESS_DELAY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handler.removeCallbacks(runnable)
        }
        // Returning true consumes every event, moves included, so the view's own onTouchEvent, and
        // with it any click listener, never sees them.
        return true
    }
}
