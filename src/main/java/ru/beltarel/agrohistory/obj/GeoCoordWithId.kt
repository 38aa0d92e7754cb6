/*
 * Holds a latitude/longitude pair under "lat" and "lng", plus an "Id" that defaults to
 * U.generateNewGUID() when none is passed or the key is missing on deserialization. toGeoCoord
 * drops the id.
 */
package ru.beltarel.agrohistory.obj

import com.google.android.gms.maps.model.LatLng
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.util.U

@Serializable
open class GeoCoordWithId(
    @SerialName("lat") val latitude: Double,
    @SerialName("lng") val longitude: Double,
    @SerialName("Id") val id: String = U.generateNewGUID()
): java.io.Serializable {

    constructor(latLng: LatLng) : this(latLng.latitude, latLng.longitude)

    fun toLatLng(): LatLng {
        return LatLng(latitude, longitude)
    }

    fun toGeoCoord(): GeoCoord {
        return GeoCoord(latitude, longitude)
    }

}
