// Stand-in for com.mapbox.maps.plugin.gestures (Mapbox Maps SDK v10, not served by the registry): click and move
// listeners. No touch handling: performClick delivers a click at a coordinate to the listeners, in order, until
// one consumes it.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)
    fun onMove(detector: MoveGestureDetector): Boolean
    fun onMoveEnd(detector: MoveGestureDetector)
}

class GesturesPlugin internal constructor(internal val mapboxMap: MapboxMap) {
    private val clickListeners = ArrayList<OnMapClickListener>()
    internal val moveListeners = ArrayList<OnMoveListener>()

    fun addOnMapClickListener(listener: OnMapClickListener) {
        clickListeners.add(listener)
    }

    fun removeOnMapClickListener(listener: OnMapClickListener) {
        clickListeners.remove(listener)
    }

    fun performClick(point: Point): Boolean = clickListeners.toList().any { it.onMapClick(point) }
}

private val gesturesByMap = java.util.WeakHashMap<MapboxMap, GesturesPlugin>()

val MapView.gestures: GesturesPlugin
    get() = gesturesPlugin.also { gesturesByMap[getMapboxMap()] = it }

fun MapboxMap.addOnMoveListener(listener: OnMoveListener) {
    gesturesByMap.getOrPut(this) { GesturesPlugin(this) }.moveListeners.add(listener)
}

fun MapboxMap.removeOnMoveListener(listener: OnMoveListener) {
    gesturesByMap[this]?.moveListeners?.remove(listener)
}
