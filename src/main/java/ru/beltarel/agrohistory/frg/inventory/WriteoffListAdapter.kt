/*
 * Shows a paged list of writeoffs in which each row can expand to show the resources consumed.
 * Rows are matched by id through DIFF_CALLBACK. On bind, the holder scales the resource amounts
 * once per writeoff and attaches a nested resource adapter. It also wires an arrow toggle whose
 * open or closed state lives in the adapter's map, so the state outlives holder reuse.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.WriteoffListItemBinding
import ru.beltarel.agrohistory.obj.WriteoffVisualData
import ru.beltarel.agrohistory.util.U
import kotlin.math.roundToInt

class WriteoffListAdapter
    : PagingDataAdapter<WriteoffVisualData, WriteoffListAdapter.WriteoffViewHolder>(DIFF_CALLBACK) {

    // Expanded state of each item's resource list, by writeoff id
    private val expandedItems: MutableMap<String, Boolean> = mutableMapOf()

    override fun onBindViewHolder(holder: WriteoffViewHolder, position: Int) {
        // getItem returns null for a placeholder that has not loaded yet, and such a row is left
        // unbound.
        getItem(position)?.let { holder.bind(it, this) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WriteoffViewHolder {
        val binding = WriteoffListItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return WriteoffViewHolder(binding)
    }

    class WriteoffViewHolder(private val binding: WriteoffListItemBinding)
        : RecyclerView.ViewHolder(binding.root) {
        /**
         * Takes the adapter so that the click handler and the restore step can read and write its
         * expanded-state map.
         */
        fun bind(writeoff: WriteoffVisualData, parentAdapter: WriteoffListAdapter) {
            binding.writeoff = writeoff
            
            // Scale the resource amounts of each combination by the consumed amount, once per item
            if (!writeoff.resourcesAmountNormalized) {
                // Example: combination amount 2.0, consumption amount 5.0 and resource amount 4.0
                // give 4.0 × 5.0 / 2.0 = 10.0. A missing combination contributes no resources.
                for (consumption in writeoff.consumptions) {
                    val coefficient = consumption.combination?.amount ?: 1.0
                    for (resource in consumption.combination?.resources ?: arrayOf()) {
                        // A zero combination amount is treated as 1.0, so the division cannot
                        // produce infinity or NaN.
                        resource.amount *= consumption.amount / if (coefficient != 0.0) coefficient else 1.0
                    }
                }
                // Amounts are changed in place on the writeoff's own objects, so this flag keeps a
                // rebind of the same writeoff from scaling them a second time.
                writeoff.resourcesAmountNormalized = true
            }
            
            // Any click inside the nested resource list is forwarded to the writeoff's own
            // onWriteoffListItemClick.
            binding.rvWriteoffListResources.adapter =
                CombinationResourceAdapter(writeoff.allResources.toMutableList(),
                    1, 0, true, true) { writeoff.onWriteoffListItemClick(writeoff) }.apply {
                    amountCoefficient = 1.0
                }

            // We need bounds to be set to show a drawable
            val drawableSize = U.dp2px(16f).roundToInt()
            val arrowRight = AgrohistoryApp.getDrawableRes(R.drawable.ic_arrow_right)?.apply {
                setBounds(0, 0, drawableSize, drawableSize)
            }
            val arrowDown = AgrohistoryApp.getDrawableRes(R.drawable.ic_arrow_down)?.apply {
                setBounds(0, 0, drawableSize, drawableSize)
            }
            binding.tvWriteoffListShowComponents.setOnClickListener {
                binding.rvWriteoffListResources.apply {
                    // Toggles between VISIBLE and GONE, shows the matching arrow, and records the
                    // new state under the writeoff id.
                    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    binding.tvWriteoffListShowComponents.setCompoundDrawablesRelative(null, null,
                        if (visibility == View.VISIBLE) arrowDown else arrowRight, null)
                    parentAdapter.expandedItems[writeoff.id] = visibility == View.VISIBLE
                }
            }
            // A reused holder keeps the previous item's visibility, so restore the state saved for this item
            binding.rvWriteoffListResources.apply {
                // A missing entry counts as collapsed, because only an explicit true expands the
                // list.
                visibility = if (parentAdapter.expandedItems[writeoff.id] == true) View.VISIBLE else View.GONE
                binding.tvWriteoffListShowComponents.setCompoundDrawablesRelative(null, null,
                    if (visibility == View.VISIBLE) arrowDown else arrowRight, null)
            }

            // Runs pending binding expressions now, so the row has its data before it is measured.
            binding.executePendingBindings()
        }
    }

    companion object {
        private val TAG: String? = this::class.simpleName
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<WriteoffVisualData>() {
            // The same id means the same writeoff, which lets DiffUtil treat the row as changed
            // rather than removed and inserted.
            override fun areItemsTheSame(oldItem: WriteoffVisualData, newItem: WriteoffVisualData): Boolean
                    = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: WriteoffVisualData, newItem: WriteoffVisualData): Boolean
                    = oldItem == newItem
        }
    }
}
