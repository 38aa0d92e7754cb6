/*
 * Reads fertilizer rows from a Room database view that joins each row with its directory name and
 * suboperation square, and presents each row as an operation resource item. The companion's SQL
 * supplies the columns named in the constructor annotations. Totals scale the amount by the joined
 * square.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo
import androidx.room.Ignore

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.U

@Serializable
@DatabaseView(value = FertilizerFull.SQL_CREATE, viewName = "view_FertilizerFull")
data class FertilizerFull(
    override @ColumnInfo(name = "fertilizer_id") var id: String, @JvmField @ColumnInfo(name = "suboperation_id") var suboperationId: String, override @ColumnInfo(name = "dir_id") val dirId: String,
    override @ColumnInfo(name = "fertilizer_amount") var amount: Double, @ColumnInfo(name = "fertilizer_norm") val normPerGa: Double = 0.0, override @ColumnInfo(name = "dir_name") var nullableName: String?,
    override @ColumnInfo(name = "suboperation_square") var square: Double = 1.0, override @ColumnInfo(name = "stock_id") val stockId: String? = null
) : OperationResourceItem() {

    companion object {
        /**
         * Left joins keep fertilizer rows even when no directory or suboperation row matches.
         */
        const val SQL_CREATE =
            "select f.*, d.dir_name, s.suboperation_square from suboperation_fertilizer f left join directory d on f.dir_id = d.dir_id " +
                    "left join agroper_suboperations s on f.suboperation_id = s.suboperation_id"
    }

    @Transient
    override @Ignore val unit: Int = 0

    /**
     * Generates a fresh id and leaves square at its default 1.0, so totalAmount equals amount
     * until square is set.
     */
    constructor(dirId: String, dirName: String, amount: Double, stockId: String?)
            : this(U.generateNewGUID(), "00000000-0000-0000-0000-000000000000", dirId, amount, 0.0, dirName, stockId = stockId)

    /**
     * The directory lookup runs on first access only, then the result is cached for this instance.
     */
    override @delegate:Ignore val directoryItem: DirectoryItem? by lazy {
        Directory.findItem("_fertilizersFull", dirId)
    }

    /**
     * For example, amount 2.0 with square 15.0 gives 30.0.
     */
    override val totalAmount: Double get() {
        return amount * square
    }

    // Deep copy through a JSON round trip
    override fun clone(): OperationResourceItem {
        // The round trip copies only serialized fields, so the copy gets the default unit and
        // looks up directoryItem again.
        val s = Json.encodeToString(serializer(), this)
        return Json.decodeFromString(serializer(), s)
    }

    override val normalizedSquare: Double get() {
        return square
    }

    override val squareUnitName: String get() {
        return AgrohistoryApp.getStringRes(R.string.unit_ga)
    }
}
