/*
 * Shows a list of QR strings in rows inflated from `QrItemBinding`, diffing them through
 * `ListAdapter` with comparison lambdas that default to plain equality. Every row gets the
 * read-only flag. When editing, a tap on a row passes its string to `deleteItem`; the caller is
 * expected to submit the new list.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.databinding.QrItemBinding

class QRSAdapter(private val readOnly: Boolean,
    private val areItemsTheSame: (old: String, new: String) -> Boolean = { old, new -> old == new },
    private val areContentTheSame: (old: String, new: String) -> Boolean = { old, new -> old == new },
    private val deleteItem: (String) -> Unit
) : ListAdapter<String, QRSAdapter.QRSViewHolder>(object : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
        return areItemsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
        return areContentTheSame(oldItem, newItem)
    }

}) {

    class QRSViewHolder(val binding: QrItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String) {
            binding.qr = item
            // Applies the binding at once, so a recycled row does not briefly show its previous
            // string.
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QRSViewHolder {
        val binding = QrItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Set once at inflation, because the flag is fixed for the adapter's lifetime.
        binding.readOnly = readOnly
        return QRSViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    override fun onBindViewHolder(holder: QRSViewHolder, position: Int) {
        val item = currentList[position]
        holder.bind(item)
        // In read-only mode no click listener is set, so rows can't be deleted.
        if(!readOnly) {
            holder.binding.root.setOnClickListener {
                // The string captured at bind time is passed, not the position, so a later shift
                // of the list doesn't change which entry is removed.
                deleteItem(item)
            }
        }
    }
}
