/*
 * Supplies osmdroid with overlay tiles for one BitmapsGenerator.Type, either read from PNG files
 * under basePath or rendered on demand by BitmapsGenerator.generateSingle. osmdroid obtains a
 * loader through getTileLoader, and its loadTile decides for each tile whether to use the file
 * cache or to regenerate. It also decides whether to draw the requested type or the surroundings
 * layer. The tile source sits in an AtomicReference shared between setTileSource and the loader
 * threads. No data connection is used: every tile comes from local storage or rendering.
 */
package ru.beltarel.agrohistory.frg.map.engine.osm

import android.graphics.drawable.Drawable
import android.util.Log

import com.google.android.gms.maps.model.LatLngBounds

import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.atomic.AtomicReference

import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.IRegisterReceiver
import org.osmdroid.tileprovider.modules.CantContinueException
import org.osmdroid.tileprovider.modules.MapTileFileStorageProviderBase
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.util.Counters
import org.osmdroid.util.MapTileIndex
import org.osmdroid.util.TileSystem

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator
import ru.beltarel.agrohistory.util.writeStream

class OsmLocalTileProvider(
    registerReceiver: IRegisterReceiver,
    private val type: BitmapsGenerator.Type,
    private val basePath: String,
    private val surroundingsStartZoom: Int,
) : MapTileFileStorageProviderBase(
    registerReceiver,
    Configuration.getInstance().tileFileSystemThreads.toInt(),
    Configuration.getInstance().tileFileSystemMaxQueueSize.toInt()
) {
    /**
     * Loader threads read this while setTileSource may replace it from another thread.
     */
    private val mTileSource = AtomicReference<ITileSource>(BitmapTileSource())

    /**
     * Used for file naming and decoding; the culture is read once when an instance is created, so
     * a later filter change keeps the old folder until a new source is set.
     */
    class BitmapTileSource : BitmapTileSourceBase("", 0, 0, 256, "") {
        val culturesFilter = AgrohistoryApp.mapManager.getCulturesFilter()
        val cultureId = when {
            // Filters with more than one culture never reach the file cache, because loadTile
            // regenerates those tiles, so the first element is enough to name the folder.
            culturesFilter.isEmpty() -> "_all_cultures_"
            else -> culturesFilter[0]
        }

        // Example: zoom 10, x 600, y 300 gives cultureId/10/600/300/tile.png, relative to
        // basePath.
        override fun getTileRelativeFilenameString(pMapTileIndex: Long) = "$cultureId/" +
                "${MapTileIndex.getZoom(pMapTileIndex)}/" +
                "${MapTileIndex.getX(pMapTileIndex)}/" +
                "${MapTileIndex.getY(pMapTileIndex)}/" +
                "tile.png"
    }

    override fun getTileLoader(): MapTileModuleProviderBase.TileLoader = TileLoader()

    override fun getMinimumZoomLevel(): Int = mTileSource.get()?.minimumZoomLevel ?: 0

    override fun getMaximumZoomLevel(): Int = mTileSource.get()?.maximumZoomLevel ?: TileSystem.getMaximumZoomLevel()

    override fun setTileSource(pTileSource: ITileSource) {
        mTileSource.set(pTileSource)
    }

    override fun getName(): String = "Map Shapes Tile Provider"

    override fun getThreadGroupName(): String = "filesystem"

    override fun getUsesDataConnection(): Boolean = false

    /**
     * These bounds are passed to the generator; types not listed get null, and then any tile that
     * has to be rendered yields null.
     */
    private val bounds: LatLngBounds? = when (type) {
        BitmapsGenerator.Type.TYPE_CADASTER -> AgrohistoryApp.objectsCache.cadastersBounds
        BitmapsGenerator.Type.TYPE_FILLED, BitmapsGenerator.Type.TYPE_STROKE -> AgrohistoryApp.objectsCache.cropfieldsBounds
        BitmapsGenerator.Type.TYPE_GARDENING_FIELD -> AgrohistoryApp.objectsCache.gardeningFieldsBounds
        BitmapsGenerator.Type.TYPE_GARDENING_SECTION -> AgrohistoryApp.objectsCache.gardeningSectionsBounds
        BitmapsGenerator.Type.TYPE_GARDENING_ROW -> AgrohistoryApp.objectsCache.gardeningRowsBounds
        else -> null
    }

    private inner class TileLoader : MapTileModuleProviderBase.TileLoader() {
        /**
         * Fetched once when the loader is created and reused for every tile it renders.
         */
        val areas = AgrohistoryApp.objectsCache.mapAreas
        val surroundings = AgrohistoryApp.objectsCache.getSurroundingPolygons()

        @Throws(CantContinueException::class)
        override fun loadTile(pMapTileIndex: Long): Drawable? {
            val tileSource = mTileSource.get() ?: return null

            val mapTileZoom = MapTileIndex.getZoom(pMapTileIndex)
            val mapTileX = MapTileIndex.getX(pMapTileIndex)
            val mapTileY = MapTileIndex.getY(pMapTileIndex)
            val culturesFilter = AgrohistoryApp.mapManager.getCulturesFilter()

            // 0 - cached tile files are used, 1 - tiles are generated on every request
            val mode = when {
                // The cache is used only at zoom 12 and below, with at most one culture and
                // outside single-field mode. For example, zoom 11 with two cultures, or zoom 13
                // with any filter, is regenerated every time.
                mapTileZoom <= 12 -> when {
                    culturesFilter.size > 1 || AgrohistoryApp.mapManager.isSingleFieldMode() -> 1
                    else -> 0
                }
                else -> 1
            }

            val tileType = when {
                // Cadaster tiles keep their type. Other types become the surroundings layer up to
                // and including surroundingsStartZoom: with a start of 14, zoom 14 draws
                // surroundings and zoom 15 draws the real type.
                type == BitmapsGenerator.Type.TYPE_CADASTER -> type
                mapTileZoom > surroundingsStartZoom -> type
                else -> BitmapsGenerator.Type.TYPE_SURROUNDING
            }

            try {
                return when {
                    mode == 0 -> {
                        val f = File(basePath + "/" + tileSource.getTileRelativeFilenameString(pMapTileIndex))
                        when {
                            // A missing file is rendered, written to disk for later requests and
                            // decoded from the in-memory bytes. With null bounds or a null render
                            // result, nothing is written and null is returned.
                            !f.exists() -> bounds?.let {
                                val o = BitmapsGenerator.generateSingle(
                                    mapTileX,
                                    mapTileY,
                                    mapTileZoom,
                                    tileType,
                                    areas,
                                    surroundings,
                                    it,
                                    culturesFilter
                                )
                                o?.let { stream -> f.writeStream(stream) }
                                o?.let {
                                    tileSource.getDrawable(ByteArrayInputStream(it.toByteArray()))
                                }
                            }
                            else -> tileSource.getDrawable(f.absolutePath)
                        }
                    }
                    else -> return bounds?.let {
                        val o = BitmapsGenerator.generateSingle(
                            mapTileX,
                            mapTileY,
                            mapTileZoom,
                            tileType,
                            areas,
                            surroundings,
                            it,
                            culturesFilter
                        )
                        o?.let {
                            tileSource.getDrawable(ByteArrayInputStream(it.toByteArray()))
                        }
                    }
                }
            } catch (e: BitmapTileSourceBase.LowMemoryException) {
                Log.w(
                    "OsmDroid",
                    "LowMemoryException downloading MapTile: ${MapTileIndex.toString(pMapTileIndex)} : $e"
                )
                Counters.fileCacheOOM++
                throw CantContinueException(e)
            } catch (e: Throwable) {
                Log.e("OsmDroid", "Error loading tile", e)
            }

            return null
        }
    }
}
