/*
 * Text view that uses the accent colour for its hint and draws its text underlined only while it
 * is enabled.
 */
package ru.beltarel.agrohistory.commons

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import ru.beltarel.agrohistory.R

class TextViewExt : AppCompatTextView {

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initialize()
    }

    /**
     * Each of the three constructors calls this after super, so every inflation path gets the hint
     * colour and the initial underline.
     */
    private fun initialize() {
        context.mainLooper
        setHintTextColor(context.getColor(R.color.colorAccent))
        setUnderlined(isEnabled)
    }

    /**
     * Changes only the underline bit and leaves every other paint flag as it was.
     */
    private fun setUnderlined(isUnderlined: Boolean) {
        paintFlags = if (isUnderlined)
            paintFlags or Paint.UNDERLINE_TEXT_FLAG
        else
            paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }

    /**
     * Reads isEnabled back after super so the underline follows whatever state the view actually
     * ends up in.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        setUnderlined(isEnabled)
    }
}
