/*
 * Shows a paged list of consignments, each row bound to a ConsignmentVisualData through data
 * binding. PagingDataAdapter uses DIFF_CALLBACK to match old and new rows by id and to redraw a
 * matched row only when the objects are not equal.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.databinding.ConsignmentListItemBinding
import ru.beltarel.agrohistory.obj.ConsignmentVisualData

class ConsignmentListAdapter : PagingDataAdapter<ConsignmentVisualData, ConsignmentListAdapter.ConsignmentViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val TAG = this::class.simpleName
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ConsignmentVisualData>() {
            override fun areItemsTheSame(oldItem: ConsignmentVisualData, newItem: ConsignmentVisualData): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: ConsignmentVisualData, newItem: ConsignmentVisualData): Boolean {
                // Uses equals, so a change is detected only in the fields ConsignmentVisualData's
                // equals compares.
                return oldItem == newItem
            }
        }
    }

    override fun onBindViewHolder(holder: ConsignmentViewHolder, position: Int) {
        // getItem returns null for rows not yet loaded, and those rows are left as they were.
        getItem(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsignmentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ConsignmentListItemBinding.inflate(inflater, parent, false)
        return ConsignmentViewHolder(binding)
    }

    class ConsignmentViewHolder(private val binding: ConsignmentListItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(consignment: ConsignmentVisualData) {
            binding.consignment = consignment
            // Applies the bound values at once, so the row is measured with its real content
            // instead of waiting for the next frame.
            binding.executePendingBindings()
        }

    }

}
