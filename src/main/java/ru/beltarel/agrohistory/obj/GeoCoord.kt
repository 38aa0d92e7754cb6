/*
 * Holds one latitude/longitude pair and converts it to and from Google Maps LatLng, Mapbox Point,
 * Web Mercator world coordinates and pixel coordinates. kotlinx serialization writes the fields
 * under "lat" and "lng", and Parcel writes them in that order, read back through CREATOR. The
 * distance methods work on raw degree differences, so their results are squared degrees, not
 * metres.
 */
package ru.beltarel.agrohistory.obj

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.mapbox.geojson.Point
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.sin
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
open class GeoCoord(
    @SerialName("lat") @JvmField val latitude: Double,
    @SerialName("lng") @JvmField val longitude: Double
): java.io.Serializable, Parcelable {

    constructor(latLng: LatLng) : this(latLng.latitude, latLng.longitude)

    /**
     * Reads the fields in the same order writeToParcel writes them; changing either side alone
     * would swap latitude and longitude.
     */
    constructor(parcel: Parcel) : this(
        latitude = parcel.readDouble(),
        longitude = parcel.readDouble()
    )

    fun toLatLng(): LatLng {
        return LatLng(this.latitude, this.longitude)
    }

    fun toPoint(): Point {
        // Mapbox takes longitude first, the reverse of this class's field order.
        return Point.fromLngLat(this.longitude, this.latitude)
    }

    fun equalsTo(compareWith: GeoCoord): Boolean {
        // Uses exact double comparison, so coordinates that differ only by rounding are unequal.
        return (this.latitude == compareWith.latitude && this.longitude == compareWith.longitude)
    }

    // returns squared Euclidean distance (poor Earth is not a plane)
    fun distanceFrom(otherPoint: GeoCoord): Double {
        val dx = latitude - otherPoint.latitude
        val dy = longitude - otherPoint.longitude
        return dx * dx + dy * dy
    }

    // returns squared Euclidean distance (poor Earth is not a plane)
    fun distanceToSegment(p1: GeoCoord, p2: GeoCoord):Double {
        var nearestLatitude = p1.latitude
        var nearestLongitude = p1.longitude
        val dx = p2.latitude - p1.latitude
        val dy = p2.longitude - p1.longitude
        // A zero-length segment skips the projection and measures to p1, which avoids dividing by
        // zero.
        if (dx != 0.0 || dy != 0.0) {
            // t is where this point projects onto the line p1->p2, as a fraction of the segment; t
            // <= 0 keeps p1 and t > 1 takes p2. For example, point (1,1) and segment (0,0)-(2,0)
            // give t = 2/4 = 0.5, nearest point (1,0), result 1.
            val t: Double = ((latitude - nearestLatitude) * dx + (longitude - nearestLongitude) * dy) /
                    (dx * dx + dy * dy)
            when {
                t > 1 -> {
                    nearestLatitude = p2.latitude
                    nearestLongitude = p2.longitude
                }
                t > 0 -> {
                    nearestLatitude += dx * t;
                    nearestLongitude += dy * t;
                }
            }
        }
        val distX = latitude - nearestLatitude
        val distY = longitude - nearestLongitude
        return distX * distX + distY * distY
    }

    fun toWorld(): com.google.maps.android.geometry.Point {
        // The clamp keeps 1 - siny above zero, so the logarithm stays finite at the poles.
        val siny = sin(this.latitude * Math.PI/ 180).coerceAtLeast(-0.9999).coerceAtMost(0.9999)

        // This is the Mercator projection: lat 0 and lng 0 give (256, 256), and lng 180 gives x
        // 512.
        return com.google.maps.android.geometry.Point((TILE_SIZE * (0.5 + this.longitude / 360)), (TILE_SIZE * (0.5 - ln((1 + siny) / (1 - siny)) / (4 * Math.PI))))
    }

    fun toPixel(scale: Int): com.google.maps.android.geometry.Point {
        val world = this.toWorld()
        // Scale 2 maps world (256, 256) to pixel (512, 512).
        return com.google.maps.android.geometry.Point(floor(world.x * scale), floor(world.y * scale))
    }

    override fun toString(): String {
        return "{lat:$latitude, lng:$longitude}"
    }

    companion object {
        const val TILE_SIZE = 512

        fun fromWorld(worldCoord: com.google.maps.android.geometry.Point): GeoCoord {
            // This inverts toWorld: y becomes Mercator radians, and atan of sinh recovers the
            // latitude, so y 256 gives latitude 0.
            val latitude = (((2 * Math.PI / TILE_SIZE) * worldCoord.y) - Math.PI) * -1;
            val longitude = worldCoord.x / TILE_SIZE * 360 - 180;
            val latitudeDeg = 180 / Math.PI * atan(0.5 * (exp(latitude) - exp(-latitude)))
            return GeoCoord(latitudeDeg, longitude)
        }

        fun fromPixel(pixelCoord: com.google.maps.android.geometry.Point, scale: Int): GeoCoord {
            // scale must be nonzero; otherwise the division gives infinite or NaN world
            // coordinates.
            return fromWorld(com.google.maps.android.geometry.Point(pixelCoord.x / scale, pixelCoord.y / scale))
        }

        fun fromLatLng(latLng: LatLng): GeoCoord {
            return GeoCoord(latLng.latitude, latLng.longitude)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<GeoCoord> {
            override fun createFromParcel(parcel: Parcel): GeoCoord {
                return GeoCoord(parcel)
            }

            override fun newArray(size: Int): Array<GeoCoord?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }
}
