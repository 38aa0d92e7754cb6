/*
 * Spinner listener that stores the picked position in the view model's approvalStatus and, only in
 * mode 1, asks the fragment to apply it at once.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.view.View
import android.widget.AdapterView

class AgroperApprovalStatusListener(private val fragment: AgroperCardFragment) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(pr: AdapterView<*>?, v: View?, position: Int, id: Long) {
        // Picking the status that is already stored does nothing.
        if (position != fragment.vm.approvalStatus) {
            fragment.vm.approvalStatus = position
            if (fragment.vm.mode == 1)
                fragment.setApprovalStatus()
        }
    }

    override fun onNothingSelected(pr: AdapterView<*>?) {}
}
