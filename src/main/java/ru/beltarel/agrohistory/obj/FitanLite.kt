package ru.beltarel.agrohistory.obj

import java.io.Serializable
import java.time.LocalDate

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.util.toDateString

/**
 * Облегчённая версия фитана: идентификаторы, пользователь, даты и координаты.
 * Для sqlite используется представление с именем T.
 */
data class FitanLite(val fitanId: String, val featureId: String?,
                     val userId: String?,
                     val dateStr: String?,
                     val creationDateStr: String,
                     val coordinates: Array<GeoCoord>?): Serializable {
    companion object {
        const val T = "view_fitanLite"
        /** Выборка неудалённых фитанов */
        const val SQL_CREATE = "select fitan_id, feature_id, fitan_user, fitan_dt, creation_date, fitan_coordinates from fitan where not is_deleted"
    }

    val user by lazy {
        if (userId != null) AgrohistoryApp.objectsCache.getUsersMap()[userId]
        else null
    }

    val date: LocalDate by lazy {
        // Parses only the first 10 characters, the ISO yyyy-MM-dd part. Throws if dateStr is null
        // or shorter than that.
        LocalDate.parse(dateStr!!.substring(0,10))
    }

    @Transient
    var fieldObj: DrawableShape? = null
        /** Поле ищется в кэше при первом обращении */
        get() {
            // A failed lookup is not remembered, so each access retries the cache until a field is
            // found.
            if (field == null) {
                field = findField()
            }
            return field
        }
        private set

    /**
     * Computed once, so a user or field missing at first access stays "?" for good.
     */
    val name by lazy { "${date.toDateString()} - ${user?.nameAndSurname() ?: "?"} - \"${fieldObj?.title ?: "?"}\"" }

    val cultureId: String? by lazy {
        (fieldObj as? Cropfield)?.cultureId
    }

    private fun findField(): DrawableShape? {
        return AgrohistoryApp.objectsCache.getCropfieldByFeatureId(this.featureId)
    }

    override fun toString(): String {
        return name
    }
}
