/*
 * Maps one row of a Room database view that joins a crop field with its culture style, layer,
 * variety, seed, cluster and region, and derives display values from it. Room builds the view from
 * SQL_CREATE and fills the constructor properties by matching column names. The date strings are
 * parsed lazily into LocalDate values, which are then formatted into range strings. Names get a
 * strikethrough when their deleted flags are set. Bitmaps and the NDVI value are fetched on demand
 * through AgrohistoryApp, so that app object must already be set up before these members are read.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo
import androidx.room.Ignore

import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import java.io.Serializable
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.strikeTrough
import ru.beltarel.agrohistory.util.toDateString
import ru.beltarel.agrohistory.util.colorToHtmlHex

/**
 * Every alias in SQL_CREATE must match a ColumnInfo name here. The property current has no
 * ColumnInfo, so it maps to the column named current. Selected columns with no matching property,
 * such as client_id and year, are not mapped.
 */
@DatabaseView(value = CropfieldWithStyleSimple.SQL_CREATE, viewName = "view_cropfieldWithStyleSimple")
data class CropfieldWithStyleSimple(
    @ColumnInfo(name = "cropfield_id") val cropfieldId: String,
    @ColumnInfo(name = "feature_id") val featureId: String,
    @JvmField @ColumnInfo(name = "fixed_id") val fixedId: String,
    @ColumnInfo(name = "cropfield_name") val name: String,
    @JvmField @ColumnInfo(name = "cropfield_fact_square") val factSquare: Double?,
    @JvmField @ColumnInfo(name = "cropfield_square") val square: Double?,
    @JvmField @ColumnInfo(name = "layer_name") val layerName: String?,
    @JvmField @ColumnInfo(name = "variety_name") val varietyName: String?,
    @JvmField @ColumnInfo(name = "seed_reproduction") val seedReproduction: String?,
    @ColumnInfo(name = "cropfield_date_sowing") val sowingStartDateStr: String?,
    @ColumnInfo(name = "cropfield_date_sowing_end") val sowingEndDateStr: String?,
    @ColumnInfo(name = "cropfield_date_harvesting_start") val harvestingStartDateStr: String?,
    @ColumnInfo(name = "cropfield_date_harvesting") val harvestingEndDateStr: String?,
    @JvmField @ColumnInfo(name = "culture_name") val cultureName: String?,
    @ColumnInfo(name = "culture_style_area_color") val areaColor: Int?,
    @ColumnInfo(name = "culture_style_line_color") val lineColor: Int?,
    @ColumnInfo(name = "culture_style_line_width") val lineWidth: Int?,
    @ColumnInfo(name = "culture_style_line_style") val lineStyle: Int?,
    @ColumnInfo(name = "culture_style_area_style") val areaStyle: Int?,
    @ColumnInfo(name = "culture_style_area_transparent") val areaTransparent: Int?,
    @JvmField @ColumnInfo(name = "cluster_name") val clusterName: String?,
    @JvmField @ColumnInfo(name = "region_name") val regionName: String?,
    @JvmField @ColumnInfo(name = "cut_rate") val cutRate: Double?,
    @ColumnInfo(name = "culture_id") val cultureId: String,
    @ColumnInfo(name = "fact_productivity_from_weighing") val factProductivityFromWeighing: Double?,
    val current: Boolean,
    @ColumnInfo(name = "is_deleted") val isDeleted: Boolean,
    @ColumnInfo(name = "is_not_active") val isNotActive: Boolean,
    @ColumnInfo(name = "c_is_deleted") val cultureIsDeleted: Boolean,
    @ColumnInfo(name = "v_is_deleted") val varietyIsDeleted: Boolean
) : Serializable {

    // Transient keeps the bitmap out of Java serialization, and Ignore keeps Room from treating it
    // as a column. After deserialization the field is null, and getBitmap() loads it again.
    @Transient
    private @Ignore var bitmapCache: Bitmap? = null

    // ISO_LOCAL_DATE_TIME needs a date and a time joined by T, so "2023-04-15T08:00:00" gives
    // 2023-04-15. A date-only string throws on first access, and lazy parses only once.
    @delegate:Ignore val sowingStartDate by lazy {
        if (sowingStartDateStr != null) LocalDate.parse(
            sowingStartDateStr, DateTimeFormatter.ISO_LOCAL_DATE_TIME
        ) else null
    }
    @delegate:Ignore val sowingEndDate by lazy {
        if (sowingEndDateStr != null) LocalDate.parse(
            sowingEndDateStr, DateTimeFormatter.ISO_LOCAL_DATE_TIME
        ) else null
    }
    @delegate:Ignore val harvestingStartDate by lazy {
        if (harvestingStartDateStr != null) LocalDate.parse(
            harvestingStartDateStr, DateTimeFormatter.ISO_LOCAL_DATE_TIME
        ) else null
    }
    @delegate:Ignore val harvestingEndDate by lazy {
        if (harvestingEndDateStr != null) LocalDate.parse(
            harvestingEndDateStr, DateTimeFormatter.ISO_LOCAL_DATE_TIME
        ) else null
    }

    // With both dates the result is "start — end". With only one date it is that date alone with
    // no dash. With neither it is null.
    @delegate:Ignore val sowingDatesStr by lazy {
        if (sowingStartDate == null && sowingEndDate == null) null else "${sowingStartDate?.toDateString(FormatStyle.MEDIUM) ?: ""}${if (sowingStartDate != null && sowingEndDate != null) " — " else ""}${sowingEndDate?.toDateString(FormatStyle.MEDIUM) ?: ""}"
    }
    // Follows the same rule as sowingDatesStr: a dash appears only when both harvesting dates are
    // present.
    @delegate:Ignore val harvestingDatesStr by lazy {
        if (harvestingStartDate == null && harvestingEndDate == null) null else "${harvestingStartDate?.toDateString(FormatStyle.MEDIUM) ?: ""}${if (harvestingStartDate != null && harvestingEndDate != null) " — " else ""}${harvestingEndDate?.toDateString(FormatStyle.MEDIUM) ?: ""}"
    }

    // A getter, so it is rebuilt on every read, and any change in isDeleted shows up in the
    // returned text.
    val formattedName: CharSequence get() {
        return if (isDeleted) name.strikeTrough() else name
    }

    // Only a non-null bitmap stays cached. If the cropfield is missing from objectsCache, or its
    // bitmap is null, the next call looks it up again.
    fun getBitmap(): Bitmap? {

        if (bitmapCache == null) {
            val cf = AgrohistoryApp.objectsCache.getCropfield(cropfieldId) ?: return null

            bitmapCache = cf.bitmap
        }
        return bitmapCache
    }

    // Does not read or fill bitmapCache, so each call builds a new bitmap with createBitmap.
    fun getBitmap(isSeedBitmap: Boolean): Bitmap? {

        val cf = AgrohistoryApp.objectsCache.getCropfield(cropfieldId) ?: return null
        return cf.createBitmap(isSeedBitmap)
    }


    val cultureNameFormatted: CharSequence?
        get() = if (cultureIsDeleted) cultureName?.strikeTrough() else cultureName

    private val varietyNameFormatted: CharSequence?
        get() = if (varietyIsDeleted) varietyName?.strikeTrough() else varietyName

    // Appends the variety in quotes only when there is a culture name and the variety is neither
    // null nor "-". For example, culture Wheat with variety A gives Wheat "A". It then picks the
    // string resource with or without the culture, and passes the dark and light text colors as
    // HTML hex.
    fun getFieldNameWithLayerAndCulture(): CharSequence {

        // This local variable hides the property of the same name. From here on it refers to the
        // builder.
        val cultureNameFormatted = SpannableStringBuilder(cultureNameFormatted ?: "")
        // The "-" check uses the raw varietyName, not the formatted one.
        if (cultureNameFormatted.isNotEmpty() && varietyNameFormatted != null && varietyName != "-") cultureNameFormatted.append(
            " \""
        ).append(varietyNameFormatted).append("\"")

        val result = when {

            cultureNameFormatted.isNotEmpty() -> AgrohistoryApp.getTextRes(
                R.string.field_no_with_layer_and_culture,
                formattedName,
                layerName,
                cultureNameFormatted,
                colorToHtmlHex(AgrohistoryApp.getColorRes(R.color.textColorDark)),
                colorToHtmlHex(AgrohistoryApp.getColorRes(R.color.textColorLight))
            )

            else -> AgrohistoryApp.getTextRes(
                R.string.field_no_with_layer,
                formattedName,
                layerName,
                colorToHtmlHex(AgrohistoryApp.getColorRes(R.color.textColorDark)),
                colorToHtmlHex(AgrohistoryApp.getColorRes(R.color.textColorLight))
            )
        }

        return result
    }

    // Queries the database on the calling thread each time it is read, covering the whole current
    // year. For year 2024 the range is "2024-01-01 00:00:00" to "2024-12-31 23:59:59".
    val lastNdvi: Double
        get() {
            var result = 0.0
            // Any failure, including a null currentUser hit by !!, is printed and turns into the
            // default 0.0.
            try {
                val currentYear = AgrohistoryApp.currentUser!!.currentYear
                val r: Double? = AppDb.getInstance().DAO().loadLastNdvi(
                    featureId, "$currentYear-01-01 00:00:00", "$currentYear-12-31 23:59:59"
                )
                // A year with no NDVI record also gives 0.0, so a caller cannot tell a missing
                // value from a real zero.
                if (r != null) {
                    result = r
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

    companion object {
        /**
         * Left joins keep a field even when a reference is missing, and those columns come back
         * null. Binding layers are grouped by user_layer_id, so each layer matches at most one
         * row. The cluster comes through the layer. The region must match on both the region id
         * and the client.
         */
        const val SQL_CREATE =
            "select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a " + "left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') " + "left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id " + "left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id " + "left join cluster f on f.id = c.cluster_id " + "left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id "
    }
}
