/*
 * A group of markers addressed by collection id, created through MapProvider.getMarkersCollection.
 * It has its own marker options factory, click, drag and info-window listeners. Cluster markers
 * are added from options but removed by string id, and addClusterMarker returns no MapMarker.
 */
package ru.beltarel.agrohistory.frg.map.engine

import android.view.View

interface MarkersCollection {

    fun addMarker(markerOptions: MapMarkerOptions): MapMarker
    fun removeMarker(marker: MapMarker)

    /**
     * Passing null clears the listener; the listener's Boolean result goes back to the
     * implementation.
     */
    fun setOnMarkerClickListener(onMarkerClickListener: ((MapMarker) -> Boolean)?)
    /**
     * Cluster clicks report a string id instead of a MapMarker.
     */
    fun setOnClusterMarkerClickListener(onClusterMarkerClickListener : ((String) -> Boolean)?)

    fun setOnMarkerDragStartedListener(listener: (MapMarker) -> Unit)
    fun setOnMarkerDragListener(listener: (MapMarker) -> Unit)
    fun setOnMarkerDragFinishedListener(listener : (MapMarker) -> Unit)

    fun createMarkerOptions(): MapMarkerOptions

    /**
     * The provider may return null for a marker.
     */
    fun setInfoWindowViewProvider(viewProvider: (MapMarker) -> View?)

    fun setOnInfoWindowClickListener(listener: (String) -> Unit)

    fun showInfoWindow(marker: MapMarker)

    /**
     * Returns a Boolean result to the caller.
     */
    fun hideInfoWindow(marker: MapMarker): Boolean

    fun invalidateInfoWindow()

    /**
     * Removes the collection's contents; what happens to its listeners is left to the
     * implementation.
     */
    fun clear()

    fun addClusterMarker(markerOptions : MapMarkerOptions)

    fun removeClusterMarker(markerId : String)
}
