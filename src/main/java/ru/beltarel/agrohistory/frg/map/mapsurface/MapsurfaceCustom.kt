/*
 * Wraps a maps-utils Layer described by a CustomMapLayer. Its visibility follows whether the layer
 * is on the map and is saved in the current user's settings under layerInfo.path. show and hide
 * fully replace the base versions, so valid and the polygon list play no part.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.util.Log
import com.google.maps.android.data.Layer
import com.google.maps.android.data.geojson.GeoJsonLayer
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.obj.CustomMapLayer

class MapsurfaceCustom constructor(
    manager: MapManager, map: WeakReference<MapProvider>,
    val layer: Layer, val layerInfo: CustomMapLayer
) : Mapsurface(manager, map) {
    init {
        // Starts from the layer's real state, so the first show or hide acts correctly.
        isVisible = layer.isLayerOnMap
        // Only GeoJSON layers get the default style: blue fill with alpha 0x55, opaque stroke of
        // the same blue, width 2, z-index from getZIndex.
        if (layer is GeoJsonLayer) {
            val defaultPolygonStyle = layer.defaultPolygonStyle
            defaultPolygonStyle.setFillColor(0x553289ff)
            defaultPolygonStyle.setStrokeColor(0xff3289ff.toInt())
            defaultPolygonStyle.setStrokeWidth(2f)
            defaultPolygonStyle.setZIndex(getZIndex())
        }
    }

    override fun hide() {
        // The setting is saved as false only when a user is set, even if the layer is already
        // hidden.
        if (AgrohistoryApp.currentUserIsSet()) AgrohistoryApp.currentUser.setSettingsItem(layerInfo.path, false)
        // Removes the layer only if it is on the map.
        if (isVisible) {
            layer.removeLayerFromMap()
            Log.i(layerInfo.name, "Layer " + layerInfo.name + " removed")
        }
        isVisible = false
    }

    override fun show() {
        AgrohistoryApp.currentUser.setSettingsItem(layerInfo.path, true)
        // Adds the layer only if it is not already shown.
        if (!isVisible) {
            layer.addLayerToMap()
            Log.i(layerInfo.name, "Layer " + layerInfo.name + " displayed")
        }
        isVisible = true
    }

    /**
     * 25 puts custom layers above cadaster (20) and fields (10).
     */
    protected override fun getZIndex(): Float {
        return 25f
    }
}
