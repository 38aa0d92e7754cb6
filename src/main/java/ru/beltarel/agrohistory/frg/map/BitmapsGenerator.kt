/*
 * Renders one map tile, addressed by x, y and zoom, into PNG bytes. generateSingle turns the tile
 * indices into pixel corners and then lat/lng bounds, and returns null early if the tile misses
 * the area bounds. It then gathers candidate shapes: the current field alone in single-field mode,
 * the surroundings, or the collection that the Type selects from each map area in the tile. It
 * filters them by culture and draws them on a bitmap that is created only once a shape actually
 * intersects the tile. The shared AgrohistoryApp.mapManager state decides the single-field branch.
 */
package ru.beltarel.agrohistory.frg.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.geometry.Point
import java.io.ByteArrayOutputStream
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.MapArea
import ru.beltarel.agrohistory.util.intersectsWith

class BitmapsGenerator {
    companion object {
        val TAG : String = BitmapsGenerator::class.java.simpleName

        /**
         * Takes the pixel x of a point avgWidth degrees east of longitude -180, so the width is
         * measured from the map's west edge, then halves it.
         */
        fun avgCropfieldWidthToDp(zoom: Int, avgWidth : Double) : Double {
            // Tiles per side at this zoom, for example zoom 3 gives 8.
            val dim = 1 shl zoom
            val avgCoord = GeoCoord(0.0, avgWidth - 180)
            val pixelWidth = avgCoord.toPixel(dim).x
            return pixelWidth * 0.5
        }
        fun generateSingle(x : Int, y : Int, zoom : Int, bitmapType: Type, mapAreas: MapAreas, surroundings : List<DrawableShape>, areaBounds: LatLngBounds, culturesFilter : List<String>) : ByteArrayOutputStream? {
            val dim = 1 shl zoom
            val worldWidth = GeoCoord(-90.0 ,180.0).toPixel(dim).x
            // The world width split evenly among dim tiles gives the tile edge in pixels, which is
            // also the bitmap size.
            val step = worldWidth / dim // tile size in px
            // Pixel y grows downward, so the bottom-left corner uses y + 1 and the top-right
            // corner uses y; tile (2, 1) with step s gives (2s, 2s) and (3s, s).
            val downLeft = Point(x * step.toDouble(), (y + 1) * step.toDouble())
            val upRight = Point((x + 1) * step.toDouble(), y * step.toDouble())
            val tileBounds = LatLngBounds(GeoCoord.fromPixel(downLeft, dim).toLatLng(),
                GeoCoord.fromPixel(upRight, dim).toLatLng())
            if (!tileBounds.intersectsWith(areaBounds)) {
                return null
            }
            // Stroke tiles get no fill or erase paint, and these nulls are passed on to drawShape.
            val paintFill = if (bitmapType == Type.TYPE_STROKE) null else Paint()
            paintFill?.style = Paint.Style.FILL
            paintFill?.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
            val paintStroke = Paint()
            paintStroke.style = Paint.Style.STROKE
            val paintErase = if (bitmapType == Type.TYPE_STROKE) null else Paint()
            paintErase?.style = Paint.Style.FILL
            paintErase?.alpha = 0
            paintErase?.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            var canvas: Canvas? = null
            var bitmap: Bitmap? = null
            // The set drops a shape returned by several map areas while keeping insertion order.
            val shapesToDraw = LinkedHashSet<DrawableShape>()
            if (AgrohistoryApp.mapManager.isSingleFieldMode) {
                val currentField = AgrohistoryApp.mapManager.currField
                // In single-field mode, bitmapType is ignored and only the current field is drawn,
                // if its total boundaries touch the tile.
                if (currentField != null && currentField.totalBoundaries?.intersectsWith(tileBounds) == true) {
                    shapesToDraw.add(AgrohistoryApp.mapManager.currField!!)
                }
            } else {
                // adding shapes to draw
                if (bitmapType == Type.TYPE_SURROUNDING) {
                    for (surrounding in surroundings) {
                        val boundaries = surrounding.getBoundaries()
                        // Surroundings are tested against their first boundary only.
                        if (boundaries.isNotEmpty() && boundaries[0].intersectsWith(tileBounds)) {
                            shapesToDraw.add(surrounding)
                        }
                    }
                } else {
                    for (mapArea in mapAreas.getAreasInBounds(tileBounds)) {
                        // TYPE_FILLED and TYPE_STROKE both fall through to cropfields.
                        val shapes = when (bitmapType) {
                            Type.TYPE_CADASTER -> mapArea.cadasters
                            Type.TYPE_GARDENING_FIELD -> mapArea.gardeningFields
                            Type.TYPE_GARDENING_SECTION -> mapArea.gardeningSections
                            Type.TYPE_GARDENING_ROW -> mapArea.gardeningRows
                            else -> mapArea.cropfields
                        }
                        shapesToDraw.addAll(shapes)
                    }
                }
            }

            // Shapes with more holes are drawn first; the stable sort keeps set order among ties.
            val sortedShapes = shapesToDraw.sortedByDescending { it.holesCount }
            for (shape in sortedShapes) {
                // An empty filter passes everything; otherwise Cropfields are matched by
                // cultureId, GardeningSections by prevalentVariety, and other shapes always pass.
                if (culturesFilter.isEmpty() || ((shape !is Cropfield || culturesFilter.contains(shape.cultureId)) &&
                            (shape !is GardeningSection || culturesFilter.contains(shape.prevalentVariety)))) {

                    var needToDraw = false
                    for (boundaries in shape.getBoundaries()) {
                        if (boundaries.intersectsWith(tileBounds)) {
                            needToDraw = true
                            // The bitmap is created lazily, so a tile with no intersecting shape
                            // allocates nothing and returns null below.
                            if (bitmap == null) {
                                bitmap = Bitmap.createBitmap(step.toInt(), step.toInt(), Bitmap.Config.ARGB_8888)
                                canvas = Canvas(bitmap)
                            }
                            break
                        }
                    }

                    if (needToDraw) {
                        canvas = canvas!!
                        // The offsets x * step and y * step move world pixels into tile-local
                        // pixels; the last flag is true only when exactly one culture is filtered.
                        shape.drawShape(canvas, paintFill, paintStroke, paintErase, dim,
                            (x * step).toInt(), (y * step).toInt(), culturesFilter.size == 1)
                    }
                }
            }

            if (bitmap == null) {
                return null
            }
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so Android ignores the quality value here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            return stream
        }
    }

    enum class Type {
        TYPE_FILLED,
        TYPE_CADASTER,
        TYPE_STROKE,
        TYPE_SURROUNDING,
        TYPE_GARDENING_FIELD,
        TYPE_GARDENING_SECTION,
        TYPE_GARDENING_ROW;

        companion object{
            /**
             * Maps an ordinal to its Type, and any unknown value falls back to TYPE_FILLED: 2
             * gives TYPE_STROKE, 9 gives TYPE_FILLED.
             */
            fun fromInt(value: Int) = Type.values().firstOrNull { it.ordinal == value } ?: TYPE_FILLED
        }
    }
}
