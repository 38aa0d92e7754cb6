package ru.beltarel.agrohistory.frg.fitoanalyze

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.adapters.StateFilterSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.gardening.GardeningRowSpinnerAdapter
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.obj.BaseFitan
import ru.beltarel.agrohistory.obj.ControlAct
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.GardeningCrop
import ru.beltarel.agrohistory.obj.GardeningFitan
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.getIntFromEditText
import ru.beltarel.agrohistory.util.toIsoString
import java.time.OffsetDateTime

class FitAnAddFragment : Fragment(), BackButtonListener {

    private lateinit var ma: MainActivity
    private var allowGoingBack = false

    companion object {
        private val TAG: String = FitAnAddFragment::class.java.simpleName
    }

    private fun doSaveFitan() {
        // mode 0 adds a new record, mode 2 edits an existing one
        if (vm.mode == 2 && vm.fitan == null) {
            return
        }

        Log.i(TAG, "Start save")
        val featureId = vm.featureId
        var message = ""

        try {
            if (vm.mode == 2) {
                // On edit, the stored record is reloaded first so the save starts from its latest
                // saved state. If nothing is found, the record already held in vm is used.
                val fitan: BaseFitan? = if (AgrohistoryApp.isGardening) AppDb.instance.DAO().loadGardeningFitan(vm.fitan?.fitanId ?: "") else AppDb.instance.DAO().loadFitan(vm.fitan?.fitanId ?: "")

                if (fitan != null) {
                    vm.updateFitanOnly(fitan)
                }
            }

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
                // Spinner position 0 maps to -1, so position 3 gives row part 2.
                val rowPart: Int = binding.data.infoPage.spinRowPart.selectedItemPosition - 1
                // Position 0 means no danger degree (null), and position 3 gives 2.
                val dangerDegree: Int? = if (binding.data.infoPage.spinDangerDegree.selectedItemPosition == 0) null else binding.data.infoPage.spinDangerDegree.selectedItemPosition - 1

                if (vm.mode == 0) {
                    // With no cached section, this returns before any toast, fragment result or
                    // back navigation, so the screen stays open.
                    if (section == null) return

                    gardeningFitanLayerId = section.layerId
                    gardeningFitanFieldId = section.fieldId
                    gardeningFitanSectionId = section.id

                    val rowIndex = binding.data.infoPage.spinRow.selectedItem as GardeningRowSpinnerAdapter.GardeningRowSpinnerItem?

                    gardeningFitanRowId = rowIndex?.guid ?: ""
                } else {
                    val gardeningFitan = vm.fitan as GardeningFitan
                    gardeningFitanLayerId = gardeningFitan.layerId
                    gardeningFitanFieldId = gardeningFitan.gardeningFieldId
                    gardeningFitanSectionId = gardeningFitan.sectionId
                    gardeningFitanRowId = gardeningFitan.rowId
                }

                val treesCountInt: Int = (getIntFromEditText(binding.data.infoPage.edtTreesCount)) ?: 0
                // The all-zero GUID is stored when no culture is selected.
                val cultureId: String = if (vm.cultureId.isNotEmpty()) vm.cultureId else "00000000-0000-0000-0000-000000000000"

                val stageInt: Int?
                val crop: GardeningCrop? = AppDb.instance.DAO().loadGardeningCrop(cultureId)
                // Position 0 gives -1, which fails the bounds check below and leaves the stage
                // null, as does a missing crop.
                val selectedStageIndex = binding.data.infoPage.spinStage.selectedItemPosition - 1
                stageInt = if (crop != null && selectedStageIndex >= 0 && selectedStageIndex < crop.stages.size) {
                    crop.stages[selectedStageIndex]
                } else {
                    null
                }

                val gardeningFitanVarietyId: String =
                    if (vm.varietyId.isNotEmpty()) vm.varietyId
                    else "00000000-0000-0000-0000-000000000000"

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
                val previousSyncStatus = if (vm.mode == 0) 1 else if ((vm.fitan!!.syncStatus and 1) == 0) 0 else 1
                // bit 8 marks the record as still being saved
                syncStatus = (if (previousSyncStatus != 0) 1 else 2) or 8

                val fitan: BaseFitan
                // Edits keep the record's original creation date.
                val creationDate = (if (vm.mode == 0) OffsetDateTime.now() else vm.fitan!!.creationDate).toIsoString()

                if (!vm.controlActMode) {
                    // On edit, coordinates, accuracy, task and crop pile come from the stored
                    // record, not from the current selection.
                    val coordinates: Array<GeoCoord>? = if (vm.mode == 0) vm.selectedAreaPoints.toTypedArray() else (vm.fitan as Fitoanalyze?)?.coordinates
                    val locationAccuracy: Int = if (vm.mode == 0) vm.locationAccuracy else (vm.fitan as Fitoanalyze?)?.locationAccuracy ?: -1
                    val taskId: String? = if (vm.mode == 0) vm.task?.id else (vm.fitan as Fitoanalyze?)?.taskId
                    val cropPileId: String? = if (vm.mode == 0) vm.cropPile?.id else (vm.fitan as Fitoanalyze?)?.cropPileId
                    // The QR list is stored in the reverse of the adapter's order.
                    fitan = Fitoanalyze(fitanId, AgrohistoryApp.currentUser.clientId, featureId, fitanUserId, fitanDate, creationDate, coordinates, noteText, taskId, experimental, vm.template?.id, vm.template?.version, null, syncStatus, null, false, locationAccuracy, cropPileId, _qrAdapter.currentList.reversed())
                } else {
                    val ctaName = if (vm.mode == 0) vm.controlActName else (vm.fitan as ControlAct).name
                    // The layer is set only when a particular layer is selected, and is null
                    // otherwise.
                    val layerId = if (AgrohistoryApp.currentUser.particularLayerSelected()) AgrohistoryApp.currentUser.currentLayerId else null
                    fitan = ControlAct(fitanId, layerId, AgrohistoryApp.currentUser.clientId, fitanUserId, creationDate, vm.template?.id, vm.template?.version, ctaName, noteText, syncStatus, null, _qrAdapter.currentList.reversed())
                }

                Log.i(TAG, "Saving ${if (!vm.controlActMode) "fitoanalyze" else "control act"}: $fitan")

                if (!vm.controlActMode)
                    AppDb.instance.DAO().upsertFitan(fitan as Fitoanalyze)
                else
                    AppDb.instance.DAO().upsertControlAct(fitan as ControlAct)
            }

            // This runs after the record is written and may finish after the screen has closed.
            // Its errors are logged and reported, never shown.
            MainScope().launch(Dispatchers.Default) {
                try {
                    saveInBackground(vm)
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            if (!AgrohistoryApp.isGardening && !vm.controlActMode)
                checkForFitanOperation(featureId)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // On failure the exception text becomes the toast, and the fragment result and back
            // navigation below still run.
            message = e.localizedMessage ?: ""
        }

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

        // An empty message, for example when the shape is not cached, shows no toast.
        if (!ma.isDestroyed && message.isNotEmpty()) {
            Toast.makeText(ma, message, Toast.LENGTH_LONG).show()
        }

        setFragmentResult("fitan_added", Bundle())
        Log.i(TAG, "End save")
        // This is set before onBackPressed so the flag is already true when back navigation runs.
        allowGoingBack = true
        ma.onBackPressed()
    }

    private fun removeSavingStatus(fitanId: String) {
        val status = if (!vm.controlActMode)
            AppDb.instance.DAO().getFitanSyncStatus(fitanId)
        else
            AppDb.instance.DAO().getControlActSyncStatus(fitanId)

        if (status != null) {
            if (!vm.controlActMode)
                // Only the 8 flag is cleared and the other bits are kept, so 9 becomes 1 and 10
                // becomes 2. If no status is found for the id, nothing is written.
                AppDb.instance.DAO().setFitanSyncStatus(fitanId, status and 8.inv())
            else
                AppDb.instance.DAO().setControlActSyncStatus(fitanId, status and 8.inv())
        }
    }

}
