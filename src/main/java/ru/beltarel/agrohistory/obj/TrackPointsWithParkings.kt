/*
 * Pairs a list of track points with a list of parkings as one serializable value.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both lists are required when decoding, since neither has a default value.
 */
@Serializable
data class TrackPointsWithParkings(
    @SerialName("Points")
    val points: List<TrackPoint>,
    @SerialName("Parkings")
    val parkings: List<TrackParking>
)
