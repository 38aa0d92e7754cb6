// Stand-in for the Mapbox Maps SDK v10 plugins the app uses (animation, gestures, location component, scale bar,
// view annotations) and com.mapbox.android.gestures (not served by the registry). Only the members the app calls.
// Camera animations jump straight to the target; map clicks can be sent with GesturesPlugin.performClick.
@file:JvmName("PluginsStub")

package com.mapbox.maps.plugin.animation

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

class MapAnimationOptions private constructor(val duration: Long) {
    class Builder {
        private var duration = 0L
        fun duration(duration: Long) = apply { this.duration = duration }
        fun build() = MapAnimationOptions(duration)
    }
}

fun MapboxMap.flyTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) {
    setCamera(cameraOptions)
}
