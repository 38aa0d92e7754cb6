/*
 * A spinner whose `setSelection` overloads notify the item-selected listener even when the
 * requested position is already selected, which the base spinner does not do.
 */
package ru.beltarel.agrohistory.commons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

class SpinnerExt : androidx.appcompat.widget.AppCompatSpinner {
    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    override fun setSelection(position: Int, animate: Boolean) {
        // The position is compared before calling `super`, because afterwards it would always
        // equal the current selection.
        val sameSelected = position == this.selectedItemPosition
        super.setSelection(position, animate)
        if (sameSelected) {
            onItemSelectedListener?.onItemSelected(this, this.selectedView,
                    position, this.selectedItemId)
        }
    }

    override fun setSelection(position: Int) {
        val sameSelected = position == this.selectedItemPosition
        super.setSelection(position)
        if (sameSelected) {
            onItemSelectedListener?.onItemSelected(this, this.selectedView,
                    position, this.selectedItemId)
        }
    }
}
