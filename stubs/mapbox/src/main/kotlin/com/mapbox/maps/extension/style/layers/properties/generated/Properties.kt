// Stand-in for com.mapbox.maps.extension.style.layers.properties.generated (Mapbox Maps SDK v10, not served by
// the registry): the property values the app uses.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class IconAnchor { CENTER, LEFT, RIGHT, TOP, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

enum class LineJoin { ROUND }
