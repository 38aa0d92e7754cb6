/*
 * A field record that is both a Room table row and a JSON object, and that draws itself as a map
 * shape. Constructor values map to JSON keys and table columns, while geometry-derived state is
 * left out of both and filled from the geometry string when the object is built. drawShape paints
 * the parsed rings onto a canvas, and the companion builds and clears a folder of filled tile
 * images for the current user, season and layer.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.DrawableShape

@Serializable
@Entity(tableName = "gardening_field")
data class GardeningField(
    @SerialName("Id") @PrimaryKey val id: String,
    @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("LayerId") @ColumnInfo(name = "layer_id") val layerId: String,
    @SerialName("Number") val number: String,
    @SerialName("Geometry") public override @ColumnInfo(name = "geometry") var geojsonStr: String,
    @SerialName("SquareInGa") val square: Double,
    @SerialName("IsDeleted") @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean,
) : DrawableShape() {

    @SerialName("ModifiedId")
    @Ignore val modifiedId: Long = -1

    @Transient
    override @Ignore var multipolygon: ArrayList<ArrayList<Array<GeoCoord>>> = arrayListOf()
    @Transient
    override @Ignore var boundariesList: MutableList<LatLngBounds> = arrayListOf()
    @Transient
    override @Ignore var centerPoint: LatLng? = null
    @Transient
    override @Ignore var widthInMeters: Float = 1f
    @Transient
    override @Ignore var heightInMeters: Float = 1f

    /**
     * Runs after the property initializers above, so whatever parsing sets on those fields is not
     * reset by their defaults.
     */
    init {
        parseGeojsonStr()
    }

    override val guid get() = id

    override val subtitle get() = ""

    override val shapeBitmap: Bitmap? get() {
        return null
    }

    override val title get() = number

    override fun drawShape(
        canvas: Canvas,
        fillPaint: Paint?,
        strokePaint: Paint?,
        holePaint: Paint?,
        scale: Int,
        offsetX: Int,
        offsetY: Int,
        isSeedBitmap: Boolean
    ) {
        // The fill is the stroke colour at alpha 0x55, about one-third opaque.
        fillPaint?.color = 0x55FCAC7D
        strokePaint?.color = 0xFFFCAC7D.toInt()
        // Empty polygons are skipped because index 0 is read as the exterior ring.
        multipolygon.filter {
            it.isNotEmpty()
        }.forEach { polygon ->
            polygon[0].let { exteriorRing ->
                fillPaint?.let { draw(exteriorRing, canvas, fillPaint, scale, offsetX, offsetY) }
                strokePaint?.let { draw(exteriorRing, canvas, strokePaint, scale, offsetX, offsetY) }
            }
            // Rings after the first are holes, drawn with holePaint and then outlined; a polygon
            // of three rings gives holes at i = 1 and 2.
            for ( i in 1..< polygon.size) {
                val interiorRing = polygon[i]
                holePaint?.let {
                    draw(interiorRing, canvas, holePaint, scale, offsetX, offsetY)
                }
                strokePaint?.let { draw(interiorRing, canvas, strokePaint, scale, offsetX, offsetY) }
            }
        }
    }

    companion object{

        fun getFilledBasePath(): String{
            val currentUser = AgrohistoryApp.currentUser
            // One folder per user, season and layer, so clearing it affects only the current
            // combination.
            return "${AgrohistoryApp.getImagesFolder("tiles/gardening_fields_filled")}/${currentUser.userId}/${currentUser.currentSeason.id}/${currentUser.currentLayerId}"
        }

        fun deleteBitmaps(){
            try {
                // Any exception is logged and sent to Crashlytics instead of reaching the caller.
                File(getFilledBasePath()).deleteRecursively()
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }
}
