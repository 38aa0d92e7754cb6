package ru.beltarel.agrohistory.frg.inventory.qrscanner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Drawn over the QR scanner's camera preview: a square frame in the middle to aim at the code.
 */
class ViewFinderOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 4 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The frame takes two thirds of the shorter side.
        val side = minOf(width, height) * 2f / 3
        val left = (width - side) / 2
        val top = (height - side) / 2
        canvas.drawRect(left, top, left + side, top + side, framePaint)
    }
}
