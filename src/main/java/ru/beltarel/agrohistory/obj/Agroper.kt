/*
 * Defines the agricultural operation record, which is stored in Room, exchanged with the server as
 * JSON and passed between Android components as a Parcel. Stored columns hold ids, status codes,
 * dates kept as ISO strings, areas and sync flags. Related rows such as subtype, type, group,
 * cropfield, samples and quality criteria are loaded lazily from AppDb or the objects cache on
 * first access. Local edits go through methods that set the changed bit in syncStatus and upsert
 * the row. The parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import androidx.room.Ignore
import java.text.Collator
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlin.math.roundToInt
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.util.readSerializableList
import ru.beltarel.agrohistory.util.toBoolean
import ru.beltarel.agrohistory.util.toDateString
import ru.beltarel.agrohistory.util.toInt
import ru.beltarel.agrohistory.util.toIsoString
import ru.beltarel.agrohistory.util.toStrNoTrailingZeroes
import ru.beltarel.agrohistory.util.writeSerializableMatrix

/**
 * If a cropfield is deleted or its id changes, the database cascades that to its operations; the
 * two indices serve lookups by recommendation and by cropfield.
 */
@Serializable
@Entity(tableName = "agroper", foreignKeys = [ForeignKey(entity = Cropfield::class, parentColumns = ["cropfield_id"], childColumns = ["cropfield_id"], onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE)], indices = [Index(value = ["recommendation_id"], name = "idx_recommendation_id"), Index(value = ["cropfield_id"], name = "idx_agroper_cropfield_id")])
data class Agroper(
    @SerialName("Id") @JvmField
    @ColumnInfo(name = "agroper_id") @PrimaryKey val agroperId: String,
    @SerialName("IdCropField") @JvmField
    @ColumnInfo(name = "cropfield_id") var cropfieldId: String,
    @SerialName("IdSubTypeOperation") @JvmField
    @ColumnInfo(name = "agroper_subtype_id") var subtypeId: String,
    @SerialName("IdStatusOperation") @JvmField
    @ColumnInfo(name = "agroper_status_id") var statusId: Int, // 0 - планируется, 1 - исполнено, 2 - выполняется, 3 - отменено
    @SerialName("IdGroundInspectionUser") @JvmField
    @ColumnInfo(name = "agroper_ground_inspection_user") val groundInspectionUser: String?,
    @SerialName("DateStart") @JvmField
    @ColumnInfo(name = "agroper_date_start") var dateStartStr: String, // ISO_LOCAL_DATE
    @SerialName("DateEnd") @JvmField
    @ColumnInfo(name = "agroper_date_end") var dateEndStr: String,
    @SerialName("Square") @JvmField
    @ColumnInfo(name = "agroper_square") val square: Double,
    @SerialName("Comment") @JvmField
    @ColumnInfo(name = "agroper_comment") var comment: String?,
    @Transient @JvmField
    @ColumnInfo(name = "agroper_plan_samples") var planSamplesJsonStr: String? = null,
    @SerialName("GroundInspections") @JvmField
    @ColumnInfo(name = "agroper_ground_inspections") var groundInspections: Array<Array<GeoCoord>>?,
    @SerialName("GroundInspectionParameters") @JvmField
    @ColumnInfo(name = "agroper_ground_inspection_params") var groundInspectionParams: IntArray?,
    @SerialName("IncompleteWork") @JvmField
    @ColumnInfo(name = "agroper_incomplete_work") val incompleteWork: Boolean,
    @SerialName("ApprovalStatus") @JvmField
    @ColumnInfo(name = "approval_status") var approvalStatus: Int = APPROVAL_STATUS_NONE,
    @SerialName("RecommendationId") @JvmField
    @ColumnInfo(name = "recommendation_id") var recommendationId: String? = null,
    @Transient
    override @ColumnInfo(name = "sync_status") var syncStatus: Int = 0,
    @Transient
    override @ColumnInfo(name = "sync_error") var syncError: String? = null,
    @SerialName("CheckmanId") @JvmField
    @ColumnInfo(name = "checkman_id") var checkmanId: String? = null,
    @SerialName("OperationGroupId") @JvmField
    @ColumnInfo(name = "group_id") var groupId: String? = null,
    @SerialName("Year") @JvmField
    @ColumnInfo(defaultValue = "0") var year: Int,
    @SerialName("IsUnplannedOperation") @JvmField
    @ColumnInfo(defaultValue = "0") var unscheduled: Boolean = false
) : Comparable<Agroper>, SyncableObject, Parcelable {

    // Reads values in the same order writeToParcel writes them, which differs from the property
    // order; any field added to one side must be added to the other at the same position. Non-null
    // strings are asserted with !!.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        // Ground inspection polygons: count (-1 for none), then one list per polygon
        parcel.readInt().let { count ->
            if (count == -1) null
            else {
                // Each polygon is read as a list and then turned into an array, so the result
                // matches the Array<Array<GeoCoord>> property type.
                val polygons = ArrayList<List<GeoCoord>>()
                for (i in 0 until count) {
                    // A polygon whose list reads back as null becomes an empty polygon, so the
                    // outer count stays as written.
                    polygons.add(parcel.readSerializableList() ?: ArrayList())
                }
                polygons.map { it.toTypedArray() }.toTypedArray()
            }
        },
        parcel.createIntArray(),
        parcel.readInt().toBoolean(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt().toBoolean()
    ) {
    }

    // Writes booleans as ints through toInt and reads them back with toBoolean; nullable strings
    // may be written as null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(agroperId)
        parcel.writeString(cropfieldId)
        parcel.writeString(subtypeId)
        parcel.writeInt(statusId)
        parcel.writeString(groundInspectionUser)
        parcel.writeString(dateStartStr)
        parcel.writeString(dateEndStr)
        parcel.writeDouble(square)
        parcel.writeString(comment)
        parcel.writeString(planSamplesJsonStr)
        // The matrix is written as a count (-1 for null) followed by one list per polygon, as the
        // parcel constructor expects.
        parcel.writeSerializableMatrix(groundInspections)
        parcel.writeIntArray(groundInspectionParams)
        parcel.writeInt(incompleteWork.toInt())
        parcel.writeInt(approvalStatus)
        parcel.writeString(recommendationId)
        parcel.writeInt(syncStatus)
        parcel.writeString(syncError)
        parcel.writeString(checkmanId)
        parcel.writeString(groupId)
        parcel.writeInt(year)
        parcel.writeInt(unscheduled.toInt())
    }

    // No file descriptors are written, so the contents flag is 0.
    override fun describeContents(): Int {
        return 0
    }

    // Filled in init, either from the JSON payload or from the database, and mutated by
    // addSuboperation and loadSuboperations.
    @Transient
    lateinit @Ignore var suboperations: ArrayList<SubOperation>

    // Only set when the object is decoded from server JSON; Room leaves it null, so init then
    // loads suboperations from the database.
    @SerialName("SubOperations")
    @Ignore var suboperationsJson: ArrayList<SubOperation>? = null

    // Set only by deserialization because the setter is private.
    @SerialName("modified_id")
    @Ignore var modifiedId: Long = 0L
        private set

    @SerialName("isDelete")
    @Ignore var isDeleted: Boolean = false
        private set

    // Holds the server response from requestSamplePoints; saveFactSamplePointsToDb reads it, so it
    // is null until that request has run on this instance.
    @Transient
    private @Ignore var samplePointsFull: SamplePointsFull? = null

    @Transient
    @Ignore var planSamples: List<SamplePointsData>? = null

    // Each lazy value is computed once per instance; later changes to cropfieldId, subtypeId or
    // groupId do not refresh it.
    @delegate:Ignore val cropfield by lazy {
        AgrohistoryApp.getObjectsCache().getCropfield(cropfieldId)
    }

    // When no subtype exists for subtypeId, a fixed default subtype id is tried, and the result
    // can still be null.
    @delegate:Ignore val subtype by lazy {
        AppDb.getInstance().DAO().loadAgroperSubtype(this.subtypeId)
            ?: AppDb.getInstance().DAO().loadAgroperSubtype("00000000-0000-0000-0000-000000000000")
    }

    @delegate:Ignore val subtypeName: CharSequence by lazy {
        subtype?.getName() ?: "?"
    }

    @delegate:Ignore val subtypeWithTypeName: CharSequence by lazy {
        subtype?.getName(true) ?: "?"
    }

    // With no subtype, -1 is passed as the operation type.
    @delegate:Ignore val type by lazy {
        AppDb.getInstance().DAO().loadAgroperType(AgrohistoryApp.getCurrentUser().clientId, subtype?.operationType ?: -1)
    }

    @delegate:Ignore val typeName: CharSequence by lazy {
        type?.formattedName ?: "?"
    }

    // Null when groupId is null, without querying the database.
    @delegate:Ignore val group by lazy {
        groupId?.let{AppDb.getInstance().DAO().loadAgroperGroup(it)}
    }

    @delegate:Ignore val groupName: CharSequence by lazy {
        group?.formattedName ?: "?"
    }

    // Queries the database on first access, keyed by agroperId.
    @delegate:Ignore val samples by lazy {
        AppDb.getInstance().DAO().loadSamplePoints(agroperId)
    }

    @delegate:Ignore val cropfieldName: CharSequence by lazy {
        cropfield?.formattedName ?: "?"
    }

    @Transient
    private @Ignore var _dateStart: LocalDate? = null

    @Transient
    private @Ignore var _dateEnd: LocalDate? = null

    // Created per instance with the default locale; init sets SECONDARY strength, so comparisons
    // ignore case but not accents.
    @Transient
    private @Ignore val collator = Collator.getInstance(Locale.getDefault())
    // Depends on subtypeName, so the first comparison triggers the subtype database lookup.
    private @delegate:Ignore val collationKey by lazy {
        collator.getCollationKey(this.subtypeName.toString())
    }

    // Runs after the property initializers above, so collator and suboperationsJson already hold
    // their values here.
    init {
        suboperations = this.suboperationsJson ?: loadSuboperations()
        if (planSamplesJsonStr != null) {
            // Plan sample points are decoded only here; later changes to planSamplesJsonStr do not
            // update planSamples.
            this.planSamples = json.decodeFromString<List<SamplePointsData>>(planSamplesJsonStr!!)
        }
        collator.strength = Collator.SECONDARY
    }

    // Looks for a relation that matches the client, subtype and the cropfield's culture first,
    // then for one with a null culture; the first row found gives the set id, otherwise null.
    @delegate:Ignore val qualityCriteriaSetId: Int? by lazy {
        var qeTypes = AppDb.getInstance().DAO().loadQeTypeRelation(
                AgrohistoryApp.getCurrentUser().clientId, subtypeId, cropfield?.cultureId
        )
        if (qeTypes.isEmpty()) {
            qeTypes = AppDb.getInstance()
                    .DAO()
                    .loadQeTypeRelation(AgrohistoryApp.getCurrentUser().clientId, subtypeId, null)
        }
        if (qeTypes.isNotEmpty()) qeTypes[0].qualityCriteriaSetId else null
    }

    // An empty list when no criteria set was found.
    @delegate:Ignore val qualityEvaluationCriteria: List<QualityCriterion> by lazy {
        qualityCriteriaSetId?.let {
            AppDb.getInstance().DAO().loadQualityCriteria(it)
        } ?: emptyList()
    }

    // Maps criterion id to criterion; if two criteria share an id, the later one wins.
    @delegate:Ignore val qualityEvaluationCriteriaMap by lazy {
        qualityEvaluationCriteria.associateBy {
            it.id
        }
    }

    // Uses approvalStatus as an index into a string array; a value outside the array gives "?".
    val approvalStatusName: String
        get() = AgrohistoryApp.getStringArrayRes(R.array.agroper_approval_statuses).let {
            if (approvalStatus in it.indices) it[approvalStatus]
            else "?"
        }

    // Planned operations add up plan rows (plan_type 0) and every other status adds up fact rows
    // (plan_type 1). For example, a completed operation with fact rows of 12.5 and 7.5 gives 20.0.
    val usedSquare: Double
        get() {
            val planType = if (statusId == STATUS_PLANNED) 0 else 1
            return suboperations
                .filter { it.plan_type == planType }
                .sumOf { it.suboperation_square }
        }

    // Clamped at zero: a factSquare of 50 with usedSquare 60 gives 0.0, not -10. A missing
    // cropfield counts as 0.
    val squareResidue: Double
        get() {
            val res = (cropfield?.factSquare ?: 0.0) - usedSquare
            return if (res < 0.0) 0.0 else res
        }

    // Same plan/fact selection as usedSquare, but it adds squareManual instead of
    // suboperation_square.
    val usedAccountSquare: Double
        get() {
            val planType = if (statusId == STATUS_PLANNED) 0 else 1
            return suboperations
                .filter { it.plan_type == planType }
                .sumOf { it.squareManual }
        }

    // Residue against the cropfield's square rather than its factSquare, clamped at zero in the
    // same way.
    val accountSquareResidue: Double
        get() {
            val res = (cropfield?.square ?:0.0) - usedAccountSquare
            return if (res < 0.0) 0.0 else res
        }

    // Strings longer than ten characters are taken as ISO date-times and cut to the date, and
    // shorter ones are parsed as plain ISO dates. The result is cached until updateDateStart
    // clears it; a malformed string makes parse throw.
    val dateStart: LocalDate
        get() {
            if (_dateStart == null) {
                _dateStart = if (dateStartStr.length > 10) {
                    LocalDateTime.parse(dateStartStr).toLocalDate()
                }
                else {
                    LocalDate.parse(dateStartStr)
                }
            }
            return _dateStart!!
        }

    // Same parsing and caching as dateStart, cleared by updateDateEnd.
    val dateEnd: LocalDate
        get() {
            if (_dateEnd == null) {
                _dateEnd = if (dateEndStr.length > 10) {
                    LocalDateTime.parse(dateEndStr).toLocalDate()
                }
                else {
                    LocalDate.parse(dateEndStr)
                }
            }
            return _dateEnd!!
        }

    // Saves at once. syncStatus 0 becomes 2, while 1 or 4 stay unchanged because those bits
    // already mark the row for sync.
    fun changeApprovalStatus(status: Int) {
        this.approvalStatus = status
        Log.i(TAG, "Approval status set to $status")
        // Mark as changed unless the object is new (bit 1) or has bit 4 set
        syncStatus = if (syncStatus and 1 != 0 || syncStatus and 4 != 0) syncStatus else {
            syncStatus or 2
        }
        AppDb.getInstance().DAO().upsertAgroper(this)
    }

    // Only sampling operations make the network call. The plan part of the response is stored as
    // JSON in planSamplesJsonStr, but the row is not saved here.
    suspend fun requestSamplePoints() {
        if (!isSamplesSelection()) return
        samplePointsFull = ServerSync.getWebApi().getSamplePoints(agroperId)
        this.planSamplesJsonStr = samplePointsFull?.planToJsonString()
    }

    // Stores fact sample points only when requestSamplePoints has already fetched data for this
    // same agroperId; otherwise it does nothing.
    @Ignore
    fun saveFactSamplePointsToDb() {
        if (!isSamplesSelection()) return
        if (samplePointsFull?.agroperId == this.agroperId) {
            samplePointsFull?.let {
                AppDb.getInstance().DAO().insertSamplePoints(it.factToSamplePointsDb())
            }
        }
    }

    // Bold subtype name with a trailing comma, then the used area in hectares at 80% size; the
    // string is rebuilt on every access.
    val nameWithSquare: CharSequence
        get() {
            val builder = SpannableStringBuilder()

            var start = builder.length
            builder.append("$subtypeName, ")
            builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            start = builder.length
            builder.append(usedSquare.toStrNoTrailingZeroes("%.1f") + " " + AgrohistoryApp.getStringRes(R.string.unit_ga))
            builder.setSpan(RelativeSizeSpan(0.8f), start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            return builder
        }

    // Like nameWithSquare but with the type-qualified subtype name, followed by status name and
    // the start–end range in default styling.
    val fullInfo: CharSequence
        get() {
            val builder = SpannableStringBuilder()

            var start = builder.length
            builder.append("$subtypeWithTypeName, ")
            builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            start = builder.length
            builder.append(usedSquare.toStrNoTrailingZeroes("%.1f") + " " + AgrohistoryApp.getStringRes(R.string.unit_ga) + " ")
            builder.setSpan(RelativeSizeSpan(0.8f), start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            builder.append("${getAgroperStatusName()} ")
                    .append(getStartEndString())
            return builder
        }

    override fun getObjectId(): String =
        agroperId

    // Widens the operation's date range to cover the new suboperation, saving each change. A
    // suboperation that starts before dateStart moves the start earlier; one that ends within the
    // range changes no dates. The suboperation itself is only added to the in-memory list.
    fun addSuboperation(suboperation: SubOperation) {
        suboperations.add(suboperation)
        if (suboperation.dateStart.toLocalDate().isBefore(dateStart)) {
            updateDateStart(suboperation.dateStart.toLocalDate())
        }
        if (suboperation.dateEnd.toLocalDate().isAfter(dateEnd)) {
            updateDateEnd(suboperation.dateEnd.toLocalDate())
        }
    }

    // The cached LocalDate is cleared after the string changes, so the next dateStart read parses
    // the new value.
    private fun updateDateStart(date: LocalDate) {
        this.dateStartStr = date.toIsoString()
        saveToDB()
        _dateStart = null
    }

    private fun updateDateEnd(date: LocalDate) {
        this.dateEndStr = date.toIsoString()
        saveToDB()
        _dateEnd = null
    }

    // Unlike changeApprovalStatus, only bit 1 keeps the status as is: 4 becomes 6 here, while 1
    // stays 1.
    private fun saveToDB() {
        syncStatus = if (syncStatus and 1 != 0) syncStatus else {
            syncStatus or 2
        }
        AppDb.getInstance().DAO().upsertAgroper(this)
    }

    // Status codes outside 0–3 map to the generic "other" label.
    fun getAgroperStatusName() = when(statusId) {
        STATUS_PLANNED -> AgrohistoryApp.getStringRes(R.string.operation_status_planning)
        STATUS_COMPLETE -> AgrohistoryApp.getStringRes(R.string.operation_status_ended)
        STATUS_RUNNING -> AgrohistoryApp.getStringRes(R.string.operation_status_running)
        STATUS_CANCEL -> AgrohistoryApp.getStringRes(R.string.operation_status_canceled)
        else -> AgrohistoryApp.getStringRes(R.string.operation_status_other)
    }

    // Cancelled and unknown statuses share the light text color.
    fun getAgroperStatusColor() = when(statusId) {
        STATUS_PLANNED -> AgrohistoryApp.getColorRes(R.color.textColorDark)
        STATUS_COMPLETE -> AgrohistoryApp.getColorRes(R.color.colorPrimary)
        STATUS_RUNNING -> AgrohistoryApp.getColorRes(R.color.colorAccent)
        else -> AgrohistoryApp.getColorRes(R.color.textColorLight)
    }

    fun getStartEndString(): String = AgrohistoryApp.getStringRes(R.string.from_to, dateStart.toDateString(), dateEnd.toDateString())

    // The adjusted sync flags and the new status are written straight to the database through
    // setAgroperStatus; statusId in memory is updated after that write.
    fun updateAgroperStatusId(status: Int) {
        val syncStatus = if (syncStatus and 1 != 0) syncStatus
            else syncStatus or 2
        AppDb.getInstance().DAO().setAgroperStatus(agroperId, status, syncStatus)
        statusId = status
    }

    // Replaces the list with a fresh copy from the database and returns the same instance that is
    // now stored in suboperations.
    fun loadSuboperations() : ArrayList<SubOperation> {
        suboperations = ArrayList(AppDb.getInstance().DAO().loadSuboperations(agroperId).toMutableList())
        return suboperations
    }

    // Matches the subtype name against a string resource array, ignoring case; this decides
    // whether sample points are requested and saved.
    fun isSamplesSelection() : Boolean {
        return AgrohistoryApp.getStringArrayRes(R.array.agroper_sybtype_selection).any {
            this.subtypeName.toString().equals(it, true)
        }
    }

    // Same case-insensitive name match as isSamplesSelection, against the inspection array.
    fun isGroundInspection() : Boolean {
        return AgrohistoryApp.getStringArrayRes(R.array.agroper_sybtype_inspection).any {
            this.subtypeName.toString().equals(it, true)
        }
    }

    // The interface updates the fields first, and then the stored flags are written to the
    // database from those fields.
    override fun setSyncStatus(syncStatus: Int, syncError: String?) {
        super.setSyncStatus(syncStatus, syncError)
        AppDb.getInstance().DAO().setAgroperSyncStatus(agroperId, this.syncStatus, this.syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteAgroper(this)
    }

    // Inspection and selection subtypes show the ground inspection user, or a placeholder when
    // none is set or the user is not found. Other operations show the single suboperation's
    // performer, a count string for several suboperations, or an empty string for none. A
    // performer stored as the text "null" counts as unknown.
    val performerString: CharSequence
        get() {
            return if (agroperTypesWithPerformer.contains(subtypeId)) {
                if (!groundInspectionUser.isNullOrEmpty()) {
                    val performerInfo = AppDb.getInstance().DAO().loadUser(groundInspectionUser)
                    performerInfo?.nameAndSurname()
                        ?: AgrohistoryApp.getStringRes(R.string.unknown_performer)
                } else AgrohistoryApp.getStringRes(R.string.performer_not_set)
            } else if (suboperations.size == 1) {
                val performer = suboperations[0].performerName
                if (performer == null || performer == "null" || performer.isEmpty()) {
                    AgrohistoryApp.getStringRes(R.string.unknown_performer)
                } else {
                    performer
                }
            } else if (suboperations.size > 1)
                AgrohistoryApp.getStringRes(R.string.performers_count, suboperations.size)
            else ""
        }

    // Orders by subtype name with the locale collator; when collationKey is null the result is 1.
    override fun compareTo(other: Agroper): Int = collationKey?.compareTo(other.collationKey) ?: 1

    // Completed fact area as a rounded percentage of factSquare, for example 30 of 40 ha gives 75.
    // A missing or zero factSquare gives 0, which avoids dividing by zero.
    val completionPercent: Int
        get() = cropfield?.factSquare?.takeIf { it != 0.0 }?.let { square ->
            suboperations
                    .filter { it.plan_type == 1}
                    .sumOf {
                        it.suboperation_square
                    }.div(square).times(100).roundToInt()
        } ?: 0

    // Checks the class first, so subclasses and other types are never equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Agroper

        if (agroperId != other.agroperId) return false
        if (cropfieldId != other.cropfieldId) return false
        if (subtypeId != other.subtypeId) return false
        if (statusId != other.statusId) return false
        if (groundInspectionUser != other.groundInspectionUser) return false
        if (dateStartStr != other.dateStartStr) return false
        if (dateEndStr != other.dateEndStr) return false
        if (square != other.square) return false
        if (comment != other.comment) return false
        // Arrays are compared by content, since a data class compares array properties by
        // reference. approvalStatus, recommendationId, checkmanId, groupId, year, unscheduled
        // and planSamplesJsonStr are not compared.
        if (!groundInspections.contentDeepEquals(other.groundInspections)) return false
        // Suboperation lists are compared element by element through List equality.
        if (incompleteWork != other.incompleteWork) return false
        if (!groundInspectionParams.contentEquals(other.groundInspectionParams)) return false
        if (syncStatus != other.syncStatus) return false
        if (syncError != other.syncError) return false
        if (suboperations != other.suboperations) return false

        return true
    }

    // Mixes exactly the fields equals compares, using content hashes for the arrays, so equal
    // objects get equal hashes.
    override fun hashCode(): Int {
        var result = agroperId.hashCode()
        result = 31 * result + cropfieldId.hashCode()
        result = 31 * result + subtypeId.hashCode()
        result = 31 * result + statusId
        result = 31 * result + (groundInspectionUser?.hashCode() ?: 0)
        result = 31 * result + dateStartStr.hashCode()
        result = 31 * result + dateEndStr.hashCode()
        result = 31 * result + square.hashCode()
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + (groundInspections?.contentDeepHashCode() ?: 0)
        result = 31 * result + (groundInspectionParams?.contentHashCode() ?: 0)
        result = 31 * result + syncStatus
        result = 31 * result + (syncError?.hashCode() ?: 0)
        result = 31 * result + suboperations.hashCode()
        result = 31 * result + incompleteWork.hashCode()

        return result
    }

    companion object {
        @Ignore
        val TAG: String = Agroper::class.java.simpleName

        /**
         * Values stored in statusId.
         */
        const val STATUS_PLANNED = 0
        const val STATUS_COMPLETE = 1
        const val STATUS_RUNNING = 2
        const val STATUS_CANCEL = 3

        /**
         * Values stored in approvalStatus; they also index the approval status name array.
         */
        const val APPROVAL_STATUS_NONE = 0
        const val APPROVAL_STATUS_REQUIRED = 1
        const val APPROVAL_STATUS_OK = 2
        const val APPROVAL_STATUS_REJECTED = 3

        /**
         * Ignores unknown keys when decoding plan sample JSON.
         */
        @Ignore
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Computed once per client and recomputed when the current user's client changes.
         */
        @Ignore
        private var typesWithPerformerClientId: String? = null
        /**
         * Paired with typesWithPerformerClientId; the two are read and written without
         * synchronization.
         */
        @Ignore
        private var typesWithPerformerCache: List<String> = emptyList()
        /**
         * Rebuilds the id list only when the current user's client id differs from the one cached,
         * so switching clients triggers one database query.
         */
        val agroperTypesWithPerformer: List<String>
            get() = AgrohistoryApp.currentUser.clientId.let { id ->
                if (id != typesWithPerformerClientId) { typesWithPerformerCache = agroperTypesWithPerformerList(); typesWithPerformerClientId = id }
                typesWithPerformerCache
            }

        // Ids of the subtypes whose performer is the ground inspection user: inspections and selections, by name
        private fun agroperTypesWithPerformerList(): List<String> {
            // Inspection and selection names are joined, and each subtype of the client is kept
            // when its name matches one of them, ignoring case.
            val names = AgrohistoryApp.getStringArrayRes(R.array.agroper_sybtype_inspection) +
                    AgrohistoryApp.getStringArrayRes(R.array.agroper_sybtype_selection)
            return AppDb.getInstance().DAO().loadAgroperSubtypesAll(AgrohistoryApp.currentUser.clientId)
                .filter { st -> names.any { it.equals(st.getName().toString(), true) } }
                .map { it.id }
        }

        /**
         * Both helpers do a linear scan by agroperId; indexOf returns -1 when no item matches.
         */
        fun contains(list: List<Agroper>, p_agroper_id: String) : Boolean = list.any { it.agroperId == p_agroper_id }
        fun indexOf(list: List<Agroper>, p_agroper_id: String) : Int {
            for (index in list.indices) {
                if (list[index].agroperId == p_agroper_id) return index
            }
            return -1
        }

        /**
         * Rights are compared as ordered levels with >=, not as bit flags: an AgroOperations value
         * of 8 allows reading, adding and editing but not deleting. A missing right gives false.
         */
        fun pageEnabled() = (AgrohistoryApp.getCurrentUser().rights["PageOperations"] as UserRight?)?.run { value >= 1 } ?: false
        fun readingEnabled() = (AgrohistoryApp.getCurrentUser().rights["AgroOperations"] as UserRight?)?.run { value >= 2 } ?: false
        fun addingEnabled() = (AgrohistoryApp.getCurrentUser().rights["AgroOperations"] as UserRight?)?.run { value >= 4 } ?: false
        fun editingEnabled() = (AgrohistoryApp.getCurrentUser().rights["AgroOperations"] as UserRight?)?.run { value >= 8 } ?: false
        fun deletingEnabled() = (AgrohistoryApp.getCurrentUser().rights["AgroOperations"] as UserRight?)?.run { value >= 16 } ?: false
        /**
         * Any ApproveOperations value of 1 or more allows approval.
         */
        fun approvalEnabled() = (AgrohistoryApp.getCurrentUser().rights["ApproveOperations"] as UserRight?)?.value?.let {
            it >= 1
        }?: false

        /**
         * Required by Android to rebuild instances through the parcel constructor.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Agroper> {
            override fun createFromParcel(parcel: Parcel): Agroper {
                return Agroper(parcel)
            }

            override fun newArray(size: Int): Array<Agroper?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * NONE and unknown values fall back to the dark text color.
         */
        fun getApprovalStatusColor(approvalStatus: Int) = when (approvalStatus) {
            APPROVAL_STATUS_REQUIRED -> AgrohistoryApp.getColorRes(R.color.colorAccent)
            APPROVAL_STATUS_OK -> AgrohistoryApp.getColorRes(R.color.colorPrimary)
            APPROVAL_STATUS_REJECTED -> AgrohistoryApp.getColorRes(android.R.color.holo_red_light)
            else -> AgrohistoryApp.getColorRes(R.color.textColorDark)
        }
    }
}
