/*
 * Reads one crop-rotation row per year, joined with its culture's name and style, from a Room
 * database view and turns the stored colour and transparency into an ARGB int; for example,
 * transparency 50 gives alpha round(0.5 × 255) = 128.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo

import kotlin.math.roundToInt

@DatabaseView(value = CropRotationWithStyle.SQL_CREATE, viewName = "view_CropRotationWithStyle")
data class CropRotationWithStyle(
        @JvmField val year: Int,
        @JvmField @ColumnInfo(name = "culture_name") val name: String?,
        @JvmField @ColumnInfo(name = "culture_style_area_color") val areaColor: Int?,
        @JvmField @ColumnInfo(name = "culture_style_area_transparent") val areaTransparent: Int?
) {
    // Alpha comes from the transparency percentage; missing colour falls back to white
    val color: Int
        get() = ((areaTransparent ?: 0) / 100.0 * 255).roundToInt() shl 24 or (areaColor ?: 255 shl 16 or (255 shl 8) or 255)

    companion object {
        // The left join keeps rotation rows that have no matching culture, so name, colour and
        // transparency can come back null.
        const val SQL_CREATE =
                "select a.*, b.* " +
                        "from croprotation a " +
                        "left join view_cultureWithColor b on a.culture_id = b.culture_id"
    }
}
