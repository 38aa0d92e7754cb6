// Stand-in for com.mapbox.maps.extension.style.sources.generated (Mapbox Maps SDK v10, not served by the
// registry): raster and image sources. Only the members the app calls.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.maps.Image
import com.mapbox.maps.extension.style.sources.Source
import com.mapbox.maps.extension.style.sources.TileSet

/**
 * Only XYZ is declared here, while the Mapbox Scheme enum also has TMS.
 */
enum class Scheme { XYZ }

class RasterSource(sourceId: String) : Source(sourceId) {
    var tileSet: TileSet? = null
        private set
    var tileSize: Long = 512
        private set
    var volatile: Boolean = false
        private set

    class Builder(val sourceId: String) {
        private val source = RasterSource(sourceId)
        fun tileSet(tileSet: TileSet) = apply { source.tileSet = tileSet }
        fun tileSize(tileSize: Long) = apply { source.tileSize = tileSize }
        fun volatile(volatile: Boolean) = apply { source.volatile = volatile }
        fun build() = source
    }
}

fun rasterSource(id: String, block: RasterSource.Builder.() -> Unit): RasterSource =
    RasterSource.Builder(id).apply(block).build()

class ImageSource(sourceId: String) : Source(sourceId) {
    var coordinates: List<List<Double>> = emptyList()
        private set
    var image: Image? = null
        internal set

    class Builder(val sourceId: String) {
        private val source = ImageSource(sourceId)
        fun coordinates(coordinates: List<List<Double>>) = apply { source.coordinates = coordinates }
        fun build() = source
    }
}

fun imageSource(id: String, block: ImageSource.Builder.() -> Unit): ImageSource =
    ImageSource.Builder(id).apply(block).build()
