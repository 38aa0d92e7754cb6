package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R

@Serializable
data class SuboperationFertilizer (
    @SerialName("Id")
    override var id: String,
    @SerialName("IdUnit")
    var suboperationId: String,
    @SerialName("IdFertilizer")
    override val dirId: String,
    @SerialName("Amount")
    override var amount: Double,
    @SerialName("NormPerGa")
    val normPerGa: Double,
    @SerialName("StockId")
    override val stockId: String? = null
) : OperationResourceItem() {

    /**
     * Looked up once on first access.
     */
    override val directoryItem: DirectoryItem by lazy { Directory.findItem("_fertilizersFull", dirId) }

    @Transient
    override var nullableName: String? = AgrohistoryApp.getStringRes(R.string.culture_unknown)

    constructor(fertilizerFull: FertilizerFull): this(
        fertilizerFull.id,
        fertilizerFull.suboperationId,
        fertilizerFull.dirId,
        fertilizerFull.amount,
        fertilizerFull.normPerGa,
        fertilizerFull.stockId
    )

    @Transient
    override var square: Double = 1.0

    @Transient
    override val unit: Int = 0

    /**
     * Until square is set this equals amount; with amount 2.0 and square 15.0 it is 30.0.
     */
    override val totalAmount: Double get() = amount * square

    override val normalizedSquare: Double get() = square

    override fun clone(): OperationResourceItem {
        // The copy comes from a JSON round-trip, so @Transient fields are not carried over: square
        // returns to 1.0 and nullableName to its default.
        return Json.decodeFromString(serializer(), Json.encodeToString(serializer(), this))
    }

    override val squareUnitName: String get() = AgrohistoryApp.getStringRes(R.string.unit_ga)
}
