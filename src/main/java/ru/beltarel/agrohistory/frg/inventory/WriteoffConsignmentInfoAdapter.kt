/*
 * Shows an array of consignments in a RecyclerView, one row per consignment, and each row holds a
 * nested list of that consignment's items. onCreateViewHolder inflates a row binding,
 * onBindViewHolder hands the consignment at that position to the holder, and the holder binds it
 * and builds the nested adapter.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.databinding.ConsignmentDetailedInfoListItemBinding
import ru.beltarel.agrohistory.obj.Consignment

class WriteoffConsignmentInfoAdapter(val data: Array<Consignment>)
    : RecyclerView.Adapter<WriteoffConsignmentInfoAdapter.WriteoffConsignmentInfoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WriteoffConsignmentInfoViewHolder {
        val binding = ConsignmentDetailedInfoListItemBinding.inflate(LayoutInflater
            .from(parent.context), parent, false)
        return WriteoffConsignmentInfoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: WriteoffConsignmentInfoViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount() = data.size

    class WriteoffConsignmentInfoViewHolder(private val binding: ConsignmentDetailedInfoListItemBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(consignment: Consignment) {
            binding.consignment = consignment
            binding.executePendingBindings()
            // A null items array becomes an empty list, so the nested list shows no rows instead
            // of failing.
            val items = consignment.items?.toMutableList() ?: mutableListOf()
            binding.rvConsignmentInfoItems.adapter = ConsignmentItemAdapter(items, false, null)
        }
    }
}
