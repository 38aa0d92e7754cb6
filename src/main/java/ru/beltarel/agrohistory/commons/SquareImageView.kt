/*
 * Keeps image views square by their width.
 */
package ru.beltarel.agrohistory.commons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view as high as it is wide.
 */
open class SquareImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A view 120 px wide becomes 120 px high, whatever height the parent allowed.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
