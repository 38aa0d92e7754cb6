/*
 * Geotiff is both a Room row and a kotlinx-serialization model for a raster image attached to a
 * feature. Fields with SerialName come from JSON, while the Transient ones (local id, feature id,
 * type, layer, client) get local defaults. Dates pass through strToLocalDateTime both when JSON is
 * decoded and when the Room column is read, so both accept the same text layout. Type names are
 * resolved through a per-client list cached in the companion, and the image path is built from
 * localId.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.TypeConverter
import androidx.room.TypeConverters

import java.io.File
import java.time.LocalDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.U

/**
 * Rows are keyed by local_id plus feature_id, and the second index covers feature_id together with
 * geotiff_id.
 */
@Serializable
@Entity(tableName = "geotiff", primaryKeys = ["local_id", "feature_id"], indices = [Index(value = ["date"], name = "idx_geotiff_date"), Index(value = ["feature_id", "geotiff_id"], name = "idx_geotiff_single")])
@TypeConverters(Geotiff.LocalDateToStringConverter::class)
data class Geotiff(
        @JvmField @Transient @ColumnInfo(name = "local_id") var localId : String = U.generateNewGUID(),
        @JvmField @Transient @ColumnInfo(name = "feature_id") var featureId : String = "00000000-0000-0000-0000-000000000000",
        @JvmField @SerialName("Id") @ColumnInfo(name = "geotiff_id") val id : String,
        @JvmField @SerialName("Name") val name : String,
        @JvmField @SerialName("TimeStr") @Serializable(with = GeotiffLocalDateTimeSerializer::class) val date: LocalDateTime,
        @JvmField @Transient var type: Int = -1,
        @JvmField @SerialName("FileSize") @ColumnInfo(name = "size") val fileSize : Int,
        @JvmField @Transient @ColumnInfo(name = "user_layer_id") var layerId : String = "00000000-0000-0000-0000-000000000000",
        @JvmField @Transient @ColumnInfo(name = "user_client_id") val clientId : String = AgrohistoryApp.currentUser.clientId,
        @JvmField @SerialName("SubType") @ColumnInfo(name = "subtype") val subType: Int?
){
    /**
     * Declared in the body, so it is left out of the data class equals, hashCode and copy, and
     * both Room and JSON ignore it, which makes it in-memory only.
     */
    @JvmField @Transient @Ignore var legend: ArrayList<MapLegendUnit>? = null

    companion object{
        const val GEOTIFF_IMAGES_SUBFOLDER = "geotiff"

        // Parses "yyyy-MM-dd", optionally followed by a time whose hours and minutes sit at positions 11..16
        private fun strToLocalDateTime(s: String): LocalDateTime {
            // Seconds are always dropped, and input shorter than 10 characters makes substring
            // throw.
            if (s.length > 10) { return LocalDateTime.of(s.substring(0, 4).toInt(), s.substring(5, 7).toInt(), s.substring(8, 10).toInt(), s.substring(11, 13).toInt(), s.substring(14, 16).toInt(), 0) }
            else { return LocalDateTime.of(s.substring(0, 4).toInt(), s.substring(5, 7).toInt(), s.substring(8, 10).toInt(), 0, 0, 0) }
        }

        /**
         * Loaded once per client and reloaded when the current user's client changes.
         */
        private var typesClientId: String? = null
        private var typesCache = lazy { AppDb.instance.DAO().loadGeotiffTypes(AgrohistoryApp.currentUser.clientId) }
        /**
         * On each read, compares the current clientId with the remembered one, and on a change
         * installs a fresh lazy, so the DAO query runs once per client on the next value access.
         */
        private val types
            get() = AgrohistoryApp.currentUser.clientId.let { id ->
                if (id != typesClientId) { typesCache = lazy { AppDb.instance.DAO().loadGeotiffTypes(id) }; typesClientId = id }
                typesCache.value
            } //todo: переделать

        /**
         * If several entries share a type, the first match wins, and an unknown type yields "?".
         */
        fun geotiffNameByType(type: Int) = types.firstOrNull { it.type == type }?.typeName ?: "?"

        /**
         * An unknown name yields 0, not the -1 default of the type field.
         */
        fun geotiffTypeByName(typeName: String) = types.firstOrNull{ it.typeName == typeName }?.type ?: 0
    }

    /**
     * Derived from localId, so two rows with the same geotiff_id still map to separate png files.
     */
    val fileName : String
        get() = localId + ".png"

    val filePath : String
        get() = File(AgrohistoryApp.getImagesFolder(GEOTIFF_IMAGES_SUBFOLDER), fileName).absolutePath

    fun fileExists() : Boolean {
        // Checks the path stored in the file-info row for localId rather than filePath, and
        // returns false when no such row exists.
        return AppDb.instance.DAO().loadFileInfo(localId)?.let { File(it.localPath).exists() } ?: false
    }

    private class GeotiffLocalDateTimeSerializer : KSerializer<LocalDateTime> {
        override val descriptor: SerialDescriptor
            get() = PrimitiveSerialDescriptor(serialName = "LocalDateTime", kind = PrimitiveKind.STRING)
        override fun serialize(encoder: Encoder, value: LocalDateTime) { encoder.encodeString("") }
        /**
         * Uses the same parser as the Room converter, so JSON and database dates follow the same
         * layout rules.
         */
        override fun deserialize(decoder: Decoder): LocalDateTime = strToLocalDateTime(decoder.decodeString())
    }

    /**
     * Writes LocalDateTime.toString ISO text and reads it back through strToLocalDateTime, which
     * keeps hours and minutes but loses seconds.
     */
    class LocalDateToStringConverter {
        @TypeConverter
        fun localDateToString(value: LocalDateTime): String = value.toString()
        @TypeConverter
        fun stringToLocalDate(value: String): LocalDateTime = strToLocalDateTime(value)
    }
}
