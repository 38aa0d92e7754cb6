/*
 * Shows paged Agroper items in a RecyclerView, each row data-bound to its item. Holders get the
 * padding option and the cropfield flag as they are when created. onBindViewHolder resets
 * cropfield visibility from the adapter's current flag, so setShowCropfield also reaches rows
 * already created. Tapping a row opens that item's card fragment.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.AgroperListItemBinding
import ru.beltarel.agrohistory.obj.Agroper

/**
 * Используется библиотека paging.
 */

class AgroperPagingAdapter(private val usePadding: Boolean) : PagingDataAdapter<Agroper, AgroperPagingAdapter.AgroperViewHolder>(
    DIFF_CALLBACK
) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Agroper>() {
            // Rows are the same item when their agroperId matches, even if other fields differ.
            override fun areItemsTheSame(oldItem: Agroper, newItem: Agroper): Boolean = oldItem.agroperId == newItem.agroperId

            // Decides whether a matching row must be redrawn, using Agroper's equals.
            override fun areContentsTheSame(oldItem: Agroper, newItem: Agroper): Boolean {
                return oldItem == newItem
            }
        }
    }


    private var showCropfield = true

    override fun onBindViewHolder(holder: AgroperViewHolder, position: Int) {
        // getItem can return null, for example for a placeholder, and then the row is left
        // unbound.
        val like: Agroper? = getItem(position)
        like?.let {
            holder.bind(like)
            // This runs after bind() and overrides the visibility bind() set from the holder's
            // fixed flag.
            DataBindingUtil.getBinding<AgroperListItemBinding>(holder.itemView)?.agroperItemCropfield?.visibility =
                if (showCropfield) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgroperViewHolder {
        return AgroperViewHolder(AgroperListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), usePadding, showCropfield)
    }

    fun setShowCropfield(showCropfield: Boolean) {
        this.showCropfield = showCropfield
        // Rebinds every loaded row. Each row takes the adapter's current flag when it is bound.
        notifyItemRangeChanged(0, itemCount)
    }

    class AgroperViewHolder(private val binding: AgroperListItemBinding, private val usePadding: Boolean, private val showCropfield: Boolean) : RecyclerView.ViewHolder(binding.root) {

        fun bind(agroper: Agroper) {
            binding.agroper = agroper
            binding.agroperItemCropfield.visibility = if (showCropfield) View.VISIBLE else View.GONE
            // Padding is set only when usePadding is true; otherwise the binding's padding is
            // never assigned.
            if (usePadding) binding.padding = AgrohistoryApp.getContext().resources.getDimension(R.dimen.list_item_padding)

            binding.root.setOnClickListener {
                AgrohistoryApp.getMainActivity()?.setCurrentFragment(AgroperCardFragment.newInstance(1, agroper.agroperId, null), true, null)
            }

            // Applies the binding at once rather than on the next frame.
            binding.executePendingBindings()
        }
    }
}
