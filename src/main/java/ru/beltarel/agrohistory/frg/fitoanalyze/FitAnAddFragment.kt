/*
 * Shows and saves the form for one field inspection record, either a plain inspection or a control
 * act, with a row-level variant in gardening mode. All screen state lives in
 * FitAnAddFragmentViewModel, which mirrors each field into a SavedStateHandle seeded from the
 * arguments built by newInstance. updateUI draws the info, parameter, result and inventory tabs
 * from that state and wires their listeners. In mode 0 GPS fixes suggest a field, in mode 1 the
 * record is observed in the database and redrawn on each change, and in mode 2 a stored record is
 * edited. Saving runs the staged checks in apply, writes the record synchronously in doSaveFitan,
 * and leaves parameters, results and media to saveInBackground and a WorkManager chain.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.io.File
import java.io.IOException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.CropfieldAtLocationFinder
import ru.beltarel.agrohistory.commons.DummyWorker
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.FitanTemplateSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.StateFilterSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentCropfieldFitanAddBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.AddItemFromDirFragment
import ru.beltarel.agrohistory.frg.CommentsFragment
import ru.beltarel.agrohistory.frg.GalleryFragment
import ru.beltarel.agrohistory.frg.gardening.GardeningCropSpinnerAdapter
import ru.beltarel.agrohistory.frg.gardening.GardeningRowSpinnerAdapter
import ru.beltarel.agrohistory.frg.gardening.GardeningSectionSpinnerAdapter
import ru.beltarel.agrohistory.frg.gardening.GardeningVarietySpinnerAdapter
import ru.beltarel.agrohistory.frg.inventory.QrScannerFragment
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.mapmode.MapModePickField
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeSelectArea
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.BaseFitan
import ru.beltarel.agrohistory.obj.ControlAct
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.FitanParamValue
import ru.beltarel.agrohistory.obj.FitanParamWithValue
import ru.beltarel.agrohistory.obj.FitanTask
import ru.beltarel.agrohistory.obj.FitanTemplate
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.FitoanalyzeDiseaseItem
import ru.beltarel.agrohistory.obj.FitoanalyzeResultDbItem
import ru.beltarel.agrohistory.obj.FitoanalyzeResultItem
import ru.beltarel.agrohistory.obj.FitoanalyzeVerminItem
import ru.beltarel.agrohistory.obj.FitoanalyzeWeedItem
import ru.beltarel.agrohistory.obj.GardeningCrop
import ru.beltarel.agrohistory.obj.GardeningDamageItem
import ru.beltarel.agrohistory.obj.GardeningDiseaseItem
import ru.beltarel.agrohistory.obj.GardeningFitan
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.GardeningVarietyWithColor
import ru.beltarel.agrohistory.obj.GardeningVerminItem
import ru.beltarel.agrohistory.obj.GardeningWeedItem
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.InventoryRequest
import ru.beltarel.agrohistory.obj.InventoryRequestItem
import ru.beltarel.agrohistory.util.Alerts
import ru.beltarel.agrohistory.util.DateTimeDialog
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageRecyclerViewAdapter
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.SpinnerUtil
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.findFirstInArray
import ru.beltarel.agrohistory.util.getIntFromEditText
import ru.beltarel.agrohistory.util.makeResizable
import ru.beltarel.agrohistory.util.showTapTargetToolbarOnce
import ru.beltarel.agrohistory.util.toCurrentOffsetDateTime
import ru.beltarel.agrohistory.util.toDateTimeString
import ru.beltarel.agrohistory.util.toInvariantLocale
import ru.beltarel.agrohistory.util.toIsoString

/**
 * Back presses reach onBackButtonPressed, which returns true to keep the user on the screen while
 * unsaved input exists. allowGoingBack is set to true right before each programmatic onBackPressed
 * call in this class, so those calls skip that check.
 */
class FitAnAddFragment: Fragment(), BackButtonListener {

    companion object {
        private const val TAG = "FitAnAddFragment"
        /**
         * These keys hold the same strings that newInstance writes as literals and that the
         * ViewModel reads through the PARAM_ constants and its own literal keys. Renaming a key on
         * one side only leaves the ViewModel reading its default value.
         */
        private const val ARG_TASK = "task"
        private const val ARG_FITAN = "fitan"
        private const val ARG_IS_CONTROL_ACT = "is_control_act"
        private const val ARG_MODE = "mode"
        private const val ARG_FEATURE = "feature"
        private const val ARG_CROP_PILE = "arg_crop_pile"
        private const val ARG_CROPFIELD_READONLY = "cropfield_readonly"
        /**
         * doSaveFitan sets a fragment result under the literal "fitan_added", which equals this
         * constant. This happens at its end even when the save threw and only an error toast is
         * shown, so listeners can refresh after any completed attempt.
         */
        const val RESULT_FITAN_ADDED = "fitan_added"

        /**
         * These are the three values apply walks through in order: location, then parameters, then
         * the inventory request coordinator. currentSavingCheckStage stores the stage last
         * entered, so a later Done press resumes there instead of starting over.
         */
        private const val SAVING_CHECK_STAGE_LOCATION = 0
        private const val SAVING_CHECK_STAGE_PARAMETERS = 1
        private const val SAVING_CHECK_STAGE_INVENTORY_REQUEST_COORDINATOR = 2

        /**
         * The tab positions follow the order of the page array in onViewCreated. setTabsVisibility
         * and setTabsColor use the same numbers as literals, so adding or moving a tab means
         * changing the layout, that array and both methods together.
         */
        private const val TAB_INFO = 0
        private const val TAB_PARAMS = 1
        private const val TAB_ADDITIONAL_PARAMS = 2
        private const val TAB_DISEASES = 3
        private const val TAB_WEEDS = 4
        private const val TAB_VERMIN = 5
        private const val TAB_DAMAGES = 6
        private const val TAB_INVENTORY_REQUEST = 7


        // режим добавления новой записи
        const val MODE_ADD_NEW = 0

        /**
         * When no task is passed, the task stored on a Fitoanalyze record is written instead, so
         * an opened record keeps its task-driven rules. For a ControlAct, a GardeningFitan or a
         * null record, the task key holds null. cropPile is written even when null. The arguments
         * become the initial values of the ViewModel's SavedStateHandle, which is how every choice
         * made here reaches the screen.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            mode: Int,
            fitoanalyze: BaseFitan?,
            task: FitanTask?,
            featureId: String?,
            cropfieldIsReadonly: Boolean,
            isControlAct: Boolean,
            cropPile: CropPile? = null
        ): FitAnAddFragment {
            val fragment = FitAnAddFragment()
            val args = Bundle()
            args.putInt("mode", mode)
            fitoanalyze?.let { args.putSerializable("fitan", it) }
            task?.let { args.putSerializable("task", it) }
                ?: args.putSerializable("task", (fitoanalyze as? Fitoanalyze)?.task)
            featureId?.let { args.putString("feature", it) }
            args.putBoolean("cropfield_readonly", cropfieldIsReadonly)
            args.putBoolean("is_control_act", isControlAct)
            args.putSerializable("arg_crop_pile", cropPile)
            fragment.arguments = args
            return fragment
        }

        /**
         * The ViewModel reads its initial values from the fragment arguments under these keys. The
         * mode is compared with literals throughout the class: 0 adds a new record (MODE_ADD_NEW),
         * 1 is read-only through vm.isReadOnly, and 2 edits a stored record.
         */
        const val PARAM_MODE = "mode"
        const val PARAM_MEDIA_FILE = "mediaFile"
        const val PARAM_DATETIME = "date"
        const val PARAM_ROW = "rowId"
        const val PARAM_VARIETY = "varietyId"
        const val PARAM_CULTURE = "cultureId"
        const val PARAM_CROPFIELD_READONLY = "cropfield_readonly"
        const val PARAM_CONTROLACTMODE = "is_control_act"
        const val PARAM_TASK = "task"
        const val PARAM_SITE_ID = "feature"
    }

    /**
     * This is set in onCreateView. Reading binding before then throws through its !!, which is why
     * updateUI returns early when view is null.
     */
    private var _binding: FragmentCropfieldFitanAddBinding? = null
    /**
     * Once true, onBackButtonPressed lets the next back press through without the discard dialog.
     * It stays true afterwards, so it is only set right before leaving the screen.
     */
    private var allowGoingBack = false
    private lateinit var ma: MainActivity
    /**
     * At most one field lookup runs from the location callback at a time: a new
     * CropfieldAtLocationFinder job starts only when this one is null or no longer active.
     */
    private var getCropfieldAtLocationTask: Job? = null
    private var inventoryRequestManager: InventoryRequestManager? = null
    private var locationCallback: LocationCallback? = null
    /**
     * apply treats the position as coarse when this is null or its accuracy is above 50. The
     * location callback measures each new fix against it and skips a new lookup for moves of 5 m
     * or less.
     */
    internal var lastLocation: Location? = null
    internal val binding get() = _binding!!
    private var menuItemDone: MenuItem? = null
    /**
     * This is filled by the MapModePickField callback while the map is open. onViewStateRestored
     * consumes it once, in add mode, by selecting the spinner entry with the same guid, and then
     * resets it to null.
     */
    private var pickedField: DrawableShape? = null
    // templates offered for selection
    private var availableTemplates: List<FitanTemplate> = ArrayList()
    /**
     * While true, updateUI does not refill the QR list from the record, so codes the user added or
     * removed survive redraws. The Done click sets it back to false.
     */
    internal var qrEdited = false
    /**
     * The inflated layout holds the picture list and the photo and video buttons either at the top
     * of the binding or inside binding.data. These getters take whichever reference is non-null.
     */
    private val rvFitanPics: RecyclerView
    get() = binding.rvFitanPics ?: binding.data.rvFitanPics
    private val floatButtonPhoto: FloatingActionButton
        get() = binding.floatButtonPhoto ?: binding.data.floatButtonPhoto
    private val floatButtonVideo: FloatingActionButton
        get() = binding.floatButtonVideo ?: binding.data.floatButtonVideo
    /**
     * This is a copy of the value of the parameter with fixed id 3. updateUI takes it right after
     * the editable parameter list is built or restored.
     */
    internal var savedStageParamValue: String? = null

    /**
     * The value starts at 0, so the first Done press begins with the location stage; mode 2 jumps
     * from 0 straight to 1 inside apply.
     */
    private var currentSavingCheckStage: Int = 0

    /**
     * This ViewModel is shared with QrScannerFragment through the activity scope. onCreate
     * registers on it the listener that receives scanned text.
     */
    private val qrScannerViewModel: QrScannerFragment.QrScannerViewModel by activityViewModels()
    /**
     * The adapter is created lazily on first use, after vm is available. Its read-only flag
     * follows vm.isReadOnly, and removals go through QrDeleteAction bound to this fragment.
     */
    internal val _qrAdapter by lazy { QRSAdapter(vm.isReadOnly, deleteItem = QrDeleteAction(this)) }

    /**
     * The ViewModel is scoped to this fragment, so it outlives configuration changes. Its
     * SavedStateHandle starts from the fragment arguments, which lets it also outlive process
     * recreation.
     */
    internal val vm: FitAnAddFragmentViewModel by viewModels()

    // updateUI reads these three through getter calls
    private fun getVm() = vm
    private fun getBinding() = binding
    private fun get_qrAdapter() = _qrAdapter

    /**
     * The template list is loaded synchronously from the database here, filtered by the current
     * user's allowed template types joined into a single string. The QR listener launches in
     * lifecycleScope on the main dispatcher, so handling a scan through QrScannedTask is tied to
     * this fragment's lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        availableTemplates = AppDb.instance.DAO().loadFitanTemplates(AgrohistoryApp.currentUser.allowedTemplateTypes.joinToString())

        qrScannerViewModel.setQrResultListener(object : QrScannerFragment.QrResultListener {
            override fun onQrScanned(qrContent: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    QrScannedTask(qrContent, this@FitAnAddFragment).run()
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is cast to MainActivity here. Attaching this fragment to any other
        // activity type throws a ClassCastException at this line.
        ma = (activity as MainActivity)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Parameter values and the four result lists are written into the SavedStateHandle before
        // the instance state is saved. The other ViewModel fields already write themselves through
        // their setters.
        vm.saveState()
        super.onSaveInstanceState(outState)
    }

    /**
     * A picture list holding only the placeholder is emptied while the screen is away, and
     * onResume puts the placeholder back when it finds the list empty. Location updates also stop
     * here.
     */
    override fun onPause() {
        if (vm.picsAdapter?.containsDefaultImageOnly() == true) {
            vm.picsAdapter?.removeImage(0)
            // Assigning the adapter to itself runs the ViewModel setter, which stores it in the
            // SavedStateHandle again after the in-place change. The same pattern is used wherever
            // the list or the area points are mutated.
            vm.picsAdapter = vm.picsAdapter
        }
        if (locationCallback != null) {
            AgrohistoryApp.mainActivity?.fusedLocationClient?.removeLocationUpdates(locationCallback!!)
            locationCallback = null
        }
        super.onPause()
    }

    override fun onResume() {
        // An empty picture list gets the default image back, mirroring the removal in onPause.
        if (vm.picsAdapter?.itemCount == 0) {
            vm.picsAdapter?.addDefaultImage()
            vm.picsAdapter = vm.picsAdapter
        }


        // Live positioning is requested only for a new plain inspection whose field can still be
        // chosen. Control acts, task-bound or read-only field choice, and modes 1 and 2 skip it.
        // Requests ask for high accuracy every 10000 ms.
        if (!vm.controlActMode && !vm.cropfieldIsReadonly && vm.mode == 0) {
            val locationRequest = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, /*intervalMillis = */10000)
                .build()

            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // Results arriving after the fragment has dropped below STARTED are ignored,
                    // because the callback can still fire while the screen is paused.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        val newLocation = locationResult.lastLocation ?: return@onLocationResult
                        // A lookup starts only after a move of more than 5 m from lastLocation, or
                        // when none is known, and only when no lookup is running. For example, a
                        // fix 3 m away does nothing here, while one 12 m away launches
                        // CropfieldAtLocationFinder with LocationResultCallback.
                        if (lastLocation == null || newLocation.distanceTo(lastLocation!!) > 5 /* meters */) {
                            if (getCropfieldAtLocationTask == null || !(getCropfieldAtLocationTask!!.isActive))
                                getCropfieldAtLocationTask =
                                    CropfieldAtLocationFinder.launch(viewLifecycleOwner.lifecycle, newLocation, null, LocationResultCallback(this@FitAnAddFragment))
                        }

                        // Если площадь не выбрана, выбрать ту точку, где мы оказались
                        if (vm.selectedAreaPoints.size <= 1) {
                            // With zero or one point, the area is just the current position, so
                            // each fix replaces it. An area of two or more points drawn on the map
                            // stays as it is. Accuracy is truncated to whole meters, so 7.8 m
                            // becomes 7.
                            vm.selectedAreaPoints.clear()
                            vm.selectedAreaPoints.add(GeoCoord(newLocation.latitude, newLocation.longitude))
                            vm.selectedAreaPoints = vm.selectedAreaPoints
                            vm.locationAccuracy = newLocation.accuracy.toInt()
                        }
                    }
                }
            }
            AgrohistoryApp.mapManager.requestLocationUpdates(locationRequest, locationCallback!!)
        }
        super.onResume()
    }

    /**
     * Shows a detected field or gardening section as the field spinner's first entry. When GPS is
     * obligatory for the user and the fix is more accurate than 50 m, the spinner is locked on
     * that entry and the map picker is hidden. It returns true at once when the detection matches
     * the current selection (both null, or the same guid or featureId), and false when the spinner
     * has no adapter yet. Otherwise it relabels the first entry and returns true.
     */
    internal fun setAutodetectedField(field: DrawableShape?, newLocation: Location): Boolean {
        if (AgrohistoryApp.currentUser.gpsIsObligatory() && newLocation.accuracy < 50) {
            binding.data.infoPage.spinCropfield.isEnabled = false
            binding.data.infoPage.ivCropfieldPick.visibility = View.GONE
            if (binding.data.infoPage.spinCropfield.selectedPosition != 0) binding.data.infoPage.spinCropfield.setSelectedItem(0)
        }

        if (AgrohistoryApp.isGardening()) {
            val selectedField = binding.data.infoPage.spinCropfield.selectedItem as GardeningSectionSpinnerAdapter.GardeningSectionSpinnerItem?
            if (field == null && selectedField == null || (field != null && selectedField != null && selectedField.data.guid == field.guid)) return true
        } else {
            val selectedField = binding.data.infoPage.spinCropfield.selectedItem as CropfieldSpinnerAdapter.CropfieldSpinnerItem?
            if (field == null && selectedField == null || (field != null && selectedField != null && (selectedField.data as CropfieldWithStyleSimple).featureId == (field as Cropfield).featureId)) return true
        }
        if (binding.data.infoPage.spinCropfield.adapter == null) return false
        if (AgrohistoryApp.isGardening()) {
            val adapter = binding.data.infoPage.spinCropfield.adapter as GardeningSectionSpinnerAdapter
            if (field == null) {
                adapter.firstItemText = AgrohistoryApp.getStringRes(R.string.block_autodetection_undefined)
                adapter.firstItemData = null
            } else {
                // When the detected field is not in the adapter's list, the first entry keeps its
                // previous text and data.
                val spinnerField = adapter.findItemById(field.guid)
                if (spinnerField != null) {
                    adapter.firstItemText = AgrohistoryApp.getStringRes(R.string.block_autodetection, field.title)
                    adapter.firstItemData = spinnerField
                }
            }
        } else {
            val adapter = binding.data.infoPage.spinCropfield.adapter as CropfieldSpinnerAdapter
            if (field == null) {
                adapter.firstItemText = AgrohistoryApp.getStringRes(R.string.field_autodetection_undefined)
                adapter.firstItemData = null
            } else {
                val spinnerField = adapter.findItemById(field.guid)
                if (spinnerField != null) {
                    adapter.firstItemText = AgrohistoryApp.getStringRes(R.string.field_autodetection, field.title)
                    adapter.firstItemData = spinnerField
                }
            }
        }
        // Если не выбрано вручную то выбрать новое автоопределённое значение
        if (binding.data.infoPage.spinCropfield.selectedPosition == 0) binding.data.infoPage.spinCropfield.setSelectedItem(0)
        return true
    }

    /**
     * Returns true only in add mode while no template choice has been confirmed. Control acts
     * always ask. Plain inspections ask only when templates exist, outside gardening and without a
     * task, since the ViewModel then takes the template from the task. For example, mode 0, no
     * task, two templates and not gardening gives true; the same with a task gives false.
     */
    private fun needToShowTemplateDialog() = vm.mode == 0 && !vm.templateSelected && (vm.controlActMode || (availableTemplates.isNotEmpty() && !AgrohistoryApp.isGardening() && vm.task == null) )


    /**
     * Rebuilds the screen from vm and runs many times: after onViewCreated in modes 0 and 2, after
     * each database emission in mode 1, and after a template is confirmed. It draws nothing
     * without a view, or in modes 1 and 2 without a record. Listeners are attached again on each
     * call, and the spinner lists at the end are filled only while empty, so repeated calls keep
     * the user's selections.
     */
    private fun updateUI() {

        if (view == null)
            return

        if (getVm().mode != 0 && getVm().fitan == null)
            return

        Log.i(TAG, "updateUI")

        // the template has to be chosen before the form is shown
        if (needToShowTemplateDialog()) {
            ma.setTitle(
                if (!getVm().controlActMode) R.string.title_add_fitan else R.string.title_add_control_act
            )

            // The form and the template chooser share the screen and only one of them is visible.
            // The Done item stays hidden until a template choice is confirmed.
            getBinding().viewFitan.visibility = View.GONE
            getBinding().viewSelectTemplate.root.visibility = View.VISIBLE
            menuItemDone?.isVisible = false

            getBinding().viewSelectTemplate.edtControlActName.visibility = if (getVm().controlActMode) View.VISIBLE else View.GONE

            getBinding().viewSelectTemplate.tvTemplateSelectTitle.setText(
                if (getVm().controlActMode) R.string.select_control_act_name_and_template else R.string.select_template
            )

            initTemplatesList()

            // Cancel allows going back first, so onBackButtonPressed lets the screen close without
            // asking about unsaved data.
            getBinding().viewSelectTemplate.tvSelectTemplateCancel.setOnClickListener {
                allowGoingBack = true
                AgrohistoryApp.getMainActivity()?.onBackPressed()
            }

            getBinding().viewSelectTemplate.tvSelectTemplateOk.setOnClickListener {
                val selectedItem = getBinding().viewSelectTemplate.spnTemplateSelect.selectedItem
                        as FitanTemplateSpinnerAdapter.FitanTemplateSpinnerItem?

                getVm().controlActName = getBinding().viewSelectTemplate.edtControlActName.text.toString()

                getVm().template = selectedItem?.data

                // The first spinner entry carries null data and stands for no template. Plain
                // inspections accept it, but a control act must have a template, so the toast
                // keeps the chooser open.
                if ((getVm().template == null) && getVm().controlActMode) {
                    Toast.makeText(ma, R.string.control_act_specify_template, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // Once the choice is stored, updateUI runs again. needToShowTemplateDialog now
                // returns false and the full form is drawn.
                getVm().templateSelected = true
                updateUI()
            }
            return
        }

        getBinding().viewFitan.visibility = View.VISIBLE
        getBinding().viewSelectTemplate.root.visibility = View.GONE
        menuItemDone?.isVisible = true

        // The tab restore is posted with a 100 ms delay, so it runs after the rest of this call,
        // including setTabsVisibility. If the saved tab ended up hidden, the first tab is selected
        // instead.
        getBinding().data.fitanTabs.postDelayed({
            if ((getBinding().data.fitanTabs.getTabAt(getVm().selectedTab)?.view?.visibility ?: View.GONE) == View.VISIBLE)
                getBinding().data.fitanTabs.getTabAt(getVm().selectedTab)?.select()
            else
                getBinding().data.fitanTabs.getTabAt(0)?.select()
        }, 100L)

        getBinding().data.infoPage.qrList.adapter = get_qrAdapter()

        // fill the QR list from the record unless the user has already edited it
        if ((getVm().mode == 1 || get_qrAdapter().itemCount == 0) &&
            !qrEdited)
        {
            (getVm().fitan)?.let {
                // Only ControlAct and Fitoanalyze records carry QR codes. Other record types leave
                // the list and its section as they are.
                val qrList = when (it) {
                    is ControlAct -> it.qrList
                    is Fitoanalyze -> it.qrList
                    else -> null
                }
                if (qrList != null) {

                    // In mode 1 an empty QR list hides the section. In the editable modes it stays
                    // visible so codes can be scanned.
                    val visible = !(getVm().mode == 1 && qrList.isEmpty())

                    getBinding().data.infoPage.qrContainer.visibility = if (visible) View.VISIBLE else View.GONE
                    getBinding().data.infoPage.dividerQrList.visibility = if (visible) View.VISIBLE else View.GONE

                    // The stored order is reversed for display, and doSaveFitan reverses the
                    // adapter's list again. Stored [a, b, c] therefore shows as c, b, a and is
                    // saved back as [a, b, c].
                    get_qrAdapter().submitList(qrList.reversed())
                }
            }

        }

        // mapObject holds the record's field only outside control acts and outside add mode. It
        // drives the screen title here and the fixed field summary further down.
        val mapObject: DrawableShape?
        if (getVm().mode == 1) {
            if (!getVm().controlActMode) {
                mapObject = getVm().fitan?.fieldObj
                if (mapObject != null) {
                    if (AgrohistoryApp.isGardening())
                        ma.title =
                            AgrohistoryApp.getStringRes(
                                R.string.gardening_fitan_on_field, mapObject.title
                            )
                    else ma.title =
                            AgrohistoryApp.getStringRes(
                                R.string.fitan_on_field, mapObject.title
                            )
                }

            } else {
                mapObject = null
                ma.title = AgrohistoryApp.getStringRes(R.string.title_control_act)
            }

        } else if (getVm().mode == 0) {
            ma.setTitle(
                if (!getVm().controlActMode) R.string.title_add_fitan else R.string.title_add_control_act
            )

            mapObject = null
        } else {

            if (!getVm().controlActMode) {
                ma.setTitle(R.string.title_edit_fitan)
                mapObject = getVm().fitan?.fieldObj
            } else {
                mapObject = null
                ma.setTitle(R.string.title_edit_control_act)
            }

        }

        if (AgrohistoryApp.isGardening()) {
            getBinding().data.infoPage.panRow.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerRow.visibility = View.VISIBLE

            // Only a new gardening record lets the user choose a row. Modes 1 and 2 show the
            // stored row number from the objects cache as text, or an empty string when the row is
            // not cached.
            if (getVm().mode == 0) {
                getBinding().data.infoPage.txtRow.visibility = View.GONE
                getBinding().data.infoPage.spinRow.visibility = View.VISIBLE
                getBinding().data.infoPage.spinRow.setDialogMode(true)
                getBinding().data.infoPage.spinRow.setOnItemSelectedListener(
                    object : OnItemSelectedListener {
                        override fun onItemSelected(
                            view: View,
                            position: Int,
                            l: Long
                        ) {
                            val item =
                                getBinding().data.infoPage.spinRow.selectedItem
                                        as GardeningRowSpinnerAdapter.GardeningRowSpinnerItem?

                            getVm().rowId = item?.guid ?: ""
                            // Choosing a row resets culture and variety. The culture list is built
                            // from the row's crops, with the crop of the row's prevalent variety
                            // preselected. The variety list holds all varieties of the row.
                            // Without a prevalent variety the culture spinner is cleared with
                            // position -1.
                            val variety = item?.data?.findPrevalentVariety()
                            val crops = item?.data?.crops
                            val culturesAdapter =
                                GardeningCropSpinnerAdapter.createInstance(
                                    crops ?: listOf(),
                                    AgrohistoryApp.getStringRes(R.string.culture)
                                )
                            getBinding().data.infoPage.spinCulture.adapter = culturesAdapter
                            if (crops != null && variety != null)
                                getBinding().data.infoPage.spinCulture.setSelectedItem(
                                    crops.indexOf(variety.crop)
                                )
                            else getBinding().data.infoPage.spinCulture.setSelectedItem(-1)

                            val varietiesList = item?.data?.varieties
                            val varietiesAdapter =
                                GardeningVarietySpinnerAdapter.createInstance(varietiesList ?: ArrayList())
                            getBinding().data.infoPage.spinVariety.adapter = varietiesAdapter
                            if (varietiesList != null)
                                getBinding().data.infoPage.spinVariety.setSelectedItem(
                                    varietiesList.indexOf(
                                        variety
                                    )
                                )
                            else getBinding().data.infoPage.spinVariety.setSelectedItem(-1)

                            // With a row selected, the trees count becomes the row's number of
                            // trees. With no row it becomes 0 only if the field already holds
                            // text, so an untouched empty field stays empty.
                            val treesCount = item?.data?.trees?.size ?: 0
                            if (item != null || getBinding().data.infoPage.edtTreesCount.text.toString().isNotEmpty())
                                getBinding().data.infoPage.edtTreesCount.setText(treesCount.toString())
                        }

                        override fun onNothingSelected() {

                        }
                    })
            } else {
                getBinding().data.infoPage.txtRow.visibility = View.VISIBLE
                getBinding().data.infoPage.spinRow.visibility = View.GONE

                if (getVm().fitan is GardeningFitan)
                    getBinding().data.infoPage.txtRow.text =
                        AgrohistoryApp.getObjectsCache().getGardeningRow((getVm().fitan as GardeningFitan).rowId)?.number
                        ?: ""

            }

            getBinding().data.infoPage.panCulture.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerCulture.visibility = View.VISIBLE

            // Culture, variety and row part are editable in modes 0 and 2. Mode 1 shows the stored
            // values as plain text instead of spinners.
            if (!getVm().isReadOnly) {
                getBinding().data.infoPage.txtCulture.visibility = View.GONE
                getBinding().data.infoPage.spinCulture.visibility = View.VISIBLE
                getBinding().data.infoPage.spinCulture.setDialogMode(true)
                getBinding().data.infoPage.spinCulture.setOnItemSelectedListener(
                    object : OnItemSelectedListener {
                        override fun onItemSelected(
                            view: View,
                            position: Int,
                            l: Long
                        ) {

                            val item =
                                getBinding().data.infoPage.spinCulture.selectedItem
                                        as GardeningCropSpinnerAdapter.GardeningCropSpinnerItem?

                            getVm().cultureId = item?.guid ?: ""

                            // Picking a culture reloads the variety list from the cached row in
                            // vm.rowId and clears the variety choice. It then rebuilds the stage
                            // list for the chosen crop.
                            val varieties: List<GardeningVarietyWithColor> =
                                AgrohistoryApp.getObjectsCache().getGardeningRow(getVm().rowId)?.varieties
                                    ?: ArrayList()
                            val adapter =
                                GardeningVarietySpinnerAdapter.createInstance(varieties)
                            getBinding().data.infoPage.spinVariety.adapter = adapter

                            getBinding().data.infoPage.spinVariety.setSelectedItem(-1)

                            initStagesList(null, item?.data)
                        }

                        override fun onNothingSelected() {

                        }
                    })
            } else {
                getBinding().data.infoPage.txtCulture.visibility = View.VISIBLE
                getBinding().data.infoPage.spinCulture.visibility = View.GONE

                if (getVm().fitan is GardeningFitan) {
                    // In read-only mode the culture name is found through the record's variety:
                    // the cached variety gives cropId, and the crop is loaded from the database on
                    // the calling thread.
                    val variety =
                        AgrohistoryApp.getObjectsCache().getGardeningVarietiesData()
                            .get((getVm().fitan as GardeningFitan).varietyId)
                    variety?.let {
                        val crop =
                            AppDb.getInstance().DAO()
                                .loadGardeningCrop(it.cropId)
                        crop?.let {
                            getBinding().data.infoPage.txtCulture.text = it.name
                        }
                    }
                }
            }

            getBinding().data.infoPage.panVariety.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerVariety.visibility = View.VISIBLE

            if (!getVm().isReadOnly) {
                getBinding().data.infoPage.txtVariety.visibility = View.GONE
                getBinding().data.infoPage.spinVariety.visibility = View.VISIBLE
                getBinding().data.infoPage.spinVariety.setDialogMode(true)
                getBinding().data.infoPage.spinVariety.setOnItemSelectedListener(
                    object : OnItemSelectedListener {
                        override fun onItemSelected(
                            view: View,
                            position: Int,
                            l: Long
                        ) {
                            val item =
                                getBinding().data.infoPage.spinVariety.selectedItem
                                        as GardeningVarietySpinnerAdapter.GardeningVarietySpinnerItem?
                            getVm().varietyId = item?.guid ?: ""
                        }

                        override fun onNothingSelected() {

                        }
                    })
            } else {
                getBinding().data.infoPage.txtVariety.visibility = View.VISIBLE
                getBinding().data.infoPage.spinVariety.visibility = View.GONE

                if (getVm().fitan is GardeningFitan)
                    AgrohistoryApp.getObjectsCache().getGardeningVarietiesData()
                        .get((getVm().fitan as GardeningFitan).varietyId)?.let {
                            getBinding().data.infoPage.txtVariety.text = it.name
                        }

            }

            getBinding().data.infoPage.panRowPart.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerRowPart.visibility = View.VISIBLE

            if (!getVm().isReadOnly) {
                getBinding().data.infoPage.txtRowPart.visibility = View.GONE
                getBinding().data.infoPage.spinRowPart.visibility = View.VISIBLE
            } else {
                getBinding().data.infoPage.txtRowPart.visibility = View.VISIBLE
                getBinding().data.infoPage.spinRowPart.visibility = View.GONE

                if (getVm().fitan is GardeningFitan)
                    getBinding().data.infoPage.txtRowPart.text =
                        U.valueFromStringArray(
                            R.array.row_parts,
                            (getVm().fitan as GardeningFitan?)?.rowPart,
                            "?"
                        )

            }

            getBinding().data.infoPage.panTreesCount.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerTreesCount.visibility = View.VISIBLE

            // The trees count stays editable in mode 2 as well as mode 0. The stored count of a
            // gardening record is copied into the edit field, and only mode 1 shows it as text.
            if (getVm().mode != 1) {
                getBinding().data.infoPage.txtTreesCount.visibility = View.GONE
                getBinding().data.infoPage.edtTreesCount.visibility = View.VISIBLE
                if (getVm().fitan is GardeningFitan)
                    getBinding().data.infoPage.edtTreesCount.setText(
                        (getVm().fitan as GardeningFitan).treeCount.toString()
                    )
            } else {
                getBinding().data.infoPage.txtTreesCount.visibility = View.VISIBLE
                getBinding().data.infoPage.edtTreesCount.visibility = View.GONE

                if (getVm().fitan is GardeningFitan)
                    getBinding().data.infoPage.txtTreesCount.text =
                        (getVm().fitan as GardeningFitan?)?.treeCount.toString()
            }

        } else {
            getBinding().data.infoPage.panRow.visibility = View.GONE
            getBinding().data.infoPage.dividerRow.visibility = View.GONE

            getBinding().data.infoPage.panVariety.visibility = View.GONE
            getBinding().data.infoPage.dividerVariety.visibility = View.GONE

            getBinding().data.infoPage.panCulture.visibility = View.GONE
            getBinding().data.infoPage.dividerCulture.visibility = View.GONE

            getBinding().data.infoPage.panRowPart.visibility = View.GONE
            getBinding().data.infoPage.dividerRowPart.visibility = View.GONE

            getBinding().data.infoPage.panTreesCount.visibility = View.GONE
            getBinding().data.infoPage.dividerTreesCount.visibility = View.GONE
        }

        // The template label appears only when templates are available, and it is hidden for a
        // task without a templateId. Otherwise it shows the template's formatted name, or the
        // no-template text wrapped in angle brackets.
        getBinding().data.tvFitanTemplate.apply {
            if (availableTemplates.isNotEmpty()) {
                if (getVm().task != null && getVm().task!!.templateId == null) {
                    visibility = View.GONE
                } else {
                    val templateName: CharSequence =
                        if (getVm().template == null) "<" + AgrohistoryApp.getStringRes(R.string.no_template) + ">"
                        else getVm().template!!.formattedName
                    visibility = View.VISIBLE
                    text = AgrohistoryApp.getTextRes(R.string.template_name, templateName)
                }

            } else visibility = View.GONE
        }

        // Control acts have no field panel. Modes 1 and 2 show the field as fixed text with its
        // crop rotation colours, and only add mode gets the selectable spinner.
        if (getVm().controlActMode) {
            getBinding().data.infoPage.panCropfield.visibility = View.GONE
            getBinding().data.infoPage.dividerCropfield.visibility = View.GONE
        } else if (getVm().mode != 0) {
            getBinding().data.infoPage.layoutCropfieldEdit.visibility = View.GONE
            getBinding().data.infoPage.layoutCropfield.visibility = View.VISIBLE

            val isCropfield = mapObject is Cropfield
            if (isCropfield) {
                // Crop rotations are observed by the field's fixedId for the view's lifetime. On
                // each emission, the two predicates built from the current year pick the rotations
                // called current and last, and both go to displayCropfieldCultures.
                AppDb.getInstance().DAO().loadCropRotationsAsync((mapObject as Cropfield).fixedId)
                    .observe(viewLifecycleOwner) { cropRotations ->
                        val currentYear = AgrohistoryApp.getCurrentUser().currentYear
                        val lastCropRotation =
                            findFirstInArray(cropRotations.toTypedArray(), LastCropRotationPredicate(currentYear))
                        val currentCropRotation =
                            findFirstInArray(cropRotations.toTypedArray(), CurrentCropRotationPredicate(currentYear))
                        CropfieldSpinnerAdapter.displayCropfieldCultures(
                            getBinding().root,
                            currentCropRotation,
                            lastCropRotation
                        )
                    }
            } else {
                getBinding().data.infoPage.viewColor1.visibility = View.GONE
                getBinding().data.infoPage.txtArrow.visibility = View.GONE
                getBinding().data.infoPage.viewColor2.visibility = View.GONE
            }

            if (isCropfield) {
                getBinding().data.infoPage.tvCropfield.text =
                    (mapObject as Cropfield).getFieldNameWithLayerAndCulture()
            } else if (mapObject != null) {
                // Any map object that is not a Cropfield is cast to GardeningSection to read its
                // number and layer name.
                getBinding().data.infoPage.tvCropfield.text =
                    AgrohistoryApp.getStringRes(
                        R.string.section_no_with_layer,
                        (mapObject as GardeningSection).number,
                        (mapObject as GardeningSection).layerName
                        )
            }
        } else {

            // A read-only field choice disables the spinner and hides the map picker. The
            // selection listener below is still attached and records the preselected entry.
            if (getVm().cropfieldIsReadonly) {
                getBinding().data.infoPage.spinCropfield.setEnabled(false)
                getBinding().data.infoPage.ivCropfieldPick.visibility = View.GONE
            }

            getBinding().data.infoPage.spinCropfield.setDialogMode(true)

            getBinding().data.infoPage.spinCropfield.setOnItemSelectedListener(
                object : OnItemSelectedListener {
                    override fun onItemSelected(p0: View?, p1: Int, p2: Long) {
                        if (AgrohistoryApp.isGardening()) {
                            val item =
                                (getBinding().data.infoPage.spinCropfield.selectedItem
                                        as GardeningSectionSpinnerAdapter.GardeningSectionSpinnerItem?)

                            // In gardening mode featureId is reassigned only when it changes. The
                            // row spinner is rebuilt from the section's rows on every selection
                            // and left without a selected row.
                            val featureId = item?.guid ?: ""

                            if (featureId != getVm().featureId) {
                                getVm().featureId = featureId
                            }

                            getBinding().data.infoPage.spinRow.adapter =
                                GardeningRowSpinnerAdapter.createInstance(
                                    item?.data?.rows ?: ArrayList(),
                                    AgrohistoryApp.getStringRes(R.string.row)
                                )
                            getBinding().data.infoPage.spinRow.setSelectedItem(-1)
                        } else {
                            val item =
                                (getBinding().data.infoPage.spinCropfield.selectedItem
                                        as CropfieldSpinnerAdapter.CropfieldSpinnerItem?)

                            val featureId = item?.data?.featureId ?: ""

                            // A different field makes field-bound parameters stale. The parameter
                            // with fixed id 3 is cleared and its options are rebuilt through
                            // initStagesList, and the parameter with fixed id 24 receives the
                            // field's lastNdvi formatted in the invariant locale.
                            if (featureId != getVm().featureId) {
                                getVm().featureId = featureId
                                Fitoanalyze.getParamByFixedId(getVm().fitanParams, 3)?.value = null
                                initStagesList(getVm().featureId, null)

                                item?.data?.let { data ->
                                    Fitoanalyze.getParamByFixedId(getVm().fitanParams, 24)?.setValueAndUpdateUi(
                                        data.lastNdvi.toInvariantLocale()
                                    )
                                }
                            }
                        }
                    }

                    override fun onNothingSelected() {

                    }
                })

            // The map opens in pick mode and gets the previous map state. The chosen shape is
            // stored in pickedField, and the callback returns true. onViewStateRestored applies
            // the choice when this fragment's view is restored.
            getBinding().data.infoPage.ivCropfieldPick.setOnClickListener {
                val prevState = AgrohistoryApp.getMapManager().getState()

                AgrohistoryApp.getMapManager().doChangeMode(MapModePickField { field ->
                    pickedField = field
                    true
                })

                // the map opens in field picking mode
                AgrohistoryApp.getMainActivity()?.setCurrentFragment(
                    AgrohistoryApp.getMapManager().getMapFragment().get(),
                    true,
                    prevState
                )
            }
        }

        // The crop pile panel and its divider appear only when the ViewModel holds a crop pile,
        // from the arguments or loaded for the record.
        if (getVm().cropPile != null) {
            getBinding().data.infoPage.panCropPile.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerCropPile.visibility = View.VISIBLE
        } else {
            getBinding().data.infoPage.panCropPile.visibility = View.GONE
            getBinding().data.infoPage.dividerCropPile.visibility = View.GONE
        }

        getVm().cropPile?.let {
            getBinding().data.infoPage.txtCropPile.text = it.name
        }

        // Area selection on the map is offered only for a new plain inspection outside gardening.
        // In every other case its panel and divider are hidden.
        if (AgrohistoryApp.isGardening() || getVm().mode != 0 || getVm().controlActMode) {
            getBinding().data.infoPage.panSelectArea.visibility = View.GONE
            getBinding().data.infoPage.dividerSelectArea.visibility = View.GONE
        } else getBinding().data.infoPage.txtSelectArea.setOnClickListener {
            clickSelectArea()
        }

        if (AgrohistoryApp.isGardening()) {
            val fitan =
                if (getVm().fitan is GardeningFitan) getVm().fitan as GardeningFitan else null
            fitan?.let {
                if (getVm().isReadOnly) {
                    getBinding().data.infoPage.spinStateLayout.visibility = View.GONE

                    // In read-only mode the state panel appears only when the record's state list
                    // is non-empty and its first entry is not -1. The state text comes from
                    // stateToString.
                    if (it.getStates().isNotEmpty() && it.getStates()[0] != -1) {
                        getBinding().data.infoPage.panState.visibility = View.VISIBLE
                        getBinding().data.infoPage.dividerSelectArea.visibility = View.VISIBLE

                        getBinding().data.infoPage.tvState.visibility = View.VISIBLE
                        getBinding().data.infoPage.tvState.text = it.stateToString()
                    } else {
                        getBinding().data.infoPage.panState.visibility = View.GONE
                        getBinding().data.infoPage.dividerSelectArea.visibility = View.GONE
                    }
                }
            }

            // The clear icon unchecks every state and resets the spinner to no selection. The
            // selection listener below copies the adapter's checked items into vm.multiState,
            // which initStatesList uses when there is no record.
            getBinding().data.infoPage.ivClearState.setOnClickListener {
                (getBinding().data.infoPage.spinMultiState.adapter as StateFilterSpinnerAdapter).setCheckedItems(
                    arrayOf()
                )
                getBinding().data.infoPage.spinMultiState.setSelectedItem(-1)
            }

            getBinding().data.infoPage.spinMultiState.visibility = View.VISIBLE
            getBinding().data.infoPage.spinMultiState.setDialogMode(true)
            getBinding().data.infoPage.spinMultiState.setOnItemSelectedListener(
                object : OnItemSelectedListener {
                    override fun onItemSelected(p0: View?, p1: Int, p2: Long) {
                        getVm().multiState =
                            (getBinding().data.infoPage.spinMultiState.adapter as StateFilterSpinnerAdapter?)?.checkedItems
                    }

                    override fun onNothingSelected() {

                    }
                })
        } else {
            getBinding().data.infoPage.panState.visibility = View.GONE
            getBinding().data.infoPage.dividerState.visibility = View.GONE
        }

        if (AgrohistoryApp.isGardening()) {
            val fitan = getVm().fitan as GardeningFitan?
            if (getVm().isReadOnly) {
                getBinding().data.infoPage.spinStageLayout.visibility = View.GONE
                if (fitan?.stage != null) {
                    getBinding().data.infoPage.panCultureStage.visibility = View.VISIBLE
                    getBinding().data.infoPage.dividerCultureStage.visibility = View.VISIBLE

                    getBinding().data.infoPage.tvStage.visibility = View.VISIBLE
                    val value = fitan.stage!!
                    val values = AgrohistoryApp.getStringArrayRes(R.array.gardening_fitan_stages)
                    // The stored stage indexes the gardening_fitan_stages array only after a
                    // bounds check. A value outside the array leaves the text view unchanged.
                    if ((value >= 0) && (value < values.size)) getBinding().data.infoPage.tvStage.text =
                        values[value]
                } else {
                    getBinding().data.infoPage.panCultureStage.visibility = View.GONE
                    getBinding().data.infoPage.dividerCultureStage.visibility = View.GONE
                }
            }

            getBinding().data.infoPage.spinStage.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Callbacks for the position already stored are ignored, so
                        // vm.selectedStagePosition and its SavedStateHandle entry are written only
                        // when the position changes.
                        if (position == getVm().selectedStagePosition) return

                        getVm().selectedStagePosition = position
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {

                    }
                }

            getBinding().data.infoPage.ivClearStage.setOnClickListener {
                // Position 0 of the stage and danger degree spinners is the hint row added by
                // NothingSelectedSpinnerAdapter. doSaveFitan turns position 0 into no stage or a
                // null danger degree, so selecting it clears the choice.
                getBinding().data.infoPage.spinStage.setSelection(0)
            }
        } else {
            getBinding().data.infoPage.panCultureStage.visibility = View.GONE
            getBinding().data.infoPage.dividerCultureStage.visibility = View.GONE
        }

        if (AgrohistoryApp.isGardening()) {
            val fitan = getVm().fitan as GardeningFitan?
            fitan?.let {
                if (getVm().isReadOnly) {
                    getBinding().data.infoPage.spinDangerDegreeLayout.visibility = View.GONE
                    // In read-only mode the danger degree is shown as text only when the record
                    // has one; otherwise its panel is hidden. The spinner layout is always hidden
                    // in that mode.
                    if (it.dangerDegree != null) {
                        getBinding().data.infoPage.panDangerDegree.visibility = View.VISIBLE
                        getBinding().data.infoPage.dividerState.visibility = View.VISIBLE

                        getBinding().data.infoPage.tvDangerDegree.visibility = View.VISIBLE
                        getBinding().data.infoPage.tvDangerDegree.text = it.dangerDegreeToString()
                    } else {
                        getBinding().data.infoPage.panDangerDegree.visibility = View.GONE
                        getBinding().data.infoPage.dividerState.visibility = View.GONE
                    }
                }
            }

            getBinding().data.infoPage.ivClearDangerDegree.setOnClickListener {
                getBinding().data.infoPage.spinDangerDegree.setSelection(0)
            }
        } else {
            getBinding().data.infoPage.panDangerDegree.visibility = View.GONE
            getBinding().data.infoPage.dividerDangerDegree.visibility = View.GONE
        }

        // The date is fixed on the first call. Control acts use creationDateTime and inspections
        // use fitanDateTime, each taken from the record or else from the current time. Later calls
        // keep the stored value, so redraws do not move it.
        if (getVm().controlActMode) {
            if (getVm().creationDateTime == null) getVm().creationDateTime =
                getVm().fitan?.creationDate ?: OffsetDateTime.now()
        } else {
            if (getVm().fitanDateTime == null) getVm().fitanDateTime =
                getVm().fitan?.fitanDate ?: OffsetDateTime.now()
        }

        if (getVm().controlActMode) {
            getBinding().data.infoPage.txtFitanDate.text =
                getVm().creationDateTime?.toDateTimeString()
        } else {
            getBinding().data.infoPage.txtFitanDate.text =
                getVm().fitanDateTime?.toDateTimeString()

            // The date can be changed only for a new inspection, and only when
            // Fitoanalyze.dateChangeEnabled() allows it.
            if (getVm().mode == 0 && Fitoanalyze.dateChangeEnabled()) {
                getBinding().data.infoPage.txtFitanDate.setOnClickListener {
                    showDateDialog()
                }
            }
        }

        // The comment panel is hidden in add mode and for control acts. Tapping it opens
        // CommentsFragment for vm.fitanId.
        getBinding().data.infoPage.panComment.visibility =
            if (getVm().controlActMode ||
                (getVm().mode == 0)
            ) View.GONE else View.VISIBLE
        getBinding().data.infoPage.dividerComment.visibility =
            if (getBinding().data.infoPage.panComment.visibility == View.VISIBLE)
                View.VISIBLE else View.GONE

        if (getVm().mode != 0) {
            // The last comment is stored as HTML and is rendered in legacy mode. A record without
            // comments shows an empty text.
            val lastComment = getVm().fitan?.lastComment
            getBinding().data.infoPage.txtFitanComment.text =
                if (lastComment != null) Html.fromHtml(lastComment.text, Html.FROM_HTML_MODE_LEGACY) else ""
        }

        getBinding().data.infoPage.layoutFitanComment.setOnClickListener {
            ma.setCurrentFragment(
                CommentsFragment.newInstance(getVm().fitanId, false),
                true,
                null
            )
        }

        // In read-only mode the note panel appears only when the record has a note. In the
        // editable modes it is always shown with the edit field, which modes 1 and 2 prefill from
        // the record.
        getBinding().data.infoPage.panNote.visibility =
            if (if (getVm().isReadOnly) getVm().fitan?.note != null else true) View.VISIBLE else View.GONE
        getBinding().data.infoPage.dividerNote.visibility =
            if (getBinding().data.infoPage.panNote.visibility == View.VISIBLE)
                View.VISIBLE else View.GONE

        getBinding().data.infoPage.edtFitanNote.visibility =
            if (!getVm().isReadOnly) View.VISIBLE else View.GONE

        if (getVm().mode != 0)
            getBinding().data.infoPage.edtFitanNote.setText(
                getVm().fitan?.note ?: ""
            )

        getBinding().data.infoPage.txtFitanNote.visibility =
            if (getVm().isReadOnly) View.VISIBLE else View.GONE
        if (getVm().isReadOnly) {
            getBinding().data.infoPage.txtFitanNote.text = getVm().fitan?.note ?: ""
            getBinding().data.infoPage.txtFitanNote.makeResizable(3, true)
        }

        // Items chosen in AddItemFromDirFragment return under "dirItemResult". The item's class
        // picks the list, with the gardening and field variants sharing one list, and
        // GardeningDamageItem goes to damages. Tab colours are refreshed afterwards because they
        // depend on whether the lists are empty.
        setFragmentResultListener("dirItemResult") { requestKey, bundle ->
            val result = bundle.getSerializable("result")
            if (result is FitoanalyzeDiseaseItem || result is GardeningDiseaseItem) {
                getVm().diseaseAdapter.addItem(result as FitoanalyzeResultItem, getVm().fitanId)
            } else if (result is FitoanalyzeVerminItem || result is GardeningVerminItem) {
                getVm().verminAdapter.addItem(
                    result as FitoanalyzeResultItem,
                    getVm().fitanId
                )
            } else if (result is FitoanalyzeWeedItem || result is GardeningWeedItem) {
                getVm().weedAdapter.addItem(
                    result as FitoanalyzeResultItem,
                    getVm().fitanId
                )
            } else if (result is GardeningDamageItem) {
                getVm().damageAdapter.addItem(
                    result as FitoanalyzeResultItem,
                    getVm().fitanId
                )
            }

            setTabsColor()
        }

        // A chosen inventory item is added to the manager, and the manager's request is copied
        // into vm. hasUnsavedData and setTabsVisibility read that copy, and the hint hides once a
        // request exists.
        setFragmentResultListener("inventoryItemResult") { requestKey, bundle ->
            inventoryRequestManager?.addInventoryItem(bundle.getSerializable("result") as InventoryRequestItem)
            getVm().inventoryRequest = inventoryRequestManager?.inventoryRequest

            getBinding().data.tvAddInventoryRequestHint.visibility =
                if (!getVm().isReadOnly && getVm().inventoryRequest == null) View.VISIBLE else View.GONE
        }

        // Tapping an existing result opens AddItemFromDirFragment with that item and the field's
        // area: Cropfield.factSquare, GardeningSection.square, or null when the field is not
        // cached. Only the "_inventoryRequest" type without a field is refused with a warning
        // toast.
        val addResultItemClickListener: (String, FitoanalyzeResultItem?) -> Unit = { dirType, item ->
            val field: DrawableShape? = if (AgrohistoryApp.isGardening()) {
                AgrohistoryApp.getObjectsCache().getGardeningSection(getVm().featureId)
            } else {
                AgrohistoryApp.getObjectsCache().getCropfieldByFeatureId(getVm().featureId)
            }

            if ((field == null) && (dirType == "_inventoryRequest")) {
                Toast.makeText(ma, R.string.warning_empty_field, Toast.LENGTH_SHORT)
                    .show()
            } else {
                val factSquare: Double? =
                    if (field is Cropfield) field.factSquare else (field as? GardeningSection)?.square

                AgrohistoryApp.getMainActivity()!!.setCurrentFragment(
                    AddItemFromDirFragment.newInstance(
                        dirType,
                        item,
                        factSquare,
                        null,
                        null,
                        null,
                        null,
                        ArrayList()
                    ),
                    true,
                    null
                )
            }
        }

        getVm().diseaseAdapter.onItemClickListener = addResultItemClickListener

        // Deleting a result can leave a list empty, so the tab colours are recomputed after each
        // deletion.
        getVm().diseaseAdapter.onItemDeleteListener = {
            setTabsColor()
        }

        getVm().weedAdapter.onItemClickListener = addResultItemClickListener

        getVm().weedAdapter.onItemDeleteListener = {
            setTabsColor()
        }

        getVm().verminAdapter.onItemClickListener = addResultItemClickListener

        getVm().verminAdapter.onItemDeleteListener = {
            setTabsColor()
        }

        getVm().damageAdapter.onItemClickListener = addResultItemClickListener

        // The floating buttons pass directory type strings that also name the ViewModel's result
        // adapters. "_inventoryRequest" additionally requires a selected field; see addResult.
        getBinding().data.fabAddDisease.setOnClickListener {
            addResult(this, "DiseasesController")
        }
        getBinding().data.fabAddWeed.setOnClickListener {
            addResult(this, "WeedsController")
        }
        getBinding().data.fabAddVermin.setOnClickListener {
            addResult(this, "VerminController")
        }
        getBinding().data.fabAddDamage.setOnClickListener {
            addResult(this, "_damages")
        }
        getBinding().data.fabAddInventoryRequest.setOnClickListener {
            addResult(this, "_inventoryRequest")
        }

        getBinding().data.rvDiseases.adapter = getVm().diseaseAdapter
        getBinding().data.rvWeeds.adapter = getVm().weedAdapter
        getBinding().data.rvVermin.adapter = getVm().verminAdapter
        getBinding().data.rvDamages.adapter = getVm().damageAdapter

        // Editable modes build the parameter list here only while vm holds none, so values
        // restored through setFitanParams survive recreation. In mode 1 outside gardening, the
        // lists come from reloadParams in onViewCreated instead.
        if (!getVm().isReadOnly) {

            val fitanParams =
                if (getVm().fitanParams.isEmpty()) Fitoanalyze.getParameters(
                    getVm().fitan,
                    getVm().task,
                    getVm().template,
                    getVm().isReadOnly,
                    null
                )
                    .also { getVm().setFitanParams(it) }
                else {
                    getVm().fitanParams
                }

            // This copy is taken after the list exists, so it reflects either the freshly built
            // value or one restored through setFitanParams.
            savedStageParamValue = Fitoanalyze.getParamByFixedId(getVm().fitanParams, 3)?.value

            getBinding().data.fitanParamsList.adapter =
                FitanParamsAdapter.newInstance(
                    fitanParams.filter { it.isMain }, getVm().isReadOnly,
                    getVm().template?.paramsDependencies ?: listOf(),
                    "main"
                )

            getBinding().data.fitanAdditionalParamsList.adapter =
                FitanParamsAdapter.newInstance(
                    fitanParams.filter { !it.isMain }, getVm().isReadOnly,
                    getVm().template?.paramsDependencies ?: listOf(),
                    "additional"
                )

            // When a field is already known, as with a task or a feature argument, the stage
            // options are built now instead of waiting for a spinner change.
            if (getVm().featureId.isNotEmpty()) {
                initStagesList(getVm().featureId, null)
            }
        }


        // the picture list is rebuilt when it is missing or the record has sync flags set
        if ((getVm().picsAdapter == null) ||
            ((getVm().fitan?.syncStatus
                ?: 0) and 3) != 0
        ) {
            // For example, syncStatus 2 gives 2 and 3 = 2, so the adapter is rebuilt from the
            // record. syncStatus 8 gives 0, so an existing adapter is kept. The placeholder
            // drawable differs between control acts and inspections.
            getVm().picsAdapter = ImageRecyclerViewAdapter(
                if (getVm().controlActMode) R.drawable.control_act else R.drawable.fitan_large
            )

            getVm().picsAdapter!!.setReadOnly(getVm().isReadOnly)

            // In modes 1 and 2 the record's images are copied, skipping those whose
            // persistent.dbStatus equals 1. An image whose URI fails isValidImageUri becomes a
            // default image instead. An exception during the copy is printed and the partly filled
            // list is kept, and an empty result gets the placeholder.
            if (getVm().mode != 0) {
                try {
                    getVm().fitan!!.images.forEach {
                        if (it.persistent.dbStatus != 1) {
                            if (!ImageUtil.isValidImageUri(it.image as Uri?, false)) {
                                getVm().picsAdapter!!.addDefaultImage()
                                return@forEach
                            }

                            getVm().picsAdapter!!.addImage(it)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                if (getVm().picsAdapter!!.itemCount == 0) getVm().picsAdapter!!.addDefaultImage()
            } else getVm().picsAdapter!!.addDefaultImage()
        }

        getVm().picsAdapter!!.setOnItemClickListener(ImageClickListener())

        // The also block writes the adapter back through the ViewModel setter. The RecyclerView's
        // own state saving is switched off, and in the editable modes an ItemTouchHelper built
        // from the adapter's callback is attached.
        getVm().picsAdapter
            .also {
                getVm().picsAdapter = it
            }
            .let { adapter ->
                rvFitanPics.isSaveEnabled = false
                rvFitanPics.adapter = adapter

                if (!getVm().isReadOnly) {
                    val callback: ItemTouchHelper.Callback =
                        ImageRecyclerViewAdapter.SimpleItemTouchHelperCallback(adapter)
                    val itemTouchHelper = ItemTouchHelper(callback)
                    itemTouchHelper.attachToRecyclerView(rvFitanPics)
                }
            }

        if (getVm().isReadOnly)
            floatButtonPhoto.hide()
        else {
            // When taking photos from the gallery is disabled, the camera starts at once.
            // Otherwise a popup offers the camera and the gallery, and each entry is handled as
            // consumed.
            floatButtonPhoto.setOnClickListener {
                if (AgrohistoryApp.getCurrentUser().disablePhotoFromGallery) {
                    clickCamera()
                } else {
                    val popup = PopupMenu(
                        ma,
                        floatButtonPhoto
                    )
                    popup.menuInflater.inflate(
                        R.menu.fitan_add_fragment_foto,
                        popup.menu
                    )
                    popup.menu.findItem(R.id.menuGallery).isVisible =
                        !AgrohistoryApp.getCurrentUser().disablePhotoFromGallery

                    popup.setOnMenuItemClickListener { item ->
                        if (item.itemId == R.id.menuCamera) {
                            clickCamera()
                            true
                        } else if (item.itemId == R.id.menuGallery) {
                            clickGallery(false)
                            true
                        } else false
                    }

                    popup.show()
                }
            }

            floatButtonPhoto.bringToFront()
        }

        if (getVm().isReadOnly)
            floatButtonVideo.hide()
        else {
            // The video button follows the same rules as the photo button but calls clickVideo or
            // clickGallery(true).
            floatButtonVideo.setOnClickListener {
                if (AgrohistoryApp.getCurrentUser().disablePhotoFromGallery) {
                    clickVideo()
                } else {
                    val popup = PopupMenu(
                        ma,
                        floatButtonVideo
                    )
                    popup.menuInflater.inflate(
                        R.menu.fitan_add_fragment_foto,
                        popup.menu
                    )
                    popup.menu.findItem(R.id.menuGallery).isVisible =
                        !AgrohistoryApp.getCurrentUser().disablePhotoFromGallery

                    popup.setOnMenuItemClickListener { item ->
                        if (item.itemId == R.id.menuCamera) {
                            clickVideo()
                            true
                        } else if (item.itemId == R.id.menuGallery) {
                            clickGallery(true)
                            true
                        } else false
                    }

                    popup.show()
                }
            }

            floatButtonVideo.bringToFront()
        }

        if (getVm().isReadOnly)
            getBinding().data.floatButtonQr.hide()
        else {
            // checkPermissions with request code 3 gates the scanner. When it returns false the
            // click ends, and the lambda it receives opens the same QrScannerFragment.
            getBinding().data.floatButtonQr.setOnClickListener {
                // the scanner opens right away or after the camera permission is granted
                if (!U.checkPermissions(
                        AgrohistoryApp.getMainActivity(),
                        3,
                        {
                            AgrohistoryApp.getMainActivity()?.setCurrentFragment(
                                QrScannerFragment(), true, null
                            )
                        },
                        AgrohistoryApp.getStringRes(R.string.camera_permission_needed)
                    )
                ) return@setOnClickListener

                AgrohistoryApp.getMainActivity()?.setCurrentFragment(
                    QrScannerFragment(), true, null
                )
            }

            getBinding().data.floatButtonQr.bringToFront()
        }

        // The experimental flag exists only for plain inspections outside gardening. The checkbox
        // is used in the editable modes, and mode 1 shows a label only when the record is marked
        // experimental.
        if (!AgrohistoryApp.isGardening() && !getVm().controlActMode) {
            getBinding().data.infoPage.cbFitanExperimental.visibility =
                if (!getVm().isReadOnly) {
                    View.VISIBLE
                } else View.GONE
            // The checkbox starts checked only in an editable mode for a stored Fitoanalyze whose
            // experimental flag is true. A new record starts unchecked.
            getBinding().data.infoPage.cbFitanExperimental.isChecked =
                (!getVm().isReadOnly) &&
                        (getVm().fitan != null) &&
                        ((getVm().fitan as Fitoanalyze?)?.experimental ?: false)

            getBinding().data.infoPage.tvFitanExperimental.visibility =
                if (getVm().isReadOnly &&
                    (getVm().fitan != null) &&
                    ((getVm().fitan as Fitoanalyze?)?.experimental ?: false)
                ) View.VISIBLE else View.GONE
        } else {
            getBinding().data.infoPage.cbFitanExperimental.visibility = View.GONE
            getBinding().data.infoPage.tvFitanExperimental.visibility = View.GONE
        }

        getBinding().data.fabAddDisease.visibility =
            if (!getVm().isReadOnly) View.VISIBLE else View.GONE
        getBinding().data.fabAddWeed.visibility =
            if (!getVm().isReadOnly) View.VISIBLE else View.GONE
        getBinding().data.fabAddVermin.visibility =
            if (!getVm().isReadOnly) View.VISIBLE else View.GONE
        getBinding().data.fabAddDamage.visibility =
            if (!getVm().isReadOnly) View.VISIBLE else View.GONE

        // Each hint appears when its list is editable and empty. onItemsChanged keeps it in step
        // as items are added or removed.
        getBinding().data.tvAddDiseaseHint.visibility =
            if (!getVm().isReadOnly && getVm().diseaseAdapter.isEmpty()) View.VISIBLE else View.GONE
        getVm().diseaseAdapter.onItemsChanged = {
            getBinding().data.tvAddDiseaseHint.visibility =
                if (!getVm().isReadOnly && it.isEmpty()) View.VISIBLE else View.GONE
        }

        getBinding().data.tvAddVerminHint.visibility =
            if (!getVm().isReadOnly && getVm().verminAdapter.isEmpty()) View.VISIBLE else View.GONE
        getVm().verminAdapter.onItemsChanged = {
            getBinding().data.tvAddVerminHint.visibility =
                if (!getVm().isReadOnly && it.isEmpty()) View.VISIBLE else View.GONE
        }

        getBinding().data.tvAddWeedHint.visibility =
            if (!getVm().isReadOnly && getVm().weedAdapter.isEmpty()) View.VISIBLE else View.GONE
        getVm().weedAdapter.onItemsChanged = {
            getBinding().data.tvAddWeedHint.visibility =
                if (!getVm().isReadOnly && it.isEmpty()) View.VISIBLE else View.GONE
        }

        getBinding().data.tvAddDamageHint.visibility =
            if (!getVm().isReadOnly && getVm().damageAdapter.isEmpty()) View.VISIBLE else View.GONE
        getVm().damageAdapter.onItemsChanged = {
            getBinding().data.tvAddDamageHint.visibility =
                if (!getVm().isReadOnly && it.isEmpty()) View.VISIBLE else View.GONE
        }

        // The add button is hidden in read-only mode or when the stored Fitoanalyze already has a
        // request. The hint also hides while vm holds a request added on this screen.
        val inventoryRequestExists =
            getVm().isReadOnly || ((getVm().fitan as? Fitoanalyze)?.inventoryRequest != null)
        getBinding().data.fabAddInventoryRequest.visibility =
            if (inventoryRequestExists) View.GONE else View.VISIBLE

        getBinding().data.tvAddInventoryRequestHint.visibility =
            if (inventoryRequestExists || getVm().inventoryRequest != null) View.GONE else View.VISIBLE

        // A new InventoryRequestManager is created on every updateUI call from
        // vm.inventoryRequest, which keeps items added earlier through the inventoryItemResult
        // listener.
        inventoryRequestManager = InventoryRequestManager(
            getBinding().data.inventoryRequest,
            getVm().inventoryRequest,
            inventoryRequestExists,
            getVm().fitanId
        )

        // Tab visibility is computed only now, after the parameter lists and result adapters above
        // are in place, because it depends on both.
        setTabsVisibility()
        setTabsColor()

        // lists that are still empty get filled here
        if (!getVm().isReadOnly) {
            // The count checks keep repeated updateUI calls from rebuilding lists the user has
            // already set. Only spinners that are still empty get their adapters.
            if (AgrohistoryApp.isGardening() && getBinding().data.infoPage.spinMultiState.count == 0) {
                initStatesList()
            }

            if (AgrohistoryApp.isGardening() && getBinding().data.infoPage.spinStage.count == 0) {
                initStagesList(
                    getVm().featureId,
                    null
                )
            }

            // The field spinner is set up only in add mode. The non-gardening version also passes
            // a callback that receives the spinner and fills the parameter with fixed id 24 from
            // the selected field's lastNdvi.
            if (getVm().mode == 0 &&
                getBinding().data.infoPage.spinCropfield.count == 0
            ) {
                if (AgrohistoryApp.isGardening()) {
                    GardeningSectionSpinnerAdapter.initGardeningSectionSpinner(
                        getBinding().data.infoPage.spinCropfield,
                        AgrohistoryApp.getContext()
                            .getString(R.string.block_autodetection_undefined),
                        getVm().featureId,
                        false,
                        null
                    )
                } else CropfieldSpinnerAdapter.initCropfieldSpinner(
                    this,
                    getBinding().data.infoPage.spinCropfield,
                    AgrohistoryApp.getContext()
                        .getString(R.string.field_autodetection_undefined),
                    getVm().featureId,
                    null,
                    false,
                    getVm().cropfieldIsReadonly
                ) { spinner ->
                    (spinner.selectedItem as CropfieldSpinnerAdapter.CropfieldSpinnerItem?)?.data?.let { data ->
                        Fitoanalyze.getParamByFixedId(getVm().fitanParams, 24)?.setValueAndUpdateUi(data.lastNdvi.toInvariantLocale())
                    }
                }
            }

            if (AgrohistoryApp.isGardening() && getBinding().data.infoPage.spinDangerDegree.count == 0) {
                initDangerDegreesList()
            }

            if (AgrohistoryApp.isGardening() && getBinding().data.infoPage.spinRowPart.count == 0)
                initRowPartList()

            // A new record without any area point asks setMyLocation for the current position.
            if (getVm().selectedAreaPoints.isEmpty()) setMyLocation()
        }
    }

    /**
     * Opens AddItemFromDirFragment for a new item of the given directory type, with the area of
     * the field in vm: factSquare for a Cropfield, square for a GardeningSection, null otherwise.
     * The inventory request type is refused with a toast when no field is found.
     */
    private fun addResult(fragment: FitAnAddFragment, objectsList: String,) {
        val sectionOrUnit = if (AgrohistoryApp.isGardening()) AgrohistoryApp.objectsCache.getGardeningSection(fragment.vm.featureId) else AgrohistoryApp.objectsCache.getCropfieldByFeatureId(fragment.vm.featureId)
        if (sectionOrUnit == null && objectsList == "_inventoryRequest") {
            Toast.makeText(fragment.ma, R.string.warning_empty_field, Toast.LENGTH_SHORT).show()
            return
        }

        val square = when (sectionOrUnit) {
            is Cropfield -> sectionOrUnit.factSquare
            else -> (sectionOrUnit as? GardeningSection)?.square
        }

        val fragment = AddItemFromDirFragment.newInstance(
            objectsList,
            null,
            square,
            null,
            null,
            null,
            null,
            ArrayList()
        )
        AgrohistoryApp.getMainActivity()!!.setCurrentFragment(fragment, true, null)
    }

    /**
     * Hides tab headers by position, treating the TabLayout's first child as the row of tab views.
     * The nested helper does nothing when that child is missing.
     */
    private fun setTabsVisibility() {
        fun setTabVisibility(index: Int, isVisible: Boolean,) {
            val obj = binding.data.fitanTabs.getChildAt(0) as ViewGroup?
            obj?.getChildAt(index)?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        // The diseases, vermin and weeds rules match. A tab is hidden in control act mode. It is
        // also hidden when the template excludes its kind, unless the task says showOnlySelected
        // is false, and when a task excludes its kind with showOnlySelected true. Otherwise it
        // shows when editable or when items exist. Example: template.isDisease is false and there
        // is no task, so task?.showOnlySelected != false is true and the tab is hidden.
        val showDiseasesTab = !vm.controlActMode && !(vm.template?.isDisease == false && vm.task?.showOnlySelected != false) && !(vm.task != null && !vm.task!!.isDisease && vm.task!!.showOnlySelected) && (vm.diseases.isNotEmpty() || !vm.isReadOnly)
        val showVerminTab = !vm.controlActMode && !(vm.template?.isVermin == false && vm.task?.showOnlySelected != false) && !(vm.task != null && !vm.task!!.isVermin && vm.task!!.showOnlySelected) && (vm.vermin.isNotEmpty() || !vm.isReadOnly)
        val showWeedsTab = !vm.controlActMode && !(vm.template?.isWeed == false && vm.task?.showOnlySelected != false) && !(vm.task != null && !vm.task!!.isWeed && vm.task!!.showOnlySelected) && (vm.weeds.isNotEmpty() || !vm.isReadOnly)
        // Damages exist only in gardening. The inventory tab exists only for plain inspections
        // outside gardening. In read-only mode both show only when there is something to display.
        val showDamagesTab = !vm.controlActMode && AgrohistoryApp.isGardening() && (vm.damages.isNotEmpty() || vm.isReadOnly != true)
        // The parameter tabs show when some parameter of their kind has a value, or, in editable
        // modes, when such a parameter exists at all.
        val showMainParamsTab = vm.hasParamsValues() || (!vm.isReadOnly && vm.fitanParams.any { it.isMain })
        val showAdditionalParamsTab =  vm.hasAdditionalParamsValues() || (!vm.isReadOnly && vm.fitanParams.any { !it.isMain })
        val showInventoryTab = !vm.controlActMode && !AgrohistoryApp.isGardening() && (vm.inventoryRequest != null || !vm.isReadOnly)

        setTabVisibility(1, showMainParamsTab)
        setTabVisibility(3, showDiseasesTab)
        setTabVisibility(4, showWeedsTab)
        setTabVisibility(5, showVerminTab)
        setTabVisibility(6, showDamagesTab)
        setTabVisibility(2, showAdditionalParamsTab)
        setTabVisibility(7, showInventoryTab)
    }

    /**
     * Only tabs that the task requires are coloured: red while their list holds no items, the
     * primary colour otherwise. Without a task nothing changes. The colour goes to the first
     * TextView child of the tab view.
     */
    private fun setTabsColor() {
        fun setTabTextColor(index: Int, color: Int) {
            ((binding.data.fitanTabs.getChildAt(0) as ViewGroup?)?.getChildAt(index) as ViewGroup?)?.children?.firstOrNull { v -> v is TextView }?.let { tv -> (tv as TextView).setTextColor(color) }
        }

        val colorRed = AgrohistoryApp.getColorRes(android.R.color.holo_red_light)
        val colorGreen = AgrohistoryApp.getColorRes(R.color.colorPrimary)

        vm.task?.let {
            if (it.isDisease) setTabTextColor(3, if (vm.diseaseAdapter.allItemsRaw.isEmpty()) colorRed else colorGreen)
            if (it.isWeed) setTabTextColor(4, if (vm.weedAdapter.allItemsRaw.isEmpty()) colorRed else colorGreen)
            if (it.isVermin) setTabTextColor(5, if (vm.verminAdapter.allItemsRaw.isEmpty()) colorRed else colorGreen)
        }
    }

    /**
     * Inflates the binding. In portrait the picture area gets a third of the display height, so a
     * 2400 px display gives 800 px. Landscape keeps the height set in the layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCropfieldFitanAddBinding.inflate(inflater, container, false)
        if (ma.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val metrics = DisplayMetrics()
            ma.windowManager.defaultDisplay.getMetrics(metrics)
            val lp = binding.data.layoutFitanPics.layoutParams
            lp.height = metrics.heightPixels / 3
            binding.data.layoutFitanPics.layoutParams = lp
        }
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.data.fitanTabs.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            // The array order matches the TAB_ constants, so a tab's position indexes its page
            // view directly.
            private val tabs = arrayOf(binding.data.infoTab, binding.data.paramsTab, binding.data.additionalParamsTab, binding.data.diseasesTab, binding.data.weedsTab, binding.data.verminTab, binding.data.damagesTab, binding.data.inventoryRequestTab)

            // Selecting a tab hides the page of the previously stored tab and shows the new one.
            // The position is also stored in vm, so it survives recreation.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabs[vm.selectedTab].visibility = View.GONE
                vm.selectedTab = tab?.position ?: 0
                tabs[vm.selectedTab].visibility = View.VISIBLE
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) { }

            // Reselecting runs the same code, so its page is made visible even if another path hid
            // it.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                onTabSelected(tab)
            }

        })
        // Divider lines go under the parameter lists only in read-only mode. The three result
        // lists always get them.
        if (vm.isReadOnly) {
            binding.data.fitanParamsList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            binding.data.fitanAdditionalParamsList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        binding.data.rvDiseases.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        binding.data.rvWeeds.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        binding.data.rvVermin.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // Mode 1: an existing fitan is shown, so it is observed in the database
        if (vm.mode == 1) {
            val fitanObserver = object: androidx.lifecycle.Observer<BaseFitan?> {
                override fun onChanged(fitan: BaseFitan?) {
                    // A null emission means no record is loaded. Going back is posted to the main
                    // looper and allowed without the unsaved-data dialog.
                    if (fitan == null) {
                        Handler(Looper.getMainLooper()).post {
                            allowGoingBack = true
                            AgrohistoryApp.getMainActivity()!!.onBackPressed()
                        }
                    } else {
                        // Each non-null emission replaces the record, its result lists and
                        // adapters in vm, then redraws the screen.
                        vm.updateFitan(fitan)
                        updateUI()
                    }
                }
            }

            if (AgrohistoryApp.isGardening()) {
                AppDb.getInstance().DAO().loadGardeningFitanAsync(vm.fitan!!.fitanId).observe(viewLifecycleOwner, fitanObserver)
                AppDb.getInstance().DAO().loadFitanResultsAsync(vm.fitan!!.fitanId).observe(viewLifecycleOwner,
                    object :
                        androidx.lifecycle.Observer<Array<FitoanalyzeResultDbItem>> {
                        var count = 0
                        override fun onChanged(value: Array<FitoanalyzeResultDbItem>) {
                            // The first call delivers the initial results; reload only on later changes
                            if (++count > 1) {
                                // The new load is observed with the same fitanObserver, so the
                                // refreshed record and its results reach updateUI.
                                AppDb.getInstance().DAO().loadGardeningFitanAsync(vm.fitan!!.fitanId).observe(viewLifecycleOwner, fitanObserver)
                            }
                        }
                    })
            } else {
                // Control acts and inspections come from different DAO queries. An unknown id
                // falls back to an empty string.
                if (vm.controlActMode)
                    AppDb.getInstance().DAO().loadControlActAsync(vm.fitan?.fitanId ?: "").observe(viewLifecycleOwner, fitanObserver)
                else
                    AppDb.getInstance().DAO().loadFitanAsync(vm.fitan?.fitanId ?: "").observe(viewLifecycleOwner, fitanObserver)

                AppDb.getInstance().DAO().loadFitanResultsAsync(vm.fitan?.fitanId ?: "").observe(viewLifecycleOwner,
                    object :
                        androidx.lifecycle.Observer<Array<FitoanalyzeResultDbItem>> {
                        var count = 0
                        override fun onChanged(value: Array<FitoanalyzeResultDbItem>) {
                            // The first call delivers the initial results; reload only on later changes
                            if (++count > 1) {
                                Log.i(TAG, "Fitan results changed. Reloading...")
                                AppDb.getInstance().DAO().loadFitanAsync(vm.fitan?.fitanId ?: "").observe(viewLifecycleOwner, fitanObserver)
                            }
                        }
                    })

                // In mode 1 outside gardening, the stored parameter values are loaded
                // synchronously for the current client and record. They fill the read-only
                // parameter lists once, when the view is created.
                reloadParams(AppDb.getInstance().DAO().loadFitanParamsWithValues(AgrohistoryApp.getCurrentUser().clientId, vm.fitan!!.fitanId))
            }
        } else {
            updateUI()
        }
    }

    /**
     * Rebuilds both parameter lists from stored values. getParameters combines the record, task,
     * template and loadedParams. The result is split by isMain into the two adapters, and vm keeps
     * the full list. Outside gardening the stage options follow the record field's cultureId,
     * which requires that field to be a Cropfield.
     */
    private fun reloadParams(loadedParams: List<FitanParamWithValue>) {
        Log.i(TAG, "Fitan params changed. Reloading...")
        val parameters = Fitoanalyze.getParameters(vm.fitan, vm.task, vm.template, vm.isReadOnly,
            loadedParams)
        binding.data.fitanParamsList.adapter =
            FitanParamsAdapter.newInstance(parameters.filter { it.isMain }, vm.isReadOnly,
                vm.template?.paramsDependencies ?: emptyList(), "main")
        binding.data.fitanAdditionalParamsList.adapter =
            FitanParamsAdapter.newInstance(parameters.filter { !it.isMain }, vm.isReadOnly,
                vm.template?.paramsDependencies ?: emptyList(), "additional")
        vm.setFitanParams(parameters)
        if (!AgrohistoryApp.isGardening()) {
            vm.fitan?.fieldObj?.let {
                customizeStagesParam((it as Cropfield).cultureId)
            }
        }
    }

    /**
     * When the user picked a field on the map in add mode, that field's position is selected in
     * the spinner by guid after the view state is restored. pickedField is then cleared so it
     * applies only once.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (vm.mode == 0) {
            if (pickedField != null) {
                if (AgrohistoryApp.isGardening()) {
                    binding.data.infoPage.spinCropfield.setSelectedItem(
                        (binding.data.infoPage.spinCropfield.adapter
                                as GardeningSectionSpinnerAdapter)
                            .findItemPositionById(pickedField!!.guid)
                    )
                } else {
                    binding.data.infoPage.spinCropfield.setSelectedItem(
                        (binding.data.infoPage.spinCropfield.adapter
                                as CropfieldSpinnerAdapter
                                ).findItemPositionById(pickedField!!.guid)
                    )
                }
                pickedField = null
            }
        }
    }

    /**
     * Works only in add mode while the map fragment exists. A found position replaces an area of
     * zero or one points and records its accuracy. A null result asks the user to turn on
     * location.
     */
    private fun setMyLocation() {
        if (vm.mode != 0) return
        if (AgrohistoryApp.mapManager.mapFragment.get() != null) {
            AgrohistoryApp.mapManager.findMyLocation {
                if (it != null) {
                    if (vm.selectedAreaPoints.size <= 1) {
                        vm.selectedAreaPoints.apply {
                            clear()
                            add(GeoCoord(it.latitude, it.longitude))
                        }
                        vm.selectedAreaPoints = vm.selectedAreaPoints
                        vm.locationAccuracy = it.accuracy.toInt()
                    }
                } else {
                    Toast.makeText(
                        ma,
                        AgrohistoryApp.getStringRes(R.string.turn_on_location),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    // region ==================== обработка изображений ====================

    private fun clickCamera() {
        // Request code 3 is shared with the QR scanner. The `|| return` ends the method when
        // checkPermissions returns false, and the lambda it receives repeats the capture.
        U.checkPermissions(ma,
                3,
                { clickCameraImpl(false) },
                AgrohistoryApp.getStringRes(R.string.camera_permission_needed)
            ) || return

        clickCameraImpl(false)
    }

    /**
     * Video uses request code 4 and a message naming both the camera and the microphone. Otherwise
     * it follows clickCamera.
     */
    private fun clickVideo() {
        U.checkPermissions(ma,
                4,
                { clickCameraImpl(true) },
                AgrohistoryApp.getStringRes(R.string.camera_and_mic_permission_needed)
            ) || return

        clickCameraImpl(true)
    }

    /**
     * Does nothing when the fragment is detached, and shows a toast on devices without any camera.
     */
    private fun clickCameraImpl(isVideo: Boolean) {
        if (!isAdded) {
            return
        }
        //Проверяем, что есть хоть одна камера на устройстве
        val deviceHasCamera = ma.packageManager
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        // A placeholder that stands alone is removed before capture, and onActivityResult puts it
        // back if the capture is cancelled and the list is empty.
        if (!deviceHasCamera) {
            Toast.makeText(context, R.string.no_camera_found, Toast.LENGTH_LONG).show()
            return
        }

        // если в списке только картинка по умолчанию, то удаляем ее
        if (vm.picsAdapter?.containsDefaultImageOnly() == true) {
            vm.picsAdapter?.removeImage(0)
            vm.picsAdapter = vm.picsAdapter
        }
        // The temporary file is kept in the ViewModel's SavedStateHandle, so onActivityResult can
        // still reach it after the activity or process is recreated.
        vm.mediaFile = ImageUtil.createMediaFile(isVideo, "tmp")

        val intent = Intent(if (isVideo) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            // The file is shared with the camera app through a FileProvider URI under the app's
            // authority. Any exception here, such as an unconfigured path, is logged, sent to
            // Crashlytics and shown as a toast.
            val photoURI = FileProvider.getUriForFile(
                ma,
                "ru.beltarel.agrohistory.fileprovider",
                vm.mediaFile!!
            )
            Log.i(TAG, "Capturing media started. File: " + (vm.mediaFile?.absolutePath)!!)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            // 13 — съёмка камерой
            startActivityForResult(intent, 13)
        }
        catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Gallery picks go through ACTION_GET_CONTENT with an image or video MIME filter. The
     * placeholder is removed first, as with the camera.
     */
    private fun clickGallery(isVideo: Boolean) {
        if (vm.picsAdapter?.containsDefaultImageOnly() == true) {
            vm.picsAdapter?.removeImage(0)
            vm.picsAdapter = vm.picsAdapter
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // 11 — видео из галереи, 12 — изображение из галереи
        if (isVideo) {
            intent.type = "video/*"
            startActivityForResult(intent, 11)
        } else {
            intent.type = "image/*"
            startActivityForResult(intent, 12)
        }
    }

    /**
     * Switches the map to area selection, seeded with the current points. The "selected_area"
     * result listener is registered on the map fragment, and the returned points replace the area
     * through putSelectedArea.
     */
    private fun clickSelectArea() {
        val curState = AgrohistoryApp.mapManager.state
        // переходим в режим добавления полигона
        AgrohistoryApp.mapManager.doChangeMode(MapmodeSelectArea(vm.selectedAreaPoints))
        (AgrohistoryApp.mapManager.mapFragment.get() as MapFragmentAdv?)?.setFragmentResultListener("selected_area") { _, bundle ->
            putSelectedArea(
                bundle.getParcelableArrayList("points") ?: emptyList()
            )
        }
        // The map fragment is shown with the previous map state passed along.
        ma.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get(), true,
            curState)
    }

    // endregion ============================================================

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        // Any exception while handling a result is recorded in Crashlytics and printed, so a bad
        // result never reaches the caller.
        try {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent)

            // A cancelled capture restores the placeholder when nothing is left. For camera
            // captures it also deletes the temporary file.
            if (resultCode != Activity.RESULT_OK) {
                Log.i(TAG, "Capturing cancelled")
                if (vm.picsAdapter?.getItemCount() == 0) {
                    vm.picsAdapter?.addDefaultImage()
                    vm.picsAdapter = vm.picsAdapter
                }
                // если отменили съемку, удаляем файл
                if (requestCode == 13 && vm.mediaFile != null && vm.mediaFile!!.exists()) {
                    vm.mediaFile?.delete()
                }
                return
            }

            // Gallery picks deliver their URI in the intent. Camera output is already in
            // vm.mediaFile, so the URI stays null for code 13.
            var uri: Uri? = null
            if ((requestCode == 12 || requestCode == 11) && imageReturnedIntent != null) {
                uri = imageReturnedIntent.data
            }

            // This listener replays processImageResult with the same request code and URI after a
            // later grant.
            class ImagePermissionsResultListener(
                private val requestCode: Int,
                private val imageUri: Uri?
            ) : U.PermissionsResultListener {
                override fun onPermissionGranted() {
                    processImageResult(requestCode, imageUri)
                }
            }

            // проверяем наличие разрешения на доступ к хранилищу
            U.checkPermissions(ma,
                    2,
                    ImagePermissionsResultListener(requestCode, uri),
                    AgrohistoryApp.getStringRes(R.string.storage_permission_needed)
                )
                || return

            // The storage check with code 2 either lets the result be processed right away or
            // defers it to ImagePermissionsResultListener.
            processImageResult(requestCode, uri)
        }
        catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * Adds the picked or captured media, dropping a lone placeholder first, then scrolls to the
     * last item. A gallery result with a null URI adds nothing but still scrolls. Adapter errors
     * appear in an info dialog.
     */
    private fun processImageResult(requestCode: Int, resultingUri: Uri?) {
        when (requestCode) {
            // выбор из галереи
            11, 12 -> {
                if (resultingUri != null) {
                    try {
                        // удаляем картинку по умолчанию, если она единственная
                        if (vm.picsAdapter?.containsDefaultImageOnly() == true) {
                            vm.picsAdapter?.removeImage(0)
                        }
                        vm.picsAdapter?.addImageUri(
                            resultingUri,
                            ""
                        )
                        vm.picsAdapter = vm.picsAdapter
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                        Alerts.showErrorInfoMessage(e.message, ma)
                    }
                }
            }
            // съёмка камерой
            13 -> {
                try {
                    // удаляем картинку по умолчанию, если она единственная
                    if (vm.picsAdapter?.containsDefaultImageOnly() == true) {
                        vm.picsAdapter?.removeImage(0)
                    }
                    vm.picsAdapter?.addImagePhoto(vm.mediaFile)
                    vm.picsAdapter = vm.picsAdapter
                    Log.i(TAG, "Capturing finished")
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    Alerts.showErrorInfoMessage(e.message, ma)
                }
            }
        }
        rvFitanPics.scrollToPosition(vm.picsAdapter!!.getItemCount() - 1)
    }


/*==============================================================================================*
 |                                                MENU                                          |
 *==============================================================================================*/
@Deprecated("Deprecated in Java")
override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    // All existing menu items are cleared before this screen adds its own, so exactly one action
    // is added here, Edit or Done.
    super.onCreateOptionsMenu(menu, inflater)

    // Add new values of the menu
    menu.clear()

    // In read-only mode, Edit appears only outside gardening, when editing is enabled for the
    // record type and the record belongs to the current user. Edit opens a new instance in mode 2
    // with the same record, task and control act flag.
    if (vm.isReadOnly) {
        val isEditable = if (vm.controlActMode) ControlAct.editingEnabled() else Fitoanalyze.editingEnabled()
        if (!AgrohistoryApp.isGardening && isEditable && vm.fitan != null && vm.fitan!!.userId == AgrohistoryApp.getCurrentUser().userId) {
            menu.add(R.string.edit).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                setIcon(R.drawable.ic_mode_edit_white_24dp)
                // lastClickTime is kept per menu item. A click 1000 ms or less after the last
                // accepted one is ignored, so clicks at 5000 ms and 5800 ms open one edit screen.
                var lastClickTime = 0L
                setOnMenuItemClickListener {
                    if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                        lastClickTime = SystemClock.elapsedRealtime()
                        val frg = newInstance(2,
                                vm.fitan, vm.task, null, false, vm.controlActMode)
                        ma.setCurrentFragment(frg, true, null)
                    }
                    true
                }
                showTapTargetToolbarOnce(itemId, R.string.tap_target_fitan_edit_title, R.string.tap_target_fitan_edit, "FitAnAddFragment_edit")
            }
        }
    } else {
        // In editable modes the Done item starts the save checks. It stays hidden while the
        // template chooser is shown.
        menuItemDone = menu.add(R.string.done).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            setIcon(R.drawable.ic_done_white_24dp)
            var lastClickTime = 0L
            setOnMenuItemClickListener {
                if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    // Done resumes at currentSavingCheckStage, so a stage already passed is not
                    // asked again. It also clears qrEdited, so a later updateUI may reload QR
                    // codes from the record.
                    apply(currentSavingCheckStage)
                    qrEdited = false
                }
                true
            }
        }
        menuItemDone?.isVisible = !needToShowTemplateDialog()
    }
}
/*----------------------------------------------------------------------------------------------*/

/*==============================================================================================
  |                                          INITIALIZATION                                     |
  *============================================================================================*/
/*----------------------------------------------------------------------------------------------*/
private fun enableSpinnerColoring(spinner: Spinner) {
    // Every selection creates a new SpinnerColoringListener and forwards the callback to it. An
    // empty selection is ignored.
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            SpinnerColoringListener().onItemSelected(parent, view, position, id)
        }

        override fun onNothingSelected(parent: AdapterView<*>) {

        }
    }
}

/**
 * Builds the template chooser from availableTemplates with an extra first entry whose data is
 * null, labelled with no_template. That entry is selected initially, so OK without a choice means
 * no template.
 */
private fun initTemplatesList() {
    FitanTemplateSpinnerAdapter.createInstance(availableTemplates).apply {
        hasFirstItem   = true
        firstItemText  = AgrohistoryApp.getStringRes(R.string.no_template)
        firstItemData  = null

        binding.viewSelectTemplate.spnTemplateSelect.setDialogMode(true)
        @SuppressLint("InflateParams")
        val itemsNotFound = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.searchable_spinner_items_not_found, null)
        binding.viewSelectTemplate.spnTemplateSelect.setEmptyView(itemsNotFound)
        binding.viewSelectTemplate.spnTemplateSelect.adapter = this
        binding.viewSelectTemplate.spnTemplateSelect.setSelectedItem(0)
    }
}

/**
 * Enables every index of gardening_fitan_states, so an array of 4 enables {0, 1, 2, 3}. Checked
 * states come from the record when there is one, otherwise from vm.multiState, converted to
 * strings. The spinner is then left with no selected row.
 */
private fun initStatesList() {
    val enabledStage = HashSet<Int>()
    val statesSize = AgrohistoryApp.getStringArrayRes(R.array.gardening_fitan_states).size
    repeat(statesSize) { st -> enabledStage.add(st) }
    val statesAdapter = StateFilterSpinnerAdapter.createInstance(enabledStage, false, AgrohistoryApp.getStringRes(R.string.gardening_fitan_state))
    SearchableSpinnerAdapter.initSpinner(binding.data.infoPage.spinMultiState, statesAdapter)

    if (vm.fitan != null) {
        val fitan = vm.fitan
        val ga = fitan as? GardeningFitan
        statesAdapter.setCheckedItems(ga?.states?.map { it.toString() }?.toTypedArray() ?: emptyArray())
    } else if (vm.multiState != null) {
        statesAdapter.setCheckedItems(vm.multiState?.map { it.toString() }?.toTypedArray() ?: emptyArray())
    }

    binding.data.infoPage.spinMultiState.setSelectedItem(-1)
}

/**
 * The hint row shifts positions by one: stored rowPart 2 is shown at position 3, and doSaveFitan
 * subtracts one again. The record is cast to GardeningFitan whenever one exists.
 */
private fun initRowPartList() {
    val adapter = ArrayAdapter<String>(ma, R.layout.spinner_item)
    val degrees = AgrohistoryApp.getStringArrayRes(R.array.row_parts)
    adapter.addAll(*degrees)

    val spinnerAdapter = SpinnerUtil.NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_item, ma)
    spinnerAdapter.setHint(R.string.row_part)
    binding.data.infoPage.spinRowPart.adapter = spinnerAdapter
    if (vm.fitan != null) {
        binding.data.infoPage.spinRowPart.setSelection((vm.fitan as GardeningFitan)
                .rowPart + 1)
    }
}

/**
 * A null degree shows the hint at position 0, and degree d shows at position d + 1; doSaveFitan
 * reverses this. With a task that shows only selected items, the whole panel is hidden.
 */
private fun initDangerDegreesList() {
    val adapter = ArrayAdapter<String>(ma, R.layout.spinner_item)
    val gardeningFitan = vm.fitan as GardeningFitan?
    val degrees = AgrohistoryApp.getStringArrayRes(R.array.fitan_danger_degrees)
    adapter.addAll(*degrees)

    val spinnerAdapter = SpinnerUtil.NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_item, ma)
    spinnerAdapter.setHint(R.string.fitan_danger_degree)
    binding.data.infoPage.spinDangerDegree.adapter = spinnerAdapter
    if (vm.task != null && vm.task!!.showOnlySelected)
        binding.data.infoPage.panDangerDegree.visibility = View.GONE

    val dangerDegree = gardeningFitan?.dangerDegree
    if (dangerDegree != null)
        binding.data.infoPage.spinDangerDegree.setSelection(dangerDegree + 1)
}

/**
 * In gardening, the stage list keeps only the stage array entries whose indexes appear in the
 * crop's stages, in ascending index order. Example: crop.stages [1, 4] lists entries 1 and 4, and
 * a record stage 4 gives indexOf 1, so selection 2. Without a crop, a stored stage falls back to
 * the record's crop. Outside gardening, the stage parameter is customised for the field's culture
 * instead.
 */
private fun initStagesList(featureId: String?, currentCrop: GardeningCrop?) {
    var localCrop = currentCrop
    if(AgrohistoryApp.isGardening) {
        val fitan = vm.fitan as GardeningFitan?
        if(localCrop == null && fitan != null && fitan.stage != null &&
                fitan.cropId != "00000000-0000-0000-0000-000000000000")
            localCrop = fitan.crop

        val adapter = ArrayAdapter<String>(ma, R.layout.spinner_item)
        val stages = AgrohistoryApp.getStringArrayRes(R.array.gardening_fitan_stages)
        if (localCrop != null)
            stages.indices.filter { localCrop.stages.contains(it) }.forEach { adapter.add(stages[it]) }

        val spinnerAdapter = SpinnerUtil.NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_item, ma)
        spinnerAdapter.setHint(R.string.culture_stage)
        binding.data.infoPage.spinStage.adapter = spinnerAdapter
        if (localCrop != null && fitan != null)
            binding.data.infoPage.spinStage.setSelection(localCrop.stages.indexOf(fitan.stage) + 1)
    } else {
        val cropField = if (featureId != null) AgrohistoryApp.getObjectsCache().getCropfieldByFeatureId(featureId) else null
        customizeStagesParam(cropField?.cultureId)
    }
}

/**
 * Nothing happens when the parameter list has no entry with fixed id 3. Otherwise the culture's
 * stages are observed for the view's lifetime, and each emission goes to a StagesParamCustomizer
 * built for that parameter. Every call adds one more observer.
 */
private fun customizeStagesParam(cultureId: String?) {
    val stageParam = Fitoanalyze.getParamByFixedId(vm.fitanParams, 3)
    if (stageParam != null) {
        val liveData = AppDb.getInstance().DAO().loadCultureStagesAsync(cultureId ?: "00000000-0000-0000-0000-000000000000", vm.isReadOnly)
        liveData.observe(viewLifecycleOwner) { stages ->
            StagesParamCustomizer(stageParam, this)(stages.toList())
        }
    }
}

/**
 * The drawn area replaces the old one. Accuracy is reset to -1, the same value the ViewModel uses
 * when none is stored.
 */
private fun putSelectedArea(points: List<GeoCoord>): Boolean {
    vm.selectedAreaPoints = ArrayList(points)
    vm.locationAccuracy = -1
    return true
}
/*----------------------------------------------------------------------------------------------*/

/*==============================================================================================*
 |                                            TASK SHOW CHECKS                                  |
 *==============================================================================================*/
private fun isTaskParametersFilled(): Boolean {
    // Without a task this returns true. With one, every result kind the task flags must have
    // items, and every parameter listed in the task's customParameterIds must have a non-empty
    // value.
    vm.task?.run {
        if(isDisease && vm.diseaseAdapter.allItems.isEmpty() ||
                isVermin  && vm.verminAdapter.allItems.isEmpty() ||
                isWeed && vm.weedAdapter.allItems.isEmpty())
            return false
        vm.fitanParams.forEach {
            if(it.value.isNullOrEmpty() && it.id in customParameterIds) return false
        }
    }
    return true
}

/**
 * Returns the first visible parameter whose photoAvailability equals 2 and that has no images, or
 * null when all such parameters have images.
 */
private fun getParameterWithMissedPhoto(): FitanParamWithValue? {
    vm.fitanParams.forEach {
        if (it.isVisible && it.photoAvailability == 2 &&
                it.images.isEmpty()) return it
    }
    return null
}

/**
 * Without a template this returns true. Otherwise it returns false when any visible parameter in
 * requiredParameterIds has no value. The loop keeps only the last such parameter, but only whether
 * one exists matters.
 */
private fun isTemplateRequiredParametersFilled(): Boolean {
    vm.template?.run {
        var missedParam: FitanParamWithValue? = null
        vm.fitanParams.forEach { if(it.isVisible && requiredParameterIds?.contains(it.id) == true && it.value.isNullOrEmpty()) missedParam = it }
        return missedParam == null
    }
    return true
}
/*----------------------------------------------------------------------------------------------*/

    // Поэтапная проверка перед сохранением: 0 — местоположение, 1 — параметры, 2 — заявка на инвентаризацию
    private fun apply(checkStage: Int) {
        // When real pictures are present, storage permission is checked before anything else. If
        // it is missing, apply stops and the lambda reruns it with the same stage.
        ma.hideSoftKeyboard()
        vm.picsAdapter?.let { picsAdapter ->
            if (!picsAdapter.containsDefaultImageOnly()) {
                if (!U.checkPermissions(
                        ma,
                        2,
                        { apply(checkStage) },
                        AgrohistoryApp.getStringRes(R.string.storage_permission_needed)
                    )
                )
                    return
            }
        }

        // Control acts skip the staged flow: required template parameters and photos are checked,
        // then the record is saved directly.
        if (vm.controlActMode) {
            if (!isTemplateRequiredParametersFilled()) {
                Alerts.showInfoMessage(
                    AgrohistoryApp.getStringRes(R.string.warning),
                    AgrohistoryApp.getStringRes(R.string.warning_required_parameters_empty),
                    context
                )
                return
            }
            getParameterWithMissedPhoto()?.let { paramWithoutPhoto ->
                Alerts.showInfoMessage(
                    AgrohistoryApp.getStringRes(R.string.warning),
                    AgrohistoryApp.getStringRes(
                        R.string.fitan_param_photo_missing,
                        paramWithoutPhoto.name
                    ),
                    context
                )
                return
            }
            saveFitan()
        } else {
            // The stage is stored before any check, so the Done button resumes here if a dialog
            // below stops the flow.
            currentSavingCheckStage = checkStage

            // Editing keeps the stored location, so mode 2 moves from stage 0 to stage 1 at once.
            if (vm.mode == 2 && checkStage == 0)
                return apply(1)
            if (vm.mode != 2) {
                // The field is read from the spinner at save time, so the value saved is the one
                // shown even if vm.featureId was changed elsewhere. An empty value stops the save
                // with a warning.
                if (AgrohistoryApp.isGardening()) {
                    vm.featureId = binding.data.infoPage.spinCropfield.selectedItem
                        ?.let { (it as GardeningSectionSpinnerAdapter.GardeningSectionSpinnerItem).data?.id }
                        ?: ""
                    if (vm.featureId.isEmpty()) {
                        Alerts.showInfoMessage(
                            AgrohistoryApp.getStringRes(R.string.warning),
                            AgrohistoryApp.getStringRes(R.string.section_not_selected),
                            ma
                        )
                        return
                    }
                } else {
                    vm.featureId = binding.data.infoPage.spinCropfield.selectedItem
                        ?.let { (it as CropfieldSpinnerAdapter.CropfieldSpinnerItem).data?.featureId }
                        ?: ""
                    if (vm.featureId.isEmpty()) {
                        Alerts.showInfoMessage(
                            AgrohistoryApp.getStringRes(R.string.warning),
                            AgrohistoryApp.getStringRes(R.string.field_not_selected),
                            ma
                        )
                        return
                    }
                }

                // Gardening records also need a row; vm.rowId is filled by the row spinner.
                if (AgrohistoryApp.isGardening() && vm.rowId.isEmpty()) {
                    Alerts.showInfoMessage(
                        AgrohistoryApp.getStringRes(R.string.warning),
                        AgrohistoryApp.getStringRes(R.string.row_not_selected),
                        ma
                    )
                    return
                }
            }
            // One builder serves the stage dialogs, with Cancel as the default negative button.
            // Cancelling leaves the stage stored.
            AlertDialog.Builder(ma).apply {
                setTitle(R.string.warning)
                setNegativeButton(android.R.string.cancel, null)
                when (checkStage) {
                    // Stage 1 checks required template parameters and missing photos, which stop
                    // the save, then task completeness, which only warns and lets the user go on
                    // to stage 2.
                    1 -> {
                        if (!isTemplateRequiredParametersFilled()) {
                            Alerts.showInfoMessage(
                                AgrohistoryApp.getStringRes(R.string.warning),
                                AgrohistoryApp.getStringRes(R.string.warning_required_parameters_empty),
                                context
                            )
                            return
                        }

                        getParameterWithMissedPhoto()?.let { paramWithoutPhoto ->
                            Alerts.showInfoMessage(
                                AgrohistoryApp.getStringRes(R.string.warning),
                                AgrohistoryApp.getStringRes(
                                    R.string.fitan_param_photo_missing,
                                    paramWithoutPhoto.name
                                ),
                                context
                            )
                            return
                        }

                        if (!isTaskParametersFilled()) {
                            setMessage(R.string.fitan_task_parameters_incomplete)
                                .setPositiveButton(R.string.go_on) { _, _ ->
                                    apply(2)
                                }.show()
                            return
                        }
                        apply(2)
                        return
                    }
                    // Stage 2 asks for confirmation when an inventory request exists without a
                    // coordinatorId. Confirming, or having no such request, saves.
                    2 -> {
                        if (inventoryRequestManager?.inventoryRequest != null &&
                            inventoryRequestManager?.inventoryRequest?.coordinatorId == null
                        ) {
                            setMessage(R.string.inventory_request_coordinator_needed)
                                .setPositiveButton(R.string.go_on) { _, _ -> saveFitan() }
                                .show()
                            return
                        }
                        saveFitan()
                        return
                    }
                    0 -> {
                        // Going on with a doubtful location stops live updates and snaps the area
                        // to the title position of the chosen field, or row in gardening. Accuracy
                        // is marked -1 before moving to stage 1. A shape without a title position
                        // leaves the area empty.
                        setPositiveButton(R.string.go_on) { _, _ ->
                            locationCallback?.let { callback ->
                                AgrohistoryApp.mainActivity?.fusedLocationClient?.removeLocationUpdates(
                                    callback
                                )
                                locationCallback = null
                            }

                            val obj: DrawableShape? = if (AgrohistoryApp.isGardening()) {
                                AgrohistoryApp.objectsCache.getGardeningRow(vm.rowId)
                            } else {
                                AgrohistoryApp.objectsCache.getCropfieldByFeatureId(vm.featureId)
                            }
                            obj?.let { shape ->
                                vm.selectedAreaPoints.clear()
                                shape.titlePosition?.let { vm.selectedAreaPoints.add(GeoCoord.fromLatLng(it)) }
                                //повторное присваивание вызывает сеттер
                                vm.selectedAreaPoints = vm.selectedAreaPoints
                                vm.locationAccuracy = -1
                            }
                            apply(1)
                        }
                        // Cancelling, by button or by dismissing the dialog, retries the position
                        // through setMyLocation.
                        setNegativeButton(android.R.string.cancel) { _, _ ->
                            setMyLocation()
                        }
                        setOnCancelListener {
                            setMyLocation()
                        }
                        // With no point at all, the dialog explains that the location was not
                        // detected and offers to go on with the field's position.
                        if (vm.selectedAreaPoints.isEmpty()) {
                            //empty
                            setMessage(
                                if (AgrohistoryApp.isGardening()) R.string.gardening_fitan_location_not_detected
                                else R.string.fitan_location_not_detected
                            )
                            create().show()
                            return
                        } else if (vm.selectedAreaPoints.size == 1) {
                            //not empty
                            val selectedPoint = vm.selectedAreaPoints[0]
                            // A single point must lie in the chosen field, or in the section found
                            // at the point in gardening. With nothing chosen, any field found at
                            // the point counts as a match.
                            val cropfield: DrawableShape? = if (AgrohistoryApp.isGardening()) {
                                AgrohistoryApp.objectsCache.getGardeningRow(vm.rowId)
                            } else {
                                AgrohistoryApp.objectsCache.getCropfieldByFeatureId(vm.featureId)
                            }
                            val cropfieldAtLocation =
                                if (AgrohistoryApp.isGardening()) CropfieldAtLocationFinder.getGardeningSectionAtLocation(
                                    selectedPoint.toLatLng()
                                )
                                else CropfieldAtLocationFinder.getCropfieldAtLocation(
                                    selectedPoint.toLatLng()
                                )

                            // isCropfieldTypeMatched is true only when a field lies at the point
                            // and either nothing is chosen or the guids are equal. The fix is
                            // coarse when lastLocation is null or its accuracy exceeds 50.
                            val isCropfieldTypeMatched = cropfieldAtLocation != null &&
                                    (cropfield == null || cropfieldAtLocation.guid == cropfield.guid)
                            val isLocationCoarse =
                                lastLocation == null || lastLocation!!.accuracy > 50

                            if (!isCropfieldTypeMatched) {
                                setMessage(
                                    if (AgrohistoryApp.isGardening()) R.string.gardening_fitan_location_and_field_mismatch
                                    else R.string.fitan_location_and_field_mismatch
                                )
                                create().show()
                                return
                            } else if (isLocationCoarse) {
                                // This positive button replaces the earlier one, so going on here
                                // keeps the measured point instead of snapping it to the field.
                                setMessage(R.string.fitan_location_is_coarse)
                                setPositiveButton(R.string.go_on) { _, _ ->
                                    apply(1)
                                }
                                create().show()
                                return
                            }
                        }
                        // Areas of two or more points, and single matching points with a fine fix,
                        // continue without a dialog.
                        apply(1)
                    }
                    else -> {
                        // Any stage value other than 0, 1 and 2 saves directly.
                        saveFitan()
                    }
                }
            }
        }
    }

    /**
     * Last gate before writing. Position 0 of spinRowPart is the hint row, so a gardening record
     * without a row part is refused with a dialog. The stage reached in apply is kept, so Done
     * resumes from it.
     */
    private fun saveFitan() {
        // в режиме садоводства поле "часть ряда" обязательно
        if (AgrohistoryApp.isGardening() && binding.data.infoPage.spinRowPart.selectedItemPosition == 0) {
            AlertDialog.Builder(ma)
                .setTitle(R.string.warning)
                .setMessage(R.string.gardening_fitan_row_part_required)
                .setPositiveButton(android.R.string.ok, null
                ).show()
        } else {
            doSaveFitan()
        }

    }

    private fun doSaveFitan() {
        // mode 0 adds a new record, mode 2 edits an existing one
        if (vm.mode == 2 && vm.fitan == null) {
            return
        }

        // Everything up to the database writes runs on the calling thread; media and result
        // storage move to saveInBackground.
        Log.i(TAG, "Start save")
        val featureId = vm.featureId
        var message = ""

        try {
            // In mode 2 the record is reloaded from the database first, so its sync status,
            // creation date and user come from the stored version rather than the copy vm received
            // earlier.
            if (vm.mode == 2) {
                val fitan: BaseFitan? = if (AgrohistoryApp.isGardening) AppDb.instance.DAO().loadGardeningFitan(vm.fitan?.fitanId ?: "") else AppDb.instance.DAO().loadFitan(vm.fitan?.fitanId ?: "")

                if (fitan != null) {
                    vm.updateFitanOnly(fitan)
                }
            }

            // A new record uses the id vm generated and keeps in state, and the current user. An
            // edited record keeps its own id and user.
            val fitanId: String = if (vm.mode == 0) vm.fitanId else vm.fitan!!.fitanId
            val fitanUserId: String = if (vm.mode == 0) AgrohistoryApp.currentUser.userId else vm.fitan!!.userId!!
            val fitanDateTime = vm.fitanDateTime ?: OffsetDateTime.now()

            val fitanDate = fitanDateTime.toIsoString()
            val noteText = binding.data.infoPage.edtFitanNote.text.toString()

            val syncStatus: Int

            if (AgrohistoryApp.isGardening) {
                val section: GardeningSection? = AgrohistoryApp.objectsCache.getGardeningSection(featureId)
                val diseaseSpinner = binding.data.infoPage.spinMultiState

                val diseases = (diseaseSpinner.adapter as StateFilterSpinnerAdapter).checkedItems

                val gardeningFitanLayerId: String
                val gardeningFitanFieldId: String
                val gardeningFitanSectionId: String
                val gardeningFitanRowId: String
                // The hint row shifts positions by one: position 3 saves rowPart 2. Danger degree
                // position 0 saves null, and position 2 saves 1.
                val rowPart: Int = binding.data.infoPage.spinRowPart.selectedItemPosition - 1
                val dangerDegree: Int? = if (binding.data.infoPage.spinDangerDegree.selectedItemPosition == 0) null else binding.data.infoPage.spinDangerDegree.selectedItemPosition - 1

                if (vm.mode == 0) {
                    // A new gardening record needs its section in the objects cache. Without it
                    // the method returns with no toast, no fragment result and no navigation.
                    if (section == null) return

                    gardeningFitanLayerId = section.layerId
                    gardeningFitanFieldId = section.fieldId
                    gardeningFitanSectionId = section.id

                    // The row comes from the row spinner's current item, or an empty string when
                    // none is selected.
                    val rowIndex = binding.data.infoPage.spinRow.selectedItem as GardeningRowSpinnerAdapter.GardeningRowSpinnerItem?

                    gardeningFitanRowId = rowIndex?.guid ?: ""
                } else {
                    val gardeningFitan = vm.fitan as GardeningFitan
                    gardeningFitanLayerId = gardeningFitan.layerId
                    gardeningFitanFieldId = gardeningFitan.gardeningFieldId
                    gardeningFitanSectionId = gardeningFitan.sectionId
                    gardeningFitanRowId = gardeningFitan.rowId
                }

                // An empty or unreadable trees count saves as 0.
                val treesCountInt: Int = (getIntFromEditText(binding.data.infoPage.edtTreesCount)) ?: 0
                val cultureId: String = if (vm.cultureId.isNotEmpty()) vm.cultureId else "00000000-0000-0000-0000-000000000000"

                val stageInt: Int?
                val crop: GardeningCrop? = AppDb.instance.DAO().loadGardeningCrop(cultureId)
                // The selected stage maps back through the crop's stage list. With crop.stages [1,
                // 4], position 2 gives index 1 and saves stage 4. Position 0, or no crop, saves no
                // stage.
                val selectedStageIndex = binding.data.infoPage.spinStage.selectedItemPosition - 1
                stageInt = if (crop != null && selectedStageIndex >= 0 && selectedStageIndex < crop.stages.size) {
                    crop.stages[selectedStageIndex]
                } else {
                    null
                }

                val gardeningFitanVarietyId: String =
                    if (vm.varietyId.isNotEmpty()) vm.varietyId
                    else "00000000-0000-0000-0000-000000000000"

                // Gardening sync status is 1 for a new record. Otherwise it is 2 when the value-1
                // bit of the stored status is clear and 1 when it is set. The value-8 bit used
                // below is not set here.
                val gardeningFitan = GardeningFitan(
                    fitanId,
                    fitanUserId,
                    AgrohistoryApp.currentUser.clientId,
                    gardeningFitanLayerId,
                    gardeningFitanFieldId,
                    gardeningFitanSectionId,
                    gardeningFitanRowId,
                    rowPart,
                    treesCountInt,
                    fitanDate,
                    cultureId,
                    gardeningFitanVarietyId,
                    noteText,
                    dangerDegree,
                    diseases.toTypedArray(),
                    stageInt,
                    null,
                    if (vm.mode == 0) 1 else if ((vm.fitan!!.syncStatus and 1) == 0) 2 else 1,
                    null
                )

                Log.i(TAG, "Saving gardening fitoanalyze: $gardeningFitan")
                AppDb.instance.DAO().insertGardeningFitan(gardeningFitan)
            } else {
                val experimental = binding.data.infoPage.cbFitanExperimental.isChecked
                // Example: a new record gives previousSyncStatus 1 and status 1 or 8 = 9. An
                // edited record with stored status 4 gives 4 and 1 = 0, hence 2 or 8 = 10.
                // removeSavingStatus clears the 8 again.
                val previousSyncStatus = if (vm.mode == 0) 1 else if ((vm.fitan!!.syncStatus and 1) == 0) 0 else 1
                // bit 8 marks the record as still being saved
                syncStatus = (if (previousSyncStatus != 0) 1 else 2) or 8

                val fitan: BaseFitan
                // A new record's creation date is now. An edited one keeps the stored creation
                // date.
                val creationDate = (if (vm.mode == 0) OffsetDateTime.now() else vm.fitan!!.creationDate).toIsoString()

                if (!vm.controlActMode) {
                    // In add mode the area, accuracy, task and crop pile come from vm. In mode 2
                    // they are copied from the stored record, so editing keeps them.
                    val coordinates: Array<GeoCoord>? = if (vm.mode == 0) vm.selectedAreaPoints.toTypedArray() else (vm.fitan as Fitoanalyze?)?.coordinates
                    val locationAccuracy: Int = if (vm.mode == 0) vm.locationAccuracy else (vm.fitan as Fitoanalyze?)?.locationAccuracy ?: -1
                    val taskId: String? = if (vm.mode == 0) vm.task?.id else (vm.fitan as Fitoanalyze?)?.taskId
                    val cropPileId: String? = if (vm.mode == 0) vm.cropPile?.id else (vm.fitan as Fitoanalyze?)?.cropPileId
                    // The QR list is reversed back to the stored order, undoing the reversal made
                    // for display in updateUI.
                    fitan = Fitoanalyze(fitanId, AgrohistoryApp.currentUser.clientId, featureId, fitanUserId, fitanDate, creationDate, coordinates, noteText, taskId, experimental, vm.template?.id, vm.template?.version, null, syncStatus, null, false, locationAccuracy, cropPileId, _qrAdapter.currentList.reversed())
                } else {
                    // A control act keeps its stored name when edited. Its layer is the current
                    // layer only when a particular layer is selected, otherwise null.
                    val ctaName = if (vm.mode == 0) vm.controlActName else (vm.fitan as ControlAct).name
                    val layerId = if (AgrohistoryApp.currentUser.particularLayerSelected()) AgrohistoryApp.currentUser.currentLayerId else null
                    fitan = ControlAct(fitanId, layerId, AgrohistoryApp.currentUser.clientId, fitanUserId, creationDate, vm.template?.id, vm.template?.version, ctaName, noteText, syncStatus, null, _qrAdapter.currentList.reversed().toMutableList())
                }

                Log.i(TAG, "Saving ${if (!vm.controlActMode) "fitoanalyze" else "control act"}: $fitan")

                // The record itself is upserted synchronously before any background work starts,
                // so the list screen can find it as soon as this fragment closes.
                if (!vm.controlActMode)
                    AppDb.instance.DAO().upsertFitan(fitan as Fitoanalyze)
                else
                    AppDb.instance.DAO().upsertControlAct(fitan as ControlAct)
            }

            // Parameters, results and media are stored on Dispatchers.Default through a new
            // MainScope that does not depend on this fragment, so the work continues after the
            // screen closes. Exceptions there are recorded, not thrown.
            MainScope().launch(Dispatchers.Default) {
                try {
                    saveInBackground(vm)
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            // Only plain inspections outside gardening update a related ground inspection.
            if (!AgrohistoryApp.isGardening && !vm.controlActMode)
                checkForFitanOperation(featureId)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            message = e.localizedMessage ?: ""
        }

        // An exception message wins. Otherwise add mode shows the created message with the field
        // title, or nothing when the field is not cached, and control acts get their own message.
        // Mode 2 shows the edited message.
        if (message.isEmpty()) {
            if (vm.mode == 0) {
                if (vm.controlActMode) {
                    message = AgrohistoryApp.getStringRes(R.string.control_act_added)
                } else {
                    val shape: DrawableShape? = if (AgrohistoryApp.isGardening) {
                        AgrohistoryApp.objectsCache.getGardeningSection(featureId)
                    } else {
                        AgrohistoryApp.objectsCache.getCropfieldByFeatureId(featureId)
                    }

                    if (shape != null) {
                        val strId = if (AgrohistoryApp.isGardening) R.string.gardening_fitan_created else R.string.fitan_created
                        message = AgrohistoryApp.getStringRes(strId, shape.title)
                    }
                }
            } else if (vm.mode == 2) {
                val strId = if (vm.controlActMode) R.string.control_act_modified else R.string.fitan_edited
                message = AgrohistoryApp.getStringRes(strId)
            }
        }

        if (!ma.isDestroyed && message.isNotEmpty()) {
            Toast.makeText(ma, message, Toast.LENGTH_LONG).show()
        }

        // The result key equals RESULT_FITAN_ADDED. Allowing the back navigation right after it
        // lets the screen close without the unsaved-data dialog.
        setFragmentResult("fitan_added", Bundle())
        Log.i(TAG, "End save")
        allowGoingBack = true
        ma.onBackPressed()
    }

    /**
     * Clears the value-8 flag from the stored status, so 9 becomes 1 and 10 becomes 2.
     * saveInBackground calls it only from its outer catch. A missing record leaves the table
     * unchanged.
     */
    private fun removeSavingStatus(fitanId: String) {
        val status = if (!vm.controlActMode)
            AppDb.instance.DAO().getFitanSyncStatus(fitanId)
        else
            AppDb.instance.DAO().getControlActSyncStatus(fitanId)

        if (status != null) {
            if (!vm.controlActMode)
                AppDb.instance.DAO().setFitanSyncStatus(fitanId, status and 8.inv())
            else
                AppDb.instance.DAO().setControlActSyncStatus(fitanId, status and 8.inv())
        }
    }


    // запись данных в фоновом потоке и постановка задач на запись медиа в фоновом потоке
    @Suppress("RedundantSamConstructor")
    @Throws(IOException::class)
    private fun saveInBackground(vm: FitAnAddFragmentViewModel) {
        // Stores the picture list, parameter values, results, deletions and inventory request,
        // each block in its own try, so one failing block does not skip the others. It collects
        // into mediaIds every owner id whose media was recorded, then enqueues one chain: a
        // starter DummyWorker, SaveImagesToDbWorker for those ids when there are any, and always
        // SaveImagesFinalizerWorker for the record.
        Log.i(TAG, "Background saving started for fitan ${vm.fitanId}, thread: ${Thread.currentThread().name}")
        try {
            // The chain is unique under one name with APPEND_OR_REPLACE. Work from an earlier save
            // runs first, and a failed or cancelled earlier chain is replaced instead of blocking
            // this one.
            var mainWorkRequest = WorkManager.getInstance(AgrohistoryApp.context).beginUniqueWork(
                "saving_fitan_media_files",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequestBuilder<DummyWorker>().build()
            )
            val mediaIds = mutableListOf<String>()
            try {
                val picsAdapter = vm.picsAdapter
                // Real pictures are recorded under the record's id. Pictures removed in the
                // adapter are marked for deletion, and the in-memory list is cleared afterwards.
                if (picsAdapter != null) {
                    // сохраняем массив изображений ФитАн
                    if (!picsAdapter.containsDefaultImageOnly()) {
                        ImageUtil.addImagesInfoToDB(vm.fitanId, vm.picsAdapter!!.images)
                        mediaIds.add(vm.fitanId)
                    }
                    // помечаем удалённые изображения ФитАн
                    ImageUtil.markImagesForDeletion(picsAdapter.deletedImages)
                    picsAdapter.images.clear()
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
            try {
                // All stored values of the record are deleted before the visible non-empty ones
                // are inserted. A parameter that was filled before and is now empty or hidden
                // therefore loses its row.
                AppDb.instance.DAO().deleteFitanParamValues(vm.fitanId)
                // Each value takes its parameter's images, and their media is recorded under the
                // parameter id. Images of hidden parameters are removed from the image info
                // instead.
                val values = vm.fitanParams.filter { it.isNotEmpty && it.isVisible }.map { FitanParamValue(vm.fitanId, it.id, it.value).apply { images = it.images } }
                AppDb.instance.DAO().insertFitanParamValue(*values.toTypedArray())
                // сохраняем медиа показателей
                values.forEach { param ->
                    if (param.images.isNotEmpty()) {
                        ImageUtil.addImagesInfoToDB(param.id.toString(), param.images)
                        mediaIds.add(param.id.toString())
                    }
                }
                // помечаем к удалению медиа скрытых показателей
                vm.fitanParams.filterNot { it.isVisible }.forEach { param ->
                    if (param.images.isNotEmpty()) ImageUtil.removeImageInfoList(param.images)
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
            if (!vm.controlActMode) {
                try {
                    // Control acts have no disease, vermin, weed or damage results, so this block
                    // runs only for inspections.
                    val values =
                        vm.diseaseAdapter.allItems + vm.verminAdapter.allItems + vm.weedAdapter.allItems + vm.damageAdapter.allItems
                    // сохраняем результаты фитоанализа
                    AppDb.instance.DAO().insertFitanResult(*values)

                    // сохраняем изображения результатов
                    val items =
                        (vm.diseaseAdapter.allItemsRaw + vm.verminAdapter.allItemsRaw + vm.weedAdapter.allItemsRaw + vm.damageAdapter.allItemsRaw)
                    // Every result item id goes into mediaIds, whether or not the item has images.
                    for (item in items) {
                        ImageUtil.addImagesInfoToDB(item.id.toString(), item.images)
                        mediaIds.add(item.id.toString())
                    }

                    // удаляем удалённые записи результатов
                    val deleteRecords =
                        (vm.diseaseAdapter.getDeletedDbItems() + vm.verminAdapter.getDeletedDbItems() + vm.weedAdapter.getDeletedDbItems() + vm.damageAdapter.getDeletedDbItems())
                    // Results deleted on screen are removed from the database. Images of deleted
                    // items, including those never stored, are marked for removal.
                    AppDb.instance.DAO().deleteFitanResultItem(*deleteRecords)
                    val recordsUnsaved =
                        mutableListOf<FitoanalyzeResultItem>(*vm.diseaseAdapter.deletedItemsRaw)
                    recordsUnsaved.addAll(vm.verminAdapter.deletedItemsRaw)
                    recordsUnsaved.addAll(vm.weedAdapter.deletedItemsRaw)
                    recordsUnsaved.addAll(vm.damageAdapter.deletedItemsRaw)
                    recordsUnsaved.forEach {
                        // помечаем изображения к удалению
                        ImageUtil.removeImageInfoList(it.images)
                    }
                    // The inventory request and its items are inserted last, read from the manager
                    // that updateUI built.
                    inventoryRequestManager?.inventoryRequest?.let { request ->
                        AppDb.instance.DAO().insertInventoryRequest(request)
                        AppDb.instance.DAO()
                            .insertInventoryRequestItem(*request.inventories.toTypedArray())
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                }
            }
            if (mediaIds.isNotEmpty()) {
                val request = OneTimeWorkRequestBuilder<SaveImagesToDbWorker>()
                request.setInputData(
                    SaveImagesToDbWorker.inputData(
                        mediaIds.toTypedArray(),
                        "tmp",
                        if (vm.controlActMode) "control_acts" else "fitan"
                    )
                )
                mainWorkRequest = mainWorkRequest.then(request.build())
            }
            // The finalizer runs after the media step, or directly after the starter worker when
            // no media ids were collected. Its owner type tells control acts and inspections
            // apart.
            val finalizerRequest = OneTimeWorkRequestBuilder<SaveImagesFinalizerWorker>()
            finalizerRequest.setInputData(
                SaveImagesFinalizerWorker.inputData(
                    vm.fitanId,
                    ownerType = if (vm.controlActMode) ServerSync.EntityId.ENTITY_CONTROL_ACTS else ServerSync.EntityId.ENTITY_FITANS
                )
            )
            mainWorkRequest = mainWorkRequest.then(finalizerRequest.build())
            Log.i(TAG, "Enqueueing media saving tasks, thread: ${Thread.currentThread().name}")
            mainWorkRequest.enqueue()
        } catch (e: Exception) {
            // When building or enqueueing the chain throws, the saving flag is cleared from the
            // stored status.
            removeSavingStatus(vm.fitanId)
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    // обновляет статус связанного наземного обследования
    private fun checkForFitanOperation(featureId: String) {
        // Marks the first of today's ground inspections on the saved field with status id 1.
        // Nothing happens when none is found.
        val ground = loadFirstRelatedGroundInspection(featureId)
        ground?.updateAgroperStatusId(1)
    }

    // загружает первое наземное обследование на поле за сегодня
    private fun loadFirstRelatedGroundInspection(featureId: String): Agroper? {
        // Needs the cached field and its cropfieldId, otherwise it returns null. It loads the
        // current user's agropers for today in the current year and returns the first ground
        // inspection on that cropfield. Any exception returns null.
        try {
            val cropfield = AgrohistoryApp.objectsCache.getCropfieldByFeatureId(featureId)
            if (cropfield == null || cropfield.cropfieldId == null) return null
            // The current layer id is used only when a particular layer is selected. Otherwise "%"
            // is passed to the query.
            val layerId =
                if (AgrohistoryApp.currentUser.particularLayerSelected()) AgrohistoryApp.currentUser.currentLayerId
                else "%"
            val today = LocalDate.now()
            val agropers = AppDb.instance.DAO().loadAgropersForDates(
                AgrohistoryApp.currentUser.userId,
                AgrohistoryApp.currentUser.currentYear,
                layerId,
                today.toIsoString(),
                today.toIsoString()
            )
            return agropers.filter {
                it.isGroundInspection() && it.cropfieldId == cropfield.cropfieldId
            }.firstOrNull()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    // проверяет наличие несохранённых данных
    private fun hasUnsavedData(): Boolean {
        // In add mode any parameter value, result, or inventory request counts as unsaved. In
        // every mode, a picture whose source equals 3 counts too.
        if (vm.mode == MODE_ADD_NEW && (vm.hasParamsValues() || vm.hasAdditionalParamsValues() || vm.diseaseAdapter.isNotEmpty() || vm.weedAdapter.isNotEmpty() || vm.verminAdapter.isNotEmpty() || vm.damageAdapter.isNotEmpty() || vm.inventoryRequest != null)) {
            return true
        }
        if ((vm.picsAdapter?.images ?: arrayListOf()).any { it.source == 3 }) {
            return true
        }
        return false
    }

    // удаляет несохранённые медиа
    private fun removeUnsavedMedia() {
        // Clears the picture list, the disease, vermin and weed items, and the parameter images,
        // removing unsaved files from storage for each. This runs only after the user confirms
        // discarding changes.
        vm.picsAdapter?.images?.let { ImageUtil.clearListAndRemoveUnsavedFromSDCard(it) }
        vm.diseaseAdapter.items.forEach {
            ImageUtil.clearListAndRemoveUnsavedFromSDCard(it.images)
        }
        vm.verminAdapter.items.forEach {
            ImageUtil.clearListAndRemoveUnsavedFromSDCard(it.images)
        }
        vm.weedAdapter.items.forEach {
            ImageUtil.clearListAndRemoveUnsavedFromSDCard(it.images)
        }
        vm.fitanParams.forEach {
            ImageUtil.clearListAndRemoveUnsavedFromSDCard(it.images)
        }
    }

    // слушатель для кнопки "Назад" на телефоне
    override fun onBackButtonPressed(): Boolean {
        // Returning false lets the back press proceed. Returning true keeps the screen while the
        // discard dialog is shown, and its OK removes unsaved media, allows going back, and
        // triggers back again.
        if (allowGoingBack || !hasUnsavedData()) {
            return false
        }
        val dialog = AlertDialog.Builder(ma)
        dialog.setTitle(R.string.warning)
        dialog.setMessage(R.string.discarding_changes)
        dialog.setPositiveButton(android.R.string.ok) { _, _ ->
            removeUnsavedMedia()
            allowGoingBack = true
            AgrohistoryApp.mainActivity?.onBackPressed()
        }
        dialog.setNegativeButton(android.R.string.cancel, null)
        dialog.create().show()
        return true
    }

    /**
     * The dialog starts from the stored inspection date or now. The chosen date gets the current
     * offset, is stored in vm, and is shown at once.
     */
    private fun showDateDialog() {
        DateTimeDialog(
            ma, vm.fitanDateTime?.toLocalDateTime() ?: LocalDateTime.now(), 0L, 0L
        ) { selectedDate ->
            vm.fitanDateTime = selectedDate.toCurrentOffsetDateTime()
            binding.data.infoPage.txtFitanDate.text = vm.fitanDateTime.toDateTimeString()
        }
    }

    // Screen state, mirrored into the SavedStateHandle so that it survives process recreation.
    class FitAnAddFragmentViewModel(private val state: SavedStateHandle): ViewModel() {
        /**
         * Every var here writes itself into the SavedStateHandle in its setter. A plain
         * assignment, including assigning a value to itself, is therefore enough to persist it.
         */
        var mediaFile = state.get<File>(PARAM_MEDIA_FILE)
            set(value){
                field = value
                state[PARAM_MEDIA_FILE] = value
            }

        var fitanDateTime = state.get<OffsetDateTime>(PARAM_DATETIME)
            set(fitanDateTime){
                field = fitanDateTime
                state[PARAM_DATETIME] = fitanDateTime
            }

        var creationDateTime = state.get<OffsetDateTime>("creationDateTime")
            set(creationDateTime){
                field = creationDateTime
                state["creationDateTime"] = creationDateTime
            }

        /**
         * The adapter object itself is kept in the SavedStateHandle. Callers reassign it after
         * in-place changes so the stored entry stays current.
         */
        var picsAdapter = state.get<ImageRecyclerViewAdapter>("picsAdapter")
            set(value){
                field = value
                state["picsAdapter"] = value
            }

        /**
         * Only updateFitan and updateFitanOnly replace the record, starting from the "fitan"
         * argument.
         */
        var fitan = state.get<BaseFitan>("fitan")
            private set(value){
                field = value
                state["fitan"] = value
            }

        /**
         * The id comes from state, else from the record, else a new GUID. init assigns it to
         * itself so the chosen id is written to state and stays the same after recreation.
         */
        var fitanId = state.get<String>("fitanId") ?: fitan?.fitanId ?: U.generateNewGUID()
            private set(n) {
                field = n
                state["fitanId"] = n
            }
        var rowId = state.get<String>(PARAM_ROW) ?: ""
            set(n) {
                field = n
                state[PARAM_ROW] = n
            }
        var varietyId = state.get<String>(PARAM_VARIETY) ?: ""
            set(n) {
                field = n
                state[PARAM_VARIETY] = n
            }
        var cultureId = state.get<String>(PARAM_CULTURE) ?: ""
            set(n) {
                field = n
                state[PARAM_CULTURE] = n
            }
        var multiState = state.get<List<Int>>("multiState")
            set(n) {
                field = n
                state["multiState"] = n
            }
        /**
         * Callers mutate this list in place and then assign it to itself, so the setter stores the
         * change.
         */
        var selectedAreaPoints = state.get<ArrayList<GeoCoord>>("selectedAreaPoints") ?: arrayListOf()
            set(n) {
                field = n
                state["selectedAreaPoints"] = n
            }
        var locationAccuracy = state.get<Int>("locationAccuracy") ?: -1
            set(n) {
                field = n
                state["locationAccuracy"] = n
            }

        /**
         * The result lists start from saved state, else from the record. They seed the adapters
         * below, and saveFitanResults copies the adapters' items back before state is saved.
         */
        var diseases = state.get<MutableList<FitoanalyzeResultItem>>("diseases") ?: fitan?.diseases?.toMutableList() ?: arrayListOf()
            set(n) {
                field = n
                state["diseases"] = n
            }

        var vermin = state.get<MutableList<FitoanalyzeResultItem>>("vermin") ?: fitan?.vermin?.toMutableList() ?: arrayListOf()
            set(n) {
                field = n
                state["vermin"] = n
            }

        var weeds = state.get<MutableList<FitoanalyzeResultItem>>("weeds") ?: fitan?.weeds?.toMutableList() ?: arrayListOf()
            set(n) {
                field = n
                state["weeds"] = n
            }

        /**
         * Damages exist only on GardeningFitan records. Other records start with an empty list.
         */
        var damages = state.get<MutableList<FitoanalyzeResultItem>>("damages") ?: (fitan as? GardeningFitan)?.damages?.toMutableList<FitoanalyzeResultItem>() ?: ArrayList()
            set(n) {
                field = n
                state["damages"] = n
            }

        /**
         * A request restored from state wins over the one stored on a Fitoanalyze record.
         */
        var inventoryRequest = state.get<InventoryRequest>("inventoryRequest") ?: (fitan as? Fitoanalyze)?.inventoryRequest
            set(value){
                field = value
                state["inventoryRequest"] = value
            }

        /**
         * Only the gardening stage spinner listener writes this value.
         */
        var selectedStagePosition = state.get<Int>("selectedStagePosition") ?: 0
            set(n) {
                field = n
                state["selectedStagePosition"] = n
            }

        /**
         * The full parameter list is replaced only through setFitanParams, which also restores
         * saved values.
         */
        var fitanParams = emptyList<FitanParamWithValue>()
            private set
        /**
         * Saved values and images go only into parameters that have none yet, matched by paramId.
         * Example: saved "12" for param 7 fills an empty param 7 but not one already holding "5".
         * The merged list is then saved again.
         */
        fun setFitanParams(value: List<FitanParamWithValue>){
            fitanParams = value
            // Restore values and images saved before recreation into params that have none yet
            fitanParamsValues?.let { vals ->
                fitanParams.forEach { param ->
                    val v = vals.firstOrNull { it?.paramId == param.id }
                    v?.let {
                        if(param.value.isNullOrEmpty())
                            param.value = it.value
                        if(param.images.isEmpty())
                            param.images = it.images
                    }
                }
            }
            saveFitanParamsValues()
        }

        /**
         * Only non-empty parameters are kept here, in their bundle form, from the last
         * saveFitanParamsValues call.
         */
        var fitanParamsValues = state.get<List<FitanParamWithValue.ValueForBundle?>>("fitanParamsValues")
            private set

        /**
         * The task comes only from the arguments and never changes.
         */
        val task = state.get<FitanTask>(PARAM_TASK)

        /**
         * The template comes from the task first, then from a Fitoanalyze or ControlAct record,
         * and only then from state, where the chooser's setter stores it.
         */
        var template = task?.template
            ?: (fitan as? Fitoanalyze)?.template
            ?: (fitan as? ControlAct)?.template
            ?: state.get<FitanTemplate>("template")
            set(value) {
                field = value
                state["template"] = value
            }

        var templateSelected = state.get<Boolean>("templateSelected") ?: false
            set(value) {
                field = value
                state["templateSelected"] = value
            }

        /**
         * A task always makes the field read-only, whatever the argument says.
         */
        val cropfieldIsReadonly = task != null || state.get<Boolean>(PARAM_CROPFIELD_READONLY) ?: false
        val controlActMode = state.get<Boolean>(PARAM_CONTROLACTMODE) ?: false
        var controlActName = state.get<String>("controlActName")
            set(value) {
                field = value
                state["controlActName"] = value
            }

        /**
         * A missing mode argument means add mode.
         */
        val mode = state.get<Int>(PARAM_MODE) ?: 0

        val isReadOnly: Boolean
            get() = mode == 1
        /**
         * The adapters are created once with the initial lists and mode 1's read-only flag.
         * updateFitan later replaces their contents through setItems.
         */
        val diseaseAdapter = DiseaseVerminWeedListAdapter(diseases, mode == 1, "DiseasesController")
        val verminAdapter = DiseaseVerminWeedListAdapter(vermin, mode == 1, "VerminController")
        val weedAdapter = DiseaseVerminWeedListAdapter(weeds, mode == 1, "WeedsController")
        val damageAdapter = DiseaseVerminWeedListAdapter(damages, mode == 1, "_damages")

        /**
         * In add mode the field comes from the task, then from the argument, and is updated by the
         * spinner. In other modes the getter always returns the record's field, so setting it only
         * updates state.
         */
        var featureId= task?.fieldId
            ?: state.get<String>(PARAM_SITE_ID)
            ?: ""
            // Outside add mode the field is taken from the loaded fitan
            get() {
                return if (mode == 0) field
                else fitan?.fieldId ?: ""
            }
            set(value) {
                field = value
                state[PARAM_SITE_ID] = value
            }

        /**
         * Without saved state, the first tab comes from the user's "fitan_default_tab" setting,
         * with 0 as its default.
         */
        var selectedTab = state.get<Int>("selectedTab")
            ?: AgrohistoryApp.currentUser.getSettingsItem("fitan_default_tab", 0)
            set(n) {
                field = n
                state["selectedTab"] = n
            }

        /**
         * The crop pile comes from the arguments, else it is loaded from the database for a
         * Fitoanalyze that has a cropPileId.
         */
        val cropPile = state.get<CropPile>("arg_crop_pile") ?: tryLoadCropPile()

        init{
            fitanId = fitanId
        }

        /**
         * Replaces the record and everything derived from it. The template comes from the record,
         * and a Fitoanalyze's task template overrides it when the task exists.
         */
        fun updateFitan(fitoanalyze:BaseFitan){
            Log.i(TAG, "setFitoanalyze: ${fitoanalyze.fitanId}")
            fitan = fitoanalyze
            fitanId = fitoanalyze.fitanId
            featureId = fitoanalyze.fieldId
            template = (fitoanalyze as? Fitoanalyze)?.template ?: (fitoanalyze as? ControlAct)?.template
            (fitoanalyze as? Fitoanalyze)?.task?.let {
                template = it.template
            }
            diseases = fitoanalyze.diseases.toMutableList()
            vermin = fitoanalyze.vermin.toMutableList()
            weeds = fitoanalyze.weeds.toMutableList()
            damages = (fitoanalyze as? GardeningFitan)?.damages?.toMutableList() ?: ArrayList()
            diseaseAdapter.setItems(diseases)
            verminAdapter.setItems(vermin)
            weedAdapter.setItems(weeds)
            damageAdapter.setItems(damages)
            // The inventory request is taken from the record, so a request added on screen is
            // replaced by the stored one on each database emission.
            inventoryRequest = (fitoanalyze as? Fitoanalyze)?.inventoryRequest
        }

        /**
         * Swaps only the record, leaving the result lists, template and field as they are;
         * doSaveFitan uses it to read fresh stored values.
         */
        fun updateFitanOnly(fitoanalyze:BaseFitan){
            fitan = fitoanalyze
        }

        /**
         * Stores only non-empty parameters, in bundle form, under "fitanParamsValues".
         */
        private fun saveFitanParamsValues(){
            fitanParamsValues = fitanParams.filter { it.isNotEmpty }.map{it.getValueForBundle()}
            state["fitanParamsValues"] = fitanParamsValues
            Log.i(TAG, "Saving params values to bundle: ${fitanParamsValues?.size ?: 0}")
        }

        /**
         * True when some main parameter has a value; used by hasUnsavedData and setTabsVisibility.
         */
        fun hasParamsValues():Boolean{
            return fitanParams.filter { it.isMain }.any { it.isNotEmpty }
        }

        /**
         * True only if some non-main parameter has a value.
         */
        fun hasAdditionalParamsValues():Boolean {
            return fitanParams.filter { !it.isMain }
                .any { it.isNotEmpty}
        }

        /**
         * A database load on the constructing thread, done only for Fitoanalyze records with a
         * cropPileId.
         */
        private fun tryLoadCropPile() : CropPile? {
            return if(fitan is Fitoanalyze && ((fitan as? Fitoanalyze)?.cropPileId != null)) {
                AppDb.getInstance().DAO().loadCropPile((fitan as Fitoanalyze).cropPileId!!)
            } else {
                null
            }
        }

        /**
         * Copies the adapters' current items into the four lists, whose setters store them.
         */
        private fun saveFitanResults(){
            diseases = diseaseAdapter.items
            vermin = verminAdapter.items
            weeds = weedAdapter.items
            damages = damageAdapter.items
        }

        fun saveState() {
            saveFitanParamsValues()
            saveFitanResults()
        }
    }

    /**
     * Opens the gallery for a tapped picture. Long clicks return false and are left to the caller.
     */
    private inner class ImageClickListener : ImageRecyclerViewAdapter.OnItemClickListener {

        override fun onItemLongClick(item: ImageInfo, index: Int): Boolean {
            return false
        }

        override fun onItemClick(item: ImageInfo) {
            // The gallery opens only when real pictures exist and the tapped item is eligible. It
            // shows the adapter's valid images starting at the tapped one.
            if (getVm().picsAdapter?.containsDefaultImageOnly() == false && item.eligibleForGallery()) {
                val imageList = getVm().picsAdapter?.getValidImages()
                if (!imageList.isNullOrEmpty()) {

                    val gllrFragment = GalleryFragment().also {
                        it.setImages(imageList)
                        it.setCurrentItem(item)
                    }

                    ma.setCurrentFragment(gllrFragment, true, null)
                }
            }
        }
    }
}
