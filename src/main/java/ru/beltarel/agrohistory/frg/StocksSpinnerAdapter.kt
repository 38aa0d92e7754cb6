/*
 * Shows Stock records in a searchable spinner, where each entry is searched by the stock's name
 * and keyed by its id. createInstance flags each stock whose id appears in stockRemIds as it
 * builds the items. associateBinding draws items whose isColored is set in bold with the cluster50
 * color. getSelectedView builds the closed-spinner view, and it falls back to a hint-only view
 * when position is -1.
 */
package ru.beltarel.agrohistory.frg

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.appcompat.widget.AppCompatTextView

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.databinding.SpinnerItemBinding
import ru.beltarel.agrohistory.obj.Stock

class StocksSpinnerAdapter(items: Array<StockSpinnerItem>, private val nothingSelectedHint: String, private val context: Context)
    : SearchableSpinnerAdapter<Stock, SpinnerItemBinding>(items, false) {
    companion object {
        fun createInstance(stocks: List<Stock>, nothingSelectedHint: String,
                           stockRemIds: List<String>, context: Context): StocksSpinnerAdapter {
            // List.contains is a linear scan, so building the items costs stocks × stockRemIds
            // comparisons.
            return StocksSpinnerAdapter(stocks.map { StockSpinnerItem(it, stockRemIds.contains(it.id)) }.toTypedArray(),
                    nothingSelectedHint, context)
        }
    }

    class StockSpinnerItem(data: Stock, isRemainig: Boolean): SearchableSpinnerAdapter.SearchableSpinnerItem<Stock>(data, false, isRemainig) {
        override fun getSearchableString(): String {
            return data.name
        }

        override fun getGuid(): String =
            data.id
    }

    /**
     * Items are keyed by stock id; when two stocks share an id, the later one replaces the earlier
     * one.
     */
    override var itemsMap: Map<String, SearchableSpinnerItem<Stock>> = mutableMapOf<String, SearchableSpinnerItem<Stock>>().apply { items.forEach { put(it.data.id, it) } }

    override fun getItemGUID(item: Stock): String {
        return item.id
    }

    /**
     * Returning null means the rows show no checkbox.
     */
    override fun getCheckbox(parentView: View): CheckBox? {
        return null
    }

    override fun associateBinding(binding: SpinnerItemBinding, item: SearchableSpinnerItem<Stock>) {
        binding.text1.text = item.data.name

        binding.text1.setTextColor(context.resources.getColor(if (item.isColored) R.color.cluster50 else R.color.textColorDark, null))
        binding.text1.setTypeface(binding.text1.typeface, if (item.isColored) Typeface.BOLD else Typeface.NORMAL)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SpinnerItemBinding {
        // The inflater argument is not used; rows are inflated through the main activity's
        // context.
        return SpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun getNoSelectionView(): View {
        // The view is inflated with no parent, so it gets no layout params from a container.
        val res = View.inflate(AgrohistoryApp.mainActivity, R.layout.spinner_item, null)
        val tv = res.findViewById<AppCompatTextView>(R.id.text1)
        tv.hint = nothingSelectedHint
        return res
    }

    override fun getSelectedView(position: Int): View {
        // A position of -1 means nothing is selected, so only the hint is shown.
        if (position == -1) return getNoSelectionView()
        val res = View.inflate(AgrohistoryApp.mainActivity, R.layout.spinner_item, null)
        // If no item exists at that position, the empty row is returned without any text.
        val item = getItem(position) ?: return res
        res.findViewById<AppCompatTextView>(R.id.text1).text = item.data.name
        return res
    }

}
