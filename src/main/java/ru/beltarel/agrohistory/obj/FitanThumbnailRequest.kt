/*
 * Asks for thumbnails of the listed entities at one side width, sent to the fixed
 * FitoanalizesNew/Thumbnails path.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FitanThumbnailRequest(
    @SerialName("Fitoanalizes") override val entityIds: List<String>,
    @SerialName("SideWidth") override val sideWidth: Int
) :ThumbnailRequest() {

    /**
     * This getter has no backing field, so serialization skips it.
     */
    override val requestString : String
        get() = "FitoanalizesNew/Thumbnails"

}
