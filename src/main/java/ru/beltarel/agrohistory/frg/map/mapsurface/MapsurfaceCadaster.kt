/*
 * Cadaster layer: red polygons plus a tile overlay of cadaster bitmaps at z-index 20. show marks
 * the layer valid, shows the polygons and adds the overlay. hide removes the overlay, and
 * clearData flushes its tile cache. Mode changes are ignored.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode
import ru.beltarel.agrohistory.obj.Cadaster
import ru.beltarel.agrohistory.obj.GeoCoord

class MapsurfaceCadaster constructor(manager: MapManager, map: WeakReference<MapProvider>) :
    Mapsurface(manager, map) {
    /**
     * Opaque handle returned by addTileOverlay. hide does not reset it, so clearData can still
     * clear its cache afterwards.
     */
    private var cadastersTileOverlay: Any? = null

    override fun clearData() {
        super.clearData()
        cadastersTileOverlay?.let {
            map.get()?.clearTileOverlayTileCache(it)
        }
    }

    override fun hide() {
        super.hide()
        cadastersTileOverlay?.let {
            map.get()?.removeTileOverlay(it)
        }
    }

    override fun show() {
        // Must come before super.show, or the base class would return early without showing
        // polygons.
        valid = true
        super.show()
        // Each call adds a new overlay and replaces the stored handle.
        cadastersTileOverlay = map.get()?.addTileOverlay(BitmapsGenerator.Type.TYPE_CADASTER, Cadaster.getTileBasePath(), 0, Z_INDEX)
    }

    /**
     * Opaque red stroke (-0x10000), red fill with alpha 0x55, width 3.
     */
    override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? {
        return map
            .get()
            ?.createPolygonOptions()
            ?.addAll(shape)
            ?.strokeColor(-0x10000)
            ?.strokeWidth(3.0)
            ?.fillColor(0x55ff0000)
            ?.clickable(false)
    }

    /**
     * Overriding this keeps the base class from calling show on every mode change.
     */
    override fun changeMapMode(mode: MapMode) {
        // Не используется
    }

    protected override fun getZIndex(): Float {
        return Z_INDEX
    }

    companion object {
        val TAG: String = MapsurfaceCadaster::class.java.simpleName
        const val Z_INDEX = 20f
    }
}
