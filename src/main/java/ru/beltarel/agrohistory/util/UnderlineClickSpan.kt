package ru.beltarel.agrohistory.util

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import ru.beltarel.agrohistory.R

open class UnderlineClickSpan(val context: Context)
    : ClickableSpan() {

    /**
     * Every span is drawn underlined, coloured with R.color.colorAccent resolved through the given
     * context.
     */
    override fun updateDrawState(textPaint: TextPaint) {
        // toggle below value to enable/disable
        // the underline shown below the clickable text
        textPaint.isUnderlineText = true
        // use this to change the link color
        textPaint.color = ContextCompat.getColor(context, R.color.colorAccent)
    }

    /**
     * Does nothing here; the class is open so subclasses supply the click action.
     */
    override fun onClick(widget: View) {

    }
}
