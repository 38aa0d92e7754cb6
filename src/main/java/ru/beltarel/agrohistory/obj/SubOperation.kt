/*
 * A sub-operation of an agroper, stored as a Room row and exchanged as JSON under the serial names
 * given. Rows are deleted along with their parent agroper, through the cascading foreign key on
 * agroper_id. Constructing an instance runs DAO queries: it fills the display fields for
 * performer, machine and tool, and it loads the fertilizer, plant-protection and seed items into
 * `resources`. Screens edit `resources`. `saveToDb` then writes the row and replaces the child
 * resource rows from `resources`. Sync state changes go through `setSyncStatus`, which also
 * persists them.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore
import androidx.room.ForeignKey
import androidx.room.Index

import android.text.SpannableStringBuilder
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.time.LocalDateTime
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.asListOfType
import ru.beltarel.agrohistory.util.toCurrentOffsetDateTime
import ru.beltarel.agrohistory.util.toDateTimeStringNonNull
import ru.beltarel.agrohistory.util.toIsoString

@Serializable
@Entity(tableName = "agroper_suboperations", foreignKeys = [ForeignKey(entity = Agroper::class, parentColumns = ["agroper_id"], childColumns = ["agroper_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["agroper_id"], name = "idx_suboperation_agroper_id")])
data class SubOperation(
    @SerialName("Id")@PrimaryKey val suboperation_id: String,
    @SerialName("IdJournal")val agroper_id: String,
    @SerialName("IdUser")@ColumnInfo(name = "user_id") var performer_id: String?,
    @SerialName("DateStart")var suboperation_date_start: String,
    @SerialName("DateEnd")var suboperation_date_end: String,
    @SerialName("Square")var suboperation_square: Double,
    @SerialName("IdMachine")var machine_id: String?,
    @SerialName("IdInstrument")var tool_id: String?,
    @SerialName("IdSeed")var seed_id: String?,
    @SerialName("AmountVariety")@ColumnInfo(name = "variety_amount") var seed_amount: Double,
    @SerialName("PlanType")val plan_type: Int, //0 - планируемая, 1 - фактическая, 2 - из Агроперации
    @SerialName("Comment") @ColumnInfo(name = "suboperation_comment") var comment: String?,
    @SerialName("QualityControl") @ColumnInfo(name = "quality_control") var qualityControl: Double?,

        @Transient override @ColumnInfo(name = "sync_status") var syncStatus: Int = 0,
        @Transient override @ColumnInfo(name = "sync_error") var syncError: String? = null,
    @SerialName("AmountInstrument") @ColumnInfo(name = "tools_amount") val toolsAmount: Int,
    @SerialName("AmountVarietyTotalHand") @ColumnInfo(name = "variety_amount_manual") val varietyTotalAmountManual: Double?,
    @SerialName("CreatorId") @ColumnInfo(name = "creator_id") val creatorId: String?,
    @SerialName("Created") @ColumnInfo(name = "created") val createdStr: String?,
    @SerialName("SquareHand") @ColumnInfo(name = "square_manual") var squareManual: Double,
    @SerialName("Fuel") val fuel: Double,
    @SerialName("NormaFuel") @ColumnInfo(name = "fuel_norm") val fuelNorm: Double,
    @SerialName("FuelTotal") @ColumnInfo(name = "fuel_total") val fuelTotal: Double,
    @SerialName("DistanceTraveled") val distance: Double,
    @SerialName("Quota") val quota: Double,
    @SerialName("EngineWorkHour") @ColumnInfo(name = "engine_work_time") val engineWorkTime: Double?,
    @SerialName("TotalHours") @ColumnInfo(name = "total_time") val totalTime: Double?,
    @SerialName("IsNigthShift") @ColumnInfo(name = "is_night_shift") val isNightShift: Boolean,
    @SerialName("IdStock") @ColumnInfo(name = "stock_id") val stockId: String?,
    @SerialName("SupervisorId") @ColumnInfo(name = "supervisor_id") val supervisorId: String?,
    @SerialName("ResponsibleId") @ColumnInfo(name = "responsible_id") val responsibleId: String?,
    @SerialName("RouteId") @ColumnInfo(name = "route_id") val routeId: String?,
    @SerialName("Series") val series: Int?,
    @SerialName("WasExported1c") @ColumnInfo(name = "exported_1c") val exported1C: Boolean,
    @SerialName("IsChronometrage") @ColumnInfo(name = "is_timing") val isTiming: Boolean,
    @SerialName("SpeedometerReadingsStart") @ColumnInfo(name = "speedometer_start") val speedometerStart: Double?,
    @SerialName("SpeedometerReadingsEnd") @ColumnInfo(name = "speedometer_end") val speedometerEnd: Double?,
    @SerialName("RidersWithLoad") @ColumnInfo(name = "rides_with_load") val ridesWithLoad: Int?,
    @SerialName("RidersWithoutLoad") @ColumnInfo(name = "rides_without_load") val ridesWithoutLoad: Int?,
    @SerialName("TotalMileage") @ColumnInfo(name = "total_mileage") val totalMileage: Double?,
    @SerialName("TransportedTons") @ColumnInfo(name = "transported_tons") val transportedTons: Double?,
    @SerialName("TrafficVolume") @ColumnInfo(name = "traffic_volume") val trafficVolume: Double?,
    @SerialName("Approved") val approved: Boolean,
    @SerialName("BrigadeWaySupportingWork") @ColumnInfo(name = "brigade_work") val brigadeWork: Boolean,
    @SerialName("PercentForBrigadeWay") @ColumnInfo(name = "brigade_percent") val brigadePercent: Double,
    @SerialName("LastDateRecalculateArea") @ColumnInfo(name = "last_date_recalculate_area") val lastDateRecalculateArea: String?,
    @SerialName("ExpenseAccountId") @ColumnInfo(name = "expense_account_id") val expenseAccountId: String?,
    @SerialName("ExpenseAccountValue") @ColumnInfo(name = "expense_account_value") val expenseAccountValue: String?,
    @SerialName("FuelStartValue") @ColumnInfo(name = "fuel_start_amount") val fuelStartAmount: Double?,
    @SerialName("FuelEndValue") @ColumnInfo(name = "fuel_end_amount") val fuelEndAmount: Double?,
    @SerialName("DataFillingMethod") @ColumnInfo(name = "data_filling_method") val dataFillingMethod: Int,
    @SerialName("SeedsStockId")  @ColumnInfo(name = "seeds_stock_id") var seedsStockId: String?,
): SyncableObject {
    // These three lists are part of the JSON payload but are not Room columns. They are filled
    // from the database in `init` when they are missing.
    @SerialName("Fertilizers") @Ignore var fertilizers: List<SuboperationFertilizer>? = null
    @SerialName("SoilProtections") @Ignore var soilProtections: List<SuboperationSoilProtection>? = null
    @SerialName("Seeds") @Ignore var seeds: List<SuboperationSeed>? = null

    @delegate:kotlin.jvm.Transient
    @delegate:Ignore val parentAgroper: Agroper by lazy {AppDb.getInstance().DAO().loadAgroper(agroper_id)!!}

    @Transient @Ignore var performerName: CharSequence? = null
    @Transient @Ignore var machine: Machine? = null
    @Transient @Ignore var toolName: CharSequence? = null
    @Transient @Ignore var tool: Tool? = null
    // Assigned first thing in `init`, so it is initialized on every instance. It is the working
    // set that the name getters read and that `saveResourcesToDB` writes back.
    @Transient @Ignore lateinit var resources: OperationResources

    init {
        resources = OperationResources()

        // Nested resources were not delivered with the object, so load them from the local DB
        if(fertilizers == null || soilProtections == null || seeds == null){
            // Exceptions here are caught inside `loadSubData`. Failures in `loadResources` are not
            // caught and propagate out of the constructor.
            loadSubData()
            loadResources()

            // These typed lists are loaded separately from `resources`. The seed list comes from
            // the same full-seed query that `loadResources` uses.
            fertilizers = AppDb.getInstance().DAO().loadSuboperationFertilizers(suboperation_id)
            soilProtections = AppDb.getInstance().DAO().loadSuboperationSoilProtections(suboperation_id)
            seeds = AppDb.getInstance().DAO().loadSuboperationSeedFull(suboperation_id).asList()
        }
    }

    companion object{
        /**
         * Values of `plan_type`.
         */
        const val PLAN_TYPE_PLANNED = 0
        const val PLAN_TYPE_FACT = 1
        const val PLAN_TYPE_OPER_PLANNED = 2
    }

    // Builds a new sub-operation covering the agroper's whole date range, with a fresh GUID. The
    // start is 00:00:00 on dateStart. The end is one second before midnight after dateEnd, i.e.
    // 23:59:59 on that day. The areas come from the agroper's residues. The creator is the current
    // user and the creation time is now. syncStatus starts at 1.
    constructor(agroper: Agroper) : this(
        U.generateNewGUID(),
        agroper.agroperId,
        null,
        agroper.dateStart.atStartOfDay().toIsoString(),
        agroper.dateEnd.plusDays(1).atStartOfDay().minusSeconds(1).toIsoString(),
        agroper.squareResidue,
        null, null, null, 0.0,
        if(agroper.statusId == 0) PLAN_TYPE_PLANNED else PLAN_TYPE_FACT,
        "",
        null,
        1, null,
        0, null, AgrohistoryApp.currentUser.userId,
        OffsetDateTime.now().toIsoString(), agroper.accountSquareResidue,
        0.0, 0.0, 0.0,
        0.0,0.0, null, null, false,
        null, null, null, null,
        null, false, false,
        null, null, null, null,
        null, null, null, false,
        false, 0.0, null, null, null, null, null, 0, null
    ){
        // No performer is set yet, so the display name starts empty rather than null.
        performerName = ""
    }

    // A plain "yyyy-MM-ddTHH:mm:ss" string is 19 characters. Anything longer is parsed as an
    // OffsetDateTime. Anything else is parsed as local time and then given an offset by
    // `toCurrentOffsetDateTime`.
    val dateStart: OffsetDateTime
        get() = if(suboperation_date_start.length > 19) OffsetDateTime.parse(suboperation_date_start)
            else LocalDateTime.parse(suboperation_date_start).toCurrentOffsetDateTime()

    val dateEnd: OffsetDateTime
        get() = if(suboperation_date_end.length > 19) OffsetDateTime.parse(suboperation_date_end)
            else LocalDateTime.parse(suboperation_date_end).toCurrentOffsetDateTime()

    val seedName: CharSequence
        get() = resources.seedsList.joinTo(SpannableStringBuilder(""), transform = { it.formattedName })

    val fertilizersName: CharSequence
        get() = resources.fertilizersList.joinTo(SpannableStringBuilder(""), transform = { it.formattedName })

    val pppName: CharSequence
        get() = resources.soilProtectionsList.joinTo(SpannableStringBuilder(""), transform = { it.formattedName })

    private fun addResources(dirType: String, operationResourceItems: Collection<OperationResourceItem>){
        // Each item takes the sub-operation's area before it is added. For example, with
        // `suboperation_square` 12.5 every loaded item gets square 12.5.
        operationResourceItems.forEach {
            it.square = suboperation_square
            resources.addResourceItem(dirType, it, false)

        }
    }

    val startEndString: String
        get() = AgrohistoryApp.getStringRes(R.string.from_to,
            dateStart.toDateTimeStringNonNull(),
            dateEnd.toDateTimeStringNonNull()
        )

    val machineName: CharSequence
        get() = machine?.formattedName ?: ""

    private fun loadSubData(){
        try {
            // `performerName` is assigned only when the user row is found. Otherwise it keeps its
            // previous value.
            performer_id?.let{ AppDb.getInstance().DAO().loadUser(it) }?.let { performerName = it.nameAndSurname() }

            machine_id?.let{machine = AppDb.getInstance().DAO().loadSingleMachine(it)}

            tool_id?.let { tool = AppDb.getInstance().DAO().loadTool(it) }
            // The tool name is derived only when the tool lookup returned an object.
            tool?.let{toolName = it.formattedName}
        } catch(e: Exception){
            // Any lookup failure is only printed. The display fields that were not reached stay
            // null.
            e.printStackTrace()
        }
    }

    override fun setSyncStatus(status: Int, error: String?){
        // The superclass updates the in-memory fields first. The DAO call then writes those
        // updated values to this row.
        super.setSyncStatus(status, error)
        AppDb.getInstance().DAO().setSuboperationSyncStatus(suboperation_id, syncStatus, syncError)
    }

    override fun deleteFromDb(){
        AppDb.getInstance().DAO().deleteSuboperation(this)
    }

    private fun loadResources(){
        // Clearing first means repeated calls rebuild the set instead of appending duplicates.
        resources.clear()
        addResources(
            "_fertilizersFull",
            AppDb.getInstance().DAO().loadSuboperationFertilizersFull(suboperation_id).asList().asListOfType<OperationResourceItem>()!!
        )
        addResources(
            "_pppFull",
            AppDb.getInstance().DAO().loadSuboperationSoilProtectionsFull(suboperation_id).asList().asListOfType<OperationResourceItem>()!!
        )
        addResources(
            "_seedsFull",
            AppDb.getInstance().DAO().loadSuboperationSeedFull(suboperation_id).asList().asListOfType<OperationResourceItem>()!!
        )
    }

    private fun saveResourcesToDB(){
        // Saving is a full replace: all existing child rows for this id are deleted, then the
        // current `resources` are inserted. Items removed in the editor therefore disappear from
        // the database.
        deleteExistingResources()
        AppDb.getInstance().DAO().insertFertilizer(*(resources.fertilizersList.asListOfType<FertilizerFull>()?.map{
            SuboperationFertilizer(it).apply { suboperationId = suboperation_id }
        }?.toTypedArray() ?: arrayOf()))
        AppDb.getInstance().DAO().insertSoilProtection(*(resources.soilProtectionsList.asListOfType<SoilProtectionFull>()?.map{
            SuboperationSoilProtection(it).apply { suboperationId = suboperation_id }
        }?.toTypedArray() ?: arrayOf()))
        AppDb.getInstance().DAO().insertSuboperationSeed(*(resources.seedsList.asListOfType<SuboperationSeed>()?.map{
            // Seed items are copied with this sub-operation's id rather than modified in place.
            it.copy(suboperationId = suboperation_id)
        }?.toTypedArray() ?: arrayOf()))
    }

    private fun deleteExistingResources(){
        AppDb.getInstance().DAO().deleteSuboperationFertilizers(suboperation_id)
        AppDb.getInstance().DAO().deleteSuboperationSoilProtections(suboperation_id)
        AppDb.getInstance().DAO().deleteSuboperationSeed(suboperation_id)
    }

    fun saveToDb(isEdit: Boolean): Boolean{
        try {
            // Bit 0 of `syncStatus` marks a state that editing must not override. For example,
            // status 0 becomes 2, while status 1 (set by the agroper constructor) stays 1.
            if(isEdit && (syncStatus and 1) == 0){
                syncStatus = 2
            }
            // The row's `seed_id` and `seed_amount` mirror only the first seed in `resources`.
            // With no seeds they are reset to null and 0.0.
            if(resources.seedsList.isNotEmpty()) {
                seed_id = resources.seedsList[0].dirId
                seed_amount = resources.seedsList[0].amount
            } else {
                seed_id = null
                seed_amount = 0.0
            }
            // The row is upserted before its resource rows are rewritten.
            AppDb.getInstance().DAO().upsertSuboperation(this)
            saveResourcesToDB()
            Log.i("Suboperation", "saveToDb(): ok, suboperation_id=$suboperation_id")
        } catch (e: Exception){
            // Errors are printed and reported to Crashlytics, and the caller gets false. Steps
            // already done before the failure are not rolled back here.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            return false
        }
        return true
    }

    // The suboperation_id serves as the sync identity.
    override fun getObjectId() = suboperation_id
}
