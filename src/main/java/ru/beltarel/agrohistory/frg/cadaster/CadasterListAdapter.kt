/*
 * Shows a list of Cadaster items in a RecyclerView and narrows it by a case-insensitive name
 * search through Android's Filter. The adapter always draws from filteredData, which starts as the
 * full list. The filter builds a new subset, and publishResults swaps it in and redraws. Tapping a
 * row switches the map manager into a cadaster mode for that item, then shows the map fragment
 * with the manager's current state.
 */
package ru.beltarel.agrohistory.frg.cadaster

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.Locale

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.databinding.CadasterListItemBinding
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeCadaster
import ru.beltarel.agrohistory.obj.Cadaster

class CadasterListAdapter(private val data: List<Cadaster>) : RecyclerView.Adapter<CadasterListAdapter.CadasterViewHolder>(),
    Filterable {

    class CadasterViewHolder(private val binding: CadasterListItemBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        fun bind(cadaster: Cadaster) {
            binding.cadaster = cadaster
            binding.root.setOnClickListener {
                AgrohistoryApp.mapManager.doChangeMode(MapmodeCadaster(cadaster))

                // The state is read after doChangeMode, so the fragment gets whatever that call
                // left in place.
                val lastState = AgrohistoryApp.mapManager.state
                AgrohistoryApp.mainActivity?.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get(), true, lastState)
            }
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CadasterViewHolder {
        return CadasterViewHolder(
            CadasterListItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        )
    }

    override fun onBindViewHolder(viewHolder: CadasterViewHolder, position: Int) {
        viewHolder.bind(filteredData[position])
    }

    /**
     * The item count and binding both read this list, and only publishResults replaces it.
     */
    private var filteredData: List<Cadaster> = data
    private var filter: CadasterFilter? = null
    private inner class CadasterFilter : Filter() {
        override fun performFiltering(inputConstraint: CharSequence): FilterResults {
            val results = FilterResults()
            // A blank or whitespace-only query brings back the full list.
            if (inputConstraint.isNotBlank()) {
                val constraint: String = inputConstraint.toString().lowercase(Locale.getDefault())
                val list: MutableList<Cadaster> = mutableListOf()

                data.forEach { cadaster ->
                    if (cadaster.name.lowercase(Locale.getDefault()).contains(constraint))
                        list.add(cadaster)
                }
                results.count = list.size
                results.values = list
            } else {
                synchronized(this) {
                    results.values = data
                    results.count = data.size
                }
            }
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            filteredData = results.values as ArrayList<Cadaster>
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter {
        // The filter is created on the first call and reused on later calls.
        if (filter == null) filter = CadasterFilter()
        return filter as CadasterFilter
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }
}
