/*
 * Animates a pulsing set of up to three concentric rings centered on another view, drawn inside
 * this view. focus(), run on the UI thread, stores the target and the animation settings under
 * this object's lock and starts one background UpdateThread if none is running. About every 16 ms
 * that thread calls update() under the same lock to recompute radius and alpha, then posts
 * invalidate() so onDraw() paints the rings. The animation ends when the duration passes, or after
 * a 500 ms fade once the target is no longer shown; the thread then clears the target and timing
 * state so the next focus() starts fresh.
 */
package com.bravotec.paplib.ui

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bravotec.gui.AndroidUtils
import kotlin.math.max
import kotlin.math.min

class ViewFocus @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    protected var color: Int = 0
    protected var x: Int = 0
    protected var y: Int = 0
    protected var radius: Float = 0f
    protected var alpha: Int = 0
    protected var maxRadius: Float = 0f
    protected var view: View? = null
    protected var updateThread: Thread? = null
    /**
     * startTime and invisibleTime use 0 to mean "not set yet"; update() fills them in lazily and
     * UpdateThread resets them when the animation ends.
     */
    protected var startTime: Long = 0L
    protected var duration: Long = 0L
    protected var invisibleTime: Long = 0L

    //call on UI thread
    fun focus(view: View, color: Int, maxRadius: Float, duration: Long) {
        // Takes the same lock that UpdateThread holds around update(), so the fields never change
        // halfway through a frame's computation.
        synchronized(this) {
            this.view = view
            this.color = color
            this.duration = duration
            this.maxRadius = maxRadius

            invalidate()
            startUpdatesIfNeeded()
        }
    }

    override fun onDraw(canvas: Canvas) {
        view?.let { view ->
            val offsetLocation = IntArray(2)
            val viewLocation = IntArray(2)
            this.getLocationOnScreen(offsetLocation)
            view.getLocationOnScreen(viewLocation)
            // Converts the target's center into this view's coordinates; for example, a 100x40
            // target at screen (300,500), with this view at (0,100), gives center (350,420).
            val cx = viewLocation[0] - offsetLocation[0] + view.width / 2
            val cy = viewLocation[1] - offsetLocation[1] + view.height / 2
            val paint = Paint()
            paint.style = Paint.Style.STROKE
            paint.color = color
            val strokeWidth = AndroidUtils.cmToPixels(context, 0.05f)
            paint.strokeWidth = strokeWidth
            paint.alpha = alpha
            canvas.drawArc(
                RectF(cx - radius, cy - radius, cx + radius, cy + radius),
                0f,
                360f,
                false,
                paint
            )
            // The inner rings are inset by 2.5 and 5 stroke widths, and each is drawn only when
            // the radius is large enough that its rectangle stays positive.
            if (radius > 3 * strokeWidth) {
                canvas.drawArc(
                    RectF(
                        cx.toFloat() - radius + 2.5f * strokeWidth,
                        cy.toFloat() - radius + 2.5f * strokeWidth,
                        cx.toFloat() + radius - 2.5f * strokeWidth,
                        cy.toFloat() + radius - 2.5f * strokeWidth
                    ),
                    0f,
                    360f,
                    false,
                    paint
                )
            }
            if (radius > 6 * strokeWidth) {
                canvas.drawArc(
                    RectF(
                        cx.toFloat() - radius + 5 * strokeWidth,
                        cy.toFloat() - radius + 5 * strokeWidth,
                        cx.toFloat() + radius - 5 * strokeWidth,
                        cy.toFloat() + radius - 5 * strokeWidth
                    ),
                    0f,
                    360f,
                    false,
                    paint
                )
            }
        }
    }

    @Synchronized
    fun startUpdatesIfNeeded() {
        if (updateThread == null) {
            updateThread = UpdateThread()
            updateThread?.start()
        }
    }

    fun update(): Boolean {
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        if (view != null && invisibleTime == 0L && view?.isShown != true) {
            invisibleTime = System.currentTimeMillis()
        }
        val time = System.currentTimeMillis() - startTime
        // a is the phase within a repeating 2000 ms cycle, from 0 to 1, so the radius grows
        // linearly from 0 to maxRadius on each pulse.
        val a = (time % 2000L).toFloat() / 2000
        radius = maxRadius * a
        // Alpha follows a triangle that peaks at a = 0.5 and is then squared; for example, a =
        // 0.25 gives 0.5, so alpha is 255 * 0.25, or 63.
        var alpha = if (a > 0.5) 2 * (1 - a) else 2 * a
        alpha = (255 * alpha * alpha)
        this.alpha = alpha.toInt()
        if (invisibleTime != 0L) {
            // Once the target is hidden, alpha is capped by a squared fade over 500 ms; 250 ms
            // after hiding, the cap is 255 * 0.25, or 63. The thread stops when alpha reaches 0.
            var fade = max(0f, 1f - (System.currentTimeMillis() - invisibleTime) / 500f)
            fade *= fade
            this.alpha = min(this.alpha, (255 * fade).toInt())
            return this.alpha > 0
        } else {
            // Compares total elapsed time, so a duration above 2000 ms shows several pulses.
            return time <= duration
        }
    }

    protected inner class UpdateThread : Thread() {
        override fun run() {
            var end = false
            while (!end) {
                synchronized(this@ViewFocus) {
                    end = !update()
                    if (end) {
                        updateThread = null
                        view = null
                        startTime = 0L
                        invisibleTime = 0L
                    }
                }

                // The redraw is posted only when the context is an Activity.
                if (context is Activity) {
                    (context as Activity).runOnUiThread {
                        this@ViewFocus.invalidate()
                    }
                }

                try {
                    // A 16 ms sleep gives roughly 60 updates per second.
                    Thread.sleep(16)
                } catch (_: InterruptedException) {
                }

            }
            synchronized(this@ViewFocus) {
                if (updateThread == null) {
                    updateThread = null
                    view = null
                    startTime = 0L
                    invisibleTime = 0L
                }
            }
        }
    }
}
