/*
 * Field layer drawn only as tiles. createPolygonOptions returns null, so addDataPolygon never adds
 * polygons. The visible content is a tile overlay, either filled or outline only depending on
 * colorIsVisible. It starts from surroundingsStartZoomLevel at z-index 10, below the cadaster's
 * 20. Switching the color mode rebuilds the overlay through hide and show.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GeoCoord

class MapsurfaceCropfield constructor(
    manager: MapManager,
    map: WeakReference<MapProvider>,
    colorIsVisible: Boolean,
    val surroundingsStartZoomLevel: Int
) : Mapsurface(manager, map) {
    private var cropfieldsTileOverlay: Any? = null
    /**
     * Starts from the constructor argument and changes only through setCropfieldsColorVisibility.
     */
    var colorIsVisible = colorIsVisible
        private set

    override fun clearData() {
        super.clearData()

        cropfieldsTileOverlay?.let {
            map.get()?.clearTileOverlayTileCache(it)
        }
    }

    override fun hide() {
        super.hide()
        cropfieldsTileOverlay?.let {
            map.get()?.removeTileOverlay(it)
        }
    }

    override fun show() {
        valid = true
        super.show()
        // true selects the filled tile set and base path, false the stroke set.
        cropfieldsTileOverlay =
            if (colorIsVisible) {
                map.get()?.addTileOverlay(BitmapsGenerator.Type.TYPE_FILLED, Cropfield.filledBasePath, surroundingsStartZoomLevel, Z_INDEX)
            } else {
                map.get()?.addTileOverlay(BitmapsGenerator.Type.TYPE_STROKE, Cropfield.strokeBasePath, surroundingsStartZoomLevel, Z_INDEX)
            }
    }

    /**
     * Does nothing for an unchanged value. A hidden layer only records the flag, and its next show
     * uses it. Example: visible with false, then called with true, makes hide remove the stroke
     * overlay and show add the filled one.
     */
    fun setCropfieldsColorVisibility(colorIsVisible: Boolean) {
        if (this.colorIsVisible != colorIsVisible) {
            this.colorIsVisible = colorIsVisible
            if (isVisible) {
                hide()
                show()
            }
        }
    }

    /**
     * Keeps the layer as it is across mode changes instead of calling show.
     */
    override fun changeMapMode(mode: MapMode) {
        // Do nothing
    }

    /**
     * Null makes addDataPolygon skip every shape.
     */
    override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? {
        return null
    }

    protected override fun getZIndex(): Float {
        return Z_INDEX
    }

    companion object {
        const val Z_INDEX = 10f
    }
}
