package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Point from track list.
 *
 * @param timeStr - string representation of discrete event
 * @param lat - geo-coordinates, latitude
 * @param lng - geo-coordinates, longitude
 *
 * @see [TrackParking]
 * */
@Serializable
data class TrackPoint (
    @SerialName(value = "Time") val timeStr: String,
    @SerialName(value = "Latitude") val lat: Double,
    @SerialName(value = "Longitude") val lng: Double,
)
