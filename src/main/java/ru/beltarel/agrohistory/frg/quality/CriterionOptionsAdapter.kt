/*
 * Fills a list with option strings and colors each row by an acceptability code at the same index.
 * The drop-down rows are colored the same way.
 */
package ru.beltarel.agrohistory.frg.quality

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R

/**
 * When acceptability is not null, it must have an entry for every option position.
 */
class CriterionOptionsAdapter(context: Context, resource: Int, options: Array<String>, private var acceptability: Array<Int>?)
    : ArrayAdapter<String>(context, resource, options) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val textView : TextView? = view as? TextView
        // Code 0 gives the primary color, 1 light red, and any other value dark text; for example,
        // [0, 1, 2] colors rows primary, red and dark.
        acceptability?.get(position)?.let { accepBool ->
            textView?.run { when(accepBool) {
                0 -> setTextColor(AgrohistoryApp.getColorRes(R.color.colorPrimary))
                1 -> setTextColor(AgrohistoryApp.getColorRes(android.R.color.holo_red_light))
                else -> setTextColor(AgrohistoryApp.getColorRes(R.color.textColorDark))
            } }
            return view
        }
        // Reached only when acceptability is null. The color is set explicitly because a recycled
        // convertView may still have a previous row's color.
        textView?.setTextColor(AgrohistoryApp.getColorRes(R.color.textColorDark))
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getView(position, convertView, parent)
    }
}
