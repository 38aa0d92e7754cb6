/*
 * Adds no state to GeoCoord and only routes kotlinx serialization through
 * GeoCoordAsArraySerializer.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.net.GeoCoordAsArraySerializer

@Serializable(with = GeoCoordAsArraySerializer::class)
class GeoCoordAsArray(latitude: Double, longitude: Double):
        GeoCoord(latitude = latitude, longitude = longitude)
