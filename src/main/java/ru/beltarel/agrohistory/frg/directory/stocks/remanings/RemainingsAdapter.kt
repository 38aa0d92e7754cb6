/*
 * Shows a list of stock remainders in a RecyclerView, binding each item's form, type, quantity,
 * price and total cost into a ResItemBinding row. DiffUtil compares lists through callbacks built
 * from the two comparison functions passed in, which default to plain equality. A click on a row
 * hands that row's item to onItemClick.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.databinding.ResItemBinding
import ru.beltarel.agrohistory.obj.RemainingForView
import ru.beltarel.agrohistory.util.U

/**
 * With the default ==, an item that is not equal to its old version counts as a different item, so
 * DiffUtil reports a removal and an insertion instead of a change.
 */
class RemainingsAdapter(
    private val areItemsTheSame: (RemainingForView, RemainingForView) -> Boolean = { a, b ->
        a == b
    },
    private val areContentTheSame: (RemainingForView, RemainingForView) -> Boolean = { a, b ->
        a == b
    },
    private val onItemClick: (RemainingForView) -> Unit
) : ListAdapter<RemainingForView, RemainingsAdapter.RemainingViewHolder>(
    itemCallback(
        areItemsTheSame,
        areContentTheSame
    )
) {
    override fun onBindViewHolder(holder: RemainingViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemainingViewHolder {
        // attachToParent is false because RecyclerView itself adds the row view to the parent.
        val binding = ResItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RemainingViewHolder(binding)
    }

    inner class RemainingViewHolder(private val _binding: ResItemBinding) : RecyclerView.ViewHolder(_binding.root) {
        val context: Context
            get() = itemView.context

        fun bind(data: RemainingForView) {
            _binding.name.text = data.formName
            _binding.resType.text = data.typeName
            // A null quantity skips U.round, and the text then shows only the unit name.
            _binding.quantity.text = (data.quantity?.let { U.round(it, 2) }?.toString() ?: "") + " " + data.unitName
            // Price views are made visible only for a non-null, non-zero average price; otherwise
            // they are hidden.
            if (data.averagePrice != null && data.averagePrice != 0.0) {
                _binding.averagePrice.visibility = View.VISIBLE
                _binding.priceValue.visibility = View.VISIBLE
                // The average price is shown as the raw Double and is not rounded like the
                // quantity, so 12.5 shows as "12.5".
                _binding.priceValue.text = data.averagePrice.toString()
            } else {
                _binding.averagePrice.visibility = View.GONE
                _binding.priceValue.visibility = View.GONE
            }
            // The total-cost views follow the same rule as the price views and are shown only for
            // a non-null, non-zero total.
            if (data.totalCost != null && data.totalCost != 0.0) {
                _binding.totalCost.visibility = View.VISIBLE
                _binding.totalValue.visibility = View.VISIBLE
                _binding.totalValue.text = data.totalCost.toString()
            } else {
                _binding.totalCost.visibility = View.GONE
                _binding.totalValue.visibility = View.GONE
            }
            // The listener is set again on each bind, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener { onItemClick(data) }
        }
    }
    companion object {
        /**
         * Wraps the two comparison functions in one DiffUtil.ItemCallback. It lives in the
         * companion because the constructor's super call runs before any instance members can be
         * used.
         */
        private fun itemCallback(
            areItemsTheSame: (
                RemainingForView,
                RemainingForView
            ) -> Boolean,
            areContentTheSame: (
                RemainingForView,
                RemainingForView
            ) -> Boolean
        ): DiffUtil.ItemCallback<RemainingForView> {
            return object : DiffUtil.ItemCallback<RemainingForView>() {
                override fun areItemsTheSame(
                    oldItem: RemainingForView,
                    newItem: RemainingForView
                ): Boolean = areItemsTheSame.invoke(oldItem, newItem)

                override fun areContentsTheSame(
                    oldItem: RemainingForView,
                    newItem: RemainingForView
                ): Boolean = areContentTheSame.invoke(oldItem, newItem)
            }
        }

    }
}
