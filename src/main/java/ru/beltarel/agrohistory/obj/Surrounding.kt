/*
 * Room entity cached in surroundings_cache that holds one contour per user, year and layer and is
 * drawn as a map shape. Bounds missing at construction are computed from the contour. Drawing
 * recolours the caller's fill and stroke paints with the primary colour and hands each paint to
 * the inherited draw routine. Holes, bitmap and titles stay empty.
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
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.DrawableShape

@Entity(tableName = "surroundings_cache")
data class Surrounding(
        @PrimaryKey val id: String,
        @ColumnInfo(name = "user_id") val userId: String,
        val year: Int,
        @ColumnInfo(name = "user_layer_id") val layerId: String,
        @JvmField @ColumnInfo(name = "surrounding") val shape: Array<GeoCoord>,

        @JvmField var bounds: LatLngBounds? = null
) : DrawableShape() {

    // границы вычисляются по контуру, если не переданы явно
    init {
        // Without this step, getBoundaries would return an empty list for a surrounding built with
        // only its contour.
        if (bounds == null) bounds = getShapeBoundaries(shape)
    }

    /**
     * These overrides are excluded from Room, so each instance starts with these defaults.
     */
    override @Ignore var centerPoint: LatLng? = null

    override @Ignore var geojsonStr: String = ""

    override @Ignore var multipolygon: ArrayList<ArrayList<Array<GeoCoord>>> = ArrayList()

    override @Ignore var boundariesList: MutableList<LatLngBounds> = ArrayList()

    override @Ignore var widthInMeters: Float = 1f

    override @Ignore var heightInMeters: Float = 1f

    override val guid: String get() = id

    override fun getBoundaries(): List<LatLngBounds> = bounds?.let { listOf(it) } ?: emptyList()

    override val holesCount: Int get() = 0

    override val shapeBitmap: Bitmap? get() = null

    override val title: String get() = ""

    override val subtitle: String get() = ""

    override val titlePosition: LatLng? get() = null

    override fun drawShape(canvas: Canvas,
                           fillPaint: Paint?, strokePaint: Paint?, holePaint: Paint?,
                           scale: Int, offsetX: Int, offsetY: Int,
                           isSeedBitmap: Boolean) {
        if (fillPaint == null && strokePaint == null) return

        val primaryColor = AgrohistoryApp.getColorRes(R.color.colorPrimary)
        fillPaint?.apply {
            // Keeps the RGB of the primary colour and masks its alpha with 0x55, so an opaque
            // 0xFF112233 becomes 0x55112233, about one third opaque.
            color = 0x55FFFFFF and primaryColor
            // This overwrites the colour of the caller's paint, and the paint keeps that colour
            // after the call.
            draw(shape, canvas, this, scale, offsetX, offsetY)
        }

        strokePaint?.apply {
            color = primaryColor
            strokeWidth = 3f
            draw(shape, canvas, this, scale, offsetX, offsetY)
        }
    }

}
