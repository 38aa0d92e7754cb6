/*
 * Binds a list of inventory request items to RecyclerView rows, each with a popup menu whose
 * delete and edit choices call listeners set by the host. The read-only flag goes into every row
 * binding when it is inflated. Deleting by id replaces the list and animates only the removed row.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.recyclerview.widget.RecyclerView

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.InventoryRequestListItemBinding
import ru.beltarel.agrohistory.obj.InventoryRequestItem

/**
 * Assigning items directly sends no change notification, unlike deleteItem.
 */
class InventoryRequestItemsAdapter(
    var items: List<InventoryRequestItem>,
    private val isReadOnly: Boolean
) : RecyclerView.Adapter<InventoryRequestItemsAdapter.InventoryRequestItemViewHolder>() {
    private var onDeleteListener: ((InventoryRequestItem) -> Unit)? = null
    private var onEditListener: ((InventoryRequestItem) -> Unit)? = null

    class InventoryRequestItemViewHolder(val binding: InventoryRequestListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: InventoryRequestItem) {
            binding.item = item
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): InventoryRequestItemViewHolder {
        val _binding = InventoryRequestListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // Set once at inflation, since the flag stays fixed for the adapter's life.
        _binding.readOnly = isReadOnly
        return InventoryRequestItemViewHolder(_binding)
    }

    override fun onBindViewHolder(holder: InventoryRequestItemViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)

        // The listener is replaced on each bind, so it captures the row's current item.
        holder.binding.imgInventoryRequestListItemMenu.setOnClickListener {
            AgrohistoryApp.mainActivity?.hideSoftKeyboard()
            PopupMenu(
                AgrohistoryApp.context,
                holder.binding.imgInventoryRequestListItemMenu
            ).apply {
                menuInflater.inflate(R.menu.edit_actions, this.menu)
                setOnMenuItemClickListener { _item ->
                    when (_item.itemId) {
                        // Listeners are read at click time, so ones set later still apply; when
                        // unset, the choice does nothing.
                        R.id.actionMenuDelete -> onDeleteListener?.invoke(item)
                        R.id.actionMenuEdit -> onEditListener?.invoke(item)
                    }
                    // Returning true marks every click handled, even for unknown ids.
                    true
                }
            }.show()
        }
    }

    override fun getItemCount() = items.size

    fun deleteItem(item: InventoryRequestItem) {
        val itemToRemove = item.id
        // Matches by id, not by instance: with ids [3,5,7], deleting 5 finds position 1 and leaves
        // [3,7].
        val position = this.items.indexOfFirst { it.id == itemToRemove }
        if (position != -1) {
            // Builds a new list without any item of that id instead of changing the old one.
            this.items = this.items.filter { it.id != itemToRemove }
            notifyItemRemoved(position)
        }
    }

    fun setOnDeleteListener(listener: ((InventoryRequestItem) -> Unit)?) {
        this.onDeleteListener = listener
    }

    fun setOnEditListener(listener: ((InventoryRequestItem) -> Unit)?) {
        this.onEditListener = listener
    }
}
