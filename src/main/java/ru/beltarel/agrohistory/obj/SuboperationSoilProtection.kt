package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R

@Serializable
data class SuboperationSoilProtection(
    @SerialName("Id")
    override var id: String,
    @SerialName("IdUnit")
    @JvmField
    var suboperationId: String,
    @SerialName("IdSoilProtection")
    override val dirId: String,

    @SerialName("Amount")
    override var amount: Double,
    @SerialName("UnitSoilProtection")
    override val unit: Int,
    @SerialName("NormPerGa") val normPerGa: Double,
    @SerialName("StockId") override val stockId: String? = null,
) : OperationResourceItem() {
    override val directoryItem: DirectoryItem by lazy { Directory.findItem("_pppFull", dirId) }
    @Transient
    override var nullableName: String? = AgrohistoryApp.getStringRes(R.string.culture_unknown)
    @Transient
    override var square: Double = 1.0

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

    override val normalizedSquare: Double
        get() = if (unit == 0) square else square / 1000.0

    override val squareUnitName: String
        get() = when (unit) {
            0 -> AgrohistoryApp.getStringRes(R.string.unit_ga)
            1 -> AgrohistoryApp.getStringRes(R.string.unit_ton)
            else -> "?"
        }

    override fun clone(): OperationResourceItem {
        // The JSON round trip drops the @Transient fields, so the copy gets the default name and a
        // square of 1.0, not this item's values.
        return Json.decodeFromString(serializer(), Json.encodeToString(serializer(), this))
    }

}
