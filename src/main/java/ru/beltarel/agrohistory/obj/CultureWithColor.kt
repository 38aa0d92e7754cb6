/*
 * Defines a Room database view that joins each culture with its optional style row. It derives two
 * display values from the result: a name that is struck through when the culture is deleted, and a
 * fill color that carries alpha. The view query is a constant in the companion so the annotation
 * can refer to it. Room matches each column to the constructor field with the same column name.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo
import androidx.room.Ignore

import android.graphics.Color

import java.io.Serializable

import kotlin.math.roundToInt

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.strikeTrough

@DatabaseView(value = CultureWithColor.SQL_CREATE, viewName = "view_CultureWithColor")
data class CultureWithColor(@JvmField @ColumnInfo(name = "culture_id") val id: String = "00000000-0000-0000-0000-000000000000",
                            @JvmField @ColumnInfo(name = "culture_name") val name: String = AgrohistoryApp.getStringRes(R.string.culture_unknown),
                            @JvmField @ColumnInfo(name = "culture_client") var client: String = AgrohistoryApp.currentUser.clientId,
                            @JvmField @ColumnInfo(name = "is_deleted") val isDeleted: Boolean = false,
                            @JvmField @ColumnInfo(name = "cubic_metre_mass") val cubicMetreMass: Double? = null,
                            @JvmField @ColumnInfo(name = "culture_style_area_color") val areaColor: Int = Color.TRANSPARENT,
                            @JvmField @ColumnInfo(name = "culture_style_line_color") val lineColor: Int = Color.BLACK,
                            @JvmField @ColumnInfo(name = "culture_style_line_width") val lineWidth: Int = 1,
                            @JvmField @ColumnInfo(name = "culture_style_line_style") val lineStyle: Int = 0,
                            @JvmField @ColumnInfo(name = "culture_style_area_style") val areaStyle: Int = 0,
                            @JvmField @ColumnInfo(name = "culture_style_area_transparent") val areaTransparent: Int = 0): Serializable {
    companion object {
        /**
         * The left join keeps cultures that have no matching culture_style row in the view; only
         * the b.* columns come from the style table.
         */
        const val SQL_CREATE = "select a.culture_id, a.culture_name, a.culture_client, a.is_deleted, a.cubic_metre_mass, " +
                "b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent " +
                "from culture a left join culture_style b on a.culture_style = b.culture_style_id"
    }

    /**
     * Recomputed on each read: deleted cultures pass through strikeTrough, and all others return
     * the plain name.
     */
    val formattedName: CharSequence get() {
        return if (this.isDeleted) {
            strikeTrough(this.name)
        } else {
            this.name
        }
    }

    // Transparency percentage (0..100) scaled to the alpha byte
    @delegate:Ignore val colorWithAlpha : Int by lazy {
        val tr = (areaTransparent * 2.55).roundToInt()
        return@lazy (tr shl 24) or areaColor
    }
}
