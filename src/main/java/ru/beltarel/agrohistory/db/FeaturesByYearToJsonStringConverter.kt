/*
 * Stores a list of CurrentUser.FeaturesByYear in one Room column as JSON and reads it back. Both
 * directions build the serializer at run time from the full generic list type.
 */
package ru.beltarel.agrohistory.db

import androidx.room.TypeConverter
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import ru.beltarel.agrohistory.commons.CurrentUser
import kotlin.reflect.typeOf

class FeaturesByYearToJsonStringConverter {
    @TypeConverter
    fun featuresToString(features: List<CurrentUser.FeaturesByYear>): String {
        return Json.encodeToString(serializer(typeOf<List<CurrentUser.FeaturesByYear>>()), features)
    }

    @Suppress("UNCHECKED_CAST")
    @TypeConverter
    fun stringToFeatures(featuresJsonStr: String): List<CurrentUser.FeaturesByYear> {
        // A serializer built from a KType is untyped, so the cast restores the list type;
        // malformed JSON makes decodeFromString throw.
        return Json.decodeFromString(serializer(typeOf<List<CurrentUser.FeaturesByYear>>()), featuresJsonStr) as List<CurrentUser.FeaturesByYear>
    }
}
