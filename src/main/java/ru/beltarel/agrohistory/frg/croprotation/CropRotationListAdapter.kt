/*
 * Shows a fixed list of crop rotations in a RecyclerView, one data-bound row per entry. Each
 * holder is created with an inflated row binding, and onBindViewHolder passes the entry at that
 * position to the holder, which sets it on the binding.
 */
package ru.beltarel.agrohistory.frg.croprotation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.databinding.CroprotationListItemBinding
import ru.beltarel.agrohistory.obj.CropRotationWithStyle

class CropRotationListAdapter(private val data: List<CropRotationWithStyle>) : RecyclerView.Adapter<CropRotationListAdapter.CroprotationViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CroprotationViewHolder {
        // Passing false lets the RecyclerView attach the row itself.
        val binding = CroprotationListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CroprotationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CroprotationViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class CroprotationViewHolder(private val binding: CroprotationListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(croprotation: CropRotationWithStyle) {
            binding.croprotation = croprotation
            // Applies the new variable at once, so a recycled row does not briefly show its
            // previous entry.
            binding.executePendingBindings()
        }
    }
}
