/*
 * Lists machines in a ListView with a photo, text fields and a selection checkbox, and supports
 * text search and an optional select-all checkbox. The full list is kept in data, and the rows on
 * screen come from filteredData, which the filter replaces on each search. Selection lives in each
 * Machine's selected flag, so it survives filtering and row recycling. Toggling a row and
 * select-all both call validateSelectAllCheckBox to keep the three-state box in step with the
 * shown rows. Tapping a row opens a MachineCardFragment in the hosting MainActivity.
 */
package ru.beltarel.agrohistory.frg.machine

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import java.util.Locale
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.GlideApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CheckBoxTriStates
import ru.beltarel.agrohistory.obj.Machine

class MachineListAdapter(context: Context, data: List<Machine>, cbSelectAll: CheckBoxTriStates? = null) : ArrayAdapter<Machine>(context, R.layout.machine_list_item, data) {
    private val data: List<Machine>
    /**
     * Rows currently shown; getCount and getView index into this list, not into data.
     */
    private var filteredData: List<Machine>
    private val filter: MachineFilter
    private val cbSelectAll: CheckBoxTriStates?
    class RowHolder {
        @JvmField var imgPhoto: ImageView? = null
        @JvmField var txtType: TextView? = null
        @JvmField var txtManufacturer: TextView? = null
        @JvmField var txtModel: TextView? = null
        @JvmField var txtNomber: TextView? = null
        @JvmField var cbSelected: CheckBox? = null
        @JvmField var machine: Machine? = null
    }

    /**
     * Scans the full list, so machines hidden by the current filter are still returned if they
     * were selected earlier.
     */
    fun getSelectedMachines(): List<Machine> {
        return data.filter { it.selected }
    }

    override fun getFilter(): Filter {
        return filter
    }

    override fun getCount(): Int {
        return filteredData.size
    }

    // -1: some of the shown machines are selected, 1: all of them, 0: none
    private fun validateSelectAllCheckBox() {
        // Only the shown rows count: with 3 shown and 1 selected the state is -1. With no shown
        // rows, anyMatch is false and the state is 0.
        if (filteredData.stream().anyMatch { it.selected }) {
            if (filteredData.stream().anyMatch { !it.selected }) {
                cbSelectAll?.state = -1
            } else {
                cbSelectAll?.state = 1
            }
        } else {
            cbSelectAll?.state = 0
        }
    }

    init {
        filter = MachineFilter()
        this.data = data
        filteredData = ArrayList(data)
        this.cbSelectAll = cbSelectAll
        validateSelectAllCheckBox()
    }

    /**
     * Must be called to wire up the select-all box. State -1 is ignored, so only a full check or a
     * full uncheck changes the rows.
     */
    fun setActive() {
        if (cbSelectAll != null) {
            cbSelectAll.setOnCheckedChangeListener { _, _ ->
                if (cbSelectAll.state == 0) {
                    selectAll(false)
                } else if (cbSelectAll.state == 1) {
                    selectAll(true)
                }
            }
        }
    }

    private fun selectAll(selected: Boolean) {
        // Touches only the filtered rows, so machines hidden by a search keep their selection.
        filteredData.stream().forEach { it.selected = selected }
        validateSelectAllCheckBox()
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        var rowHolder: RowHolder?
        val machine = filteredData[position]
        if (convertView == null) {
            // The adapter's context must be an Activity here, and a MainActivity for the row click
            // below.
            val activity = context as Activity
            val inflater = activity.layoutInflater
            convertView = inflater.inflate(R.layout.machine_list_item, parent, false)
            rowHolder = RowHolder()
            rowHolder.imgPhoto = convertView.findViewById(R.id.imgMachinePhoto)
            rowHolder.txtType = convertView.findViewById(R.id.tvMachineType)
            rowHolder.txtManufacturer = convertView.findViewById(R.id.tvMachineManufacturer)
            rowHolder.txtModel = convertView.findViewById(R.id.tvMachineModel)
            rowHolder.txtNomber = convertView.findViewById(R.id.tvMachineNumber)
            // The tag lets the checkbox listener find the holder, and through it the machine now
            // bound to the row.
            rowHolder.cbSelected = convertView.findViewById<CheckBox>(R.id.cbMachineSelected).apply {
                this?.tag  = rowHolder
            }
            convertView.tag = rowHolder
            // The holder is read at click time, so a reused row opens the machine it currently
            // shows.
            convertView.setOnClickListener { v: View ->
                val holder = v.tag as RowHolder
                val ma = context as MainActivity
                ma.hideSoftKeyboard()
                val machineCardFragment = MachineCardFragment()
                machineCardFragment.setMachine(holder.machine)
                ma.setCurrentFragment(machineCardFragment,true, null)
            }
        } else {
            rowHolder = convertView.tag as RowHolder?
        }
        rowHolder!!.machine = machine
        rowHolder!!.txtType?.text = machine.typeName
        rowHolder!!.imgPhoto?.let {
            val ma = AgrohistoryApp.mainActivity
            if (ma != null) {
                GlideApp.with(ma)
                    .load(machine.photo?.absoluteSourceFileUri)
                    .placeholder(R.drawable.no_photos)
                    .into(it)
            }
        }
        rowHolder!!.txtManufacturer?.text = machine.manufacturer
        rowHolder!!.txtModel?.text = machine.model
        rowHolder!!.txtNomber?.text = machine.number
        // Detaching the listener first keeps the programmatic isChecked update from being handled
        // as a user toggle on the recycled row.
        rowHolder!!.cbSelected?.setOnCheckedChangeListener(null)
        rowHolder!!.cbSelected?.isChecked = machine.selected
        rowHolder!!.cbSelected?.setOnCheckedChangeListener { buttonView, isChecked ->
            val row = buttonView.tag as RowHolder
            row.machine?.selected = isChecked
            validateSelectAllCheckBox()
        }

        return convertView!!
    }

    fun getData(): List<Machine> {
        return data
    }

    companion object

    private inner class MachineFilter : Filter() {
        /**
         * An empty constraint gives back the full list. Otherwise a machine matches when any of
         * manufacturer, model, number or type name contains the text, ignoring case. For example,
         * "ab" matches a model "AB-12". Null fields never match.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val foundModels: MutableList<Machine>
            val results = FilterResults()
            if (!TextUtils.isEmpty(constraint)) {
                val searchString = constraint.toString().lowercase(Locale.getDefault())
                foundModels = ArrayList()
                for (p in getData()) {
                    if (p.manufacturer?.lowercase(Locale.getDefault())?.contains(searchString) == true ||
                        p.model?.lowercase(Locale.getDefault())?.contains(searchString) == true ||
                        p.number?.lowercase(Locale.getDefault())?.contains(searchString) == true ||
                        p.typeName.lowercase(Locale.getDefault()).contains(searchString)
                    ) foundModels.add(p)
                }
                results.count = foundModels.size
                results.values = foundModels
            } else {
                results.values = getData()
                results.count = getData().size
            }
            return results
        }

        /**
         * The new list replaces filteredData; data and the machines' selected flags stay as they
         * were.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            @Suppress("UNCHECKED_CAST")
            filteredData = results.values as ArrayList<Machine>
            notifyDataSetChanged()
        }
    }
}
