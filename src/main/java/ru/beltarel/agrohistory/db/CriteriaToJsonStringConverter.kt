/*
 * Room converter that stores a list of QualityCriterionValue as a JSON array using
 * kotlinx.serialization.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

import ru.beltarel.agrohistory.obj.QualityCriterionValue

class CriteriaToJsonStringConverter {
    @TypeConverter
    fun criteriaToString(
        criteria: List<@JvmSuppressWildcards QualityCriterionValue>
    ): String = Json.encodeToString(
        serializer<List<@JvmSuppressWildcards QualityCriterionValue>>(),
        criteria
    )

    @TypeConverter
    fun stringToCriteria(criteriaJsonStr: String): List<QualityCriterionValue> =
        Json.decodeFromString(
            serializer<List<@JvmSuppressWildcards QualityCriterionValue>>(),
            criteriaJsonStr
        )
}
