/*
 * Supplies 512×512 map tiles for one layer type, rendering them with
 * `BitmapsGenerator.generateSingle` from the shared objects cache. At high zoom, with several
 * selected cultures, or in single-field mode, each tile is rendered in memory on every request. In
 * all other cases a PNG is cached on disk under `basePath/culture/zoom/x/y` and generated only on
 * a miss. Missing bounds, a null render or any exception yield `NO_TILE` instead of throwing into
 * the map.
 */
package ru.beltarel.agrohistory.frg.map

import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File

import kotlin.io.readBytes

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator.Type.TYPE_CADASTER
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator.Type.TYPE_FILLED
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator.Type.TYPE_GARDENING_FIELD
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator.Type.TYPE_GARDENING_ROW
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator.Type.TYPE_GARDENING_SECTION
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator.Type.TYPE_STROKE
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator.Type.TYPE_SURROUNDING
import ru.beltarel.agrohistory.util.writeStream

class LocalTileProvider(
    private val type: BitmapsGenerator.Type,
    private val basePath: String,
    private val surroundingsStartZoom: Int
) : TileProvider {

    /**
     * Re-read from the cache on every access, so it follows the current data. Types with no branch
     * here, such as `TYPE_SURROUNDING`, get null and therefore `NO_TILE`.
     */
    private val bounds: LatLngBounds?
        get() {
            return when(type) {
                TYPE_CADASTER -> AgrohistoryApp.objectsCache.cadastersBounds
                TYPE_FILLED, TYPE_STROKE ->
                    AgrohistoryApp.objectsCache.cropfieldsBounds
                TYPE_GARDENING_FIELD -> AgrohistoryApp.objectsCache.gardeningFieldsBounds
                TYPE_GARDENING_SECTION -> AgrohistoryApp.objectsCache.gardeningSectionsBounds
                TYPE_GARDENING_ROW -> AgrohistoryApp.objectsCache.gardeningRowsBounds
                else -> null
            }
        }

    override fun getTile(x: Int, y: Int, zoom: Int): Tile {
        val cultures = AgrohistoryApp.mapManager.culturesFilter
        //No caching for some cases (renders one one tile as single bitmap in memory)
        val isSingleMode = zoom > 12 || cultures.size > 1 || AgrohistoryApp.mapManager.isSingleFieldMode
        // An empty filter stores tiles under the fixed folder `_all_cultures_`.
        val forCulture = if (cultures.isEmpty()) "_all_cultures_" else cultures[0]
        // At or below `surroundingsStartZoom`, every non-cadaster layer renders as surroundings,
        // while bounds still follow the original type. For example, with a start zoom of 10, zoom
        // 9 draws surroundings and zoom 11 draws `type`.
        val actualType = if (type != TYPE_CADASTER && zoom <= surroundingsStartZoom)
            TYPE_SURROUNDING else type
        val mapAreas = AgrohistoryApp.objectsCache.mapAreas
        val surroundings = AgrohistoryApp.objectsCache.getSurroundingPolygons()
        // The getter is read once here, so both branches use the same bounds snapshot.
        bounds.let { bb ->
            try {
                if (isSingleMode) {
                    return if (bb != null) {
                        val stream = BitmapsGenerator.generateSingle(
                            x, y, zoom, actualType,
                            mapAreas, surroundings, bb, cultures) ?: return TileProvider.NO_TILE
                        Tile(512, 512, stream.toByteArray())
                    } else {
                        TileProvider.NO_TILE
                    }
                }
                // Tile coordinates and zoom are part of the path, so each tile maps to exactly one
                // file per culture folder.
                val path = "$basePath/${forCulture}/$zoom/$x/$y/tile.png"
                val file = File(path)
                // Once a file exists, it is served unchanged on every later request for the same
                // culture, zoom and tile.
                if (!file.exists()) {
                    if (bb == null) return TileProvider.NO_TILE
                    val stream = BitmapsGenerator.generateSingle(
                        x, y, zoom, actualType, mapAreas, surroundings, bb, cultures)
                    if (stream != null) {
                        // The generated PNG is written to disk first and then read back below, so
                        // that fresh and cached tiles go through the same return.
                        file.writeStream(stream)
                    } else return TileProvider.NO_TILE
                }
                val bytes = file.readBytes()
                return Tile(512, 512, bytes)
            } catch (ex : Exception) {
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
                return TileProvider.NO_TILE
            }
        }
    }

}
