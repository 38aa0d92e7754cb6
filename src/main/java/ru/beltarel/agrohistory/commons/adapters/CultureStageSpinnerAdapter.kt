/*
 * Adapts culture stage items to the searchable spinner. Each row is bound to a stage and has an
 * info icon that pops up a tooltip with the stage's comment. itemsMap, getItemGUID and getGuid all
 * key an item by the stage id. The collapsed view uses the generic searchable_spinner_item layout.
 * It shows nothingSelectedHint when nothing is chosen or in checkable mode, and the stage name
 * when one item is chosen. The checkbox lookup here may return null, so each caller uses a safe
 * call.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.findViewTreeLifecycleOwner

import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.databinding.CultureStageSpinnerItemBinding
import ru.beltarel.agrohistory.obj.CultureStageItem

open class CultureStageSpinnerAdapter(
    items: Array<CultureStageSpinnerItem>,
    private val nothingSelectedHint: String,
    checkable: Boolean
) : SearchableSpinnerAdapter<CultureStageItem, CultureStageSpinnerItemBinding>(items, checkable) {

    /**
     * getGuid returns data.id, so the key matches getItemGUID.
     */
    override var itemsMap: Map<String, SearchableSpinnerItem<CultureStageItem>> =
            items.associateBy { it.getGuid() }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): CultureStageSpinnerItemBinding {
        return CultureStageSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.getMainActivity()), parent, false)
    }

    override fun associateBinding(binding: CultureStageSpinnerItemBinding, item: SearchableSpinnerItem<CultureStageItem>) {
        binding.stage = item.data
        // Every bound row starts with its selected flag cleared, whatever state the binding held
        // before.
        binding.isSelected = false
        // The listener is set again on every bind, so a reused binding opens the tooltip for its
        // current item, not an earlier one.
        binding.ivStageInfo.setOnClickListener {
            val rect = Rect()
            binding.root.getWindowVisibleDisplayFrame(rect)
            // всплывающая подсказка с комментарием к стадии

            with (binding.root) {
                // A new balloon is built on each click. Int.MIN_VALUE for height and width lets it
                // wrap its text. A stage with a null comment gets an empty tooltip. The lifecycle
                // owner comes from the row's view tree, and a click on the balloon dismisses it.
                val tooltip = Balloon.Builder(context)
                    .setIsAttachedInDecor(true)
                    .setHeight(Int.MIN_VALUE)
                    .setWidth(Int.MIN_VALUE)
                    .setBackgroundColor(Color.LTGRAY)
                    .setElevation(8)
                    .setText(item.data.comment ?: "")
                    .setTextColorResource(R.color.textColorDark)
                    .setTextSize(15f)
                    .setArrowPositionRules(ArrowPositionRules.ALIGN_BALLOON)
                    .setArrowOrientation(ArrowOrientation.TOP)
                    .setArrowSize(10)
                    .setArrowPosition(0.5f)
                    .setPadding(12)
                    .setCornerRadius(8f)
                    .setBalloonAnimation(BalloonAnimation.OVERSHOOT)
                    .setLifecycleOwner(this.findViewTreeLifecycleOwner())
                    .setDismissWhenClicked(true)
                    .build()
                // The balloon is anchored under the row, with its top arrow centred.
                tooltip.showAlignBottom(this)
            }
        }
    }

    override fun getItemGUID(item: CultureStageItem): String {
        return item.id
    }

    override fun getCheckbox(parentView: View): CheckBox? {
        return parentView.findViewById(R.id.spinnerItemCheckBox)
    }

    override fun getNoSelectionView(): View {
        val convertView = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.searchable_spinner_item, null)
        // The layout may lack the checkbox, so visibility is set only when it is found.
        getCheckbox(convertView)?.visibility = if (checkable) View.VISIBLE else View.GONE
        // The hint is the caller-supplied string, not a resource id as in the culture adapter.
        convertView.findViewById<AppCompatTextView>(R.id.spinnerItemText).hint = nothingSelectedHint
        return convertView
    }

    override fun getSelectedView(position: Int): View {
        if (!checkable) {
            // A position of -1 means nothing is chosen.
            if (position == -1) {
                return getNoSelectionView()
            }

            val convertView = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.searchable_spinner_item, null)
            getCheckbox(convertView)?.visibility = View.GONE
            // If getItem gives null, the row comes back with only the hint from the layout.
            val selectedItem = getItem(position) ?: return convertView

            with(convertView) {
                val spinnerItemText = findViewById<AppCompatTextView>(R.id.spinnerItemText)
                spinnerItemText.text = selectedItem.data.name
            }

            return convertView
        } else {
            return getNoSelectionView()
        }
    }

    class CultureStageSpinnerItem(
        data: CultureStageItem,
        checked: Boolean
    ) : SearchableSpinnerItem<CultureStageItem>(data, checked) {
        /**
         * Search and the collapsed view both use the plain stage name.
         */
        override fun getSearchableString(): String = data.name

        override fun getGuid(): String = data.id
    }

    companion object {

        val TAG: String = CultureStageSpinnerAdapter::class.java.simpleName

        /**
         * Single-choice adapter with every stage unchecked, showing the given hint while nothing
         * is chosen.
         */
        fun createInstance(stages: Collection<CultureStageItem>, nothingSelectedHint: String): CultureStageSpinnerAdapter {
            val spinnerItems = stages.map { CultureStageSpinnerItem(it, false) }.toTypedArray()
            return CultureStageSpinnerAdapter(spinnerItems, nothingSelectedHint, false)
        }
    }
}
