/*
 * Adapts crop field records to a searchable spinner, in single-choice or multi-choice mode. Items
 * are indexed in itemsMap by either feature id or cropfield id, depending on useFeatureIdAsGuid.
 * The collapsed spinner shows one of two things: a text summary of the checked fields, or the
 * selected field's name with colour swatches for the current and previous year's crop rotations.
 * Those rotations are loaded from the database through LiveData tied to the given LifecycleOwner.
 * The companion builds adapters from the cached field list and pre-selects a field by feature id.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.databinding.CropfieldListItemBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.CropRotationWithStyle
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple

open class CropfieldSpinnerAdapter(
    items: Array<CropfieldSpinnerItem>,
    private val owner: LifecycleOwner,
    checkable: Boolean,
    treatEmptyAsAll: Boolean,
    private val useFeatureIdAsGuid: Boolean = false
) : SearchableSpinnerAdapter<CropfieldWithStyleSimple, CropfieldListItemBinding>(items, checkable) {

    private val treatEmptyAsAll: Boolean

    /**
     * Keys come from the same choice as getItemGUID, featureId or guid; if two items share a key,
     * associate keeps the later one.
     */
    final override var itemsMap: Map<String, SearchableSpinnerItem<CropfieldWithStyleSimple>>

    private var rotationsLiveData: LiveData<*>? = null

    /**
     * Changing the hint redraws the spinner so the collapsed view picks up the new text at once.
     */
    var nothingSelectedHint: String = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        this.treatEmptyAsAll = treatEmptyAsAll
        itemsMap = items.withIndex().associate {
            val key = if (useFeatureIdAsGuid) it.value.featureId else it.value.guid
            return@associate key to it.value
        }
    }

    /**
     * Builds the collapsed view from scratch on every call, with the checkbox hidden. Text is set
     * only in checkable mode; otherwise the hint alone is shown.
     */
    override fun getNoSelectionView(): View {
        val root = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)
        root.findViewById<CheckBox>(R.id.spinnerItemCheckBox).visibility = View.GONE
        val texView = root.findViewById<TextView>(R.id.spinnerItemText)
        texView.text = ""

        if (checkable) {
            val checkedItems = getCheckedItems()

            // The first-item text stands for "all": it is used when every item is checked, or when
            // nothing is checked and treatEmptyAsAll is set, but never when firstItemText is
            // empty.
            if (firstItemText.isNotEmpty() && (checkedItems.size == items.size || (checkedItems.isEmpty() && treatEmptyAsAll))) {
                texView.text = firstItemText
            }
            else {
                var text = ""
                for (item in checkedItems) {
                    if (text.isNotEmpty()) text += ", "
                    // Names are looked up in the cache by feature id; a field missing from the
                    // cache adds an empty name after its separator.
                    text += AgrohistoryApp.objectsCache.getCropfieldByFeatureId(item.featureId)?.name ?: ""

                    // The limit is checked after appending, so text can pass 100 characters. With
                    // three 40-character names, the length reaches 124 on the third, then "..." is
                    // added and the loop stops.
                    if (text.length > 100) {
                        text += "..."
                        break
                    }
                }

                texView.text = text
            }
        }

        texView.hint = if (firstItemText.isEmpty()) nothingSelectedHint else firstItemText

        return root
    }

    override fun getSelectedView(position: Int): View {
        // In checkable mode no single item is "selected", so the checked-items summary is shown
        // instead.
        if (checkable) return getNoSelectionView()

        // Position 0 is the placeholder only when hasFirstItem is set; otherwise the comparison is
        // against -1, so this branch is skipped.
        if (position == (if (hasFirstItem) 0 else -1) && !filterApplied()) return getNoSelectionView()

        val root = View.inflate(AgrohistoryApp.mainActivity, R.layout.spinner_item_two_colors, null)

        val item = getItem(position) ?: return root

        // Only the latest selected view keeps receiving rotation updates; views built earlier stop
        // being recoloured once a new selection is drawn.
        rotationsLiveData?.removeObservers(owner)
        val liveData = AppDb.getInstance().DAO().loadCropRotationsAsync(item.data.fixedId)
        rotationsLiveData = liveData
        // The view is returned before this fires, so the colour swatches are filled in
        // asynchronously when the rotations load.
        liveData.observe(owner) {
            val currentYear = AgrohistoryApp.currentUser.currentYear
            // first throws when no rotation matches the year, which is turned into null here; a
            // null list also yields null through the safe call.
            val cropRotation1: CropRotationWithStyle? = try { it?.first { it.year == currentYear - 1 } } catch (e: NoSuchElementException) {null}
            val cropRotation0: CropRotationWithStyle? = try { it?.first { it.year == currentYear } } catch (e: NoSuchElementException) {null}

            displayCropfieldCultures(root, cropRotation0, cropRotation1)
        }

        val textView = root.findViewById<TextView>(R.id.text1)
        textView.text = item.data.getFieldNameWithLayerAndCulture()

        root.findViewById<View>(R.id.viewPadding).visibility = View.GONE

        return root
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): CropfieldListItemBinding
    {
        // The supplied inflater is not used; inflation always goes through the main activity's
        // context.
        return CropfieldListItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(
        binding: CropfieldListItemBinding,
        item: SearchableSpinnerItem<CropfieldWithStyleSimple>
    ) {
        binding.cropfield = item.data
        binding.imgFieldItemImage.setImageBitmap(item.data.getBitmap(false))
    }

    override fun getCheckbox(parentView: View) : CheckBox
    {
        return parentView.findViewById<CheckBox>(R.id.cbFieldItemSelect)
    }

    override fun getItemGUID(item: CropfieldWithStyleSimple): String
    {
        return if (useFeatureIdAsGuid) item.featureId
            else item.cropfieldId;

    }

    /**
     * Linear scan over all items; the cast assumes every item is a CropfieldSpinnerItem.
     */
    fun findItemByFeatureId(featureId: String) : SearchableSpinnerItem<CropfieldWithStyleSimple>? {
        return items.find {
            (it as CropfieldSpinnerItem).featureId == featureId }
    }

    class CropfieldSpinnerItem(data: CropfieldWithStyleSimple, checked: Boolean)
        : SearchableSpinnerItem<CropfieldWithStyleSimple>(data, checked)
    {
        override fun getSearchableString(): String
        {
            return data.name
        }

        override fun toString(): String {
            return data.name
        }

        /**
         * Always the cropfield id, whatever useFeatureIdAsGuid is set to on the adapter.
         */
        override fun getGuid(): String =
            data.cropfieldId

        val featureId: String
            get() {
                return data.featureId
            }
    }

    companion object {

        private const val TAG = "CropfieldSpinnerAdapter"

        /**
         * Runs asynchronously once the cache delivers the fields, so the spinner stays unset until
         * then and onInitDone is the place to act on it. A null cultureFilter keeps every field.
         */
        fun initCropfieldSpinner(owner: LifecycleOwner, spinner: SearchableSpinner, firstItemText: String?, currentFeatureId: String?, cultureFilter: String?, checkable: Boolean, loadInactiveFields: Boolean = false, onInitDone: ((SearchableSpinner) -> Unit)?) {
            AgrohistoryApp.objectsCache.getCropfieldsWithStyleSimpleAsync(owner, loadInactiveFields) { it ->
                val items = it.filter { if (cultureFilter == null) true else it.cultureId == cultureFilter }
                    .map { CropfieldSpinnerItem(it, false) }
                // These adapters always treat an empty check set as "all" and key items by
                // cropfield id.
                val adapter = CropfieldSpinnerAdapter(items.toTypedArray(), owner, checkable,true, false)
                Log.i(TAG, "Items count: ${items.count()}")

                if (firstItemText != null) {
                    adapter.hasFirstItem = true
                    adapter.firstItemText = firstItemText
                }

                SearchableSpinnerAdapter.initSpinner(spinner, adapter)

                // Stays 0 when currentFeatureId is null or empty, or when no feature id matches
                // (ignoring case). A match is shifted by one, so a match at i = 2 selects position
                // 3.
                var crIndex: Int = 0
                for ((i, cf) in items.withIndex()) {
                    if (currentFeatureId.isNullOrEmpty()) continue
                    if (!cf.featureId.equals(currentFeatureId, ignoreCase=true)) continue

                    crIndex = i + 1
                    break
                }

                spinner.setSelectedItem(crIndex)

                onInitDone?.invoke(spinner)
            }
        }

        /**
         * The previous year's swatch and the arrow appear only when both years have a colour,
         * while the current year's swatch needs only its own colour. For example, with a colour
         * for last year but none for this year, both swatches and the arrow are hidden.
         */
        fun displayCropfieldCultures(view: View, cropRotation: CropRotationWithStyle?, lastYearCropRotation: CropRotationWithStyle?) {
            val view0 = view.findViewById<View>(R.id.viewColor1)
            val view1 = view.findViewById<View>(R.id.viewColor2)

            // 0xFFFFFF stands for a rotation without a color
            val color1 : Int = if (lastYearCropRotation == null) 0xFFFFFF else lastYearCropRotation.color
            val color0 : Int = if (cropRotation == null) 0xFFFFFF else cropRotation.color

            if (color1 == 0xFFFFFF || color0 == 0xFFFFFF) {
                view0.visibility = View.GONE
                view.findViewById<View>(R.id.txtArrow).visibility = View.GONE
            }
            else {
                view0.visibility = View.VISIBLE
                view0.setBackgroundColor(color1)
                view.findViewById<View>(R.id.txtArrow).visibility = View.VISIBLE
            }

            if (color0 != 0xFFFFFF) {
                view1.visibility = View.VISIBLE
                view1.setBackgroundColor(color0)
            }
            else {
                view1.visibility = View.GONE
            }
        }

        /**
         * Every item starts unchecked and is keyed by cropfield id; treatEmptyAsAll is left to the
         * caller.
         */
        fun createInstance(cropfields: Collection<CropfieldWithStyleSimple>, lifecycleOwner: LifecycleOwner, checkable: Boolean, treatEmptyAsAll: Boolean) : CropfieldSpinnerAdapter
        {
            val items = cropfields.map { CropfieldSpinnerItem(it, false) }.toTypedArray()
            return CropfieldSpinnerAdapter(items, lifecycleOwner, checkable, treatEmptyAsAll, false)
        }
    }
}
