/*
 * Wraps a Mapbox point annotation as a MapMarker and routes every change through the
 * PointAnnotationManager that owns it. Position and rotation edits modify the held annotation and
 * then call update on the manager. Hiding deletes the annotation from the manager. Showing it
 * again builds a new annotation from the old one's properties and keeps that one instead, so the
 * current annotation must be read through this marker.
 */
package ru.beltarel.agrohistory.frg.map.engine.mapbox

import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import ru.beltarel.agrohistory.frg.map.engine.MapMarker
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.toLatLng

class MapboxMapMarker(
    id: String,
    nativeAnnotation: PointAnnotation,
    private val parentAnnotationManager: PointAnnotationManager
) : MapMarker(id) {
    /**
     * Replaced when a hidden marker is shown again, so outside code may read it but not assign it.
     */
    var nativeAnnotation: PointAnnotation = nativeAnnotation
        private set

    override var position: GeoCoord
        get() = GeoCoord.fromLatLng(nativeAnnotation.point.toLatLng())
        set(value) {
            nativeAnnotation.point = value.toPoint()
            parentAnnotationManager.update(nativeAnnotation)
        }

    override fun setVisibility(visible: Boolean) {
        // Membership in the manager's annotations decides the branch, so showing a shown marker or
        // hiding a hidden one does nothing.
        if (visible && parentAnnotationManager.annotations.firstOrNull { it == nativeAnnotation } == null) {
            // Point, draggable, icon image, anchor, sort key, opacity and icon rotation are copied.
            val options = PointAnnotationOptions().withPoint(nativeAnnotation.point)
            options.withDraggable(nativeAnnotation.isDraggable)
            if(nativeAnnotation.iconImageBitmap != null){
                options.withIconImage(nativeAnnotation.iconImageBitmap!!)
            }
            if(nativeAnnotation.iconAnchor != null){
                options.withIconAnchor(nativeAnnotation.iconAnchor!!)
            }
            if(nativeAnnotation.symbolSortKey != null){
                options.withSymbolSortKey(nativeAnnotation.symbolSortKey!!)
            }
            if(nativeAnnotation.iconOpacity != null){
                options.withIconOpacity(nativeAnnotation.iconOpacity!!)
            }
            if(nativeAnnotation.iconRotate != null){
                options.withIconRotate(nativeAnnotation.iconRotate!!)
            }
            nativeAnnotation = parentAnnotationManager.create(options)
        }else if(!visible && parentAnnotationManager.annotations.firstOrNull { it == nativeAnnotation } != null){
            parentAnnotationManager.delete(nativeAnnotation)
        }
    }

    override fun setRotation(rotation: Double) {
        nativeAnnotation.iconRotate = rotation
        parentAnnotationManager.update(nativeAnnotation)
    }

    /**
     * Equality and hash depend only on id, so two wrappers of different annotations with the same
     * id are equal.
     */
    override fun equals(other: Any?) = other is MapboxMapMarker && other.id == id

    override fun hashCode() = id.hashCode()
}
