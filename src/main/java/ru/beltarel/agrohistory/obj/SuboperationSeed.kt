package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.U

@Serializable
data class SuboperationSeed(
    @SerialName("Id")
    override var id: String,
    @SerialName("IdUnit")
    @JvmField
    var suboperationId: String,
    @SerialName("IdSeed")
    override val dirId: String,
    @SerialName("Amount")
    override var amount: Double,
    @SerialName("StockId")
    override val stockId: String? = null,
    @SerialName("NormPerGa")
    val normPerGa: Double, //не учитываются в totalAmount
    @SerialName("Name")
    override var nullableName: String?
): OperationResourceItem() {
    constructor(dirId: String, name: String, amount: Double, stockId: String? = null, normPerGa: Double = 0.0, nullableName: String? = null): this(
        U.generateNewGUID(),
        "00000000-0000-0000-0000-000000000000",
        dirId,
        amount,
        stockId, normPerGa, nullableName
    ) {
        // The name argument always replaces nullableName, so the nullableName parameter has no
        // effect here.
        this.nullableName = name
    }

    @Transient
    override var square: Double = 1.0

    /**
     * Square defaults to 1.0, so this equals amount until square is set; amount 2.5 with square
     * 4.0 gives 10.0.
     */
    override fun getTotalAmount(): Double {
        return amount * square
    }
    override fun getNormalizedSquare(): Double {
        return square
    }

    @Transient
    override val unit: Int = 0
    override fun getSquareUnitName(): String {return AgrohistoryApp.getStringRes(R.string.unit_ga)}

    /**
     * Looked up on first access and then cached for this instance.
     */
    private val directoryItemLazy: DirectoryItem by lazy {
        Directory.findItem("_seedsFull", dirId)
    }
    override fun getDirectoryItem(): DirectoryItem {
        return directoryItemLazy
    }

    /**
     * Round-trips through JSON, so the transient square returns to 1.0 in the copy and its
     * directory item is looked up again.
     */
    override fun clone(): OperationResourceItem {
        return Json.decodeFromString<SuboperationSeed>(
            serializer(),
            Json.encodeToString(serializer(), this))
    }
}
