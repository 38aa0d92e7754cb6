/*
 * Draws gardening fields as one tile overlay rather than as separate polygons. show() adds an
 * overlay of TYPE_GARDENING_FIELD tiles, built from GardeningField's filled base path, at Z_INDEX
 * and keeps its handle. clearData() clears that overlay's tile cache, and hide() removes the
 * overlay from the map. Map mode changes are ignored, and no polygon options are produced.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode
import ru.beltarel.agrohistory.obj.GardeningField
import ru.beltarel.agrohistory.obj.GeoCoord

class MapsurfaceGardeningField(manager: MapManager, map: WeakReference<MapProvider>) : Mapsurface(manager, map) {
    companion object {
        val TAG: String = MapsurfaceGardeningField::class.java.simpleName
        const val Z_INDEX = 10F
    }

    /**
     * Handle returned by addTileOverlay; it stays null if the map was gone when show() ran, and
     * hide() does not reset it.
     */
    private var fieldsTileOverlay: Any? = null

    override fun clearData() {
        super.clearData()
        fieldsTileOverlay?.let {
            map.get()?.clearTileOverlayTileCache(it)
        }
    }

    override fun hide() {
        super.hide()
        fieldsTileOverlay?.let {
            map.get()?.removeTileOverlay(it)
        }
    }

    override fun show() {
        valid = true
        super.show()
        // Each show() adds a fresh overlay and replaces the stored handle, so hide() only removes
        // the most recent one.
        fieldsTileOverlay = map.get()?.addTileOverlay(BitmapsGenerator.Type.TYPE_GARDENING_FIELD, GardeningField.getFilledBasePath(), 0, Z_INDEX)
    }

    override fun changeMapMode(mode: MapMode) {}

    override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? {
        return null
    }

    override fun getZIndex(): Float {
        return Z_INDEX
    }
}
