/*
 * Maps rows of a Room database view that joins each seed with its variety and culture, and exposes
 * them as a ResourceItem. The SQL in the companion object defines the view's columns, and the
 * constructor parameters receive them by their ColumnInfo names. The three deleted flags come
 * separately from the seed, variety and culture rows. The getters rebuild a styled label on every
 * call: formattedName gives the reproduction, and fullName appends the culture and variety in
 * smaller, lighter text, which resourceName then exposes.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

import java.io.Serializable

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.strikeTrough

@DatabaseView(value = SeedFullName.SQL_CREATE, viewName = "view_SeedFullName")
data class SeedFullName(
        @JvmField @ColumnInfo(name = "seed_id") val id: String,
        @JvmField @ColumnInfo(name = "seed_client_id") val clientId: String,
        @JvmField @ColumnInfo(name = "culture_id") val cultureId: String?,
        @JvmField @ColumnInfo(name = "seed_reproduction") val reproduction: String?,
        @JvmField @ColumnInfo(name = "variety_name") val varietyName: String?,
        @JvmField @ColumnInfo(name = "culture_name") val cultureName: String?,
        @ColumnInfo(name = "s_is_deleted") val isDeleted: Boolean,
        @ColumnInfo(name = "v_is_deleted") val varietyIsDeleted: Boolean,
        @ColumnInfo(name = "c_is_deleted") val cultureIsDeleted: Boolean
) : Serializable, ResourceItem() {
    companion object {
        /**
         * Left joins keep a seed in the view even when its variety or culture row is absent,
         * leaving those names null. The is_deleted columns are aliased because all three tables
         * share that column name.
         */
        const val SQL_CREATE = """select s.seed_id, s.seed_client_id, c.culture_id, s.seed_reproduction, v.variety_name, c.culture_name, s.is_deleted as s_is_deleted, v.is_deleted as v_is_deleted, c.is_deleted as c_is_deleted from seed s
                    left join variety v on s.variety_id = v.variety_id
                    left join culture c on v.culture_id = c.culture_id
                    order by c.culture_name, v.variety_name, s.seed_reproduction"""
    }

    override val resourceCode1C: String?
        get() = null

    override val resourceId: String
        get() = this@SeedFullName.id

    override val resourceName: CharSequence
        get() = fullName

    val formattedName : CharSequence
        get() = (if (isDeleted) reproduction?.strikeTrough() else reproduction) ?: ""

    val fullName: CharSequence
        get() {
            val mainText = SpannableString(formattedName)
            // The 16 dp size span covers the whole reproduction text; with a null reproduction the
            // text is empty and the span covers the empty range 0..0.
            mainText.setSpan(AbsoluteSizeSpan(U.dp2px(16.0f).toInt()), 0, formattedName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            // A missing culture or variety name shows as "?", so a seed with reproduction "R1",
            // culture "Wheat" and no variety renders as "R1 - Wheat «?»".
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
