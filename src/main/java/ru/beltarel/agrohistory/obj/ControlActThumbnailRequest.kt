/*
 * Request for control-act thumbnails. It serializes the act ids and side width under the server's
 * field names and returns "ControlActs/Thumbnails" as its request string.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ControlActThumbnailRequest  (
    @SerialName("ControlActIds")
    override val entityIds: List<String>,
    @SerialName("SideWidth")
    override val sideWidth: Int
): ThumbnailRequest() {
    override val requestString: String
        get() = "ControlActs/Thumbnails"
}
