/*
 * Copies a spinner selection into vm.operationType: the chosen AgroperType id, or -1 for position
 * 0.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.view.View
import android.widget.AdapterView
import ru.beltarel.agrohistory.obj.AgroperType
import ru.beltarel.agrohistory.util.SpinnerUtil

class AgroperTypeSelectedListener(
    private val vm: RecommendationViewModel,
    private val agroperTypesAdapter: SpinnerUtil.NothingSelectedSpinnerAdapter
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is never cast; only items from position 1 on are treated as AgroperType.
        if (position > 0) {
            val agroperType = agroperTypesAdapter.getItem(position) as AgroperType
            vm.operationType = agroperType.id
        } else {
            vm.operationType = -1
        }
    }

    /**
     * Leaves operationType unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        // do nothing
    }

}
