// Stand-in for com.mapbox.maps.extension.style.sources (Mapbox Maps SDK v10, not served by the registry): the
// sources the app adds to the style (kept by Style). Only the members the app calls.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Image
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.generated.Scheme

abstract class Source(val sourceId: String) {
    internal var style: Style? = null
}

class TileSet private constructor(val tilejson: String, val tiles: List<String>, val name: String?, val scheme: Scheme?) {
    class Builder(private val tilejson: String, private val tiles: List<String>) {
        private var name: String? = null
        private var scheme: Scheme? = null
        fun name(name: String) = apply { this.name = name }
        fun scheme(scheme: Scheme) = apply { this.scheme = scheme }
        fun build() = TileSet(tilejson, tiles, name, scheme)
    }
}

fun Style.addSource(source: Source) {
    source.style = this
    addStyleSource(source.sourceId, source)
}

/** Sets the pixels of an image source. */
fun com.mapbox.maps.extension.style.sources.generated.ImageSource.updateImage(image: Image) {
    this.image = image
}
