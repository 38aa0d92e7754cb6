/*
 * Adapter for approval-status strings that colours each row's text1 by its position through
 * Agroper.getApprovalStatusColor, both in the closed spinner and in the dropdown. When approval is
 * disabled, dropdown rows 2 and 3 are replaced by an empty TextView set to GONE, so they cannot be
 * picked from the list.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.Agroper

class AgroperApprovalSpinnerAdapter(context: Context, strings: Array<String>) : ArrayAdapter<String>(context, R.layout.spinner_item_middle, strings) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)

        //  скрытие пунктов 2 и 3, если согласование выключено (Agroper.approvalEnabled())
        if (!Agroper.approvalEnabled() && (position == 2 || position == 3))
            return TextView(parent.context).apply { visibility = View.GONE }

        val text1 = view.findViewById<TextView>(R.id.text1)
        // The colour is chosen by position, so the order of the strings must match the status
        // codes that getApprovalStatusColor expects.
        text1?.setTextColor(Agroper.getApprovalStatusColor(position))
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val text1 = view.findViewById<TextView>(R.id.text1)
        text1?.setTextColor(Agroper.getApprovalStatusColor(position))
        return view
    }
}
