/*
 * Shows a list of parameter items in a RecyclerView and lets the user edit their values, attach
 * photos, and see dependent parameters appear or disappear. On construction the adapter registers
 * camera and gallery launchers unless it is read-only, works out which dependents start visible,
 * and builds paramsInFormulas, which links each referenced parameter id to the formula items that
 * use it, seeding their inputs. Binding picks a list or value layout by isList. The shared
 * bindImpl then configures inputs and attaches watchers that push edits into formula items and
 * call processDependencies, which rebuilds visibleItems and notifies inserts or removals. Photo
 * results return through the shared PhotoPicker.itemIndex, an index into visibleItems.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.net.Uri
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.text.method.TextKeyListener
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.PopupMenu

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener

import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.DecimalKeyListener
import ru.beltarel.agrohistory.commons.ImageListAdapter
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.StringSearchableItem
import ru.beltarel.agrohistory.commons.TextWatcherSimple
import ru.beltarel.agrohistory.commons.adapters.DefaultSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FitanListParamLayoutBinding
import ru.beltarel.agrohistory.databinding.FitanParamLayoutBinding
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.obj.FitanParamDependency
import ru.beltarel.agrohistory.obj.FitanParamWithValue
import ru.beltarel.agrohistory.util.DateDialog
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.PhotoPicker
import ru.beltarel.agrohistory.util.TimeDialog
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.fromLocalizedString

/**
 * Built only through newInstance. items holds every parameter, hidden ones included, while adapter
 * positions index visibleItems. tag is appended to the activity-result registry keys so that each
 * adapter instance registers its own pair of launchers.
 */
class FitanParamsAdapter private constructor(private val items: List<FitanParamWithValue>,
                                             private val isReadOnly: Boolean,
                                             private val paramsDependencies: List<FitanParamDependency>,
                                             tag: String
) : RecyclerView.Adapter<FitanParamsAdapter.FitanParamViewHolder>()
{
    /**
     * Every adapter position, and PhotoPicker.itemIndex, refers to this list. It is replaced
     * wholesale by filtering items whenever visibility changes, never edited in place.
     */
    private var visibleItems = listOf<FitanParamWithValue>()
    /**
     * Null when the adapter is read-only or AgrohistoryApp.mainActivity is null; addPhoto passes
     * the value on as it is.
     */
    private val cameraLauncher: ActivityResultLauncher<Uri>?
    private val galleryLauncher: ActivityResultLauncher<String>?
    private val paramsInFormulas = mutableMapOf<String, MutableList<FitanParamWithValue>>()

    companion object {
        // View types returned by getItemViewType and consumed by onCreateViewHolder.
        const val ITEM_TYPE_LIST = 0
        const val ITEM_TYPE_VALUE = 1

        fun newInstance(
            items: List<FitanParamWithValue>,
            isReadOnly: Boolean,
            paramsDependencies: List<FitanParamDependency>,
            tag: String
        ): FitanParamsAdapter {
            // In read-only mode, items whose isNotEmpty is false are dropped before the adapter
            // sees them, so dependency rules and formulas only ever look at the remaining items.
            val itms = if (isReadOnly)
                items.filter { x -> x.isNotEmpty }
            else
                items
            return FitanParamsAdapter(itms, isReadOnly, paramsDependencies, tag)
        }
    }

    /**
     * Receives the TakePicture result. On true, the photo is already in PhotoPicker.tmpMediaFile;
     * that path is wrapped in an ImageInfo and appended to the visible item that launched the
     * camera. On false, PhotoPicker.cleanup runs instead.
     */
    inner class CameraLauncherResult : ActivityResultCallback<Boolean> {
        override fun onActivityResult(result: Boolean) {
            if (result) {
                val imageInfo = ImageInfo(
                    FileInfo(U.generateNewGUID(), "00000000-0000-0000-0000-000000000000",
                    PhotoPicker.tmpMediaFile?.absolutePath ?: "", null, 4, null, -1L, null),
                    3, File(PhotoPicker.tmpMediaFile?.absolutePath ?: ""))

                // The index was stored when the camera was launched. The range check skips the
                // result if it is -1 or if the visible list has since shrunk below it.
                if (PhotoPicker.itemIndex != -1 && PhotoPicker.itemIndex < visibleItems.size) {
                    visibleItems[PhotoPicker.itemIndex].images.add(imageInfo)
                    // Rebinding makes bindImpl build a new ImageListAdapter over the updated
                    // images list.
                    notifyItemChanged(PhotoPicker.itemIndex)
                    Log.i(
                        DiseaseVerminWeedListAdapter.TAG, "Fitoanalyze param photo/video added. Param: ${
                            visibleItems[PhotoPicker.itemIndex].name
                        }, index: ${PhotoPicker.itemIndex}"
                    )
                }
            } else {
                PhotoPicker.cleanup()
            }
        }
    }

    /**
     * Receives the GetContent result, which is null when the user picks nothing. The content Uri
     * is stored both as a string in FileInfo and as the Uri itself in ImageInfo.
     */
    inner class GalleryLauncherResult : ActivityResultCallback<Uri?> {
        override fun onActivityResult(result: Uri?) {
            if (result != null) {
                val imageFileInfo = FileInfo(U.generateNewGUID(),
                    "00000000-0000-0000-0000-000000000000", result.toString(), null, 4, null, -1L, null)
                val imageInfo = ImageInfo(imageFileInfo,
                    0, result)
                // Uses the same guard as the camera callback, because the target row is found by
                // the index recorded at launch time.
                if (PhotoPicker.itemIndex != -1 && PhotoPicker.itemIndex < visibleItems.size) {
                    visibleItems[PhotoPicker.itemIndex].images.add(imageInfo)
                    notifyItemChanged(PhotoPicker.itemIndex)
                    Log.i(DiseaseVerminWeedListAdapter.TAG, "Image uri added. Count: ${visibleItems[PhotoPicker.itemIndex].images.size}")
                }
            }
        }
    }

    /**
     * The order of steps matters: launchers first, then dependency visibility, then the
     * visibleItems snapshot, then the formula wiring, which reads list values through items.
     */
    init {
        // The key combines a fixed prefix with tag, so adapters created with different tags get
        // separate registrations.
        cameraLauncher = if (!isReadOnly) {
            AgrohistoryApp.mainActivity?.activityResultRegistry?.register(
                "fitanParamsAdapter_camera_$tag",
                ActivityResultContracts.TakePicture(), CameraLauncherResult()
            )
        } else
            null
        galleryLauncher = if (!isReadOnly) {
            AgrohistoryApp.mainActivity?.activityResultRegistry?.register(
                "fitanParamsAdapter_gallery_$tag",
                ActivityResultContracts.GetContent(), GalleryLauncherResult()
            )
        } else
            null
        //define initial visibility of dependent parameters and update dependencies in future
        paramsDependencies.forEach { it ->
            val depParam = items.firstOrNull { x -> x.id == it.dependentParamId }
            val param = items.firstOrNull { x -> x.id == it.paramId }

            // A single pass in list order. Because a dependent's visibility also requires
            // param.isVisible, a chain such as A->B->C resolves correctly only if A's rule comes
            // before B's. When several rules target the same dependent, the last matching one
            // decides.
            if (depParam != null && param != null) {
                if (param.isList) {
                    // Example: if a list parameter is visible and its value equals the rule's
                    // paramValueId, the dependent becomes visible; any other value hides it.
                    depParam.isVisible = param.isVisible && param.value == it.paramValueId
                }
                else {
                    // Parameters that are neither lists nor checkboxes leave the dependent's
                    // visibility as it came in.
                    if (param.flatType == 8) // checkbox parameter
                        depParam.isVisible = param.isVisible && param.getCheckboxValueId() == it.paramValueId
                }
            }
        }

        // Initial snapshot that the adapter positions are based on until processDependencies
        // changes visibility.
        visibleItems = items.filter { it.isVisible }

        // Set on formula items so that a change to their inputs rebinds their row. The position is
        // looked up with indexOf at call time because the row may have moved.
        class ParamChangeNotifier(private val item: FitanParamWithValue) : () -> Unit {
            override operator fun invoke() {
                notifyItemChanged(visibleItems.indexOf(item))
            }
        }

        items.forEach { it ->
            it.getFormulaParams().forEach { param ->
                if (!paramsInFormulas.containsKey(param)) {
                    paramsInFormulas[param] = mutableListOf(it)
                } else {
                    paramsInFormulas[param]?.add(it)
                }
                // Deduplicates the consumer list, so an item is updated only once per edit even if
                // getFormulaParams yields the same id more than once.
                paramsInFormulas[param] = paramsInFormulas[param]?.distinct()?.toMutableList() ?: mutableListOf()
                val paramValue = items.firstOrNull { p -> p.id == param }
                // For a list source, the option name at getOptionValueWithOffset is parsed as a
                // number. With options ["0.5", "1", "2"] and an index of 1, the result is 1.0. A
                // non-numeric name or an out-of-range index gives null.
                val pVal: Double? = if (paramValue?.isList == true) {
                    paramValue.optionsNames.getOrNull(paramValue.getOptionValueWithOffset())?.toString()?.toDoubleOrNull()
                } else
                    paramValue?.value?.let { v -> Double.fromLocalizedString(v) }
                // Called even when pVal is null, so the formula item also learns about inputs that
                // currently have no numeric value.
                it.setFormulaParamValue(param, pVal)
            }
            // Only items of this type get the rebind callback; other consumers still receive
            // values but are not redrawn by it.
            if (it.flatType == 9) { // formula parameter
                it.onFormulaParametersChanged = ParamChangeNotifier(it)
            }
        }
    }

    override fun onBindViewHolder(holder: FitanParamViewHolder, position: Int) {
        // position indexes visibleItems, not items.
        holder.bind(visibleItems[position], position)
    }

    /**
     * Nested rather than inner, so it reaches the adapter's private state (items, visibleItems,
     * paramsInFormulas, paramsDependencies) through parentAdapter.
     */
    open abstract class FitanParamViewHolder(itemView: View, private val parentAdapter: FitanParamsAdapter)
        : RecyclerView.ViewHolder(itemView)
    {
        abstract fun bind(param: FitanParamWithValue, position: Int)

        /**
         * Only one of the two safe casts succeeds for a given holder, and every later access uses
         * ?., so each step touches only the layout it applies to. param.viewBinding is pointed at
         * this binding, and the root tag carries fixedId. Everything is reset on every bind
         * because RecyclerView reuses views across parameters.
         */
        protected fun <B : ViewDataBinding> bindImpl(binding: B, param: FitanParamWithValue) {
            val itemFitanParamListLayoutBinding = (binding as? FitanListParamLayoutBinding)
            val itemFitanParamLayoutBinding = (binding as? FitanParamLayoutBinding)
            param.viewBinding = binding
            binding.root.tag = param.fixedId

            when (param.flatType) {
                0, 1, 2, 5 -> { // integer, decimal, signed decimal and text parameters
                    itemFitanParamLayoutBinding?.edtFitanParamValue?.inputType = when (param.flatType) {
                        0 -> InputType.TYPE_CLASS_NUMBER
                        1 -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        2 -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                        5 -> InputType.TYPE_CLASS_TEXT
                        else -> InputType.TYPE_CLASS_TEXT
                    }
                    // The key listener restricts which characters can be typed:
                    // DecimalKeyListener(true) is used only for the signed decimal type.
                    itemFitanParamLayoutBinding?.edtFitanParamValue?.keyListener = when (param.flatType) {
                        0 -> DigitsKeyListener()
                        1 -> DecimalKeyListener(false)
                        2 -> DecimalKeyListener(true)
                        5 -> TextKeyListener(TextKeyListener.Capitalize.NONE, false)
                        else -> TextKeyListener(TextKeyListener.Capitalize.NONE, false)
                    }
                    // Replaced on every bind so that a recycled field does not keep the previous
                    // parameter's filter.
                    itemFitanParamLayoutBinding?.edtFitanParamValue?.filters =
                        if (param.inputFilter != null) arrayOf(param.inputFilter!!) else arrayOf()
                }
                3, 6, 7 -> { // list parameters
                    // Both layouts get isEdit from !isReadOnly in onCreateViewHolder; whichever
                    // binding exists supplies it.
                    val isEdit = itemFitanParamLayoutBinding?.isEdit ?: itemFitanParamListLayoutBinding?.isEdit ?: false
                    if (isEdit) {
                        itemFitanParamListLayoutBinding?.spnFitanParamOptions?.setDialogMode(true)
                        itemFitanParamListLayoutBinding?.spnFitanParamOptions?.setDownButtonVisible(false)
                        itemFitanParamListLayoutBinding?.spnFitanParamOptions?.setEmptyView(
                            android.view.View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found,
                                null))

                        // A parameter-supplied adapter takes precedence. Otherwise each option
                        // name becomes a StringSearchableItem whose id is its index in
                        // optionsNames.
                        if (param.customAdapter != null)
                            itemFitanParamListLayoutBinding?.spnFitanParamOptions?.adapter = param.customAdapter as ListAdapter
                        else {
                            val items = param.optionsNames.mapIndexed { i, opt -> StringSearchableItem(i, opt) }
                            val adapter = DefaultSpinnerAdapter.createInstance(items,
                            AgrohistoryApp.getStringRes(R.string.fitan_param_option_hint))
                            itemFitanParamListLayoutBinding?.spnFitanParamOptions?.adapter = adapter as ListAdapter
                        }
                    }
                }
                4 -> { // date and time parameter
                    itemFitanParamLayoutBinding?.let { binding ->
                        binding.tvFitanParamDate?.setOnClickListener {
                            // The dialog opens at the stored date or today. The picked date is
                            // combined with the stored time of day, or midnight if there is none,
                            // and saved as an ISO_DATE_TIME string.
                            DateDialog(AgrohistoryApp.mainActivity, param.getDateTime()?.toLocalDate() ?: LocalDate.now(),
                                DateDialog.ResultNew { date ->
                                    binding.tvFitanParamDate.text = date.format(DateTimeFormatter.ofPattern("dd.MM"))
                                    // Merging with the existing time lets the date and time
                                    // pickers be used in either order without losing the other
                                    // half.
                                    param.value = LocalDateTime.of(date, param.getDateTime()?.toLocalTime() ?: LocalTime.of(0, 0))
                                        .format(DateTimeFormatter.ISO_DATE_TIME)
                                    // Mirrors the bind-time check below: a required date parameter
                                    // turns from red to primary once a value exists.
                                    if (param.isNecessary) { //change title color
                                        binding.tvFitanParamTitle.setTextColor(
                                            AgrohistoryApp.getColorRes(R.color.colorPrimary))
                                    }
                                }
                            )
                        }
                        binding.tvFitanParamTime?.setOnClickListener {
                            TimeDialog(AgrohistoryApp.mainActivity, param.getDateTime()?.toLocalTime() ?: LocalTime.now(), true,
                                TimeDialog.ResultNew { time ->
                                    binding.tvFitanParamTime.text = time.format(DateTimeFormatter.ofPattern("HH:mm"))
                                    // If no date is stored yet, today's date is used with the
                                    // chosen time.
                                    param.value = LocalDateTime.of(param.getDateTime()?.toLocalDate() ?: LocalDate.now(),
                                        time).format(DateTimeFormatter.ISO_DATE_TIME)
                                    if (param.isNecessary) { //change title color
                                        binding.tvFitanParamTitle.setTextColor(
                                            AgrohistoryApp.getColorRes(R.color.colorPrimary))
                                    }
                                }
                            )
                        }
                    }
                }
                8 -> { // checkbox parameter
                    itemFitanParamLayoutBinding?.let { binding ->
                        binding.cbFitanParamCheckBox?.setOnClickListener { _ ->
                            param.value = binding.cbFitanParamCheckBox.isChecked.toString()
                            processDependencies(param)
                        }
                    }
                }
            }

            // Handing param to the data binding variable fills the displayed values. For list rows
            // this is what the spinner-position check below reads.
            itemFitanParamLayoutBinding?.param = param
            itemFitanParamListLayoutBinding?.param = param

            // The watchers added by the previous bind are kept in the EditText's tag. Without
            // removing them, a recycled row would keep writing the previous parameter's text into
            // its formula consumers and title color.
            var oldTextChangedListeners = itemFitanParamLayoutBinding?.edtFitanParamValue?.tag as? MutableList<TextWatcherSimple>

            if (oldTextChangedListeners != null) {
                for (listener in oldTextChangedListeners) {
                    itemFitanParamLayoutBinding?.edtFitanParamValue?.removeTextChangedListener(listener)
                }
            }

            val textWatchers = mutableListOf<TextWatcherSimple>()

            // For a non-list parameter used in formulas, every text change is parsed with
            // fromLocalizedString and pushed to each consumer formula item under this parameter's
            // id.
            if (!param.isList && parentAdapter.paramsInFormulas.containsKey(param.id)) { //add listener on text change
                textWatchers.add(object : TextWatcherSimple {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val pVal = Double.fromLocalizedString(s.toString())
                        parentAdapter.paramsInFormulas[param.id]?.forEach {
                            it.setFormulaParamValue(param.id, pVal)
                        }
                    }
                })
                itemFitanParamLayoutBinding?.edtFitanParamValue?.addTextChangedListener(textWatchers.last())
            }

            val isEdit = itemFitanParamLayoutBinding?.isEdit ?: itemFitanParamListLayoutBinding?.isEdit ?: false

            // Title color marks required fields while editing: red when empty, primary when
            // filled. Optional parameters and read-only rows use textColorDark.
            if (param.isNecessary && isEdit) {
                if (!param.isList) {
                    when (param.flatType) {
                        4 -> {
                            if (param.getDateTime() == null)
                                itemFitanParamLayoutBinding?.tvFitanParamTitle?.setTextColor(
                                AgrohistoryApp.getColorRes(android.R.color.holo_red_light))
                            else
                                itemFitanParamLayoutBinding?.tvFitanParamTitle?.setTextColor(
                                    AgrohistoryApp.getColorRes(R.color.colorPrimary))
                        }
                        // A checkbox always holds a state, so a required checkbox is always shown
                        // as filled.
                        8 ->
                            itemFitanParamLayoutBinding?.tvFitanParamTitle?.setTextColor(
                            AgrohistoryApp.getColorRes(R.color.colorPrimary))
                        else -> {
                            val text = itemFitanParamLayoutBinding?.edtFitanParamValue?.text
                            // A missing layout, missing text or blank text counts as empty and
                            // shows red.
                            if (itemFitanParamLayoutBinding == null || text == null || text.isBlank()) {
                                itemFitanParamLayoutBinding?.tvFitanParamTitle?.setTextColor(
                                    AgrohistoryApp.getColorRes(android.R.color.holo_red_light)
                                )
                            }
                            else
                                itemFitanParamLayoutBinding.tvFitanParamTitle.setTextColor(
                                    AgrohistoryApp.getColorRes(R.color.colorPrimary))

                            // Keeps the title color in step with the text as the user types; it is
                            // stored with the other watchers so the next bind removes it.
                            textWatchers.add(object : TextWatcherSimple {
                                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                    if (s?.isBlank() == true) { //change title color
                                        itemFitanParamLayoutBinding?.tvFitanParamTitle?.setTextColor(
                                            AgrohistoryApp.getColorRes(android.R.color.holo_red_light))
                                    }
                                    else //change title color
                                        itemFitanParamLayoutBinding?.tvFitanParamTitle?.setTextColor(
                                            AgrohistoryApp.getColorRes(R.color.colorPrimary))
                                }
                            })
                            itemFitanParamLayoutBinding?.edtFitanParamValue?.addTextChangedListener(textWatchers.last())
                        }
                    }
                } else {
                    // A selectedPosition of -1, or no spinner at all, means nothing is chosen, so
                    // a required list shows red.
                    if ((itemFitanParamListLayoutBinding?.spnFitanParamOptions?.selectedPosition ?: -1) == -1) {
                        //change title color
                        itemFitanParamListLayoutBinding?.tvFitanParamTitle?.setTextColor(
                            AgrohistoryApp.getColorRes(android.R.color.holo_red_light))
                    } else { //change title color
                        itemFitanParamListLayoutBinding?.tvFitanParamTitle?.setTextColor(
                            AgrohistoryApp.getColorRes(R.color.colorPrimary))
                    }
                }
            }
            else {
                itemFitanParamLayoutBinding?.tvFitanParamTitle?.setTextColor(
                    AgrohistoryApp.getColorRes(R.color.textColorDark))
                itemFitanParamListLayoutBinding?.tvFitanParamTitle?.setTextColor(
                    AgrohistoryApp.getColorRes(R.color.textColorDark))
            }

            // Saved even when empty, so the next bind of this view removes exactly what was added
            // here.
            itemFitanParamLayoutBinding?.edtFitanParamValue?.tag = textWatchers

            if (param.isList) {
                val isEdit = itemFitanParamLayoutBinding?.isEdit ?: itemFitanParamListLayoutBinding?.isEdit ?: false

                if (isEdit && itemFitanParamListLayoutBinding != null) {
                    // Attached only in edit mode. It updates the value, dependencies, the custom
                    // hook and formula consumers, in that order.
                    itemFitanParamListLayoutBinding.spnFitanParamOptions?.setOnItemSelectedListener(object : OnItemSelectedListener {
                        override fun onItemSelected(parent: android.view.View, position: Int, id: Long) {
                            if (param.isNecessary) {
                                val newColor = AgrohistoryApp.getColorRes(if (position != -1)
                                    R.color.colorPrimary else android.R.color.holo_red_light)
                                itemFitanParamListLayoutBinding.tvFitanParamTitle.setTextColor(newColor)
                            }

                            // -1 clears the value. Otherwise the selected item's guid is mapped
                            // back to its position in the spinner adapter, and
                            // setOptionValueWithOffset turns that position into the stored value.
                            // A missing guid also clears the value.
                            when (position) {
                                -1 -> param.value = null
                                else -> {
                                    val guid = (itemFitanParamListLayoutBinding.spnFitanParamOptions.selectedItem
                                            as? SearchableSpinnerAdapter.SearchableSpinnerItem<*>)?.guid
                                    if (guid == null)
                                        param.value = null
                                    else {
                                        val adapter = itemFitanParamListLayoutBinding.spnFitanParamOptions.adapter
                                                as SearchableSpinnerAdapter<*, *>
                                        param.setOptionValueWithOffset(adapter.findItemPositionById(guid))
                                    }
                                }
                            }

                            // Must run after param.value is updated, because processDependencies
                            // compares rule values against it.
                            processDependencies(param)

                            // The custom hook receives the raw spinner position, -1 included.
                            param.customOnItemSelectedListener?.invoke(param, position)

                            (itemFitanParamListLayoutBinding.spnFitanParamOptions.adapter
                                    as SearchableSpinnerAdapter<*, *>).filter.filter("")

                            // Recomputes the numeric value from the option name in the same way as
                            // the adapter's init block, so consumers see null for non-numeric or
                            // cleared options.
                            if (parentAdapter.paramsInFormulas.containsKey(param.id)) { //update formula parameter values
                                val pVal = param.optionsNames.getOrNull(param.getOptionValueWithOffset())?.toString()?.toDoubleOrNull()
                                parentAdapter.paramsInFormulas[param.id]?.forEach {
                                    it.setFormulaParamValue(param.id, pVal)
                                }
                            }
                        }

                        override fun onNothingSelected() {
                        }
                    })
                }
            }

            // Rebuilt on every bind, and cleared when there are no images, so a recycled row never
            // shows another parameter's photos.
            if (param.images.isNotEmpty()) {
                itemFitanParamLayoutBinding?.rvFitanParamPhotos?.adapter = ImageListAdapter(param.images)
                itemFitanParamListLayoutBinding?.rvFitanParamPhotos?.adapter = ImageListAdapter(param.images)
            } else {
                itemFitanParamLayoutBinding?.rvFitanParamPhotos?.adapter = null
                itemFitanParamListLayoutBinding?.rvFitanParamPhotos?.adapter = null
            }


            // Looks up the parameter's current visible position at click time instead of using the
            // bind position, because showing or hiding dependents shifts rows after binding.
            class PhotoClickListener(private val param: FitanParamWithValue) : (View) -> Unit {
                override fun invoke(view: View) {
                    val itmIndx = parentAdapter.getVisibleItemPosition(param.id)
                    if (itmIndx != -1) {
                        // When the gallery is disabled for the current user, the camera path
                        // (source 1) starts directly, with no menu.
                        if (AgrohistoryApp.currentUser.disablePhotoFromGallery)
                            parentAdapter.addPhoto(itmIndx, 1)
                        else {
                            val popup = PopupMenu(AgrohistoryApp.mainActivity, view)
                            popup.menuInflater.inflate(R.menu.fitan_add_fragment_foto, popup.menu)
                            popup.menu.findItem(R.id.menuGallery).isVisible =
                                !AgrohistoryApp.currentUser.disablePhotoFromGallery
                            // The camera item passes source 1 and the gallery item passes source
                            // 3. Returning false leaves other menu items unhandled.
                            popup.setOnMenuItemClickListener { menuItem ->
                                if (menuItem.itemId == R.id.menuCamera) {
                                    parentAdapter.addPhoto(itmIndx, 1)
                                    true
                                } else if (menuItem.itemId == R.id.menuGallery) {
                                    parentAdapter.addPhoto(itmIndx, 3)
                                    true
                                } else {
                                    false
                                }
                            }
                            popup.show()
                        }
                    }
                }
            }

            val photoOptionListener = PhotoClickListener(param)

            // Only attached when the adapter is editable and photoAvailability is non-zero.
            if (!parentAdapter.isReadOnly && param.photoAvailability != 0) {
                itemFitanParamLayoutBinding?.ivFitanParamAddPhoto?.setOnClickListener { view -> photoOptionListener(view) }
                itemFitanParamListLayoutBinding?.ivFitanParamAddPhoto?.setOnClickListener { view -> photoOptionListener(view) }
            }
        }

        /**
         * For each rule whose parent is param, the dependent is visible only if param is visible
         * and its value, or its checkbox value id, equals the rule's paramValueId. On hiding, the
         * row position is read before visibleItems is rebuilt, since the item drops out of it. On
         * showing, the list is rebuilt first so the new position exists. The call then recurses
         * into the dependent, so hiding B also hides a C that depends on B, because B.isVisible is
         * now false.
         */
        fun processDependencies(param: FitanParamWithValue) {
            parentAdapter.paramsDependencies.filter { it.paramId == param.id }
                .forEach {
                    val visibilitySwitch = param.isVisible && (//visibility set by previous parameters
                            (it.paramValueId == param.value) || //for list type parameters
                                    (it.paramValueId == param.getCheckboxValueId()) //for checkbox type parameters
                            )
                    val item = parentAdapter.items.firstOrNull { x -> x.id == it.dependentParamId }

                    if (item != null) {
                        var itemPos = -1 //for items view updating
                        if (item.isVisible && !visibilitySwitch) {
                            item.isVisible = false
                            itemPos = parentAdapter.visibleItems.indexOfFirst { x -> x.id == item.id }
                            parentAdapter.updateParamsVisibility()
                            if (itemPos != -1)
                                parentAdapter.notifyItemRemoved(itemPos)
                        } else {
                            if (!item.isVisible && visibilitySwitch) {
                                item.isVisible = true
                                parentAdapter.updateParamsVisibility()
                                itemPos = parentAdapter.visibleItems.indexOfFirst { x -> x.id == item.id }
                                if (itemPos != -1)
                                    parentAdapter.notifyItemInserted(itemPos)
                            }
                        }

                        // Recurses even when the dependent's visibility did not change,
                        // re-evaluating its own dependents against its current value.
                        processDependencies(item)
                    }
                }
        }
    }

    class FitanListParamViewHolder(val binding: FitanListParamLayoutBinding, parentAdapter: FitanParamsAdapter)
        : FitanParamViewHolder(binding.root, parentAdapter)
    {
        override fun bind(param: FitanParamWithValue, position: Int) {
            bindImpl(binding, param)
        }
    }

    class FitanValueParamViewHolder(val binding: FitanParamLayoutBinding, parentAdapter: FitanParamsAdapter)
        : FitanParamViewHolder(binding.root, parentAdapter)
    {
        override fun bind(param: FitanParamWithValue, position: Int) {
            bindImpl(binding, param)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // List parameters use the spinner layout and all others use the value layout; the choice
        // must match the holder type created for each viewType.
        return if (!visibleItems[position].isList) ITEM_TYPE_VALUE else ITEM_TYPE_LIST
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FitanParamViewHolder {
        return if (viewType == ITEM_TYPE_LIST) {
            val itemBinding = FitanListParamLayoutBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
            // isEdit is fixed at creation, which is why bindImpl can read it from the binding
            // instead of the adapter.
            itemBinding.isEdit = !isReadOnly
            FitanListParamViewHolder(itemBinding, this)
        } else {
            val itemBinding = FitanParamLayoutBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
            itemBinding.isEdit = !isReadOnly
            FitanValueParamViewHolder(itemBinding, this)
        }
    }

    override fun getItemCount() = visibleItems.size

    /**
     * Must be called after any isVisible change and before positions are looked up or insert and
     * remove events are sent.
     */
    private fun updateParamsVisibility() {
        visibleItems = items.filter { it.isVisible }
    }

    private fun addPhoto(itemIndex: Int, source: Int) {
        // Passes null for the third launcher argument. PhotoPicker is expected to record
        // itemIndex, which the result callbacks read later.
        PhotoPicker.addPhoto(itemIndex, source, cameraLauncher, null, galleryLauncher)
    }

    private fun getVisibleItemPosition(paramId: String): Int {
        return visibleItems.indexOfFirst { it.id == paramId }
    }

    /**
     * Lets outside code rebind a parameter after changing it. indexOf relies on equals, and
     * parameters that are currently hidden are not rebound.
     */
    fun updateParam(param: FitanParamWithValue) {
        val pos = visibleItems.indexOf(param)
        if (pos != -1) notifyItemChanged(pos)
    }
}
