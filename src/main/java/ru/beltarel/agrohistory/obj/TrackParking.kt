package ru.beltarel.agrohistory.obj

import java.time.Duration
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Parking event in track.
 *
 * @param startTimeStr - moment when parking was started, string representation
 * @param lat - geo-coordinates, latitude
 * @param lng - geo-coordinates, longitude
 * @param durationInMinutes - parking duration in minutes
 *
 * @see [TrackPoint]
 * */
@Serializable
data class TrackParking (
    @SerialName(value = "StartTime") val startTimeStr: String,
    @SerialName(value = "Latitude") val lat: Double,
    @SerialName(value = "Longitude") val lng: Double,
    @SerialName(value = "DurationInMinutes") val durationInMinutes: Double,
){
    /**
     * Moment when parking was started, structural representation.
     * */
    val startTime: OffsetDateTime by lazy { OffsetDateTime.parse(startTimeStr) }

    /**
     * Parking duration, truncated to whole minutes
     * */
    val duration: Duration by lazy { Duration.ofMinutes(durationInMinutes.toLong()) }
}
