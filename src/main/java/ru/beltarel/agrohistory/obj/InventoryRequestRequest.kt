/*
 * Serializable body holding a list of ids under the JSON key "InspectionIds".
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InventoryRequestRequest(
    @SerialName("InspectionIds") val fitanIds: List<String>
)
