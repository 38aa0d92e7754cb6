package ru.beltarel.agrohistory.frg.inventory

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.obj.WriteoffVisualData

/**
 * The writeoffs of one consignment, shown with the rows of the writeoff list.
 */
class ConsignmentWriteoffInfoAdapter(val data: Array<WriteoffVisualData>)
    : RecyclerView.Adapter<WriteoffListAdapter.WriteoffViewHolder>() {

    // Makes the rows and keeps their expanded state
    private val listAdapter = WriteoffListAdapter()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WriteoffListAdapter.WriteoffViewHolder =
        listAdapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: WriteoffListAdapter.WriteoffViewHolder, position: Int) {
        holder.bind(data[position], listAdapter)
    }

    override fun getItemCount() = data.size
}
