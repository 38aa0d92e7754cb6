/*
 * Groups a machine's track points and parkings, deriving the map bounds and the machine's label
 * once at construction.
 */
package ru.beltarel.agrohistory.obj

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class Track(val machine: Machine, val points: List<TrackPoint>, val parkings: List<TrackParking>) {
	/**
	 * Null for an empty track, since the bounds builder needs at least one included point.
	 */
	val bounds: LatLngBounds? = if (points.isEmpty()) null else with(LatLngBounds.builder()) {
		points.forEach { this.include(LatLng(it.lat, it.lng)) }
		build()
	}

	val txtLabel: CharSequence = machine.formattedName
}
