/*
 * Represents a recommendation that is both a Room row and a kotlinx-serialized server object.
 * Fields marked SerialName travel in JSON, while client, year and sync fields keep their defaults
 * when decoded. Display values such as names, dates, status label and colour come from lazy
 * delegates that read app caches, string resources or the DAO once, at first access. updateStatus
 * recomputes status from linked agropers and upserts the row. saveInventories stores nested
 * inventory items under this id, and setSyncStatus writes sync changes back to the table.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.safeParseOffsetDateTime
import ru.beltarel.agrohistory.util.toIsoString

/**
 * clientId and year are Transient defaults, so a decoded object takes them from whichever user is
 * current when it is constructed.
 */
@Serializable
@Entity(tableName = "recommendation")
data class Recommendation(
    @SerialName("Id") @PrimaryKey val id: String,
    @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @Transient val year: Int = AgrohistoryApp.currentUser.currentYear,
    @SerialName("Date") @ColumnInfo(name = "date") val dateStr: String,
    @SerialName("UserId") @ColumnInfo(name = "author_id") val authorId: String,
    @SerialName("InspectionIds") @ColumnInfo(name = "inspections_ids") val inspectionsIds: List<String>,
    @SerialName("CropId") @ColumnInfo(name = "culture_id") val cultureId: String?,
    @SerialName("FieldIds") @ColumnInfo(name = "fields_ids") val fieldsIds: List<String>,
    @SerialName("RecommendedOperationTypeId") @ColumnInfo(name = "operation_id") val recommendedOperation: Int,
    @SerialName("OperationDateFrom") @ColumnInfo(name = "operation_start_date") val operationStartDateStr: String?,
    @SerialName("OperationDateTo") @ColumnInfo(name = "operation_end_date") val operationEndDateStr: String?,
    @SerialName("StageId") @ColumnInfo(name = "culture_stage") val cultureStage: String?,
    @SerialName("StatusId") var status: Int,
        //1 - сформирована агроперация по ней
        //2 - отклонена
        //3 - исполнена агроперацией
    @SerialName("Comment") val comment: String?,
    @SerialName("IsDeleted") @ColumnInfo(name = "is_deleted") val isDeleted: Boolean = false,
    @Transient override @ColumnInfo(name = "sync_status") var syncStatus: Int = 0,
    @Transient override @ColumnInfo(name = "sync_error") var syncError: String? = null,
) : java.io.Serializable, SyncableObject {

    // @Ignore keeps this out of the Room table, and its initial value is -1.
    @SerialName("ModifiedId")
    @Ignore val modifiedId = -1L;

    // Falls back to the inventories stored in the database when none were deserialized
    @SerialName("RecommendationInventories")
    private @Ignore var inventoriesJson: List<RecommendationInventoryItem>? = null
        get() {
            // If no inventories came in the JSON, the getter caches the stored rows from
            // inventories. For a locally loaded object, saveInventories then re-inserts those
            // rows.
            if (field == null)
                field = inventories
            return field
        }

    @kotlin.jvm.Transient
    @Ignore var operations: List<Agroper>? = null
        get() {
            if (field == null)
                // The result is cached after the first load, so agropers linked later are not seen
                // here. updateStatus runs its own fresh query instead.
                field = AppDb.getInstance().DAO().loadRecommendationAgropers(id)
            return field
        }
        private set

    // With testUi true, author and inventories skip the database and give null or empty results.
    // inspections and fields are empty for any ids. Set it before first access, because the lazy
    // values keep their first result.
    @Ignore var testUi = false

    @delegate:Ignore val date by lazy {
        safeParseOffsetDateTime(dateStr)
    }

    @delegate:Ignore val author by lazy {
        if (testUi) null
        else AppDb.getInstance().DAO().loadUser(authorId)
    }

    @delegate:Ignore val fieldsNamesCompact by lazy {
        // take(4) with limit 3 shows three names and then "...". For 5 ids the result is three
        // names, "...", and the total suffix for 5. For 3 ids it is just the names. Unknown ids
        // show "?".
        val fieldsNamesCompact = fieldsIds.take(4).joinToString(transform = { fieldId ->
            AgrohistoryApp.objectsCache.getCropfieldByFeatureId(fieldId)?.name ?: "?"
        }, limit = 3)
        if (fieldsIds.size > 3) fieldsNamesCompact + " (${AgrohistoryApp.getStringRes(R.string.total, fieldsIds.size)})"
        else fieldsNamesCompact
    }


    // A null cultureId, or one missing from the cache, yields the "not specified" string.
    @delegate:Ignore val cultureName by lazy {
        (AgrohistoryApp.objectsCache.culturesData[cultureId] as CultureWithColor?)?.formattedName
            ?: AgrohistoryApp.getStringRes(R.string.not_specified_female)
    }

    @delegate:Ignore val operationStartDate by lazy {
        operationStartDateStr?.let {
            // A plain ISO date is exactly 10 characters. Anything longer is parsed as a date-time
            // with offset and cut to its local date. Malformed text throws on first access.
            if (it.length > 10) OffsetDateTime.parse(it).toLocalDate() else LocalDate.parse(it)
        }
    }
    @delegate:Ignore val operationEndDate by lazy {
        operationEndDateStr?.let {
            if (it.length > 10) OffsetDateTime.parse(it).toLocalDate() else LocalDate.parse(it)
        }
    }

    @delegate:Ignore val recommendedOperationName by lazy {
        // The lookup uses the current user's client id rather than this record's clientId. An
        // unknown type shows "?".
        val type =
            AppDb.getInstance().DAO().loadAgroperType(AgrohistoryApp.currentUser.clientId, recommendedOperation)
        type?.name ?: "?"
    }

    @delegate:Ignore val statusName by lazy {
        val statuses = AgrohistoryApp.getStringArrayRes(R.array.recommendation_statuses)
        // status indexes recommendation_statuses directly, so the array order must match the
        // STATUS_ constants. Values outside its bounds show "?".
        if (status < 0 || status > statuses.lastIndex) "?"
        else statuses[status]
    }

    @delegate:Ignore val statusColor by lazy {
        // This is computed once from status, so a later updateStatus does not change an
        // already-read colour or name.
        when (status) {
            STATUS_IN_WORK -> R.color.colorAccent
            STATUS_REJECTED -> android.R.color.holo_red_light
            STATUS_DONE -> R.color.colorPrimary
            else -> R.color.textColorDark
        }
    }

    @delegate:Ignore val cultureStageName by lazy {
        cultureStage?.let { AppDb.getInstance().DAO().loadCultureStage(cultureStage)?.name }
            ?: AgrohistoryApp.getStringRes(R.string.not_specified_female)
    }


    fun updateStatus() {
        val operations = AppDb.getInstance().DAO().loadRecommendationAgropers(id)
        // Example: no agropers gives CREATED. Agropers with statusId [1,1] give DONE. [1,0] gives
        // IN_WORK, because any statusId other than STATUS_IN_WORK stops the loop.
        var newStatus = if (operations.isEmpty()) STATUS_CREATED else STATUS_DONE
        for (agroper in operations) {
            if (agroper.statusId != STATUS_IN_WORK) {
                newStatus = STATUS_IN_WORK
                break
            }
        }
        if (newStatus != status) {
            status = newStatus
            // Bit 2 is set only when bits 1 and 4 are both clear. For example, 0 becomes 2, while
            // 1, the value newInstance assigns, stays 1.
            if (syncStatus.and(1) == 0 && syncStatus.and(4) == 0) {
                syncStatus = syncStatus.or(2)
            }
            // The row is upserted only when status actually changed.
            AppDb.getInstance().DAO().upsertRecommendation(this)
        }
    }

    @delegate:Ignore val inventories by lazy {
        if (testUi) emptyList()
        else AppDb.getInstance().DAO().loadRecommendationInventories(id)
    }

    val inspections: List<FitanLite>
        get() = inspectionsIds.mapNotNull {
            if (testUi) null
            else AppDb.getInstance().DAO().loadFitanLite(it)
        }

    val fields: List<CropfieldWithStyleSimple>
        get() = fieldsIds.mapNotNull {
            if (testUi) null
            else AppDb.getInstance().DAO().loadCropfieldWithStyleSimpleByFeatureId(it)
        }

    fun saveInventories() {
        // Each item gets this id as its recommendationId before insert. A null or empty list
        // inserts nothing.
        inventoriesJson?.forEach { inv -> inv.recommendationId = id }
        if (!inventoriesJson.isNullOrEmpty()) AppDb.getInstance().DAO().apply {
            insertRecommendationInventory(*(inventoriesJson!!.toTypedArray()))
        }

    }

    override fun setSyncStatus(status: Int, error: String?) {
        // super updates syncStatus and syncError first, so the DAO call writes the new values.
        super.setSyncStatus(status, error)
        AppDb.getInstance().DAO().setRecommendationSyncStatus(id, syncStatus, syncError)
    }

    // Intentionally empty.
    override fun deleteFromDb() {
        //not need to implement
    }

    override fun getObjectId() = id

    companion object {
        /**
         * CREATED is 0, so it maps to the first entry of recommendation_statuses. updateStatus
         * never produces REJECTED or EXPIRED.
         */
        const val STATUS_CREATED = 0
        const val STATUS_IN_WORK = 1
        const val STATUS_REJECTED = 2
        const val STATUS_DONE = 3
        const val STATUS_EXPIRED = 4

        const val T = "recommendation"

        /**
         * Builds an unsaved recommendation with a fresh UUID, the current time and the current
         * user as author. It has no fields or culture, recommendedOperation -1 and syncStatus 1.
         * The caller must persist it.
         */
        fun newInstance(): Recommendation {
            val id = UUID.randomUUID().toString()
            val clientId = AgrohistoryApp.currentUser.clientId
            val year = AgrohistoryApp.currentUser.currentYear
            val dateStr = OffsetDateTime.now().toIsoString()
            val userId = AgrohistoryApp.currentUser.userId
            return Recommendation(
                id = id,
                clientId = clientId,
                year = year,
                dateStr = dateStr,
                authorId = userId,
                cultureId = null,
                inspectionsIds = emptyList(),
                fieldsIds = emptyList(),
                recommendedOperation = -1,
                operationStartDateStr = null,
                operationEndDateStr = null,
                cultureStage = null,
                status = STATUS_CREATED,
                comment = null,
                isDeleted = false,
                syncStatus = 1,
                syncError = null
            )
        }

    }


}
