// Stand-in for com.mapbox.maps.plugin.locationcomponent (Mapbox Maps SDK v10, not served by the registry).
package com.mapbox.maps.plugin.locationcomponent

import com.mapbox.maps.MapView

class LocationComponentPlugin {
    var enabled = false
}

val MapView.locationComponent: LocationComponentPlugin get() = locationComponentPlugin
