/*
 * Exposes soil-protection records as a Room database view that joins each row with its directory
 * name and suboperation square, and as a serializable resource item. The unit code drives both the
 * square normalization behind the total amount and the unit label shown. Clones are made by a JSON
 * round trip.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.U

@Serializable
@DatabaseView(value = SoilProtectionFull.SQL_CREATE, viewName = "view_SoilProtectionFull")
data class SoilProtectionFull(override @ColumnInfo(name = "soil_protection_id") var id: String, @JvmField @ColumnInfo(name = "suboperation_id") var suboperationId: String, override @ColumnInfo(name = "dir_id") val dirId: String, override @ColumnInfo(name = "soil_protection_amount") var amount: Double, override @ColumnInfo(name = "soil_protection_unit") val unit: Int, @ColumnInfo(name = "soil_protection_norm") val normPerGa: Double = 0.0, override @ColumnInfo(name = "dir_name") var nullableName: String?, override @ColumnInfo(name = "suboperation_square") var square: Double = 1.0, @SerialName("StockId") override @ColumnInfo(name = "stock_id") val stockId: String? = null) : OperationResourceItem() {
    /**
     * Creates an item with a newly generated id; the norm keeps its 0.0 default and the square
     * keeps 1.0.
     */
    constructor(dirId: String, dirName: String, amount: Double, unit: Int, stockId: String?)
            : this(U.generateNewGUID(), "00000000-0000-0000-0000-000000000000", dirId, amount, unit, nullableName = dirName, stockId = stockId)

    /**
     * With amount 2.0 and square 5.0, unit 0 gives 10.0, while unit 1 gives 2.0 × 0.005 = 0.01.
     */
    override val totalAmount get(): Double = amount * normalizedSquare

    /** For any unit other than 0 the square is divided by 1000. */
    override val normalizedSquare: Double get() {
        return if (unit == 0) {
            square
        } else {
            square / 1000.0
        }
    }

    /**
     * Ignored by Room and resolved once per instance on first access; it is null when the lookup
     * finds nothing.
     */
    override @delegate:Ignore val directoryItem: DirectoryItem? by lazy { Directory.findItem("_pppFull", dirId) }


    override fun clone(): OperationResourceItem {
        // The encode/decode round trip yields a new instance with the same serialized fields, so
        // its lazy directory item is looked up again.
        return Json.decodeFromString(serializer(), Json.encodeToString(serializer(), this))
    }

    override val squareUnitName get() = when(unit) {
        0 -> AgrohistoryApp.getStringRes(R.string.unit_ga)
        1 -> AgrohistoryApp.getStringRes(R.string.unit_ton)
        else -> "?"
    }

    companion object {
        /**
         * Left joins keep every protection row even when no directory or suboperation row matches.
         */
        const val SQL_CREATE = "select p.*, d.dir_name, s.suboperation_square from suboperation_soil_protection p left join directory d on p.dir_id = d.dir_id left join agroper_suboperations s on p.suboperation_id = s.suboperation_id"
    }
}
