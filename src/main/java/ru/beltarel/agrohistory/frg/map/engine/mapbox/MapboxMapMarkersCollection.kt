/*
 * Wraps one Mapbox point annotation manager and one view annotation manager behind the engine's
 * marker collection interface. Each created annotation is registered in a map from native
 * annotation to its marker wrapper. The native click and drag callbacks resolve wrappers through
 * that map and ignore any annotation not found there. Only one info window is tracked at a time,
 * so showing a new one removes the previous view annotation first. Removal, clear, map taps and
 * hiding all reset the tracked marker and the weak view reference together.
 */
package ru.beltarel.agrohistory.frg.map.engine.mapbox

import android.view.View
import android.view.ViewGroup
import com.mapbox.maps.ViewAnnotationAnchor
import com.mapbox.maps.ViewAnnotationOptions
import com.mapbox.maps.plugin.annotation.Annotation
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationDragListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.viewannotation.ViewAnnotationManager
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.engine.MapMarker
import ru.beltarel.agrohistory.frg.map.engine.MapMarkerOptions
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection
import ru.beltarel.agrohistory.util.U

class MapboxMapMarkersCollection(
    internal val nativeAnnotationManager: PointAnnotationManager,
    private val nativeViewAnnotationManager: ViewAnnotationManager,
    internal val canCluster: Boolean
    ) : MarkersCollection {

    /**
     * Tapping the map closes whichever info window is open, if any.
     */
    internal val onMapClickListener = OnMapClickListener {
        // Hide current info window
        markerWithInfoWindow?.let { marker -> hideInfoWindow(marker) }
        false // Event not consumed -- other listeners still receive it
    }

    /**
     * Keyed by the native annotation so native callbacks can be turned back into marker wrappers;
     * the values are the wrappers themselves.
     */
    private val annotationToMarkerId = mutableMapOf<PointAnnotation, MapboxMapMarker>()
    private var annotationClickListener: OnPointAnnotationClickListener? = null
    private var annotationDragListener: ((MapMarker) -> Unit)? = null
    private var annotationDragFinishedListener: ((MapMarker) -> Unit)? = null
    private var annotationDragStartedListener: ((MapMarker) -> Unit)? = null
    private var markerWithInfoWindow: MapMarker? = null
    private var infoWindowViewProvider: ((MapMarker) -> View?)? = null
    /**
     * Held weakly, so get() may return null at any time; every use checks for that.
     */
    private var currentInfoWindowView = WeakReference<ViewGroup>(null)
    private var onInfoWindowClickListener: ((String) -> Unit)? = null

    init {
        // Registered once at construction; the three callbacks are read when each event fires, so
        // the drag setters take effect later without re-registering.
        nativeAnnotationManager.addDragListener(object: OnPointAnnotationDragListener {

            override fun onAnnotationDrag(annotation: Annotation<*>) {
                annotationToMarkerId[annotation]?.let { marker ->
                    annotationDragListener?.invoke(marker)
                }
            }

            override fun onAnnotationDragFinished(annotation: Annotation<*>) {
                annotationToMarkerId[annotation]?.let { marker ->
                    annotationDragFinishedListener?.invoke(marker)
                }
            }

            override fun onAnnotationDragStarted(annotation: Annotation<*>) {
                annotationToMarkerId[annotation]?.let { marker ->
                    annotationDragStartedListener?.invoke(marker)
                }
            }

        })
    }

    override fun addMarker(markerOptions: MapMarkerOptions): MapMarker {
        // Only the Mapbox options type carries nativeOptions; any other implementation is
        // rejected.
        if (markerOptions !is MapboxMapMarkerOptions) {
            throw RuntimeException("markerOptions must be an instance of MapboxMapMarkerOptions")
        }

        val nativeAnnotation = nativeAnnotationManager.create(markerOptions.nativeOptions)

        val marker = MapboxMapMarker(
            markerOptions.id,
            nativeAnnotation,
            nativeAnnotationManager
        )

        // Without this entry, clicks on the annotation return false and its drags are never
        // reported.
        annotationToMarkerId[nativeAnnotation] = marker

        return marker
    }

    /**
     * Adds a marker to the collection without returning it. Used in cluster mode.
     *
     * @param markerOptions The options for the marker.
     */
    override fun addClusterMarker(markerOptions: MapMarkerOptions) {
        // Cluster mode reuses the normal path and discards the wrapper, so such markers can later
        // be removed only by id.
        addMarker(markerOptions)
    }

    override fun removeMarker(marker: MapMarker) {
        if (marker !is MapboxMapMarker) {
            throw RuntimeException("marker must be an instance of MapboxMapMarker")
        }

        // The native annotation is deleted first, then dropped from the lookup map so later
        // callbacks can no longer resolve it.
        nativeAnnotationManager.delete(marker.nativeAnnotation)
        annotationToMarkerId.remove(marker.nativeAnnotation)

        // Closes the info window so it is not left anchored to a deleted annotation.
        if (markerWithInfoWindow == marker) {
            hideInfoWindow(marker)
        }
    }

    /**
     * Removes a marker from the collection by its ID. Used in cluster mode.
     *
     * @param markerId The ID of the marker.
     */
    override fun removeClusterMarker(markerId: String) {
        // Linear scan over all markers; with duplicate ids only the first match is removed, and an
        // unknown id does nothing.
        annotationToMarkerId.entries.find { (_, mapMarker) ->
            mapMarker.id == markerId
        }?.let { (annotation, mapMarker) ->
            nativeAnnotationManager.delete(annotation)
            annotationToMarkerId.remove(annotation)
            if (markerWithInfoWindow == mapMarker) {
                hideInfoWindow(mapMarker)
            }
        }
    }

    override fun clear() {
        nativeAnnotationManager.deleteAll()
        // Removes every view annotation on this manager, not only the info window.
        nativeViewAnnotationManager.removeAllViewAnnotations()
        currentInfoWindowView.clear()
        markerWithInfoWindow = null
        annotationToMarkerId.clear()
    }

    override fun setOnMarkerClickListener(onMarkerClickListener: ((MapMarker) -> Boolean)?) {
        // The old native listener is removed first; otherwise each call would stack another
        // listener.
        if (annotationClickListener != null) {
            nativeAnnotationManager.removeClickListener(annotationClickListener!!)
        }

        annotationClickListener = object : OnPointAnnotationClickListener {
            override fun onAnnotationClick(annotation: PointAnnotation): Boolean {
                // Annotations not created through this collection are left unconsumed.
                val marker = annotationToMarkerId[annotation] ?: return false

                // The info window opens before the caller's listener runs, whatever that listener
                // returns; with a null listener the window still opens and the click is not
                // consumed.
                showInfoWindow(marker)

                return onMarkerClickListener?.invoke(marker) ?: false
            }
        }

        nativeAnnotationManager.addClickListener(annotationClickListener!!)
    }

    /**
     * Sets the listener for cluster marker click events.
     *
     * @param onClusterMarkerClickListener The listener to call when a cluster marker is clicked.
     */
    override fun setOnClusterMarkerClickListener(onClusterMarkerClickListener: ((markerId: String) -> Boolean)?) {
        // Adapts the id-based listener to the marker listener; passing null still installs a
        // native listener that opens info windows.
        if (onClusterMarkerClickListener != null) {
            setOnMarkerClickListener { marker ->
                onClusterMarkerClickListener(marker.id)
            }
        } else {
            setOnMarkerClickListener(null)
        }
    }

    override fun createMarkerOptions(): MapMarkerOptions {
        return MapboxMapMarkerOptions(
            nativeOptions = PointAnnotationOptions()
        )
    }

    override fun showInfoWindow(marker: MapMarker) {
        if (marker !is MapboxMapMarker) {
            throw RuntimeException("marker must be an instance of MapboxMapMarker")
        }

        // With no provider set, nothing changes and any current window stays open.
        infoWindowViewProvider?.let { provider ->
            currentInfoWindowView.get()?.let { infoWindow ->
                nativeViewAnnotationManager.removeViewAnnotation(infoWindow)
            }

            val optionalInfoWindow = provider(marker)
            // The window is anchored by its bottom edge at the marker, offset by the icon bitmap
            // height plus 4dp; for example, a 48px icon at density 2 gives 48 + 8 = 56px. Without
            // a bitmap, the offset is null.
            optionalInfoWindow?.let { infoWindowView ->

                val infoWindowOptions = ViewAnnotationOptions.Builder()
                    .geometry(marker.nativeAnnotation.geometry)
                    .associatedFeatureId(marker.nativeAnnotation.featureIdentifier)
                    .anchor(ViewAnnotationAnchor.BOTTOM)
                    .selected(true)
                    .offsetY(marker.nativeAnnotation.iconImageBitmap?.height?.plus(U.dp2px(4f).toInt()))
                    .build()

                // The frame layout is inflated by the view annotation manager and cast to
                // ViewGroup so the provider's view can be added as its child.
                val infoWindow = nativeViewAnnotationManager.addViewAnnotation(R.layout.info_window_frame_layout, infoWindowOptions) as ViewGroup
                currentInfoWindowView = WeakReference(infoWindow)

                currentInfoWindowView.get()?.addView(infoWindowView)

                // A tap anywhere on the frame reports the marker's id.
                currentInfoWindowView.get()?.setOnClickListener {
                    onInfoWindowClickListener?.invoke(marker.id)
                }

                markerWithInfoWindow = marker
            }
        }
    }

    override fun hideInfoWindow(marker: MapMarker): Boolean {
        // Returns false and changes nothing for a marker whose window is not open.
        if (markerWithInfoWindow == marker) {
            currentInfoWindowView.get()?.let { infoWindow ->
                nativeViewAnnotationManager.removeViewAnnotation(infoWindow)
            }
            markerWithInfoWindow = null
            currentInfoWindowView.clear()
            return true
        }
        return false
    }

    override fun invalidateInfoWindow() {
        markerWithInfoWindow?.let {
            // Rebuilds the window from the provider so it reflects the marker's current state, but
            // only if a window was actually open.
            if (hideInfoWindow(it)) {
                showInfoWindow(it)
            }
        }
    }

    override fun setInfoWindowViewProvider(viewProvider: (MapMarker) -> View?) {
        infoWindowViewProvider = viewProvider
    }

    override fun setOnInfoWindowClickListener(listener: (String) -> Unit) {
        onInfoWindowClickListener = listener
    }

    override fun setOnMarkerDragFinishedListener(listener: (MapMarker) -> Unit) {
        annotationDragFinishedListener = listener
    }

    override fun setOnMarkerDragListener(listener: (MapMarker) -> Unit) {
        annotationDragListener = listener
    }

    override fun setOnMarkerDragStartedListener(listener: (MapMarker) -> Unit) {
        annotationDragStartedListener = listener
    }
}
