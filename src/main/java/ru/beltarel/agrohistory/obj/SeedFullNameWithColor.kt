/*
 * Maps rows of a Room database view that joins each seed with its variety, its culture and the
 * culture_style row referenced by its style id, giving both a display label and drawing style
 * values. The SQL constant defines the view columns, which are matched by the ColumnInfo names.
 * Defaults cover instances built in code, such as the current user's client id and a black line of
 * width 1. colorWithAlpha merges the area color with the percentage transparency once per
 * instance, while formattedName and fullName rebuild a styled label from the name fields on each
 * call.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo
import androidx.room.Ignore

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

import java.io.Serializable

import kotlin.math.roundToInt

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.strikeTrough

@DatabaseView(value = SeedFullNameWithColor.SQL_CREATE, viewName = "view_SeedFullNameWithColor")
data class SeedFullNameWithColor(
        @JvmField @ColumnInfo(name = "seed_id") val id: String,
        @JvmField @ColumnInfo(name = "seed_client_id") val clientId: String = AgrohistoryApp.getCurrentUser().clientId,
        @JvmField @ColumnInfo(name = "culture_id") val cultureId: String?,
        @JvmField @ColumnInfo(name = "id_style") val styleId: String,
        @JvmField @ColumnInfo(name = "seed_reproduction") val reproduction: String?,
        @JvmField @ColumnInfo(name = "variety_name") val varietyName: String?,
        @JvmField @ColumnInfo(name = "culture_name") val cultureName: String?,
        @ColumnInfo(name = "is_deleted") val isDeleted: Boolean,
        @ColumnInfo(name = "v_is_deleted") val varietyIsDeleted: Boolean,
        @ColumnInfo(name = "c_is_deleted") val cultureIsDeleted: Boolean,
        @JvmField val cubicMetreMass: Double? = null,
        @JvmField @ColumnInfo(name = "culture_style_area_color") val areaColor: Int = 0,
        @JvmField @ColumnInfo(name = "culture_style_line_color") val lineColor: Int = Color.BLACK,
        @JvmField @ColumnInfo(name = "culture_style_line_width") val lineWidth: Int = 1,
        @JvmField @ColumnInfo(name = "culture_style_line_style") val lineStyle: Int = 0,
        @JvmField @ColumnInfo(name = "culture_style_area_style") val areaStyle: Int = 0,
        @JvmField @ColumnInfo(name = "culture_style_area_transparent") val areaTransparent: Int = 0
) : Serializable {
    companion object {
        /**
         * The seed's own deleted flag keeps its column name is_deleted, unlike the aliased variety
         * and culture flags. The style columns come from a left join, so a seed without a matching
         * style row still appears in the view.
         */
        const val SQL_CREATE = """select s.seed_id, s.seed_client_id, c.culture_id, s.id_style, s.seed_reproduction, v.variety_name, c.culture_name, s.is_deleted, v.is_deleted as v_is_deleted, c.is_deleted as c_is_deleted,
            b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, 
            b.culture_style_area_style, b.culture_style_area_transparent 
            from seed s 
            left join culture_style b on b.culture_style_id = s.id_style 
            left join variety v on s.variety_id = v.variety_id 
            left join culture c on v.culture_id = c.culture_id 
            order by c.culture_name, v.variety_name, s.seed_reproduction"""
    }


    // Room skips the lazy delegate's backing field, and the value is computed on first access
    // only. Example: areaTransparent 40 gives 40 * 2.55 = 102 (0x66), which is shifted into the
    // top byte and ORed into areaColor. A value of 100 gives 255, and any alpha of 128 or more
    // makes the resulting Int negative, as usual for ARGB ints.
    @delegate:Ignore val colorWithAlpha: Int by lazy {
        // прозрачность задана в процентах, переводим в 0..255
        val alpha = (areaTransparent * 2.55).roundToInt()
        (alpha shl 24) or areaColor
    }

    val formattedName : CharSequence
        get() = (if (isDeleted) reproduction?.strikeTrough() else reproduction) ?: ""

    val fullName: CharSequence
        get() {
            val mainText = SpannableString(formattedName)
            mainText.setSpan(AbsoluteSizeSpan(U.dp2px(16.0f).toInt()), 0, formattedName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            // The subtitle reads " - culture «variety»", with "?" for a missing name. Its 14 dp
            // size and light text color are applied over its full length, so they are set only
            // after all appends are done.
            val subText = SpannableStringBuilder()
                    .append(" - ")
                    .append((if (cultureIsDeleted) cultureName?.strikeTrough() else cultureName) ?: "?")
                    .append(" «")
                    .append((if (varietyIsDeleted) varietyName?.strikeTrough() else varietyName) ?: "?")
                    .append("»")
            subText.setSpan(AbsoluteSizeSpan(U.dp2px(14.0f).toInt()), 0, subText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            subText.setSpan(ForegroundColorSpan(AgrohistoryApp.getColorRes(R.color.textColorLight)), 0, subText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            return TextUtils.concat(mainText, subText)
        }
}
