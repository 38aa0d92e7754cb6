/*
 * Stores one fertilizer applied within a suboperation, both as a Room row and as JSON under the
 * listed serial names. It fills in the OperationResourceItem contract: the directory entry, name,
 * area and unit are kept out of both the table and the JSON. Because the area starts at 1.0, the
 * total equals the stored amount until a caller sets the area.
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

/**
 * The key is the pair of suboperation and directory item, so a suboperation can hold each
 * fertilizer only once. Deleting either parent row also deletes this row.
 */
@Serializable
@Entity(tableName = "suboperation_fertilizer", primaryKeys = ["suboperation_id", "dir_id"], foreignKeys = [ForeignKey(entity = DirectoryItem::class, parentColumns = ["dir_id"], childColumns = ["dir_id"], onDelete = ForeignKey.CASCADE), ForeignKey(entity = SubOperation::class, parentColumns = ["suboperation_id"], childColumns = ["suboperation_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["dir_id"], name = "idx_suboperation_fertilizer_dir_id"), Index(value = ["suboperation_id"], name = "idx_suboperation_fertilizer_suboperation_id")])
data class SuboperationFertilizer (
    @SerialName("Id")
    override @ColumnInfo(name = "fertilizer_id") var id: String,
    @SerialName("IdUnit")
    @ColumnInfo(name = "suboperation_id") var suboperationId: String,
    @SerialName("IdFertilizer")
    override @ColumnInfo(name = "dir_id") val dirId: String,
    @SerialName("Amount")
    override @ColumnInfo(name = "fertilizer_amount") var amount: Double,
    @SerialName("NormPerGa")
    @ColumnInfo(name = "fertilizer_norm") val normPerGa: Double,
    @SerialName("StockId")
    override @ColumnInfo(name = "stock_id") val stockId: String? = null
) : OperationResourceItem() {

    /**
     * The lookup runs on first access and its result is then reused.
     */
    override @delegate:Ignore val directoryItem: DirectoryItem? by lazy { Directory.findItem("_fertilizersFull", dirId) }

    @Transient
    override @Ignore var nullableName: String? = AgrohistoryApp.getStringRes(R.string.culture_unknown)

    /**
     * Copies only the six stored fields, so the area and name take their defaults.
     */
    constructor(fertilizerFull: FertilizerFull): this(
        fertilizerFull.id,
        fertilizerFull.suboperationId,
        fertilizerFull.dirId,
        fertilizerFull.amount,
        fertilizerFull.normPerGa,
        fertilizerFull.stockId
    )

    @Transient
    override @Ignore var square: Double = 1.0

    @Transient
    override @Ignore val unit: Int = 0

    /**
     * For example, an amount of 2.5 over an area of 4.0 gives a total of 10.0.
     */
    override val totalAmount: Double get() = amount * square

    override val normalizedSquare: Double get() = square

    override fun clone(): OperationResourceItem {
        // The copy goes through a JSON round trip, so the transient area and name go back to their
        // defaults. The copy also looks up its directory entry again.
        return Json.decodeFromString(serializer(), Json.encodeToString(serializer(), this))
    }

    override val squareUnitName: String get() = AgrohistoryApp.getStringRes(R.string.unit_ga)
}
