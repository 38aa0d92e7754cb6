/*
 * Request body for write-off thumbnails, with field names matching the server's JSON.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WriteoffThumbnailRequest(
    @SerialName("WriteOffIds")
    override val entityIds: List<String>,
    @SerialName("SideWidth")
    override val sideWidth: Int,
): ThumbnailRequest() {
    /**
     * Getter-only, so serialization leaves this path out of the body.
     */
    override val requestString: String get() = "/api/Inventory/WriteOffs/Thumbnails"
}
