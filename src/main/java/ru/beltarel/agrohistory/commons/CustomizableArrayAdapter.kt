/*
 * An ArrayAdapter that lets the caller adjust each row after the standard adapter has built it.
 * getView and getDropDownView both pass the built view and its item to the callback set through
 * setOnItemViewObtained. Without a callback, rows stay as ArrayAdapter makes them.
 */
package ru.beltarel.agrohistory.commons

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

class CustomizableArrayAdapter<T>(
    context: Context,
    @LayoutRes resource: Int,
    @IdRes textViewResourceId: Int = 0,
    objects: List<T> = ArrayList()
) : ArrayAdapter<T>(context, resource, textViewResourceId, objects) {

    /**
     * The same callback serves both closed and drop-down views, and its item is nullable to match
     * getItem.
     */
    private var onItemViewObtained: ((View, T?) -> Unit)? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        // The callback runs after super, so a recycled convertView already shows this position's
        // text when the callback sees it.
        onItemViewObtained?.invoke(view, getItem(position))
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        onItemViewObtained?.invoke(view, getItem(position))
        return view
    }

    fun setOnItemViewObtained(onItemViewObtained: (View, T?) -> Unit) {
        this.onItemViewObtained = onItemViewObtained
    }
}
