/*
 * Serializable holder for a sample point layout: an optional single point, an optional polygon of
 * coordinates and a square side length, read from the Point, Polygon and SquareSide keys.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.net.GeoCoordAsArraySerializer
import ru.beltarel.agrohistory.net.GeoCoordSerializer

@Serializable
data class SamplePointsData(
    @SerialName("Point")
    @Serializable(with = GeoCoordSerializer::class)
    val point: GeoCoord?,
    @SerialName("Polygon")
    val polygon: Array<@Serializable(with = GeoCoordAsArraySerializer::class) GeoCoordAsArray>?,
    @SerialName("SquareSide")
    val squareSide: Double
): java.io.Serializable
