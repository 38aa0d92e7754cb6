package ru.beltarel.agrohistory.commons

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

/**
 * A list view that grows to show all its rows, for lists placed inside a scrolling parent.
 */
class ListViewAutoHeight(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST))
    }
}
