/*
 * Shows gardening sections in a paged RecyclerView list and reports a tap on a row through the
 * onItemClick callback. PagingDataAdapter uses DIFF_CALLBACK to match old and new sections by id,
 * and rebinds a matched row only when its section no longer equals the previous value. Each view
 * holder binds one section into its data-binding layout and sets a click listener that captures
 * that section.
 */
package ru.beltarel.agrohistory.frg.gardening

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.databinding.GardeningSectionListItemBinding
import ru.beltarel.agrohistory.obj.GardeningSection

class GardeningSectionPagingAdapter(private val onItemClick: (GardeningSection) -> Unit)
    : PagingDataAdapter<GardeningSection, GardeningSectionPagingAdapter.GardeningSectionViewHolder>(DIFF_CALLBACK)
{

    class GardeningSectionViewHolder(private val binding: GardeningSectionListItemBinding, private val onItemClick: (GardeningSection) -> Unit)
        : RecyclerView.ViewHolder(binding.root) {

        /**
         * The click listener is replaced on every bind, so a recycled holder reports the section
         * it now shows. executePendingBindings applies the data at once rather than on the next
         * frame.
         */
        fun bind(gardeningSection: GardeningSection) {
            binding.gardeningSection = gardeningSection
            binding.root.setOnClickListener { onItemClick(gardeningSection) }
            binding.executePendingBindings()
        }
    }

    override fun onBindViewHolder(holder: GardeningSectionViewHolder, position: Int) {
        // getItem returns null for placeholders that are not loaded yet; such positions are left
        // unbound.
        getItem(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GardeningSectionViewHolder {
        return GardeningSectionViewHolder(
            GardeningSectionListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            onItemClick
        )
    }


    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GardeningSection> () {
            // The same id means the same section even if its fields changed; areContentsTheSame
            // then decides whether the row is rebound.
            override fun areItemsTheSame(
                oldItem: GardeningSection,
                newItem: GardeningSection
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: GardeningSection,
                newItem: GardeningSection
            ): Boolean = oldItem == newItem
        }

    }



}
