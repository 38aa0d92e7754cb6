/*
 * Stores the touch point and whether a gesture is active, then invalidates. onDraw draws the
 * normal image and, while a finger is down, draws the drawable again through a circular clip
 * centred on the touch point, with a border circle on top.
 */
package ru.beltarel.agrohistory.frg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that shows the picture under the finger in a round loupe, magnified mFactor times.
 */
class MagnifierView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var mFactor = 2f
    private var touchX = 0f
    private var touchY = 0f
    private var touching = false
    /**
     * 80 dp in pixels, so the loupe is the same physical size on every screen density.
     */
    private val radius = 80 * resources.displayMetrics.density
    private val loupe = Path()
    private val loupeMatrix = Matrix()
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    fun setMFactor(factor: Float) {
        mFactor = factor
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        touchX = event.x
        touchY = event.y
        // Lifting or cancelling the gesture hides the loupe on the next draw. Down and move keep
        // it visible.
        touching = event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_CANCEL
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val d = drawable ?: return
        if (!touching) return
        loupe.reset()
        loupe.addCircle(touchX, touchY, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(loupe)
        loupeMatrix.set(imageMatrix)
        // The pivot is in content coordinates because the padding translation is applied to the
        // canvas next. Example: touch at (100,100) with 10 px padding gives pivot (90,90). The
        // pixel under the finger stays in place while the rest doubles its distance from it when
        // mFactor is 2.
        loupeMatrix.postScale(mFactor, mFactor, touchX - paddingLeft, touchY - paddingTop)
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        canvas.concat(loupeMatrix)
        d.draw(canvas)
        // The clip is restored before the border is drawn, so the border stroke is not cut in half
        // by the circle edge.
        canvas.restore()
        canvas.drawCircle(touchX, touchY, radius, border)
    }
}
