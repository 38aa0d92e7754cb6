// Stand-in for com.mapbox.maps.extension.style.layers (Mapbox Maps SDK v10, not served by the registry): the
// layers the app adds to the style (kept by Style, in order). Only the members the app calls.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.LayerPosition
import com.mapbox.maps.Style

abstract class Layer(val layerId: String, val type: String)

/** Adds the layer; a persistent layer stays when another style is loaded. */
fun Style.addPersistentLayer(layer: Layer, position: LayerPosition? = null) {
    addStyleLayer(layer.layerId, layer.type, layer, position)
}

fun Style.addLayer(layer: Layer, position: LayerPosition? = null) {
    addStyleLayer(layer.layerId, layer.type, layer, position)
}
