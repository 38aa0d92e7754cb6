/*
 * Adapts User objects to a searchable spinner in either single-select or checkable mode, with rows
 * bound through data binding. In checkable mode the collapsed view lists all checked users by name
 * and personnel number, cut to 100 characters. Otherwise it shows the selected user. Items are
 * keyed by user id, search uses the user's toString, and the class is open so the filter subclass
 * can replace the collapsed view.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.databinding.SearchableSpinnerItemBinding
import ru.beltarel.agrohistory.obj.User

open class UserSpinnerAdapter(items: Array<UserSpinnerItem>, private val nothingSelectedHint: String, checkable: Boolean)
    : SearchableSpinnerAdapter<User, SearchableSpinnerItemBinding>(items, checkable) {

    override var itemsMap: Map<String, SearchableSpinnerItem<User>> = items.associateBy { it.data.id }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SearchableSpinnerItemBinding {
        return SearchableSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(binding: SearchableSpinnerItemBinding, item: SearchableSpinnerItem<User>) {
        binding.itemData = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox {
        return parentView.findViewById(R.id.spinnerItemCheckBox)
    }

    override fun getNoSelectionView(): View {
        val v = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)

        // Here the checkbox is hidden in both modes, unlike the tool adapter, which shows it when
        // checkable.
        getCheckbox(v).visibility = View.GONE
        if (checkable) {
            // joinTo appends each checked user with the default ", " separator; with nothing
            // checked the text stays empty and the hint shows instead.
            var all = checkedItems.joinTo(SpannableStringBuilder("")) { user ->
                user.formattedFioWithPersonnelNumber
            }

            // Truncate the list of selected users to 100 characters
            if (all.length > 100) {
                // For example, a joined text of 130 characters keeps its first 100 and gains one
                // ellipsis, giving 101 characters.
                all = SpannableStringBuilder(all.subSequence(0, 100)).append("…")
            }

            v.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = all
        }

        // The hint is set in both modes but is visible only while the text is empty.
        v.findViewById<AppCompatTextView>(R.id.spinnerItemText).hint = nothingSelectedHint

        return v
    }

    override fun getSelectedView(position: Int): View {
        // In checkable mode the position is ignored and the collapsed view lists the checked
        // users.
        if (checkable) return getNoSelectionView()
        if (position == -1) return getNoSelectionView()

        val v = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)

        getCheckbox(v).visibility = View.GONE

        // When getItem yields null, the view is returned blank, with no hint.
        val item = getItem(position) ?: return v

        v.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = item.data.formattedFioWithPersonnelNumber

        return v
    }

    class UserSpinnerItem(data: User, checked: Boolean) : SearchableSpinnerAdapter.SearchableSpinnerItem<User>(data, checked) {
        override fun getSearchableString(): String =
            data.toString()

        override fun getGuid(): String =
            data.id
    }

    override fun getItemGUID(item: User) = item.id

    companion object {
        /**
         * checkable defaults to false, and every user starts unchecked.
         */
        fun createInstance(users: Collection<User>, nothingSelectedHint: String, checkable: Boolean = false): UserSpinnerAdapter {
            return UserSpinnerAdapter(users.map { UserSpinnerItem(it, false) }.toTypedArray(),
                    nothingSelectedHint, checkable)
        }
    }
}
