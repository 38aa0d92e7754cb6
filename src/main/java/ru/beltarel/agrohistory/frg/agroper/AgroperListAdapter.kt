/*
 * Adapter that shows Agroper items in data-bound agroper_list_item rows. Each row's binding is
 * kept in its root view's tag, so a recycled view reuses the binding instead of inflating again.
 * The dropdown builds its rows through getView and then adds list-item padding through the
 * binding.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.AgroperListItemBinding
import ru.beltarel.agrohistory.obj.Agroper

class AgroperListAdapter : ArrayAdapter<Agroper> {

    constructor(context: Context, agropers: List<Agroper>) : super(context, R.layout.agroper_list_item, agropers)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = if (convertView == null) DataBindingUtil.inflate<AgroperListItemBinding>(LayoutInflater.from(context), R.layout.agroper_list_item, parent, false)
        else convertView.tag as AgroperListItemBinding
        // On reuse the convertView itself is the root; otherwise the root of the freshly inflated
        // binding is used.
        val root = convertView ?: binding.root
        binding.agroper = getItem(position)
        root.tag = binding
        return root
    }


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getView(position, convertView, parent).also {
            (it.tag as AgroperListItemBinding).setPadding(AgrohistoryApp.context.resources.getDimension(R.dimen.list_item_padding))
        }
    }
}
