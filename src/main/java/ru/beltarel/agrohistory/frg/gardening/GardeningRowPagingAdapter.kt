/*
 * Binds paged GardeningRow items into a RecyclerView. onCreateViewHolder inflates a data-binding
 * row layout, and onBindViewHolder hands the item at a position to its holder. DIFF_CALLBACK lets
 * PagingDataAdapter compute minimal updates when new PagingData arrives.
 */
package ru.beltarel.agrohistory.frg.gardening

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.databinding.GardeningRowListItemBinding
import ru.beltarel.agrohistory.obj.GardeningRow

/**
 * Адаптер из Paging для заполнения виджета (по умолчанию RecyclerView в View Binding)
 */
class GardeningRowPagingAdapter : PagingDataAdapter<GardeningRow, GardeningRowPagingAdapter.GardeningRowViewHolder>(DIFF_CALLBACK) {
    override fun onBindViewHolder(holder: GardeningRowViewHolder, position: Int) {
        // getItem returns null for placeholders that are not yet loaded. bind is skipped then, so
        // the holder keeps whatever it showed before.
        getItem(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GardeningRowViewHolder {
        return GardeningRowViewHolder(
            GardeningRowListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    class GardeningRowViewHolder(private val binding: GardeningRowListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(gardeningRow: GardeningRow) {
            binding.gardeningRow = gardeningRow
            // Applies the binding immediately rather than on the next frame, so a recycled view
            // shows the new row before RecyclerView measures it.
            binding.executePendingBindings()
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GardeningRow>() {
            // Identity is decided by id and contents by equals. An item with the same id but
            // changed fields is rebound in place instead of being removed and re-added.
            override fun areItemsTheSame(oldItem: GardeningRow, newItem: GardeningRow) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: GardeningRow, newItem: GardeningRow) = oldItem == newItem
        }
    }
}
