/*
 * Maps a seed entry of a suboperation to a Room table row and to JSON. The row is keyed by the
 * suboperation and the seed directory item, and it is deleted when either parent row is deleted.
 * The computed members scale the stored amount by an in-memory area, and the seed's directory item
 * is looked up by dirId.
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
import ru.beltarel.agrohistory.util.U

@Serializable
@Entity(tableName = "suboperation_seed", primaryKeys = ["suboperation_id", "dir_id"], foreignKeys = [ForeignKey(entity = DirectoryItem::class, parentColumns = ["dir_id"], childColumns = ["dir_id"], onDelete = ForeignKey.CASCADE), ForeignKey(entity = SubOperation::class, parentColumns = ["suboperation_id"], childColumns = ["suboperation_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["dir_id"], name = "idx_suboperation_seed_dir_id"), Index(value = ["suboperation_id"], name = "idx_suboperation_seed_suboperation_id")])
data class SuboperationSeed(
    @SerialName("Id")
    override @ColumnInfo(name = "seed_id") var id: String,
    @SerialName("IdUnit")
    @JvmField
    @ColumnInfo(name = "suboperation_id") var suboperationId: String,
    @SerialName("IdSeed")
    override @ColumnInfo(name = "dir_id") val dirId: String,
    @SerialName("Amount")
    override @ColumnInfo(name = "seed_amount") var amount: Double,
    @SerialName("StockId")
    override @ColumnInfo(name = "stock_id") val stockId: String? = null,
    @SerialName("NormPerGa")
    @ColumnInfo(name = "seed_norm") val normPerGa: Double, //не учитываются в totalAmount
    @SerialName("Name")
    override @ColumnInfo(name = "name") var nullableName: String?
): OperationResourceItem() {
    /**
     * Creates a fresh row id. In the body, name overwrites whatever nullableName argument was
     * passed.
     */
    constructor(dirId: String, name: String, amount: Double, stockId: String? = null, normPerGa: Double = 0.0, nullableName: String? = null): this(
        U.generateNewGUID(),
        "00000000-0000-0000-0000-000000000000",
        dirId,
        amount,
        stockId, normPerGa, nullableName
    ) {
        this.nullableName = name
    }

    /**
     * Not stored and not serialized, so it is 1.0 until a caller sets it. Example: amount 2.5 with
     * square 4.0 gives a totalAmount of 10.0.
     */
    @Transient
    override @Ignore var square: Double = 1.0

    override val totalAmount: Double get() {
        return amount * square
    }
    override val normalizedSquare: Double get() {
        return square
    }

    @Transient
    override @Ignore val unit: Int = 0
    /**
     * Always the per-hectare unit string resource, whatever the value of unit.
     */
    override val squareUnitName: String get() {return AgrohistoryApp.getStringRes(R.string.unit_ga)}

    /**
     * Searches the "_seedsFull" directory on first access only and caches the result, even when it
     * is null. This stays correct because dirId is a val.
     */
    private @delegate:Ignore val directoryItemLazy: DirectoryItem? by lazy {
        Directory.findItem("_seedsFull", dirId)
    }
    override val directoryItem: DirectoryItem? get() {
        return directoryItemLazy
    }

    /**
     * Deep-copies by a JSON round trip. The transient square is not carried over, so the copy's
     * square starts again at 1.0.
     */
    override fun clone(): OperationResourceItem {
        return Json.decodeFromString<SuboperationSeed>(
            serializer(),
            Json.encodeToString(serializer(), this))
    }
}
