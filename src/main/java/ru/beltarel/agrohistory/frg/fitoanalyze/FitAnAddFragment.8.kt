package ru.beltarel.agrohistory.frg.fitoanalyze

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.IOException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.DummyWorker
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.BaseFitan
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.FitanParamValue
import ru.beltarel.agrohistory.obj.FitanTask
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.FitoanalyzeResultItem
import ru.beltarel.agrohistory.util.DateTimeDialog
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.toCurrentOffsetDateTime
import ru.beltarel.agrohistory.util.toDateTimeString
import ru.beltarel.agrohistory.util.toIsoString

class FitAnAddFragment : Fragment(), BackButtonListener {
    private lateinit var ma: MainActivity
    private var allowGoingBack = false
    private var inventoryRequestManager: InventoryRequestManager? = null

    // запись данных в фоновом потоке и постановка задач на запись медиа в фоновом потоке
    @Suppress("RedundantSamConstructor")
    @Throws(IOException::class)
    private fun saveInBackground(vm: FitAnAddFragmentViewModel) {
        Log.i(TAG, "Background saving started for fitan ${vm.fitanId}, thread: ${Thread.currentThread().name}")
        try {
            // Successive saves share one unique chain name, so their media work runs one after
            // another. APPEND_OR_REPLACE starts a fresh chain if the previous one failed or was
            // cancelled, instead of inheriting its failure. DummyWorker is only the root that the
            // later then() steps attach to.
            var mainWorkRequest = WorkManager.getInstance(AgrohistoryApp.context).beginUniqueWork(
                "saving_fitan_media_files",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequestBuilder<DummyWorker>().build()
            )
            val mediaIds = mutableListOf<String>()
            // Each save stage has its own catch, so a failure in one stage is logged without
            // skipping the later stages or the finalizer.
            try {
                val picsAdapter = vm.picsAdapter
                if (picsAdapter != null) {
                    // сохраняем массив изображений ФитАн
                    if (!picsAdapter.containsDefaultImageOnly()) {
                        ImageUtil.addImagesInfoToDB(vm.fitanId, vm.picsAdapter!!.images)
                        mediaIds.add(vm.fitanId)
                    }
                    // помечаем удалённые изображения ФитАн
                    ImageUtil.markImagesForDeletion(picsAdapter.deletedImages)
                    // The image list is cleared only after its info has been recorded and the
                    // deletions marked.
                    picsAdapter.images.clear()
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
            try {
                // The stored parameter values are replaced as a whole set. Only visible parameters
                // that are not empty are written back.
                AppDb.instance.DAO().deleteFitanParamValues(vm.fitanId)
                val values = vm.fitanParams.filter { it.isNotEmpty() && it.isVisible }.map { FitanParamValue(vm.fitanId, it.id, it.value).apply { images = it.images } }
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
            // In control act mode, result items and the inventory request are not touched.
            if (!vm.controlActMode) {
                try {
                    val values =
                        vm.diseaseAdapter.allItems + vm.verminAdapter.allItems + vm.weedAdapter.allItems + vm.damageAdapter.allItems
                    // сохраняем результаты фитоанализа
                    AppDb.instance.DAO().insertFitanResult(*values)

                    // сохраняем изображения результатов
                    val items =
                        (vm.diseaseAdapter.allItemsRaw + vm.verminAdapter.allItemsRaw + vm.weedAdapter.allItemsRaw + vm.damageAdapter.allItemsRaw)
                    for (item in items) {
                        ImageUtil.addImagesInfoToDB(item.id.toString(), item.images)
                        mediaIds.add(item.id.toString())
                    }

                    // удаляем удалённые записи результатов
                    val deleteRecords =
                        (vm.diseaseAdapter.deletedItems + vm.verminAdapter.deletedItems + vm.weedAdapter.deletedItems + vm.damageAdapter.deletedItems)
                    AppDb.instance.DAO().deleteFitanResultItem(*deleteRecords)
                    // The media of deleted result items is marked for removal after their records
                    // are deleted.
                    val recordsUnsaved =
                        mutableListOf<FitoanalyzeResultItem>(*vm.diseaseAdapter.deletedItemsRaw)
                    recordsUnsaved.addAll(vm.verminAdapter.deletedItemsRaw)
                    recordsUnsaved.addAll(vm.weedAdapter.deletedItemsRaw)
                    recordsUnsaved.addAll(vm.damageAdapter.deletedItemsRaw)
                    recordsUnsaved.forEach {
                        // помечаем изображения к удалению
                        ImageUtil.removeImageInfoList(it.images)
                    }
                    // The inventory request header is inserted before its items.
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
            // The image worker is chained only when some owner id was collected. The finalizer
            // below is always appended last.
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
            val finalizerRequest = OneTimeWorkRequestBuilder<SaveImagesFinalizerWorker>()
            finalizerRequest.setInputData(
                SaveImagesFinalizerWorker.inputData(
                    vm.fitanId,
                    entityId = if (vm.controlActMode) ServerSync.EntityId.ENTITY_CONTROL_ACTS else ServerSync.EntityId.ENTITY_FITANS
                )
            )
            mainWorkRequest = mainWorkRequest.then(finalizerRequest.build())
            Log.i(TAG, "Enqueueing media saving tasks, thread: ${Thread.currentThread().name}")
            mainWorkRequest.enqueue()
        } catch (e: Exception) {
            // If building or enqueueing the chain throws, the saving status is removed here, since
            // no finalizer will run for this fitan.
            removeSavingStatus(vm.fitanId)
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    // обновляет статус связанного наземного обследования
    private fun checkForFitanOperation(featureId: String) {
        val ground = loadFirstRelatedGroundInspection(featureId)
        // The status is updated only when a matching inspection was found.
        ground?.updateAgroperStatusId(1)
    }

    // загружает первое наземное обследование на поле за сегодня
    private fun loadFirstRelatedGroundInspection(featureId: String): Agroper? {
        try {
            val cropfield = AgrohistoryApp.objectsCache.getCropfieldByFeatureId(featureId)
            // Returns null when the feature has no cropfield or the cropfield has no id.
            if (cropfield == null || cropfield.cropfieldId == null) return null
            // When no particular layer is selected, "%" is passed in place of a layer id.
            val layerId =
                if (AgrohistoryApp.currentUser.particularLayerSelected()) AgrohistoryApp.currentUser.currentLayerId
                else "%"
            // Today is passed as both range bounds, so only today's agropers are loaded.
            val today = LocalDate.now()
            val agropers = AppDb.instance.DAO().loadAgropersForDates(
                AgrohistoryApp.currentUser.userId,
                AgrohistoryApp.currentUser.currentYear,
                layerId,
                today.toIsoString(),
                today.toIsoString()
            )
            // This picks the first ground inspection on the same cropfield, or null when there is
            // none.
            return agropers.filter {
                it.isGroundInspection() && it.cropfieldId == cropfield.cropfieldId
            }.firstOrNull()
        } catch (e: Exception) {
            // Any failure yields null, so checkForFitanOperation then updates nothing.
            e.printStackTrace()
            return null
        }
    }

    // проверяет наличие несохранённых данных
    private fun hasUnsavedData(): Boolean {
        // For a new record, any entered parameter, result item or inventory request counts as
        // unsaved. In every mode, images with source 3 also count.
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
        // Returning false lets the default back handling go ahead.
        if (allowGoingBack || !hasUnsavedData()) {
            return false
        }
        val dialog = AlertDialog.Builder(ma)
        dialog.setTitle(R.string.warning)
        dialog.setMessage(R.string.discarding_changes)
        dialog.setPositiveButton(android.R.string.ok) { _, _ ->
            removeUnsavedMedia()
            // This flag is set before the back press is triggered again, so the second pass
            // returns false and does not reopen this dialog.
            allowGoingBack = true
            AgrohistoryApp.mainActivity?.onBackPressed()
        }
        dialog.setNegativeButton(android.R.string.cancel, null)
        dialog.create().show()
        // Returning true consumes this back press while the dialog is shown.
        return true
    }

    private fun showDateDialog() {
        // When no date is set yet, the dialog opens at the current time.
        DateTimeDialog(
            ma, vm.fitanDateTime?.toLocalDateTime() ?: LocalDateTime.now(), 0L, 0L
        ) { selectedDate ->
            vm.fitanDateTime = selectedDate.toCurrentOffsetDateTime()
            binding.data.infoPage.txtFitanDate.text = vm.fitanDateTime.toDateTimeString()
        }
    }

    @Suppress("JavaDefaultMethodsNotOverriddenByDelegation")
    class FitAnAddFragmentViewModel(private val state: SavedStateHandle, val mode: Int) : ViewModel() {
        var mediaFile: File? = null

        var fitanDateTime: OffsetDateTime? = null
        var creationDateTime: OffsetDateTime? = null
    }

    companion object {
        private val TAG: String = FitAnAddFragment::class.java.simpleName

        // режим добавления новой записи
        const val MODE_ADD_NEW = 0

        @JvmStatic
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
            // When no task is given, the task of a Fitoanalyze is stored instead. This may store
            // null.
            fitoanalyze?.let { args.putSerializable("fitan", it) }
            task?.let { args.putSerializable("task", it) }
                ?: args.putSerializable("task", (fitoanalyze as? Fitoanalyze)?.task)
            featureId?.let { args.putString("feature", it) }
            args.putBoolean("cropfield_readonly", cropfieldIsReadonly)
            args.putBoolean("is_control_act", isControlAct)
            // The crop pile is put into the arguments even when it is null.
            args.putSerializable("arg_crop_pile", cropPile)
            fragment.arguments = args
            return fragment
        }
    }
}
