// Stand-in for com.mapbox.maps.extension.style.layers.generated (Mapbox Maps SDK v10, not served by the
// registry): the raster layer. Only the members the app calls.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.layers.Layer

class RasterLayer(layerId: String, val sourceId: String) : Layer(layerId, "raster")

fun rasterLayer(layerId: String, sourceId: String, block: RasterLayer.() -> Unit): RasterLayer =
    RasterLayer(layerId, sourceId).apply(block)
