/*
 * Shows a set of cropfields as a filter spinner. When collapsed, it gives a one-line summary of
 * the current filter instead of a selected row. createInstance wraps each cropfield as an
 * unchecked item and hands them to the constructor. The constructor fixes two base-class flags to
 * true. isActive is set from outside and decides whether the summary names the checked fields or
 * says that all fields are shown.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.FilterSpinnerAdapter
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple

class CropfieldFilterSpinnerAdapter: CropfieldSpinnerAdapter, FilterSpinnerAdapter {

    /**
     * While this is false, the summary reads "all" whatever is checked.
     */
    override var isActive = false

    companion object {
        fun createInstance(cropfields: Set<CropfieldWithStyleSimple>, owner: LifecycleOwner,
                           useFeatureIdAsGuid: Boolean = false): CropfieldFilterSpinnerAdapter {
            val cropfieldItems = cropfields.map {
                CropfieldSpinnerItem(it, false)
            }.toTypedArray()
            return CropfieldFilterSpinnerAdapter(cropfieldItems, owner, useFeatureIdAsGuid)
        }
    }

    constructor(
        items: Array<CropfieldSpinnerItem>,
        owner: LifecycleOwner,
        useFeatureIdAsGuid: Boolean = false
    ) : super(items, owner, true, true, useFeatureIdAsGuid)

    override fun getNoSelectionView(): View {
        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        return View.inflate(AgrohistoryApp.mainActivity,
            R.layout.spinner_filter_selected_item, null).also {
                val tvFilterGroupName = it.findViewById<TextView>(R.id.tvFilterName)
                tvFilterGroupName.text = AgrohistoryApp.getStringRes(R.string.cropfields)

                val tvFilterNames = it.findViewById<TextView>(R.id.tvFilterItemsCount)
                // The property is read once into a local, so the size check and the indexing use
                // the same list.
                val checkedItems = checkedItems
                if (!isActive) {
                    tvFilterNames.text = AgrohistoryApp.getStringRes(R.string.filter_all)
                } else if (checkedItems.size == 1) {
                    tvFilterNames.text = checkedItems[0].formattedName
                } else {
                    tvFilterNames.text = AgrohistoryApp.getStringRes(R.string.filter_count, checkedItems.size)
                }
            }
    }
}
