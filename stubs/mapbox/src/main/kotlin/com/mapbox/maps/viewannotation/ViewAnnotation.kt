// Stand-in for com.mapbox.maps.viewannotation (Mapbox Maps SDK v10, not served by the registry): views pinned to
// the map are inflated into the MapView.
package com.mapbox.maps.viewannotation

import android.view.LayoutInflater
import android.view.View
import com.mapbox.maps.MapView
import com.mapbox.maps.ViewAnnotationOptions

class ViewAnnotationManager internal constructor(private val mapView: MapView) {
    private val views = LinkedHashMap<View, ViewAnnotationOptions>()

    fun addViewAnnotation(resId: Int, options: ViewAnnotationOptions): View {
        val view = LayoutInflater.from(mapView.context).inflate(resId, mapView, false)
        mapView.addView(view)
        views[view] = options
        return view
    }

    fun removeViewAnnotation(view: View): Boolean {
        mapView.removeView(view)
        return views.remove(view) != null
    }

    fun removeAllViewAnnotations() {
        views.keys.toList().forEach { removeViewAnnotation(it) }
    }
}
