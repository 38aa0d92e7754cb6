/*
 * Represents one quality evaluation row read through a Room database view that joins the
 * evaluation with its agro-operation, crop field, directory entry and user. Date strings from the
 * row are parsed lazily into LocalDate values. Attached media and the full agro-operation record
 * are fetched on first access and then kept for the life of the instance. Photo and video lists,
 * counts and styled captions all come from that single cached media list, so an existing instance
 * does not see later media changes in the database. The text builders return Spannable captions
 * ready for display.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo
import androidx.room.Ignore

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import java.io.Serializable
import java.time.LocalDate
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.safeParseLocalDate

/**
 * Продукт запроса к базе:
 * select
 * q.id,
 * q.client_id,
 * c.cropfield_id,
 * c.cropfield_layer_id as layer_id,
 * q.date,
 * c.cropfield_name,
 * d.dir_name as agroper_name,
 * a.agroper_id,
 * a.agroper_status_id,
 * a.agroper_date_start,
 * a.agroper_date_end,
 * u.user_fio as user_name,
 * q.evaluation_result,
 * q.sync_status
 * from quality_evaluation q
 * left join agroper a on a.agroper_id = q.agroper_id
 * left join cropfield c on c.cropfield_id = a.cropfield_id
 * left join directory d on d.dir_id = a.agroper_subtype_id
 * left join all_users u on u.user_id = q.user_id
 *
 * Примечание о статусах качества:
 * 1 - Агроприем качественный
 * 2 - Агроприем не качественный
 */
@DatabaseView(value = QualityEvaluationVisualData.SQL_CREATE, viewName = "view_qualityEvaluationVisualData")
data class QualityEvaluationVisualData(
    @JvmField val id: String,
    @JvmField @ColumnInfo(name = "client_id") val clientId: String,
    @JvmField @ColumnInfo(name = "cropfield_id") val cropfieldId: String,
    @JvmField @ColumnInfo(name = "layer_id") val layerId: String,
    @JvmField @ColumnInfo(name = "date") val dateStr: String,
    @JvmField @ColumnInfo(name = "cropfield_name") val cropfieldName: String,
    @JvmField @ColumnInfo(name = "agroper_name") val agroperName: String?,
    @JvmField @ColumnInfo(name = "agroper_id") val agroperId: String,
    @JvmField @ColumnInfo(name = "agroper_date_start") val agroperDateStartStr: String,
    @JvmField @ColumnInfo(name = "agroper_date_end") val agroperDateEndStr: String,
    @JvmField @ColumnInfo(name = "user_name") val userName: String,
    @JvmField @ColumnInfo(name = "evaluation_result") val evaluationResult: Int,
    @JvmField @ColumnInfo(name = "sync_status") var syncStatus: Int,
    @ColumnInfo(name = "agroper_status_id") var statusId: Int
) : Serializable {

    companion object {
        const val SQL_CREATE =
            "select q.id, q.client_id, c.cropfield_id, c.cropfield_layer_id as layer_id, q.date, c.cropfield_name, d.dir_name as agroper_name, a.agroper_id, a.agroper_status_id, a.agroper_date_start, a.agroper_date_end, u.user_fio as user_name, q.evaluation_result, q.sync_status from quality_evaluation q left join agroper a on a.agroper_id = q.agroper_id left join cropfield c on c.cropfield_id = a.cropfield_id left join directory d on d.dir_id = a.agroper_subtype_id left join all_users u on u.user_id = q.user_id"
    }

    @delegate:Ignore val date: LocalDate? by lazy { safeParseLocalDate(dateStr) }

    @delegate:Ignore val agroperDateStart: LocalDate? by lazy { safeParseLocalDate(agroperDateStartStr) }

    @delegate:Ignore val agroperDateEnd: LocalDate? by lazy { safeParseLocalDate(agroperDateEndStr) }

    /**
     * The media list is loaded by evaluation id on first access and then cached. This database
     * read runs on whichever thread first touches images, photos, videos or a count.
     */
    @delegate:Ignore val images by lazy { ImageUtil.loadListFromDB(id) }

    /**
     * The same first-access caching applies to the agro-operation, which is looked up by agroperId
     * through the app-wide database instance.
     */
    @delegate:Ignore val agroper by lazy { AppDb.getInstance().DAO().loadAgroper(agroperId) }

    /**
     * Each read builds a new filtered list, while the count methods below avoid building a list.
     */
    val photos get() = images.filter { !it.containsVideo() }

    val videos get() = images.filter { it.containsVideo() }

    fun getPhotosCount() = images.count { !it.containsVideo() }

    fun getVideosCount() = images.count { it.containsVideo() }

    /**
     * With 3 photos the builder holds "3\n" (length 2), so start is 2 and only the appended
     * caption gets the size span.
     */
    fun getPhotosCountText(): CharSequence {
        return SpannableStringBuilder()
            .append("${getPhotosCount()}\n")
            .apply {
                // Подпись под числом выводится уменьшенным шрифтом
                val start = length
                append(AgrohistoryApp.getStringRes(R.string.photo))
                // INCLUSIVE_EXCLUSIVE means text later inserted at the caption's start is shrunk
                // too, while text appended after it keeps the normal size.
                setSpan(RelativeSizeSpan(0.6f), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
    }

    /**
     * Works like getPhotosCountText but counts the entries whose containsVideo() is true.
     */
    fun getVideosCountText(): CharSequence {
        return SpannableStringBuilder()
            .append("${getVideosCount()}\n")
            .apply {
                // Подпись под числом выводится уменьшенным шрифтом
                val start = length
                append(AgrohistoryApp.getStringRes(R.string.video))
                setSpan(RelativeSizeSpan(0.6f), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
    }

    /**
     * Starts with the result label and adds a colored verdict only for result codes 1 and 2. Any
     * other code returns the label alone.
     */
    fun getResultText(): CharSequence {
        return SpannableStringBuilder()
            .append(AgrohistoryApp.getStringRes(R.string.qe_result))
            .apply {
                when (evaluationResult) {
                    // Code 1 (acceptable) is shown in the app's primary color.
                    1 -> {
                        val start = length
                        append(AgrohistoryApp.getStringRes(R.string.qe_result_acceptable))
                        setSpan(
                            ForegroundColorSpan(AgrohistoryApp.getColorRes(R.color.colorPrimary)),
                            start,
                            length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    // Code 2 (not acceptable) uses the platform's light red.
                    2 -> {
                        val start = length
                        append(AgrohistoryApp.getStringRes(R.string.qe_result_not_acceptable))
                        setSpan(
                            ForegroundColorSpan(AgrohistoryApp.getColorRes(android.R.color.holo_red_light)),
                            start,
                            length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
    }
}
