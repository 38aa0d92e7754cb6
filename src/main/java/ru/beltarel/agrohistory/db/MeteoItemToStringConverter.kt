/*
 * Stores a single MeteoItem in one Room text column as JSON and reads it back with the default
 * kotlinx Json.
 */
package ru.beltarel.agrohistory.db

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.beltarel.agrohistory.obj.MeteoItem

@ProvidedTypeConverter
class MeteoItemToStringConverter {
    @TypeConverter
    inline fun meteoItemToString(meteoItem: MeteoItem): String = Json.encodeToString<MeteoItem>(meteoItem)
    /**
     * Invalid stored JSON throws on decode.
     */
    @TypeConverter
    inline fun stringToMeteoItem(meteoItemStr: String): MeteoItem = Json.decodeFromString<MeteoItem>(meteoItemStr)
}
