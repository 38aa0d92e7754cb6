package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CultureStyleItem(
    @SerialName("Id")
    var id: String,

    @SerialName("Path")
    var path: String? = null,

    @SerialName("LineColor")
    var line_color: String,

    @SerialName("LineWidth")
    var line_width: Int,

    @SerialName("LineStyle")
    var line_style: Int,

    @SerialName("AreaColor")
    var area_color: String,

    @SerialName("AreaStyle")
    var area_style: Int,

    @SerialName("AreaTransparent")
    var area_transparent: Int,

    @SerialName("Name")
    var name: String? = null,

    @SerialName("IdClient")
    var client: String? = null,

    @SerialName("IsDeleted")
    val isDeleted: Boolean
): ABase() {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    @SerialName("ModifiedId")
    var modifiedId: Long = 0


    class CultureStyleItemConverters {
        // Invalid or missing hex values fall back to white (0xFFFFFF)
        fun fromHexString(value: String?): Int {
            // Eight-digit values with the top bit set, such as "80FF0000", exceed Int range and
            // also become white.
            return value?.toIntOrNull(16) ?: 0xFFFFFF
        }

        fun toHexString(value: Int): String {
            // Lowercase with no zero padding, so 0x0000FF gives "ff"; fromHexString still parses
            // it back.
            return value.toString(16)
        }
    }
}
