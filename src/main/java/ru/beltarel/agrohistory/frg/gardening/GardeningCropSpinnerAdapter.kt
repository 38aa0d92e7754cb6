/*
 * Adapts GardeningCrop objects to the shared searchable spinner base by wrapping each crop in an
 * item that is keyed by its id and searched by its name. The constructor indexes those items into
 * an insertion-ordered map by id. Dropdown rows are inflated through data binding. The collapsed
 * spinner face is built by hand from the same layout and shows either the hint or the chosen
 * crop's name. Both factory functions start every item unchecked and build the adapter with
 * checkable false.
 */
package ru.beltarel.agrohistory.frg.gardening

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.appcompat.widget.AppCompatTextView

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.databinding.SearchableSpinnerItemBinding
import ru.beltarel.agrohistory.obj.GardeningCrop

open class GardeningCropSpinnerAdapter(
    items: Array<GardeningCropSpinnerItem>,
    nothingSelectedHint: String,
    checkable: Boolean
) : SearchableSpinnerAdapter<GardeningCrop, SearchableSpinnerItemBinding>(items, checkable) {

    /**
     * The wrapper uses the crop id as its GUID and the crop name for both searching and toString,
     * so filtering and plain text rendering match what the row shows.
     */
    class GardeningCropSpinnerItem(
        data: GardeningCrop,
        checked: Boolean
    ) : SearchableSpinnerAdapter.SearchableSpinnerItem<GardeningCrop>(data, checked) {
        override fun getGuid(): String {
            return data.id
        }

        override fun getSearchableString(): String {
            return data.name
        }

        override fun toString(): String {
            return data.name
        }

    }

    private val nothingSelectedHint: String = nothingSelectedHint

    /**
     * Entries keep the order of the items array. If two crops share an id, the later item replaces
     * the earlier one but keeps the first one's position.
     */
    override var itemsMap: Map<String, SearchableSpinnerItem<GardeningCrop>> = with (LinkedHashMap<String, SearchableSpinnerAdapter.SearchableSpinnerItem<GardeningCrop>>()) {
        items.forEach {
            put(it.data.id, it)
        }
        this
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SearchableSpinnerItemBinding {
        // Rows are inflated from the app's main activity instead of the passed inflater, and
        // attachToParent is false so the caller adds the view.
        return SearchableSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(
        binding: SearchableSpinnerItemBinding,
        item: SearchableSpinnerItem<GardeningCrop>
    ) {
        binding.itemData = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox {
        return parentView.findViewById(R.id.spinnerItemCheckBox)
    }

    override fun getNoSelectionView(): View {
        val view = View.inflate(
            AgrohistoryApp.mainActivity,
            R.layout.searchable_spinner_item, null
        )
        // The checkbox is visible only in checkable mode, so a non-checkable spinner shows just
        // the text.
        getCheckbox(view).visibility = if (checkable) View.VISIBLE else View.GONE

        // The hint is set rather than the text, so it appears as placeholder styling in an
        // otherwise empty field.
        view.findViewById<AppCompatTextView>(R.id.spinnerItemText).setHint(nothingSelectedHint)

        return view
    }

    /**
     * In checkable mode the face always shows the hint, whatever the position. Otherwise position
     * -1 means nothing is chosen, and any other position shows the name of the item getItem
     * returns for it.
     */
    override fun getSelectedView(position: Int): View {
        if (checkable)
            return getNoSelectionView()
        else {
            if (position == -1)
                return getNoSelectionView()
            else {
                val view = View.inflate(
                    AgrohistoryApp.mainActivity,
                    R.layout.searchable_spinner_item, null
                )
                getCheckbox(view).visibility = View.GONE

                val item = getItem(position)
                // If getItem returns null, the text view stays empty.
                if (item != null) {
                    view.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = item.data.name
                }

                return view
            }
        }
    }

    override fun getItemGUID(item: GardeningCrop): String {
        return item.id
    }



    /**
     * Both overloads give the same result for the same crops in the same order and differ only in
     * the input container.
     */
    companion object {
        @Suppress("FunctionName")
        fun createInstance(
            gardeningCrops: Collection<GardeningCrop>,
            nothingSelectedHint: String
        ): GardeningCropSpinnerAdapter {
            val array = gardeningCrops.map {
                GardeningCropSpinnerItem(
                    it,
                    false
                )
            }.toTypedArray()

            return GardeningCropSpinnerAdapter(array, nothingSelectedHint, false)
        }

        @Suppress("FunctionName")
        fun createInstance(
            gardeningCrops: Array<GardeningCrop>,
            nothingSelectedHint: String
        ): GardeningCropSpinnerAdapter {
            val array = Array(gardeningCrops.size) {
                GardeningCropSpinnerItem(
                    gardeningCrops[it],
                    false
                )
            }

            return GardeningCropSpinnerAdapter(array, nothingSelectedHint, false)
        }
    }
}
