/*
 * Fills spinner-style views from a list using data-bound layouts. getDropDownView() inflates or
 * reuses each view, keeps its binding in the view's tag and runs bindAction for the item.
 * getView() reuses that path for the closed view and then applies the optional dropDownBinding
 * step to it.
 */
package ru.beltarel.agrohistory.commons

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

class BindingArrayAdapter<T, B : ViewDataBinding>(
    context: Context,
    items: List<T>,
    private val bindingLayout: Int, private val bindAction: (B, T) -> Unit,
    private val dropDownBinding: ((B) -> Unit)?
) :
    ArrayAdapter<T>(context, bindingLayout, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = getDropDownView(position, convertView, parent)
        // This cast relies on getDropDownView() having just stored the binding in the tag.
        val binding = view.tag as B
        if (dropDownBinding != null) {
            dropDownBinding.invoke(binding)
            binding.executePendingBindings()
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val binding: B
        // A recycled convertView must have been produced by this adapter, because its tag is cast
        // straight to B.
        if (convertView == null) {
            binding = DataBindingUtil.inflate(
                LayoutInflater.from(context),
                bindingLayout, parent, false
            )
            view = binding.root
        } else {
            view = convertView
            binding = view.tag as B
        }
        view.tag = binding
        val item = getItem(position)
        // A null item is skipped, so a recycled view keeps the previous item's content.
        if (item != null)
            bindAction(binding, item)
        return view
    }
}
