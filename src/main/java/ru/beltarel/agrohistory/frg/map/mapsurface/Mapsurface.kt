/*
 * Base layer over a MapProvider. It remembers the polygons it added so they can be shown, hidden
 * or removed together. addDataPolygon sends coordinates through createPolygonOptions, which
 * subclasses override for their own style. valid gates visibility changes, so hide and show only
 * log until a subclass sets it. The map is held weakly: once the provider is gone, map calls are
 * skipped.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.util.Log
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygon
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode
import ru.beltarel.agrohistory.obj.GeoCoord

// класс слоя на ассоциированной с ним карте; ассоциация хранится в ппеременных map и manager
abstract class Mapsurface protected constructor(protected val manager: MapManager, protected val map: WeakReference<MapProvider>) {
    protected var valid = false //пока false, hide/show не меняют видимость полигонов
    protected var polygons = ArrayList<MapPolygon>()
    /**
     * Changes only through show and hide, and only once valid is true.
     */
    var isVisible = false
        protected set
    /**
     * Counts only polygons kept in this list, not anything else a subclass draws.
     */
    val isEmpty: Boolean
        get() = polygons.size == 0

    /**
     * Each polygon is removed from the map before the list is emptied. If the provider is already
     * gone, the list is still cleared.
     */
    open fun clearData() {
        for (polygon in polygons) {
            map.get()?.removePolygon(polygon)
        }
        polygons.clear()
    }

    /**
     * The default ignores the mode and just shows the layer again.
     */
    open fun changeMapMode(mode: MapMode) { //перейти на новый режим работы карты
        show()
    }

    open fun hide() {
        Log.i(TAG, "Hide surface " + javaClass.getSimpleName())
        if (!valid) return
        isVisible = false
        for (polygon in polygons) {
            polygon.setVisibility(false)
        }
    }

    open fun show() {
        Log.i(TAG, "Show surface " + javaClass.getSimpleName())
        if (!valid) return
        isVisible = true
        for (polygon in polygons) {
            polygon.setVisibility(true)
        }
    }

    protected fun addDataPolygon(coords: Array<GeoCoord>) {
        if (coords.isEmpty()) return  //пропустить поле, у которого не заполнены пролигональные вершины
        val options = createPolygonOptions(coords.toList())
        // Nothing is stored when options are null, as with a subclass that draws no polygons, or
        // when the provider is gone.
        if (options != null) map.get()?.let { polygons.add(it.addPolygon(options)) }
    }

    /**
     * Default style: ARGB opaque white fill (-0x1), opaque black stroke (-0x1000000), width 2, not
     * clickable.
     */
    protected open fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? {
        return map
            .get()
            ?.createPolygonOptions()
            ?.addAll(shape)
            ?.fillColor(-0x1)
            ?.strokeColor(-0x1000000)
            ?.strokeWidth(2.0)
            ?.clickable(false)
    }

    /**
     * Subclasses report the drawing order of their content.
     */
    protected abstract fun getZIndex(): Float

    /**
     * Keys the manager uses in getLayer, addLayer and removeLayer.
     */
    enum class Type {
        MAP_LAYER_FIELD, MAP_LAYER_CADASTER, MAP_LAYER_GARDENING_FIELD, MAP_LAYER_GARDENING_SECTION, MAP_LAYER_GARDENING_ROW, MAP_LAYER_GEOTIFF, MAP_LAYER_GEOTIFF_AHO, MAP_LAYER_DISTANCE, MAP_LAYER_FIELD_NAMES, MAP_LAYER_CADASTER_NAMES, MAP_LAYER_GARDENING_FIELD_NAMES, MAP_LAYER_GARDENING_SECTION_NAMES, MAP_LAYER_GARDENING_ROW_NAMES, MAP_LAYER_CROP_PILES, MAP_LAYER_TRACKS, MAP_LAYER_FITAN_GROUPS, MAP_LAYER_FITANS, MAP_LAYER_SELECT_AREA, MAP_LAYER_GROUND_INSPECTIONS, MAP_LAYER_FITAN_TASKS, MAP_LAYER_NAVIGATION, MAP_LAYER_STOCK
    }

    companion object {
        private const val TAG = "Mapsurface"
    }

    init {
        Log.i(TAG, "Create surface " + javaClass.getSimpleName())
    }
}
