/*
 * Adapts the app's marker collection interface to the Google Maps SDK. It works plainly or
 * clustered, depending on which of the two native constructor arguments is non-null. Plain markers
 * store the app id in the native marker's tag, and callbacks read it back (an empty string if
 * missing) to wrap the marker as GoogleMapMarker. Clustered items are kept in a map by id so that
 * they can be removed later. Methods that need a particular mode throw RuntimeException when its
 * native object is null.
 */
package ru.beltarel.agrohistory.frg.map.engine.google

import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MarkerOptions

import ru.beltarel.agrohistory.frg.map.engine.MapMarker
import ru.beltarel.agrohistory.frg.map.engine.MapMarkerOptions
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection

/**
 * infoWindowParentView is used only to host info window views for a moment inside
 * InfoWindowAdapter.
 */
internal class GoogleMapMarkersCollection(
    private val nativeMarkersCollection: com.google.maps.android.collections.MarkerManager.Collection?,
    private val nativeClusterManager: com.google.maps.android.clustering.ClusterManager<CommonClusterItem>?,
    private val infoWindowParentView: ViewGroup
) : MarkersCollection {

    /**
     * The key is the marker options id; adding the same id twice overwrites the entry, so
     * removeClusterMarker can reach only the newest item for that id.
     */
    private val clusterItemsById = mutableMapOf<String, CommonClusterItem>()

    /**
     * The drag listener fields are declared below and initialised after this block, but the
     * lambdas read them only when an event fires, so setters called later take effect without
     * registering again; nothing is registered when there is no plain collection.
     */
    init {
        nativeMarkersCollection?.setOnMarkerDragListener(object : com.google.android.gms.maps.GoogleMap.OnMarkerDragListener {
            override fun onMarkerDrag(marker: com.google.android.gms.maps.model.Marker) {
                (marker.tag as? String ?: "").let { onMarkerDragListener?.invoke(GoogleMapMarker(it, marker)) }
            }

            override fun onMarkerDragEnd(marker: com.google.android.gms.maps.model.Marker) {
                (marker.tag as? String ?: "").let { onMarkerDragFinishedListener?.invoke(GoogleMapMarker(it, marker)) }
            }

            override fun onMarkerDragStart(marker: com.google.android.gms.maps.model.Marker) {
                (marker.tag as? String ?: "").let { onMarkerDragStartedListener?.invoke(GoogleMapMarker(it, marker)) }
            }
        })
    }

    override fun addMarker(markerOptions: MapMarkerOptions): MapMarker {
        // Only GoogleMapMarkerOptions carries the native MarkerOptions, which createMarkerOptions
        // produces.
        if (markerOptions !is GoogleMapMarkerOptions) {
            throw RuntimeException("markerOptions must be an instance of GoogleMapMarkerOptions")
        }
        if (nativeMarkersCollection == null) {
            throw RuntimeException("Cannot add marker. Use addClusterMarker()")
        }
        val marker = nativeMarkersCollection.addMarker(markerOptions.nativeOptions)
        // The tag is how click, drag and info window callbacks get the app id back from a bare
        // native marker.
        marker.tag = markerOptions.id
        return GoogleMapMarker(markerOptions.id, marker)
    }

    override fun addClusterMarker(markerOptions: MapMarkerOptions) {
        if (nativeClusterManager == null) {
            throw RuntimeException("Cannot add cluster marker. Use addMarker()")
        }
        // Cluster items are not returned as MapMarker; after this they are identified only by
        // markerOptions.id.
        val clusterItem = CommonClusterItem(markerOptions)
        clusterItemsById[markerOptions.id] = clusterItem
        nativeClusterManager.addItem(clusterItem)
        // Clustering is re-run after every add, so adding N items clusters N times.
        nativeClusterManager.cluster()
    }

    override fun removeMarker(marker: MapMarker) {
        if (marker !is GoogleMapMarker) {
            throw RuntimeException("marker must be an instance of GoogleMapMarker")
        }
        if (nativeMarkersCollection == null) {
            // In cluster mode, removal must go through removeClusterMarker with the id.
            throw RuntimeException("Removing individual markers from cluster is not supported yet")
        }
        nativeMarkersCollection.remove(marker.nativeMarker)
    }

    override fun removeClusterMarker(markerId: String) {
        if (nativeClusterManager == null) {
            throw RuntimeException("Cannot remove cluster marker. Use removeMarker()")
        }
        val clusterItem = clusterItemsById[markerId]
        // Unknown ids are ignored.
        if (clusterItem != null) {
            nativeClusterManager.removeItem(clusterItem)
            nativeClusterManager.cluster()
            clusterItemsById.remove(markerId)
        }
    }

    override fun clear() {
        nativeMarkersCollection?.clear()
        // Both the rendered cluster markers and the cluster items are cleared; the cluster click
        // listeners are also dropped, so they must be set again after clear.
        nativeClusterManager?.markerCollection?.clear()
        nativeClusterManager?.clearItems()
        nativeClusterManager?.setOnClusterItemClickListener(null)
        nativeClusterManager?.setOnClusterItemInfoWindowClickListener(null)
        nativeClusterManager?.cluster()
    }

    override fun setOnMarkerClickListener(onMarkerClickListener: ((MapMarker) -> Boolean)?) {
        if (onMarkerClickListener != null) {
            // The Boolean result tells the map whether the click was consumed; true suppresses its
            // default handling.
            nativeMarkersCollection?.setOnMarkerClickListener { marker -> onMarkerClickListener.invoke(GoogleMapMarker(marker.tag as? String ?: "", marker)) }
        } else {
            nativeMarkersCollection?.setOnMarkerClickListener(null)
        }
    }

    override fun setOnClusterMarkerClickListener(onClusterMarkerClickListener: ((String) -> Boolean)?) {
        if (onClusterMarkerClickListener != null) {
            // The cluster callback receives the item's entityId, not a MapMarker.
            nativeClusterManager?.setOnClusterItemClickListener { clusterItem -> onClusterMarkerClickListener.invoke(clusterItem.entityId) }
        } else {
            nativeClusterManager?.setOnClusterItemClickListener(null)

        }
    }

    override fun createMarkerOptions(): MapMarkerOptions {
        return GoogleMapMarkerOptions(MarkerOptions())
    }

    /**
     * One adapter instance serves both collections; calling again replaces the provider for both.
     */
    override fun setInfoWindowViewProvider(viewProvider: (MapMarker) -> View?) {
        val adapter = InfoWindowAdapter(viewProvider, infoWindowParentView)
        nativeMarkersCollection?.setInfoWindowAdapter(adapter)
        nativeClusterManager?.markerCollection?.setInfoWindowAdapter(adapter)
    }

    override fun setOnInfoWindowClickListener(listener: (id: String) -> Unit) {
        // Markers without a String tag never reach the listener here, unlike the click and drag
        // paths that pass an empty id.
        nativeMarkersCollection?.setOnInfoWindowClickListener { marker ->
            (marker.tag as? String)?.let(listener)
        }
        nativeClusterManager?.setOnClusterItemInfoWindowClickListener { item ->
            listener(item.entityId)
        }
    }

    override fun showInfoWindow(marker: MapMarker) {
        if (marker !is GoogleMapMarker) {
            throw RuntimeException("marker must be an instance of GoogleMapMarker")
        }
        val nativeMarker = marker.nativeMarker
        nativeMarker.showInfoWindow()
    }

    override fun hideInfoWindow(marker: MapMarker): Boolean {
        if (marker !is GoogleMapMarker) {
            throw RuntimeException("marker must be an instance of GoogleMapMarker")
        }
        val nativeMarker = marker.nativeMarker
        // Returns true only if a window was actually open and got hidden.
        return if (nativeMarker.isInfoWindowShown) {
            nativeMarker.hideInfoWindow()
            true
        } else {
            false
        }
    }

    override fun invalidateInfoWindow() {
        // Only plain-collection markers are refreshed; hiding and showing again makes the map call
        // getInfoContents again, so the provider can build an updated view.
        nativeMarkersCollection?.markers?.forEach { marker ->
            if (marker.isInfoWindowShown) {
                marker.hideInfoWindow()
                marker.showInfoWindow()
            }
        }
    }

    /**
     * Each drag listener stays null until its setter is called, and drag events before that are
     * dropped.
     */
    private var onMarkerDragFinishedListener: ((MapMarker) -> Unit)? = null

    override fun setOnMarkerDragFinishedListener(listener: (MapMarker) -> Unit) {
        onMarkerDragFinishedListener = listener
    }

    private var onMarkerDragListener: ((MapMarker) -> Unit)? = null

    override fun setOnMarkerDragListener(listener: (MapMarker) -> Unit) {
        onMarkerDragListener = listener
    }

    private var onMarkerDragStartedListener: ((MapMarker) -> Unit)? = null

    override fun setOnMarkerDragStartedListener(listener: (MapMarker) -> Unit) {
        onMarkerDragStartedListener = listener
    }

    private class InfoWindowAdapter(
        private val viewProvider: (MapMarker) -> View?,
        private val infoWindowParentView: ViewGroup
    ) : GoogleMap.InfoWindowAdapter {

        /**
         * Returning null here makes the map keep its default window frame and ask getInfoContents
         * for the inner view.
         */
        override fun getInfoWindow(marker: com.google.android.gms.maps.model.Marker): View? = null

        override fun getInfoContents(marker: com.google.android.gms.maps.model.Marker): View? {
            val view = viewProvider(GoogleMapMarker(marker.tag as? String ?: "", marker))
            if (view != null) {
                // briefly attach the view to a parent before handing it to the map
                infoWindowParentView.addView(view)
                // addView throws if the view already has a parent, so the provider must return a
                // view that is not attached.
                infoWindowParentView.removeView(view)
            }
            return view
        }
    }
}
