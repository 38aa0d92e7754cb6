/*
 * Shows gardening sections as a tile overlay instead of polygons, so createPolygonOptions yields
 * null. show adds the overlay at this layer's z-index and keeps its handle. hide removes that
 * overlay, and clearData empties its tile cache.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import java.lang.ref.WeakReference

import ru.beltarel.agrohistory.frg.map.BitmapsGenerator
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.GeoCoord

class MapsurfaceGardeningSection(
    manager: MapManager,
    map: WeakReference<MapProvider>
) : Mapsurface(manager, map) {
    companion object {
        const val Z_INDEX = 11f
    }

    /**
     * Opaque handle returned by addTileOverlay and only ever passed back to the map provider. It
     * is null until show runs, or if the map provider is already gone.
     */
    private var sectionsTileOverlay: Any? = null
    override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? {
        return null // sections are drawn by the tile overlay
    }

    override fun getZIndex(): Float =
        Z_INDEX

    override fun changeMapMode(mode: MapMode) {
    }

    override fun clearData() {
        super.clearData()
        sectionsTileOverlay?.let {
            (map.get())?.clearTileOverlayTileCache(it)
        }
    }

    override fun hide() {
        super.hide()
        sectionsTileOverlay?.let {
            (map.get())?.removeTileOverlay(it)
        }
    }

    override fun show() {
        valid = true
        super.show()
        // Each show call adds a new overlay and replaces the stored handle with it.
        sectionsTileOverlay = (map.get())?.addTileOverlay(
            BitmapsGenerator.Type.TYPE_GARDENING_SECTION,
            GardeningSection.filledBasePath,
            0,
            Z_INDEX
        )
    }
}
