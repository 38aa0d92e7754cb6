/*
 * Describes an amount of a seed, fertilizer or soil protection resource for a stock and unit,
 * mapped by kotlinx.serialization to the capitalised keys in each @SerialName.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the three resource ids have defaults, so decoded input must carry Id, IdUnit, StockId,
 * Amount and AmountTotalHand, even if null; amountTotal takes the AmountTotalHand key.
 */
@Serializable
data class RemainingSendForStock(
    @SerialName("Id")
    var id: String?,

    @SerialName("IdUnit")
    var unitId: String?,

    @SerialName("IdSeed")
    var seedId: String? = null,

    @SerialName("IdFertilizer")
    var fertilizerId: String? = null,

    @SerialName("IdSoilProtection")
    var soilProtectionId: String? = null,

    @SerialName("StockId")
    var stockId: String?,

    @SerialName("Amount")
    var amount: Double?,

    @SerialName("AmountTotalHand")
    var amountTotal: Double?
)
