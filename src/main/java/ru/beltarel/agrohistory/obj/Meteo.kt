/*
 * Holds a feature's weather, with current, forecast and hourly items, decoded from serialized data
 * and stored as a Room row keyed by feature id.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

import java.time.ZonedDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@Entity(tableName = "meteo")
data class Meteo(@Transient @JvmField @ColumnInfo(name = "feature_id") @PrimaryKey var featureId: String = "00000000-0000-0000-0000-000000000000",
                 @Transient @JvmField @ColumnInfo(name = "sync_time") val syncTime: ZonedDateTime = ZonedDateTime.now(),
                 @SerialName("CurrentMeteo") @JvmField val current: MeteoItem,
                 @SerialName("Forecast") @JvmField val forecast: List<MeteoItem>,
                 @SerialName("Hourly") @JvmField val hourly: List<MeteoItem>)
