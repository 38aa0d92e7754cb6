package ru.beltarel.agrohistory.commons

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import ru.beltarel.agrohistory.R

class OutlineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                defStyleAttr: Int = android.R.attr.textViewStyle)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Set during the outline pass so that invalidations caused by super.setTextColor there are
     * ignored. Without this, every draw would schedule another draw.
     */
    private var isDrawing: Boolean = false

    /**
     * Fill color of the text, restored after the outline pass in onDraw.
     */
    private var textColor: Int = 0

    /**
     * Color of the text outline.
     */
    private var outlineColor: Int = 0


    init {
        try {
            // Takes the default color of the state list, so per-state colors are not kept as the
            // fill color.
            textColor = getTextColors().defaultColor

            val attributes = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView)

            // Missing attributes default to color 0 (fully transparent) and zero thickness.
            outlineColor = attributes.getColor(R.styleable.OutlineTextView_outlineColor, 0)
            setOutlineStrokeWidth(attributes.getDimensionPixelSize(R.styleable.OutlineTextView_outlineThickness, 0).toFloat())

            attributes.recycle()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }

    }

    /**
     * Sets the text fill color and remembers it for onDraw.
     *
     * @param color The new text color.
     */
    override fun setTextColor(color: Int) {
        // Stored so onDraw can restore the fill color after the outline pass.
        textColor = color
        super.setTextColor(color)
    }

    /**
     * Sets the outline color and redraws the view.
     *
     * @param color The new outline color.
     */
    fun setOutlineColor(color: Int) {
        outlineColor = color
        invalidate()
    }

    /**
     * Sets the outline stroke width and redraws the view.
     *
     * @param width The new stroke width.
     */
    fun setOutlineWidth(width: Float) {
        setOutlineStrokeWidth(width)
        invalidate()
    }

    private fun setOutlineStrokeWidth(width: Float) {
        // Sets it on the view's own text paint; the width only shows while the style is STROKE.
        paint.strokeWidth = width
    }

    /**
     * Override to ignore invalidations triggered by setTextColor in onDraw
     */
    override fun invalidate() {
        if (isDrawing) {
            return
        }
        super.invalidate()
    }

    /**
     * Override onDraw to draw text in outline mode then real color mode.
     */
    override fun onDraw(canvas: Canvas) {
        // Draw order matters: the stroked outline is drawn first and the fill over it. isDrawing
        // is still true when the fill color is set back, so that invalidate is ignored too.
        isDrawing = true
        paint.style = Paint.Style.STROKE
        // super is called so the stored textColor is not overwritten with the outline color.
        super.setTextColor(outlineColor)
        super.onDraw(canvas)

        paint.style = Paint.Style.FILL
        super.setTextColor(textColor)
        isDrawing = false

        super.onDraw(canvas)
    }

    /**
     * Override onMeasure to required measurement works on outline.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures with the paint in STROKE style, the same style the first draw pass uses.
        paint.style = Paint.Style.STROKE
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * writeToParcel and the Parcel constructor must read and write fields in the same order:
     * textColor, outlineColor, outlineWidth.
     */
    private class SavedState : View.BaseSavedState {
        var textColor: Int = 0
        var outlineColor: Int = 0
        var outlineWidth: Float = 0.toFloat()

        constructor(superState: Parcelable?) : super(superState) {}

        private constructor(`in`: Parcel) : super(`in`) {
            this.textColor = `in`.readInt()
            this.outlineColor = `in`.readInt()
            this.outlineWidth = `in`.readFloat()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(textColor)
            out.writeInt(outlineColor)
            out.writeFloat(outlineWidth)
        }

        companion object {

            @JvmField val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {

                override fun createFromParcel(`in`: Parcel): SavedState {
                    return SavedState(`in`)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls<SavedState>(size)
                }
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)

        savedState.textColor = textColor
        savedState.outlineColor = outlineColor
        // No separate field holds the width, so it is read back from the paint.
        savedState.outlineWidth = paint.strokeWidth

        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Assumes the state came from onSaveInstanceState above; any other type throws
        // ClassCastException.
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.getSuperState())

        textColor = savedState.textColor
        outlineColor = savedState.outlineColor
        paint.strokeWidth = savedState.outlineWidth
    }
}
