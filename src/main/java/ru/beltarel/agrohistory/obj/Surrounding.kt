package ru.beltarel.agrohistory.obj

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.DrawableShape

data class Surrounding(
        val id: String,
        val userId: String,
        val year: Int,
        val layerId: String,
        @JvmField val shape: Array<GeoCoord>,

        @JvmField var bounds: LatLngBounds? = null
) : DrawableShape() {

    // границы вычисляются по контуру, если не переданы явно
    init {
        // Bounds passed in are kept as given; only a null value is replaced by the box computed
        // from shape.
        if (bounds == null) bounds = getShapeBoundaries(shape)
    }

    override var centerPoint: LatLng? = null

    override var geojsonStr: String = ""

    override var multipolygon: ArrayList<ArrayList<Array<GeoCoord>>> = ArrayList()

    override var boundariesList: List<LatLngBounds> = ArrayList()

    override var widthInMeters: Float = 1f

    override var heightInMeters: Float = 1f

    override fun getGuid(): String = id

    override fun getBoundaries(): List<LatLngBounds> = bounds?.let { listOf(it) } ?: emptyList()

    override fun getHolesCount(): Int = 0

    override fun getShapeBitmap(): Bitmap? = null

    override fun getTitle(): String = ""

    override fun getSubtitle(): String = ""

    override fun getTitlePosition(): LatLng? = null

    override fun drawShape(canvas: Canvas,
                           fillPaint: Paint?, strokePaint: Paint?, holePaint: Paint?,
                           scale: Int, offsetX: Int, offsetY: Int,
                           isSeedBitmap: Boolean) {
        // The given paints are changed in place: color is set on both and strokeWidth on the
        // stroke paint.
        if (fillPaint == null && strokePaint == null) return

        val primaryColor = AgrohistoryApp.getColorRes(R.color.colorPrimary)
        fillPaint?.apply {
            // Keeps the RGB of the primary color and caps alpha at 0x55, so an opaque primary
            // gives a fill at about one third opacity.
            color = 0x55FFFFFF and primaryColor
            draw(shape, canvas, this, scale, offsetX, offsetY)
        }

        strokePaint?.apply {
            color = primaryColor
            strokeWidth = 3f
            draw(shape, canvas, this, scale, offsetX, offsetY)
        }
    }

}
