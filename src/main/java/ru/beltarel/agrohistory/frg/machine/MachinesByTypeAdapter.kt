/*
 * Shows machines in an expandable list grouped by their type name, with tri-state checkboxes that
 * select a whole group or every machine at once. The constructor copies and sorts the machines,
 * then buckets them into an insertion-ordered map keyed by type name, and group positions index
 * that map's values. Group and row checkboxes write Machine.selected directly, then recompute the
 * select-all box state from the flattened current groups. The filter matches a query against each
 * machine's text fields and replaces the grouped map that every getter reads. setActive must be
 * called before the select-all box acts on the list.
 */
package ru.beltarel.agrohistory.frg.machine

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import java.util.Locale
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.GlideApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CheckBoxTriStates
import ru.beltarel.agrohistory.obj.Machine

class MachinesByTypeAdapter(private val context: Context
    , listData: List<Machine>
    , private val cbSelectAll: CheckBoxTriStates? = null ) : BaseExpandableListAdapter(), Filterable {

    /**
     * Private copy, so sorting here never reorders the caller's list; it always keeps the full
     * unfiltered set that the filter searches.
     */
    private val listData : MutableList<Machine> =  ArrayList(listData)
    /**
     * Maps type name to machines in first-seen order of the sorted list; the filter replaces it
     * wholesale, so a group vanishes when none of its machines match.
     */
    private var data: Map<String, List<Machine>>

    private var filter = MachineFilter()

    init {
        // Uses Machine's natural ordering, so each group appears at the place its first machine
        // reaches after sorting.
        this.listData.sort()

        val d = LinkedHashMap<String, MutableList<Machine>>()
        this.listData.forEach { e ->
            d.getOrPut(e.typeName) { ArrayList() }.add(e)
        }

        data = d
        validateSelectAllCheckBox(cbSelectAll, listData)
    }


    override fun getFilter(): Filter {
        return filter
    }

    override fun getGroupCount(): Int {
        return data.size
    }

    /**
     * Copies the map's values on each call so they can be indexed; the order follows LinkedHashMap
     * insertion order, so position 0 is the first type met, and a position out of range throws.
     */
    private fun listFromGroup(groupPosition: Int): List<Machine>{
        val list = ArrayList(data.values)
        return list[groupPosition]
    }
    override fun getChildrenCount(groupPosition: Int): Int {
        val list = listFromGroup(groupPosition)
        return list.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return listFromGroup(groupPosition)
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val list = listFromGroup(groupPosition)
        return list[childPosition]
    }

    /**
     * Turns the selection in listData into a tri-state value: with 3 machines, 1 selected gives
     * -1, all 3 give 1 and none gives 0. An empty list has no selected machine and so yields 0.
     */
    private fun validateSelectAllCheckBox(cbSelectAll: CheckBoxTriStates?, listData: List<Machine>){
        if (cbSelectAll == null) return

        if (listData.any { m -> m.selected }){                      // если хотя бы один выбран
            if (listData.any { m -> !m.selected }){                 // и есть хотя бы один НЕ выбранный
                cbSelectAll.state = -1                              // тогда частично выбранные
            }else{
                cbSelectAll.state = 1                               // иначе все выбраны
            }
        }else{
            cbSelectAll.state = 0                                   // если ни одного не выбран, тогда все не выбраны
        }
    }

    fun setActive(){
        // Only states 0 and 1 trigger a bulk change; the partial state -1 leaves every machine as
        // it is.
        cbSelectAll?.setOnCheckedChangeListener { _, _ ->
            if (cbSelectAll.state == 0) {
                selectAll(false)
            }else if(cbSelectAll.state == 1){
                selectAll(true)
            }
        }
    }

    /**
     * Touches only machines in the current groups, so while a filter is active the hidden machines
     * keep their selection.
     */
    private fun selectAll(selected: Boolean){
        data.values.forEach{ list ->
            list.forEach { machine ->
                machine.selected = selected
            }
        }
        notifyDataSetChanged()
    }

    private fun selectGroup(selected: Boolean, list: List<Machine>){
        list.forEach { machine ->
            machine.selected = selected
        }
        // Recomputes the select-all box from all machines currently grouped, not from the full
        // unfiltered list.
        validateSelectAllCheckBox(cbSelectAll, data.values.flatten())

        notifyDataSetChanged()
    }

    override fun onGroupExpanded(groupPosition: Int) {
        super.onGroupExpanded(groupPosition)
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // The cast requires the adapter to be built with an Activity context.
        val vi: View = convertView ?: (context as Activity).layoutInflater.inflate(R.layout.expandable_edit_group_item, parent, false)

        // тег индикатора хранит текущее состояние стрелки: 1 - развернуто, 0 - свернуто
        val imgIndicator = vi.findViewById<ImageView>(R.id.imgIndicator)
        // The tag records which arrow is shown, so a recycled view resets the image only when its
        // expanded state differs.
        if (isExpanded) {
            if (imgIndicator == null || imgIndicator.tag != 1) {
                imgIndicator?.setImageResource(R.drawable.ic_arrow_up)
                imgIndicator?.tag = 1
            }
        } else {
            if (imgIndicator == null || imgIndicator.tag != 0) {
                imgIndicator?.setImageResource(R.drawable.ic_arrow_down)
                imgIndicator?.tag = 0
            }
        }

        val tv = vi.findViewById<TextView?>(R.id.groupCaption)
        val list = listFromGroup(groupPosition)
        // Every group is created by adding a machine, so list[0] exists; the header shows its type
        // name and the group size.
        tv?.text = context.getString(R.string.agroper_list_type_header, list[0].typeName, list.size)

        val cb = vi.findViewById<CheckBoxTriStates>(R.id.cbSelectGroup)
        cb.visibility = View.VISIBLE
        // Detaching first stops any callback fired while the state is set from reaching a listener
        // from an earlier bind, whose captured list may belong to another group.
        cb.setOnCheckedChangeListener(null)
        validateSelectAllCheckBox(cb, list)

        cb.setOnCheckedChangeListener { _, _ ->
            if (cb.state == 0) {
                selectGroup(false, list)
            }else if (cb.state == 1) {
                selectGroup(true, list)
            }
        }

        return vi
    }

    override fun getChildView(groupPosition: Int, childPosition: Int
                              , isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val list = listFromGroup(groupPosition)
        val machine = list[childPosition]
        val vi: View
        val holder: MachineListAdapter.RowHolder

        // A new row gets one holder stored in both the row tag and the checkbox tag, so listeners
        // attached once can find whatever machine is bound to the recycled row.
        if (convertView == null) {
            vi =  (context as Activity).layoutInflater.inflate(R.layout.machine_list_item, parent, false)
            holder = MachineListAdapter.RowHolder()

            holder.imgPhoto     = vi.findViewById(R.id.imgMachinePhoto)
            holder.txtType      = vi.findViewById(R.id.tvMachineType)
            holder.txtManufacturer  = vi.findViewById(R.id.tvMachineManufacturer)
            holder.txtModel     = vi.findViewById(R.id.tvMachineModel)
            holder.txtNomber    = vi.findViewById(R.id.tvMachineNumber)
            holder.cbSelected   = vi.findViewById(R.id.cbMachineSelected)

            holder.cbSelected?.tag = holder
            vi.tag = holder

            vi.setOnClickListener { view ->
                var holderClick:   MachineListAdapter.RowHolder = view.tag as MachineListAdapter.RowHolder

                // The click handler needs a MainActivity context to swap in the machine's card
                // fragment.
                val f = (context as MainActivity)
                f.hideSoftKeyboard()

                val frg = MachineCardFragment()
                frg.setMachine(holderClick.machine)
                f.setCurrentFragment(frg, true, null)
            }


        } else {
            vi = convertView
            holder = convertView.tag as MachineListAdapter.RowHolder
        }

        // Rebinding the holder's machine on every call is what lets the click listener, attached
        // only once, open the right machine.
        holder.machine = machine

        holder.txtType?.text = machine.typeName

        holder.imgPhoto?.let{ imgVw ->
            AgrohistoryApp.mainActivity?.let {
                GlideApp
                    .with(it)
                    .load(machine.photo?.absoluteSourceFileUri)
                    .placeholder(R.drawable.no_photos)
                    .into(imgVw)

            }
        }

        holder.txtManufacturer?.text = machine.manufacturer
        holder.txtModel?.text   = machine.model
        holder.txtNomber?.text   = machine.number

        // Detach, set checked from the model, then reattach, so binding a row never writes a
        // selection back to its machine.
        holder.cbSelected?.setOnCheckedChangeListener(null)
        holder.cbSelected?.isChecked = machine.selected
        holder.cbSelected?.setOnCheckedChangeListener{cb, isChecked ->
            val holderCB: MachineListAdapter.RowHolder = cb.tag as MachineListAdapter.RowHolder
            holderCB.machine?.selected = isChecked

            // Group header boxes are not refreshed here; they pick up the change the next time
            // getGroupView runs.
            validateSelectAllCheckBox(cbSelectAll, data.values.flatten())
         }

        return vi
    }

    /**
     * Ids are plain positions and hasStableIds is false, so ids shift whenever filtering changes
     * the groups.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Rows react through the click listener set in getChildView instead of through list child
     * selection.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }


private  inner class MachineFilter : Filter() {

        /**
         * Runs a case-insensitive substring test in the default locale against manufacturer,
         * model, number and type name, skipping null fields; for example, the query "ab" keeps a
         * machine with model "XAB-12". An empty query returns the full list.
         */
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val results = FilterResults()

            if (!TextUtils.isEmpty(charSequence)){
                val seqToLower = charSequence.toString().lowercase(Locale.getDefault())

                val res = ArrayList<Machine>()
                listData.forEach { value ->
                    val arr = listOfNotNull(value.manufacturer, value.model, value.number, value.typeName)

                    if (arr.any { s -> s.lowercase(Locale.getDefault()).contains(seqToLower) })
                        res.add(value)
                }

                results.count = res.size
                results.values = res
            }else{
                results.values = listData
                results.count = listData.size
            }
            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Regroups the matches the same way the constructor does; res follows the sorted order
            // of listData, so groups keep that order.
            val res = filterResults.values as ArrayList<Machine>

            val d = LinkedHashMap<String, MutableList<Machine>>()
            res.forEach { e ->
                d.getOrPut(e.typeName) { ArrayList() }.add(e)
            }

            data = d
            notifyDataSetChanged()
        }
    }
}
