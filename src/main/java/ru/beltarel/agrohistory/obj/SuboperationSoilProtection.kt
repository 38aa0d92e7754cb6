/*
 * Holds one soil protection product used in a suboperation, as a Room row and a JSON object, and
 * works out how much of it was used from an amount and an area. Rows are keyed by suboperation and
 * directory item together, so each product appears at most once per suboperation, and deleting
 * either parent deletes the row. The area in square is neither stored nor serialized; it starts at
 * 1.0, so totalAmount equals amount until square is set.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.ForeignKey
import androidx.room.Index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R

@Serializable
@Entity(tableName = "suboperation_soil_protection", primaryKeys = ["suboperation_id", "dir_id"], foreignKeys = [ForeignKey(entity = DirectoryItem::class, parentColumns = ["dir_id"], childColumns = ["dir_id"], onDelete = ForeignKey.CASCADE), ForeignKey(entity = SubOperation::class, parentColumns = ["suboperation_id"], childColumns = ["suboperation_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["dir_id"], name = "idx_suboperation_soil_protection_dir_id"), Index(value = ["suboperation_id"], name = "idx_suboperation_soil_protection_suboperation_id")])
data class SuboperationSoilProtection(
    @SerialName("Id")
    override @ColumnInfo(name = "soil_protection_id") var id: String,
    @SerialName("IdUnit")
    @JvmField
    @ColumnInfo(name = "suboperation_id") var suboperationId: String,
    @SerialName("IdSoilProtection")
    override @ColumnInfo(name = "dir_id") val dirId: String,

    @SerialName("Amount")
    override @ColumnInfo(name = "soil_protection_amount") var amount: Double,
    @SerialName("UnitSoilProtection")
    override @ColumnInfo(name = "soil_protection_unit") val unit: Int,
    @SerialName("NormPerGa") @ColumnInfo(name = "soil_protection_norm") val normPerGa: Double,
    @SerialName("StockId") override @ColumnInfo(name = "stock_id") val stockId: String? = null,
) : OperationResourceItem() {
    /**
     * Looked up on first access and then cached, so later directory changes are not seen by this
     * instance.
     */
    override @delegate:Ignore val directoryItem: DirectoryItem? by lazy { Directory.findItem("_pppFull", dirId) }
    @Transient
    override @Ignore var nullableName: String? = AgrohistoryApp.getStringRes(R.string.culture_unknown)
    @Transient
    override @Ignore var square: Double = 1.0

    /**
     * Copies each stored field; square and nullableName keep their initial values.
     */
    constructor(soilProtectionFull: SoilProtectionFull) : this(
        soilProtectionFull.id,
        soilProtectionFull.suboperationId,
        soilProtectionFull.dirId,
        soilProtectionFull.amount,
        soilProtectionFull.unit,
        soilProtectionFull.normPerGa,
        soilProtectionFull.stockId,
    )

    override val totalAmount: Double
        get() = amount * normalizedSquare

    /**
     * Unit 0 uses the area as is, and any other unit divides it by 1000: unit 1 with square 2000
     * gives 2.0, and amount 3 then gives totalAmount 6.0.
     */
    override val normalizedSquare: Double
        get() = if (unit == 0) square else square / 1000.0

    override val squareUnitName: String
        get() = when (unit) {
            0 -> AgrohistoryApp.getStringRes(R.string.unit_ga)
            1 -> AgrohistoryApp.getStringRes(R.string.unit_ton)
            else -> "?"
        }

    override fun clone(): OperationResourceItem {
        // The JSON round trip skips Transient fields, so the copy has square 1.0 and the initial
        // nullableName, not this instance's values.
        return Json.decodeFromString(serializer(), Json.encodeToString(serializer(), this))
    }

}
