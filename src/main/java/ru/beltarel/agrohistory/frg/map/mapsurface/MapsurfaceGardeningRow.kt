/*
 * Draws gardening rows as one tile overlay, the same way the field surface does, but at Z_INDEX
 * 12. show() adds TYPE_GARDENING_ROW tiles built from GardeningRow's filled base path and keeps
 * the overlay handle. clearData() clears that overlay's tile cache, and hide() removes the
 * overlay. Map mode changes are ignored, and no polygons are built.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode
import ru.beltarel.agrohistory.obj.GardeningRow
import ru.beltarel.agrohistory.obj.GeoCoord

class MapsurfaceGardeningRow(manager: MapManager, map: WeakReference<MapProvider>) : Mapsurface(manager, map) {
    companion object {
        val TAG: String = MapsurfaceGardeningRow::class.java.simpleName
        const val Z_INDEX = 12F
    }

    /**
     * Stays null until show() gets an overlay from a living map; hide() removes the overlay but
     * keeps the handle.
     */
    private var rowsTileOverlay: Any? = null

    override fun clearData() {
        super.clearData()
        rowsTileOverlay?.let {
            map.get()?.clearTileOverlayTileCache(it)
        }
    }

    override fun hide() {
        super.hide()
        rowsTileOverlay?.let {
            map.get()?.removeTileOverlay(it)
        }
    }

    override fun show() {
        valid = true
        super.show()
        // The stored handle is overwritten on each show(), so only the latest overlay is cleared
        // or removed later.
        rowsTileOverlay = map.get()?.addTileOverlay(BitmapsGenerator.Type.TYPE_GARDENING_ROW, GardeningRow.getFilledBasePath(), 0, Z_INDEX)
    }

    override fun changeMapMode(mode: MapMode) {}

    override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? {
        return null
    }

    override fun getZIndex(): Float {
        return Z_INDEX
    }
}
