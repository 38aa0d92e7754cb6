/*
 * Room entity and kotlinx-serialization model for a culture's drawing style: line and area colors,
 * width, style, transparency, name, client and a deletion flag defaulting to 0. Colors are kept as
 * strings but stored in INTEGER columns through IntToStringConverterNullable. The nested class
 * converts between hex strings and ints.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore
import androidx.room.TypeConverters
import ru.beltarel.agrohistory.db.IntToStringConverterNullable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "culture_style")
data class CultureStyleItem(
    @SerialName("Id")
    @ColumnInfo(name = "culture_style_id") @PrimaryKey var id: String,

    @SerialName("Path")
    @ColumnInfo(name = "culture_style_path") var path: String? = null,

    @SerialName("LineColor")
    @ColumnInfo(name = "culture_style_line_color", typeAffinity = ColumnInfo.INTEGER) @field:TypeConverters(IntToStringConverterNullable::class) var line_color: String,

    @SerialName("LineWidth")
    @ColumnInfo(name = "culture_style_line_width") var line_width: Int,

    @SerialName("LineStyle")
    @ColumnInfo(name = "culture_style_line_style") var line_style: Int,

    @SerialName("AreaColor")
    @ColumnInfo(name = "culture_style_area_color", typeAffinity = ColumnInfo.INTEGER) @field:TypeConverters(IntToStringConverterNullable::class) var area_color: String,

    @SerialName("AreaStyle")
    @ColumnInfo(name = "culture_style_area_style") var area_style: Int,

    @SerialName("AreaTransparent")
    @ColumnInfo(name = "culture_style_area_transparent") var area_transparent: Int,

    @SerialName("Name")
    @ColumnInfo(name = "culture_style_name") var name: String? = null,

    @SerialName("IdClient")
    @ColumnInfo(name = "culture_style_client") var client: String? = null,

    @SerialName("IsDeleted")
    @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean
): ABase() {
    @SerialName("ModifiedId")
    @Ignore var modifiedId: Long = 0


    class CultureStyleItemConverters {
        // Invalid or missing hex values fall back to white (0xFFFFFF)
        fun fromHexString(value: String?): Int {
            // The text is read as base 16 with no prefix: "ff8000" gives 16744448, while "#ff8000"
            // fails to parse.
            return value?.toIntOrNull(16) ?: 0xFFFFFF
        }

        fun toHexString(value: Int): String {
            // The output is lowercase and unpadded, so "0000ff" becomes 255 and then "ff", and -1
            // gives "-1".
            return value.toString(16)
        }
    }
}
