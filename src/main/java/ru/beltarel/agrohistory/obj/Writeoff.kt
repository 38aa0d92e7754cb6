/*
 * Represents a write-off document that is both a Room row in the writeoff table and a
 * kotlinx-serialized object exchanged during sync. Construction loads any missing nested
 * combinations, consumptions and consignment ids from the database by id, and fills dateStr from
 * the legacy epoch column. The syncStatus bit flags decide whether media is uploaded and whether
 * approval marks the record as edited. Deletion helpers remove nested rows and their media. The
 * companion's rights checks read the current user's permission levels.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.CompoundGuid
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U

/**
 * Deleting an operation type sets operation_type to null here. The machine, executor and creator
 * keys keep Room's default delete action.
 */
@Serializable
@Entity(tableName = "writeoff", foreignKeys = [ForeignKey(entity = Machine::class, parentColumns = ["machine_id"], childColumns = ["machine_id"]), ForeignKey(entity = User::class, parentColumns = ["user_id"], childColumns = ["executor_id"]), ForeignKey(entity = AgroperType::class, parentColumns = ["id", "client_id"], childColumns = ["operation_type", "client_id"], onDelete = ForeignKey.SET_NULL), ForeignKey(entity = User::class, parentColumns = ["user_id"], childColumns = ["creator"])], indices = [Index(value = ["machine_id"], name = "idx_writeoff_machine_id"), Index(value = ["executor_id"], name = "idx_writeoff_executor_id"), Index(value = ["operation_type", "client_id"], name = "idx_writeoff_operation_type"), Index(value = ["creator"], name = "idx_writeoff_creator")])
data class Writeoff(@SerialName("Id") @JvmField @PrimaryKey val id : String,
                    @Transient
                    @JvmField @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
                    @Deprecated("Больше не учитывается и не возвращается СЧ")
                    @SerialName("Layer") @JvmField @ColumnInfo(name = "layer") val layerId: String = "00000000-0000-0000-0000-000000000000",
                    @SerialName("Year") @JvmField val year: Int,
                    @Transient
                    @JvmField @ColumnInfo(name = "date") val dateOld: Long = 0L,
                    @SerialName("Prefix") @JvmField @ColumnInfo(defaultValue = "''") val prefix: String,
                    @SerialName("Number") @JvmField val number: Int,
                    @SerialName("Author") @JvmField val creator: String?,
                    @SerialName("Type") @JvmField var type: Int,
                    @SerialName("Field") @JvmField @ColumnInfo(name = "feature_id") var featureId: String?,
                    @SerialName("OperationType") @JvmField @ColumnInfo(name = "operation_type") var operationType: Int?,
                    @Transient
                    override @ColumnInfo(name = "sync_status") var syncStatus: Int = 0,
                    @Transient
                    override @ColumnInfo(name = "sync_error") var syncError: String? = null,
                    @SerialName("Machine") @JvmField @ColumnInfo(name = "machine_id") var machineId: String? = null,
                    @SerialName("Executor") @JvmField @ColumnInfo(name = "executor_id") var executorId: String? = null,
                    @SerialName("ConsignmentsFromQr") @JvmField @ColumnInfo(name = "consignments_from_qr") var consignmentsFromQr: Boolean? = null,
                    @SerialName("Date") @JvmField @ColumnInfo(name = "date_str") var dateStr: String?,
                    @SerialName("IsApproved") @JvmField @ColumnInfo(name = "is_approved") var isApproved: Boolean,
                    @SerialName("ApprovalDate") @JvmField @ColumnInfo(name = "approval_date") var approvalDateStr: String?,
                    @SerialName("ApprovedById") @JvmField @ColumnInfo(name = "approver_id") var approver: String?,
                    @SerialName("FinanciallyResponsibleUserId") @JvmField @ColumnInfo(name = "frp_id") var financiallyResponsiblePerson: String?,
                    @SerialName("Note") @JvmField var note: String?,
                    @SerialName("Square") @JvmField @ColumnInfo(defaultValue = "0") var square: Double = 0.0,
                    @SerialName("SquarePercent") @JvmField @ColumnInfo(name = "square_percent", defaultValue = "0") var squarePercent: Double = 0.0
) : SyncableObject, EntityWithMedia {

    // modifiedId and isDeleted are read from serialized data only; @Ignore keeps them out of the
    // table.
    @SerialName("ModifiedId") @Ignore val modifiedId: Long = 0

    @SerialName("IsDeleted") @Ignore val isDeleted: Boolean = false

    @SerialName("Combinations") @Ignore var combinations: Array<Combination>? = null

    @SerialName("Usages") @Ignore var consumptions: Array<Consumption>? = null

    // Filled by a database query on this writeoff's id whenever no value is supplied, so building
    // an instance needs AppDb to be available.
    @SerialName("Consignments") @Ignore var consignmentsIds: Array<String> = AppDb.getInstance().DAO().loadWriteoffConsignmentsIds(id)

    @Transient
    override @Ignore var photos : ArrayList<OneImage>? = null

    @Transient
    override @Ignore var videos : ArrayList<OneVideo>? = null

    // Starts as an empty list rather than null, unlike photos and videos.
    @Transient override @Ignore var images : ArrayList<ImageInfo> = ArrayList()

    init {
        // Nested items missing from the source are loaded from the database
        combinations?.let {
            // Each incoming combination is stamped with this writeoff's id, so later database
            // writes link it to its parent.
            for (combination in combinations!!) combination.writeoffId = id
        } ?: run { combinations = AppDb.getInstance().DAO().loadWriteoffCombinations(id) }
        consumptions ?: run { consumptions = AppDb.getInstance().DAO().loadWriteoffConsumptions(id) }

        // Runs only for rows that have no date_str yet. The epoch millis are rendered in the
        // device's zone; for example, dateOld 0 in a +03:00 zone gives
        // "1970-01-01T03:00:00+03:00".
        dateStr ?: run { dateStr = Instant.ofEpochMilli(dateOld).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME) }
    }

    override fun getId(): CompoundGuid {
        // Wraps the plain string key in a CompoundGuid.
        return CompoundGuid(id)
    }

    // After the base implementation runs, the current syncStatus and syncError values are written
    // to this row by id, so the stored row matches the object.
    override fun setSyncStatus(status: Int, error : String?) {
        super.setSyncStatus(status, error)
        AppDb.getInstance().DAO().setWriteoffSyncStatus(id, syncStatus, syncError)
    }

    // Used for records created on the device. The client, year, creator and approver come from the
    // current user, and syncStatus 1 sets the added bit checked in uploadMediaFiles. The approval
    // date is stamped now even when isApproved is false. dateOld is 0 but dateStr is given, so
    // init never falls back to the epoch conversion.
    constructor(id: String, date: OffsetDateTime, number: Int, type: Int, featureId: String?, operationType: Int?,
                executorId: String?, machineId: String?,
                isApproved: Boolean, financiallyResponsiblePerson: String?,
                note: String?, consignmentsFromQr: Boolean?,
                square: Double, squarePercent: Double) : this(
        id = id,
        clientId = AgrohistoryApp.currentUser.clientId,
        year = AgrohistoryApp.currentUser.currentYear,
        dateOld = 0L,
        prefix = "",
        number = number,
        creator = AgrohistoryApp.currentUser.userId,
        type = type,
        featureId = featureId,
        operationType = operationType,
        syncStatus = 1,
        syncError = "",
        machineId = machineId,
        executorId = executorId,
        consignmentsFromQr = consignmentsFromQr,
        dateStr = date.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
        isApproved = isApproved,
        approvalDateStr = OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
        approver = AgrohistoryApp.currentUser.userId,
        financiallyResponsiblePerson = financiallyResponsiblePerson,
        note = note,
        square = square,
        squarePercent = squarePercent
    )

    override fun deleteFromDb() {
        // Passes the whole object to the DAO; nested combinations and consumptions are not touched
        // here.
        AppDb.getInstance().DAO().deleteWriteoff(this)
    }

    override fun getObjectId(): String = id

    // Gathers media from every combination's resources plus every consumption; combinations
    // themselves add nothing. Null arrays are skipped, so the result may be empty.
    override fun getAllLocalMedia() : List<ImageInfo> {
        val photos = ArrayList<ImageInfo>()
        combinations?.let {
            for (combination in it) {
                combination.resources?.let {
                    for (res in it) {
                        photos.addAll(res.getAllLocalMedia())
                    }
                }
            }
        }
        consumptions?.let {
            for (consumption in it) {
                photos.addAll(consumption.getAllLocalMedia())
            }
        }

        return photos
    }

    // Same walk as getAllLocalMedia, collecting the serialized media descriptors instead of local
    // image info.
    override fun getAllJsonMedia() : List<MediaFile> {
        val photos = ArrayList<MediaFile>()
        combinations?.let {
            for (combination in it) {
                combination.resources?.let {
                    for (res in it) {
                        photos.addAll(res.getAllJsonMedia())
                    }
                }
            }
        }
        consumptions?.let {
            for (consumption in it) {
                photos.addAll(consumption.getAllJsonMedia())
            }
        }

        return photos
    }

    fun deleteAllMediaFiles() {
        val photos = getAllLocalMedia()
        // Removes local files only; database rows stay in place.
        ImageUtil.removeImageInfoList(photos)
    }

    // Compares this writeoff with another version by id. For example, with local combinations [A,
    // B] and other's [B], A is deleted and B reconciles its resources against other's B.
    fun deleteDisappearedItems(other: Writeoff) {
        val toDeleteCom = ArrayList<Combination>()
        combinations?.let {
            for (com in it) {
               val otherCom = other.combinations?.firstOrNull { com.id == it.id }
               if (otherCom == null)
                   toDeleteCom.add(com)
               else
                   com.deleteDisappearedResources(otherCom)
            }
        }
        // Deletions happen after the scan, so the loop walks an unchanged list.
        for (com in toDeleteCom) {
            deleteCombination(com.id)
        }

        val toDeleteCons = ArrayList<Consumption>()
        consumptions?.let {
            for (cons in it) {
                // When other has no consumptions array, every local consumption is queued for
                // deletion.
                other.consumptions?.let {
                    if (it.firstOrNull { cons.id == it.id } == null)
                        toDeleteCons.add(cons)
                } ?: run {
                    toDeleteCons.add(cons)
                }
            }
        }
        for (cons in toDeleteCons) {
            deleteConsumption(cons.id)
        }
    }

    // An unknown id is a no-op. Otherwise the array is rebuilt without the item, the item's
    // resources are cleared, and then its row is deleted.
    fun deleteCombination(id: String) {
        val com = combinations?.firstOrNull { it.id == id }
        com?.let {
            combinations = combinations?.filter { it.id != id }?.toTypedArray()
            com.clearResources()
            AppDb.getInstance().DAO().deleteCombination(com)
        }
    }

    fun deleteConsumption(id: String) {
        val cons = consumptions?.firstOrNull { it.id == id }
        cons?.let {
            consumptions = consumptions?.filter { it.id != id }?.toTypedArray()
            // Image files are removed before the row, using the consumption's own images list.
            ImageUtil.removeImageInfoList(cons.images)
            AppDb.getInstance().DAO().deleteConsumption(cons)
        }
    }

    // Bit 1 of syncStatus means a pending local add and bit 2 a pending edit. If the user lacks
    // the matching right, the method returns true without uploading. For example, status 3 with
    // adding allowed but editing denied stops at the second check.
    suspend fun uploadMediaFiles(callback: U.OnDownloadProgress?): Boolean {
        var result = true
        if (syncStatus and 1 != 0 && !addingEnabled()) return true
        if (syncStatus and 2 != 0 && !editingEnabled()) return true

        // Every resource and consumption is attempted even after one reports a true first
        // component; any such report makes the method return false.
        combinations?.forEach {
            it.resources?.forEach {
                if(it.sendImagesData(callback).first)
                    result = false
            }
        }
        consumptions?.forEach {
            if (it.sendImagesData(callback).first)
                result = false
        }

        return result
    }

    fun setApproved(isApproved: Boolean) {
        // The approval date and approver are stamped on both approving and unapproving.
        this.isApproved = isApproved
        this.approvalDateStr = OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        this.approver = AgrohistoryApp.currentUser.userId
        // The edit bit is set only when neither bit 1 nor bit 4 is present; for example, status 0
        // becomes 2, while 1 or 4 stay unchanged. The row is then upserted with the new values.
        if (syncStatus and 1 == 0 && syncStatus and 4 == 0)
            syncStatus = syncStatus or 2

        AppDb.getInstance().DAO().upsertWriteoff(this)
    }

    companion object {
        /**
         * These are the values stored in the type field.
         */
        const val TYPE_COMBINATIONS = 0
        const val TYPE_FIELD = 1

        /**
         * Names the subfolder used for this entity's media.
         */
        const val WRITEOFF_MEDIA_SUBFOLDER = "writeoff"

        /**
         * A missing right yields false; a value stored under the key that is not a UserRight makes
         * the cast throw.
         */
        fun pageEnabled() : Boolean {
            val riteOffsRight = AgrohistoryApp.currentUser.rights["PageWriteOffs"]
            riteOffsRight?.let {
                if ((riteOffsRight as UserRight).value >= 1) return true
            }
            return false
        }

        /**
         * The WriteOffs checks compare with >= rather than testing bits. For example, a value of 8
         * passes the reading, adding and editing checks but fails the deleting check, which needs
         * 16.
         */
        fun readingEnabled() : Boolean {
            val riteOffsRight = AgrohistoryApp.currentUser.rights["WriteOffs"]
            riteOffsRight?.let {
                if ((riteOffsRight as UserRight).value >= 2) return true
            }
            return false
        }

        fun addingEnabled() : Boolean {
            val riteOffsRight = AgrohistoryApp.currentUser.rights["WriteOffs"]
            riteOffsRight?.let {
                if ((riteOffsRight as UserRight).value >= 4) return true
            }
            return false
        }

        fun editingEnabled() : Boolean {
            val riteOffsRight = AgrohistoryApp.currentUser.rights["WriteOffs"]
            riteOffsRight?.let {
                if ((riteOffsRight as UserRight).value >= 8) return true
            }
            return false
        }

        fun deletingEnabled() : Boolean {
            val riteOffsRight = AgrohistoryApp.currentUser.rights["WriteOffs"]
            riteOffsRight?.let {
                if ((riteOffsRight as UserRight).value >= 16) return true
            }
            return false
        }

        @JvmStatic
        fun approvalEnabled() : Boolean {
            val riteOffsRight = AgrohistoryApp.currentUser.rights["WriteOffInventoriyActsApproval"]
            riteOffsRight?.let {
                val approvalRight = riteOffsRight as UserRight
                if (approvalRight.value >= 1) return true
            }
            return false
        }
    }
}
