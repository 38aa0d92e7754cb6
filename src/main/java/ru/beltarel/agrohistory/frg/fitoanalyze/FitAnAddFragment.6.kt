package ru.beltarel.agrohistory.frg.fitoanalyze

import android.location.Location
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.gms.location.LocationCallback
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.CropfieldAtLocationFinder
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.frg.gardening.GardeningSectionSpinnerAdapter
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.Alerts
import ru.beltarel.agrohistory.util.U

class FitAnAddFragment : Fragment(), BackButtonListener {

    private lateinit var ma: MainActivity


    /**
     * Null here makes the location stage treat the position as coarse.
     */
    var lastLocation: Location? = null

    private var locationCallback: LocationCallback? = null

    private var currentSavingCheckStage = 0

    private var inventoryRequestManager: InventoryRequestManager? = null


    // Поэтапная проверка перед сохранением: 0 — местоположение, 1 — параметры, 2 — заявка на инвентаризацию
    private fun apply(checkStage: Int) {
        ma.hideSoftKeyboard()
        vm.picsAdapter?.let { picsAdapter ->
            if (!picsAdapter.containsDefaultImageOnly()) {
                // The retry lambda re-runs the same stage once permission is granted; the check is
                // skipped when only the default picture is present.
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

        // Control-act mode has no stages: location, field and row checks are skipped, and only
        // template parameters and photos are checked before saving.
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
            // Recorded before any early return, so it holds the stage last entered even if that
            // stage stops on a warning.
            currentSavingCheckStage = checkStage

            // Mode 2 skips the location stage and the field, section and row selection checks.
            if (vm.mode == 2 && checkStage == 0)
                return apply(1)
            if (vm.mode != 2) {
                if (AgrohistoryApp.isGardening()) {
                    // A missing selection or an item without data gives an empty id, which stops
                    // saving with a warning.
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

                if (AgrohistoryApp.isGardening() && vm.rowId.isEmpty()) {
                    Alerts.showInfoMessage(
                        AgrohistoryApp.getStringRes(R.string.warning),
                        AgrohistoryApp.getStringRes(R.string.row_not_selected),
                        ma
                    )
                    return
                }
            }
            // One builder serves every stage; the plain cancel button here is replaced in stage 0.
            AlertDialog.Builder(ma).apply {
                setTitle(R.string.warning)
                setNegativeButton(android.R.string.cancel, null)
                when (checkStage) {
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

                        // Incomplete task parameters only warn; the user may still continue to
                        // stage 2.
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
                    2 -> {
                        // An inventory request with no coordinator asks for confirmation instead
                        // of blocking the save.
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
                        // Location updates are stopped first so a late fix cannot overwrite the
                        // points; the selection becomes the object's title position only (cleared
                        // if it has none), with accuracy -1, before going on to stage 1.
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
                                vm.setLocationAccuracy(-1)
                            }
                            apply(1)
                        }
                        // Declining, or dismissing the dialog with back, falls back to the
                        // device's own location.
                        setNegativeButton(android.R.string.cancel) { _, _ ->
                            setMyLocation()
                        }
                        setOnCancelListener {
                            setMyLocation()
                        }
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

                            // Needs some field or section under the point; when the selected
                            // object is not in the cache, any one found there counts as a match.
                            val isCropfieldTypeMatched = cropfieldAtLocation != null &&
                                    (cropfield == null || cropfieldAtLocation.guid == cropfield.guid)
                            // Location.accuracy is in metres, so a fix worse than 50 m, or no fix
                            // at all, is treated as coarse.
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
                                setMessage(R.string.fitan_location_is_coarse)
                                // Replaces the "go on" handler set for stage 0, so continuing here
                                // keeps the detected point instead of swapping in the object's
                                // title position.
                                setPositiveButton(R.string.go_on) { _, _ ->
                                    apply(1)
                                }
                                create().show()
                                return
                            }
                        }
                        apply(1)
                    }
                    else -> {
                        saveFitan()
                    }
                }
            }
        }
    }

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
}
