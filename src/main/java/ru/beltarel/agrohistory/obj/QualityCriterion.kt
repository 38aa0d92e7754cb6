package ru.beltarel.agrohistory.obj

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
 * clientId is not read from JSON. When the object is created, it defaults to the current user's
 * client id.
 */
@Serializable
data class QualityCriterion(
    @SerialName("Id") val id: String,
    @Transient val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("WorkQualityType") val qualityCriteriaSetId: Int,
    @SerialName("Name") val name: String,
    @SerialName("DataType") val dataType: Int,
    @SerialName("IsSingle") val isSingle: Boolean,
    @SerialName("Options") val options: Array<Int>? = null,
    @SerialName("OptionNames") val optionsNames: Array<String>? = null,
    @SerialName("OptionsAcceptability") val optionsAcceptability: Array<Int>? = null,
    @SerialName("SubCriteria") var sc: Array<String?>? = null
) {

    // Sub-criteria loaded from the database by the ids in sc
    val subCriteria by lazy {
        // This runs once, on first access, so later changes to sc do not reload it.
        sc?.map {
            // A null id gives a null entry, so positions still match sc.
            if (it != null) AppDb.instance.DAO().loadQualityCriterion(
                it,
                qualityCriteriaSetId
            ) else null
        }
    }

    /**
     * Only double values are converted; if parsing fails, the value is left unchanged.
     */
    fun valueToInvariantLocale(value: QualityCriterionValue) {
        if (dataType == CRITERION_TYPE_DOUBLE) {
            Double.fromLocalizedString(value.value)?.toInvariantLocale()?.let {
                value.value = it
            }
        }
    }

    fun valueFromInvariantLocale(value: QualityCriterionValue) {
        if (dataType == CRITERION_TYPE_DOUBLE) {
            val result = Double.fromInvariantLocale(value.value)
            // A NaN result leaves the stored value untouched.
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
