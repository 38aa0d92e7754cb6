/*
 * A paged RecyclerView adapter that shows cropfields, binding one row per item and passing the
 * cropfieldId of a tapped row to the constructor callback. DIFF_CALLBACK matches rows by
 * cropfieldId and compares their content with full equality, so an item that keeps its id but
 * changes its data is rebound in place. Placeholder rows, which arrive as null, are shown empty.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.databinding.CropfieldListItemBinding
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple

class CropfieldListAdapter(private val onItemClickListener: (String)->Unit
) : PagedListAdapter<CropfieldWithStyleSimple,CropfieldListAdapter.CropfieldViewHolder>(
    DIFF_CALLBACK
) {
    /**
     * Read when a row binds and passed to getBitmap; changing it does not redraw rows already on
     * screen.
     */
    var isSeed: Boolean = false


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CropfieldViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CropfieldListItemBinding.inflate(inflater,parent,false)
        // The click handler is set once per holder and reads the binding's current cropfield, so a
        // recycled row reports the item it shows now, and an empty placeholder reports nothing.
        binding.root.setOnClickListener{
            binding.cropfield?.apply {
                onItemClickListener(cropfieldId)
            }
        }
        return CropfieldViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CropfieldViewHolder, position: Int) {
        // Placeholder rows are null and are shown empty.
        val item = getItem(position)
        if (item != null) {
            holder.bind(item)
        } else {
            DataBindingUtil.getBinding<CropfieldListItemBinding>(holder.itemView)?.apply {
                cropfield = null
                imgFieldItemImage.setImageDrawable(null)
                executePendingBindings()
            }
        }
    }

    inner class CropfieldViewHolder(private val binding: CropfieldListItemBinding
    ) : RecyclerView.ViewHolder(binding.root)
    {
        fun bind(cropfield: CropfieldWithStyleSimple) {
            binding.apply {
                this.cropfield = cropfield
                // The row image comes from the item's getBitmap with the adapter's current isSeed
                // value.
                imgFieldItemImage.setImageBitmap(cropfield.getBitmap(this@CropfieldListAdapter.isSeed))
                executePendingBindings()
            }
        }
    }

    companion object {
        private val TAG = this::class.simpleName

        private val DIFF_CALLBACK = object :
            DiffUtil.ItemCallback<CropfieldWithStyleSimple>() {
            // Row identity is the cropfieldId, so the same id in the old and new lists is treated
            // as one row.
            override fun areItemsTheSame(oldItem: CropfieldWithStyleSimple, newItem: CropfieldWithStyleSimple): Boolean =
                oldItem.cropfieldId == newItem.cropfieldId
            override fun areContentsTheSame(oldItem: CropfieldWithStyleSimple, newItem: CropfieldWithStyleSimple): Boolean =
                oldItem == newItem
        }
    }

}
