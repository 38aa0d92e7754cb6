/*
 * Shows ResourceItem objects in a searchable spinner whose rows carry a check box, keyed by
 * resourceId. The base SearchableSpinnerAdapter calls createBinding and associateBinding to fill
 * dropdown rows, getNoSelectionView or getSelectedView for the collapsed view, and getCheckbox to
 * reach the cbResourceItem box. The itemsMap key, getItemGUID and ResourceSpinnerItem.getGuid all
 * return resourceId, so lookups through any of them agree.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.databinding.ResourceSpinnerItemBinding
import ru.beltarel.agrohistory.obj.ResourceItem

/**
 * Адаптер для отображения списка ресурсов в спиннере с чекбоксом
 */
open class ResourceSpinnerAdapter(
    items: Array<ResourceSpinnerItem>,
    checkable: Boolean
): SearchableSpinnerAdapter<ResourceItem, ResourceSpinnerItemBinding>(items, checkable) {
    final override var itemsMap: Map<String, SearchableSpinnerItem<ResourceItem>>

    init {
        // With duplicate resourceId values associateBy keeps only the last item under that key.
        itemsMap = items.associateBy { item -> item.data.resourceId }
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ResourceSpinnerItemBinding {
        // The inflater argument is not used; the layout comes from AgrohistoryApp.mainActivity.
        return ResourceSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(binding: ResourceSpinnerItemBinding, item: SearchableSpinnerItem<ResourceItem>) {
        binding.resource = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox {
        return  parentView.findViewById(R.id.cbResourceItem)
    }

    override fun getNoSelectionView(): View {
        val result = View.inflate(AgrohistoryApp.mainActivity, R.layout.resource_spinner_item, null)
        getCheckbox(result).visibility = if (checkable) View.VISIBLE else View.GONE
        // No hint is taken from the caller here, unlike MachineSpinnerAdapter; the hint is always
        // set to an empty string.
        result.findViewById<AppCompatTextView>(R.id.tvResourceName)
            .hint = ""
        return result
    }

    override fun getSelectedView(position: Int): View {
        // In checkable mode the collapsed view is the empty view whatever the position.
        if (checkable) {
            return getNoSelectionView()
        }
        // Position -1 means no selection and gives the same empty view.
        if (position == -1) {
            return getNoSelectionView()
        }
        val result = View.inflate(AgrohistoryApp.mainActivity, R.layout.resource_spinner_item, null)
        // checkable is false on this path because of the early return above, so the check box ends
        // up hidden.
        getCheckbox(result).visibility = if (checkable) View.VISIBLE else View.GONE
        // A null item or null resourceName returns the view early with the name left blank.
        result.findViewById<AppCompatTextView>(R.id.tvResourceName).text = getItem(position)?.data?.resourceName ?: return result
        return result
    }

    override fun getItemGUID(item: ResourceItem): String {
        return item.resourceId
    }

    class ResourceSpinnerItem(data: ResourceItem, checked: Boolean):
        SearchableSpinnerItem<ResourceItem>(data, checked) {
        override fun getSearchableString(): String {
            return data.resourceName.toString()
        }

        override fun getGuid(): String {
            return data.resourceId
        }

    }

    companion object {
        /**
         * The only factory: every resource starts unchecked and the adapter is non-checkable, so
         * getSelectedView shows the chosen resourceName.
         */
        fun createInstance(resources: Collection<ResourceItem>): ResourceSpinnerAdapter {
            return ResourceSpinnerAdapter(
                resources
                    .map { ResourceSpinnerItem(it, false) }
                    .toTypedArray()
                , false)
        }
    }

}
