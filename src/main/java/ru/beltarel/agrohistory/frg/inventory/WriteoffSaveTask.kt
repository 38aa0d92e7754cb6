/*
 * Writes the add-or-edit writeoff form to the local database in one transaction. The writeoff row
 * is built from the fragment's view model and form widgets, or updated in place when editing, and
 * upserted first. Its combinations are then cleared and rewritten from the adapter, images of
 * items the adapter lists as deleted are removed, and consumptions, combination resources, their
 * images and consignment links are inserted. The adapter's current and deleted lists are the
 * input, and errorText is the only result handed back, so callers check it after invoke.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

import kotlin.jvm.internal.Ref

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.adapters.MachineSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.UserSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.obj.Writeoff
import ru.beltarel.agrohistory.obj.WriteoffConsignment
import ru.beltarel.agrohistory.util.ImageUtil

/**
 * Saves the writeoff form to the local database. Failures are not thrown: the message goes into
 * errorText.element, or the exception's description when it has no message.
 */
internal class WriteoffSaveTask(
    private val fragment: WriteoffAddFragment,
    private val type: Int,
    private val operationType: Int?,
    private val note: String?,
    private val adapter: WriteoffItemsAdapter,
    private val errorText: Ref.ObjectRef<String>
) {

    /**
     * Returns normally on success and failure alike; a failure is visible only through errorText
     * being set.
     */
    operator fun invoke() {
        AppDb.getInstance().beginTransaction()
        try {
            // local writeoffs are numbered from -100000 upwards until the server assigns a number
            val lastInternalNumber =
                AppDb.getInstance().DAO().writeoffMaxInternalNumber ?: -100000
            // Null when no row has this id, which sends even an edit down the creation branch
            // below.
            var writeoff: Writeoff? = AppDb.getInstance().DAO()
                .loadSingleWriteoff(fragment.vm.writeoffId)
            // mode 0 creates a new writeoff, mode 2 edits the stored one
            if (fragment.vm.mode == 0 ||
                writeoff == null
            ) {
                // A stored maximum of -99990 gives number -99989, and an empty table gives -99999.
                // A spinner item of another type yields a null id, and a null square becomes 0.0.
                writeoff = Writeoff(
                    id = fragment.vm.writeoffId,
                    date = fragment.vm.date,
                    number = lastInternalNumber + 1,
                    type = type,
                    featureId = fragment.vm.featureId,
                    operationType = operationType,
                    executorId = (fragment.binding.writeoffParams.spnWriteoffExecutor.selectedItem as? UserSpinnerAdapter.UserSpinnerItem)?.data?.id,
                    machineId = (fragment.binding.writeoffParams.spnWriteoffMachine.selectedItem as? MachineSpinnerAdapter.MachineSpinnerItem)?.data?.id,
                    isApproved = fragment.binding.writeoffItems.cbWriteoffApproved.isChecked,
                    financiallyResponsiblePerson = (fragment.binding.writeoffParams.spnWriteoffFinanciallyResponsible.selectedItem as? UserSpinnerAdapter.UserSpinnerItem)?.data?.id,
                    note = note,
                    consignmentsFromQr = fragment.vm.consignmentsFromQr,
                    square = fragment.vm.square ?: 0.0,
                    squarePercent = fragment.vm.squarePercent ?: 0.0
                )
            } else if (fragment.vm.mode == 2) {
                // Editing keeps the stored id and number and overwrites the form fields; the date
                // is saved as an ISO offset string.
                writeoff.dateStr =
                    fragment.vm.date.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                writeoff.type = type
                writeoff.featureId = fragment.vm.featureId
                writeoff.operationType = operationType
                writeoff.executorId =
                    (fragment.binding.writeoffParams.spnWriteoffExecutor.selectedItem as? UserSpinnerAdapter.UserSpinnerItem)?.data?.id
                writeoff.machineId =
                    (fragment.binding.writeoffParams.spnWriteoffMachine.selectedItem as? MachineSpinnerAdapter.MachineSpinnerItem)?.data?.id
                writeoff.isApproved = fragment.binding.writeoffItems.cbWriteoffApproved.isChecked
                // Approval time and approver are stamped with now and the current user on every
                // edit, whether or not the approved box is checked.
                writeoff.approvalDateStr =
                    OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                writeoff.approver = AgrohistoryApp.currentUser.userId
                writeoff.financiallyResponsiblePerson =
                    (fragment.binding.writeoffParams.spnWriteoffFinanciallyResponsible.selectedItem as? UserSpinnerAdapter.UserSpinnerItem)?.data?.id
                writeoff.note = note
                writeoff.square = fragment.vm.square ?: 0.0
                writeoff.squarePercent = fragment.vm.squarePercent ?: 0.0
                // set sync flag 2 only while flag 1 is not set
                if (writeoff.syncStatus and 1 == 0) {
                    // For example 0 becomes 2 and 4 becomes 6, while 1 or 3 stays unchanged.
                    writeoff.syncStatus = writeoff.syncStatus or 2
                }
            }
            // With an existing writeoff and a mode other than 0 or 2, neither branch runs and the
            // row is upserted as loaded.
            AppDb.getInstance().DAO().upsertWriteoff(writeoff)
            // Stored combinations are cleared here and the adapter's current list is written back
            // below, so combinations removed on the form do not survive the save.
            AppDb.getInstance().DAO().deleteAllWriteoffCombinations(fragment.vm.writeoffId)
            // Collects images from resources of deleted combinations, deleted resources of kept
            // combinations and deleted consumptions; a deleted combination with null resources
            // adds nothing.
            val hangingImagesList = ArrayList<ImageInfo>()
            for (deletedCombination in adapter.deletedCombinations) {
                deletedCombination.resources?.forEach { resource ->
                    hangingImagesList.addAll(resource.images)
                }
            }
            adapter.combinations.forEach { combination ->
                combination.deletedResources.forEach { resource ->
                    hangingImagesList.addAll(resource.images)
                }
            }
            adapter.deletedConsumptions.forEach { consumption ->
                hangingImagesList.addAll(consumption.images)
            }
            Log.i(
                WriteoffAddFragment.TAG,
                "saveWriteoff(): ${hangingImagesList.size} hanging images found. Removing..."
            )
            // These images belong only to items no longer on the form; images of current items are
            // saved afterwards.
            ImageUtil.removeImageInfoList(hangingImagesList)
            AppDb.getInstance().DAO().upsertCombination(*adapter.combinations.toTypedArray())
            // For type 1 the adapter's consumption objects are changed in place, so they are
            // stored without operation type or feature.
            if (type == 1) {
                adapter.consumptions.forEach { consumption ->
                    consumption.operationType = null
                    consumption.featureId = null
                }
            }
            AppDb.getInstance().DAO().insertConsumption(*adapter.consumptions.toTypedArray())
            // Combinations with null resources are skipped; for the rest, each resource's
            // non-empty image list is saved under that resource's id.
            adapter.combinations.forEach { combination ->
                combination.resources?.let { resources ->
                    AppDb.getInstance().DAO().insertCombinationResource(*resources)
                    resources.forEach { resource ->
                        if (resource.images.isNotEmpty()) {
                            ImageUtil.saveImagesListToDB(
                                resource.id,
                                resource.images,
                                "tmp",
                                "writeoff"
                            )
                        }
                    }
                }
            }
            // Consumption images are saved the same way, keyed by consumption id.
            adapter.consumptions.forEach { consumption ->
                if (consumption.images.isNotEmpty()) {
                    ImageUtil.saveImagesListToDB(
                        consumption.id,
                        consumption.images,
                        "tmp",
                        "writeoff"
                    )
                }
            }
            // Each attached consignment becomes a link row to this writeoff; when
            // attachedConsignments holds no value an empty array is passed.
            AppDb.getInstance().DAO().insertWriteoffConsignment(
                *fragment.attachedConsignments.value?.asSequence()
                    ?.map { consignmentInfo ->
                        WriteoffConsignment(
                            writeoffId = fragment.vm.writeoffId,
                            consignmentId = consignmentInfo.id
                        )
                    }?.toList()?.toTypedArray() ?: arrayOf()
            )
            // Reached only when no step above threw; an exception anywhere earlier skips it.
            AppDb.getInstance().setTransactionSuccessful()
            Log.i(WriteoffAddFragment.TAG, "saveWriteoff(): writeoff ${writeoff.number} saved")
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            // The steps run in one transaction, so writes made before the failure are rolled
            // back.
            errorText.element = ex.localizedMessage ?: ex.toString()
        } finally {
            // Runs on both paths, so each begun transaction is ended even when an error was
            // recorded.
            AppDb.getInstance().endTransaction()
        }
    }

}
