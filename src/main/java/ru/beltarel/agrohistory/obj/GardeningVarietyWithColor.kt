package ru.beltarel.agrohistory.obj

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import java.io.Serializable
import kotlin.math.roundToInt

data class GardeningVarietyWithColor(
    val id: String = "00000000-0000-0000-0000-000000000000",
    val clientId: String = AgrohistoryApp.currentUser.clientId,
    val cropId: String = "00000000-0000-0000-0000-000000000000",
    val name: String = AgrohistoryApp.getStringRes(R.string.culture_unknown),
    val cropName : String = AgrohistoryApp.getStringRes(R.string.culture_unknown),
    val areaColor: Int = 0,
    val lineColor: Int = android.graphics.Color.BLACK,
    val lineWidth: Int = 1,
    val lineStyle: Int = 0,
    val areaStyle: Int = 0,
    val areaTransparent: Int = 0) : Serializable {

    companion object {
        const val SQL_CREATE = "select v.id, v.client_id, v.crop_id, v.name, v.crop_name, s.culture_style_area_color, s.culture_style_line_color, s.culture_style_line_width, s.culture_style_line_style, s.culture_style_area_style, s.culture_style_area_transparent from gardening_variety v left join culture_style s on v.style_id = s.culture_style_id"
    }

    /**
     * Queried only on first access and then cached; later changes to the stored crop are not seen
     * by this instance.
     */
    val crop by lazy {
        AppDb.getInstance().DAO().loadGardeningCrop(cropId)
    }

    // areaTransparent is a percentage (0..100), scaled to an alpha byte
    val colorWithAlpha by lazy {
        val alpha = (areaTransparent * 2.55).roundToInt()
        // Infix calls run left to right, giving (alpha shl 24) or areaColor; 100 yields alpha 255,
        // filling the top byte with 0xFF.
        alpha shl 24 or areaColor
    }
}
