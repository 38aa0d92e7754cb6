/*
 * Room reads rows of a database view that joins each writeoff with its creator, executor and
 * financially responsible user, plus its cropfield, operation type and machine, and adds display
 * helpers on top. Room fills the constructor from the SQL_CREATE columns. The Ignore-marked lazy
 * properties compute the date, the consumptions loaded through the DAO and the flattened resources
 * on first access. The formatted getters strike text through when the joined user or machine is
 * flagged deleted.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo
import androidx.room.Ignore

import java.io.Serializable
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment
import ru.beltarel.agrohistory.util.safeParseOffsetDateTime
import ru.beltarel.agrohistory.util.strikeTrough
import ru.beltarel.agrohistory.util.toDateString

/**
 * Each ColumnInfo name must match an alias in SQL_CREATE, for example w.date_str is read as date
 * and w.date as date_old.
 */
@DatabaseView(value = WriteoffVisualData.SQL_CREATE, viewName = "view_writeoffVisualData")
data class WriteoffVisualData(
    val id: String,
    @ColumnInfo(name = "client_id") val clientId : String,
    val year : Int,
    var layer: String,
    @ColumnInfo(name = "feature_id") var featureId: String?,
    val creator: String?,
    @ColumnInfo(name = "creator_full_name") val creatorFullName: String?,
    @ColumnInfo(name = "date_old") val dateOld: Long,
    @ColumnInfo(name = "date") val dateStr: String?,
    val number: Int,
    val type: Int,
    @ColumnInfo(name = "sync_status") val syncStatus : Int,
    @JvmField @ColumnInfo(name = "cropfield_name") val cropfieldName: String?,
    @ColumnInfo(name = "culture_name") val cultureName: String?,
    @ColumnInfo(name = "operation_type_name") val operationType: String?,
    @ColumnInfo(name = "executor_full_name") val executorFullName: String?,
    @ColumnInfo(name = "machine_manufacturer") val machineManufacturer: String?,
    @ColumnInfo(name = "machine_model") val machineModel: String?,
    @ColumnInfo(name = "machine_nomer") val machineNumber: String?,
    @JvmField @ColumnInfo(name = "frp_full_name") val financiallyResponsiblePersonFullName: String?,
    @JvmField val note: String?,
    @JvmField @ColumnInfo(name = "is_approved") var isApproved: Boolean,
    var square: Double,
    @ColumnInfo(name = "square_percent") var squarePercent: Double,
    @ColumnInfo(name = "creator_deleted") var creatorDeleted: Boolean,
    @ColumnInfo(name = "executor_deleted") var executorDeleted: Boolean,
    @ColumnInfo(name = "frp_deleted") var frpDeleted: Boolean,
    @ColumnInfo(name = "machine_deleted") var machineDeleted: Boolean
) : Serializable {

    // The text date is tried first. When dateStr is null, or the parse result is null, the epoch
    // millis in dateOld are converted in the device's default zone, so dateOld 0 gives midnight 1
    // January 1970 UTC at the local offset.
    @delegate:Ignore val date: OffsetDateTime by lazy {
        (dateStr?.let{safeParseOffsetDateTime(it)} ?: run{ Instant.ofEpochMilli(dateOld).atZone(ZoneId.systemDefault()).toOffsetDateTime() })
    }

        // Room does not store this flag, and it starts as false on every instance.
        @Ignore var resourcesAmountNormalized : Boolean = false

    @delegate:Ignore val consumptions: Array<Consumption> by lazy {
        // The first read queries the database by this writeoff's id on the calling thread, and
        // later reads reuse the same array.
        AppDb.getInstance().DAO().loadWriteoffConsumptions(id)
    }

    @delegate:Ignore val allResources: List<CombinationResource> by lazy {
        // A consumption whose combination or resource list is null adds nothing, and reading this
        // also triggers the consumptions query.
        consumptions.mapNotNull { it.combination?.resources?.toList() }.flatten()
    }

    // A negative number selects the title format without a number, so -1 gives only the date and 5
    // gives the number and the date.
    val name: String get() =
        if (number < 0)
            AgrohistoryApp.getStringRes(R.string.writeoff_list_name, date.toDateString())
        else
            AgrohistoryApp.getStringRes(
                R.string.writeoff_list_name_with_number,
                number,
                date.toDateString()
            )

    // Null parts become empty strings but the separating spaces stay, so a machine with no data
    // yields two spaces.
    val machineName: CharSequence get() {
        ((machineManufacturer ?: "") + " " + (machineModel ?: "") + " " + (machineNumber
                ?: "")).let {
            return if (machineDeleted)
                it.strikeTrough()
            else
                it
        }
    }

    // A null name stays null even when the creator is flagged deleted.
    val creatorFullNameFormatted: CharSequence? get() =
        if (creatorDeleted)
            creatorFullName?.strikeTrough()
        else
            creatorFullName

    val executorFullNameFormatted: CharSequence? get() =
        if (executorDeleted)
            executorFullName?.strikeTrough()
        else
            executorFullName

    val frpFullNameFormatted: CharSequence? get() =
        if (frpDeleted)
            financiallyResponsiblePersonFullName?.strikeTrough()
        else
            financiallyResponsiblePersonFullName

    // The type is used as an index into the string array, so -1, or any value past the last index,
    // shows "?".
    val typeString get() =
        AgrohistoryApp.getStringArrayRes(R.array.writeoff_types).let {
            if (type >= 0 && type <= it.lastIndex)
                it[type]
            else
                "?"
        }

    // Only the argument is used, not this instance. Nothing opens when mainActivity is null.
    fun onWriteoffListItemClick(writeoff: WriteoffVisualData) {
        AgrohistoryApp.mainActivity?.setCurrentFragment(
            WriteoffAddFragment.newInstance(
                1,
                writeoff.id,
                null
            ),
            true,
            null
        )
    }

    companion object {
        /**
         * Left joins keep writeoffs that have no matching user, machine or cropfield, leaving
         * those columns null. Only the current, non-deleted cropfield row is joined, and the
         * operation type must belong to the same client.
         */
        const val SQL_CREATE =     "select w.id, w.client_id, w.year, w.layer, w.feature_id, w.creator, " +
                "w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, " +
                "u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, " +
                "t.name as operation_type_name, e.user_full_name as executor_full_name, " +
                "m.machine_manufacturer, m.machine_model, m.machine_nomer, " +
                "f.user_full_name as frp_full_name, w.note, w.is_approved, w.square, w.square_percent, " +
                "u.is_deleted as creator_deleted, e.is_deleted as executor_deleted, f.is_deleted as frp_deleted, m.is_deleted as machine_deleted " +
                "from writeoff w " +
                "left join all_users u on u.user_id = w.creator " +
                "left join all_users e on e.user_id = w.executor_id " +
                "left join all_users f on f.user_id = w.frp_id " +
                "left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.is_deleted = 0 and c.current = 1 " +
                "left join agroper_type t on t.id = w.operation_type and t.client_id = w.client_id " +
                "left join machine m on m.machine_id = w.machine_id"
    }
}
