/*
 * Turns the checkable user spinner into a filter control whose collapsed view shows the filter
 * name and a summary of the checked users. The summary reads as all while the filter is inactive,
 * gives the user's name when exactly one is checked, and gives a count otherwise. Setting isActive
 * calls notifyDataSetChanged so the summary redraws, and every position shows the same summary
 * view.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.FilterSpinnerAdapter
import ru.beltarel.agrohistory.obj.User

class UserFilterSpinnerAdapter(items: Array<UserSpinnerAdapter.UserSpinnerItem>, val filterName: String) :
        UserSpinnerAdapter(items, filterName, true), FilterSpinnerAdapter {

    override var isActive: Boolean = false
        set(value) {
            field = value
            // Without this notification the spinner would keep showing the summary for the old
            // state.
            notifyDataSetChanged()
        }

    override fun getNoSelectionView(): View {
        @SuppressLint("InflateParams")
        val v = View.inflate(AgrohistoryApp.mainActivity, R.layout.spinner_filter_selected_item, null)

        v.findViewById<TextView>(R.id.tvFilterName).text = filterName

        val tvFilterItemsCount = v.findViewById<TextView>(R.id.tvFilterItemsCount)
        val checked = checkedItems
        // While inactive, the checked users are ignored and the filter reads as all.
        if (!isActive)
            tvFilterItemsCount.text = AgrohistoryApp.getStringRes(R.string.filter_all)
        else {
            // When active with 3 checked users, this shows filter_count formatted with 3; active
            // with 0 checked also takes the count branch and shows 0.
            if (checked.size == 1) {
                tvFilterItemsCount.text = checked[0].formattedFio
            } else {
                tvFilterItemsCount.text = AgrohistoryApp.getStringRes(R.string.filter_count, checked.size)
            }
        }

        return v
    }

    override fun getSelectedView(position: Int): View {
        // The position is ignored.
        return getNoSelectionView()
    }

    companion object {
        fun createInstance(users: Set<User>, filterName: String): UserFilterSpinnerAdapter {
            // Every user starts unchecked, and the constructor always passes checkable as true to
            // the parent.
            return UserFilterSpinnerAdapter(users.map { UserSpinnerAdapter.UserSpinnerItem(it, false) }.toTypedArray(), filterName)
        }
    }
}
