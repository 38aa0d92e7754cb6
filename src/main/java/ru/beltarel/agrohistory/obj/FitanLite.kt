/*
 * Room view row for one non-deleted fitan, with its date, user and coordinates kept as raw stored
 * columns. The ignored lazy properties turn those columns into objects: user and fieldObj are
 * looked up in AgrohistoryApp.objectsCache, and date is parsed from dateStr. name combines date,
 * user and field into the display label that toString returns.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.DatabaseView
import androidx.room.ColumnInfo
import androidx.room.Ignore

import java.io.Serializable
import java.time.LocalDate

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.util.toDateString

/**
 * Облегчённая версия фитана: идентификаторы, пользователь, даты и координаты.
 * Для sqlite используется представление с именем T.
 */
@DatabaseView(value = FitanLite.SQL_CREATE, viewName = "view_fitanLite")
data class FitanLite(@ColumnInfo(name = "fitan_id") val fitanId: String, @ColumnInfo(name = "feature_id") val featureId: String?,
                     @ColumnInfo(name = "fitan_user") val userId: String?,
                     @ColumnInfo(name = "fitan_dt") val dateStr: String?,
                     @ColumnInfo(name = "creation_date") val creationDateStr: String,
                     @ColumnInfo(name = "fitan_coordinates") val coordinates: Array<GeoCoord>?): Serializable {
    companion object {
        const val T = "view_fitanLite"
        /** Выборка неудалённых фитанов */
        const val SQL_CREATE = "select fitan_id, feature_id, fitan_user, fitan_dt, creation_date, fitan_coordinates from fitan where not is_deleted"
    }

    /**
     * Resolved once from usersMap and then kept, so later changes to the cache are not seen; null
     * when userId is null.
     */
    @delegate:Ignore val user by lazy {
        if (userId != null) AgrohistoryApp.objectsCache.usersMap[userId]
        else null
    }

    @delegate:Ignore val date: LocalDate by lazy {
        // Parses only the first ten characters, the yyyy-MM-dd part. Throws if dateStr is null or
        // shorter than ten characters.
        LocalDate.parse(dateStr!!.substring(0,10))
    }

    @Transient
    @Ignore var fieldObj: DrawableShape? = null
        /** Поле ищется в кэше при первом обращении */
        get() {
            // Unlike the lazy properties, a null result is not kept, so the cache is searched
            // again on every access until a field is found.
            if (field == null) {
                field = findField()
            }
            return field
        }
        private set

    /**
     * Reading name also forces date, so a null dateStr throws here and in toString.
     */
    @delegate:Ignore val name by lazy { "${date.toDateString()} - ${user?.nameAndSurname() ?: "?"} - \"${fieldObj?.title ?: "?"}\"" }

    /**
     * Null when the field is missing or is not a Cropfield.
     */
    @delegate:Ignore val cultureId: String? by lazy {
        (fieldObj as? Cropfield)?.cultureId
    }

    private fun findField(): DrawableShape? {
        return AgrohistoryApp.objectsCache.getCropfieldByFeatureId(this.featureId)
    }

    override fun toString(): String {
        return name
    }
}
