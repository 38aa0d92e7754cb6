/*
 * Lets the user add, view or edit a quality evaluation record tied to a crop field and an agroper.
 * When no field is known yet, a selection panel offers a searchable spinner, picking on the map,
 * and GPS autodetection driven by location updates. Confirming a field creates a QualityEvaluation
 * and switches to the parameters panel. That panel pages the field's agropers into a list, fills
 * an operation spinner, and builds one input view per top-level criterion of the chosen agroper.
 * Working state lives in the nested view model, whose setters mirror into SavedStateHandle. Saving
 * validates the record, runs saveQualityEvaluationData on the IO dispatcher behind a progress
 * dialog, then switches to view mode and goes back.
 */
package ru.beltarel.agrohistory.frg.quality

import android.app.ProgressDialog
import android.graphics.Paint
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.liveData
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.io.File
import java.time.OffsetDateTime
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.CropfieldAtLocationFinder
import ru.beltarel.agrohistory.commons.ImageListAdapter
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentQualityEvaluationAddBinding
import ru.beltarel.agrohistory.databinding.OptionCriterionLayoutBinding
import ru.beltarel.agrohistory.databinding.ValueCriterionLayoutBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.agroper.AgroperListAdapter
import ru.beltarel.agrohistory.frg.agroper.AgroperPagingAdapter
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.mapmode.MapModePickField
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.obj.QualityCriterion
import ru.beltarel.agrohistory.obj.QualityCriterionValue
import ru.beltarel.agrohistory.obj.QualityEvaluation
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.PhotoPicker
import ru.beltarel.agrohistory.util.SpinnerUtil
import ru.beltarel.agrohistory.util.U

// Values of the "mode" argument
private const val MODE_ADD = 0
/**
 * MODE_VIEW is the only mode that disables the operation spinner, the comment field, media adding,
 * criterion inputs and the done action. It also lets back leave without a confirmation dialog.
 */
private const val MODE_VIEW = 1
/**
 * Every mode other than MODE_ADD loads the stored evaluation in onViewCreated. An unknown value
 * gets the view title but stays editable, because the enable checks compare only against
 * MODE_VIEW.
 */
private const val MODE_EDIT = 2
/**
 * These keys match the literal keys that newInstance writes and the view model reads from
 * SavedStateHandle; the view model also writes the selected field back under "feature_id".
 */
private const val ARG_CROPFIELD_ID = "feature_id"
private const val ARG_MODE = "mode"
private const val ARG_QE_ID = "qe_id"

class QualityEvaluationAddFragment : Fragment(), BackButtonListener {
    /**
     * Reference point for the 5-metre movement check in the location callback built in onResume.
     */
    var lastLocation: Location? = null
    /**
     * Fed by the Pager that onViewCreated creates for the selected field; field display is
     * switched off in onViewCreated.
     */
    var completedAgropersAdapter = AgroperPagingAdapter(false)
    /**
     * The operation last accepted from the operation spinner; its id is compared with the next
     * choice to decide whether stored criterion values are wiped.
     */
    var agroper: Agroper? = null
    /**
     * Keeps autodetection to one search at a time: a new fix starts a search only when this job is
     * null or no longer active.
     */
    private var getCropfieldAtLocationTask: Job? = null
    private var _binding: FragmentQualityEvaluationAddBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    /**
     * False during the first operation selection after the view is created, so restored or loaded
     * values survive. It becomes true afterwards, so a later switch to a different operation
     * clears them.
     */
    private var clearCriteriaValues: Boolean = false
    /**
     * Set by the map pick callback. The next onViewCreated tells the field spinner not to restore
     * its saved position, so the picked field wins, and then resets the flag.
     */
    private var dontRestoreSelectedField: Boolean = false
    /**
     * Holds the camera, video and gallery launchers that addPhoto passes to PhotoPicker; they are
     * registered in the observer's onCreate and unregistered in its onDestroy.
     */
    private lateinit var contractsObserver: MyLifecycleObserver
    internal val vm: QualityEvaluationFragmentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu is not called and the done action never appears.
        setHasOptionsMenu(true)

        // Adding the observer during onCreate makes its onCreate callback run as the fragment
        // reaches CREATED, so the lateinit launchers exist before any click can reach addPhoto.
        contractsObserver = MyLifecycleObserver(requireActivity().activityResultRegistry)
        lifecycle.addObserver(contractsObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is cleared in onDestroyView; the binding getter throws if used outside that
        // window.
        _binding = FragmentQualityEvaluationAddBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An unknown mode falls back to the view title.
        activity?.setTitle(
            when (vm.mode) {
                MODE_ADD -> {
                    R.string.qe_add_title
                }
                MODE_VIEW -> {
                    R.string.qe_view_title
                }
                MODE_EDIT -> {
                    R.string.qe_edit_title
                }
                else -> {
                    R.string.qe_view_title
                }
            }
        )

        // Lets LiveData-backed expressions in the layout update with the view lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner

        // Loads synchronously by id and takes the field from the loaded record, so the selection
        // panel is skipped. If nothing is loaded, selectedCropfieldId becomes null and the
        // selection panel is shown instead.
        if (vm.mode != MODE_ADD) {
            vm.qualityEvaluation = AppDb.instance.DAO().loadQualityEvaluation(vm.qualityEvaluationId)
            vm.selectedCropfieldId = vm.qualityEvaluation?.cropfieldId
        }

        // The custom divider is applied only when the drawable resolves; otherwise the decoration
        // keeps its default.
        val itemDecorator = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        val divider = AgrohistoryApp.getDrawableRes(R.drawable.list_divider_common)
        if (divider != null)
            itemDecorator.setDrawable(divider)
        completedAgropersAdapter.setShowCropfield(false)
        binding.layoutQualityEvaluationParams.rvCompletedOperations.addItemDecoration(itemDecorator)
        binding.layoutQualityEvaluationParams.rvCompletedOperations.adapter = this.completedAgropersAdapter
        // Exactly one of the two panels is visible: the selection panel while no field is chosen,
        // the parameters panel once one is.
        binding.layoutQualityEvaluationSelectField.root.visibility = if (vm.selectedCropfieldId == null) {
            View.VISIBLE
        }
        else {
            View.GONE
        }
        binding.layoutQualityEvaluationParams.root.visibility = if (vm.selectedCropfieldId == null) {
            View.GONE
        }
        else {
            View.VISIBLE
        }
        if (vm.selectedCropfieldId == null) {
            binding.layoutQualityEvaluationSelectField.spnCropfieldSelect.setDialogMode(true)
            // The spinner's first item text names the autodetected field when one is stored,
            // otherwise it shows the "undefined" text; setAutodetectedField updates this text
            // later.
            val undefinedText = if (vm.detectedCropfieldId == null) {
                AgrohistoryApp.getStringRes(R.string.field_autodetection_undefined)
            } else {
                AgrohistoryApp.getStringRes(R.string.field_autodetection, vm.detectedField!!.name)
            }
            // The trailing lambda receives the spinner once its adapter is set. The listener is
            // detached while the initial selection is applied so that applying it does not write
            // back into the view model.
            CropfieldSpinnerAdapter.initCropfieldSpinner(
                viewLifecycleOwner,
                binding.layoutQualityEvaluationSelectField.spnCropfieldSelect,
                undefinedText,
                vm.selectedField?.featureId,
                null,
                false
            ) {
                it.setOnItemSelectedListener(null)
                // Prefers the field the user already chose and falls back to the autodetected one;
                // if neither is found in the adapter, findItemPositionById receives null.
                val spinnerItem =
                    vm.selectedCropfieldId?.let { selectedCropfieldId ->
                        (it.adapter as CropfieldSpinnerAdapter).findItemById(selectedCropfieldId)
                    }
                        ?: vm.detectedCropfieldId?.let { detectedCropfieldId ->
                            (it.adapter as CropfieldSpinnerAdapter).findItemById(detectedCropfieldId)
                        }
                it.setSelectedItem((it.adapter as CropfieldSpinnerAdapter).findItemPositionById(spinnerItem?.guid))
                // Later user choices store the item's guid; an item that is not a
                // SearchableSpinnerItem stores null.
                it.setOnItemSelectedListener(object : OnItemSelectedListener {
                    override fun onItemSelected(view: View?, position: Int, id: Long) {
                        val item = it.selectedItem as? SearchableSpinnerAdapter.SearchableSpinnerItem<*>
                        vm.selectedCropfieldId = item?.guid
                    }

                    override fun onNothingSelected() {
                    }
                })
            }
            // Consumed once here, so only the view creation right after a map pick skips position
            // restoring.
            if (dontRestoreSelectedField) {
                binding.layoutQualityEvaluationSelectField.spnCropfieldSelect.dontRestorePosition()
                dontRestoreSelectedField = false
            }
            // Remembers the current map state, puts the map into field-picking mode and shows the
            // map fragment with that state. The pick callback stores the field's guid, so the next
            // onViewCreated takes the known-field branch unless the pick returned null.
            binding.layoutQualityEvaluationSelectField.ivCropfieldSelectPick.setOnClickListener {
                val mapState = AgrohistoryApp.mapManager.state
                AgrohistoryApp.mapManager.doChangeMode(MapModePickField { cropfield ->
                    vm.selectedCropfieldId = cropfield?.guid
                    dontRestoreSelectedField = true
                    true
                })
                AgrohistoryApp.mainActivity?.setCurrentFragment(
                    AgrohistoryApp.mapManager.mapFragment.get(),
                    true,
                    mapState
                )
            }
            // Both text actions get an underline added to their existing paint flags.
            binding.layoutQualityEvaluationSelectField.tvSelectFieldCancel.paintFlags =
                binding.layoutQualityEvaluationSelectField.tvSelectFieldCancel.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            binding.layoutQualityEvaluationSelectField.tvSelectFieldOk.paintFlags =
                binding.layoutQualityEvaluationSelectField.tvSelectFieldOk.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // Uses the chosen field, else the autodetected one, and does nothing if there is
            // neither. Location updates stop before the panels switch, and a fresh
            // QualityEvaluation for that field is created and bound.
            binding.layoutQualityEvaluationSelectField.tvSelectFieldOk.setOnClickListener {
                (vm.selectedCropfieldId ?: vm.detectedCropfieldId)?.let { selectedCropfield ->
                    vm.removeLocationUpdates()
                    binding.layoutQualityEvaluationSelectField.root.visibility = View.GONE
                    binding.layoutQualityEvaluationParams.root.visibility = View.VISIBLE
                    vm.qualityEvaluation = QualityEvaluation(selectedCropfield)
                    binding.layoutQualityEvaluationParams.qe = vm.qualityEvaluation

                    // Pages of 50 from CompletedAgropersPagingSourceProvider; the known-field
                    // branch below uses CropfieldAgropersPagingSourceProvider instead.
                    val pager =
                        Pager(
                            config = PagingConfig(pageSize = 50),
                            pagingSourceFactory = CompletedAgropersPagingSourceProvider(selectedCropfield)
                        )

                    val pagingLiveData = pager.liveData
                    // Observed with the view lifecycle owner, so the observer detaches when the
                    // view is destroyed.
                    pagingLiveData.observe(
                        viewLifecycleOwner,
                        { pagingData -> completedAgropersAdapter.submitData(viewLifecycleOwner.lifecycle, pagingData) })
                    agropersToSpinner(
                        binding.layoutQualityEvaluationParams.spnOperationSelection,
                        selectedCropfield
                    )
                }
            }
            // Cancel hands over to the main activity's back handling.
            binding.layoutQualityEvaluationSelectField.tvSelectFieldCancel.setOnClickListener {
                AgrohistoryApp.mainActivity?.onBackPressed()
            }
        } else {
            // The field is already known from a loaded record, the argument or a map pick. An
            // existing evaluation is reused, and a new one is made only when none is held.
            vm.selectedCropfieldId?.let { selectedCropfield ->
                if (vm.qualityEvaluation == null) {
                    vm.qualityEvaluation = QualityEvaluation(selectedCropfield)
                }
                binding.layoutQualityEvaluationParams.qe = vm.qualityEvaluation

                val pager = Pager(
                    config = PagingConfig(pageSize = 50),
                    pagingSourceFactory = CropfieldAgropersPagingSourceProvider(selectedCropfield)
                )

                val pagingLiveData = pager.liveData
                pagingLiveData.observe(
                    viewLifecycleOwner,
                    { pagingData -> completedAgropersAdapter.submitData(viewLifecycleOwner.lifecycle, pagingData) })
                agropersToSpinner(
                    binding.layoutQualityEvaluationParams.spnOperationSelection,
                    selectedCropfield
                )
            }
        }
        // Reset before the listener below is attached. The first selection it receives, such as
        // the one agropersToSpinner restores, therefore keeps existing criterion values.
        clearCriteriaValues = false
        binding.layoutQualityEvaluationParams.spnOperationSelection.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // Only a non-null Agroper item is acted on; a null item leaves the criteria views
                // unchanged.
                val adapter =
                    (binding.layoutQualityEvaluationParams.spnOperationSelection.adapter as SpinnerUtil.NothingSelectedSpinnerAdapter)
                (adapter.getItem(position) as Agroper?)?.let { it ->
                    val clear = clearCriteriaValues && agroper?.agroperId != it.agroperId
                    agroper = it
                    vm.qualityEvaluation?.agroperId = it.agroperId
                    generateCriteriaViews(it, clear)
                    clearCriteriaValues = true
                }
            }

            // Removes the criterion views only; the stored values stay in the evaluation.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                clearCriteriaViews()
            }
        }
        binding.layoutQualityEvaluationParams.photosLayout.tvPhotosHeaderTitle.setText(R.string.media_files)
        // The adapter gets a new list built from the evaluation's images; the result callbacks
        // copy the adapter's list back into the evaluation after each addition.
        binding.layoutQualityEvaluationParams.photosLayout.rvPhotos.adapter =
            ImageListAdapter(arrayListOf(*vm.qualityEvaluation?.images?.toTypedArray() ?: arrayOf()))
        // The "no photos" label shows exactly when the adapter has zero items or no adapter is
        // set.
        binding.layoutQualityEvaluationParams.photosLayout.tvNoPhotos.visibility =
            if ((binding.layoutQualityEvaluationParams.photosLayout.rvPhotos.adapter?.itemCount ?: 0) == 0)
                View.VISIBLE
            else
                View.GONE

        binding.layoutQualityEvaluationParams.photosLayout.tvAddPhotos.setOnClickListener {
            val popup =
                PopupMenu(context, binding.layoutQualityEvaluationParams.photosLayout.tvAddPhotos)
            popup.menuInflater.inflate(R.menu.media_files_actions, popup.menu)
            // Deleting is not offered here, and gallery import is hidden for users whose profile
            // disables it.
            popup.menu.findItem(R.id.mediaActionDelete)?.isVisible = false
            popup.menu.findItem(R.id.mediaActionAddGalleryPhoto)?.isVisible =
                !AgrohistoryApp.currentUser.disablePhotoFromGallery

            // Maps menu items to PhotoPicker source codes: camera photo 1, camera video 2, gallery
            // 0. Every click is reported as handled.
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.mediaActionAddCameraPhoto -> {
                        addPhoto(1)
                    }
                    R.id.mediaActionAddCameraVideo -> {
                        addPhoto(2)
                    }
                    R.id.mediaActionAddGalleryPhoto -> {
                        addPhoto(0)
                    }
                }
                true
            }
            popup.show()
        }
        // View mode locks the operation spinner and comment and hides the add-media action;
        // criterion inputs are locked separately in addCriterion.
        val enable = vm.mode != MODE_VIEW
        binding.layoutQualityEvaluationParams.spnOperationSelection.isEnabled = enable
        binding.layoutQualityEvaluationParams.edtQeComment.isEnabled = enable
        binding.layoutQualityEvaluationParams.photosLayout.tvAddPhotos.visibility =
            if (enable) View.VISIBLE else View.GONE
    }

    /**
     * Loads the field's agropers synchronously. In add mode the list is reordered to statusId 2
     * first, then statusId 0, then the single statusId 1 entry with the latest suboperation end,
     * and every other entry is dropped. Example: [A(1, ends March), B(2), C(1, ends May), D(0)]
     * becomes [B, D, C].
     */
    fun agropersToSpinner(spinner: Spinner, cropfieldId: String) {
        var agropers: List<Agroper> =
            AppDb.instance.DAO().loadAgropersForCropfield(cropfieldId)
        if (vm.mode == MODE_ADD) {
            val lastAgroper =
                agropers.filter { it.statusId == 1 }
                    .maxByOrNull { candidate ->
                        candidate.suboperations.maxOfOrNull { s -> s.dateEnd }
                            ?: OffsetDateTime.now().minusYears(50)
                    }
            agropers = agropers.filter { it.statusId == 2 } +
                    agropers.filter { it.statusId == 0 } +
                    if (lastAgroper == null) {
                        listOf()
                    } else {
                        listOf(lastAgroper)
                    }
        }

        // The hint row wrapper shifts every spinner position one above its index in agropers.
        val spinnerAdapter =
            SpinnerUtil.NothingSelectedSpinnerAdapter(
                AgroperListAdapter(spinner.context, agropers),
                R.layout.spinner_item_middle,
                AgrohistoryApp.context
            )
        spinnerAdapter.setHint(R.string.qe_operation_selection)
        spinner.adapter = spinnerAdapter

        // indexOfFirst gives -1 when the evaluation's agroper is absent, which becomes 0, so the
        // hint stays. Example: a match at index 2 selects position 3.
        val selection = agropers.indexOfFirst { it.agroperId == vm.qualityEvaluation?.agroperId } + 1
        if (selection > 0) {
            spinner.setSelection(selection)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Reassigning runs the setter, which stores the current object in SavedStateHandle.
        // In-place changes to it, such as criterion values, are then saved with it.
        vm.qualityEvaluation = vm.qualityEvaluation
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        // Location is requested only while the selection panel is visible, at high accuracy with a
        // 10000 ms interval.
        if (binding.layoutQualityEvaluationSelectField.root.visibility == View.VISIBLE) {
            val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000).build()
            vm.locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // Fixes arriving while the fragment is below STARTED are ignored.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        locationResult.lastLocation?.let { lastLocation ->
                            if (this@QualityEvaluationAddFragment.lastLocation == null || lastLocation.distanceTo(
                                    this@QualityEvaluationAddFragment.lastLocation!!
                                ) > 5.0F
                            ) {
                                if (getCropfieldAtLocationTask == null || !getCropfieldAtLocationTask!!.isActive) {
                                    getCropfieldAtLocationTask = CropfieldAtLocationFinder.launch(
                                        viewLifecycleOwner.lifecycle,
                                        lastLocation, null, AutodetectLocationCallback(this@QualityEvaluationAddFragment)
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // The callback is kept in the view model so that removeLocationUpdates, called from
            // onPause and the OK action, can unregister it.
            vm.locationCallback?.let {
                AgrohistoryApp.mapManager.requestLocationUpdates(locationRequest, it)
            }
        }
    }

    override fun onPause() {
        // Updates stop on every pause; onResume builds a new callback if the selection panel is
        // still visible.
        vm.removeLocationUpdates()
        super.onPause()
    }

    /**
     * Expects field to be a Cropfield or null; the casts throw for any other DrawableShape. It
     * returns true early when the detected id is unchanged, with both null or both equal.
     * Otherwise it stores the new id and returns false only when the spinner has no adapter yet.
     * The stored id is then used for the first item text in the next onViewCreated.
     */
    fun setAutodetectedField(field: DrawableShape?): Boolean {
        if (field == null && vm.detectedCropfieldId == null ||
            (field != null && vm.detectedCropfieldId != null && vm.detectedCropfieldId == (field as Cropfield).cropfieldId)
        ) {
            return true
        }
        vm.detectedCropfieldId = (field as Cropfield?)?.cropfieldId
        if (binding.layoutQualityEvaluationSelectField.spnCropfieldSelect.adapter == null) {
            return false
        }
        (binding.layoutQualityEvaluationSelectField.spnCropfieldSelect.adapter as CropfieldSpinnerAdapter).run {
            // Null clears the first item; a field found in the adapter puts its title in the first
            // item text. A field missing from the adapter leaves the first item unchanged.
            if (field == null) {
                firstItemText = AgrohistoryApp.getStringRes(R.string.field_autodetection_undefined)
                firstItemData = null
            } else {
                val item =
                    this.findItemById(field.guid)
                if (item != null) {
                    firstItemText =
                        AgrohistoryApp.getStringRes(R.string.field_autodetection, field.title)
                    firstItemData = item
                }
            }
        }
        // Если ничего не выбрано, выберем первый автоматически
        if (binding.layoutQualityEvaluationSelectField.spnCropfieldSelect.selectedPosition == 0) {
            binding.layoutQualityEvaluationSelectField.spnCropfieldSelect.setSelectedItem(0)
        }

        return true
    }

    /**
     * Only views are removed; values in the evaluation are untouched.
     */
    private fun clearCriteriaViews() {
        binding.layoutQualityEvaluationParams.layoutCriteriaContainer.removeAllViews()
    }

    /**
     * Views are built only for top-level criteria: any criterion whose id appears in another
     * criterion's sc list is skipped. Example: X(sc=[Y]), Y and Z give views for X and Z only.
     */
    private fun generateCriteriaViews(agroper: Agroper, clear: Boolean) {
        clearCriteriaViews()
        if (clear)
            vm.qualityEvaluation?.criteriaValues?.clear()

        for (mainCriterion in agroper.qualityEvaluationCriteria.filter { parentCriterion ->
            // Фильтруем все критерии, которые являются подкритериями
            agroper.qualityEvaluationCriteria.none { it.sc?.contains(parentCriterion.id) == true }
        }) {
            addCriterion(mainCriterion, binding.layoutQualityEvaluationParams.layoutCriteriaContainer)
        }
    }

    /**
     * Finds or creates the value for this criterion. A new value starts as an empty string and is
     * appended to the evaluation, so validate sees it as blank until it is filled in.
     */
    internal fun addCriterion(criterion: QualityCriterion, parentLayout: ViewGroup) {
        var criterionValue = vm.qualityEvaluation?.findCriterionValue(criterion.id)
        if (criterionValue == null) {
            criterionValue = QualityCriterionValue(criterion.id, "")
            vm.qualityEvaluation?.criteriaValues?.add(criterionValue)
            Log.i(TAG, "Added criterion ${criterion.id}")
        }

        // For a criterion marked isSingle, the same criterion's value from the first stored
        // evaluation of this evaluation's agroper overrides the local value. The input is then
        // locked.
        val baseCriterionValue = takeIf { criterion.isSingle }?.run {
            vm.qualityEvaluation?.run {
                AppDb.instance.DAO().loadQualityEvaluationForAgroper(agroperId).firstOrNull()
                    ?.findCriterionValue(criterion.id)
            }
        }

        baseCriterionValue?.let {
            criterionValue.value = it.value
        }

        // A dataType of 3 gets the option spinner layout; every other type gets the free-value
        // edit layout.
        if (criterion.dataType == 3) {
            val criterionBinding = OptionCriterionLayoutBinding.inflate(
                LayoutInflater.from(parentLayout.context),
                null,
                false
            )
            parentLayout.addView(criterionBinding.root)
            criterionBinding.criterion = criterion
            criterionBinding.criterionValue = criterionValue
            // The tag carries the criterion id, so removeSubCriteria can match this view to its
            // stored value.
            criterionBinding.spnCriterionOptions.tag = criterion.id
            criterionBinding.spnCriterionOptions.onItemSelectedListener =
                CriterionItemSelectedListener(criterion, this, criterionBinding, Ref.ObjectRef<QualityCriterionValue>().apply { element = criterionValue })
            criterionBinding.spnCriterionOptions.isEnabled = !(vm.mode == MODE_VIEW || baseCriterionValue != null)
        } else {
            val criterionBinding = ValueCriterionLayoutBinding.inflate(
                LayoutInflater.from(parentLayout.context),
                null,
                false
            )
            parentLayout.addView(criterionBinding.root)
            criterionBinding.criterion = criterion
            criterionBinding.criterionValue = criterionValue
            // Tagged with the criterion id for the same matching in removeSubCriteria.
            criterionBinding.etCriterionValue.tag = criterion.id
            // Each value field requests focus in turn, so the last one added holds it.
            criterionBinding.etCriterionValue.requestFocus()
            criterionBinding.etCriterionValue.isEnabled =
                !(vm.mode == MODE_VIEW || baseCriterionValue != null)
        }
    }

    /**
     * Walks a chain of nested layouts. At each level it finds the option spinner or the value
     * field and drops every stored value whose criterionId equals that view's tag. It then
     * recurses into the subCriterionLayout inside criterionContainerLayout and stops at null. The
     * views themselves are not removed here.
     */
    internal fun removeSubCriteria(subCriterionLayout: LinearLayout?) {
        if (subCriterionLayout == null)
            return

        // Remove criterion
        (subCriterionLayout.findViewById<View>(R.id.spnCriterionOptions)
            ?: subCriterionLayout.findViewById<View>(R.id.etCriterionValue))?.let { criterionView ->
            if (vm.qualityEvaluation?.criteriaValues?.removeIf { criterionView.tag == it.criterionId } == true)
                Log.i(TAG, "Removed criterion ${criterionView.tag as String}")
        }
        // Recursively remove sub criteria
        removeSubCriteria(
            subCriterionLayout.findViewById<ConstraintLayout>(R.id.criterionContainerLayout)
                ?.findViewById(R.id.subCriterionLayout)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The done action is offered only outside view mode.
        if (vm.mode != MODE_VIEW) {
            val item = menu.add(R.string.done)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item.setIcon(R.drawable.ic_done_white_24dp)
            item.setOnMenuItemClickListener {
                // For users who must have GPS on, saving waits for MapManager.ensureGpsIsOn to run
                // its callback; otherwise it saves at once.
                if (AgrohistoryApp.currentUser.gpsIsObligatory()) {
                    MapManager.ensureGpsIsOn(
                        requireActivity()
                    ) {
                        saveQualityEvaluation()
                    }
                } else {
                    saveQualityEvaluation()
                }
                true
            }
        }
    }

    override fun onBackButtonPressed(): Boolean {
        // Returning false lets back proceed normally; true means the press was consumed here.
        if (vm.mode == MODE_VIEW) {
            return false
        }

        val askAlert = AlertDialog.Builder(requireContext())
        askAlert.setTitle(R.string.warning)
        askAlert.setMessage(R.string.discarding_changes)
        // Switching to view mode first makes the repeated back press return false, so the fragment
        // actually leaves.
        askAlert.setPositiveButton(android.R.string.ok) { _, _ ->
            vm.mode =
                MODE_VIEW // Предотвращаем ситуацию повторного вызова onBackButtonPressed
            AgrohistoryApp.mainActivity?.onBackPressed()
        }
        askAlert.setNegativeButton(android.R.string.cancel, null)
        val alert = askAlert.create()
        alert.show()
        return true
    }

    /**
     * Registers the three launchers under fixed keys in onCreate and unregisters them in
     * onDestroy. ActivityResultRegistry routes results by key, so a recreated fragment's callbacks
     * receive them.
     */
    inner class MyLifecycleObserver(private val registry: ActivityResultRegistry) :
        DefaultLifecycleObserver {
        /**
         * Lateinit: any access before the observer's onCreate throws.
         */
        lateinit var cameraLauncher: ActivityResultLauncher<Uri>
        lateinit var videoLauncher: ActivityResultLauncher<Uri>
        lateinit var galleryLauncher: ActivityResultLauncher<String>

        override fun onCreate(owner: LifecycleOwner) {
            cameraLauncher = registry.register(
                "qe_camera", ActivityResultContracts.TakePicture(),
                CameraLauncherResult()
            )

            // Video results share CameraLauncherResult, because both contracts report success as a
            // Boolean and write to vm.tmpMediaFile.
            videoLauncher = registry.register(
                "qe_video", PhotoPicker.TakeVideoContract(),
                CameraLauncherResult()
            )

            galleryLauncher = registry.register(
                "qe_gallery", ActivityResultContracts.GetContent(),
                GalleryLauncherResult()
            )
        }

        override fun onDestroy(owner: LifecycleOwner) {
            cameraLauncher.unregister()
            videoLauncher.unregister()
            galleryLauncher.unregister()
        }
    }

    /**
     * On success the file path comes from vm.tmpMediaFile. addPhoto's callback sets that file
     * before launching, and it is kept in SavedStateHandle while the camera app is open. On
     * failure PhotoPicker.cleanup runs.
     */
    inner class CameraLauncherResult : ActivityResultCallback<Boolean> {
        override fun onActivityResult(result: Boolean) {
            if (result) {
                val img = ImageInfo(
                    FileInfo(
                        U.generateNewGUID(),
                        vm.qualityEvaluationId,
                        vm.tmpMediaFile?.absolutePath ?: "",
                        null,
                        4,
                        null,
                        -1L,
                        null
                    ),
                    3, File(vm.tmpMediaFile?.absolutePath
                        ?: "")
                )
                (binding.layoutQualityEvaluationParams.photosLayout.rvPhotos.adapter as? ImageListAdapter)?.addImage(
                    img
                )
                binding.layoutQualityEvaluationParams.photosLayout.tvNoPhotos.visibility =
                    View.GONE
                // The adapter's list is copied back into the evaluation, so validate counts the
                // new media and it is saved with the record.
                vm.qualityEvaluation?.images =
                    (binding.layoutQualityEvaluationParams.photosLayout.rvPhotos.adapter as? ImageListAdapter)?.images
                        ?: arrayListOf()
                Log.i(
                    TAG,
                    "Quality evaluation photo/video added. Count: ${binding.layoutQualityEvaluationParams.photosLayout.rvPhotos.adapter?.itemCount}"
                )
            } else {
                PhotoPicker.cleanup()
            }
        }
    }

    inner class GalleryLauncherResult : ActivityResultCallback<Uri?> {
        override fun onActivityResult(result: Uri?) {
            // A null uri means nothing was picked, and it is ignored. Otherwise the uri is stored
            // as the path and also passed to ImageInfo.
            result?.let { uri ->
                val img = ImageInfo(
                    FileInfo(
                        U.generateNewGUID(),
                        vm.qualityEvaluationId,
                        uri.toString() ?: "",
                        null,
                        4,
                        null,
                        -1L,
                        null
                    ),
                    0, uri
                )
                (binding.layoutQualityEvaluationParams.photosLayout.rvPhotos.adapter as? ImageListAdapter)?.addImage(
                    img
                )
                binding.layoutQualityEvaluationParams.photosLayout.tvNoPhotos.visibility =
                    View.GONE
                // Same copy back as in the camera callback, so validate sees the gallery item.
                vm.qualityEvaluation?.images =
                    (binding.layoutQualityEvaluationParams.photosLayout.rvPhotos.adapter as? ImageListAdapter)?.images
                        ?: arrayListOf()
                Log.i(
                    TAG,
                    "Quality evaluation image uri added. Count: ${binding.layoutQualityEvaluationParams.photosLayout.rvPhotos.adapter?.itemCount}"
                )
            }
        }
    }

    /**
     * mediaSource is one of the popup codes 0, 1 or 2. The file callback stores the capture target
     * in the view model for CameraLauncherResult to read.
     */
    private fun addPhoto(mediaSource: Int) {
        PhotoPicker.addPhoto(
            0,
            mediaSource,
            contractsObserver.cameraLauncher,
            contractsObserver.videoLauncher,
            contractsObserver.galleryLauncher,
            { file ->
                vm.tmpMediaFile = file
            }
        )
    }

    /**
     * The first failing check wins: missing agroper or one without criteria, then any blank
     * criterion value, then fewer than 4 media items. Example: all values filled but 3 photos
     * gives qe_too_few_media.
     */
    private fun validate(): Boolean {
        @StringRes
        val error: Int? =
            if (vm.qualityEvaluation?.agroper == null
                || vm.qualityEvaluation?.agroper?.qualityEvaluationCriteria?.isEmpty() == true
            ) {
                R.string.qe_agroper_not_selected
            } else if (vm.qualityEvaluation?.criteriaValues == null
                || vm.qualityEvaluation?.criteriaValues?.firstOrNull { it.value.isBlank() } != null
            ) {
                R.string.qe_criteria_not_filled
            } else if ((vm.qualityEvaluation?.images?.size ?: 0) < 4) {
                R.string.qe_too_few_media
            } else {
                null
            }

        // Any error is shown as a long toast, and saving is refused.
        error?.let {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * Validation runs before anything is shown. The save runs in the main activity's
     * lifecycleScope, so it is not tied to this fragment's lifecycle. A non-cancelable dialog
     * covers the IO work.
     */
    internal fun saveQualityEvaluation() {
        if (!validate()) {
            return
        }
        AgrohistoryApp.mainActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            val pd = ProgressDialog(context)
            pd.setCancelable(false)
            pd.setMessage(AgrohistoryApp.context.getString(R.string.saving_qe))
            pd.show()
            withContext(Dispatchers.IO) {
                saveQualityEvaluationData()
            }
            pd.dismiss()
            // View mode is set before going back, so onBackButtonPressed returns false and no
            // discard prompt appears.
            vm.mode = MODE_VIEW
            activity?.onBackPressed()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super, so the binding getter throws if used after this point.
        _binding = null
    }

    /**
     * Each setter also writes its value to SavedStateHandle under the key it reads, so the values
     * survive process recreation. mode is read from state but never written back, so a switch to
     * view mode lasts only as long as this view model.
     */
    class QualityEvaluationFragmentViewModel(private val state: SavedStateHandle) : ViewModel() {
        var mode: Int = state["mode"] ?: MODE_ADD
        /**
         * A new GUID is generated when no id is passed, which is the case in add mode; it also
         * becomes the parent id of added media.
         */
        val qualityEvaluationId: String = state["qe_id"] ?: U.generateNewGUID()
        var selectedCropfieldId: String? = state["feature_id"]
            set(value) {
                field = value
                state["feature_id"] = value
            }
        var detectedCropfieldId: String? = state["detectedFieldId"]
            set(value) {
                field = value
                state["detectedFieldId"] = value
            }
        var qualityEvaluation: QualityEvaluation? = state["qualityEvaluation"]
            set(value) {
                field = value
                state["qualityEvaluation"] = value
            }
        var tmpMediaFile: File? = state["tmpMediaFile"]
            set(value) {
                field = value
                state["tmpMediaFile"] = value
            }
        /**
         * Kept out of saved state; onResume creates it again when needed.
         */
        var locationCallback: LocationCallback? = null

        /**
         * Resolved through the objects cache on every access; null when no id is set or the cache
         * has no entry.
         */
        val selectedField
            get() = selectedCropfieldId?.let { AgrohistoryApp.objectsCache.getCropfield(it) }

        val detectedField
            get() = detectedCropfieldId?.let { AgrohistoryApp.objectsCache.getCropfield(it) }

        /**
         * The callback is cleared after removal, so a second call does nothing.
         */
        fun removeLocationUpdates() {
            locationCallback?.let { callback ->
                AgrohistoryApp.mainActivity?.fusedLocationClient?.removeLocationUpdates(callback)
                locationCallback = null
            }
        }
    }

    companion object {
        val TAG = QualityEvaluationAddFragment::class.simpleName
        /**
         * A null id makes the view model generate one. A null field id makes the fragment open on
         * the selection panel.
         */
        @JvmStatic
        fun newInstance(mode: Int, qualityEvaluationId: String?, cropfieldId: String?) =
            QualityEvaluationAddFragment().apply {
                arguments = Bundle().apply {
                    putInt("mode", mode)
                    putString("qe_id", qualityEvaluationId)
                    putString("feature_id", cropfieldId)
                }
            }
    }
}

/**
 * Because requireAll is set, this runs only when all five attributes are bound. Option codes,
 * names and acceptability are parallel arrays; names become the spinner rows, wrapped behind a
 * hint row.
 */
@BindingAdapter(value = ["criterion_options", "criterion_options_names", "criterion_options_acceptability", "criterion_hint", "criterion_value"], requireAll = true)
fun criterionOptionsToSpinner(
    spinner: Spinner,
    options: Array<Int>?,
    optionNames: Array<String>?,
    optionsAcceptability: Array<Int>?,
    criterionHint: String?,
    criterionValue: QualityCriterionValue
) {
    val adapter = CriterionOptionsAdapter(
        spinner.context, R.layout.spinner_item_middle,
        optionNames ?: arrayOf(),
        optionsAcceptability
    )
    val spinnerAdapter = SpinnerUtil.NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_item_middle, AgrohistoryApp.context)
    // The criterion's own hint wins; the default hint is used only when criterionHint is null.
    criterionHint?.also {
        spinnerAdapter.setHint(it)
    } ?: spinnerAdapter.setHint(R.string.qe_option_criterion_hint)

    spinner.adapter = spinnerAdapter
    // A stored value is an option code held as a string, and toInt throws on a non-numeric one.
    // Example: options [5, 7, 9] with value "7" find index 1 and select position 2. A code that is
    // absent gives -1 + 1 = 0, which leaves the hint selected.
    criterionValue.value.takeIf { it.isNotBlank() }?.also {
        // Position 0 is taken by the "nothing selected" hint item
        spinner.setSelection((options?.indexOf(it.toInt()) ?: -1) + 1)
    }
}
