// Stand-in for com.mapbox.maps.plugin.scalebar (Mapbox Maps SDK v10, not served by the registry).
package com.mapbox.maps.plugin.scalebar

import com.mapbox.maps.MapView

class ScaleBarPlugin {
    var enabled = true
}

val MapView.scaleBar: ScaleBarPlugin get() = scaleBarPlugin
