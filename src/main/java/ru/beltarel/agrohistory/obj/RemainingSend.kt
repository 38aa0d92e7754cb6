/*
 * Holds a stock item id and quantity, serialized under the keys StockItemId and Quantity.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemainingSend (
    @SerialName("StockItemId")
    var stockItemId: String?,

    @SerialName("Quantity")
    var quantity: Double?
)
