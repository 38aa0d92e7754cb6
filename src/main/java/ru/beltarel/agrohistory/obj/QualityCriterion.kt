/*
 * Describes a quality criterion that is decoded from serialized data and stored by Room in
 * quality_criteria. Sub-criteria are held as id strings in sc and are looked up lazily through the
 * DAO within the same criteria set. For double-typed criteria, two methods rewrite a
 * QualityCriterionValue's text in place between the localized and invariant number formats; other
 * data types leave it untouched.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.TypeConverters
import ru.beltarel.agrohistory.db.ArrayToStringAdvancedConverterNullable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.fromInvariantLocale
import ru.beltarel.agrohistory.util.fromLocalizedString
import ru.beltarel.agrohistory.util.toInvariantLocale
import ru.beltarel.agrohistory.util.toLocalizedString

/**
 * Rows are keyed by id and set_id together, so the same id may appear once per set; clientId is
 * transient and defaults to the current user's client.
 */
@Serializable
@Entity(tableName = "quality_criteria", primaryKeys = ["id", "set_id"])
data class QualityCriterion(
    @SerialName("Id") val id: String,
    @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("WorkQualityType") @ColumnInfo(name = "set_id") val qualityCriteriaSetId: Int,
    @JvmField @SerialName("Name") val name: String,
    @JvmField @SerialName("DataType") @ColumnInfo(name = "data_type") val dataType: Int,
    @SerialName("IsSingle") @ColumnInfo(name = "is_single") val isSingle: Boolean,
    @JvmField @SerialName("Options") val options: Array<Int>? = null,
    @JvmField @SerialName("OptionNames") @ColumnInfo(name = "options_names") val optionsNames: Array<String>? = null,
    @JvmField @SerialName("OptionsAcceptability") @ColumnInfo(name = "options_acceptability") val optionsAcceptability: Array<Int>? = null,
    @SerialName("SubCriteria") @ColumnInfo(name = "sub_criteria") @field:TypeConverters(ArrayToStringAdvancedConverterNullable::class) var sc: Array<String?>? = null
) {

    // Sub-criteria loaded from the database by the ids in sc
    @delegate:Ignore val subCriteria by lazy {
        // Computed once on first access, so later changes to sc are not reflected; a null sc gives
        // null, and null ids stay null at their positions.
        sc?.map {
            if (it != null) AppDb.instance.DAO().loadQualityCriterion(
                it,
                qualityCriteriaSetId
            ) else null
        }
    }

    fun valueToInvariantLocale(value: QualityCriterionValue) {
        if (dataType == CRITERION_TYPE_DOUBLE) {
            // If parsing fails the stored text is kept as it was.
            Double.fromLocalizedString(value.value)?.toInvariantLocale()?.let {
                value.value = it
            }
        }
    }

    fun valueFromInvariantLocale(value: QualityCriterionValue) {
        if (dataType == CRITERION_TYPE_DOUBLE) {
            val result = Double.fromInvariantLocale(value.value)
            // A NaN result leaves value.value unchanged.
            if (!result.isNaN()) {
                value.value = result.toLocalizedString()
            }
        }
    }

    companion object {
        const val OPTION_ACCEPTABLE = 0
        const val OPTION_NOT_ACCEPTABLE = 1

        const val CRITERION_TYPE_STRING = 0
        const val CRITERION_TYPE_INT = 1
        const val CRITERION_TYPE_DOUBLE = 2
        const val CRITERION_TYPE_OPTIONS = 3
    }
}
