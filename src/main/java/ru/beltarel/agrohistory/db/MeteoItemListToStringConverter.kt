/*
 * Stores a list of MeteoItem in one Room text column as JSON and reads it back, using the default
 * kotlinx Json in both directions.
 */
package ru.beltarel.agrohistory.db

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.beltarel.agrohistory.obj.MeteoItem

@ProvidedTypeConverter
class MeteoItemListToStringConverter {
    @TypeConverter
    inline fun meteoItemToString(meteoItems: List<MeteoItem>): String = Json.encodeToString<List<MeteoItem>>(meteoItems)
    /**
     * Malformed stored text throws a SerializationException.
     */
    @TypeConverter
    inline fun stringToMeteoItem(meteoItemsStr: String): List<MeteoItem> = Json.decodeFromString<List<MeteoItem>>(meteoItemsStr)
}
