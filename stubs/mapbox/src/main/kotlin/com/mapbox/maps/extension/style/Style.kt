// Stand-in for com.mapbox.maps.extension.style (Mapbox Maps SDK v10, not served by the registry): the style DSL
// entry point. Only the members the app calls.
package com.mapbox.maps.extension.style

interface StyleContract {
    interface StyleExtension {
        val styleUri: String
    }
}

class StyleExtensionImpl(override val styleUri: String) : StyleContract.StyleExtension {
    class Builder(val styleUri: String) {
        fun build() = StyleExtensionImpl(styleUri)
    }
}

fun style(styleUri: String, block: StyleExtensionImpl.Builder.() -> Unit): StyleContract.StyleExtension =
    StyleExtensionImpl.Builder(styleUri).apply(block).build()
