/*
 * Serializable request for gardening inspection thumbnails, sending the inspection ids and side
 * width under the JSON keys InspectionIds and SideWidth.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GardeningFitanThumbnailRequest(
    @SerialName("InspectionIds") override val entityIds: List<String>,
    @SerialName("SideWidth") override val sideWidth: Int
) : ThumbnailRequest() {
    override val requestString: String
        get() = "gardening/Inspections/Thumbnails"
}
