package ru.beltarel.agrohistory.frg.fitoanalyze

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.CropfieldAtLocationFinder
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentCropfieldFitanAddBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.gardening.GardeningSectionSpinnerAdapter
import ru.beltarel.agrohistory.frg.inventory.QrScannerFragment
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.FitanTemplate
import ru.beltarel.agrohistory.obj.GeoCoord

class FitAnAddFragment: Fragment(), BackButtonListener {

    companion object {
        private const val TAG = "FitAnAddFragment"
        private const val ARG_TASK = "task"
        private const val ARG_FITAN = "fitan"
        private const val ARG_IS_CONTROL_ACT = "is_control_act"
        private const val ARG_MODE = "mode"
        private const val ARG_FEATURE = "feature"
        private const val ARG_CROP_PILE = "arg_crop_pile"
        private const val ARG_CROPFIELD_READONLY = "cropfield_readonly"
        const val RESULT_FITAN_ADDED = "fitan_added"

        /**
         * The save check advances through these stages in order: location, parameters, then
         * inventory request coordinator.
         */
        private const val SAVING_CHECK_STAGE_LOCATION = 0
        private const val SAVING_CHECK_STAGE_PARAMETERS = 1
        private const val SAVING_CHECK_STAGE_INVENTORY_REQUEST_COORDINATOR = 2

        private const val TAB_INFO = 0
        private const val TAB_PARAMS = 1
        private const val TAB_ADDITIONAL_PARAMS = 2
        private const val TAB_DISEASES = 3
        private const val TAB_WEEDS = 4
        private const val TAB_VERMIN = 5
        private const val TAB_DAMAGES = 6
        private const val TAB_INVENTORY_REQUEST = 7
    }

    private var _binding: FragmentCropfieldFitanAddBinding? = null
    private var allowGoingBack = false
    private var ma: MainActivity? = null
    private var getCropfieldAtLocationTask: Job? = null
    private var inventoryRequestManager: InventoryRequestManager? = null
    private var locationCallback: LocationCallback? = null
    private var lastLocation: Location? = null
    private val binding get() = _binding!!
    private var menuItemDone: MenuItem? = null
    private var pickedField: DrawableShape? = null
    private var availableTemplates: List<FitanTemplate> = ArrayList()
    private var qrEdited = false
    /**
     * Each view comes from whichever layout variant provides it: the top level or the nested data
     * binding.
     */
    private val rvFitanPics: RecyclerView
    get() = binding.rvFitanPics ?: binding.data.rvFitanPics
    private val floatButtonPhoto: FloatingActionButton
        get() = binding.floatButtonPhoto ?: binding.data.floatButtonPhoto
    private val floatButtonVideo: FloatingActionButton
        get() = binding.floatButtonVideo ?: binding.data.floatButtonVideo
    private var savedStageParamValue: String? = null

    private var currentSavingCheckStage: Int = 0

    private val qrScannerViewModel: QrScannerFragment.QrScannerViewModel by activityViewModels()
    private val _qrAdapter by lazy { QRSAdapter(vm.isReadOnly, childViewCreateListener = ::qrAdapterItemListener) }

    private val vm: FitAnAddFragmentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // joinToString uses its default ", " separator.
        availableTemplates = AppDb.instance.DAO().loadFitanTemplates(AgrohistoryApp.currentUser.allowedTemplateTypes.joinToString())

        qrScannerViewModel.setQrResultListener(object : QrScannerFragment.QrResultListener {
            override fun onQrScanned(qrContent: String) {
                // The listener lives on an activity-scoped ViewModel, so the lookup is posted to
                // the main thread through this fragment's lifecycle scope.
                lifecycleScope.launch(Dispatchers.Main) {
                    qrScannedLookup(qrContent, this@FitAnAddFragment)
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ma = (activity as MainActivity)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        vm.saveState()
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        // The placeholder image is removed while paused and put back in onResume when the list is
        // empty.
        if (vm.picsAdapter?.containsDefaultImageOnly() == true) {
            vm.picsAdapter?.removeImage(0)
            // The self-assignment has an effect only through the property's setter.
            vm.picsAdapter = vm.picsAdapter
        }
        // This pairs with the request in onResume. Clearing the callback lets the next resume
        // register a new one.
        if (locationCallback != null) {
            AgrohistoryApp.mainActivity?.fusedLocationClient?.removeLocationUpdates(locationCallback!!)
            locationCallback = null
        }
        super.onPause()
    }

    override fun onResume() {
        if (vm.picsAdapter?.itemCount == 0) {
            vm.picsAdapter?.addDefaultImage()
            vm.picsAdapter = vm.picsAdapter
        }


        // Location tracking runs only for a new record (mode 0) outside a control act, with an
        // editable field.
        if (!vm.controlActMode && !vm.cropfieldIsReadonly && vm.mode == 0) {
            val locationRequest = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, /*intervalMillis = */10000)
                .build()

            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // Updates can still arrive after the fragment stops, so they are ignored below
                    // STARTED.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        val newLocation = locationResult.lastLocation ?: return@onLocationResult
                        // A new field lookup starts only on the first fix or after moving more
                        // than 5 metres.
                        if (lastLocation == null || newLocation.distanceTo(lastLocation!!) > 5 /* meters */) {
                            // Only one finder job runs at a time. A fix that arrives while a job
                            // is active starts no lookup.
                            if (getCropfieldAtLocationTask == null || !(getCropfieldAtLocationTask!!.isActive))
                                getCropfieldAtLocationTask =
                                    CropfieldAtLocationFinder.launch(viewLifecycleOwner.lifecycle, newLocation) { field, location ->
                                        setAutodetectedField(field, location)
                                    }
                        }

                        // Если площадь не выбрана, выбрать ту точку, где мы оказались
                        if (vm.selectedAreaPoints.size <= 1) {
                            // At most one point means no area was drawn, so the single point
                            // follows the current position.
                            vm.selectedAreaPoints.clear()
                            vm.selectedAreaPoints.add(GeoCoord(newLocation.latitude, newLocation.longitude))
                            vm.selectedAreaPoints = vm.selectedAreaPoints
                            // Accuracy is in metres, truncated to whole metres.
                            vm.locationAccuracy = newLocation.accuracy.toInt()
                        }
                    }
                }
            }
            AgrohistoryApp.mapManager.requestLocationUpdates(locationRequest, locationCallback!!)
        }
        super.onResume()
    }

    internal fun setAutodetectedField(field: DrawableShape?, newLocation: Location): Boolean {
        // When GPS is obligatory and the fix is better than 50 m, the spinner is locked to
        // position 0, the autodetected entry, so the field cannot be picked by hand.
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
        // Returns false when the spinner has no adapter yet, so there is no autodetection entry to
        // update.
        if (binding.data.infoPage.spinCropfield.adapter == null) return false
        if (AgrohistoryApp.isGardening()) {
            val adapter = binding.data.infoPage.spinCropfield.adapter as GardeningSectionSpinnerAdapter
            // Position 0 is the autodetection entry. A field the adapter cannot find leaves that
            // entry unchanged.
            if (field == null) {
                adapter.firstItemText = AgrohistoryApp.getStringRes(R.string.block_autodetection_undefined)
                adapter.firstItemData = null
            } else {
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
     * Only a new record with no template chosen prompts. A control act always prompts; otherwise
     * templates must exist, outside gardening and without a task.
     */
    private fun needToShowTemplateDialog() = vm.mode == 0 && !vm.templateSelected && (vm.controlActMode || (availableTemplates.isNotEmpty() && !AgrohistoryApp.isGardening() && vm.task == null) )

}
