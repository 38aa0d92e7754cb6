/*
 * Gives each gardening variety its drawing style through a Room view that joins gardening_variety
 * to culture_style on the style id. The left join keeps every variety row. The crop and the
 * alpha-blended fill colour are worked out on first access.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo
import androidx.room.Ignore

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import java.io.Serializable
import kotlin.math.roundToInt

/**
 * The constructor defaults let a placeholder be built without a query: an unknown-culture label, a
 * black one-pixel line and no fill colour.
 */
@DatabaseView(value = GardeningVarietyWithColor.SQL_CREATE, viewName = "view_GardeningVarietyWithColor")
data class GardeningVarietyWithColor(
    val id: String = "00000000-0000-0000-0000-000000000000",
    @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @ColumnInfo(name = "crop_id") val cropId: String = "00000000-0000-0000-0000-000000000000",
    @JvmField val name: String = AgrohistoryApp.getStringRes(R.string.culture_unknown),
    @ColumnInfo(name = "crop_name") val cropName : String = AgrohistoryApp.getStringRes(R.string.culture_unknown),
    @ColumnInfo(name = "culture_style_area_color") val areaColor: Int = 0,
    @ColumnInfo(name = "culture_style_line_color") val lineColor: Int = android.graphics.Color.BLACK,
    @ColumnInfo(name = "culture_style_line_width") val lineWidth: Int = 1,
    @ColumnInfo(name = "culture_style_line_style") val lineStyle: Int = 0,
    @ColumnInfo(name = "culture_style_area_style") val areaStyle: Int = 0,
    @ColumnInfo(name = "culture_style_area_transparent") val areaTransparent: Int = 0) : Serializable {

    companion object {
        const val SQL_CREATE = "select v.id, v.client_id, v.crop_id, v.name, v.crop_name, s.culture_style_area_color, s.culture_style_line_color, s.culture_style_line_width, s.culture_style_line_style, s.culture_style_area_style, s.culture_style_area_transparent from gardening_variety v left join culture_style s on v.style_id = s.culture_style_id"
    }

    @delegate:Ignore val crop by lazy {
        AppDb.getInstance().DAO().loadGardeningCrop(cropId)
    }

    // areaTransparent is a percentage (0..100), scaled to an alpha byte
    @delegate:Ignore val colorWithAlpha by lazy {
        // 20 gives 20 * 2.55 = 51, and 100 gives 255.
        val alpha = (areaTransparent * 2.55).roundToInt()
        // Infix calls group left to right, so alpha is shifted first and then ORed with the
        // colour, e.g. alpha 255 over 0x00FF00 gives 0xFF00FF00.
        alpha shl 24 or areaColor
    }
}
