/*
 * Adapts consignment records into a searchable spinner, with each row shown through a data-bound
 * layout and the collapsed spinner showing a plain name view. The constructor fills itemsMap from
 * the items it gets. createInstance is the plain entry point: it sorts the records and builds an
 * adapter with no checkboxes. The collapsed view depends on checkable and on the position:
 * checkable adapters and invalid positions fall back to the empty no-selection view.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.databinding.ResourceConsignmentSpinnerItemBinding
import ru.beltarel.agrohistory.obj.ConsignmentItem

open class AvailableResourceSpinnerAdapter:
    SearchableSpinnerAdapter<ConsignmentItem, ResourceConsignmentSpinnerItemBinding>
{
    // Keyed by resource id + consignment id
    final override var itemsMap: Map<String, SearchableSpinnerAdapter.SearchableSpinnerItem<ConsignmentItem>>

    constructor(
        items: Array<AvailableResourceSpinnerItem>,
        checkable: Boolean
    ): super(items, checkable) {
        // The key joins the two ids with no separator, so resource "12" with consignment "3" gives
        // "123".
        itemsMap = items.associateBy { it.data.resourceId + it.data.consignmentId }
    }

    class AvailableResourceSpinnerItem(data: ConsignmentItem, checked: Boolean) :
        SearchableSpinnerAdapter.SearchableSpinnerItem<ConsignmentItem>(data, checked) {

        /**
         * Search matches on the item's display name only, not on the consignment name.
         */
        override fun getSearchableString(): String =
            data.itemName.toString()

        override fun getGuid(): String =
            data.id
    }

    companion object {
        fun createInstance(resources: Collection<ConsignmentItem>): AvailableResourceSpinnerAdapter =
            AvailableResourceSpinnerAdapter(
                resources.sortedBy { it.itemName.toString() + it.consignmentName }.map {
                    AvailableResourceSpinnerItem(it, false)
                }.toTypedArray(), false
            )
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ResourceConsignmentSpinnerItemBinding =
        ResourceConsignmentSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity),
            parent, false)

    override fun associateBinding(
        binding: ResourceConsignmentSpinnerItemBinding,
        item: SearchableSpinnerAdapter.SearchableSpinnerItem<ConsignmentItem>
    ) {
        binding.resource = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox {
        return parentView.findViewById(R.id.cbResourceItem)
    }

    override fun getNoSelectionView(): View {
        // The checkbox shows only when the adapter is checkable. The name hint is cleared, so this
        // view appears blank.
        return View.inflate(AgrohistoryApp.mainActivity, R.layout.resource_spinner_item, null).apply {
            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            getCheckbox(this).visibility = if (checkable) View.VISIBLE else View.GONE
            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            findViewById<AppCompatTextView>(R.id.tvResourceName).hint = ""
        }
    }

    override fun getSelectedView(position: Int): View {
        if (checkable)
            return getNoSelectionView()

        // Here checkable is known to be false. An invalid position therefore gets the same blank
        // view.
        if (position == AdapterView.INVALID_POSITION) {
            return getNoSelectionView()
        } else {
            val v = View.inflate(AgrohistoryApp.mainActivity, R.layout.resource_spinner_item,
                null).apply {
                @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                getCheckbox(this).visibility = if (checkable) View.VISIBLE else View.GONE
            }
            // If there is no item at this position, the inflated view is returned without a name.
            val item = getItem(position) ?: return v
            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            v.findViewById<AppCompatTextView>(R.id.tvResourceName).setText(item.data.itemName)
            return v
        }
    }

    override fun getItemGUID(item: ConsignmentItem): String =
        item.id
}
